/*
 * Holds one overlay ad view in static state and adds or removes it through the WindowManager. init
 * must run before show, because show uses the window manager, view and params that init stores.
 * Calling init again with a non-null view and params first removes the view already held. show
 * returns whether the view was added and tells the interstitial listener either way; remove
 * detaches and clears the view, so a second remove does nothing.
 */
package com.tormevex.video;

import android.content.Context;
import android.view.View;
import android.view.WindowManager;

public class ShowWindowAdvertUtils {

	private static Context context;

	private static WindowManager windowManager;
	private static WindowManager.LayoutParams param;
	private static View adView;
	private static InterstitialAdListener interstitialAdListener;
	

	public static void init(Context mcontext, View view, WindowManager.LayoutParams params,
			InterstitialAdListener interstitialAdListener) {
		context = mcontext;
		if (windowManager != null && view != null && params != null)
			remove(false);

		windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		adView = view;
		param = params;
		// Overrides any window type the caller set in params.
		param.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
		ShowWindowAdvertUtils.interstitialAdListener = interstitialAdListener;

	}

	/** @return whether the window was added */
	public static boolean show() {
		try {
			windowManager.addView(adView, param);

		} catch (Throwable e) {
			if (interstitialAdListener != null) {
				interstitialAdListener.onInterstitialAdFailed("show error " + e);
			}
			return false;
		}
		
		if (interstitialAdListener != null) {
			
			interstitialAdListener.onInterstitialAdShow();
		}
		return true;
	}

	public static void remove(boolean isAdClick) {
		if (isAdClick && adView != null)
			if (interstitialAdListener != null) {
				
				interstitialAdListener.onInterstitialAdClose();
			}
		try {
			if (adView != null) {
				windowManager.removeViewImmediate(adView);
				adView = null;
			}

		} catch (Throwable e) {
		
		}
	}

}
