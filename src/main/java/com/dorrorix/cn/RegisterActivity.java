/*
 * Registers a company account. The screen loads street and industry choices from the server into
 * two spinners, requests a verification code for the typed phone number, checks the form locally
 * and then posts the registration. onCreateView binds the views and fires two IndAndArea requests.
 * Their callbacks fill streetArray and industryArray and attach spinner adapters, and the spinner
 * listeners copy the chosen label into street and industry. The code button calls
 * VerificationCode, which stores the server's number in code, and starts a background countdown
 * that drives handler. commit compares the typed code with code before calling Register, which
 * closes the screen on success.
 */
package com.dorrorix.cn;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.dorrorix.cn.base.BaseActivity;
import com.dorrorix.cn.bean.IndAndAreaBean;
import com.dorrorix.cn.utils.HttpUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also acts as the click listener for the back, submit and get-code views; onClick dispatches on
 * the view id.
 */
public class RegisterActivity extends BaseActivity implements View.OnClickListener {

    private ImageView iv_back;
    private TextView tv_commit;
    private TextView tv_get_yzm;
    private EditText et_password;
    private EditText et_lxr_name;
    private EditText et_lxr_phone;
    private EditText et_commpany_name;
    private EditText et_legal_person_name;
    private EditText et_legal_person_phone;
    private EditText et_commpany_address;

    private EditText tv_tips;
    private EditText et_yzm;
    private Spinner sp_street;
    private Spinner sp_industry;

    /**
     * The chosen spinner labels, sent to the server as plain text; null until a spinner reports a
     * selection.
     */
    private String street;
    private String industry;
    private String phone;
    /**
     * Holds the last code returned by the server; 0 means no usable code yet, and commit rejects
     * submission in that case.
     */
    private int code;
    private EditText et_phone;
    private EditText et_password_again;

    /**
     * Spinner labels with a prompt at index 0 followed by the server names; null until the
     * matching response arrives.
     */
    private String[] streetArray;
    private String[] industryArray;

    /**
     * Filled by IndAndArea; each response appends to the list passed in, so a repeated request
     * would add the same entries again.
     */
    private List<IndAndAreaBean> streetList = new ArrayList<>();
    private List<IndAndAreaBean> industryList = new ArrayList<>();
    /**
     * Created anew by each Register call and dismissed in every outcome of its request.
     */
    private ProgressDialog dialog;

    @Override
    public void onCreateView() {
        setContentView(R.layout.activity_register);
        initViews();
        // Type "2" fills the street spinner and type "1" the industry spinner, as the branches in
        // the response handler show; initViews must run first because those callbacks use
        // sp_street and sp_industry.
        IndAndArea("2", streetList);
        IndAndArea("1", industryList);

    }

    private void initViews() {
        iv_back = findViewById(R.id.iv_back);
        tv_commit = findViewById(R.id.tv_commit);

        et_password = findViewById(R.id.et_password);
        et_lxr_name = findViewById(R.id.ev_lxr_name);
        et_lxr_phone = findViewById(R.id.et_lxr_phone);
        et_commpany_name = findViewById(R.id.et_commpany_name);
        et_legal_person_name = findViewById(R.id.et_legal_person_name);
        et_legal_person_phone = findViewById(R.id.et_legal_person_phone);
        tv_tips = findViewById(R.id.tv_tips);
        et_yzm = findViewById(R.id.et_yzm);
        tv_get_yzm = findViewById(R.id.tv_get_yzm);

        sp_street = findViewById(R.id.sp_street);
        sp_industry = findViewById(R.id.sp_industry);
        et_phone = findViewById(R.id.et_phone);
        et_password_again = findViewById(R.id.et_password_again);
        et_commpany_address = findViewById(R.id.et_commpany_address);

        iv_back.setOnClickListener(this);
        tv_commit.setOnClickListener(this);
        tv_get_yzm.setOnClickListener(this);
        sp_street.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Position i maps straight into streetArray because the adapter was built from
                // that array; the listener only fires once an adapter is set, which happens after
                // the array is assigned.
                street = streetArray[i];
                Log.d("onItemSelected: ", street);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        sp_industry.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                industry = industryArray[i];
                Log.d("onItemSelected: ", industry);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });


    }

    /**
     * 行业和所在街道
     */
    private void IndAndArea(final String type, final List<IndAndAreaBean> arrayList) {
        // The server call is form-encoded, with type choosing which list comes back.
        Map<String, String> params = new HashMap<>();
        params.put("type", type);

        OkHttpUtils.post()
                .url(HttpUtils.URL_IND_AREA)
                .params(params)
                .addHeader("Content-type", "application/x-www-form-urlencoded")
                .build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                Log.d("error", e + "");
                Toast.makeText(RegisterActivity.this, "连接超时，请检查网络", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(String response, int id) {
                Log.d("ok", response + "");
                try {
                    JSONObject object = new JSONObject(response);
                    // A response without success true is ignored silently, leaving the spinner
                    // without an adapter and the selection null, so commit keeps refusing.
                    if (object.optBoolean("success")) {
                        JSONArray array = object.optJSONArray("data");
                        Log.d("onResponse", array.toString());
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject object1 = array.optJSONObject(i);
                            Log.d("onResponse", object1.toString());
                            // optString returns an empty string for a missing key, so an
                            // incomplete item still becomes a bean rather than failing.
                            String itemId = object1.optString("id");
                            String name = object1.optString("name");
                            String input_time = object1.optString("input_time");
                            String itemType = object1.optString("type");
                            IndAndAreaBean bean = new IndAndAreaBean(itemId, name, input_time, itemType);
                            arrayList.add(bean);
                        }
                        Log.d("onResponse", arrayList.size() + "");
                        if (type.equals("1")) {
                            // One extra slot holds the prompt; for example, 5 industries give a
                            // 6-element array with the prompt at 0 and arrayList item k at index
                            // k+1, which is why the loop runs to size inclusive.
                            industryArray = new String[arrayList.size() + 1];
                            for (int i = 0; i <= arrayList.size(); i++) {
                                if (i == 0) {
                                    industryArray[i] = "请选择企业所在行业";
                                } else {
                                    industryArray[i] = arrayList.get(i - 1).getName();
                                }
                            }
                            Log.d("onResponse: ", Arrays.toString(industryArray));
                            ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(RegisterActivity.this, R.layout.aaa, industryArray);
                            arrayAdapter.setDropDownViewResource(R.layout.aaa);
                            sp_industry.setAdapter(arrayAdapter);
                        } else if (type.equals("2")) {

                            // Same layout as the industry array: prompt at 0, names shifted up by
                            // one.
                            streetArray = new String[arrayList.size() + 1];
                            for (int i = 0; i <= arrayList.size(); i++) {
                                if (i == 0) {
                                    streetArray[i] = "请选择企业所属街道";
                                } else {
                                    streetArray[i] = arrayList.get(i - 1).getName();
                                }
                            }
                            Log.d("onResponse: ", Arrays.toString(streetArray));
                            ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(RegisterActivity.this, R.layout.aaa, streetArray);
                            sp_street.setAdapter(arrayAdapter);
                            arrayAdapter.setDropDownViewResource(R.layout.aaa);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(RegisterActivity.this, "获取失败", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * 注册
     */
    private void Register(String username, String password, String linkman,
                          String linkman_tel, String company_name, String legal_person,
                          String legal_person_tel, String industry, String street, String address) {
        // The progress dialog is shown before the request so the user cannot see a finished state
        // while the post is in flight.
        dialog = new ProgressDialog(this);
        dialog.setMessage("Loading……");
        dialog.show();
        Map<String, String> params = new HashMap<>();
        params.put("username", username);
        params.put("password", password);
        params.put("linkman", linkman);
        params.put("linkman_tel", linkman_tel);
        params.put("company_name", company_name);
        params.put("legal_person", legal_person);
        params.put("legal_person_tel", legal_person_tel);
        // Company description is always sent empty, and area is a fixed value rather than a form
        // field.
        params.put("company_abs", "");
        params.put("industry", industry);
        params.put("area", "沈北新区");
        params.put("street", street);
        params.put("address", address);

        OkHttpUtils.post()
                .url(HttpUtils.URL_REGISTER)
                .params(params)
                .addHeader("Content-type", "application/x-www-form-urlencoded")
                .build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                Log.d("error", e + "");
                dialog.dismiss();
                Toast.makeText(RegisterActivity.this, "连接超时，请检查网络", Toast.LENGTH_SHORT).show();

            }

            @Override
            public void onResponse(String response, int id) {
                Log.d("ok", response + "");
                try {
                    JSONObject object = new JSONObject(response);
                    if (object.optBoolean("success")) {
                        dialog.dismiss();
                        Toast.makeText(RegisterActivity.this, "提交成功", Toast.LENGTH_SHORT).show();
                        // Pending countdown messages are dropped before finish so the handler does
                        // not keep updating a closing screen.
                        handler.removeCallbacksAndMessages(null);
                        finish();


                    } else {
                        dialog.dismiss();
                        // On a server-reported failure the server's own message text is shown.
                        Toast.makeText(RegisterActivity.this, object.optString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    dialog.dismiss();
                    Toast.makeText(RegisterActivity.this, "提交失败", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * 获取验证码
     */
    private void VerificationCode(String userTel) {
        Map<String, String> params = new HashMap<>();
        // Sent as a query parameter since this request is a GET.
        params.put("userTel", userTel);

        OkHttpUtils.get()
                .url(HttpUtils.URL_VERIFICATIONCODE)
                .params(params)
                .addHeader("Content-type", "application/x-www-form-urlencoded")
                .build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                Log.d("error", e + "");
                Toast.makeText(RegisterActivity.this, "连接超时，请检查网络", Toast.LENGTH_SHORT).show();

            }

            @Override
            public void onResponse(String response, int id) {
                Log.d("ok", response + "");
                try {
                    JSONObject object = new JSONObject(response);
                    if (object.optBoolean("success")) {
                        // optInt yields 0 when data is missing or not a number, which commit
                        // treats the same as no code received.
                        code = object.optInt("data");
                    } else {
                        Toast.makeText(RegisterActivity.this, "获取失败", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Renders the countdown sent by the thread in onClick: what 1001 marks a tick and arg1 carries
     * the seconds left. For example, arg1 37 labels the button with 37 and keeps it disabled; arg1
     * 0 restores the original label, enables it and resets its colors.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1001) {
                tv_get_yzm.setText("重新获取(" + msg.arg1 + ")");
                if (msg.arg1 == 0) {
                    tv_get_yzm.setText("获取验证码");
                    tv_get_yzm.setEnabled(true);
                    tv_get_yzm.setBackgroundColor(Color.parseColor("#3B9BFF"));
                    tv_get_yzm.setTextColor(Color.parseColor("#ffffff"));
                } else {
                    tv_get_yzm.setEnabled(false);
                    // An eight-digit value is parsed as alpha plus RGB, so this is the normal blue
                    // drawn half transparent while the button is locked.
                    tv_get_yzm.setBackgroundColor(Color.parseColor("#803B9BFF"));
                    tv_get_yzm.setTextColor(Color.parseColor("#808080"));
                }
            }
        }
    };

    /**
     * Reads every field, then checks them in a fixed order; the first failing check shows its
     * message and returns, so only one problem is reported per tap.
     */
    private void commit() {
        String password = et_password.getText().toString();
        String lxrname = et_lxr_name.getText().toString();
        String lxr_phone = et_lxr_phone.getText().toString();
        String commpanyname = et_commpany_name.getText().toString();
        String legal_person_name = et_legal_person_name.getText().toString();
        String legal_person_phone = et_legal_person_phone.getText().toString();
        String yzm = et_yzm.getText().toString();
        // Stored in the field rather than a local because the get-code branch of onClick also
        // writes it.
        phone = et_phone.getText().toString();
        String again_password = et_password_again.getText().toString();
        String commpanyAddress = et_commpany_address.getText().toString();

        if (TextUtils.isEmpty(phone)) {
            Toast.makeText(RegisterActivity.this, "手机号不能为空", Toast.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(password)) {
            Toast.makeText(RegisterActivity.this, "密码不能为空", Toast.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(again_password)) {
            Toast.makeText(RegisterActivity.this, "确认密码不能为空", Toast.LENGTH_SHORT).show();
            return;
        }
        if (!password.equals(again_password)) {
            Toast.makeText(RegisterActivity.this, "密码与确认密码不一致", Toast.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(yzm)) {
            Toast.makeText(RegisterActivity.this, "验证码不能为空", Toast.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(lxrname)) {
            Toast.makeText(RegisterActivity.this, "联系人姓名不能为空", Toast.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(lxr_phone)) {
            Toast.makeText(RegisterActivity.this, "联系人电话不能为空", Toast.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(commpanyname)) {
            Toast.makeText(RegisterActivity.this, "企业名称不能为空", Toast.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(commpanyAddress)) {
            Toast.makeText(RegisterActivity.this, "企业地址不能为空", Toast.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(legal_person_name)) {
            Toast.makeText(RegisterActivity.this, "企业法人姓名不能为空", Toast.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(legal_person_phone)) {
            Toast.makeText(RegisterActivity.this, "企业法人电话不能为空", Toast.LENGTH_SHORT).show();
            return;
        }
        // Catches both no selection yet and the prompt entry at index 0.
        if (industry == null || industry.equals("请选择企业所在行业")) {
            Toast.makeText(this, "请选择企业所属行业", Toast.LENGTH_SHORT).show();
            return;
        }
        if (street == null || street.equals("请选择企业所属街道")) {
            Toast.makeText(this, "请选择企业所属街道", Toast.LENGTH_SHORT).show();
            return;
        }
        // The comparison is on the decimal text of code, so leading zeros the user types do not
        // match; for example, a stored 4821 accepts "4821" but rejects "04821".
        if (code == 0 || !String.valueOf(code).equals(yzm)) {
            Toast.makeText(RegisterActivity.this, "验证码输入错误", Toast.LENGTH_SHORT).show();
            return;
        }

        // All checks passed, so the values are handed to Register in its parameter order, with
        // phone used as the username.
        Register(phone, password, lxrname, lxr_phone, commpanyname, legal_person_name,
                legal_person_phone, industry, street, commpanyAddress);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_commit:
                commit();
                break;


            case R.id.tv_get_yzm:
                // Read fresh on each tap, so the code is requested for whatever number is typed at
                // that moment.
                phone = et_phone.getText().toString();
                if (TextUtils.isEmpty(phone)) {
                    Toast.makeText(RegisterActivity.this, "手机号不能为空", Toast.LENGTH_SHORT).show();
                    return;
                }
                VerificationCode(phone);

                // 60 秒倒计时，每秒通知 handler 刷新按钮
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        for (int i = 60; i >= 0 && !isFinishing(); i--) {
                            try {
                                Message message = Message.obtain();
                                message.what = 1001;
                                message.arg1 = i;
                                handler.sendMessage(message);
                                // An interrupt only skips the rest of that second's sleep; the
                                // loop keeps counting down.
                                Thread.sleep(1000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }

                        }

                    }
                }).start();

                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears any queued ticks so handleMessage does not touch views after destruction; the
        // thread itself stops once isFinishing turns true.
        handler.removeCallbacksAndMessages(null);
    }
}
