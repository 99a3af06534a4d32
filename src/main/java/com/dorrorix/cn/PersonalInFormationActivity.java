/*
 * Shows a read-only profile built from the "user" JSON string stored in the "config" shared
 * preferences, with no network request. setData runs once, in onCreateView, so changes to the
 * stored user while this screen is open are not shown. Back is the only click handled, and it
 * closes the screen.
 */
package com.dorrorix.cn;

import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorrorix.cn.base.BaseActivity;
import com.dorrorix.cn.utils.HttpUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PersonalInFormationActivity extends BaseActivity implements View.OnClickListener {

	private ImageView iv_back;

	private TextView ev_lxr_name;

	private TextView ev_lxr_post;

	private TextView ev_lxr_company;

	private TextView et_phone;

	private JSONObject objUser = new JSONObject();

	@Override
	public void onCreateView() {
		setContentView(R.layout.activity_personal_in_formation);
		initViews();
		setData();
		Map<String, String> map = new HashMap<String, String>();
		map.put("type", "?");
		map.put("ch3", "链上沈北APP，个人中心");
		map.put("ch4", "个人信息");
		map.put("ch5", "查看个人信息页面");
		map.put("url", "");
		HttpUtils.addLog(PersonalInFormationActivity.this, map);
	}

	/**
	 * Reads the stored user and copies the company, duty, telephone and name into the text views.
	 * A missing key gives an empty string from optString.
	 */
	private void setData() {
		SharedPreferences sp = getSharedPreferences("config", MODE_PRIVATE);
		String user = sp.getString("user", "");
		try {
			// If parsing fails, objUser keeps its earlier value, at first an empty object, so the
			// fields below show empty. An empty stored value does the same.
			objUser = new JSONObject(user);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String company = objUser.optString("companyName");
		String duty = objUser.optString("duty");
		String telephone = objUser.optString("telephone");
		String username = objUser.optString("username");
		// Only the duty gets a placeholder, "暂未设置"; the other fields are shown empty when unset.
		duty = TextUtils.isEmpty(duty) ? "暂未设置" : duty;
		ev_lxr_name.setText(username);
		ev_lxr_post.setText(duty);
		ev_lxr_company.setText(company);
		et_phone.setText(telephone);
	}

	private void initViews() {
		iv_back = findViewById(R.id.iv_back);
		ev_lxr_name = findViewById(R.id.ev_lxr_name);
		ev_lxr_post = findViewById(R.id.ev_lxr_post);
		ev_lxr_company = findViewById(R.id.ev_lxr_company);
		et_phone = findViewById(R.id.et_phone);

		iv_back.setOnClickListener(this);
	}

	/**
	 * Returns "未设置" for a null or empty msg, and msg itself otherwise.
	 */
	public String getText(String msg) {
		return TextUtils.isEmpty(msg) ? "未设置" : msg;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;

		default:
			break;
		}
	}

}
