package com.tormevex.video;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.tormevex.video.utils.SDKLog;

import org.json.JSONObject;

/**
 * 应用信息，随每次广告请求发送
 */
public class App {

	public static JSONObject app;

	/** 应用的数据目录 */
	public static String packageDataDir;

	public static void initAppInfo(Context context) {
		packageDataDir = context.getApplicationInfo().dataDir;
		try {
			PackageManager pm = context.getPackageManager();
			PackageInfo info = pm.getPackageInfo(context.getPackageName(), 0);
			JSONObject json = new JSONObject();
			json.put(ParserTags.pkg, context.getPackageName());
			json.put(ParserTags.app_vc, info.versionCode);
			json.put(ParserTags.app_vn, info.versionName);
			json.put(ParserTags.app_name, String.valueOf(pm.getApplicationLabel(context.getApplicationInfo())));
			app = json;
		} catch (Exception e) {
			SDKLog.e("App", e.toString());
		}
	}
}
