package com.tormevex.video;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.DownloadListener;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * 广告落地页，页面中的 apk 链接或下载交给 DownloadService
 */
public class AdActivity extends Activity implements DownloadListener {

	private String pkg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		pkg = getIntent().getStringExtra(ParserTags.pkg);

		WebView webView = new WebView(this);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setDomStorageEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				String path = Uri.parse(url).getPath();
				if (path != null && path.toLowerCase().endsWith(".apk")) {
					downloadApk(url);
					return true;
				}
				return false;
			}
		});
		webView.setDownloadListener(this);
		setContentView(webView);
		webView.loadUrl(getIntent().getStringExtra("url"));
	}

	@Override
	public void onDownloadStart(String url, String userAgent, String contentDisposition,
			String mimetype, long contentLength) {
		if ("application/vnd.android.package-archive".equals(mimetype)) {
			downloadApk(url);
		}
	}

	private void downloadApk(String url) {
		Utils.showToast(this, "正在下载中...请稍候!");
		Bundle bundle = new Bundle();
		bundle.putString(ParserTags.lpg, url);
		bundle.putString(ParserTags.pkg, pkg);
		DownloadService.actionDownloadService(this, "b", bundle);
		finish();
	}
}
