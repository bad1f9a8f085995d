/*
 * Keeps one row per app in the records table, keyed by package name or, when that is empty, by
 * url, and maps rows to and from Record objects. insertRecord upserts a record, updateRecord fills
 * in file path, day and owner for a package, and getRecord and getTodayRecords read rows back
 * using one twelve-column order. Every method is static synchronized, so within one process the
 * query-then-write steps here never interleave with each other.
 */
package com.tormevex.video.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.tormevex.video.Device;

import java.util.ArrayList;

public class DatabaseUtils 
{
	
	 /**
     * 插入数据库的数据，当已经存在相同包名（无包名时按url）的记录时，新插入的数据会覆盖原有的数据
     * @param mContext
     * @param record
     * @return 插入的行Id，执行失败的时候返回-1，重复插入的时候会返回重复的id
     */
	public static synchronized long insertRecord(Context mContext, Record record)
	{
		// retId is the value returned, and id holds the matching row's id. An id of -1 means no
		// row matched.
		long retId = -1;
		int id = -1;
		DatabaseProvider provider = DatabaseProvider.getDBProvider(mContext);
		Cursor cursor = null;
		// The lookup key mirrors getRecord: package name when it is non-empty, otherwise url. A
		// record is therefore found again by the same key it was stored under.
		if(!TextUtils.isEmpty(record.getPkgName())){
			cursor = provider.query(DatabaseHelper.TABLE_RECORDS, new String[]{DatabaseHelper.COLUMN_ID},
					DatabaseHelper.COLUMN_PKGNAME + "=?", new String[]{record.getPkgName()}, null);
		}else{
			cursor = provider.query(DatabaseHelper.TABLE_RECORDS, new String[]{DatabaseHelper.COLUMN_ID},
					DatabaseHelper.COLUMN_URL + "=?", new String[]{record.getUrl()}, null);
		}
		if(cursor == null){
			return -1;
		}
		// If several rows share the key, the last one read wins. With no match, id stays -1 and
		// the record is inserted instead.
		while (cursor.moveToNext()) {
			id = cursor.getInt(0);
		}
		if(cursor != null)
		{
			cursor.close();
		}
		if (id != -1) {
			ContentValues values = new ContentValues();
			values.put(DatabaseHelper.COLUMN_URL, record.getUrl());
			
			// Package and app names are written only when non-empty, so an update with a blank
			// name keeps the stored name rather than clearing it.
			if(!TextUtils.isEmpty(record.getPkgName())){
				values.put(DatabaseHelper.COLUMN_PKGNAME, record.getPkgName());
			}
			if(!TextUtils.isEmpty(record.getAppname())){
				values.put(DatabaseHelper.COLUMN_APPNAME, record.getAppname());
			}
			values.put(DatabaseHelper.COLUMN_DOWNSUCC, record.getDownsucc());
			values.put(DatabaseHelper.COLUMN_DOWNSTART, record.getDownstart());
			values.put(DatabaseHelper.COLUMN_INSTALLSTART, record.getInstallstart());
			values.put(DatabaseHelper.COLUMN_INSTALLSUCC, record.getInstallsucc());
			values.put(DatabaseHelper.COLUMN_APPACTIVE, record.getAppactive());
			values.put(DatabaseHelper.COLUMN_NOTIFY, record.getNotify());
			values.put(DatabaseHelper.COLUMN_OWNER, record.getOwner());
			values.put(DatabaseHelper.COLUMN_DAYOFYEAR, record.getDayofyear());
			// The id is an int read from the row itself, so it is concatenated into the where
			// clause rather than passed as a selection argument.
			int count = provider.update(DatabaseHelper.TABLE_RECORDS, values, DatabaseHelper.COLUMN_ID + "=" + id, null);
			SDKLog.e("DatabaseUtils:insertRecord --> update ", "id " + id + " count " + count + " " + record.toString());
			// The existing id is returned whatever count the update reports.
			retId = id;
		}else{
			// The insert writes the same columns as the update; the file path is left for
			// updateRecord to set.
			ContentValues values = new ContentValues();
			values.put(DatabaseHelper.COLUMN_URL, record.getUrl());
			
			if(!TextUtils.isEmpty(record.getPkgName())){
				values.put(DatabaseHelper.COLUMN_PKGNAME, record.getPkgName());
			}
			if(!TextUtils.isEmpty(record.getAppname())){
				values.put(DatabaseHelper.COLUMN_APPNAME, record.getAppname());
			}
			values.put(DatabaseHelper.COLUMN_DOWNSUCC, record.getDownsucc());
			values.put(DatabaseHelper.COLUMN_INSTALLSUCC, record.getInstallsucc());
			values.put(DatabaseHelper.COLUMN_DOWNSTART, record.getDownstart());
			values.put(DatabaseHelper.COLUMN_INSTALLSTART, record.getInstallstart());
			values.put(DatabaseHelper.COLUMN_APPACTIVE, record.getAppactive());
			values.put(DatabaseHelper.COLUMN_NOTIFY, record.getNotify());
			values.put(DatabaseHelper.COLUMN_OWNER, record.getOwner());
			values.put(DatabaseHelper.COLUMN_DAYOFYEAR, record.getDayofyear());
			retId = provider.insert(DatabaseHelper.TABLE_RECORDS, values);
			SDKLog.e("DatabaseUtils:insertRecord --> insert ", "retId " + retId + " " + record.toString());
		}
		return retId;
	}
	
	/**
     * 查询当天属于当前应用的记录
     * @param mContext
     */
    
	public static synchronized ArrayList<Record> getTodayRecords(Context mContext)
	{
		DatabaseProvider provider = DatabaseProvider.getDBProvider(mContext);
		// Matches rows whose day column equals Device.getToday() and whose owner is this app's
		// package name. The day value itself is not copied into the Record.
		Cursor cursor = provider.query(DatabaseHelper.TABLE_RECORDS, new String[]{DatabaseHelper.COLUMN_ID,
                DatabaseHelper.COLUMN_URL, DatabaseHelper.COLUMN_PKGNAME,
                DatabaseHelper.COLUMN_APPNAME, DatabaseHelper.COLUMN_FILEPATH,
                DatabaseHelper.COLUMN_DOWNSUCC, DatabaseHelper.COLUMN_INSTALLSUCC,
                DatabaseHelper.COLUMN_APPACTIVE,DatabaseHelper.COLUMN_NOTIFY,DatabaseHelper.COLUMN_OWNER,DatabaseHelper.COLUMN_DOWNSTART,DatabaseHelper.COLUMN_INSTALLSTART},
            DatabaseHelper.COLUMN_DAYOFYEAR + " =? and " + DatabaseHelper.COLUMN_OWNER + " =? ",
            new String[]{String.valueOf(Device.getToday()),mContext.getPackageName()}, null);
        ArrayList<Record> records = new ArrayList<Record>();

        // A null cursor gives an empty list, never null.
        while (cursor != null && cursor.moveToNext())
        {
        	// Column indexes follow the projection order: 0 id, 1 url, 2 package, 3 app name, 4
        	// file path, 5 download success, 6 install success, 7 active, 8 notify, 9 owner, 10
        	// download start, 11 install start. Reordering the projection shifts every index.
        	if(cursor.getLong(0) != -1){
        		SDKLog.e("getTodayRecords", "id = " + cursor.getLong(0));
	        	Record record = new Record();
	        	record.setId(cursor.getLong(0));
	        	record.setUrl(cursor.getString(1));
	        	record.setPkgName(cursor.getString(2));
	        	record.setAppname(cursor.getString(3));
	        	record.setFilePath(cursor.getString(4));
	        	record.setDownsucc(cursor.getString(5));
	        	record.setInstallsucc(cursor.getString(6));
	        	record.setAppactive(cursor.getString(7));
	        	// Notify is the only field read as an int; the other status columns are read as
	        	// strings.
	        	record.setNotify(cursor.getInt(8));
	        	record.setOwner(cursor.getString(9));
	        	record.setDownstart(cursor.getString(10));
	        	record.setInstallstart(cursor.getString(11));
	        	records.add(record);
        	}
        }
        if(cursor != null)
        {
        	cursor.close();
        }
        
		return records;
	}
	
	public static synchronized void updateRecord(Context mContext, Record record,String pkgname)
	{
		// A null record returns at once without touching the database.
		if(record == null){
			return ;
		}
		DatabaseProvider provider = DatabaseProvider.getDBProvider(mContext);
		ContentValues values = new ContentValues();
		int id = -1 ;
		// Unlike insertRecord, this looks up by the pkgname argument only, never by url. When
		// several rows match, the last one read wins.
		Cursor cursor = provider.query(DatabaseHelper.TABLE_RECORDS, new String[]{DatabaseHelper.COLUMN_ID},
				DatabaseHelper.COLUMN_PKGNAME + "=?", new String[]{pkgname}, null);
		while (cursor.moveToNext()) {
			id = cursor.getInt(0);
		}
		if(cursor != null)
		{
			cursor.close();
		}
		// Only file path, day and owner are overwritten; every other column keeps its stored
		// value. If no row matched, the update targets id -1.
		values.put(DatabaseHelper.COLUMN_FILEPATH, record.getFilePath());
		values.put(DatabaseHelper.COLUMN_DAYOFYEAR, record.getDayofyear());
		values.put(DatabaseHelper.COLUMN_OWNER, record.getOwner());
		provider.update(DatabaseHelper.TABLE_RECORDS, values, DatabaseHelper.COLUMN_ID + "=" + id, null);
	}
	
	 /**
     * 按包名（无包名时按url）查询记录，有就把数据返回回去，没有就返回null
     * @param mContext
     * @param url
     * @param pkgname
     * @return record
     */
    
	public static synchronized Record getRecord(Context mContext,String url,String pkgname)
	{
		Record record = null ;
		DatabaseProvider provider = DatabaseProvider.getDBProvider(mContext);
		Cursor cursor = null;
		// Uses the same key choice as insertRecord, so a record saved without a package name is
		// found by its url.
		if(!TextUtils.isEmpty(pkgname)){
			cursor = provider.query(DatabaseHelper.TABLE_RECORDS, new String[]{DatabaseHelper.COLUMN_ID,
		                DatabaseHelper.COLUMN_URL, DatabaseHelper.COLUMN_PKGNAME,
		                DatabaseHelper.COLUMN_APPNAME, DatabaseHelper.COLUMN_FILEPATH,
		                DatabaseHelper.COLUMN_DOWNSUCC, DatabaseHelper.COLUMN_INSTALLSUCC,
		                DatabaseHelper.COLUMN_APPACTIVE,DatabaseHelper.COLUMN_NOTIFY,DatabaseHelper.COLUMN_OWNER,DatabaseHelper.COLUMN_DOWNSTART,DatabaseHelper.COLUMN_INSTALLSTART},
		            DatabaseHelper.COLUMN_PKGNAME + "=?",
		            new String[]{pkgname}, null);
		}else{
			cursor = provider.query(DatabaseHelper.TABLE_RECORDS, new String[]{DatabaseHelper.COLUMN_ID,
		                DatabaseHelper.COLUMN_URL, DatabaseHelper.COLUMN_PKGNAME,
		                DatabaseHelper.COLUMN_APPNAME, DatabaseHelper.COLUMN_FILEPATH,
		                DatabaseHelper.COLUMN_DOWNSUCC, DatabaseHelper.COLUMN_INSTALLSUCC,
		                DatabaseHelper.COLUMN_APPACTIVE,DatabaseHelper.COLUMN_NOTIFY,DatabaseHelper.COLUMN_OWNER,DatabaseHelper.COLUMN_DOWNSTART,DatabaseHelper.COLUMN_INSTALLSTART},
		            DatabaseHelper.COLUMN_URL + "=?",
		            new String[]{url}, null);
		}
		
        if(cursor == null){
			return null;
		}
        // Each matching row replaces record, so with duplicate keys the last row read is returned.
        // Rows with id -1 are skipped, and no match leaves null. Columns map as in
        // getTodayRecords.
        while (cursor != null && cursor.moveToNext()) {
        	if(cursor.getInt(0) != -1){
	            record = new Record();
	            record.setId(cursor.getLong(0));
	            record.setUrl(cursor.getString(1));
	        	record.setPkgName(cursor.getString(2));
	        	record.setAppname(cursor.getString(3));
	        	record.setFilePath(cursor.getString(4));
	        	record.setDownsucc(cursor.getString(5));
	        	record.setInstallsucc(cursor.getString(6));
	        	record.setAppactive(cursor.getString(7));
	        	record.setNotify(cursor.getInt(8));
	        	record.setOwner(cursor.getString(9));
	        	record.setDownstart(cursor.getString(10));
	        	record.setInstallstart(cursor.getString(11));
        	}
		}
        if(cursor != null)
        {
        	cursor.close();
        }
        return record;
	}
}
