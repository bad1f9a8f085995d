/*
 * Downloads a per-key JSON configuration at most once per day and caches it in a file at
 * App.packageDataDir/TormeVex/<key>. It then serves single values from that file. initConfigModule
 * compares the day stored in PreferencesHelper with Device.getToday and queues the request only on
 * a new day. getConfigureData rereads the file on every call.
 */
package com.tormevex.video;

import android.content.Context;

import com.tormevex.video.net.HttpUtil;
import com.tormevex.video.net.TaskEntity;
import com.tormevex.video.utils.PreferencesHelper;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class ConfigureModule {
	/**
	 * 获取配置文件（保存在 App.packageDataDir/TormeVex/key 中）
	 * @param context 上下文
	 * @param key magickey
	 */
	 public static void initConfigModule(final Context context,final String key){
		 int lastRequestTime = PreferencesHelper.getInstance(context).getConfigTime(key);
		 int today = Device.getToday() ;
		 // The day is saved only after a successful write, so a failed or invalid response makes
		 // the next call on the same day try again.
		 if(lastRequestTime != today){//判断上次接口访问是否是今天，如果是则不做接口请求
			 String url = "https://mob.adsdk.example/conf?magic_key="  + key;
			 HttpUtil.AddTaskToQueueTail(url, 0, null,new TrackParser(),new TaskEntity.OnResultListener(){

				@Override
				public void onResult(Object result) {
					TaskEntity entity = (TaskEntity)result;
						try {
							// Parsing into a JSONObject only validates the text; the raw string is
							// what gets written.
							String json = (String)entity.outObject;
							//校验返回内容是否为合法JSON
							new JSONObject(json);
							//保存路径为 App.packageDataDir/TormeVex/key
							String filePath = App.packageDataDir+"/"+"TormeVex"+"/"+key;
							File file = new File(filePath);
							file.getParentFile().mkdirs();
							Device.writeStringToFile(file, json);
							// Runs only after the file write, so invalid JSON (a JSONException
							// above) leaves the day unchanged.
							PreferencesHelper.getInstance(context).saveConfigTime(key);
						} catch (JSONException e) {
						}
				}

				@Override
				public void onError(Object result) {

				}
			 });
		 }
	}
	 
	 /**
	  * Returns a Boolean for status and video_skip and an Integer for frequency and interval. It
	  * returns null for any other what, and also when the file is missing (the empty object throws
	  * on lookup), the key is absent, the value has the wrong type, or reading fails.
	  */
	 public static Object getConfigureData(String key,String what){
		 File file = null;
		 JSONObject configure = null;
		 Object object = null;
		 try{
			 String filePath = App.packageDataDir+"/"+"TormeVex"+"/"+key;
			 file =  new File(filePath);
		     if(file.exists()){
		    	 String json = Device.readStringFromFile(file);
				 configure = new JSONObject(json);	
		     }else{
		    	 configure = new JSONObject();	
		     }
		     if(configure == null)
		    	 return object;
		 }catch(Exception e){
			 return object;
		 }
		 try{
			if(what.equals("status"))
				 object = configure.getBoolean("status");
			 else if(what.equals("frequency"))
				 object = configure.getInt("frequency");
			 else if(what.equals("interval"))
				 object = configure.getInt("interval");
			 else if(what.equals("video_skip"))
				 object = configure.getBoolean("video_skip");
		 }catch(Exception e){
			 e.printStackTrace();
		 }
		 return object;
	 }
	 
}
