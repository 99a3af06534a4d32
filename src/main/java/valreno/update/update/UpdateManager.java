/*
 * initialize builds a signed query from the user id, the app id, the app secret and the current
 * Unix time, asks checkVersion, and compares the answer's versionCode with the installed one. A
 * higher code opens a dialog whose confirm button decrypts the answer's url and starts download.
 * download streams the file into update.apk under getFilesDir on OkHttp's thread, then posts
 * install back to the main thread. install exposes the file through the ".updateprovider"
 * authority and asks the system to view it as a package archive.
 */
package valreno.update.update;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

import valreno.update.common.Aes;
import valreno.update.common.ConfigUtil;
import valreno.update.common.MD5Util;

/**
 * Version update: asks the update server with a signed query, offers a newer version, downloads it
 * into the app's own files and hands it to the installer through UpdateProvider.
 */
public class UpdateManager {

    /** 升级服务器地址（Java 系统属性 UPDATE_URL 可替换） */
    private static final String UPDATE_URL = "http://www.update-server.example";

    public static void initialize(final Context context, int userId) {
        // 签名方式与 MD5Util.main 相同
        long unix_time = System.currentTimeMillis() / 1000L;
        Map<String, String> params = new HashMap<>();
        params.put("userId", String.valueOf(userId));
        // The signed text is the parameter values, here only the user id, followed by app id,
        // secret and time; for user 7 at time 1000 it is "7" + APP_ID + APP_SECRET + "1000", and
        // SortAndMd5 of it becomes the token. Timestamp and token are added after the loop, so
        // they are not part of that text.
        StringBuilder sb = new StringBuilder();
        for (String val : params.values()) {
            sb.append(val);
        }
        sb.append(ConfigUtil.APP_ID).append(ConfigUtil.APP_SECRET).append(unix_time);
        params.put("timestamp", String.valueOf(unix_time));
        params.put("token", MD5Util.SortAndMd5(sb.toString()));

        OkHttpUtils.get()
                .url(System.getProperty("UPDATE_URL", UPDATE_URL) + "/update/checkVersion")
                .params(params)
                .build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                Log.d("error", e + "");
                Toast.makeText(context, "连接超时，请检查网络", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(String response, int id) {
                try {
                    JSONObject object = new JSONObject(response);
                    JSONObject data = object.optJSONObject("data");
                    // versionCode is compared as an integer: a server code of 3 against an
                    // installed 2 opens the dialog, while an equal or lower code reports the app
                    // as current.
                    if (!object.optBoolean("success")) {
                        Toast.makeText(context, "获取失败", Toast.LENGTH_SHORT).show();
                    } else if (data.optInt("versionCode") > context.getPackageManager()
                            .getPackageInfo(context.getPackageName(), 0).versionCode) {
                        showUpdateDialog(context, data);
                    } else {
                        Toast.makeText(context, "已是最新版本", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException | PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private static void showUpdateDialog(final Context context, final JSONObject data) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("发现新版本 " + data.optString("versionName"));
        builder.setMessage(data.optString("content"));
        builder.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The url in the answer is passed through Aes.aesDecrypt before it is used as the
                // download address.
                download(context, Aes.aesDecrypt(data.optString("url")));
            }
        });
        builder.setNegativeButton("取消", null);
        builder.show();
    }

    private static void download(final Context context, String url) {
        // The name is fixed, so each download replaces the previous update.apk; the file sits in
        // internal storage, which is why install hands out a FileProvider URI instead of the file
        // path.
        final File file = new File(context.getFilesDir(), "update.apk");
        // OkHttp runs enqueue callbacks on its own threads, so the toast and install are posted to
        // the main looper through this handler.
        final Handler main = new Handler(Looper.getMainLooper());
        OkHttpUtils.getOkHttpClient().newCall(new Request.Builder().url(url).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.d("error", e + "");
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(context, "下载失败", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) {
                // The body stream is closed by try-with-resources on every path; a non-2xx status
                // becomes an IOException so it takes the same route as a read error.
                try (InputStream in = response.body().byteStream()) {
                    if (!response.isSuccessful()) {
                        throw new IOException("download failed with code " + response.code());
                    }
                    Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
                } catch (IOException e) {
                    // Calling onFailure directly reuses its log line and toast, and the return
                    // keeps install from running on a failed or partial file.
                    onFailure(call, e);
                    return;
                }
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        install(context, file);
                    }
                });
            }
        });
    }

    private static void install(Context context, File file) {
        // The authority must match a provider declared for this package whose paths cover
        // getFilesDir, or getUriForFile throws IllegalArgumentException.
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".updateprovider", file);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        // The read grant lets the installer open the content URI; NEW_TASK is needed because the
        // context passed in may not be an activity.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
