/*
 * Handles page events and link clicks for an ad WebView. Page completion is reported to the
 * callback. On a click it queues the ad's click-tracking URLs and then routes the visit. A deep
 * link opens first if some app can handle it. Otherwise the URL opens in AdActivity or an external
 * viewer, or an APK download starts through DownloadService after a Record is saved. setAd must be
 * called before any click, because shouldOverrideUrlLoading reads the ad's fields. Any exception
 * falls back to the default WebViewClient handling.
 */
package com.tormevex.video;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.tormevex.video.net.HttpUtil;
import com.tormevex.video.utils.AppUtils;
import com.tormevex.video.utils.DatabaseUtils;
import com.tormevex.video.utils.Record;

import java.util.ArrayList;

class AdWebClient extends WebViewClient {
	private Context context;
	private Ad ad;
	public AdWebViewCallback callback;

	public void setContext(Context context) {
		this.context = context;
	}

	public void setAd(Ad ad) {
		this.ad = ad;
	}

	public AdWebClient(Context context) {
		super();
		this.context = context;
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		if (callback != null) {
			callback.onWebViewLoadFinish(view);
		}
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		super.onPageStarted(view, url, favicon);
		if (url.equals("about:blank")) {
			return;
		}
	}

	/**
	 * Builds a Record from the ad's tracking lists (each joined with Utils.list2String), the host
	 * package name and today's day, and stores it through DatabaseUtils. Exceptions are swallowed
	 * so click handling carries on.
	 */
	public void insertDownloadRecord(Context context, Ad ad, String url) {
		try {
			Record record = new Record();
			record.setUrl(url);

			if (!TextUtils.isEmpty(ad.pkg))
				record.setPkgName(ad.pkg);

			record.setDownsucc(Utils.list2String(ad.down_succ));
			record.setInstallsucc(Utils.list2String(ad.install_succ));
			record.setAppactive(Utils.list2String(ad.active));
			record.setNotify(ad.notify);
			record.setAppname(ad.app_name);
			record.setOwner(context.getPackageName());
			record.setDayofyear(Device.getToday());
			record.setInstallstart(Utils.list2String(ad.install_start));
			record.setDownstart(Utils.list2String(ad.down_start));

			DatabaseUtils.insertRecord(context, record);
		} catch (Exception e) {

		}
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {

		//点击广告，通知回调并移除悬浮广告窗口
		if (callback != null) {
			// The floating ad window is removed only when a callback is set.
			callback.onPageStarted();
			ShowWindowAdvertUtils.remove(false);
		}

		// ret stays true on every path that starts an activity or a download, which stops the
		// WebView from loading the URL itself.
		boolean ret = true;
		try {
			// Click tracking is queued before any routing. If ad is null, the resulting exception
			// is caught and default loading runs.
			sendTrack(ad.click);
			Uri destinationURI = Uri.parse(url);
			// getScheme returns null for a URL without a scheme; toLowerCase then throws, and the
			// catch falls through to default handling.
			String scheme = destinationURI.getScheme().toLowerCase();

			// A deep link takes priority; if no app can handle it, routing continues with the
			// clicked URL.
			if (!TextUtils.isEmpty(ad.deep_link)) {
				Intent mIntent = new Intent(Intent.ACTION_VIEW,
						Uri.parse(ad.deep_link));
				boolean available = AppUtils.deviceCanHandleIntent(context,
						mIntent);
				if (available) {
					// NEW_TASK is required to start an activity from a context that may not be an
					// Activity.
					mIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
					mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(mIntent);
					return ret;
				}
			}

			if (scheme.equals("http") || scheme.equals("https")) {
				if (!destinationURI.getPath().toLowerCase().endsWith(".apk")
						&& ad.adtype != 1) {
					// When a landing page exists, AdActivity shows lpg rather than the clicked
					// URL, and a download record is stored only when a package name is known.
					if (!TextUtils.isEmpty(ad.lpg)) {
						Intent intent = new Intent(context, AdActivity.class);
						intent.putExtra("url", ad.lpg);
						if (!TextUtils.isEmpty(ad.pkg)) {
							insertDownloadRecord(context, ad, url);
							intent.putExtra(ParserTags.pkg, ad.pkg);
						}
						context.startActivity(intent);
						return ret;
					} else {

						Intent mIntent = new Intent(Intent.ACTION_VIEW,
								Uri.parse(url));
						boolean available = AppUtils.deviceCanHandleIntent(
								context, mIntent);

						if (available) {
							mIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
							mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							context.startActivity(mIntent);
							return ret;
						} else {
							Intent intent = new Intent(context, AdActivity.class);
							intent.putExtra("url", url);
							context.startActivity(intent);
							return ret;
						}
					}
				} else {//download
					insertDownloadRecord(context, ad, url);
					Utils.showToast(context, "正在下载中...请稍候!");
					Bundle bundle = new Bundle();
					bundle.putString(ParserTags.lpg, url);
					bundle.putString(ParserTags.pkg, ad.pkg);
					DownloadService.actionDownloadService(context,
							"b", bundle);
					return ret;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Reached for non-http(s) schemes and after any caught exception.
		ret = super.shouldOverrideUrlLoading(view, url);

		return ret;
	}

	/**
	 * Each URL is pushed to the head of the HTTP queue with a TrackParser and no listener; a null
	 * list throws and is caught here.
	 */
	public void sendTrack(ArrayList<String> clicks) {
		try {
			for (String click : clicks) {
				HttpUtil.AddTaskToQueueHead(click, null,
						261, new TrackParser(),
						null);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onLoadResource(WebView view, String url) {
		super.onLoadResource(view, url);
	}
}
