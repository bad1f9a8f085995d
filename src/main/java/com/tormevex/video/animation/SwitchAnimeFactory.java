package com.tormevex.video.animation;

import java.util.Random;

public class SwitchAnimeFactory {

	/** 从右侧滑入 */
	public static final int SLIDE_LEFT = 66;
	/** 从下方滑入 */
	public static final int SLIDE_UP = 67;
	/** 淡入淡出 */
	public static final int FADE = 68;

	private static final int[] TYPES = { SLIDE_LEFT, SLIDE_UP, FADE };
	private static final Random random = new Random();

	public static int randomAnimeType() {
		return TYPES[random.nextInt(TYPES.length)];
	}

	public static SwitchAnime getSwitchAnimation(int type) {
		return new SwitchAnime(type);
	}
}
