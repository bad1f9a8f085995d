package com.tormevex.video;

public interface FullScreenAdListener {
	public void onFullScreenAdShow();

	/**
	 * 开屏广告结束，应用可以继续
	 */
	public void onFullScreenAdDismiss();

	public void onFullScreenAdFailed(String msg);
}
