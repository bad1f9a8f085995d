package com.tormevex.video;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;

import com.tormevex.video.net.HttpUtil;
import com.tormevex.video.utils.AppUtils;
import com.tormevex.video.utils.DatabaseUtils;
import com.tormevex.video.utils.DownLoadUtil;
import com.tormevex.video.utils.MD5;
import com.tormevex.video.utils.Record;
import com.tormevex.video.utils.SDKLog;

import java.io.File;

/**
 * 应用下载服务（后台线程执行，完成后自行停止）
 * "b": 下载 extras 中 lpg 指向的 apk 并打开安装界面
 * "e": 处理当天的下载记录（已安装的发送安装、激活统计，未安装的继续下载、安装）
 */
public class DownloadService extends IntentService {

	/** SDK 的下载目录（视频缓存、apk、下载记录数据库） */
	public static final String DL_PATH = Environment.getExternalStorageDirectory().getPath() + "/TormeVex/";

	public DownloadService() {
		super("DownloadService");
	}

	public static void actionDownloadService(Context context, String action, Bundle extras) {
		Intent intent = new Intent(context, DownloadService.class);
		intent.setAction(action);
		if (extras != null) {
			intent.putExtras(extras);
		}
		context.startService(intent);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent == null) {
			return;
		}
		try {
			if ("b".equals(intent.getAction())) {
				String url = intent.getStringExtra(ParserTags.lpg);
				String pkg = intent.getStringExtra(ParserTags.pkg);
				Record record = DatabaseUtils.getRecord(this, url, pkg);
				if (record == null) {
					record = new Record();
					record.setPkgName(pkg);
					record.setOwner(getPackageName());
				}
				download(record, url, true);
			} else if ("e".equals(intent.getAction())) {
				for (Record record : DatabaseUtils.getTodayRecords(this)) {
					if (!TextUtils.isEmpty(record.getPkgName())
							&& AppUtils.isPackageInstalled(this, record.getPkgName())) {
						sendTrack(record.getInstallsucc());
						sendTrack(record.getAppactive());
					} else {
						download(record, record.getUrl(), false);
					}
				}
			}
		} catch (Exception e) {
			SDKLog.e("DownloadService", e.toString());
		}
	}

	/**
	 * 下载 apk（always 为 false 时已有文件且 MD5 与下载时记下的相同就不再下载），保存路径，然后打开安装界面
	 */
	private void download(Record record, String url, boolean always) {
		sendTrack(record.getDownstart());
		String fileName = MD5.getMD5(url);
		File file = new File(DL_PATH + fileName);
		// 下载目录是共享存储，文件可能被别的应用替换：MD5 记在应用私有的 SharedPreferences 里
		SharedPreferences md5s = getSharedPreferences("TormeVexApk", MODE_PRIVATE);
		if (always || !md5s.getString(fileName, "").equals(AppUtils.getFileMD5(file))) {
			if (!DownLoadUtil.downloadAd(fileName, url)) {
				return;
			}
			md5s.edit().putString(fileName, AppUtils.getFileMD5(file)).commit();
		}
		record.setFilePath(file.getPath());
		record.setDayofyear(Device.getToday());
		DatabaseUtils.updateRecord(this, record, record.getPkgName());
		sendTrack(record.getDownsucc());
		sendTrack(record.getInstallstart());

		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}

	/**
	 * 发送用 @@ 连接的统计地址
	 */
	private void sendTrack(String urls) {
		if (TextUtils.isEmpty(urls)) {
			return;
		}
		for (String url : TextUtils.split(urls, "@@")) {
			HttpUtil.AddTaskToQueueHead(url, null, 260, new TrackParser(), null);
		}
	}
}
