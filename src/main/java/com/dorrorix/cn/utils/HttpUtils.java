/*
 * Holds the server base addresses and the endpoint URLs built from them, plus a helper that sends
 * one event-log record. addLog fills the caller's map with user fields taken from the stored user
 * JSON in the config preferences, or with guest values when none is stored. It then adds the
 * device IP and a fixed set of blank columns. Finally it posts the map as form fields to the log
 * endpoint without waiting for the result.
 */
package com.dorrorix.cn.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.Map;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpUtils {
    /** 连接超时 */
    public static final String ERROR_MSG_TIME_OUT = "连接超时，请检查网络";
    /**服务器地址（同名的 Java 系统属性可替换）*/
    public static String RELEASE_URL = System.getProperty("RELEASE_URL", "http://www.app-server.example:9435");
    /**
     * These base fields are public and non-final, but every URL_ constant is concatenated once at
     * class initialization, so assigning a new base later does not change any URL_ value.
     */
    public static String RELEASE_URL_LSNSY = System.getProperty("RELEASE_URL_LSNSY", "http://www.log-server.example");
    public static String RELEASE_URL_Shenbei = System.getProperty("RELEASE_URL_Shenbei", "https://www.app-server.example");//沈北的服务器

    /** 手机验证码 */
    public static final String URL_VERIFICATIONCODE = RELEASE_URL + "/user/verificationCode.action";
    /** 忘记密码 */
    public static final String URL_FORGETPASSWORD= RELEASE_URL + "/user/forgetPassword.action";
    /** 修改密码 地址*/
    public static final String URL_UPDATEPASSWORD= RELEASE_URL + "/user/updatePassword.action";
    /** 获取用户信息 地址*/
    public static final String URL_USERINFO= RELEASE_URL + "/user/userinfo.action";
    /**注册 地址*/
    public static final String URL_REGISTER= RELEASE_URL + "/user/register.action";
    /**登录 地址*/
    public static final String URL_LOGIN= RELEASE_URL + "/user/login.action";

    /**获取行业 地址*/
    public static final String URL_IND_AREA= RELEASE_URL + "/zs_type/ind_area.action";

    /**获取沈北公司列表 地址*/
    public static final String URL_SHENBEI_GETSHENBEICOMLIST = RELEASE_URL_Shenbei + "/shenbei/getShenbeiCompList";

    /**沈北公司信息带入 地址*/
    public static final String URL_SHENBEI_ADDSHENBEIINFO = RELEASE_URL_Shenbei + "/shenbei/addShenbeiInfo";

    /**查询沈北用户信息登录 地址*/
    public static final String URL_SHENBEI_GETSHENBEIUSERINFO = RELEASE_URL_Shenbei + "/card/shenbeiLogin";

    /**获取验证码 地址*/
    public static final String URL_SHENBEI_VERIFICATIONCODE = RELEASE_URL_Shenbei + "/card/verificationCode";

    /**获取用户信息*/
    public static final String URL_INFO = RELEASE_URL_Shenbei + "/shenbei/getShenbeiUserInfo";

    /**获取沈北ZF公司列表*/
    public static final String URL_GETSHENBEIZFCOMPLIST = RELEASE_URL_Shenbei + "/shenbei/getShenbeiZFCompList";

    /**获取主分类 地址*/
    public static final String URL_GETRESTYPEOPTION = RELEASE_URL_LSNSY + "/user/getResTypeOption.action";
    /**增加埋点 地址*/
    public  static final String URL_PL_ADDLOG = RELEASE_URL_LSNSY + "/log/pl_addLog.action";

    /**
     * 增加埋点的方法
     *
     * @param map
     */
    public static void addLog(final Context context, Map<String, String> map) {
        // Reads the same "user" preference that the WebView bridge and Fragment04 use; an empty
        // string means no one is signed in.
        SharedPreferences sp = context.getSharedPreferences("config", Context.MODE_PRIVATE);
        String user = sp.getString("user", "");
        String address = IpUtils.getIPAddress(context);
        // With no stored user, the record is tagged as a guest with u_id "0".
        if (TextUtils.isEmpty(user)) {
            map.put("u_id", "0");
            map.put("ch1", "游客");
            map.put("ch2", "");
        } else {
            // optString yields "" for absent keys, so a user JSON without telephone still sets ch2
            // to "".
            try {
                JSONObject object = new JSONObject(user);
                String id = object.optString("id");
                String companyName = object.optString("companyName");
                String telephone = object.optString("telephone");
                map.put("u_id", id);
                map.put("ch1", companyName);
                map.put("ch2", telephone);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // These keys are put on every call and replace any caller values under the same names; ch3
        // to ch5 are not set here. The caller's map is modified in place.
        map.put("ip", address);
        map.put("sign", "3");
        map.put("ch6", "");
        map.put("ch7", "");
        map.put("ch8", "");
        map.put("ch9", "");
        map.put("ch10", "");
        map.put("num1", "");
        map.put("num2", "");
        map.put("num3", "");
        map.put("num4", "");
        map.put("num5", "");
        map.put("num6", "");
        map.put("num7", "");
        map.put("num8", "");
        map.put("num9", "");
        map.put("num10", "");
        // Logs the whole record, including the IP and the user's company and telephone.
        Log.i("map", map.toString());
        // The post runs asynchronously and both callbacks only log, so the caller learns nothing
        // about success or failure and nothing is retried.
        OkHttpUtils.post().url(URL_PL_ADDLOG).params(map).addHeader("Content-type", "application/x-www-form-urlencoded").build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                Log.d("error", e + "");
            }

            @Override
            public void onResponse(String response, int id) {
                Log.d("ok", response + "");
            }
        });
    }
}
