package com.tormevex.video;

public interface VideoAdListener {
	/**
	 * 视频已缓存，可以播放
	 */
	public void onVideoAdReady();

	public void onVideoAdFailed(String msg);

	public void onVideoAdPlayFailed(String msg);

	public void onVideoAdPlayProgress(int progressTime, int totalTime);

	public void onVideoAdPlayComplete();

	public void onVideoAdClose();
}
