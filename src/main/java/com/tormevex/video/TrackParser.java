package com.tormevex.video;

/**
 * 原样返回内容（统计请求、配置文件）
 */
public class TrackParser extends JsonParser<String> {

	@Override
	public Object parseInBackgroud(Object input) {
		return String.valueOf(input);
	}
}
