/*
 * Reads and writes one private SharedPreferences file that holds location, a device serial, a
 * merged IMEI list, and per-ad day stamps and counters. getInstance builds a single instance whose
 * constructor stores the application context in a static field. Every getter and setter reopens
 * the preferences through that field, so getInstance must first succeed with a non-null context.
 * Writes use commit, which saves synchronously before returning. Day stamps come from
 * Device.getToday(), the same value DatabaseUtils filters records by.
 */
package com.tormevex.video.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.tormevex.video.Device;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PreferencesHelper 
{
	/**
	 * Created once by getInstance and kept for the life of the process.
	 */
	private static PreferencesHelper instance;
	private static Context context ;
	private PreferencesHelper(Context mContext)
	{
		// Keeping the application context avoids holding an activity. The field is static, so
		// every method shares it.
		context = mContext.getApplicationContext();
	}
	
	public static synchronized PreferencesHelper getInstance(Context mContext)
	{
		// With a null context and no instance yet, this returns null, so callers must check the
		// result before use.
		if(instance == null && mContext != null)
		{
			instance = new PreferencesHelper(mContext);
		}
		return instance;
	}

	private static final  String NAME = "TormeVexAd";
	
	public static final String DEVICE_SN = "device_sn";
	
	public static final String IMEI = "IMEI";
	
	public float getLon() {
		SharedPreferences localSharedPreferences = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
		// Returns 0 when no longitude has been saved, which cannot be told apart from a stored 0.
		float lon = localSharedPreferences.getFloat(LON, 0);
		return lon;
	}

	public void saveLon(float lon) {
		SharedPreferences preferences = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
		Editor editor = preferences.edit();
		editor.putFloat(LON, lon);
		editor.commit();
	}

	public static final String LON ="lon" ;
	public static final String LAT ="lat" ;
	public float getLat() {
		SharedPreferences localSharedPreferences = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
		float lat = localSharedPreferences.getFloat(LAT, 0);
		return lat;
	}

	public void saveLat(float lat) {
		SharedPreferences preferences = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
		Editor editor = preferences.edit();
		editor.putFloat(LAT, lat);
		editor.commit();
	}
	
	public String getDevice_SN() {
		SharedPreferences localSharedPreferences = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
		// Stays null until saveDevice_SN has run.
		String device_sn = localSharedPreferences.getString(DEVICE_SN, null);
		return device_sn;
	}

	public void saveDevice_SN(String device_sn) {
		SharedPreferences preferences = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
		Editor editor = preferences.edit();
		editor.putString(DEVICE_SN, device_sn);
		editor.commit();
	}
	
	/**
	 * Merges the stored IMEI list with new values. The input is upper-cased and split on
	 * underscores, only tokens from either side that pass isIMEI are kept, duplicates collapse in
	 * the set, and the result is saved joined by underscores. For example, stored
	 * "A1B2C3D4E5F601_" plus input "a1b2c3d4e5f601_A1B2C3D4E5F602" yields two entries.
	 */
	public ArrayList<String> saveIMEI(String imei) {
		
		// A null imei throws here.
		String IMEI = imei.toUpperCase();
		SharedPreferences preferences = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
		Set<String> set = new HashSet<String>();
		// Stored tokens are not upper-cased again, so they only merge with new ones if they were
		// saved in upper case, as earlier calls do.
		String storeIMEI = preferences.getString(PreferencesHelper.IMEI, "");
		StringTokenizer st = new StringTokenizer(storeIMEI, "_");
		while (st.hasMoreTokens()) {
			String temp = st.nextToken();
			if(isIMEI(temp)) {
				set.add(temp);
			}
		}
		st = new StringTokenizer(IMEI, "_");
		while (st.hasMoreTokens()) {
			String temp = st.nextToken();
			if(isIMEI(temp)) {
				set.add(temp);
			}
		}
		ArrayList<String> stringList = new ArrayList<String>();
		// Set iteration order is unspecified, so the saved string and the returned list may order
		// entries differently between calls. Each entry gets a trailing underscore, which
		// StringTokenizer skips on the next read.
		String newImei = "";
		for (Iterator<String> iterator = set.iterator(); iterator.hasNext();) {
			String temp = iterator.next();
			stringList.add(temp);
			newImei = newImei + temp + "_";
		}
		Editor editor = preferences.edit();
		editor.putString(PreferencesHelper.IMEI, newImei);
		editor.commit();
		return stringList;
	}
	
	/**
	 * 验证IMEI号：长度12-18的十六进制串，且不含9个连续相同的数字
	 * */
	public static boolean isIMEI(String imei) {
		
		// Accepts only hex characters. Combined with the length guard below, accepted strings have
		// 13 to 18 characters, because a 12-character string passes the guard but fails this
		// pattern.
		Pattern pattern_imei = Pattern.compile("^[0-9A-Fa-f]{13,18}+$");
		// 长度限制为 12-18
		String inputStr ;
		Matcher matcher_imei ;
		if(null == imei || imei.length()<12 || imei.length()>18)
		{
			return false;
		}
		else
		{
			inputStr = imei ;
			matcher_imei = pattern_imei.matcher(inputStr);
			if(!matcher_imei.matches())
				{
					return false;
				}
			else
			{
				//判断9个0-9 000000000-999999999
				if(
						inputStr.indexOf("000000000")!=-1 ||
						inputStr.indexOf("111111111")!=-1 ||
						inputStr.indexOf("222222222")!=-1 ||
						inputStr.indexOf("333333333")!=-1 ||
						inputStr.indexOf("444444444")!=-1 ||
						inputStr.indexOf("555555555")!=-1 ||
						inputStr.indexOf("666666666")!=-1 ||
						inputStr.indexOf("777777777")!=-1 ||
						inputStr.indexOf("888888888")!=-1 ||
						inputStr.indexOf("999999999")!=-1
				   )
				{
					return false ;
				}
				return true;
			}
			
		}
	}
	
	public static final String I_LASTTIME = "i_lasttime";
	public static final String B_LASTTIME = "b_lasttime";
	public static final String INTER_TIMES = "inter_times";
	public static final String BANNER_TIMES = "banner_times";
	public static final String FULLSCREEN_TIMES = "fullscreen_times";
	public static final String VIDEO_TIMES = "video_times";
	public int getILastTime() {
		SharedPreferences localSharedPreferences = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
		int time = localSharedPreferences.getInt(I_LASTTIME, 0);
		return time;
	}

	public void saveILastTime() {
		SharedPreferences localSharedPreferences = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
		// Stores the int from Device.getToday(); getILastTime returns 0 until this has run once.
		int day = Device.getToday(); 
		Editor editor = localSharedPreferences.edit();
		editor.putInt(I_LASTTIME, day);
		editor.commit();
	}

	/**
	 * Stores the count the caller passes in; nothing here increments or resets it.
	 */
	public void saveInterTimes(int times) {
		SharedPreferences localSharedPreferences = context.getSharedPreferences(NAME,
				Context.MODE_PRIVATE);
		Editor editor = localSharedPreferences.edit();
		editor.putInt(INTER_TIMES, times);
		editor.commit();
	}

	public int getInterTimes() {
		SharedPreferences localSharedPreferences = context.getSharedPreferences(NAME,
				Context.MODE_PRIVATE);
		int time = localSharedPreferences.getInt(INTER_TIMES, 0);
		return time;
	}

	public int getBLastTime() {
		SharedPreferences localSharedPreferences = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
		int time = localSharedPreferences.getInt(B_LASTTIME, 0);
		return time;
	}

	public void saveBLastTime() {
		SharedPreferences localSharedPreferences = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
		int day = Device.getToday(); 
		Editor editor = localSharedPreferences.edit();
		editor.putInt(B_LASTTIME, day);
		editor.commit();
	}

	public void saveBannerTimes(int times) {
		SharedPreferences localSharedPreferences = context.getSharedPreferences(NAME,
				Context.MODE_PRIVATE);
		Editor editor = localSharedPreferences.edit();
		editor.putInt(BANNER_TIMES, times);
		editor.commit();
	}

	public int getBannerTimes() {
		SharedPreferences localSharedPreferences = context.getSharedPreferences(NAME,
				Context.MODE_PRIVATE);
		int time = localSharedPreferences.getInt(BANNER_TIMES, 0);
		return time;
	}
	
	/**
	 * A generic day-stamp getter for a key the caller chooses, returning 0 when the key is unset.
	 */
	public int getConfigTime(String key) {
		SharedPreferences localSharedPreferences = context.getSharedPreferences(NAME,
				Context.MODE_PRIVATE);
		int time = localSharedPreferences.getInt(key, 0);
		return time;
	}

	/**
	 * Writes today's day value under the given key, as saveILastTime and saveBLastTime do for
	 * their fixed keys.
	 */
	public void saveConfigTime(String key) {
		SharedPreferences localSharedPreferences = context.getSharedPreferences(NAME,
				Context.MODE_PRIVATE);
		int day = Device.getToday(); 
		Editor editor = localSharedPreferences.edit();
		editor.putInt(key, day);
		editor.commit();
	}

}
