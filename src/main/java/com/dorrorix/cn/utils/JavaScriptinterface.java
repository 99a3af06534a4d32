/*
 * Exposes methods that page script in a WebView can call, reading the signed-in user from the
 * "user" entry of the config preferences. The id and name readers parse that entry as JSON on
 * every call, so they always reflect the current value. The remaining methods open the phone
 * dialer or the login screen from the held Activity.
 */
package com.dorrorix.cn.utils;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.webkit.JavascriptInterface;

import com.dorrorix.cn.LoginActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class JavaScriptinterface {

	/**
	 * The Activity is used both to read preferences and to start other screens; username and id
	 * are only scratch results that each call overwrites.
	 */
	private Activity context;
	private String username;
	private String id;
	private String jsdata;
	private int index;

	public JavaScriptinterface(Activity context) {
		this.context = context;
	}

	/**
	 * When no one is signed in the stored value is "", which new JSONObject rejects, so this
	 * returns null; a JSON user without a username key returns "".
	 */
	@JavascriptInterface
	public String username() {
		SharedPreferences sp = context.getSharedPreferences("config", context.MODE_PRIVATE);
		String user = sp.getString("user","");
		try {
			JSONObject obj = new JSONObject(user);
			username = obj.optString("username");
		} catch (JSONException e) {
			e.printStackTrace();
			username = null;
		}
		return username;
	}

	/**
	 * ACTION_DIAL only opens the dialer with the number filled in; the user still has to place the
	 * call. The string is appended to "tel:" as given.
	 */
	@JavascriptInterface
	public void callPhone(String phone) {
		Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
		context.startActivity(intent);
	}

	/**
	 * Same parse as username() but reads "id": null when the stored value is empty or not JSON.
	 */
	@JavascriptInterface
	public String getUserid(){
		SharedPreferences sp = context.getSharedPreferences("config", context.MODE_PRIVATE);
		String user = sp.getString("user","");
		try {
			JSONObject obj = new JSONObject(user);
			id = obj.optString("id");
		} catch (JSONException e) {
			e.printStackTrace();
			id = null;
		}
		return id;
	}

	/**
	 * Returns the stored user's id exactly as getUserid does.
	 */
	@JavascriptInterface
	public String getUserJson(String jsdata){
		SharedPreferences sp = context.getSharedPreferences("config", context.MODE_PRIVATE);
		String user = sp.getString("user","");
		try {
			JSONObject obj = new JSONObject(user);
			id = obj.optString("id");
		} catch (JSONException e) {
			e.printStackTrace();
			id = null;
		}
		return id;
	}

	/**
	 * Hands script the raw stored string, which is "" when no one is signed in.
	 */
	@JavascriptInterface
	public String getUserData(){
		SharedPreferences sp = context.getSharedPreferences("config", context.MODE_PRIVATE);
		return sp.getString("user","");
	}

	@JavascriptInterface
	public void showLoginPage(){// 打开登录页面
		context.startActivity(new Intent(context,LoginActivity.class));
	}

}
