// Stand-in for the okhttp-utils library (com.zhy.http.okhttp), written for this project from its callers:
// only the members the app calls. It hands the requests on to okhttp3 and delivers the callbacks on the
// main looper.
package com.zhy.http.okhttp;

import android.os.Handler;
import android.os.Looper;

import com.zhy.http.okhttp.builder.GetBuilder;
import com.zhy.http.okhttp.builder.PostFormBuilder;

import okhttp3.OkHttpClient;

public class OkHttpUtils {

    private static final OkHttpClient client = new OkHttpClient();

    public static GetBuilder get() {
        return new GetBuilder();
    }

    public static PostFormBuilder post() {
        return new PostFormBuilder();
    }

    public static OkHttpClient getOkHttpClient() {
        return client;
    }

    public static Handler getDelivery() {
        return new Handler(Looper.getMainLooper());
    }
}
