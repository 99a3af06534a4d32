/*
 * Fetches the company list once while the screen is built and, on a successful answer, keeps each
 * company object in companies and its name at the same index in names, which backs the list view.
 * Because both lists are filled in the same loop, a tapped position indexes companies directly.
 * The tap returns the company's name, id and type as RESULT_OK extras and closes the screen, while
 * a failed request only shows a toast and leaves the list empty.
 */
package com.dorrorix.cn;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.dorrorix.cn.base.BaseActivity;
import com.dorrorix.cn.utils.HttpUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The company list of the staff registration: a tap hands the company's name, id and type back to
 * Register2Activity.
 */
public class ChoiceCompanyActivity extends BaseActivity {

    private ImageView iv_back;
    private ListView lv_company;

    /**
     * companies and names are parallel lists: entry i of names is the "name" of entry i of
     * companies, which the item click relies on.
     */
    private List<JSONObject> companies = new ArrayList<>();
    private List<String> names = new ArrayList<>();

    @Override
    public void onCreateView() {
        setContentView(R.layout.activity_choice_company);
        iv_back = findViewById(R.id.iv_back);
        lv_company = findViewById(R.id.lv_company);
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        lv_company.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position comes from the adapter over names, so it is a valid index here as long
                // as both lists keep the same length.
                JSONObject company = companies.get(position);
                Intent intent = new Intent();
                intent.putExtra("name", company.optString("name"));
                intent.putExtra("id", company.optString("id"));
                intent.putExtra("type", company.optString("type"));
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        getCompanyList();
    }

    private void getCompanyList() {
        OkHttpUtils.get()
                .url(HttpUtils.URL_SHENBEI_GETSHENBEICOMLIST)
                .addHeader("Content-type", "application/x-www-form-urlencoded")
                .build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                Log.d("error", e + "");
                Toast.makeText(ChoiceCompanyActivity.this, "连接超时，请检查网络", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(String response, int id) {
                // An answer whose "success" is false or missing sets no adapter, so the list stays
                // empty without any message.
                Log.d("ok", response + "");
                try {
                    JSONObject object = new JSONObject(response);
                    if (object.optBoolean("success")) {
                        JSONArray array = object.optJSONArray("data");
                        for (int i = 0; i < array.length(); i++) {
                            companies.add(array.optJSONObject(i));
                            names.add(array.optJSONObject(i).optString("name"));
                        }
                        // The adapter is created once after the loop over the filled names list,
                        // so rows appear in the server's order, each drawn with the layout aaa.
                        lv_company.setAdapter(new ArrayAdapter<String>(ChoiceCompanyActivity.this, R.layout.aaa, names));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
