/*
 * Singleton that fetches one video ad, downloads its video file and launches VideoAdActivity to
 * play it. Calls go in order: init, then fetchedVideoAd, then playVideoAd once isVideoReady is
 * true. adViewState moves to Request on fetch, to Ready when the file is on disk, and back to
 * Default on failure or after play. The server reply arrives in onResult; a single-thread pool
 * downloads the file and posts 257, 258 or 259 to mHandler, which reports readiness or refetches
 * up to three times.
 */
package com.tormevex.video;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.tormevex.video.net.HttpUtil;
import com.tormevex.video.net.TaskEntity;
import com.tormevex.video.utils.AppUtils;
import com.tormevex.video.utils.DownLoadUtil;
import com.tormevex.video.utils.MD5;
import com.tormevex.video.utils.SDKLog;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

public class TormeVexVideo implements TaskEntity.OnResultListener {

	private Context context;
	private Ad adEntity;
	/**
	 * Sent with every ad request and used as the key when reading the video_skip configuration.
	 */
	private String magic_key;
	private VideoAdListener videoAdListener;
	/**
	 * A single worker thread, so video downloads run one at a time off the handler's thread.
	 */
	private ThreadPoolExecutor mThreadPool;
	
	private volatile static TormeVexVideo instance;
	private String TAG = TormeVexVideo.class.getSimpleName();
	static final int Default_State = 0;
	static final int Request_State = 1;
	static final int Ready_State = 2;
	/**
	 * Static and shared: Request_State makes extra fetch calls no-ops, and only Ready_State lets
	 * playVideoAd proceed.
	 */
	protected volatile static int adViewState = Default_State;// 广告方法状态
	/**
	 * Counts consecutive failed loads; reset on success or once the limit in mHandler is passed.
	 */
	private int retryTimes = 0;

	private TormeVexVideo() {

	}

	/**
	 * 单例模式
	 */
	public static synchronized TormeVexVideo getInstance() {
		// The first call constructs the instance and with it mHandler, which binds to the calling
		// thread's Looper, so that thread needs one.
		if (instance == null) {
			synchronized (TormeVexVideo.class) {
				if (instance == null) {
					instance = new TormeVexVideo();
				}
			}
		}
		return instance;
	}



	public TormeVexVideo init(Context context, String magic_key,VideoAdListener videoAdListener) {
		init(context, magic_key);
		this.videoAdListener = videoAdListener;
		// Returns the singleton, which is this object, so calls can be chained.
		return instance;
	}

	private void init(Context context, String magic_key) {
		this.context = context;
		this.magic_key = magic_key;
		AdManager.getInstance().initAdManager(context, magic_key);
		// The pool is created only once, so a repeated init reuses the same worker thread.
		if (mThreadPool == null)
			mThreadPool = (ThreadPoolExecutor) Executors.newFixedThreadPool(1);
	}

	public VideoAdListener getVideoAdListener() {
		return videoAdListener;
	}

	@SuppressWarnings("deprecation")
	public void fetchedVideoAd() {

		try {
			// While a request is in flight, further calls do nothing.
			if (adViewState != Request_State) {

				adViewState = Request_State;
				JSONObject adObj = new JSONObject();
				JSONObject ad = new JSONObject();
				ad.put(ParserTags.magic_key, magic_key);
				ad.put(ParserTags.ad_type, 1);
				adObj.put(ParserTags.ad, ad);
						
				
				// App.app and Device.device must already be filled; if either is null, the fetch
				// fails at once with "参数错误" and the state resets.
				if (App.app != null && Device.device != null) {
					adObj.put(ParserTags.app, App.app);
					adObj.put(ParserTags.device, Device.device);
				} else {
					if (videoAdListener != null) {
						videoAdListener.onVideoAdFailed("参数错误");
					}
					adViewState = Default_State;
					return;
				}

				adObj.put(ParserTags.pv, 3);
				SDKLog.e("fetchedVideoAd",adObj.toString());

				StringEntity entity = new StringEntity(adObj.toString(), "utf-8");
				// Task id 256 with this as listener routes the reply to onResult or onError, which
				// both check that id.
				HttpUtil.AddTaskToQueueHead("https://ads.example/Api/AdTrack/index", entity, null, 256,
						new AdParser(), this);
			}
		} catch (Exception e) {
			if (videoAdListener != null) {
				videoAdListener.onVideoAdFailed("参数错误");
			}
			adViewState = Default_State;
		}
	}


	public boolean isVideoReady() {

		return adViewState == Ready_State;
	}
	
	public void playVideoAd() {
		try {
			// Only Ready_State passes, and init must have run and an ad must be stored.
			if (adViewState == Request_State || adViewState == Default_State || context == null
					|| adEntity == null) {
				return;
			}

			boolean video_skip =false;
			// video_skip defaults to false with no config entry; otherwise its string form is
			// parsed, so anything other than "true" (ignoring case) gives false.
			if(ConfigureModule.getConfigureData(magic_key, "video_skip")!=null){
				video_skip =Boolean.parseBoolean(ConfigureModule.getConfigureData(magic_key, "video_skip").toString());
			}
			
			ArrayList<String> imp = new ArrayList<String>();
			ArrayList<String> click = new ArrayList<String>();
			ArrayList<String> video_start = new ArrayList<String>();
			ArrayList<String> down_succ = new ArrayList<String>();
			ArrayList<String> install_succ = new ArrayList<String>();
			ArrayList<String> active = new ArrayList<String>();

			ArrayList<String> install_start = new ArrayList<String>();

			ArrayList<String> down_start = new ArrayList<String>();
			
			// The general and video-specific URLs are merged, so the player fires both sets for
			// impressions and clicks.
			imp.addAll(adEntity.imp);
			imp.addAll(adEntity.video_imp);

			click.addAll(adEntity.click);
			click.addAll(adEntity.video_click);

			video_start.addAll(adEntity.video_start);
			boolean is_touch = adEntity.is_touch == 1;
			down_succ.addAll(adEntity.down_succ);

			install_succ.addAll(adEntity.install_succ);
			active.addAll(adEntity.active);
			install_start.addAll(adEntity.install_start);
			down_start.addAll(adEntity.down_start);

			Intent i = new Intent(context, VideoAdActivity.class);
			i.putExtra("video_skip", video_skip);
			i.putExtra(ParserTags.imp, imp);
			i.putExtra(ParserTags.click, click);
			i.putExtra(ParserTags.video_start, video_start);
			i.putExtra(ParserTags.is_touch, is_touch);
			i.putExtra(ParserTags.down_succ, down_succ);
			i.putExtra(ParserTags.install_succ, install_succ);
			i.putExtra(ParserTags.active, active);
			i.putExtra(ParserTags.install_start, install_start);
			i.putExtra(ParserTags.down_start, down_start);
			i.putExtra(ParserTags.html, adEntity.video_html);
			i.putExtra(ParserTags.video_hurl, adEntity.video_hurl);
			i.putExtra(ParserTags.lpg, adEntity.lpg);
			i.putExtra(ParserTags.video_url, adEntity.video_url);
			i.putExtra(ParserTags.pkg, adEntity.pkg);
			i.putExtra(ParserTags.notify, adEntity.notify);
			i.putExtra(ParserTags.app_name, adEntity.app_name);
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(i);
			// Back to Default, so the same ad cannot be played again without a new fetch.
			adViewState = Default_State;
		} catch (Throwable e) {
			e.printStackTrace();
			if (videoAdListener != null) {
				videoAdListener.onVideoAdFailed(e.getMessage());
			}
			adViewState = Default_State;
		}
	}

	/**
	 * Built with no Looper argument, so callbacks from the download worker are delivered on the
	 * thread that created the singleton.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// 257 means the video file exists: the ad is ready and the retry count clears.
			case 257:
				adViewState = Ready_State;
				retryTimes = 0;
				if(videoAdListener!=null){
					videoAdListener.onVideoAdReady();
				}
				break;
			// 258 means the download failed. The first three failures refetch (retryTimes 1, 2,
			// 3); the fourth resets the count to 0 and reports "Video cache error".
			case 258:
				adViewState = Default_State;
				retryTimes++;
				if(retryTimes<=3)
				fetchedVideoAd();
				else{
					retryTimes = 0;
					if(videoAdListener!=null){
						videoAdListener.onVideoAdFailed("Video cache error");
					}
				}
				
				break;
			// 259 means the ad's package is already installed; it follows the same retry rule as
			// 258 with a different message.
			case 259:
				adViewState = Default_State;
				retryTimes++;
				if(retryTimes<=3)
					fetchedVideoAd();
					else{
						retryTimes = 0;
						if(videoAdListener!=null){
							videoAdListener.onVideoAdFailed("Video Ad not found");
						}
					}
				break;
		

			default:
				break;
			}
		};
	};

	@Override
	public void onResult(Object result) {
		// 广告信息返回
		TaskEntity taskEntity = (TaskEntity) result;

		// Only the ad request (id 256) is handled; tracking tasks use id 260 with no listener.
		if (taskEntity.taskId == 256) {
			Ad ad = (Ad) taskEntity.outObject;

			if (ad == null) {

				if (videoAdListener != null) {
					videoAdListener.onVideoAdFailed("Video Ad not found");
				}
				adViewState = Default_State;
				return;
			}
			// code 0 means success; any other code passes the server's msg to the listener. An
			// empty video_url is rejected because the download is keyed on it.
			if (ad.code == 0) {
				
				if(TextUtils.isEmpty(ad.video_url)){
					if (videoAdListener != null) {
						videoAdListener.onVideoAdFailed("video url error");
					}
					adViewState = Default_State;
					return;
				}
				// The state stays Request_State during the download, so fetch calls are ignored
				// until mHandler settles it.
				adEntity = ad;
				loadVideo();



			} else {

				if (videoAdListener != null) {
					videoAdListener.onVideoAdFailed(ad.msg);
				}
				adViewState = Default_State;
				return;
			}
		}
	}

	private void loadVideo() {
		// Skips queuing if the runnable is already waiting; a run in progress is not in the queue,
		// so one more run can line up behind it.
		if(!mThreadPool.getQueue().contains(loadVideo)){
			mThreadPool.execute(loadVideo);
		}
	
	}
	
	

	private Runnable loadVideo = new Runnable() {
		
		@Override
		public void run() {
			try {
				Ad ad = adEntity;
				// An ad for an app already on the device is treated as not found and takes the
				// retry path.
				boolean isInstalled = AppUtils.isPackageInstalled(context, ad.pkg);
					if (isInstalled) {
						SDKLog.e(TAG, ad.pkg+" installed");
						mHandler.sendEmptyMessage(259);
						return;
					}
					
					// The file name is the MD5 of the URL, so the same video maps to the same file
					// under DL_PATH; existence is checked right after downloadAd returns.
					String fileName = MD5.getMD5(adEntity.video_url);
					
					DownLoadUtil.downloadAd(fileName, adEntity.video_url);
					
					File file = new File(DownloadService.DL_PATH+fileName);
					if(file.exists()){
						mHandler.sendEmptyMessage(257);
						return;
					}
					else{
						mHandler.sendEmptyMessage(258);
						return;
					}
			
			} catch (Exception e) {
				// Any exception counts as a download failure and takes the retry path.
				mHandler.sendEmptyMessage(258);
			}
			
		}
	};
	

	@Override
	public void onError(Object result) {
		// 广告信息返回
		TaskEntity taskEntity = (TaskEntity) result;

		// Network errors on the ad request pass errorMsg's text to the listener and reset the
		// state without retrying.
		if (taskEntity.taskId == 256) {
			if (videoAdListener != null) {
				videoAdListener.onVideoAdFailed(taskEntity.errorMsg.errorMessage);
			}
			adViewState = Default_State;
			return;
		}
	}

}
