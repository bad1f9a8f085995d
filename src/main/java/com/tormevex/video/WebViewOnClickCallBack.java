package com.tormevex.video;

import java.util.ArrayList;

/**
 * 页面脚本点击广告时，发送点击统计
 */
public interface WebViewOnClickCallBack {
	public void onWebViewClick(ArrayList<String> clicks);
}
