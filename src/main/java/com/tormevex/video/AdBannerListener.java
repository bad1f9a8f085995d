package com.tormevex.video;

public interface AdBannerListener {
	/**
	 * This method is called when an ad is loaded and fetched.
	 * 
	 * @param object
	 *            the AdBanner Object
	 */
	public void onAdShow(Object object);

	/**
	 * This method is called when an ad fails to fetch.
	 * 
	 * @param string
	 *            error/status message
	 */
	public void onAdError(String string);

	/**
	 * This method is called when an ad is clicked.
	 */
	public void onAdClick();

	/**
	 * This method is called when the user closes the ad.
	 */ 
	
	public void onAdClose();
}
