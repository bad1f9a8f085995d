package com.tormevex.video.widget;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.tormevex.video.net.HttpUtil;
import com.tormevex.video.utils.SDKLog;

import java.util.ArrayList;

/**
 * 用 MediaPlayer 播放本地文件或网络地址的视频
 */
public class VideoPlayerView extends SurfaceView implements Player, SurfaceHolder.Callback,
		MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

	private MediaPlayer mediaPlayer;
	/** 已创建的显示界面，没有时为 null */
	private SurfaceHolder display;
	private boolean paused;
	private ArrayList<VideoPlayerListener> callbacks = new ArrayList<VideoPlayerListener>();
	private Handler handler = new Handler();

	private Runnable progress = new Runnable() {
		@Override
		public void run() {
			if (mediaPlayer != null && mediaPlayer.isPlaying()) {
				for (VideoPlayerListener callback : callbacks) {
					callback.onVideoProgress(VideoPlayerView.this, mediaPlayer.getCurrentPosition(),
							mediaPlayer.getDuration());
				}
			}
			handler.postDelayed(this, 1000);
		}
	};

	public VideoPlayerView(Context context) {
		super(context);
		getHolder().addCallback(this);
		setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				for (VideoPlayerListener callback : callbacks) {
					callback.onVideoClick(VideoPlayerView.this);
				}
			}
		});
	}

	public void addCallback(VideoPlayerListener callback) {
		callbacks.add(callback);
	}

	/**
	 * 开始异步准备并播放，path 为本地文件路径或网络地址
	 */
	public void playAd(String path) {
		try {
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setOnPreparedListener(this);
			mediaPlayer.setOnCompletionListener(this);
			mediaPlayer.setOnErrorListener(this);
			mediaPlayer.setDisplay(display);
			mediaPlayer.setDataSource(HttpUtil.getServerUrl(path));
			mediaPlayer.prepareAsync();
		} catch (Exception e) {
			SDKLog.e("VideoPlayerView", e.toString());
			handler.post(new Runnable() {
				@Override
				public void run() {
					onError(mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
				}
			});
		}
	}

	public void pause() {
		if (mediaPlayer != null && mediaPlayer.isPlaying()) {
			mediaPlayer.pause();
			paused = true;
			for (VideoPlayerListener callback : callbacks) {
				callback.onVideoPause(this);
			}
		}
	}

	public void resume() {
		if (mediaPlayer != null && paused) {
			paused = false;
			mediaPlayer.start();
			for (VideoPlayerListener callback : callbacks) {
				callback.onVideoResume(this);
			}
		}
	}

	/**
	 * 停止播放并释放播放器
	 */
	public void stopAd() {
		handler.removeCallbacks(progress);
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		mp.start();
		for (VideoPlayerListener callback : callbacks) {
			callback.onVideoPlay(this);
		}
		handler.post(progress);
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		handler.removeCallbacks(progress);
		for (VideoPlayerListener callback : callbacks) {
			callback.onVideoComplete(this);
		}
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		handler.removeCallbacks(progress);
		for (VideoPlayerListener callback : callbacks) {
			callback.onVideoError(this);
		}
		return true;
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		display = holder;
		if (mediaPlayer != null) {
			mediaPlayer.setDisplay(holder);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		display = null;
		if (mediaPlayer != null) {
			mediaPlayer.setDisplay(null);
		}
	}
}
