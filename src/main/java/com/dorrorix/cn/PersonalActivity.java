/*
 * Shows a personal-centre screen whose content depends on whether a "user" JSON string is stored
 * in the "config" shared preferences. onCreateView binds the views and logs one visit, and every
 * onStart calls init, which shows either a guest layout or a logged-in layout. For a logged-in
 * user, init calls getInfo with the stored telephone. getInfo fetches the profile from the server,
 * overwrites the stored "user" with the returned data and fills in the name and company. Clicks
 * open other screens, start an update check, or, after a confirmation, clear the stored user and
 * rerun init, which is how logout happens.
 */
package com.dorrorix.cn;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.dorrorix.cn.base.BaseActivity;
import com.dorrorix.cn.utils.HttpUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.GetBuilder;
import com.zhy.http.okhttp.callback.StringCallback;

import valreno.update.update.UpdateManager;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class PersonalActivity extends BaseActivity implements View.OnClickListener {

	private ImageView iv_back;

	private TextView tv_name;

	private ImageView tv_post;

	private TextView tv_company;

	private RelativeLayout rl_grxx;

	private RelativeLayout rl_smrz;

	private RelativeLayout rl_qyrz;

	private TextView sm_rz_type;

	private TextView qy_rz_type;

	private RelativeLayout rl_xgmm;

	private RelativeLayout rl_bbgx;

	private RelativeLayout rl_tcdl;

	private JSONObject objUser;

	private ImageView iv_address;

	private TextView tv_login;

	@Override
	public void onCreateView() {
		setContentView(R.layout.activity_personal);
		MyActivityMap.addDestoryActivityToMap(PersonalActivity.this, "PersonalActivity");
		initViews();
		// The visit log is sent once per creation, not per onStart, so coming back from another
		// screen logs nothing.
		Map<String, String> map = new HashMap<String, String>();
		map.put("type", "7");
		map.put("ch3", "链上沈北APP，个人中心");
		map.put("ch4", "");
		map.put("ch5", "查看个人中心");
		map.put("url", "");
		HttpUtils.addLog(PersonalActivity.this, map);
	}

	/**
	 * The request is asynchronous, and the views are only updated inside the callback, so until
	 * the response arrives the screen keeps what init set.
	 */
	private void getInfo(String tel) {
		Map<String, String> params = new HashMap<>();
		params.put("telephone", tel);
		OkHttpUtils.get().url(HttpUtils.URL_INFO).params(params).addHeader("Content-type", "application/x-www-form-urlencoded").build().execute(new StringCallback() {
			@Override
			public void onError(Call call, Exception e, int id) {
				Log.d("error", "" + e);
				Toast.makeText(PersonalActivity.this, "连接超时，请检查网络", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onResponse(String response, int id) {
				Log.d("ok", "" + response);
				try {
					JSONObject ob = new JSONObject(response);
					// Only a response whose "success" is true replaces the stored user; otherwise
					// the stored data stays and a toast reports the failure.
					if (ob.optBoolean("success")) {
						JSONObject data = ob.optJSONObject("data");
						SharedPreferences sp = getSharedPreferences("config", MODE_PRIVATE);
						SharedPreferences.Editor editor = sp.edit();
						// commit writes synchronously, so the read on the next line sees the new
						// value. The server data becomes the "user" that init and
						// PersonalInFormationActivity read later.
						editor.putString("user", String.valueOf(data)).commit();
						String user = sp.getString("user", "");
						try {
							objUser = new JSONObject(user);
							// The enterprise certification label is set to verified whenever the
							// fetch succeeds; no field of the returned data is checked for it.
							qy_rz_type.setTextColor(Color.parseColor("#0CB220"));
							qy_rz_type.setText("已认证");
							tv_name.setText(objUser.optString("username"));
							tv_company.setText(objUser.optString("companyName"));
							tv_post.setVisibility(View.VISIBLE);

						} catch (JSONException e) {
							e.printStackTrace();
						}
					} else {
						Toast.makeText(PersonalActivity.this, "获取失败", Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Running init here, not in onCreateView, refreshes the layout after returning from
		// LoginActivity or another screen.
		init();
	}

	/**
	 * Picks the guest or logged-in layout from the stored "user" string and starts the profile
	 * fetch for a logged-in user.
	 */
	private void init() {
		SharedPreferences sp = getSharedPreferences("config", MODE_PRIVATE);
		String user = sp.getString("user", "");
		// Logout stores "" instead of removing the key, so this one check covers both a user who
		// never logged in and one who logged out.
		if (TextUtils.isEmpty(user)) {// 没登录的状态
			tv_name.setText("游客");
			tv_company.setVisibility(View.INVISIBLE);
			qy_rz_type.setTextColor(Color.parseColor("#707070"));
			qy_rz_type.setText("未认证");
			rl_grxx.setVisibility(View.GONE);
			rl_xgmm.setVisibility(View.GONE);
			rl_tcdl.setVisibility(View.GONE);
			tv_login.setVisibility(View.VISIBLE);
			iv_address.setVisibility(View.INVISIBLE);
			tv_post.setVisibility(View.GONE);
		} else {// 登录状态
			tv_company.setVisibility(View.VISIBLE);
			rl_xgmm.setVisibility(View.GONE);
			rl_tcdl.setVisibility(View.VISIBLE);
			iv_address.setVisibility(View.VISIBLE);
			tv_login.setVisibility(View.GONE);

			rl_grxx.setVisibility(View.VISIBLE);
			// Only the telephone is used here; the name and company are filled in once getInfo
			// succeeds.
			try {
				objUser = new JSONObject(user);
				getInfo(objUser.optString("telephone"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	private void initViews() {
		iv_back = findViewById(R.id.iv_back);
		tv_name = findViewById(R.id.tv_name);
		tv_post = findViewById(R.id.tv_post);
		tv_company = findViewById(R.id.tv_company);
		rl_smrz = findViewById(R.id.rl_smrz);
		rl_qyrz = findViewById(R.id.rl_qyrz);
		rl_grxx = findViewById(R.id.rl_grxx);
		rl_tcdl = findViewById(R.id.rl_tcdl);

		sm_rz_type = findViewById(R.id.sm_rz_type);
		qy_rz_type = findViewById(R.id.qy_rz_type);
		rl_xgmm = findViewById(R.id.rl_xgmm);
		rl_bbgx = findViewById(R.id.rl_bbgx);

		iv_address = findViewById(R.id.iv_address);
		tv_login = findViewById(R.id.tv_login);

		iv_back.setOnClickListener(this);
		rl_smrz.setOnClickListener(this);
		rl_qyrz.setOnClickListener(this);
		rl_grxx.setOnClickListener(this);
		rl_tcdl.setOnClickListener(this);
		rl_xgmm.setOnClickListener(this);
		rl_bbgx.setOnClickListener(this);
		tv_login.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// One map serves every case, but only the logging cases fill it.
		Map<String, String> map = new HashMap<String, String>();
		switch (v.getId()) {
		case R.id.iv_back:// 返回
			finish();
			break;
		case R.id.rl_grxx:// 个人信息
			startActivity(new Intent(PersonalActivity.this, PersonalInFormationActivity.class));
			break;
		case R.id.rl_xgmm:// 修改密码
			startActivity(new Intent(PersonalActivity.this, ChangePasswordActivity.class));
			
			break;
		case R.id.rl_bbgx:// 版本更新
			map.put("type", "8");
			map.put("ch3", "链上沈北APP，个人中心");
			map.put("ch4", "版本更新");
			map.put("ch5", "点击了版本更新按钮");
			map.put("url", "");
			HttpUtils.addLog(PersonalActivity.this, map);
			// Checks for a new app version after the click has been logged.
			UpdateManager.initialize(PersonalActivity.this, 1);// 版本升级更新
			break;
		case R.id.rl_tcdl:// 退出登陆
			map.put("type", "0");
			map.put("ch3", "链上沈北APP，个人中心");
			map.put("ch4", "退出登录");
			map.put("ch5", "用户点击了退出登录按钮");
			map.put("url", "");
			HttpUtils.addLog(PersonalActivity.this, map);
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage("您确定要退出当前账号吗？");
			builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Clearing the user and calling init at once switches to the guest layout
					// without leaving the screen.
					SharedPreferences sp = getSharedPreferences("config", MODE_PRIVATE);
					SharedPreferences.Editor editor = sp.edit();
					editor.putString("user", "").commit();
					init();
				}
			});
			// A null listener makes cancel only dismiss the dialog, leaving the stored user
			// untouched.
			builder.setNegativeButton("取消", null);
			builder.show();
			break;
		case R.id.tv_login:// 登陆
			map.put("type", "0");
			map.put("ch3", "链上沈北APP，个人中心");
			map.put("ch4", "登录");
			map.put("ch5", "用户点击了登录按钮");
			map.put("url", "");
			HttpUtils.addLog(PersonalActivity.this, map);
			startActivity(new Intent(PersonalActivity.this, LoginActivity.class));
			break;
		default:
			break;
		}
	}

	/**
	 * Does nothing beyond the superclass; the refresh happens in onStart, which follows a restart.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
	}

}
