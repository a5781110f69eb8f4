/*
 * Shows a web page in a WebView, with JavaScript enabled. The page's title comes from the intent's
 * "title" extra and its address from the "url" extra. All setup runs once, from onCreate through
 * initView.
 */
package com.mc.xianyun.ui.sub;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.mc.xianyun.R;
import com.mc.xianyun.ui.BaseActivity;

/**
 * 网页：标题栏显示 intent 的 title，WebView 打开它的 url
 */
public class WebViewActivity extends BaseActivity {
	TextView tvPageTitle;
	WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webview);
		initView();
	}

	private void initView() {
		tvPageTitle = (TextView) findViewById(R.id.tv_page_title);
		tvPageTitle.setText(getIntent().getStringExtra("title"));

		webView = (WebView) findViewById(R.id.webView);
		webView.getSettings().setJavaScriptEnabled(true);
		// 页面内的链接仍在本页打开
		webView.setWebViewClient(new WebViewClient());
		// The url extra is loaded as given; the screen reads no other extras.
		webView.loadUrl(getIntent().getStringExtra("url"));
	}
}
