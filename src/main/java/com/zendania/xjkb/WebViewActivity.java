package com.zendania.xjkb;

import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zendania.xjkb.view.MyRelativelayout;

/**
 * Shows the web page whose address comes in the "URL" extra, with the page's title on top. The
 * title's back button steps back through the pages before it closes the screen.
 */
public class WebViewActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webview);
		final MyRelativelayout mrl_layout = (MyRelativelayout) findViewById(R.id.mrl_layout);
		WebView webview = (WebView) findViewById(R.id.webview);
		webview.getSettings().setJavaScriptEnabled(true);
		webview.setWebViewClient(new WebViewClient());
		webview.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onReceivedTitle(WebView view, String title) {
				mrl_layout.setText(title);
			}
		});
		mrl_layout.setWebView(webview);
		mrl_layout.finish(this);
		String url = getIntent().getStringExtra("URL");
		if (url != null) {
			webview.loadUrl(url);
		}
	}
}
