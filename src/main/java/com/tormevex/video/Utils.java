package com.tormevex.video;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import java.util.ArrayList;

public class Utils {

	/**
	 * 用 @@ 连接统计地址，JavaScriptInterface 与 DownloadService 按 @@ 拆分
	 */
	public static String list2String(ArrayList<String> list) {
		StringBuilder sb = new StringBuilder();
		for (String s : list) {
			if (sb.length() > 0) {
				sb.append("@@");
			}
			sb.append(s);
		}
		return sb.toString();
	}

	/**
	 * 在主线程显示短提示
	 */
	public static void showToast(final Context context, final String msg) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
			}
		});
	}
}
