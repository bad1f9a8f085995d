package com.tormevex.video.widget;

public interface VideoPlayerListener {
	public void onVideoPlay(Player player);

	public void onVideoPause(Player player);

	public void onVideoResume(Player player);

	public void onVideoComplete(Player player);

	public void onVideoError(Player player);

	public void onVideoClick(Player player);

	/**
	 * 播放中约每秒一次，单位毫秒
	 */
	public void onVideoProgress(Player player, int progressTime, int totalTime);

	public void onVideoVolumeChanged(Player player, int volume);
}
