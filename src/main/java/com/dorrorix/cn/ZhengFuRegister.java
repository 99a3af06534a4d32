/*
 * Registers a government contact: the user picks an organization from two linked spinners loaded
 * from the server, picks a duty, gets an SMS code and submits. onCreate runs initViews, then
 * setData, then getTypeData, and that order matters because the later two use the dialog and
 * spinners bound in initViews. Choosing a top-level item calls getBumenData with its compId, and
 * choosing one of the returned departments fills comId and company. The code button calls
 * VerificationCode, which stores the server's numeric code in code, and it starts a countdown
 * thread that updates the button through handler. Submitting checks the fields in order and then
 * calls Register, which posts the data and closes the screen on success.
 */
package com.dorrorix.cn;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Bundle;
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

import androidx.appcompat.app.AppCompatActivity;

import com.dorrorix.cn.utils.HttpUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能: 政府注册
 */
public class ZhengFuRegister extends AppCompatActivity implements View.OnClickListener {

    private ImageView iv_back;
    private EditText ev_lxr_name;
    private EditText ev_lxr_post;
    private EditText et_phone;
    private EditText et_yzm;
    private TextView tv_get_yzm;
    private TextView tv_commit;

    private ProgressDialog dialog;
    private Spinner sp_zhiwu;
    private Spinner sp_bumen_name;
    /**
     * Duty labels for sp_zhiwu, filled once by setData. Index 0 is the placeholder and "其他"
     * switches to free text input.
     */
    private List<String> zhiwus = new ArrayList<>();

    /**
     * name, duty, phone and yzm are read from the views at submit time, except duty, which the
     * duty spinner's selection callback sets.
     */
    private String name;
    private String duty;
    private String phone;
    private String yzm;
    /**
     * comId and company describe the chosen department. Only the department spinner's callback
     * sets them, and getBumenData clears them to null first.
     */
    private String comId;
    private String company;
    private String comName;
    private Spinner sp_type;
    /**
     * Holds the selected duty label, "其他", or "" for the placeholder, so onClick knows to read the
     * duty from ev_lxr_post.
     */
    private String duty_type = "";//标志所选职务
    /**
     * beans/string_sp_type (top level) and beans2/string_sp_type2 (departments) are parallel
     * lists. The spinner shows the strings, and the same position indexes the bean that carries
     * the compId.
     */
    private List<InnerBean> beans = new ArrayList<>();
    private List<InnerBean> beans2 = new ArrayList<>();
    private List<String> string_sp_type = new ArrayList<>();
    private List<String> string_sp_type2 = new ArrayList<>();
    /**
     * Numeric code from the server's "data" field. 0 means no code has been received, and submit
     * rejects that case.
     */
    private int code;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zheng_fu_register);
        initViews();
        setData();
        getTypeData();

    }

    /**
     * Loads the top-level list. The request has no parentId, unlike getBumenData. Items are
     * appended without clearing, and only onCreate calls this method.
     */
    private void getTypeData() {//获取注册类型
        dialog.setMessage("Loading……");
        dialog.show();
        Map<String, String> params = new HashMap<>();

        OkHttpUtils.get()
                .url(HttpUtils.URL_GETSHENBEIZFCOMPLIST)
                .params(params)
                .addHeader("Content-type", "application/x-www-form-urlencoded")
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Log.d("error", "" + e);
                        dialog.dismiss();
                        Toast.makeText(ZhengFuRegister.this, "连接超时，请检查网络", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        Log.d("ok", "" + response);
                        // The dialog is dismissed before parsing, so it closes even when the JSON
                        // is bad or "success" is false.
                        dialog.dismiss();
                        try {
                            JSONObject object = new JSONObject(response);
                            // When "success" is not true nothing is filled, and sp_type stays
                            // empty.
                            if (object.optBoolean("success")) {
                                JSONArray array = object.optJSONArray("data");
                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject data = array.optJSONObject(i);
                                    InnerBean innerBean = new InnerBean();
                                    innerBean.setName(data.optString("name"));
                                    innerBean.setCompId(data.optString("compId"));
                                    // The name is added to both lists in the same step, so spinner
                                    // position i always matches beans.get(i).
                                    string_sp_type.add(data.optString("name"));
                                    beans.add(innerBean);
                                }
                                // The spinner normally reports its first selection once the
                                // adapter is set, so the departments for the first top-level entry
                                // load without a tap.
                                sp_type.setAdapter(new ArrayAdapter<String>(ZhengFuRegister.this, R.layout.sp_item, R.id.tv, string_sp_type));
                                sp_type.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                    @Override
                                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                        // Each top-level selection triggers a new department
                                        // request for that entry's compId.
                                        getBumenData(beans.get(position).getCompId());
                                    }

                                    @Override
                                    public void onNothingSelected(AdapterView<?> parent) {
                                    }
                                });

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });

    }

    /**
     * Loads the departments under the top-level entry whose compId is passed as parentId, and
     * replaces the department spinner's contents.
     */
    private void getBumenData(String id) {
        Log.i("ok", "id===" + id);
        // The previous department is cleared right away, so a choice made under another top-level
        // entry can't be submitted while the new list loads or if it fails.
        comId = null;
        company = null;
        dialog.setMessage("Loading……");
        dialog.show();
        Map<String, String> params = new HashMap<>();
        params.put("parentId", id);
        OkHttpUtils.get()
                .url(HttpUtils.URL_GETSHENBEIZFCOMPLIST)
                .params(params)
                .addHeader("Content-type", "application/x-www-form-urlencoded")
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Log.d("error", "" + e);
                        dialog.dismiss();
                        Toast.makeText(ZhengFuRegister.this, "连接超时，请检查网络", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        Log.d("ok", "" + response);
                        dialog.dismiss();
                        try {
                            JSONObject object = new JSONObject(response);
                            if (object.optBoolean("success")) {
                                // Both lists are cleared only after a successful response, so
                                // beans2 and string_sp_type2 always come from the same response
                                // and stay aligned.
                                beans2.clear();
                                string_sp_type2.clear();
                                JSONArray array = object.optJSONArray("data");
                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject data = array.optJSONObject(i);
                                    InnerBean innerBean = new InnerBean();
                                    innerBean.setName(data.optString("name"));
                                    innerBean.setCompId(data.optString("compId"));
                                    string_sp_type2.add(data.optString("name"));
                                    beans2.add(innerBean);
                                }
                                // A fresh adapter and listener are set on each load. The listener
                                // reads beans2, which now holds the new response.
                                sp_bumen_name.setAdapter(new ArrayAdapter<String>(ZhengFuRegister.this, R.layout.sp_item, R.id.tv, string_sp_type2));
                                sp_bumen_name.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                    @Override
                                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                        // For example, choosing position 2 copies beans2.get(2)'s
                                        // compId and name. These two fields are what Register
                                        // sends.
                                        comId = beans2.get(position).getCompId();
                                        company = beans2.get(position).getName();
                                    }

                                    @Override
                                    public void onNothingSelected(AdapterView<?> parent) {
                                    }
                                });
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });

    }


    /**
     * Fills the duty spinner and wires its selection to duty, duty_type and the visibility of the
     * free-text duty field.
     */
    private void setData() {
        zhiwus.add("请选择职务");
        zhiwus.add("区领导");
        zhiwus.add("委办局领导");
        zhiwus.add("处科室领导");
        zhiwus.add("处科室职员");
        zhiwus.add("行政主管");
        zhiwus.add("人事主管");
        zhiwus.add("其他");
        sp_zhiwu.setAdapter(new ArrayAdapter<String>(ZhengFuRegister.this, R.layout.sp_item, R.id.tv, zhiwus));
        sp_zhiwu.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Three cases. The placeholder gives an empty duty, so submit asks the user to
                // pick one. "其他" leaves duty empty for now and shows ev_lxr_post, whose text
                // onClick copies into duty. Any other label, such as "区领导", becomes both duty and
                // duty_type.
                if (zhiwus.get(position).equals("请选择职务")) {
                    duty = "";
                    duty_type = "";
                    ev_lxr_post.setVisibility(View.GONE);
                } else if (zhiwus.get(position).equals("其他")) {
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
     * Binds the views and creates the dialog. It must run before setData and getTypeData, which
     * use sp_zhiwu, sp_type and dialog.
     */
    private void initViews() {
        dialog = new ProgressDialog(this);
        iv_back = findViewById(R.id.iv_back);
        ev_lxr_name = findViewById(R.id.ev_lxr_name);
        ev_lxr_post = findViewById(R.id.ev_lxr_post);
        et_phone = findViewById(R.id.et_phone);
        et_yzm = findViewById(R.id.et_yzm);
        tv_get_yzm = findViewById(R.id.tv_get_yzm);
        tv_commit = findViewById(R.id.tv_commit);
        sp_zhiwu = findViewById(R.id.sp_zhiwu);
        sp_type = findViewById(R.id.sp_type);
        sp_bumen_name = findViewById(R.id.sp_bumen_name);

        // The three clickable views share this activity as their listener, and onClick tells them
        // apart by view id.
        tv_commit.setOnClickListener(this);
        iv_back.setOnClickListener(this);
        tv_get_yzm.setOnClickListener(this);
    }

    /**
     * Posts the registration. compId and companyName come from the department selection, and type
     * and isZf are fixed values. It builds its own ProgressDialog and assigns it to dialog, so the
     * callbacks below dismiss this new one.
     */
    private void Register(String name, String phone, String duty) {
        dialog = new ProgressDialog(this);
        dialog.setMessage("Loading……");
        dialog.show();
        Map<String, String> params = new HashMap<>();
        params.put("openid", "");
        params.put("compId", comId);
        params.put("linkman", name);
        params.put("linkmanTel", phone);
        params.put("companyName", company);
        params.put("duty", duty);
        params.put("type", "8");
        params.put("isZf", "1");
        OkHttpUtils.post()
                .url(HttpUtils.URL_SHENBEI_ADDSHENBEIINFO)
                .params(params)
                .addHeader("Content-type", "application/x-www-form-urlencoded")
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Log.d("error", "" + e);
                        dialog.dismiss();
                        Toast.makeText(ZhengFuRegister.this, "连接超时，请检查网络", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        Log.d("ok", "" + response);
                        try {
                            JSONObject object = new JSONObject(response);
                            // On success, a pending countdown is dropped and the screen closes.
                            // Otherwise the server's "message" text is shown, and the user stays
                            // on the form.
                            if (object.optBoolean("success")) {
                                dialog.dismiss();
                                Toast.makeText(ZhengFuRegister.this, "提交成功", Toast.LENGTH_SHORT).show();
                                // Dropping the queued countdown messages keeps handler from
                                // changing tv_get_yzm after finish. The countdown thread itself
                                // also stops once isFinishing() is true.
                                handler.removeCallbacksAndMessages(null);
                                finish();
                            } else {
                                dialog.dismiss();
                                Toast.makeText(ZhengFuRegister.this, object.optString("message"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            dialog.dismiss();
                            Toast.makeText(ZhengFuRegister.this, "提交失败", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    /**
     * Requests an SMS code for the number without a progress dialog. The countdown in onClick
     * starts whatever the result of this request.
     */
    private void VerificationCode(String number) {
        Map<String, String> params = new HashMap<>();
        params.put("userTel", number);

        OkHttpUtils.get()
                .url(HttpUtils.URL_VERIFICATIONCODE)
                .params(params)
                .addHeader("Content-type", "application/x-www-form-urlencoded")
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Log.d("error", "" + e);
                        Toast.makeText(ZhengFuRegister.this, "连接超时，请检查网络", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        try {
                            JSONObject object = new JSONObject(response);
                            if (object.optBoolean("success")) {
                                // optInt yields 0 when "data" is missing or not a number, and
                                // submit treats 0 as "no code". When the request fails, code keeps
                                // any earlier value.
                                code = object.optInt("data");
                            } else {
                                Toast.makeText(ZhengFuRegister.this, "获取失败", Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    @Override
    public void onClick(View v) {
        // Each branch fills the same log keys with a different action label and sends them through
        // HttpUtils.addLog before doing its work.
        Map<String, String> logparams = new HashMap<>();
        switch (v.getId()) {
            case R.id.iv_back:
                logparams.put("type", "0");
                logparams.put("ch3", "链上沈北APP，企业注册");
                logparams.put("ch4", "回退");
                logparams.put("ch5", "用户点击了回退");
                logparams.put("url", "");
                HttpUtils.addLog(this, logparams);
                finish();
                break;
            case R.id.tv_get_yzm:
                logparams.put("type", "0");
                logparams.put("ch3", "链上沈北APP，企业注册");
                logparams.put("ch4", "验证码");
                logparams.put("ch5", "用户点击了验证码");
                logparams.put("url", "");
                HttpUtils.addLog(this, logparams);
                phone = et_phone.getText().toString();
                // An empty number stops here, before the request and the countdown start.
                if (TextUtils.isEmpty(phone)) {
                    Toast.makeText(ZhengFuRegister.this, "手机号不能为空", Toast.LENGTH_SHORT).show();
                    return;
                }
                VerificationCode(phone);
                // 60 秒倒计时，每秒通知 handler 刷新按钮
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Sends 61 messages, from 60 down to 0, one per second, on a background
                        // thread so the UI thread never sleeps. The loop stops early once the
                        // activity is finishing, and then the message with 0 that re-enables the
                        // button is not sent.
                        for (int i = 60; i >= 0 && !isFinishing(); i--) {
                            try {
                                Message m = Message.obtain();
                                m.what = 1001;
                                m.arg1 = i;
                                // Views can't be touched from this thread, so each tick goes
                                // through handler. Its handleMessage runs on the thread that
                                // created it, which is the thread that built the activity.
                                handler.sendMessage(m);
                                Thread.sleep(1000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }).start();
                break;
            case R.id.tv_commit:
                logparams.put("type", "0");
                logparams.put("ch3", "链上沈北APP，企业注册");
                logparams.put("ch4", "提交");
                logparams.put("ch5", "用户点击了提交");
                logparams.put("url", "");
                HttpUtils.addLog(this, logparams);
                // The current field text is read at submit time, so edits made after the code
                // request are still picked up.
                name = ev_lxr_name.getText().toString();
                phone = et_phone.getText().toString();
                yzm = et_yzm.getText().toString();
                // With "其他", the typed duty replaces the empty duty, and an empty text field then
                // fails the duty check below.
                if (duty_type.equals("其他")) {
                    duty = ev_lxr_post.getText().toString();
                }
                // Checks run in a fixed order, and only the first failure is shown. Register runs
                // only when every check passes.
                if (name.equals("")) {
                    Toast.makeText(ZhengFuRegister.this, "请输入您的姓名", Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(duty)) {
                    Toast.makeText(ZhengFuRegister.this, "请选择您的职务", Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(company) && TextUtils.isEmpty(comId)) {
                    Toast.makeText(ZhengFuRegister.this, "请选择您的部门", Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(phone)) {
                    Toast.makeText(ZhengFuRegister.this, "请输入您的手机号", Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(yzm)) {
                    Toast.makeText(ZhengFuRegister.this, "请输入验证码", Toast.LENGTH_SHORT).show();
                } else if (code == 0 || !String.valueOf(code).equals(yzm)) {
                    Toast.makeText(ZhengFuRegister.this, "验证码输入错误", Toast.LENGTH_SHORT).show();
                } else {
                    Register(name, phone, duty);
                }
                break;
        }
    }

    /**
     * Handles countdown ticks tagged 1001. arg1 holds the seconds left.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1001) {
                // The countdown label is set first. At 0 it is replaced by the original label, and
                // the button is enabled again with its normal colors.
                tv_get_yzm.setText("重新获取(" + msg.arg1 + ")");
                if (msg.arg1 == 0) {
                    tv_get_yzm.setText("获取验证码");
                    tv_get_yzm.setEnabled(true);
                    tv_get_yzm.setBackgroundColor(Color.parseColor("#3B9BFF"));
                    tv_get_yzm.setTextColor(Color.parseColor("#ffffff"));
                } else {
                    // While the countdown runs, the button is disabled and shown in the dimmed
                    // colors, so new code requests are blocked until arg1 reaches 0.
                    tv_get_yzm.setEnabled(false);
                    tv_get_yzm.setBackgroundColor(Color.parseColor("#803B9BFF"));
                    tv_get_yzm.setTextColor(Color.parseColor("#808080"));
                }
            }
        }
    };

    /**
     * One server entry: a display name and the compId used as the next request's parentId, or sent
     * as compId on registration.
     */
    class InnerBean {
        private String name;
        private String compId;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getCompId() {
            return compId;
        }

        public void setCompId(String compId) {
            this.compId = compId;
        }
    }
}
