package com.tormevex.video;

import java.util.ArrayList;

/**
 * 广告接口返回的广告内容
 */
public class Ad {
	public int code;
	public String msg;
	public String lpg;
	public String deep_link;
	public String html;
	public int adtype;

	public String video_url;
	public int duration;
	public String video_html;
	public String video_hurl;
	public int hide_logo;
	public int is_touch;
	public int notify;

	public String pkg;
	public String app_name;

	public ArrayList<String> imp = new ArrayList<String>();
	public ArrayList<String> click = new ArrayList<String>();
	public ArrayList<String> video_start = new ArrayList<String>();
	public ArrayList<String> video_imp = new ArrayList<String>();
	public ArrayList<String> video_click = new ArrayList<String>();
	public ArrayList<String> down_succ = new ArrayList<String>();
	public ArrayList<String> down_start = new ArrayList<String>();
	public ArrayList<String> install_start = new ArrayList<String>();
	public ArrayList<String> install_succ = new ArrayList<String>();
	public ArrayList<String> active = new ArrayList<String>();
}
