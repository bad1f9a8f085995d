/*
 * Holds a flat set of string constants for other code to use as keys. The class has no methods or
 * instance state, so its fields are read through the class name. Each field is static but not
 * final, so any code can reassign one at run time and every later reader sees the new value.
 * Because they are not constant expressions, they also cannot be used as switch case labels.
 */
package com.tormevex.video;

public class ParserTags {

	/**
	 * The field is named pkg because package is a Java keyword and cannot name a field; its value
	 * is still the full word.
	 */
	public static String pkg = "package";
	public static String app_vc ="app_vc";
	public static String app_vn ="app_vn";
	public static String app_name ="app_name";

	public static String idfa="idfa";
	public static String imei ="imei";
	public static String imei2 ="imei2";
	public static String imsi ="imsi";
	public static String simsn ="simsn";
	public static String mac ="mac";
	public static String model ="model";
	public static String cid ="cid";
	public static String lac ="lac";
	public static String brand ="brand";
	public static String net_op ="net_op";
	public static String net_type ="net_type";
	public static String device_sn ="device_sn";
	public static String android_id ="android_id";
	public static String ua ="ua";
	public static String bssid= "bssid";
	public static String ssid ="ssid";
	public static String idfv="idfv";
	
	public static String os ="os";
	public static String os_vc ="os_vc";
	public static String os_vn ="os_vn";
	public static String serial ="serial";
	public static String device_width ="device_width";
	public static String device_height ="device_height";
	public static String dpi ="dpi";
	
	/**
	 * ad_type here and adtype further down are separate keys that differ only by the underscore,
	 * so each lookup must use the exact spelling it expects.
	 */
	public static String ad_type ="ad_type";
	public static String magic_key ="magic_key";
	/**
	 * The name defaultString avoids the reserved word default; its value is the plain word
	 * default.
	 */
	public static String defaultString = "default";
	
	public static String ad = "ad";
	public static String device = "device";
	public static String app = "app";

	public static String code = "code";
	public static String msg = "msg";
	public static String lpg = "lpg";
	public static String deep_link = "deep_link";
	public static String  adtype = "adtype";
	public static String imp = "imp";
	public static String click = "click";
	public static String video = "video";
	public static String video_url ="video_url";
	public static String video_md5 =  "video_md5";
	public static String duration = "duration";
	public static String html = "html";
	public static String video_hurl="video_hurl";
	public static String video_start = "video_start";
	public static String video_imp = "video_imp";
	public static String video_click = "video_click";

	public static String hide_logo ="hide_logo";
	public static String is_touch = "is_touch";
	public static String notify ="notify";
	public static String adext="adext";
	public static String down_succ="down_succ";
	public static String install_start = "install_start";
	public static String down_start ="down_start";
	public static String install_succ ="install_succ";
	public static String active ="active";
	
	public static String orientation = "orientation";
	/**
	 * This is the only value here with an uppercase letter, so string comparisons against it must
	 * keep that case.
	 */
	public static String apkPath = "apkPath";
	public static String pv = "pv";
	
	
	
}
