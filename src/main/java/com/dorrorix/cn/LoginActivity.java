/*
 * Login rests on two network calls: the code request keeps the server's numeric code in the field
 * code, and the login tap compares the typed code with it locally before asking the server for the
 * user of that phone. Only when that lookup succeeds is its "data" object written as text to
 * "user" in "config" and the screen finished; otherwise the server's message is shown. The three
 * registration links just start their screens and the back arrow finishes.
 */
package com.dorrorix.cn;

import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dorrorix.cn.base.BaseActivity;
import com.dorrorix.cn.utils.HttpUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Login with phone number and SMS code. On success the server's user is stored as the "user" entry
 * of the "config" preferences, which the profile and the other screens read.
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {

    private ImageView iv_back;
    private EditText et_phone;
    private EditText et_yzm;
    private TextView tv_get_yzm;
    private TextView tv_login;
    private TextView tv_register;
    private TextView tv_register2;
    private TextView tv_zf_register;

    /**
     * The last code the server sent; it stays 0 until a request succeeds, and the login check
     * treats 0 as no code requested. Each later successful request replaces it, so only the newest
     * code is accepted.
     */
    private int code;

    @Override
    public void onCreateView() {
        setContentView(R.layout.activity_login);
        iv_back = findViewById(R.id.iv_back);
        et_phone = findViewById(R.id.et_phone);
        et_yzm = findViewById(R.id.et_yzm);
        tv_get_yzm = findViewById(R.id.tv_get_yzm);
        tv_login = findViewById(R.id.tv_login);
        tv_register = findViewById(R.id.tv_register);
        tv_register2 = findViewById(R.id.tv_register2);
        tv_zf_register = findViewById(R.id.tv_zf_register);

        iv_back.setOnClickListener(this);
        tv_get_yzm.setOnClickListener(this);
        tv_login.setOnClickListener(this);
        tv_register.setOnClickListener(this);
        tv_register2.setOnClickListener(this);
        tv_zf_register.setOnClickListener(this);
    }

    /**
     * 获取验证码
     */
    private void VerificationCode(String userTel) {
        // The phone goes out as the query parameter userTel; the code comes back in "data" and is
        // kept only in memory, so leaving the screen loses it.
        Map<String, String> params = new HashMap<>();
        params.put("userTel", userTel);

        OkHttpUtils.get()
                .url(HttpUtils.URL_SHENBEI_VERIFICATIONCODE)
                .params(params)
                .addHeader("Content-type", "application/x-www-form-urlencoded")
                .build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                Log.d("error", e + "");
                Toast.makeText(LoginActivity.this, "连接超时，请检查网络", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(String response, int id) {
                try {
                    JSONObject object = new JSONObject(response);
                    if (object.optBoolean("success")) {
                        // optInt gives 0 when "data" is missing or not a number, which leaves the
                        // login check refusing every entry as if no code had been requested.
                        code = object.optInt("data");
                    } else {
                        Toast.makeText(LoginActivity.this, "获取失败", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 登录：查询沈北用户信息并保存
     */
    private void Login(String telephone) {
        // Only the telephone is sent; the typed code has already been compared in onClick before
        // this method is called.
        Map<String, String> params = new HashMap<>();
        params.put("telephone", telephone);

        OkHttpUtils.get()
                .url(HttpUtils.URL_SHENBEI_GETSHENBEIUSERINFO)
                .params(params)
                .addHeader("Content-type", "application/x-www-form-urlencoded")
                .build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                Log.d("error", e + "");
                Toast.makeText(LoginActivity.this, "连接超时，请检查网络", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(String response, int id) {
                Log.d("ok", response + "");
                try {
                    JSONObject object = new JSONObject(response);
                    if (object.optBoolean("success")) {
                        SharedPreferences sp = getSharedPreferences("config", MODE_PRIVATE);
                        // optJSONObject returns null when "data" is absent, and String.valueOf
                        // then stores the text "null"; commit writes synchronously before finish,
                        // so the screen shown next already reads the new "user".
                        sp.edit().putString("user", String.valueOf(object.optJSONObject("data"))).commit();
                        finish();
                    } else {
                        Toast.makeText(LoginActivity.this, object.optString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        // Read once before the switch so the code branch and the login branch both use the field's
        // current text.
        String phone = et_phone.getText().toString();
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_get_yzm:
                if (TextUtils.isEmpty(phone)) {
                    Toast.makeText(LoginActivity.this, "手机号不能为空", Toast.LENGTH_SHORT).show();
                    return;
                }
                VerificationCode(phone);
                break;
            case R.id.tv_login:
                String yzm = et_yzm.getText().toString();
                if (TextUtils.isEmpty(phone)) {
                    Toast.makeText(LoginActivity.this, "手机号不能为空", Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(yzm)) {
                    Toast.makeText(LoginActivity.this, "验证码不能为空", Toast.LENGTH_SHORT).show();
                } else if (code == 0 || !String.valueOf(code).equals(yzm)) {
                    Toast.makeText(LoginActivity.this, "验证码输入错误", Toast.LENGTH_SHORT).show();
                } else {
                    Login(phone);
                }
                break;
            case R.id.tv_register:// 企业账号注册
                startActivity(new Intent(LoginActivity.this, RegisterActivity.class));
                break;
            case R.id.tv_register2:// 企业员工注册
                startActivity(new Intent(LoginActivity.this, Register2Activity.class));
                break;
            case R.id.tv_zf_register:// 政府人员注册
                startActivity(new Intent(LoginActivity.this, ZhengFuRegister.class));
                break;
        }
    }
}
