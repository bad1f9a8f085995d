package com.tormevex.video.net;

import com.tormevex.video.JsonParser;

import java.util.Map;

import org.apache.http.entity.StringEntity;

/**
 * 一个网络请求任务，以及它的结果
 */
public class TaskEntity {

	public int taskId;
	String url;
	StringEntity entity;
	Map<String, String> headers;
	JsonParser<?> parser;
	OnResultListener listener;

	/** 解析后的返回内容 */
	public Object outObject;

	/** 请求失败时的错误信息 */
	public ErrorMsg errorMsg = new ErrorMsg();

	public static class ErrorMsg {
		public String errorMessage;
	}

	/**
	 * 请求结果回调，在主线程执行，参数为 TaskEntity 本身
	 */
	public interface OnResultListener {
		public void onResult(Object result);

		public void onError(Object error);
	}
}
