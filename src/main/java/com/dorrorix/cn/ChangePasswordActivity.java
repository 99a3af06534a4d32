/*
 * Validates the three password fields on the commit tap, reads the stored user's telephone from
 * the "config" preferences, and posts username, old password and new password as a form to the
 * update-password address. The answer's "success" flag decides between finishing the screen and
 * showing the server's "message", while a network error only shows a toast. The back arrow and the
 * commit button share one click handler, which onCreateView wires after looking up the views.
 */
package com.dorrorix.cn;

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
 * Changes the password of the stored user's account (its telephone is the account's username).
 */
public class ChangePasswordActivity extends BaseActivity implements View.OnClickListener {

    private ImageView iv_back;
    private EditText et_old_password;
    private EditText et_password;
    private EditText et_password_again;
    private TextView tv_commit;

    @Override
    public void onCreateView() {
        setContentView(R.layout.activity_change_password);
        iv_back = findViewById(R.id.iv_back);
        et_old_password = findViewById(R.id.et_old_password);
        et_password = findViewById(R.id.et_password);
        et_password_again = findViewById(R.id.et_password_again);
        tv_commit = findViewById(R.id.tv_commit);

        iv_back.setOnClickListener(this);
        tv_commit.setOnClickListener(this);
    }

    /**
     * The checks run in field order and stop at the first failure, so only one toast shows per
     * tap; the equality test is exact, so "abc" and "abc " count as different.
     */
    private void commit() {
        String old_password = et_old_password.getText().toString();
        String password = et_password.getText().toString();
        String again_password = et_password_again.getText().toString();

        if (TextUtils.isEmpty(old_password)) {
            Toast.makeText(this, "原密码不能为空", Toast.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(password)) {
            Toast.makeText(this, "密码不能为空", Toast.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(again_password)) {
            Toast.makeText(this, "确认密码不能为空", Toast.LENGTH_SHORT).show();
            return;
        }
        if (!password.equals(again_password)) {
            Toast.makeText(this, "密码与确认密码不一致", Toast.LENGTH_SHORT).show();
            return;
        }

        // With no stored user, getString returns "" and new JSONObject("") throws; the exception
        // is caught, username stays "", and the request is still sent with that empty username.
        SharedPreferences sp = getSharedPreferences("config", MODE_PRIVATE);
        String username = "";
        try {
            username = new JSONObject(sp.getString("user", "")).optString("telephone");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Map<String, String> params = new HashMap<>();
        params.put("username", username);
        params.put("password", old_password);
        params.put("newPassword", password);

        // The callbacks below show toasts and call finish, so they rely on the library delivering
        // them on the main looper.
        OkHttpUtils.post()
                .url(HttpUtils.URL_UPDATEPASSWORD)
                .params(params)
                .addHeader("Content-type", "application/x-www-form-urlencoded")
                .build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                Log.d("error", e + "");
                Toast.makeText(ChangePasswordActivity.this, "连接超时，请检查网络", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(String response, int id) {
                Log.d("ok", response + "");
                try {
                    JSONObject object = new JSONObject(response);
                    // optBoolean gives false when "success" is missing or not a boolean, so such
                    // an answer takes the else branch, where optString("message") then yields ""
                    // and the toast is empty.
                    if (object.optBoolean("success")) {
                        Toast.makeText(ChangePasswordActivity.this, "修改成功", Toast.LENGTH_SHORT).show();
                        finish();
                    } else {
                        Toast.makeText(ChangePasswordActivity.this, object.optString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Clicks from views other than these two ids fall through the switch and do nothing.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_commit:
                commit();
                break;
        }
    }
}
