/*
 * Bridges JavaScript in an ad's web page to the native side: the page calls the annotated methods
 * to report dismissal, impressions and clicks. setAd must be called before a click arrives,
 * because adClick reads that ad's deep link, type, landing URL and tracking lists. A click first
 * notifies whichever banner or interstitial listeners are set. It then opens the deep link if the
 * device can handle it; otherwise, by ad type, it opens an in-app page, starts a download or opens
 * the landing URL. Finally it queues the ad's click tracking and passes the page's own URLs to the
 * click callback.
 */
package com.tormevex.video;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.tormevex.video.net.HttpUtil;
import com.tormevex.video.utils.AppUtils;
import com.tormevex.video.utils.DatabaseUtils;
import com.tormevex.video.utils.Record;
import com.tormevex.video.utils.SDKLog;

import java.util.ArrayList;

public class JavaScriptInterface {

	 /**
	  * The ad whose deep link, landing URL, package, type and tracking lists drive adClick and
	  * insertDownloadRecord.
	  */
	 private   Ad ad;
	 private Context mContext;
	 private AdBannerListener adBannerListener;
	 private InterstitialAdListener interstitialAdListener;
	 private FullScreenAdListener fullscreenAdListener;
	 private WebViewOnClickCallBack webViewOnClickCallBack;
	 
	 public void setWebViewOnClickCallBack(WebViewOnClickCallBack l){
		 webViewOnClickCallBack = l;
	 }

	 public JavaScriptInterface(Context c){
		 mContext = c;
		 
	 }

   
    public void setBannerListener(AdBannerListener l){
    	adBannerListener = l;
    }
    
    public void setInterstitialAdListener(InterstitialAdListener l){
    	interstitialAdListener = l;
    }
    
    public void setFullScreenAdListener(FullScreenAdListener l){
    	fullscreenAdListener = l;
    }
  

    public void setAd(Ad e){
    	// e must be non-null: toString is called on it before it is stored.
    	SDKLog.e("setAd ",e.toString());
    	ad =e;
    }
    @JavascriptInterface
    public void dismiss(){
    	if(fullscreenAdListener!=null){
    		fullscreenAdListener.onFullScreenAdDismiss();
		}
    }
    
    /**
     * Same effect as dismiss: only the full-screen listener is notified, never the banner or
     * interstitial ones.
     */
    @JavascriptInterface
    public void finish(){
    	if (fullscreenAdListener!=null ) {
    		fullscreenAdListener.onFullScreenAdDismiss();
		}
    }
    
    @JavascriptInterface
    public void adShow(String showUrl){
    	try {
    		
        
        	 ArrayList<String> urlList= new ArrayList<String>();
        	 // showUrl holds several impression URLs joined by "@@"; for example "a@@b" becomes
        	 // [a, b], and each is queued by sendTrack. Any exception is swallowed, so a bad
        	 // argument just sends nothing.
        	 for (String url : TextUtils.split(showUrl, "@@")) {  
        		 urlList.add(url);  
        	 }  
             sendTrack(urlList);
		} catch (Exception e) {
		}
    }

	@JavascriptInterface
	public void adClick(String clickUrl) {
		try {
			if (adBannerListener != null) {
				adBannerListener.onAdClick();
			}

			if (interstitialAdListener != null) {
				interstitialAdListener.onInterstitialAdClick();
				// Removes the overlay window on click; false skips the close callback, since the
				// click callback has already fired.
				ShowWindowAdvertUtils.remove(false);
			}
			
			// The deep-link path is taken only when the link is non-empty and some activity
			// resolves it; otherwise control falls through to the landing-page handling below.
			if (!TextUtils.isEmpty(ad.deep_link)) {
				Intent appIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(ad.deep_link));
				if (AppUtils.deviceCanHandleIntent(mContext, appIntent)) {
					// NEW_TASK lets the start work from a non-Activity context; CLEAR_TASK clears
					// the target's existing task first.
					appIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
					appIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
					mContext.startActivity(appIntent);
					// The ad's own click list is tracked, while the callback receives the page's
					// clickUrl split on "@@".
					sendTrack(ad.click);
					if (webViewOnClickCallBack !=null) {
						 ArrayList<String> urlList= new ArrayList<String>();
				        	 for (String click : TextUtils.split(clickUrl, "@@")) {  
				        		 urlList.add(click);  
				        	 }  
						webViewOnClickCallBack.onWebViewClick(urlList);
					}
					// Returning skips the landing-page branch and the second tracking call below.
					return;
				}
			}
			
			String url = ad.lpg;

			// adtype selects the action. 2 opens AdActivity with the landing URL, 1 starts a
			// background download via DownloadService, and any other value opens lpg with
			// ACTION_VIEW. Types 1 and 2 both store a download record first.
			if (ad.adtype == 2) {
				insertDownloadRecord(mContext, ad);
				Intent i = new Intent(mContext, AdActivity.class);
				i.putExtra("url", url);
				if (!TextUtils.isEmpty(ad.pkg))
					i.putExtra(ParserTags.pkg, ad.pkg);
				mContext.startActivity(i);
			} else if (ad.adtype == 1) {
				insertDownloadRecord(mContext, ad);
				Utils.showToast(mContext, "正在下载中...请稍候!");
				Bundle bundle = new Bundle();
				bundle.putString(ParserTags.lpg, url);
				bundle.putString(ParserTags.pkg, ad.pkg);
				DownloadService.actionDownloadService(mContext, "b", bundle);
			} else {
				Intent it = new Intent();
				it.setAction(Intent.ACTION_VIEW);
				// 网址
				it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				it.setData(Uri.parse(ad.lpg));
				mContext.startActivity(it);
			}
			// Reached for all three types; if startActivity throws above, the catch skips both
			// tracking and the callback.
			sendTrack(ad.click);
			if (webViewOnClickCallBack !=null) {
				 ArrayList<String> urlList= new ArrayList<String>();
		        	 for (String click : TextUtils.split(clickUrl, "@@")) {  
		        		 urlList.add(click);  
		        	 }  
				webViewOnClickCallBack.onWebViewClick(urlList);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 插入下载记录
	 * @param context
	 * @param e
	 */
	public void insertDownloadRecord(Context context,Ad e){
	  	// Copies the ad's landing URL, package, tracking lists (flattened by Utils.list2String),
	  	// notify flag and app name into a Record. The record is stamped with the host package name
	  	// and Device.getToday, then stored. Any failure is swallowed, so the click carries on
	  	// without a record.
	  	try { 
	  		Record record  =new Record();
	  		record.setUrl(e.lpg);
	  		// The package name is left unset when the ad has none.
	  		if(!TextUtils.isEmpty(e.pkg))
			record.setPkgName(e.pkg);
			
			record.setDownsucc(Utils.list2String(e.down_succ));
			 
			record.setInstallsucc(Utils.list2String(e.install_succ));
			
			record.setAppactive(Utils.list2String(e.active));
			
			record.setNotify(e.notify);
			
			record.setAppname(e.app_name);
			record.setOwner(context.getPackageName());
			
			record.setDayofyear(Device.getToday());
			record.setInstallstart(Utils.list2String(e.install_start));
			
			record.setDownstart(Utils.list2String(e.down_start));
			DatabaseUtils.insertRecord(context, record);
		} catch (Exception ex) {
		}
	}
	
	


	/**
	 * 发送统计数据
	 * 
	 * @param urls
	 */
	public void sendTrack(ArrayList<String> urls) {
		try {
			for (String url2 : urls) {
				// Each URL goes to the head of HttpUtil's queue with task id 260, no body and a
				// null listener, so nothing here learns the outcome.
				HttpUtil.AddTaskToQueueHead(url2, null, 260, new TrackParser(), null);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}
}
