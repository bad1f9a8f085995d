package com.tormevex.video;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import com.tormevex.video.net.HttpUtil;
import com.tormevex.video.net.TaskEntity;
import com.tormevex.video.utils.NetworkUtil;
import com.tormevex.video.utils.PreferencesHelper;
import com.tormevex.video.utils.SDKLog;

import java.io.IOException;
import java.io.InputStream;

import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

/**
 * Loading and showing are separate steps. loadInterstitialAd fetches the ad and renders it
 * off-screen. showInterstitialAd puts it in a window. isLoaded is true only between page load
 * finish and the next show.
 */
public class InterstitialAd implements TaskEntity.OnResultListener {

	static final int Default_State = 0;
	static final int Request_State = 1;
	private boolean isLoaded;
	private Context context;
	private String magic_key;
	private AdWebClient adWebClient;
	protected AdWebView frontWebView;
	private Ad ad;
	private InterstitialAdListener interstitialAdListener;
	protected int adViewState;
	private int adSize = -1;

	public InterstitialAd(Context context, String magic_key) {
		init(context, magic_key);
	}

	private void init(Context context, String magic_key) {
		this.context = context;
		if (adSize == -1) {
			adSize = AdSize.getFixInterstitial();
		}
		// The field keeps the key without spaces and in lower case. initAdManager receives the
		// parameter exactly as passed.
		this.magic_key = magic_key.replace(" ", "").toLowerCase();
		AdManager.getInstance().initAdManager(context, magic_key);
		adWebClient = new AdWebClient(context);
		adWebClient.callback = new AdViewCallback();
		if (!NetworkUtil.getInstance(context).isConnected()) {
			if (interstitialAdListener != null) {
				interstitialAdListener.onInterstitialAdFailed("Network Error");
			}
		}
	}

	public boolean isInterstitialAdReady() {
		return isLoaded;
	}

	public void setInterstitialAdListener(
			InterstitialAdListener interstitialAdListener) {
		this.interstitialAdListener = interstitialAdListener;
	}

	protected InterstitialAdListener getInterstitialAdListener() {
		return interstitialAdListener;
	}

	public void loadInterstitialAd() {
		try {
			if (!NetworkUtil.getInstance(context).isConnected()) {
				if (interstitialAdListener != null) {
					interstitialAdListener.onInterstitialAdFailed("network error!");
				}
			}
			else if(Math.abs(AdManager.interstLastUpdate - System.currentTimeMillis()) <8000){
				// too frequently        
			}else if (adViewState == Request_State) {
				// in the requesting state, do nothing and return.
			} else {
				// A missing "status" entry means enabled. Otherwise the value must parse as
				// "true", ignoring case.
				if ((ConfigureModule.getConfigureData(magic_key, "status") == null)
						|| (Boolean
								.parseBoolean(ConfigureModule.getConfigureData(
										magic_key, "status").toString()))) {
					int saveTimes = 0;
					// today's count (0 when the stored day is not today)
					if (PreferencesHelper.getInstance(context).getILastTime() == Device.getToday()) {
						saveTimes = PreferencesHelper.getInstance(context)
								.getInterTimes();
					}
					if (ConfigureModule.getConfigureData(
							magic_key, "frequency") != null) {
						// A non-numeric value throws here and is reported through the Throwable
						// handler.
						int times = Integer.parseInt(ConfigureModule
								.getConfigureData(magic_key, "frequency")
								.toString());
						SDKLog.e("InterstitialAd", times + " <---> " + saveTimes);
						// The comparison is strict. With frequency 3, stored counts 0 to 3 still
						// pass, allowing four requests a day.
						if (saveTimes > times) {
							// daily limit reached, do nothing
							return;
						}
					}
					isLoaded = false;
					// Set before the request is built so repeated calls return early. Every
					// failure path must restore Default_State.
					adViewState = Request_State;
					// magic_key and ad_type are wrapped in the ad object
					JSONObject requestObj = new JSONObject();
					JSONObject adJSON = new JSONObject();
					adJSON.put(ParserTags.magic_key, magic_key);
					adJSON.put(ParserTags.ad_type, 3);
					requestObj.put(ParserTags.ad, adJSON);
					if (App.app != null && Device.device != null) {
						requestObj.put(ParserTags.app, App.app);
						requestObj.put(ParserTags.device, Device.device);
					}
					else {
						if(interstitialAdListener != null){
							interstitialAdListener.onInterstitialAdFailed("参数错误");
						}
						adViewState = Default_State;
						return;
					}		
					requestObj.put("adwidth",AdSize.getAdWidth(adSize));
					requestObj.put("adheight",AdSize.getAdHeight(adSize));
					requestObj.put(ParserTags.pv, 3);
					
					SDKLog.e("interstitialAd", requestObj.toString());
					StringEntity entity = new StringEntity(requestObj.toString(), "utf-8");
					HttpUtil.AddTaskToQueueHead("https://mob.adserver.example/Api/AdTrack/index", entity, null, 256,
							new AdParser(), this);
					AdManager.interstLastUpdate  = System.currentTimeMillis();
			        int returnDate = Device.getToday();
					            
					            // if it's another day.
					            if(PreferencesHelper.getInstance(context).getILastTime() != returnDate){
					            	PreferencesHelper.getInstance(context).saveInterTimes(1);
					            	PreferencesHelper.getInstance(context).saveILastTime();
					            }else{
					            	saveTimes++;
					            	PreferencesHelper.getInstance(context).saveInterTimes(saveTimes);
					            }
				}
			}
		} catch (Throwable t) {
			t.printStackTrace();
			adViewState = Default_State;
			if (interstitialAdListener != null) {
				interstitialAdListener.onInterstitialAdFailed(t.getMessage());
			}
		}
	}
	/**
	 * Resets state so a new load can start. Dropping the listener silences any callbacks still
	 * pending.
	 */
	public void destory() {
		try {
			adViewState = Default_State;
			ShowWindowAdvertUtils.remove(false);
			interstitialAdListener = null;
			isLoaded = false;
		} catch (Throwable t) {

		}
	}

	public void showInterstitialAd(Activity activity) {
		// isLoaded is cleared after each show, so a loaded ad is shown only once.
		if (adViewState == Request_State || !isLoaded) {
			// requesting, or no ad loaded since the last show: do nothing and return.
		} else {
			ViewGroup.LayoutParams webViewParams = null;
			int adw = 0,adh = 0;
			Configuration mConfiguration = context.getResources().getConfiguration();
			int ori = mConfiguration.orientation;
			// In landscape, the ad width becomes the shorter screen side minus 55 px, and the
			// height keeps the ad's aspect ratio. Example: a 1920x1080 screen with a 300x250 ad
			// gives width 1025, scale about 3.417, height 854. Any other orientation value leaves
			// webViewParams null and adw and adh at 0.
			if(ori == Configuration.ORIENTATION_LANDSCAPE){
				//横屏
				DisplayMetrics dm = context.getResources().getDisplayMetrics();
				int screen_width = dm.widthPixels;
				int screen_height = dm.heightPixels;
				float scale = 1.0f;//缩放的比例
				if(screen_width >= screen_height){
					scale = Float.valueOf(screen_height-55)/Float.valueOf(AdSize.getAdWidth(adSize));
					adw = screen_height-55;
					adh = (int) (AdSize.getAdHeight(adSize) * scale);
					webViewParams = new FrameLayout.LayoutParams(screen_height-55,
							(int) (AdSize.getAdHeight(adSize) * scale),
							Gravity.CENTER);
				}else{
					scale = Float.valueOf(screen_width-55)/Float.valueOf(AdSize.getAdWidth(adSize));
					adw = screen_width-55;
					adh = (int) (AdSize.getAdHeight(adSize) * scale);
					webViewParams = new FrameLayout.LayoutParams(screen_width-55,
							(int) (AdSize.getAdHeight(adSize) * scale),
							Gravity.CENTER);
				}
			}else if(ori==Configuration.ORIENTATION_PORTRAIT){
				//竖屏
				DisplayMetrics dm = context.getResources().getDisplayMetrics();
				float density = context.getResources().getDisplayMetrics().density;
				
				adw = (int) (AdSize.getAdWidth(adSize) * density);
				adh = (int) (AdSize.getAdHeight(adSize) * density);
				if (adw > dm.widthPixels) {
					float scale = Float.valueOf(dm.widthPixels - 10)
							/ Float.valueOf(AdSize.getAdWidth(adSize));
					adw = (dm.widthPixels-10);
					adh = (int) (AdSize.getAdHeight(adSize) * scale);
				webViewParams = new FrameLayout.LayoutParams(dm.widthPixels-10,
						(int) (AdSize.getAdHeight(adSize) * scale),
						Gravity.CENTER);
			} else {
					webViewParams = new FrameLayout.LayoutParams(
							(int) (AdSize.getAdWidth(adSize) * density),
							(int) (AdSize.getAdHeight(adSize) * density),
							Gravity.CENTER);
			}
			}
		
			FrameLayout contentView = new FrameLayout(context);
			contentView
					.setBackgroundColor(Color.argb(144, 0, 0, 0));
			contentView.setLayoutParams(new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.MATCH_PARENT,
					FrameLayout.LayoutParams.MATCH_PARENT));
			// webview container
			FrameLayout webViewContainer = new FrameLayout(context);
			webViewContainer.removeAllViews();
			webViewContainer.setLayoutParams(new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT,
					Gravity.CENTER));

			webViewContainer.addView(frontWebView, 
						webViewParams);
			// Calls the getShowUrl function of the page already loaded in the web view.
			frontWebView.loadUrl("javascript:getShowUrl()");
			
	        final DisplayMetrics dm = context.getResources().getDisplayMetrics();
			try {
				ImageButton closeButton = new ImageButton(context);
			    String closeStr = "tormevex_close.png";
			    InputStream ims = context.getAssets().open(closeStr);
			    Drawable closeDrawable = Drawable.createFromStream(ims, closeStr);
			    ims.close();
			    closeButton.setBackgroundDrawable(closeDrawable);
			    
			    final float scale = dm.density;
				int size = (int) (33.0f * scale);
				int padding = (int) (0.0f * scale);
				FrameLayout.LayoutParams closeparams = new FrameLayout.LayoutParams(size, size, Gravity.RIGHT | Gravity.TOP );
				// The button is 33 dp, but these 13 margins are raw pixels and do not scale with
				// density.
				closeparams.setMargins(padding, 13, 13, padding);
				webViewContainer.addView(closeButton, closeparams);
				
				closeButton.setOnClickListener(new View.OnClickListener() {			
					@Override
					public void onClick(View v) {
						ShowWindowAdvertUtils.remove(true);			
					}
				});
			} catch (IOException e) {
				e.printStackTrace();
			}
	        
			contentView.removeAllViews();
			contentView.addView(webViewContainer);
			// The window is only adw by adh. The dimmed content view fills that area, not the
			// whole screen.
			WindowManager.LayoutParams params = new WindowManager.LayoutParams(
					WindowManager.LayoutParams.TYPE_TOAST);
			params.width = adw;
			params.height = adh;
			params.gravity = Gravity.CENTER;

			ShowWindowAdvertUtils.init(activity, contentView, params,
					interstitialAdListener);
			
	        // Runs on the main looper. Any previous window is removed first. Impressions are
	        // tracked only when show() returns true, and isLoaded is cleared in either case.
	        Handler mhandler = new Handler(context.getMainLooper());
	        mhandler.post(new Runnable() {
	            @Override
	            public void run() {
	                try {
	                    ShowWindowAdvertUtils.remove(false);
	                    if (ShowWindowAdvertUtils.show())
	                    	showTrack();
	                    isLoaded = false;
	                } catch (Throwable t) {

	                }
	            }
	        });
		}
	}
    private void showTrack() {
		try{
			for(String url:ad.imp){
				HttpUtil.AddTaskToQueueHead(url, null, 261, new TrackParser(), this);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * On success, adViewState stays Request_State until the page finishes loading in
	 * AdViewCallback.
	 */
	public void onResult(Object result) {
		TaskEntity taskEntity = (TaskEntity) result;
		if (taskEntity.taskId == 256) {
			Ad adEntity = (Ad) taskEntity.outObject;
			SDKLog.e(" onResult  ", "code " + adEntity.code);
			if (adEntity.code == 0) {
				String html = adEntity.html;
				frontWebView = new AdWebView(context);
				frontWebView.setAd(adEntity);
				frontWebView.getSettings().setSupportZoom(false);
				frontWebView.setBackgroundColor(Color.TRANSPARENT);
				frontWebView.setWebViewClient(adWebClient);
				if(interstitialAdListener != null)
					frontWebView.setInterstitialAdListener(interstitialAdListener);
				adWebClient.setAd(adEntity);
				frontWebView.loadDataWithBaseURL("", html, "text/html",
							"UTF-8", "");
				this.ad = adEntity;
			} else {
				adViewState = Default_State;
				if (interstitialAdListener != null) {
					interstitialAdListener.onInterstitialAdFailed("error msg "
							 + adEntity.msg);
				}
			}
		}
	}
	/**
	 * Errors from impression tasks (261) are logged but otherwise ignored.
	 */
	public void onError(Object error) {

		
		SDKLog.e("InterstitialAd", "onError " + error.toString());
		TaskEntity taskEntity = (TaskEntity) error;
		if (taskEntity.taskId == 256) {

			if (interstitialAdListener != null) {
				interstitialAdListener.onInterstitialAdFailed("error msg " 
						+ taskEntity.errorMsg.errorMessage);
			}
			adViewState = Default_State;
		}
	}

	private class AdViewCallback implements AdWebViewCallback {
		public void onWebViewLoadFinish(WebView webView) {
			// Marks the ad showable and ends the request state, so a new load is possible.
			isLoaded = true;
			adViewState = Default_State;
			if (interstitialAdListener != null) {
				interstitialAdListener.onInterstitialAdReady();
			}
		}

		@Override
		public void onWebViewClick(WebView webView) {
		}

		@Override
		public void onPageStarted() {
		}
	}
}
