/*
 * Shows a fixed web page in a WebView, with a header icon that opens PersonalActivity, and exposes
 * JavaScriptinterface to page script as the global object android. Each link the page navigates to
 * is handed to F4ItemActivity instead of loading in place. The stored user string from the config
 * preferences is captured when the view is built and compared on every resume, and a change
 * reloads the page.
 */
package com.dorrorix.cn.fragment.tag4;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.http.SslError;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.dorrorix.cn.PersonalActivity;
import com.dorrorix.cn.R;
import com.dorrorix.cn.base.BaseFragment;
import com.dorrorix.cn.utils.JavaScriptinterface;

public class Fragment04 extends BaseFragment{

	private ImageView iv_person;

	private SharedPreferences sp;
	/**
	 * Snapshot of the stored user string; onResume compares the current value against it to decide
	 * whether to reload.
	 */
	private String myInfo ="";
	private WebView webView;

	@Override
	public View initViews() {
		View view = View.inflate(getActivity(), R.layout.fragment04, null);
		sp = getActivity().getSharedPreferences("config", getActivity().MODE_PRIVATE);
		myInfo = sp.getString("user","");
		webView = view.findViewById(R.id.webView);
		iv_person = view.findViewById(R.id.iv_person);
		iv_person.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(),PersonalActivity.class));
			}
		});
		// Added before the first loadUrl, so script on that page can already call window.android
		// methods.
		webView.addJavascriptInterface(new JavaScriptinterface(getActivity()), "android");
		WebSettings settings = webView.getSettings();
		settings.setDomStorageEnabled(true);
		settings.setJavaScriptEnabled(true);
		settings.setUseWideViewPort(true);//设置此属性，可任意比例缩放
		settings.setLoadWithOverviewMode(true);
		settings.setSupportZoom(true);//设置可以支持缩放
		settings.setBuiltInZoomControls(true);//设置出现缩放工具 是否显示缩放按钮，默认false
		settings.setDisplayZoomControls(false); // 关闭控制按钮
		settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);//设置缓存模式
		settings.setAllowFileAccess(true); // 允许访问文件
		settings.setJavaScriptCanOpenWindowsAutomatically(true); // 设置脚本是否允许自动打开弹窗
		settings.setLoadsImagesAutomatically(true); // 支持自动加载图片
		settings.setDefaultTextEncodingName("utf-8");// 设置编码格式
		// This is the last cache mode set, so it replaces the earlier one and loads bypass the
		// cache.
		settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		webView.loadUrl("http://www.app-server.example:9436/foreground/zqt/xiehui.html");
		// Installed after loadUrl has started; from then on this client handles SSL errors and
		// link navigation.
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
					webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
				}
				// Whatever the API level, the load that hit the SSL error is cancelled.
				handler.cancel();
			}
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Log.d("UrlLoading: ",url);
				Intent intent = new Intent(getActivity(),F4ItemActivity.class);
				intent.putExtra("url",url);
				startActivity(intent);
				// Returning true keeps the WebView on its current page; the URL goes to
				// F4ItemActivity in the "url" extra.
				return true;
			}
		});
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		final String user = sp.getString("user","");
		if(!user.equals(myInfo)){
			webView.loadUrl("http://www.app-server.example:9436/foreground/zqt/xiehui.html");
			myInfo = user;
		}

	}
}
