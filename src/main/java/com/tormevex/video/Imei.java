package com.tormevex.video;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.tormevex.video.utils.PreferencesHelper;

import java.util.ArrayList;

public class Imei {

	/**
	 * 读取各卡槽的 IMEI，与保存过的合并，只保留合法的号码
	 */
	public ArrayList<String> getImei(Context context) {
		StringBuilder imeis = new StringBuilder();
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			for (int slot = 0; slot < tm.getPhoneCount(); slot++) {
				String imei = tm.getDeviceId(slot);
				if (!TextUtils.isEmpty(imei)) {
					imeis.append(imei).append("_");
				}
			}
		} catch (Throwable e) {
			// 没有权限或没有电话功能
		}
		return PreferencesHelper.getInstance(context).saveIMEI(imeis.toString());
	}
}
