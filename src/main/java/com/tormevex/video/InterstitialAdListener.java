package com.tormevex.video;

public interface InterstitialAdListener {
	/**
	 * 插屏广告已加载，可以显示
	 */
	public void onInterstitialAdReady();

	public void onInterstitialAdShow();

	public void onInterstitialAdClick();

	public void onInterstitialAdClose();

	public void onInterstitialAdFailed(String msg);
}
