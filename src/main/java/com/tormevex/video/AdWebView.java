/*
 * Shows ad pages in a WebView set up for JavaScript, cookies, DOM storage and cache-first loading.
 * On API 17 and later it gives page script a JavaScriptInterface named "sqad". The view records
 * the last touch-down and touch-up points. When the interface reports a click with tracking URLs,
 * the coordinate placeholders in each URL are filled from those points and the URL is queued
 * through HttpUtil. The listener and ad setters forward to that same interface object, which the
 * constructor creates.
 */
package com.tormevex.video;

import android.content.Context;
import android.os.Build;
import android.view.MotionEvent;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.tormevex.video.net.HttpUtil;

import java.util.ArrayList;

public class AdWebView extends WebView implements WebViewOnClickCallBack,
		DownloadListener {

	JavaScriptInterface jsAgent;
	public Ad ad;
	/**
	 * Last touch positions in view coordinates: dx and dy come from ACTION_DOWN, ux and uy from
	 * ACTION_UP, and all stay 0 until the first touch.
	 */
	float ux, uy, dx, dy;
	/**
	 * Placeholder tokens that replace() swaps for the recorded coordinates.
	 */
	public final static String IT_CLK_PNT_DOWN_X = "IT_CLK_PNT_DOWN_X";
	public final static String IT_CLK_PNT_DOWN_Y = "IT_CLK_PNT_DOWN_Y";
	public final static String IT_CLK_PNT_UP_X = "IT_CLK_PNT_UP_X";
	public final static String IT_CLK_PNT_UP_Y = "IT_CLK_PNT_UP_Y";
	
	/**
	 * Registered as the download listener in the constructor; the empty body means nothing happens
	 * when a page starts a download.
	 */
	@Override
	public void onDownloadStart(String url, String userAgent,
			String contentDisposition, String mimetype, long contentLength) {
		
	}


	AdWebView(Context context) {
		super(context);
		setAnimationCacheEnabled(true);
		setVerticalScrollBarEnabled(false);
		setHorizontalScrollBarEnabled(false);
		setAnimationCacheEnabled(true);
		setDrawingCacheEnabled(true);
		setOverScrollMode(OVER_SCROLL_NEVER);
		setHorizontalScrollBarEnabled(false);
		setVerticalScrollBarEnabled(true);
		setVerticalScrollbarOverlay(true);
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.setAcceptCookie(true);

		final WebSettings settings = getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setDefaultTextEncodingName("utf-8");
		settings.setJavaScriptCanOpenWindowsAutomatically(true);
		settings.setGeolocationEnabled(true);
		settings.setAllowFileAccess(false);
		settings.setSupportZoom(false);
		settings.setBuiltInZoomControls(false);
		settings.setSaveFormData(true);
		settings.setAppCacheEnabled(true);
		// Cached copies are used even when expired; the network is used only on a cache miss.
		settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		settings.setLightTouchEnabled(true);
		settings.setLoadWithOverviewMode(true);
		settings.setUseWideViewPort(true);
		settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
		settings.setBlockNetworkImage(false);
		settings.setDomStorageEnabled(true);
		settings.setDatabaseEnabled(true);

		// Below KitKat the database path is set by hand to the app's own databases directory.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
			String databasePath = "/data/data/" + context.getPackageName()
					+ "/databases/";
			settings.setDatabasePath(databasePath);
		}
		settings.setAppCacheMaxSize(80 * 1024 * 1024);
		settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			setScrollBarSize(2);
		}
		setLayerType(LAYER_TYPE_SOFTWARE, null);
		// This overrides the HIGH priority set above, because the later call wins.
		getSettings().setRenderPriority(WebSettings.RenderPriority.LOW);
		jsAgent = new JavaScriptInterface(context);
		// 4.2 以下页面脚本可经注入的对象反射调用任意方法，故不注入
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			// Page script reaches jsAgent as window.sqad.
			this.addJavascriptInterface(jsAgent, "sqad");
		}
		// Lets the interface call onWebViewClick on this view.
		jsAgent.setWebViewOnClickCallBack(this);
		setDownloadListener(this);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Moves and other actions leave the coordinates as they are, and every event still goes on
		// to the WebView.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			dx = event.getX();
			dy = event.getY();
			break;
		case MotionEvent.ACTION_UP:
			ux = event.getX();
			uy = event.getY();
			break;
		}
		return super.onTouchEvent(event);
	}

	String replace(String src) {

		// replaceAll reads each token as a regex, but the tokens hold only letters and
		// underscores, so they match literally. For example, a touch-down at (120.5, 40) turns
		// "x=IT_CLK_PNT_DOWN_X&y=IT_CLK_PNT_DOWN_Y" into "x=120.5&y=40.0".
		return src.replaceAll(IT_CLK_PNT_DOWN_X, dx + "")
				.replaceAll(IT_CLK_PNT_DOWN_Y, dy + "")
				.replaceAll(IT_CLK_PNT_UP_X, ux + "")
				.replaceAll(IT_CLK_PNT_UP_Y, uy + "");
	}
	
	public void setBannerListener(AdBannerListener listener) {
		if (jsAgent != null)
			jsAgent.setBannerListener(listener);
	}
	
	public void setFullScreenAdListener(FullScreenAdListener fullScreenAdListener) {
		if (jsAgent != null)
			jsAgent.setFullScreenAdListener(fullScreenAdListener);
	}
	
	public void setInterstitialAdListener(InterstitialAdListener interstitialAdListener) {
		if (jsAgent != null)
			jsAgent.setInterstitialAdListener(interstitialAdListener);
	}

	/**
	 * The ad is kept only once jsAgent exists.
	 */
	public void setAd(Ad ad) {
		if (jsAgent != null) {
			this.ad = ad;
			jsAgent.setAd(ad);
		}
	}

	@Override
	public void onWebViewClick(ArrayList<String> clicks) {
		// Each URL is filled with the coordinates held when the callback runs, so a later touch
		// changes later clicks.
		for (String click : clicks)
			sendTrack(replace(click));
	}

	public void sendTrack(String click) {
		try {
			// Queued at the head of HttpUtil's queue, with TrackParser handling the response; if
			// queuing throws, the error is printed and the click is dropped.
			HttpUtil.AddTaskToQueueHead(click, null,
					261, new TrackParser(), null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
