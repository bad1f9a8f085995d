/*
 * Plays a full-screen video ad, then swaps to a web landing page, firing tracking URLs at each
 * stage and reporting outcomes to the global TormeVexVideo listener. onCreate reads the ad's URLs
 * and tracking lists from intent extras, stacks a hidden WebView layer under a VideoPlayerView,
 * starts playback and registers the activity as the player's callback. onVideoComplete hides the
 * player, reveals the page, fires impression tracking and posts message 0 to add the close button.
 * Links to .apk files, tel, sms or other non-web schemes, plus APK downloads from the WebView,
 * fire the click list; APK targets go through downloadApk, which stores a Record before starting
 * DownloadService. onDestroy reports close or failure depending on isComplete.
 */
package com.tormevex.video;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.GeolocationPermissions;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import com.tormevex.video.net.HttpUtil;
import com.tormevex.video.utils.DatabaseUtils;
import com.tormevex.video.utils.MD5;
import com.tormevex.video.utils.Record;
import com.tormevex.video.utils.SDKLog;
import com.tormevex.video.widget.Player;
import com.tormevex.video.widget.VideoPlayerListener;
import com.tormevex.video.widget.VideoPlayerView;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * Acts as the player callback, the WebView download listener and the WebView touch listener at
 * once, so all three event sources read and change the same fields.
 */
@SuppressLint("JavascriptInterface")
public class VideoAdActivity extends Activity implements VideoPlayerListener,
		DownloadListener, View.OnTouchListener {
	/**
	 * Root view with a black background: webViewLayout is added first and the player second, so
	 * the player draws on top until it is hidden; the close button is added last by the handler.
	 */
	private FrameLayout contentView;
	private VideoPlayerView videoPlayerView;
	
	/**
	 * Loads its page during onCreate but stays invisible inside webViewLayout, which is GONE until
	 * onVideoComplete.
	 */
	private WebView adWebView;
	private FrameLayout webViewLayout;
	
	private ImageButton closeButton;
	private Context context;

	private String video_url;
	/**
	 * True once the video has finished or the close button was pressed; it stops onResume and
	 * onPause from driving the player and makes onDestroy report a close instead of a failure.
	 */
	private boolean isComplete = false;
	/**
	 * imp is sent when the video completes, click on any tracked click and video_start on the
	 * first play; the other lists are not sent here but are stored in the download record.
	 */
	private ArrayList<String> imp = new ArrayList<String>();
	private ArrayList<String> click = new ArrayList<String>();
	private ArrayList<String> video_start = new ArrayList<String>();
	private ArrayList<String> down_succ = new ArrayList<String>();
	private ArrayList<String> install_succ = new ArrayList<String>();
	private ArrayList<String> install_start = new ArrayList<String>();
	private ArrayList<String> down_start = new ArrayList<String>();
	private ArrayList<String> active = new ArrayList<String>();
	/**
	 * Landing-page sources in priority order: html, then video_hurl, then lpg; lpg is also the APK
	 * address used by the touch listener.
	 */
	private String html;
	private String video_hurl;
	private String lpg;
	/**
	 * When set, lifting a finger anywhere on the WebView starts the download if lpg ends in
	 * ".apk".
	 */
	private boolean isTouch = false;
	/**
	 * notify, pkg and app_name only travel into the download record; pkg also goes into the
	 * DownloadService bundle.
	 */
	private int notify;
	private String pkg;
	private String app_name;
	/**
	 * When set, the close button is shown as soon as the activity starts instead of after the
	 * video ends.
	 */
	private boolean videoSkip = false;
	
	// Message 0 shows the close button in the top right corner
	Handler mHandler = new Handler()
	{
		public void handleMessage(Message msg) 
		{
		    super.handleMessage(msg);
		    switch (msg.what) 
		    {
				case 0:
					try
					{
						DisplayMetrics metrics = getResources().getDisplayMetrics();
						float dp = metrics.density;
						// The button is 29 dp square; at density 2.0 that gives 58 by 58 pixels.
						int width = (int) (29 * dp);
						int height = (int) (29 * dp);
						int right=(int) (0*dp);
						FrameLayout.LayoutParams fl = new FrameLayout.LayoutParams(width,height, Gravity.RIGHT | Gravity.TOP);
						// Only the margins are raw pixels: 0 left, 13 top, 13 right, 0 bottom, not
						// scaled by density.
						fl.setMargins(right, 13, 13, right);
						// Message 0 can arrive twice (once from onCreate when videoSkip is set,
						// once from onVideoComplete); the second addView throws because the button
						// already has a parent, and the catch below absorbs it.
						contentView.addView(closeButton,fl);
						contentView.requestLayout();
					
					}
					catch(Exception e){}
					
					break;
		    }
		}
	};
	
	/**
	 * Makes video_start fire only on the first onVideoPlay, not again after a pause and resume.
	 */
	boolean isStart = false;
	
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		try
		{
			context = this;
			
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
			// Must run before setContentView, which is why it comes before any view is set at the
			// end of setup.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			
			// Each extra is read only when present, so missing ones leave the defaults: empty
			// lists, null strings, false and 0.
			if (getIntent().hasExtra(ParserTags.video_url))
			{
				video_url = getIntent().getStringExtra(ParserTags.video_url);
			}
			
			if (TextUtils.isEmpty(video_url))
			{
				// finish() only requests that the activity close; the method does not return here,
				// so the rest of setup still runs.
				VideoAdActivity.this.finish();
			}
			
			if (getIntent().hasExtra(ParserTags.imp))
			{
				// getStringArrayListExtra gives null when the extra holds another type, and
				// addAll(null) throws, which lands in the outer catch that reports failure and
				// closes.
				imp.addAll(getIntent().getStringArrayListExtra(ParserTags.imp));
			}
			if (getIntent().hasExtra(ParserTags.click))
			{
				click.addAll(getIntent().getStringArrayListExtra(ParserTags.click));
			}
			if (getIntent().hasExtra(ParserTags.video_start))
			{
				video_start.addAll(getIntent().getStringArrayListExtra(ParserTags.video_start));
			}
			if (getIntent().hasExtra(ParserTags.down_succ))
			{
				down_succ.addAll(getIntent().getStringArrayListExtra(ParserTags.down_succ));
			}
			if (getIntent().hasExtra(ParserTags.install_succ))
			{
				install_succ.addAll(getIntent().getStringArrayListExtra(ParserTags.install_succ));
			}
			if (getIntent().hasExtra(ParserTags.active)) 
			{
				active.addAll(getIntent().getStringArrayListExtra(ParserTags.active));
			}
			if (getIntent().hasExtra(ParserTags.down_start)) 
			{
				down_start.addAll(getIntent().getStringArrayListExtra(ParserTags.down_start));
			}
			if (getIntent().hasExtra(ParserTags.install_start)) 
			{
				install_start.addAll(getIntent().getStringArrayListExtra(ParserTags.install_start));
			}
			
			if (getIntent().hasExtra(ParserTags.html))
			{
				html = getIntent().getStringExtra(ParserTags.html);
			}
			if (getIntent().hasExtra(ParserTags.video_hurl))
			{
				video_hurl = getIntent().getStringExtra(ParserTags.video_hurl);
			}
			if (getIntent().hasExtra(ParserTags.lpg))
			{
				lpg = getIntent().getStringExtra(ParserTags.lpg);
			}
			if (getIntent().hasExtra(ParserTags.is_touch)) 
			{
				isTouch = getIntent().getBooleanExtra(ParserTags.is_touch, false);
			}
			if (getIntent().hasExtra(ParserTags.pkg))
			{
				pkg = getIntent().getStringExtra(ParserTags.pkg);
			}
			if (getIntent().hasExtra(ParserTags.app_name))
			{
				app_name = getIntent().getStringExtra(ParserTags.app_name);
			}
			if (getIntent().hasExtra(ParserTags.notify)) 
			{
				notify = getIntent().getIntExtra(ParserTags.notify, 0);
			}
			// Read through a literal key rather than a ParserTags constant, so the sender must use
			// exactly "video_skip".
			if (getIntent().hasExtra("video_skip")) 
			{
				videoSkip = getIntent().getBooleanExtra("video_skip", false);
			}
			
			
			contentView = new FrameLayout(this);
			contentView.setBackgroundColor(Color.BLACK);
			isComplete = false;
			
			webViewLayout = new FrameLayout(this);
			adWebView = new WebView(this);
			{
				 adWebView.setAnimationCacheEnabled(true);  
				 adWebView.setDrawingCacheEnabled(true);  
				
				adWebView.setOverScrollMode(View.OVER_SCROLL_NEVER);

				adWebView.setHorizontalScrollBarEnabled(false);
				adWebView.setVerticalScrollBarEnabled(true);
				adWebView.setVerticalScrollbarOverlay(true);
				CookieManager.getInstance().setAcceptCookie(true);
				WebSettings webSettings = adWebView.getSettings();
				webSettings.setJavaScriptEnabled(true);
				webSettings.setDefaultTextEncodingName("utf-8");
				webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
				webSettings.setGeolocationEnabled(true);
				webSettings.setAllowFileAccess(true);
				webSettings.setSaveFormData(true);
				webSettings.setAppCacheEnabled(false);
				webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
				webSettings.setLightTouchEnabled(true);
				webSettings.setSavePassword(true);
				webSettings.setSupportZoom(true);
				webSettings.setBuiltInZoomControls(true);
				webSettings.setLoadWithOverviewMode(true);
				webSettings.setUseWideViewPort(true);
				webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
				webSettings.setDomStorageEnabled(true);
				webSettings.setDatabaseEnabled(true);
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT)
				{
					// Only applied below KitKat; on later versions the platform ignores this path.
					webSettings.setDatabasePath("/data/data/" + getPackageName()
							+ "/databases/");
				}
				// 80 * 1024 * 1024 = 83,886,080 bytes.
				webSettings.setAppCacheMaxSize(80 * 1024 * 1024);
				File cacheDir = getCacheDir();
				if (cacheDir != null) 
				{
					String cacheDirPath = cacheDir.getAbsolutePath();
					webSettings.setAppCachePath(cacheDirPath);
				}
				webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
					adWebView.setScrollBarSize(2);

					adWebView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
				}
			}

			adWebView.setBackgroundColor(ContextCompat.getColor(this, android.R.color.white));
			// Route link navigation and downloads from the page back into this activity's click
			// and download logic.
			adWebView.setWebViewClient(new LPGClient());
			adWebView.setWebChromeClient(new LPGWebChromeClient());
			adWebView.setDownloadListener(this);
			
			WebSettings set = adWebView.getSettings();
			set.setDefaultTextEncodingName("UTF-8");

			// Example: with html empty and video_hurl empty, lpg is loaded; any non-empty html is
			// loaded directly with empty base and history URLs and the two URLs are ignored.
			if (TextUtils.isEmpty(html))
			{
				if(!TextUtils.isEmpty(video_hurl))
				{
					SDKLog.e("Debug", "load video_hurl " + video_hurl);
					adWebView.loadUrl(video_hurl);
				}
				else
				{
					SDKLog.e("Debug", "load lpg " + lpg);
					adWebView.loadUrl(lpg);
				}
				
			}
			else
			{
				adWebView.loadDataWithBaseURL("",html, "text/html", "UTF-8", "");
			}
	        
	        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.MATCH_PARENT,
					FrameLayout.LayoutParams.MATCH_PARENT);
			
	        webViewLayout.addView(adWebView, lp);
	        // Hidden while the video plays so the page can load in the background and be ready
	        // when playback ends.
	        webViewLayout.setVisibility(View.GONE);
	        contentView.addView(webViewLayout, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
					FrameLayout.LayoutParams.MATCH_PARENT));
	        
			videoPlayerView = new VideoPlayerView(this);
			contentView.addView(videoPlayerView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
					FrameLayout.LayoutParams.MATCH_PARENT));
				
			// Prefer the locally cached copy of the video when it exists
			File file = new File(DownloadService.DL_PATH + MD5.getMD5(video_url));
			// The cached copy only matches if it was saved under DL_PATH plus the MD5 of the exact
			// same video_url string.
			if (file.exists()) 
			{
				videoPlayerView.playAd(file.getPath());
			} 
			else 
			{
				videoPlayerView.playAd(video_url);
			}
			videoPlayerView.addCallback(this);
			// Set after both layers are added so the player starts above the hidden page.
			setContentView(contentView);
			
			try 
			{
				closeButton = new ImageButton(this);
				// The drawable is decoded from the asset before the stream is closed; if any of
				// this fails the exception is absorbed and setup continues without a usable close
				// button.
				InputStream closeStream = getAssets().open("tormevex_close.png");
				Drawable closeDrawable = Drawable.createFromStream(
						closeStream,
						"tormevex_close.png");
				closeStream.close();
				closeButton
						.setBackgroundDrawable(closeDrawable);
				closeButton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) 
					{
						// skipping the video counts as closing it
						isComplete = true;
						// Because isComplete is set first, onDestroy reports onVideoAdClose rather
						// than a playback failure.
						VideoAdActivity.this.finish();
					}
				});
				
			} 
			catch (Exception e)
			{
				
			}
			
			if (isTouch) 
			{
				// The touch listener is attached only when the touch flag is set; otherwise
				// touches on the page go to the WebView alone.
				adWebView.setOnTouchListener(this);
			}
			
			if(videoSkip)
			{
				// A zero delay still goes through the message queue, so the button is added after
				// onCreate returns and the content view is in place.
				mHandler.sendEmptyMessageDelayed(0, 0);
			}
			
		}
		catch(Throwable throwable)
		{
			throwable.printStackTrace();
			// Any failure during setup is reported with its message, and then the activity closes.
			if (TormeVexVideo.getInstance().getVideoAdListener()!=null) 
			{
				TormeVexVideo.getInstance().getVideoAdListener().onVideoAdPlayFailed(throwable.getMessage());
			}
			
			VideoAdActivity.this.finish();
		}
	}
	
	/**
	 * Queues each URL at the head of HttpUtil's queue; an empty list sends nothing, and an
	 * exception stops the loop so later URLs in the same list are not queued.
	 */
	public void sendTrack(ArrayList<String> endpoints)
	{
		try
		{
			for(String url : endpoints )
			{
				HttpUtil.AddTaskToQueueHead(url, null, 260, new TrackParser(), null);
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	
	@Override
	public void onBackPressed() 
	{
		super.onBackPressed();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Back is not passed to the superclass, so Activity's own back-key handling in onKeyDown
		// is skipped; all other keys go through as usual.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event)
	{
		try 
		{
			if (v == adWebView)
			{
				switch (event.getAction())
				{
		            case MotionEvent.ACTION_UP:
		            	// A null lpg throws here and the catch absorbs it, so nothing happens for
		            	// that touch.
		            	if (lpg.endsWith(".apk"))
		            	{
		            		sendTrack(click);
		            		downloadApk(lpg);
		            		VideoAdActivity.this.finish();
						}
		                break;

		            default:
		                break;
				}
			}
		}
		catch (Exception e) 
		{
			
		}
		// Always false, so the WebView still handles every touch itself, including the one that
		// started a download.
		return false;
	}
		
	private class LPGWebChromeClient extends WebChromeClient
	{

		@SuppressLint("NewApi") 
		public void onGeolocationPermissionsShowPrompt(String origin,
				GeolocationPermissions.Callback callback)
		{
			super.onGeolocationPermissionsShowPrompt(origin, callback);
			// Denies location access to the page without remembering the answer, so the page may
			// ask again.
			callback.invoke(origin, false, false);
		}

		public void onGeolocationPermissionsHidePrompt() 
		{
			super.onGeolocationPermissionsHidePrompt();
		}

		@Override
		public boolean onJsAlert(WebView view, String url, String message,
				JsResult result) 
		{
			// When not finishing, shows a native dialog and confirms the JavaScript alert at once,
			// so the script does not wait for the user to press the button.
			if (!VideoAdActivity.this.isFinishing()) 
			{
				AlertDialog.Builder dialog = new AlertDialog.Builder(VideoAdActivity.this, AlertDialog.THEME_DEVICE_DEFAULT_DARK);
				AlertDialog ad = dialog.setMessage(message)
						.setPositiveButton("确定", new DialogInterface.OnClickListener() 
						{
							@Override
							public void onClick(DialogInterface dialog, int which) 
							{
								
							}
						}).create();
				ad.show();
				result.confirm();
			}
			// Returning true in every case keeps the WebView from showing its own alert dialog.
			return true;
		}

		@Override
		public boolean onJsConfirm(WebView view, String url, String message,
				JsResult result) 
		{
			return super.onJsConfirm(view, url,message, result);
		}

		@Override
		public boolean onJsPrompt(WebView view, String url, String message,
				String defaultValue, JsPromptResult result) 
		{
			return super.onJsPrompt(view, url, message, defaultValue, result);
		}

		@Override
		public void onReceivedTitle(WebView view, String title) 
		{
			VideoAdActivity.this.setTitle(title);
			super.onReceivedTitle(view, title);
		}

		@SuppressLint("NewApi")
		@Override
		public void onProgressChanged(WebView view, int newProgress) 
		{
			VideoAdActivity.this.setProgress(newProgress);
			
			super.onProgressChanged(view, newProgress);
		}

	}
	
	private class LPGClient extends WebViewClient
	{
		public boolean shouldOverrideUrlLoading(WebView view, String url) 
		{
			boolean result = true;
			try 
			{
				
				// A URL with no scheme makes getScheme return null, the toLowerCase call throws,
				// and the catch falls back to the default handling.
				Uri destinationURI = Uri.parse(url);
				String destinationScheme = destinationURI.getScheme()
						.toLowerCase();

				if (destinationScheme.equals("http")
						|| destinationScheme.equals("https"))
				{
					String path = destinationURI.getPath().toLowerCase();
					
					if (path.endsWith(".apk"))
					{
						SDKLog.e("shouldOverrideUrlLoading ", " --> " + url );
						sendTrack(click);
						downloadApk(url);
						VideoAdActivity.this.finish();
						result = true;
					}
					else {
						// Loads the link in the same WebView and returns true so the WebView does
						// not load it a second time.
						view.loadUrl(url);
						result = true;
					}
				} 
				else if (destinationScheme.equals("tel"))
				{
					// tel and sms links count as clicks and go to an outside app through
					// ACTION_VIEW while the ad stays open.
					sendTrack(click);
					Intent it = new Intent();
					it.setAction(Intent.ACTION_VIEW);
					it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					it.setData(destinationURI);
					context.startActivity(it);

				} 
				else if (destinationScheme.equals("sms")) 
				{
					sendTrack(click);
					Intent it = new Intent();
					it.setAction(Intent.ACTION_VIEW);
					it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					it.setData(destinationURI);
					context.startActivity(it);

				} 
				else
				{
					// Any other scheme is also tracked and handed off, but this branch closes the
					// ad afterward; if no app handles the intent, startActivity throws and the
					// catch applies default handling.
					sendTrack(click);
					Intent it = new Intent();
					it.setAction(Intent.ACTION_VIEW);
					it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					it.setData(destinationURI);
					context.startActivity(it);
					VideoAdActivity.this.finish();
				}
					
			} 
			catch (Exception e) 
			{
				e.printStackTrace();
				result = super.shouldOverrideUrlLoading(view, url);
			}

			return result;
		}
		
		@Override
		public void onPageFinished(WebView view, String url)
		{
			super.onPageFinished(view, url);
		}
		
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			
			super.onPageStarted(view, url, favicon);
		}
		
		@Override
		public void onReceivedSslError(WebView view,
	            SslErrorHandler handler, SslError error) {
			// Cancelling stops loading any page whose certificate fails.
			handler.cancel();
	    }

	}
	
	/**
	 * Writes the tracking record before starting DownloadService, then passes the URL under the
	 * lpg key together with pkg.
	 */
	private void downloadApk(String url) 
	{	
		insertDownloadRecord(context, url);
		Utils.showToast(context,"正在下载中...请稍候!");
		Bundle bundle = new Bundle();
		bundle.putString(ParserTags.lpg, url);
		bundle.putString(ParserTags.pkg, pkg);
		DownloadService.actionDownloadService(context, "b", bundle);

	}
	
	/**
	 * Stores a snapshot of the later-stage tracking lists and app details keyed by the download
	 * URL, with the host app as owner and today's day of year; any failure is ignored so the
	 * download still starts.
	 */
	public void insertDownloadRecord(Context context,String url)
	{
		try
		{
			Record record=new Record();
			
			record.setUrl(url);
			// The package name is set only when non-empty, while app_name is set even when null.
			if(!TextUtils.isEmpty(pkg))
			{
				record.setPkgName(pkg);
			}
			
			record.setDownsucc(Utils.list2String(down_succ));
			record.setInstallsucc(Utils.list2String(install_succ));
			record.setAppactive(Utils.list2String(active));
			record.setNotify(notify);
			record.setAppname(app_name);
			record.setOwner(context.getPackageName());
			record.setDayofyear(Device.getToday());
			record.setInstallstart(Utils.list2String(install_start));
			record.setDownstart(Utils.list2String(down_start));
			
			DatabaseUtils.insertRecord(context, record);
		}
		catch(Exception e)
		{
			
		}
	}
	@Override
	public void onDownloadStart(final String url, String userAgent, String contentDisposition,
			String mimetype, long contentLength) 
	{		
		
		SDKLog.e("onDownloadStart ", " --> " + url + mimetype );
    	// Only an exact APK MIME type starts the download; other downloads from the page are
    	// ignored.
    	if (mimetype.equals("application/vnd.android.package-archive")) 
    	{
    		downloadApk(url);
    		sendTrack(click);
    		VideoAdActivity.this.finish();
		}
	}
	
	@Override
	public void onDetachedFromWindow()
	{
		super.onDetachedFromWindow();
	}

	@Override
	public void onVideoClick(Player arg0) 
	{
	}

	@Override
	public void onVideoComplete(Player arg0) 
	{
		try
		{
			// Notifies the listener first, then marks completion so later pause, resume and
			// destroy calls treat the video as done.
			if (TormeVexVideo.getInstance().getVideoAdListener()!=null) 
			{
				TormeVexVideo.getInstance().getVideoAdListener().onVideoAdPlayComplete();
			}
			isComplete = true;
			videoPlayerView.setVisibility(View.GONE);
			adWebView.requestFocus();
			adWebView.requestLayout();
			webViewLayout.setVisibility(View.VISIBLE);
			// The impression list is sent only here, once the landing page becomes visible.
			sendTrack(imp);
		}
		catch(Exception e)
		{
			
		}finally {
			
			// In finally, so the close button is posted even if an earlier step threw.
			mHandler.sendEmptyMessageDelayed(0, 0);
		}
	}

	@Override
	public void onVideoError(Player arg0) 
	{
		if (TormeVexVideo.getInstance().getVideoAdListener()!=null) 
		{
			TormeVexVideo.getInstance().getVideoAdListener().onVideoAdPlayFailed("Video player error");
		}
		// the failure is reported here, so onDestroy reports nothing more
		videoPlayerView.stopAd();
		// With the field cleared, onResume and onPause also stop using the stopped player.
		videoPlayerView = null;
		VideoAdActivity.this.finish();
	}

	@Override
	public void onVideoPause(Player arg0) 
	{
	}

	@Override
	public void onVideoPlay(Player arg0)
	{
		if (!isStart) 
		{
			sendTrack(video_start);
			isStart = true;
		}
	}

	@Override
	public void onVideoProgress(Player videoPlayerView,
			int progressTime, int totalTime)
	{
		// Forwarded on every progress callback without any filtering.
		if (TormeVexVideo.getInstance().getVideoAdListener()!=null) 
		{
			TormeVexVideo.getInstance().getVideoAdListener().onVideoAdPlayProgress(progressTime, totalTime);
		}
		
	}

	@Override
	public void onVideoResume(Player arg0)
	{
	}

	@Override
	public void onVideoVolumeChanged(Player arg0, int arg1) 
	{
	}
	
	@Override
	protected void onResume()
	{
		// Only while the video is still running; after completion or a close the player is no
		// longer driven.
		if (videoPlayerView!=null&&!isComplete) 
		{
			videoPlayerView.resume();
		}
		super.onResume();
	}
	
	@Override
	protected void onPause() 
	{
		super.onPause();
		if (videoPlayerView!=null&&!isComplete)
		{
			videoPlayerView.pause();
		}
	}
	
	@Override
	protected void onDestroy() 
	{
		try 
		{
			// Null after onVideoError, so this block and its listener report are skipped in that
			// case.
			if (videoPlayerView!=null)
			{
				
				
				// Finishing before completion for any reason other than the close button, such as
				// leaving through a link, is reported as a playback failure.
				if(isComplete)
				{
					if (TormeVexVideo.getInstance().getVideoAdListener()!=null) 
					{
						TormeVexVideo.getInstance().getVideoAdListener().onVideoAdClose();
					}
				}else {
					if (TormeVexVideo.getInstance().getVideoAdListener()!=null) 
					{
						TormeVexVideo.getInstance().getVideoAdListener().onVideoAdPlayFailed("Video play error");
					}
					
				}
				
				videoPlayerView.stopAd();
				videoPlayerView=null;
		        
			}
			
			// If setup failed before the WebView existed this throws, and the catch absorbs it.
			adWebView.destroy();
			System.gc(); 
		}catch(Throwable ex){}
		
		// Outside the try so the superclass teardown always runs, even when cleanup throws.
		super.onDestroy(); 
		
	}
}
