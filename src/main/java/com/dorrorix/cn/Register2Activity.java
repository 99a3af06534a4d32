/*
 * Collects a contact's registration details and posts them as a form. The duty comes from a
 * spinner or, for the last entry, from free text. The company is either picked in
 * ChoiceCompanyActivity or typed in when the checkbox is set. A phone number is confirmed with a
 * code fetched from the server. Requesting a code sends a GET whose reply is kept in `code`, while
 * a background thread runs a 60-second countdown through `handler` that disables the request
 * button. Submitting checks the fields in a fixed order and posts only when the typed code equals
 * the stored one. Every handled click also sends a log entry through HttpUtils.addLog.
 */
package com.dorrorix.cn;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.dorrorix.cn.utils.HttpUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class Register2Activity extends AppCompatActivity implements View.OnClickListener {

    private ImageView iv_back;

    private TextView tv_commit;

    private EditText ev_lxr_name;

    private EditText ev_lxr_post;

    /**
     * Shown while the checkbox is unchecked; tapping it opens the company chooser, and on submit
     * its text becomes `company`.
     */
    private TextView ev_lxr_company;

    /**
     * Free-text company field, visible only while `cb_point` is checked.
     */
    private EditText ev_lxr_company1;

    private EditText et_phone;

    private EditText et_yzm;

    /**
     * Doubles as the countdown display while a code request is cooling down.
     */
    private TextView tv_get_yzm;

    /**
     * Switches between typing a company and picking one, and sets `isSb` and `isPoint` to match.
     */
    private CheckBox cb_point;

    private Spinner sp_zhiwu;

    /**
     * Created anew for each submit and dismissed on every outcome of that request's callback.
     */
    private ProgressDialog dialog;


    //注册信息
    private String name, phone, yzm, duty, company, comId, type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register2);
        initViews();
        setData();

        // Checking fills `comId` and `type` with "1" so the `comId` test on submit passes without
        // a pick; unchecking clears both, so a company must be chosen again even if one was picked
        // earlier.
        cb_point.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                isPoint = isChecked;
                if (isPoint) {
                    isSb = "0";

                    comId = "1";
                    type = "1";
                    ev_lxr_company1.setVisibility(View.VISIBLE);
                    ev_lxr_company.setVisibility(View.GONE);
                } else {
                    isSb = "1";

                    ev_lxr_company1.setVisibility(View.GONE);
                    ev_lxr_company.setVisibility(View.VISIBLE);
                    // Resets the label, so after unchecking the label never shows a stale company
                    // name.
                    ev_lxr_company.setText("请选择您的公司");
                    comId = "";
                    type = "";
                }
            }
        });
    }

    /**
     * Spinner entries; index 0 is a placeholder that leaves `duty` empty.
     */
    private List<String> zhiwus = new ArrayList<>();
    /**
     * Expected verification code; it stays 0 until a successful reply arrives, and 0 is always
     * rejected on submit.
     */
    private int code;
    /**
     * Sent as the `isSb` form field: "1" while the checkbox is unchecked, "0" while it is checked.
     */
    private String isSb = "1";

    /**
     * Fills the spinner. Each selection sets `duty` and `duty_type`, which onClick later uses to
     * decide whether the free-text post field supplies the duty.
     */
    private void setData() {
        zhiwus.add("请选择职务");
        zhiwus.add("副总经理");
        zhiwus.add("市场主管");
        zhiwus.add("销售主管");
        zhiwus.add("采购主管");
        zhiwus.add("行政主管");
        zhiwus.add("人事主管");
        zhiwus.add("研发主管");
        zhiwus.add("工会主管");
        zhiwus.add("普通员工");
        zhiwus.add("其他");

        sp_zhiwu.setAdapter(new ArrayAdapter<>(this, R.layout.sp_item, R.id.tv, zhiwus));
        sp_zhiwu.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The placeholder clears `duty`, so a submit without a real choice stops at the
                // duty prompt.
                if (zhiwus.get(position).equals("请选择职务")) {
                    duty = "";
                    duty_type = "";
                    ev_lxr_post.setVisibility(View.GONE);
                } else if (zhiwus.get(position).equals("其他")) {
                    // For the last entry `duty` stays empty here and is read from `ev_lxr_post` at
                    // submit time.
                    duty = "";
                    duty_type = "其他";
                    ev_lxr_post.setVisibility(View.VISIBLE);
                } else {
                    duty = zhiwus.get(position);
                    duty_type = zhiwus.get(position);
                    ev_lxr_post.setVisibility(View.GONE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * Must run before setData and before the checkbox listener is set, since both use these views.
     */
    private void initViews() {

        iv_back = findViewById(R.id.iv_back);
        ev_lxr_name = findViewById(R.id.ev_lxr_name);
        ev_lxr_post = findViewById(R.id.ev_lxr_post);
        ev_lxr_company = findViewById(R.id.ev_lxr_company);
        ev_lxr_company1 = findViewById(R.id.ev_lxr_company1);
        et_phone = findViewById(R.id.et_phone);
        et_yzm = findViewById(R.id.et_yzm);
        tv_get_yzm = findViewById(R.id.tv_get_yzm);
        tv_commit = findViewById(R.id.tv_commit);
        cb_point = findViewById(R.id.cb_point);
        sp_zhiwu = findViewById(R.id.sp_zhiwu);
        // The activity is the single click listener for these four views; onClick dispatches on
        // the view id.
        tv_commit.setOnClickListener(this);
        iv_back.setOnClickListener(this);
        tv_get_yzm.setOnClickListener(this);
        ev_lxr_company.setOnClickListener(this);
    }

    /**
     * The arguments come from onClick, while `company`, `comId`, `type` and `isSb` are read from
     * fields set by the checkbox, the chooser result or onClick; `openid` is always sent empty.
     */
    private void Register(String name, String phone, String duty) {
        dialog = new ProgressDialog(this);
        dialog.setMessage("Loading……");
        dialog.show();
        Log.i("ok", "company===" + company);
        Map<String, String> params = new HashMap<>();
        params.put("openid", "");
        params.put("compId", comId);
        params.put("linkman", name);
        params.put("linkmanTel", phone);
        params.put("companyName", company);
        params.put("duty", duty);
        params.put("type", type);
        params.put("isSb", isSb);
        OkHttpUtils
                .post()
                .url(HttpUtils.URL_SHENBEI_ADDSHENBEIINFO)
                .params(params)
                .addHeader("Content-type", "application/x-www-form-urlencoded")
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // Any request failure shows the same network message and leaves the form
                        // as filled.
                        Log.d("error", "" + e);
                        dialog.dismiss();
                        Toast.makeText(Register2Activity.this, "连接超时，请检查网络", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        Log.d("ok", "" + response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // A reply without a `success` field reads as false and takes the
                            // message branch.
                            boolean success = jsonObject.optBoolean("success");
                            if (success) {
                                dialog.dismiss();
                                Toast.makeText(Register2Activity.this, "提交成功", Toast.LENGTH_SHORT).show();
                                // Drops queued countdown messages before closing; the countdown
                                // thread itself stops once isFinishing() turns true.
                                handler.removeCallbacksAndMessages(null);
                                finish();
                            } else {
                                dialog.dismiss();
                                Toast.makeText(Register2Activity.this, jsonObject.optString("message"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            dialog.dismiss();
                            Toast.makeText(Register2Activity.this, "提交失败", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    /**
     * Asks the server to issue a code for `phone`. It does not touch the countdown, which onClick
     * starts at the same time.
     */
    private void VerificationCode(String phone) {
        Map<String, String> params = new HashMap<>();
        params.put("userTel", phone);
        OkHttpUtils
                .get()
                .url(HttpUtils.URL_VERIFICATIONCODE)
                .params(params)
                .addHeader("Content-type", "application/x-www-form-urlencoded")
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Log.d("error", "" + e);
                        Toast.makeText(Register2Activity.this, "连接超时，请检查网络", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        // the response carries the verification code, so it is not logged
                        Log.d("ok", "verification code response received");
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            boolean success = jsonObject.optBoolean("success");
                            if (success) {
                                // optInt gives 0 when `data` is missing or not numeric, which
                                // keeps submit rejecting; for example, data 4821 stores 4821, and
                                // submit then accepts only the typed text "4821".
                                code = jsonObject.optInt("data");
                            } else {
                                // A failed reply leaves `code` at its previous value.
                                Toast.makeText(Register2Activity.this, "获取失败", Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Runs on the thread that creates the activity and applies countdown ticks, tagged 1001 with
     * the seconds left in `arg1`.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1001) {
                // For example, arg1 = 42 shows the retry text with (42) and keeps the button
                // disabled; at 0 the label, color and enabled state are restored.
                tv_get_yzm.setText("重新获取(" + msg.arg1 + ")");
                if (msg.arg1 == 0) {
                    tv_get_yzm.setText("获取验证码");
                    tv_get_yzm.setEnabled(true);
                    tv_get_yzm.setBackgroundColor(Color.parseColor("#3B9BFF"));
                    tv_get_yzm.setTextColor(Color.parseColor("#ffffff"));
                } else {
                    tv_get_yzm.setEnabled(false);
                    // Same color with a lower alpha byte, marking the disabled state.
                    tv_get_yzm.setBackgroundColor(Color.parseColor("#803B9BFF"));
                    tv_get_yzm.setTextColor(Color.parseColor("#808080"));
                }
            }
        }
    };

    /**
     * Mirrors the checkbox and picks which company view onClick reads.
     */
    private boolean isPoint = false;
    /**
     * Last spinner choice; equal to the final entry when the duty must come from `ev_lxr_post`.
     */
    private String duty_type = "";

    @Override
    public void onClick(View v) {
        // Log fields for this click; each branch fills it before calling HttpUtils.addLog.
        Map<String, String> params = new HashMap<>();
        switch (v.getId()) {
            case R.id.iv_back:
                params.put("type", "0");
                params.put("ch3", "链上沈北APP，企业注册");
                params.put("ch4", "回退");
                params.put("ch5", "用户点击了回退键");
                params.put("url", "");
                HttpUtils.addLog(this, params);
                finish();
                break;

            case R.id.tv_commit:
                params.put("type", "0");
                params.put("ch3", "链上沈北APP，企业注册");
                params.put("ch4", "注册");
                params.put("ch5", "用户点击了提交");
                params.put("url", "");
                HttpUtils.addLog(this, params);
                // Fields are read at click time, so edits made after a code request still count.
                name = ev_lxr_name.getText().toString();
                phone = et_phone.getText().toString();
                yzm = et_yzm.getText().toString();
                if (duty_type.equals("其他")) {
                    duty = ev_lxr_post.getText().toString();
                }
                // When unchecked and nothing has been picked, the label still holds the prompt
                // text, so `company` is non-empty; the check below then relies on `comId` being
                // empty.
                if (isPoint) {
                    company = ev_lxr_company1.getText().toString();
                } else {
                    company = ev_lxr_company.getText().toString();
                }

                // The checks run in order, and the first one that fails shows its toast and stops
                // the submit.
                if (name.equals("")) {
                    Toast.makeText(this, "请输入您的姓名", Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(duty)) {
                    Toast.makeText(this, "请选择您的职务", Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(company) || TextUtils.isEmpty(comId)) {
                    Toast.makeText(this, "请选择您的公司", Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(phone)) {
                    Toast.makeText(this, "请输入您的手机号", Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(yzm)) {
                    Toast.makeText(this, "请输入验证码", Toast.LENGTH_SHORT).show();
                } else if (code == 0 || !String.valueOf(code).equals(yzm)) {
                    Toast.makeText(this, "验证码输入错误", Toast.LENGTH_SHORT).show();
                } else {
                    Register(name, phone, duty);
                }
                break;

            case R.id.tv_get_yzm:
                params.put("type", "0");
                params.put("ch3", "链上沈北APP，企业注册");
                params.put("ch4", "验证码");
                params.put("ch5", "用户点击了验证码按钮");
                params.put("url", "");
                HttpUtils.addLog(this, params);
                phone = et_phone.getText().toString();
                // Only emptiness is checked here; the number's format is left to the server.
                if (TextUtils.isEmpty(phone)) {
                    Toast.makeText(this, "手机号不能为空", Toast.LENGTH_SHORT).show();
                } else {
                    VerificationCode(phone);
                    // Posts 61 ticks, from 60 down to 0, one second apart, and ends early if the
                    // activity is finishing. The first tick disables the button, so a new request
                    // is possible only after the tick for 0.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            int i = 60;
                            while (i >= 0 && !isFinishing()) {
                                try {
                                    Message message = Message.obtain();
                                    message.what = 1001;
                                    message.arg1 = i;
                                    handler.sendMessage(message);
                                    Thread.sleep(1000);
                                } catch (InterruptedException e) {
                                    // An interrupt skips only the current sleep; the loop still
                                    // counts down.
                                    e.printStackTrace();
                                }
                                i--;
                            }
                        }
                    }).start();
                }
                break;

            case R.id.ev_lxr_company:
                params.put("type", "0");
                params.put("ch3", "链上沈北APP，企业注册");
                params.put("ch4", "选择公司");
                params.put("ch5", "用户点击了选择公司");
                params.put("url", "");
                HttpUtils.addLog(this, params);
                Intent intent = new Intent(this, ChoiceCompanyActivity.class);
                // Request code 1001 is the case that onActivityResult handles.
                startActivityForResult(intent, 1001);
                break;
            default:
                break;

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1001:
                if (resultCode == RESULT_OK) {
                    company = data.getStringExtra("name");
                    comId = data.getStringExtra("id");
                    type = data.getStringExtra("type");
                    // The label shows the chosen name, which onClick reads back as `company` while
                    // the checkbox is unchecked.
                    ev_lxr_company.setText(company);
                }
                break;
            default:
                break;
        }
    }
}
