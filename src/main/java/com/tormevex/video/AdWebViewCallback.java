package com.tormevex.video;

import android.webkit.WebView;

/**
 * AdWebClient 通知广告页面的加载与点击
 */
public interface AdWebViewCallback {
	public void onWebViewLoadFinish(WebView webView);

	public void onWebViewClick(WebView webView);

	public void onPageStarted();
}
