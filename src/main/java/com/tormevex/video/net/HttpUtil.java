package com.tormevex.video.net;

import android.os.Handler;
import android.os.Looper;

import com.tormevex.video.JsonParser;
import com.tormevex.video.utils.SDKLog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedList;
import java.util.Map;

import org.apache.http.entity.StringEntity;

/**
 * 网络请求队列：一个后台线程依次执行队列中的任务，结果在主线程回调
 */
public class HttpUtil {

	private static final LinkedList<TaskEntity> queue = new LinkedList<TaskEntity>();
	private static Thread worker;
	private static Handler mainHandler;

	/**
	 * 插入队首的请求，entity 不为空时为 POST
	 */
	public static void AddTaskToQueueHead(String url, StringEntity entity, Map<String, String> headers,
			int taskId, JsonParser<?> parser, TaskEntity.OnResultListener listener) {
		addTask(true, url, entity, headers, taskId, parser, listener);
	}

	/**
	 * 插入队首的 GET 请求
	 */
	public static void AddTaskToQueueHead(String url, Map<String, String> headers, int taskId,
			JsonParser<?> parser, TaskEntity.OnResultListener listener) {
		addTask(true, url, null, headers, taskId, parser, listener);
	}

	/**
	 * 插入队尾的 GET 请求
	 */
	public static void AddTaskToQueueTail(String url, int taskId, Map<String, String> headers,
			JsonParser<?> parser, TaskEntity.OnResultListener listener) {
		addTask(false, url, null, headers, taskId, parser, listener);
	}

	/**
	 * 设置了 tormevex.server（如 http://127.0.0.1:8080）时，请求发往该地址，保留原 url 的路径和参数
	 */
	public static String getServerUrl(String url) {
		String server = System.getProperty("tormevex.server");
		if (server == null || server.length() == 0) {
			return url;
		}
		try {
			URL u = new URL(url);
			return server.replaceAll("/+$", "") + u.getFile();
		} catch (IOException e) {
			return url;
		}
	}

	/**
	 * 打开连接，所有请求和下载都经过这里
	 */
	public static HttpURLConnection openConnection(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(getServerUrl(url)).openConnection();
		conn.setConnectTimeout(15000);
		conn.setReadTimeout(30000);
		return conn;
	}

	private static synchronized void addTask(boolean head, String url, StringEntity entity,
			Map<String, String> headers, int taskId, JsonParser<?> parser,
			TaskEntity.OnResultListener listener) {
		TaskEntity task = new TaskEntity();
		task.url = url;
		task.entity = entity;
		task.headers = headers;
		task.taskId = taskId;
		task.parser = parser;
		task.listener = listener;
		if (head) {
			queue.addFirst(task);
		} else {
			queue.addLast(task);
		}
		if (worker == null) {
			mainHandler = new Handler(Looper.getMainLooper());
			worker = new Thread(new Runnable() {
				@Override
				public void run() {
					while (true) {
						execute(nextTask());
					}
				}
			}, "HttpUtil");
			worker.setDaemon(true);
			worker.start();
		}
		HttpUtil.class.notifyAll();
	}

	private static synchronized TaskEntity nextTask() {
		while (queue.isEmpty()) {
			try {
				HttpUtil.class.wait();
			} catch (InterruptedException e) {
			}
		}
		return queue.removeFirst();
	}

	private static void execute(final TaskEntity task) {
		boolean ok = false;
		HttpURLConnection conn = null;
		try {
			conn = openConnection(task.url);
			if (task.headers != null) {
				for (Map.Entry<String, String> header : task.headers.entrySet()) {
					conn.setRequestProperty(header.getKey(), header.getValue());
				}
			}
			if (task.entity != null) {
				conn.setDoOutput(true);
				conn.setRequestMethod("POST");
				conn.setRequestProperty("Content-Type", task.entity.getContentType().getValue());
				OutputStream out = conn.getOutputStream();
				task.entity.writeTo(out);
				out.close();
			}
			int code = conn.getResponseCode();
			if (code / 100 != 2) {
				throw new IOException("HTTP " + code + " " + task.url);
			}
			String body = readString(conn.getInputStream());
			conn.disconnect();
			task.outObject = task.parser != null ? task.parser.parseInBackgroud(body) : body;
			ok = true;
		} catch (Exception e) {
			SDKLog.e("HttpUtil", task.url + " " + e);
			task.errorMsg.errorMessage = e.toString();
			if (conn != null) conn.disconnect();
		}
		if (task.listener == null) {
			return;
		}
		final boolean success = ok;
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (success) {
					task.listener.onResult(task);
				} else {
					task.listener.onError(task);
				}
			}
		});
	}

	private static String readString(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int len;
		while ((len = in.read(buffer)) != -1) {
			out.write(buffer, 0, len);
		}
		in.close();
		return out.toString("UTF-8");
	}
}
