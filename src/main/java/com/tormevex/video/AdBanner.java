package com.tormevex.video;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ViewSwitcher;

import com.tormevex.video.animation.SwitchAnime;
import com.tormevex.video.animation.SwitchAnimeFactory;
import com.tormevex.video.net.HttpUtil;
import com.tormevex.video.net.TaskEntity;
import com.tormevex.video.utils.PreferencesHelper;
import com.tormevex.video.utils.SDKLog;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

public class AdBanner extends FrameLayout implements TaskEntity.OnResultListener {
   
    
	/**
	 * 刷新间隔
	 */
    private int requestInterval = 20;
    
    /**
     * 关闭广告后，重新请求的间隔（秒）
     */
    private int Delay_2Mins = 2*60;  
    
    private boolean status; 
    
	private AdBanner adbanner;
	
    protected Context context;  
    
    protected int adSize = -1;  
       
    protected ViewSwitcher viewSwitcher; 
    
    protected AdBannerListener adListener; 
    /**
     * 判断广告是否在屏幕上
     */
    private volatile boolean isOnScreen;  
    
    private AdWebClient adWebClient; 

    protected AdWebView frontWebView;
    protected AdWebView backWebView;
    
    private int animeType; 
    private int lastAnimeType;
    
    /** The magic_key. */
    private String magic_key;
	
    /**
     * Instantiates a new ad banner.
     *
     * @param context
     * @param adSize the ad size
     * @param magic_key the magic key
     */
    public AdBanner(Context context, int adSize, String magic_key) {  
        super(context);  
        this.context = context;  
        this.magic_key = magic_key;
        this.adSize = adSize;  
        this.adbanner = this;
        
        initAdView(context);  
    }  
  
    /**
     * Instantiates a new ad banner from layout attributes.
     *
     * @param context
     * @param attrs
     */
    public AdBanner(Context context, AttributeSet attrs) {  
        super(context, attrs);  
        this.context = context;  
        adSize = -1;       
        adSize = attrs.getAttributeIntValue("http://schemas.android.com/apk/res/" + context.getPackageName(), "adSize", -1);        
        magic_key = attrs.getAttributeValue("http://schemas.android.com/apk/res/" + context.getPackageName(), "magic_key");
        adbanner = this;
        
        initAdView(context);  
    }  
  
    /**
     * Instantiates a new ad banner.
     *
     * @param context 
     * @param magic_key the magic key
     */
    public AdBanner(Context context, String magic_key) {  
        super(context);  
        this.context = context;  
        this.magic_key = magic_key;
        adSize = -1;  
        
        adbanner = this;
        
        initAdView(context); 
    } 
    
    /**
     * Sets the ad banner listener.
     *
     * @param adListener the new ad banner listener
     */
    public void setAdBannerListener(AdBannerListener adListener){
    	this.adListener = adListener;
    }
  
    /**
     * Sets up the banner views and reads its configuration.
     *
     * @param context
     */
    private void initAdView(Context context) {    	
        setAnimationCacheEnabled(true);  
        isOnScreen = false;        
        setFocusable(true);  
        setDescendantFocusability(FOCUS_AFTER_DESCENDANTS); 
        setClickable(true);        
        animeType = 1;
        lastAnimeType = 1;        
                
        magic_key = magic_key.replace(" ", "").toLowerCase();
        
        //Initialize AdManager
        AdManager.getInstance().initAdManager(context, magic_key);
        
        // Setting Adwebview client         
        adWebClient = new AdWebClient(context);         
        adWebClient.callback = new AdViewCallback();  
        
        if (adSize == -1) {
            adSize = AdSize.getFixAdBanner();
        } 

        viewSwitcher = new ViewSwitcher(context); 

        LayoutParams layoutparams = new LayoutParams(AdSize
                .getAdWidth(adSize), AdSize.getAdHeight(adSize),
                Gravity.CENTER | Gravity.CLIP_HORIZONTAL | Gravity.CLIP_VERTICAL);
        viewSwitcher.setLayoutParams(layoutparams);
        addView(viewSwitcher);  
        
        try {
            if (ConfigureModule.getConfigureData(magic_key, "interval") != null) {
                requestInterval = Integer.parseInt(ConfigureModule
                        .getConfigureData(magic_key, "interval").toString());
            }
        } catch (Exception e) {
            
        }
    }
    
    /**
     * Called when the window containing the view gains or loses focus.
     *
     * @param hasWindowFocus the has window focus
     */
    public void onWindowFocusChanged(boolean hasWindowFocus) {
    	super.onWindowFocusChanged(hasWindowFocus);
    	SDKLog.e("onWindowFocusChanged ", hasWindowFocus + " hasWindowFocus");    	
    } 

    /**
     * Returns the visibility status for this view.
     *
     * @see android.view.View#getVisibility()
     * @return the visibility
     */
    public int getVisibility() {
    	return super.getVisibility();
    }
    
    /**
     * Called when the visibility of the view or an ancestor has changed.
     *
     * @see android.view.View#onVisibilityChanged(View, int)
     * @param visibility the new visibility
     */
    protected void onVisibilityChanged(View changedView, int visibility) {
    	super.onVisibilityChanged(changedView, visibility);
    	SDKLog.e("onVisibilityChanged ", visibility + " visibility");    	
    } 

    /**
     * Called when the visibility of the window containing the view has changed.
     *
     * @see android.view.View#onWindowVisibilityChanged(int)
     * @param visibility the visibility
     */
    protected void onWindowVisibilityChanged(int visibility) {
    	super.onWindowVisibilityChanged(visibility);
    	SDKLog.e("onWindowVisibilityChanged ", visibility + " visibility");  
    }
  
   
    private void sendADRequest() { 

        if (isOnScreen && getVisibility() == View.VISIBLE) {
            if (ConfigureModule.getConfigureData(magic_key, "status") != null
                    && !Boolean.parseBoolean(ConfigureModule.getConfigureData(
                            magic_key, "status").toString())) {
                SDKLog.d("error", "This AdBanner is disabled");
                 
            } else { 
                int savetimes = 0;  
                // 今天的次数（记录的日期不是今天时为 0）
                if (PreferencesHelper.getInstance(context).getBLastTime() == Device.getToday()) {
                    savetimes = PreferencesHelper.getInstance(context)
                            .getBannerTimes();
                }
                if (ConfigureModule.getConfigureData(magic_key, "frequency") != null) {
                    int frequency = Integer.parseInt(ConfigureModule
                            .getConfigureData(magic_key, "frequency").toString());
                    SDKLog.e("AdBanner", frequency + " <---> " + savetimes);
                    if (savetimes > frequency) {
                        Log.d("error", "This AdBanner's frequency limited " + savetimes);
                        return;
                    }
                }

                try {
                    JSONObject requestObj = new JSONObject();
                    JSONObject mjson = new JSONObject();
                    mjson.put(ParserTags.magic_key, magic_key); 
                    mjson.put(ParserTags.ad_type, 2);
                    requestObj.put(ParserTags.ad, mjson);
                    if (App.app != null && Device.device != null) {
                        requestObj.put(ParserTags.app, App.app);
                        requestObj.put(ParserTags.device, Device.device);
                    } else {
                        if (adListener != null) {
                            adListener.onAdError("参数错误");
                        }
                        return;
                    }
                    requestObj.put("adwidth", AdSize.getAdWidth(adSize));
                    requestObj.put("adheight", AdSize.getAdHeight(adSize));
                    requestObj.put(ParserTags.pv, 3);
                    SDKLog.e("fetchedVideoAd", requestObj.toString());
                    
                    StringEntity entity = new StringEntity(requestObj.toString(), "utf-8");

                    HttpUtil.AddTaskToQueueHead("https://api.example/Api/AdTrack/index",
                            entity, null, 256, new AdParser(), this);
                    
                    int today = Device.getToday();
                    if (PreferencesHelper.getInstance(context)
                            .getBLastTime() != today) {
                        PreferencesHelper.getInstance(context)
                        .saveBannerTimes(1);
                        PreferencesHelper.getInstance(context)
                        .saveBLastTime();
                    } else {
                        savetimes++;
                        PreferencesHelper.getInstance(context)
                        .saveBannerTimes(savetimes);
                    }
                    
                } catch (Exception ex) {
                    if (adListener != null) {
                        adListener.onAdError("参数错误");
                    }
                }
            }
        } else {
            SDKLog.d("AdBanner", "This AdBanner is invisible");
            if (adListener != null) {
                adListener.onAdError("This AdBanner is invisible");
            }
        }
    } 
    
    /**
     * AdWebView Callback to get AdWebView pageload status.
     *
     * @see com.tormevex.video.AdWebViewCallback
     * <p>
     */
    private class AdViewCallback implements AdWebViewCallback { 
        /* (non-Javadoc)
         * @see com.tormevex.video.AdWebViewCallback#onWebViewLoadFinish(android.webkit.WebView)
         */
        public void onWebViewLoadFinish(WebView webview){            
            adbanner.onLoadAdFinish();
        }
        
        /* (non-Javadoc)
         * @see com.tormevex.video.AdWebViewCallback#onWebViewClick(android.webkit.WebView)
         */
        public void onWebViewClick(WebView webView){
        }
        
        public void onPageStarted(){};
    }
    
    FrameLayout zero = null;
    FrameLayout one = null;
    /**
     * onLoadAdFinish
     */
    private void onLoadAdFinish() {  
        generateSwitchAnime();  
        
        if (zero == null) {
            zero = new FrameLayout(context);
        }
        if (one == null) {
            one = new FrameLayout(context);
        }
        

        try {
            // put html into new view and add to view switcher.
            switch (viewSwitcher.getChildCount()) {
            case 0:
                zero.setBackgroundColor(Color.argb(144, 0, 0, 0));

                FrameLayout adFrame = new FrameLayout(context);
            
                adFrame.removeAllViews();

                DisplayMetrics dm = context.getResources().getDisplayMetrics();

                try {
                    ImageButton btnClose = new ImageButton(context);

                    InputStream closeStream = context.getAssets().open("tormevex_close.png");
                    Drawable img = Drawable.createFromStream(closeStream, "tormevex_close.png");
                    closeStream.close();

                    btnClose.setBackgroundDrawable(img);

                    int pxMargin = (int) (0 * dm.density);
                    int pix = (int) (25 * dm.density);

                    LayoutParams closeParams = new LayoutParams(pix, pix,
                            Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                    closeParams.setMargins(pxMargin, pxMargin, 13,
                            pxMargin);                    
 
                    ViewGroup parent1 = (ViewGroup) frontWebView.getParent();
                    if (parent1 != null) {
                        parent1.removeAllViews();
                    }
                    adFrame.addView(frontWebView, new FrameLayout.LayoutParams(
                            FrameLayout.LayoutParams.FILL_PARENT,
                            FrameLayout.LayoutParams.FILL_PARENT));
                    adFrame.addView(btnClose, closeParams);                    

                  //Adding Close button 
                  btnClose.setOnClickListener(new OnClickListener() {
                      /* (non-Javadoc)
                         * @see android.view.View.OnClickListener#onClick(android.view.View)
                         */
                    public void onClick(View v) {
                        try {
                            mHandler.removeMessages(256);
                            viewSwitcher.removeAllViews();
                            if (adListener != null) {
                                adListener.onAdClose();
                            }
                            mHandler.sendEmptyMessageDelayed(256, Delay_2Mins * 1000);
                        } catch (Exception e) { 
                            
                        }
                    }
                    });
                } catch (IOException e) {
                     e.printStackTrace();
                }

                zero.removeAllViews();
                zero.addView(adFrame);

                viewSwitcher.addView(zero);
                if(adListener != null){
                	adListener.onAdShow(this);
                }
                showTrack(frontWebView.ad.imp); 
                
                break;
            case 1:
                one.setBackgroundColor(Color.argb(144, 0,0, 0));

                FrameLayout adFrame1 = new FrameLayout(context);
            
                adFrame1.removeAllViews();

                DisplayMetrics dm1 = context.getResources().getDisplayMetrics();

                try {
                    ImageButton btnClose1 = new ImageButton(context);

                    InputStream closeStream1 = context.getAssets().open("tormevex_close.png");
                    Drawable img1 = Drawable.createFromStream(closeStream1, "tormevex_close.png");
                    closeStream1.close();

                    btnClose1.setBackgroundDrawable(img1);

                    int pxMargin1 = (int) (0 * dm1.density);
                    int pix1 = (int) (25 * dm1.density);

                    LayoutParams closeParams1 = new LayoutParams(pix1, pix1,
                            Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                    closeParams1.setMargins(pxMargin1, pxMargin1, 13,
                            pxMargin1);
                	                    
                    ViewGroup parent1 = (ViewGroup) backWebView.getParent();
                    if (parent1 != null) {
                        parent1.removeAllViews();
                    }
                    adFrame1.addView(backWebView, new FrameLayout.LayoutParams(
                            FrameLayout.LayoutParams.FILL_PARENT,
                            FrameLayout.LayoutParams.FILL_PARENT));
                    adFrame1.addView(btnClose1, closeParams1);                    

                  //Adding Close button 
                    btnClose1.setOnClickListener(new OnClickListener() {
                        /* (non-Javadoc)
                         * @see android.view.View.OnClickListener#onClick(android.view.View)
                         */
                      public void onClick(View v) {
                          try {
                              mHandler.removeMessages(256);
                              viewSwitcher.removeAllViews();
                              if (adListener != null) {
                                  adListener.onAdClose();
                              }
                              mHandler.sendEmptyMessageDelayed(256, Delay_2Mins * 1000);
                          } catch (Exception e) { 
                              
                          }
                      }
                      });
                } catch (IOException e) {
                     e.printStackTrace();
                }
                one.removeAllViews();
                one.addView(adFrame1);

                frontWebView.setWebViewClient(null);
                
                viewSwitcher.addView(one);
                viewSwitcher.setDisplayedChild(viewSwitcher.indexOfChild(one));
                if(adListener != null){
                	adListener.onAdShow(this);
                } showTrack(backWebView.ad.imp);
                break;
            case 2:
                one.setBackgroundColor(Color.argb(144, 0,0, 0));

                FrameLayout adFrame2 = new FrameLayout(context);
            
                adFrame2.removeAllViews();

                DisplayMetrics dm2 = context.getResources().getDisplayMetrics();

                try {
                    ImageButton btnClose2 = new ImageButton(context);

                    InputStream closeStream2 = context.getAssets().open("tormevex_close.png");
                    Drawable img2 = Drawable.createFromStream(closeStream2, "tormevex_close.png");
                    closeStream2.close();

                    btnClose2.setBackgroundDrawable(img2);

                    int pxMargin2 = (int) (0 * dm2.density);
                    int pix2 = (int) (25 * dm2.density);

                    LayoutParams closeParams2 = new LayoutParams(pix2, pix2,
                            Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                    closeParams2.setMargins(pxMargin2, pxMargin2, 13,
                    		pxMargin2);                    
 
                    ViewGroup parent2 = (ViewGroup) backWebView.getParent();
                    if (parent2 != null) {
                    	parent2.removeAllViews();
                    }
                    
                    adFrame2.addView(backWebView, new FrameLayout.LayoutParams(
                            FrameLayout.LayoutParams.FILL_PARENT,
                            FrameLayout.LayoutParams.FILL_PARENT));
                    adFrame2.addView(btnClose2, closeParams2);                    

                  //Adding Close button 
                  btnClose2.setOnClickListener(new OnClickListener() {
                      /* (non-Javadoc)
                         * @see android.view.View.OnClickListener#onClick(android.view.View)
                         */
                    public void onClick(View v) {
                        try {
                            mHandler.removeMessages(256);
                            viewSwitcher.removeAllViews();
                            if (adListener != null) {
                                adListener.onAdClose();
                            }
                            mHandler.sendEmptyMessageDelayed(256, Delay_2Mins * 1000);
                        } catch (Exception e) { 
                            
                        }
                    }
                    });
                } catch (IOException e) {
                     e.printStackTrace();
                }
                one.removeAllViews();
                one.addView(adFrame2);

                frontWebView.setWebViewClient(null);
                
                viewSwitcher.setDisplayedChild(viewSwitcher.indexOfChild(one));
                if(adListener != null){
                	adListener.onAdShow(this);
                } showTrack(backWebView.ad.imp);
            	break;
            }
        } catch (Throwable e) {
        	e.printStackTrace();
        	if (adListener != null) {
        		adListener.onAdError(e.toString());
        	}
        }  
    } 
    
    /**
     * Banner show track logic.
     * <p>
     */
    private void showTrack(ArrayList<String> urls){
        try {
            for (String url : urls) {
                HttpUtil.AddTaskToQueueHead(url, null, 261, new TrackParser(), this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
     
    /**
     * Pick a random switch animation for the view switcher.
     * <p>
     */
    private void generateSwitchAnime() {        
        int random = SwitchAnimeFactory.randomAnimeType();  
        if (lastAnimeType != random) {
            lastAnimeType = random;
            SwitchAnime switchAnime = SwitchAnimeFactory
                .getSwitchAnimation(random);
            viewSwitcher.setInAnimation(switchAnime.getSwichInAnime(adSize));
            Animation outAnimation = switchAnime.getSwitchOutAnime(adSize);
            outAnimation.setAnimationListener(new SwicthAnimeListener());
            viewSwitcher.setOutAnimation(outAnimation);
        }
           
    }
    
    /**
     * Called when this view is attached to a window.
     *
     */
    @Override
    protected void onAttachedToWindow() {          
    	SDKLog.e("onAttachedToWindow ", requestInterval + " requestInterval ");  
    	
    	isOnScreen = true;  
    	setRefreshInterval(requestInterval);
    	if( requestInterval != -1 )	sendADRequest();
    	super.onAttachedToWindow();
    }  
    
    /**
     * SwicthAnimeListener for getting switch animation status.
     * <p>
     */
    private class SwicthAnimeListener implements Animation.AnimationListener {
        /* (non-Javadoc)
         * @see android.view.animation.Animation.AnimationListener#onAnimationStart(android.view.animation.Animation)
         */
        public void onAnimationStart(Animation animation) {
        }

        /* (non-Javadoc)
         * @see android.view.animation.Animation.AnimationListener#onAnimationEnd(android.view.animation.Animation)
         */
        public void onAnimationEnd(Animation animation) {
            switchAdView();
        }
        
        /* (non-Javadoc)
         * @see android.view.animation.Animation.AnimationListener#onAnimationRepeat(android.view.animation.Animation)
         */
        public void onAnimationRepeat(Animation animation) {
            
        }
    }
     
    // 256: periodic ad request, 261: ad content received
    Handler mHandler = new Handler(){
    	public void handleMessage(Message msg) {
    		super.handleMessage(msg);
    		switch (msg.what) {
    		case 256:
    			if (requestInterval != -1 && isOnScreen)  {
    			    if(adbanner.hasWindowFocus())    			    	
    				    sendADRequest();
    				mHandler.removeMessages(256);
					mHandler.sendEmptyMessageDelayed(256, requestInterval*1000); 
    			}
				break;			

    		case 261:
    			{
    			    Ad ad = (Ad)msg.obj;
    			    String html=ad.html;
					if (frontWebView == null || viewSwitcher.getChildCount() == 0) {
				        frontWebView = new AdWebView(context);
				        adWebClient.setAd(ad);
                        frontWebView.setAd(ad);
                        frontWebView.getSettings().setSupportZoom(false);
                        frontWebView.setBackgroundColor(Color.TRANSPARENT);
						frontWebView.setWebViewClient(adWebClient);										 									
						frontWebView.loadDataWithBaseURL("", html,"text/html", "UTF-8", "");
						if( adListener!=null ) frontWebView.setBannerListener(adListener);
					} else {
						if (backWebView == null) {
							backWebView = new AdWebView(context);
							backWebView.setBackgroundColor(Color.TRANSPARENT);
							backWebView.getSettings().setSupportZoom(false);
						}
                        adWebClient.setAd(ad);
                        backWebView.setAd(ad);
						backWebView.setWebViewClient(adWebClient);									 									
						backWebView.loadDataWithBaseURL("", html,"text/html", "UTF-8", "");
						if( adListener!=null ) backWebView.setBannerListener(adListener);
					}
    			}
    			break;    			    		
    		}
    	}
    };
    
    /**
     * Called when this view is detached from a window.
     *
     */
    @Override
    protected void onDetachedFromWindow() {          
        isOnScreen = false;  
        mHandler.removeMessages(256);
        super.onDetachedFromWindow();  
    } 
    
    /**
     * Pause the banner.
     *
     */
    public void pause() {
        try {
            this.requestInterval = -1;
            mHandler.removeMessages(256);
        } catch (Exception e) {
             
        }
        
    }
    
    /**
     * Destroy the banner content view.
     *
     */
    public void destory() {
        try {
            this.requestInterval = -1;
            mHandler.removeMessages(256);
            if (adListener != null) {
                adListener = null;
            }
            viewSwitcher.removeAllViews(); 
            frontWebView  = null;
            backWebView = null;
            one = null;
            zero = null;
            
      
        } catch (Exception e) {
            
        }
    }
    
    /**
     * Change refresh interval
     *
     */
    public void setRefreshInterval(int refreshInterval){  
    	if(refreshInterval == -1 || refreshInterval == 0){
    		this.requestInterval = -1;  
 			mHandler.removeMessages(256);
    	}else {
    		this.requestInterval = refreshInterval;
 			mHandler.removeMessages(256);
			mHandler.sendEmptyMessageDelayed(256, requestInterval*1000);    		
    	}
    }
     
    /**
     * Called when the switch animation has ended.
     *
     */
    public void switchAdView() {        
    }
    
    private void sendShowTrack(ArrayList<String> urls) {
    	try{
			for(String url:urls){
				HttpUtil.AddTaskToQueueHead(url, null, 260, new TrackParser(), this);
			}
		} catch(Exception ex){
			ex.printStackTrace();
		} 
	} 
    
    /* (non-Javadoc)
     * @see com.tormevex.video.net.TaskEntity.OnResultListener#onResult(java.lang.Object)
     */
	@Override
	public void onResult(Object obj) { 
		TaskEntity mTask  = (TaskEntity)obj;
		if( mTask.taskId == 256 ){
			Ad content = (Ad)mTask.outObject; 
			if(content.code ==0 ){
			    mHandler.sendMessage(ActionMessage.obtain(261, content));
            } else {
                if (adListener != null) {
                    adListener.onAdError(content.msg);
                }
                setRefreshInterval(requestInterval);
			}
		}		
	}

	/* (non-Javadoc)
	 * @see com.tormevex.video.net.TaskEntity.OnResultListener#onError(java.lang.Object)
	 */
	@Override
	public void onError(Object obj) {
		TaskEntity mTask  = (TaskEntity)obj;
		if( mTask.taskId == 256 ){			
			if(adListener != null){ 
	    		adListener.onAdError(mTask.errorMsg.errorMessage); 
			 }  
			 setRefreshInterval(requestInterval);
		} 
	} 
}
