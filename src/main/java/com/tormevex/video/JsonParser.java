package com.tormevex.video;

import org.json.JSONObject;

/**
 * 在后台线程把返回内容解析成对象
 */
public abstract class JsonParser<T> {

	public abstract Object parseInBackgroud(Object input);

	/** 没有该字段时返回 0 */
	protected int getIntegerValue(JSONObject json, String key) {
		return json.optInt(key, 0);
	}

	/** 没有该字段时返回 "" */
	protected String getStringValue(JSONObject json, String key) {
		return json.optString(key, "");
	}
}
