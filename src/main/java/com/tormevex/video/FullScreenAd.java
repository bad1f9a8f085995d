/*
 * Requests one full-screen HTML ad, shows it in a caller-supplied container and reports the
 * outcome through a listener. Construction starts the request at once. The request JSON is queued
 * over HTTP, and the parsed reply comes back through onResult or onError. A successful reply
 * builds a web view, and that view is attached only when its page-load callback fires. A Handler
 * carries two delayed messages: a dismiss sent 5 s after the request, and an optional request
 * timeout. Clearing the listener after a failure or dismiss stops later paths from reporting
 * again.
 */
package com.tormevex.video;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.webkit.WebView;

import com.tormevex.video.animation.SwitchAnime;
import com.tormevex.video.animation.SwitchAnimeFactory;
import com.tormevex.video.net.HttpUtil;
import com.tormevex.video.net.TaskEntity;
import com.tormevex.video.utils.SDKLog;

import java.util.ArrayList;

import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

public class FullScreenAd implements TaskEntity.OnResultListener {
	
	private ViewGroup viewGroup;
	
	private Ad adEntity;
	
	private FullScreenAdListener fullScreenAdListener;
	
	protected AdWebView frontWebView;
	
	private AdWebClient adWebClient;
	
	private int adSize;
	
	private String magic_key;
	
	private long requestTimeout;
	
	private Context context;
	
	private FullScreenAd fullScreenAd;
	
	/**
	 * Built with the no-argument Handler constructor, so it uses the Looper of the constructing
	 * thread. What 1 means: dismiss if no page has started. What 256 means: the request timed out.
	 */
	Handler mHandler = new Handler() {
		
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				if(fullScreenAdListener != null){
					fullScreenAdListener.onFullScreenAdDismiss();
					fullScreenAdListener = null;
				}
				break;
			case 256:
				if(fullScreenAdListener != null){
					fullScreenAdListener.onFullScreenAdFailed("request >= "+requestTimeout);
					fullScreenAdListener = null;
				}
				break;
			default:
				break;
			}
		};
	};

	/**
	 * Calls initAdView, which sends the network request from inside the constructor, so the
	 * listener must be ready before construction.
	 */
	public FullScreenAd(Context context, ViewGroup viewGroup, String magic_key,
			FullScreenAdListener fullScreenAdListener, long timeout) {
		this.context = context;
		this.viewGroup = viewGroup;
		this.magic_key = magic_key;
		this.fullScreenAd = this;
		this.fullScreenAdListener = fullScreenAdListener;
		this.adSize = -1;
		this.requestTimeout = timeout;
		initAdView(context);
	}

	 private void initAdView(Context context) {
		 this.context = context;
		 AdManager.getInstance().initAdManager(context, magic_key);
		 // adSize was just set to -1 by the constructor, so at construction this always picks the
		 // fixed splash size.
		 if(adSize == -1){
			 this.adSize = AdSize.getFixSplash();
		 }
		 adWebClient = new AdWebClient(context);
		 adWebClient.callback = new AdViewCallback();
		 loadFullScreenAd();
	 }
	 
	 public void loadFullScreenAd() {
			try {
				// Queued before the throttle check. If the request is then rejected, the listener
				// is already null, so this dismiss reports nothing.
				mHandler.sendEmptyMessageDelayed(1, 5000);
				// The window is shared through AdManager. For example, a request 5000 ms after the
				// previous one gives 5000 < 8000 and fails without a network call. abs also
				// rejects a stored time in the future.
				if(Math.abs(AdManager.splashLastUpdate - System.currentTimeMillis()) < 8000){
					if(fullScreenAdListener != null){
						fullScreenAdListener.onFullScreenAdFailed("请求过于频繁!");
						fullScreenAdListener = null;
					}
					return ;
				}
				AdManager.splashLastUpdate = System.currentTimeMillis();
				JSONObject requestObj = new JSONObject();
				JSONObject adJSON = new JSONObject();
				adJSON.put(ParserTags.magic_key, magic_key);
				adJSON.put(ParserTags.ad_type, 4);
				requestObj.put(ParserTags.ad, adJSON);
				// Both shared App and Device objects must already be set; without them nothing is
				// sent.
				if (App.app != null && Device.device != null) {
					requestObj.put(ParserTags.app, App.app);
					requestObj.put(ParserTags.device, Device.device);
				}else {
					if(fullScreenAdListener != null){
						fullScreenAdListener.onFullScreenAdFailed("参数错误");
						fullScreenAdListener = null;
					}
					return;
				}
				requestObj.put("adwidth", AdSize.getAdWidth(adSize));
				requestObj.put("adheight", AdSize.getAdHeight(adSize));
				requestObj.put(ParserTags.pv, 3);
				SDKLog.e("interstitialAd", requestObj.toString());
				StringEntity entity = new StringEntity(requestObj.toString(), "utf-8");
				// Task id 256 identifies this ad request in onResult and onError.
				HttpUtil.AddTaskToQueueHead("https://mob.adserver.example/Api/AdTrack/index", entity,
						null, 256, new AdParser(), this);
				// Timeouts under 2000 ms schedule no timeout at all. For example, 1500 waits for
				// the network, while 3000 fails after 3 s unless a success cancels it first.
				if(this.requestTimeout >= 2000)
					mHandler.sendEmptyMessageDelayed(256,requestTimeout);
			} catch (Exception e) {
				// Unlike the other failure paths, this one leaves the listener set.
				if(fullScreenAdListener != null){
					fullScreenAdListener.onFullScreenAdFailed("AdView Error");
				}
			}
	}

	public void onResult(Object result) {
		TaskEntity taskEntity = (TaskEntity) result;
		if (taskEntity.taskId == 256) {
			Ad adEntity = (Ad) taskEntity.outObject;
			// A code of 0 is treated as success, and any other code as a server-side failure
			// carrying msg.
			if (adEntity.code == 0) {
				// Only the timeout is cancelled here. The 5 s dismiss stays pending until the page
				// starts loading.
				mHandler.removeMessages(256);
				// With no listener, no view is built, but the Ad is still stored.
				if (fullScreenAdListener != null) {
					String html = adEntity.html;
					frontWebView = new AdWebView(context);
					frontWebView.setLayoutParams(new ViewGroup.LayoutParams(
							ViewGroup.LayoutParams.MATCH_PARENT,
							ViewGroup.LayoutParams.MATCH_PARENT));
					frontWebView.setAd(adEntity);
					frontWebView.setFullScreenAdListener(fullScreenAdListener);
					frontWebView.getSettings().setSupportZoom(false);
					frontWebView.setBackgroundColor(Color.TRANSPARENT);
					frontWebView.setWebViewClient(adWebClient);
					adWebClient.setAd(adEntity);
					frontWebView.loadDataWithBaseURL("", html, "text/html","UTF-8", "");
					// Impression tracking starts when the HTML is handed to the view, not when it
					// is shown.
					showTrack(adEntity.imp);
				}
				this.adEntity = adEntity;
			} else {
				// Resetting the throttle time lets the caller retry immediately after a rejected
				// ad.
				AdManager.splashLastUpdate = 0;
				if(fullScreenAdListener != null){
					fullScreenAdListener.onFullScreenAdFailed(adEntity.msg);
					fullScreenAdListener = null;
				}
			}
		}
	}
     private void showTrack(ArrayList<String> impUrllist) {
		try{
			for(String url:impUrllist){
				// Task id 261 is not 256, so onResult and onError ignore these replies.
				HttpUtil.AddTaskToQueueHead(url, null, 261, new TrackParser(), this);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void onError(Object error) {
		TaskEntity taskEntity = (TaskEntity) error;
		// Errors from tracking tasks are ignored, so only a failed ad request is reported.
		if (taskEntity.taskId == 256) {
			if(fullScreenAdListener != null){
				fullScreenAdListener.onFullScreenAdFailed(taskEntity.errorMsg.errorMessage);
	 			fullScreenAdListener = null;
			}
		}
	}
	
	private class AdViewCallback implements AdWebViewCallback {

		@Override
		public void onWebViewLoadFinish(WebView webView) {
			fullScreenAd.onLoadAdFinish();
		}
		
		@Override
		public void onPageStarted() {
			// A page starting to load cancels the pending 5 s dismiss.
			mHandler.removeMessages(1);
		}

		@Override
		public void onWebViewClick(WebView webView) {
		}
	}
	
    private void generateSwitchAnime() {
    	SwitchAnime switchAnime = SwitchAnimeFactory.getSwitchAnimation(SwitchAnimeFactory.FADE);
		Animation inAnime = switchAnime.getSwichInAnime(adSize);
		inAnime.setAnimationListener(new SwicthAnimeListener());
		frontWebView.setAnimation(switchAnime.getSwichInAnime(adSize));
	}
    
    private class SwicthAnimeListener implements Animation.AnimationListener{

		@Override
		public void onAnimationEnd(Animation animation) {
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationStart(Animation animation) {
			
		}
	}
    
    /**
     * Runs from the web view's load-finish callback and swaps the container's contents for the ad
     * view before reporting it as shown.
     */
    private void onLoadAdFinish(){
    	try {
            // Cancelled again here in case no page-start callback came first.
            mHandler.removeMessages(1);
            viewGroup.removeAllViews();
            viewGroup.addView(frontWebView);
            generateSwitchAnime();
    		viewGroup.requestFocus();
    		if(fullScreenAdListener != null){
    			fullScreenAdListener.onFullScreenAdShow();
    			
    		}
		} catch (Exception e) {
			e.printStackTrace();
			if(fullScreenAdListener != null){    			
    			fullScreenAdListener.onFullScreenAdFailed("AdView Error");
    			fullScreenAdListener = null;
			}
		}
    }
}
