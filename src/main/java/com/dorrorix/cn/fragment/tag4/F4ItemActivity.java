/*
 * Shows a back arrow and a WebView that loads the "url" extra, with the bridge registered and
 * scripting enabled before the page loads.
 */
package com.dorrorix.cn.fragment.tag4;

import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import com.dorrorix.cn.R;
import com.dorrorix.cn.base.BaseActivity;
import com.dorrorix.cn.utils.JavaScriptinterface;

/**
 * A link of Fragment04's page, opened with the extra "url" and the same "android" bridge.
 */
public class F4ItemActivity extends BaseActivity {

	private ImageView iv_back;

	private WebView webView;

	@Override
	public void onCreateView() {
		setContentView(R.layout.activity_f4_item);
		iv_back = findViewById(R.id.iv_back);
		webView = findViewById(R.id.webView);
		iv_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Added before loadUrl, so the page's scripts can reach the bridge under the name
		// "android" from the first load on.
		webView.addJavascriptInterface(new JavaScriptinterface(this), "android");
		webView.getSettings().setJavaScriptEnabled(true);
		webView.loadUrl(getIntent().getStringExtra("url"));
	}
}
