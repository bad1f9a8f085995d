/*
 * Maps integer ad-slot size codes to pixel widths and heights, and picks the code that fits the
 * current screen width held in Device.device_width. getAdWidth and getAdHeight return 0 for any
 * code their switch does not list, including Size_NA. Each getFix method compares the screen width
 * against candidate slot widths and keeps the widest candidate that still fits. If none fits, it
 * keeps its smallest candidate.
 */
package com.tormevex.video;

public final class AdSize {
	
	/**
	 * 320x50
	 */
	public static final int Size_320X50 = 1;
	
	/**
	 * 480x75
	 */
	public static final int Size_480X75 = 2;
	/**
	 * 640x100
	 */
	public static final int Size_640X100 = 3;
	
	/**
	 * 728x90
	 */
	public static final int Size_728X90 = 4;
	
	/**
	 * 960x150
	 */
	public static final int Size_960X150 = 5;
	
	/**
	 * 300X300
	 */
	public static final int Size_300X300 = 6;
	
	/**
	 * 600X600
	 */
	public static final int Size_600X600 = 7;
	
	/**
	 * 960X640
	 */
	public static final int Size_960X640 = 8;
	
	
	/**
	 * 1024X768
	 */
	public static final int Size_1024X768 = 9;
	
	/**
	 * 不适合广告位广告
	 */
	static final int Size_NA = -1;
	
	/**
	 * 根据广告位枚举值获取对应广告位高度值，单位为像素
	 * @param size 广告位大小枚举值
	 * @return 广告位高度值（单位像素）
	 */
	public static final int getAdHeight(int size){
		// Starts at 0, so an unlisted code such as Size_NA yields a height of 0.
		int height = 0;
		switch (size) {
			case Size_320X50:{
				height =  50;
				break;
			}
			case Size_480X75:{
				height =  75;
				break;
			}
			case Size_640X100:{
				height =  100;
				break;
			}
			case Size_728X90:{
				height =  90;
				break;
			}
			case Size_960X150:{
				height =  150;
				break;
			}
			case Size_300X300:{
				height =  300;
				break;
			}
			case Size_600X600:{
				height =  600;
				break;
			}
			case Size_960X640:{
				height =  640;
				break;
			}
			case Size_1024X768:{
				height =  768;
				break;
			}
		}
		return height;
	}
	
	/**
	 * 根据广告位枚举值获取对应广告位宽度值，单位为像素
	 * @param size 广告位大小枚举值
	 * @return 广告位宽度值（单位像素）
	 */
	public static final int getAdWidth(int size){
		// Starts at 0, so unknown codes give a width of 0, matching getAdHeight.
		int width = 0;
		switch (size) {
			case Size_320X50:{
				width =  320;
				break;
			}
			case Size_480X75:{
				width =  480;
				break;
			}
			case Size_640X100:{
				width =  640;
				break;
			}
			case Size_728X90:{
				width =  728;
				break;
			}
			case Size_960X150:{
				width =  960;
				break;
			}
			case Size_300X300:{
				width =  300;
				break;
			}
			case Size_600X600:{
				width =  600;
				break;
			}
			case Size_960X640:{
				width =  960;
				break;
			}
			case Size_1024X768:{
				width =  1024;
				break;
			}
		}
		return width;
	}
	

	/**
	 * 根据当前手机分辨率宽度，返回合适的固定广告位尺寸
	 * @return 合适的尺寸值
	 */
	public static int getFixInterstitial(){
		// deltax1 is always 300 larger than deltax2, so only deltax2 >= 0 decides the result. A
		// width of 720 gives 120 and picks 600X600; a width of 480 gives -120 and keeps 300X300,
		// as does any width below 300.
		int deltax1 = Device.device_width - 300;
		int deltax2 = Device.device_width - 600;
		int result = AdSize.Size_300X300;
		if (deltax2 >= 0 && deltax1 > deltax2) {
			result = AdSize.Size_600X600;
		}
		
		return result;
	}
	
	/**
	 * 根据当前手机分辨率宽度，返回合适的开屏广告位尺寸
	 * @return 合适的尺寸值
	 */
	public static int getFixSplash(){
		// Same pattern as getFixInterstitial: a width of 1080 leaves 56 for 1024 and picks
		// 1024X768, while 1000 gives -24 and stays at 960X640.
		int deltax1 = Device.device_width - 960;
		int deltax2 = Device.device_width - 1024;
		int result = AdSize.Size_960X640;
		if (deltax2 >= 0 && deltax1 > deltax2) {
			result = AdSize.Size_1024X768;
		}
		
		return result;
	}
	
	/**
	 * 根据当前手机分辨率宽度，返回合适的固定广告位尺寸
	 * @return 合适的尺寸值
	 */
	public static int getFixAdBanner(){
		// deltax1 holds the leftover margin of the current pick; a wider slot replaces it when its
		// margin is non-negative and smaller. For a width of 720: 480 leaves 240, 640 leaves 80,
		// and 728 gives -8, so the result is 640X100.
		int deltax1 = Device.device_width - 320;
		int deltax2 = 0;
		int result = AdSize.Size_320X50;
		deltax2 = Device.device_width - 480;
		if (deltax2 >= 0 && deltax1 > deltax2) {
			result = AdSize.Size_480X75;
			deltax1 = deltax2;
		}
		
		deltax2 = Device.device_width - 640;
		if (deltax2 >= 0 && deltax1 > deltax2) {
			result = AdSize.Size_640X100;
			deltax1 = deltax2;
		}
		
		deltax2 = Device.device_width - 728;
		if (deltax2 >= 0 && deltax1 > deltax2) {
			result = AdSize.Size_728X90;
			deltax1 = deltax2;
		}
		
		deltax2 = Device.device_width - 960;
		if (deltax2 >= 0 && deltax1 > deltax2) {
			result = AdSize.Size_960X150;
		}	
		return result;
	}
}
