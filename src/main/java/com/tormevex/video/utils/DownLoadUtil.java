package com.tormevex.video.utils;

import com.tormevex.video.DownloadService;
import com.tormevex.video.net.HttpUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

public class DownLoadUtil {

	/**
	 * 下载到 DownloadService.DL_PATH + fileName（阻塞），下载完整后文件才存在
	 * @return 文件是否下载成功
	 */
	public static boolean downloadAd(String fileName, String url) {
		File file = new File(DownloadService.DL_PATH + fileName);
		File temp = new File(DownloadService.DL_PATH + fileName + ".tmp");
		HttpURLConnection conn = null;
		FileOutputStream out = null;
		try {
			temp.getParentFile().mkdirs();
			conn = HttpUtil.openConnection(url);
			if (conn.getResponseCode() / 100 != 2) {
				throw new IOException("HTTP " + conn.getResponseCode() + " " + url);
			}
			InputStream in = conn.getInputStream();
			out = new FileOutputStream(temp);
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			out.close();
			in.close();
			conn.disconnect();
			return temp.renameTo(file);
		} catch (Exception e) {
			SDKLog.e("DownLoadUtil", url + " " + e);
			try {
				if (out != null) out.close();
			} catch (IOException ex) {
			}
			if (conn != null) conn.disconnect();
			temp.delete();
			return false;
		}
	}
}
