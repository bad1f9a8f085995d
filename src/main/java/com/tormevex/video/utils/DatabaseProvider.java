package com.tormevex.video.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

/**
 * 下载记录数据库的读写入口
 */
public class DatabaseProvider {

	private static DatabaseProvider provider;
	private DatabaseHelper helper;

	private DatabaseProvider(Context context) {
		helper = new DatabaseHelper(context.getApplicationContext());
	}

	public static synchronized DatabaseProvider getDBProvider(Context context) {
		if (provider == null) {
			provider = new DatabaseProvider(context);
		}
		return provider;
	}

	public Cursor query(String table, String[] columns, String selection, String[] selectionArgs, String orderBy) {
		return helper.getReadableDatabase().query(table, columns, selection, selectionArgs, null, null, orderBy);
	}

	public long insert(String table, ContentValues values) {
		return helper.getWritableDatabase().insert(table, null, values);
	}

	public int update(String table, ContentValues values, String where, String[] whereArgs) {
		return helper.getWritableDatabase().update(table, values, where, whereArgs);
	}
}
