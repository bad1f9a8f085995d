package com.tormevex.video.animation;

import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import com.tormevex.video.AdSize;

/**
 * 广告切换动画：进入与退出
 */
public class SwitchAnime {

	private static final long DURATION = 500;

	private int type;

	SwitchAnime(int type) {
		this.type = type;
	}

	public Animation getSwichInAnime(int adSize) {
		return getAnime(adSize, true);
	}

	public Animation getSwitchOutAnime(int adSize) {
		return getAnime(adSize, false);
	}

	private Animation getAnime(int adSize, boolean in) {
		int width = AdSize.getAdWidth(adSize);
		int height = AdSize.getAdHeight(adSize);
		Animation animation;
		switch (type) {
		case SwitchAnimeFactory.SLIDE_LEFT:
			animation = in ? new TranslateAnimation(width, 0, 0, 0) : new TranslateAnimation(0, -width, 0, 0);
			break;
		case SwitchAnimeFactory.SLIDE_UP:
			animation = in ? new TranslateAnimation(0, 0, height, 0) : new TranslateAnimation(0, 0, 0, -height);
			break;
		default:
			animation = in ? new AlphaAnimation(0f, 1f) : new AlphaAnimation(1f, 0f);
			break;
		}
		animation.setDuration(DURATION);
		return animation;
	}
}
