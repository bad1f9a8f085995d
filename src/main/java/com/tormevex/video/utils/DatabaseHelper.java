/*
 * Stores ad download records in a single SQLite table. Field names and the column names in the
 * create statement match by hand. The table is built once, when the database is first created, and
 * a version change leaves existing tables unchanged.
 */
package com.tormevex.video.utils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.tormevex.video.DownloadService;

import java.io.File;

/**
 * 下载记录的数据库
 */
public class DatabaseHelper extends SQLiteOpenHelper
{
	/**
	 * The database name is built by joining DownloadService.DL_PATH and a file name with the
	 * platform separator.
	 */
	private static final  String DB_NAME = DownloadService.DL_PATH + File.separator + "fanqiead2.db";
	/**
	 * Opening a database stored under a lower version makes SQLiteOpenHelper call onUpgrade.
	 */
	private static final int VERSION = 2;
	
	//表名
	public static final String TABLE_RECORDS = "table_records";
	//下载地址url
	public static final String COLUMN_URL = "url";
	//apk包名pkgname
	public static final String COLUMN_PKGNAME = "pkgName";
	//apk应用名
	public static final String COLUMN_APPNAME = "appName";
	//应用文件的存放位置
	public static final String COLUMN_FILEPATH = "filePath";
	//广告下载成功的日志
	public static final String COLUMN_DOWNSUCC = "downsucc";
	//广告安装成功的日志
	public static final String COLUMN_INSTALLSUCC = "installsucc";
	//广告激活成功日志
	public static final String COLUMN_APPACTIVE = "appactive";
	//广告所属sdk
	public static final String COLUMN_OWNER = "owner";
	//通知栏与否
	public static final String COLUMN_NOTIFY = "notify";
	//主键id
	public static final String COLUMN_ID = "_id";
	//下载开始的日志
	public static final String COLUMN_DOWNSTART = "downstart";
	//安装开始的日志
	public static final String COLUMN_INSTALLSTART = "installstart";
	//存放广告的日期 记录一年的第几天
	public static final String COLUMN_DAYOFYEAR = "dayOfYear";
	
	
	/**
	 * url is not null, so inserting a row without it fails. notify and dayOfYear hold integers.
	 */
	private static final String CREATE_TABLE_RECORDS_SQL = " create table  " + TABLE_RECORDS
			+ "(_id integer primary key autoincrement, url text not null, pkgName text, appName text, filePath text, downsucc text, downstart text, installstart text, installsucc text, appactive text, owner text, notify integer, dayOfYear integer" +
			");";

	public DatabaseHelper(Context context)
	{
		super(context, DB_NAME, null, VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) 
	{
		// Runs only for a new database, so later schema edits never reach existing files.
		db.execSQL(CREATE_TABLE_RECORDS_SQL);
	}

	/**
	 * Raising VERSION leaves stored tables and rows as they are.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{

	
	}
}
