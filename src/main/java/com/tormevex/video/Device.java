package com.tormevex.video;

import android.content.Context;
import android.content.res.Configuration;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.telephony.CellLocation;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.webkit.WebSettings;

import com.tormevex.video.utils.MD5;
import com.tormevex.video.utils.PreferencesHelper;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONObject;

public final class Device {

	public class NetworkState {
		public static final int NS_UNKNOWN = 0;

		public static final int NS_WIFI = 1;

		public static final int NS_2G = 2;

		public static final int NS_3G = 3;
		
		public static final int NS_4G = 4;
	}

	protected static int device_width;
	protected static int device_height;
	protected static int dpi;
	public static String ua;
	private static String net_op = "";
	private static String device_sn = "";
	protected static PreferencesHelper helper;
	protected static JSONObject device;
	private static boolean isInited = false;
	protected static boolean sim_state_ready;

	public static void initDeviceInfo(Context context) {
		device = new JSONObject();
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		Imei tempImei = new Imei();
		ArrayList<String> imelist = tempImei.getImei(context);    
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		String mac = wifiInfo.getMacAddress();
		String bssid = wifiInfo.getBSSID();
		String ssid = wifiInfo.getSSID().replaceAll("\"", "");
		String imsi = tm.getSubscriberId();
		String simsn = tm.getSimSerialNumber();
		if(tm != null)
		{
			if(tm.getSimState() == TelephonyManager.SIM_STATE_READY)
			{
				sim_state_ready = true;
			}
		}
		if (Build.VERSION.SDK_INT >= 17) {
			ua = WebSettings.getDefaultUserAgent(context);
		} else {
			ua = getCurrentUserAgent();
		}
		
		int cid = 0;
		int lac = 0;
		try {
			CellLocation cel = tm.getCellLocation();
			int nPhoneType = tm.getPhoneType();
			if (nPhoneType == TelephonyManager.PHONE_TYPE_GSM && cel instanceof GsmCellLocation) {
	            GsmCellLocation gsmCellLocation = (GsmCellLocation) cel;    
	            int nGSMCID = gsmCellLocation.getCid(); 
	            if(nGSMCID > 0 && nGSMCID != 65535)
	            {
	            	cid = nGSMCID;
	            	lac = gsmCellLocation.getLac();
	            }
			}
		} catch (Exception e) {
		}
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        device_width = metrics.widthPixels;
        device_height = metrics.heightPixels;
        dpi = metrics.densityDpi;
        String model = Build.MODEL.replaceAll("_", "!");
        String brand = Build.BRAND;
        int netType = getNetWorkState(context);
        net_op = getOperator(context);
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        helper = PreferencesHelper.getInstance(context);
        device_sn = helper.getDevice_SN();
        if(TextUtils.isEmpty(device_sn))
        {
        	File file = new File(getSdcardPath() + "/Android/.device_sn");    
        	String temp = readStringFromFile(file);    
        	try {   
        		device_sn = temp.trim();   
        	} catch (Exception e) {   
        		e.printStackTrace();   
        	}   
        	if(TextUtils.isEmpty(device_sn))
        	{
        		 if (imelist.size()>=1) {
        			 device_sn = MD5.getMD5(imelist.get(0) + mac+androidId);
    		        } else {
    		        	device_sn = MD5.getMD5(ParserTags.defaultString + mac+androidId);
    		        }
        	}
        	helper.saveDevice_SN(device_sn);
        	writeStringToFile(file, device_sn);
        }
        initGeoInfo(context);
        try
        {    	
        	if(imelist.size()==1)
        	{
        		device.put(ParserTags.imei, imelist.get(0));   
        	}
    		else if(imelist.size()>=2)
    		{
    			device.put(ParserTags.imei, imelist.get(0));   
    			device.put(ParserTags.imei2, imelist.get(1));   
    		}
    		else
    		{
    			device.put(ParserTags.imei, ParserTags.defaultString);
    		}
		    if (TextUtils.isEmpty(imsi)) {   
		        device.put(ParserTags.imsi, ""); 
		    }else{ 
		        device.put(ParserTags.imsi, imsi); 
		    }
		    if (TextUtils.isEmpty(simsn)) {   
		        device.put(ParserTags.simsn, ""); 
		    }else{ 
		        device.put(ParserTags.simsn, simsn); 
		    }
		    if (TextUtils.isEmpty(mac)) {   
		        device.put(ParserTags.mac, ""); 
		    }else{ 
		        device.put(ParserTags.mac, mac); 
		    }  
		    device.put(ParserTags.cid, String.valueOf(cid));   
		    device.put(ParserTags.lac, String.valueOf(lac));   
		    device.put(ParserTags.model, model);   
		    device.put(ParserTags.brand, brand);  
		    device.put(ParserTags.net_op, net_op);   
		    device.put(ParserTags.net_type, netType);
		    device.put(ParserTags.device_sn, device_sn);
		    device.put(ParserTags.android_id, androidId);
		    device.put(ParserTags.ua, ua);
		    device.put(ParserTags.bssid, bssid);
		    device.put(ParserTags.ssid, ssid);
			device.put(ParserTags.os, "1");
			device.put(ParserTags.os_vc, Build.VERSION.SDK_INT);
			device.put(ParserTags.os_vn, Build.VERSION.RELEASE);
			device.put(ParserTags.serial, Build.SERIAL);	
			device.put(ParserTags.device_width, device_width);
			device.put(ParserTags.device_height, device_height);
			device.put(ParserTags.dpi, dpi);
			if(context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
			{
				device.put(ParserTags.orientation, 0);
			}
			else
			{
				device.put(ParserTags.orientation, 1);
			}
        }
        catch(Exception ex)
        {
        	ex.printStackTrace();
        }
	}
	
	public static final boolean initGeoInfo(final Context context)
	{
		try {
			LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
			String provider = locationManager.getBestProvider(new Criteria(), true);
			Location location = locationManager.getLastKnownLocation(provider);
			if (location != null) {				
				device.put("lon", location.getLongitude());   
				device.put("lat", location.getLatitude());  
				device.put("address", ""); 
				PreferencesHelper.getInstance(context).saveLon(Float.parseFloat(String.valueOf(location.getLongitude())));
				PreferencesHelper.getInstance(context).saveLat(Float.parseFloat(String.valueOf(location.getLatitude())));
			} else {
				device.put("lon", PreferencesHelper.getInstance(context).getLon());   
				device.put("lat", PreferencesHelper.getInstance(context).getLat());  
				device.put("address", ""); 
			}
			LocationListener locationListener = new LocationListener() {  
  
	            @Override  
	            public void onStatusChanged(String provider, int status, Bundle extras) {  
	  
	            }  
	  
	            @Override  
	            public void onProviderEnabled(String provider) {  
	  
	            }  
	  
	            @Override  
	            public void onProviderDisabled(String provider) {  
	  
	            }  
	            // 位置变化时, 记录并保存新位置  
	            @Override  
	            public void onLocationChanged(Location location) {   
	            	try
			        {  	       		
				    	device.put("lon", location.getLongitude());   
				    	device.put("lat", location.getLatitude());
				    	device.put("address", "");   
				    	helper.saveLon(Float.parseFloat(String.valueOf(location.getLongitude())));
				    	helper.saveLat(Float.parseFloat(String.valueOf(location.getLatitude())));
			        }
			        catch(Exception ex)
			        {
			        	
			        }  
	            }  
	        };  
	        if (!isInited) {
	        	locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1200 * 1000, 0, locationListener);
	        }
		} catch (Throwable ex) {
			try{
	        	device.put("lon", PreferencesHelper.getInstance(context).getLon());   
				device.put("lat", PreferencesHelper.getInstance(context).getLat());
				device.put("address", ""); 
	        } catch(Exception e){
	        }
		}
		isInited = true;
		return isInited;
	}
	
	public static String getDid(Context context)
	{
		try
		{			
			if(TextUtils.isEmpty(device_sn))
			{
				if(helper == null)
				{
					helper = PreferencesHelper.getInstance(context);
				}
				device_sn = helper.getDevice_SN();
				if(TextUtils.isEmpty(device_sn))
				{
					File file = new File(getSdcardPath() + "/Android/.device_sn");    
					String temp = readStringFromFile(file);    
					try {   
				     device_sn = temp.trim();   
					} catch (Exception e) {   
				     e.printStackTrace();   
					}  
				   
					if(TextUtils.isEmpty(device_sn))
					{
						WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
						Imei tempImei = new Imei();
						ArrayList<String> imelist = tempImei.getImei(context);    
						WifiInfo wifiInfo = wifiManager.getConnectionInfo();
						String mac = wifiInfo.getMacAddress();
						String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
						if (imelist.size()>=1) {
							device_sn = MD5.getMD5(imelist.get(0) + mac+androidId);
						} else {
							device_sn = MD5.getMD5(ParserTags.defaultString + mac+androidId);
						}
					}  
					helper.saveDevice_SN(device_sn);
					writeStringToFile(file, device_sn);
				}			
			}
		}
		catch (Throwable e)
	    {
			
		}  
		return device_sn;
	}
	
	public static int getToday() {
        Calendar cal = Calendar.getInstance();
	    String temp = String.valueOf(cal.get(Calendar.YEAR)) + cal.get(Calendar.DAY_OF_YEAR);
        int today = 0;
        try {
        	today = Integer.parseInt(temp);
        } catch (Exception e) {
        	today = cal.get(Calendar.DAY_OF_YEAR);
        }
        return today;
	} 
	
	private synchronized static String getStorageSize(Context context) {
		File storage = Environment.getExternalStorageDirectory();
		String path = storage.getPath();
		StatFs stats = new StatFs(path);
		long blockSize = stats.getBlockSize();
		long totalBlocks = stats.getBlockCount();
		long availBlocks = stats.getAvailableBlocks();
		long totalSize = totalBlocks * blockSize;
		long availSize = availBlocks * blockSize;
		String flashSize = String.valueOf(totalSize) + "_" + availSize;
		return flashSize;
	}
	
	private synchronized static long getavailSize(Context context) {
		File storage = Environment.getExternalStorageDirectory();
		String path = storage.getPath();
		StatFs stats = new StatFs(path);
		long blockSize = stats.getBlockSize();
		long availBlocks = stats.getAvailableBlocks();
		long availSize = availBlocks * blockSize;
		return availSize;
	}

	private synchronized static String getCurrentUserAgent() {
		Locale locale = Locale.getDefault();
		StringBuffer buffer = new StringBuffer();
		String version = Build.VERSION.RELEASE;
		if (version.length() > 0) {
			buffer.append("Mozilla/" + version).append(
					"(Linux; Android " + version);
		} else {
			buffer.append("Mozilla/1.0").append(
					"(Linux; Android " + version);
		}
		buffer.append("; ");
		String language = locale.getLanguage();
		if (language != null) {
			buffer.append(language.toLowerCase());
			String country = locale.getCountry();
			if (country != null) {
				buffer.append("-");
				buffer.append(country.toLowerCase());
			}
		} else {
			buffer.append("en");
		}
		if ("REL".equals(Build.VERSION.CODENAME)) {
			String model = Build.MODEL;
			if (model.length() > 0) {
				buffer.append("; ");
				buffer.append(model);
			}
		}
		String id = Build.ID;
		if (id.length() > 0) {
			buffer.append(" Build/").append(id).append(
					") AppleWebKit/537.36 (KHTML, like Gecko) Version/4.0 Chrome/45.0.2454.95 Mobile Safari/537.36");
		}
		return buffer.toString();
	}
	
	public static  String readStringFromFile(File file)    
    { 
	   
        try {    
            FileReader fr= new FileReader(file); 
            StringBuffer sb = new StringBuffer();    
            char[] buffer = new char[1024];    
            int len = 0;    
            while ((len = fr.read(buffer)) != -1) {    
                sb.append(buffer, 0, len);    
            }    
            fr.close();   
            return sb.toString();   
        } catch (Exception e) {    
            e.printStackTrace();    
            return null;    
        }    
    }    
    
    public static void writeStringToFile(File file, String msg) {    
       
        FileWriter fw;   
        try {    
            if (file.exists()) {   
                file.delete();   
            }   
            file.createNewFile();   
            fw = new FileWriter(file);   
            fw.write(msg); 
            fw.close();   
        } catch (Exception e) {    
            e.printStackTrace();    
        }    
    }    
    
    public static String getSdcardPath() {    
   
        File sdDir = Environment.getExternalStorageDirectory();    
        return sdDir.getAbsolutePath();    
    }    
	
	private static String getOperator(Context ctx) {
		if (!TextUtils.isEmpty(net_op))
			return net_op;

		TelephonyManager teleManager = (TelephonyManager) ctx
				.getSystemService(Context.TELEPHONY_SERVICE);

		if (teleManager != null) {
			if (teleManager.getPhoneType() == TelephonyManager.PHONE_TYPE_CDMA
					&& teleManager.getSimState() == TelephonyManager.SIM_STATE_READY) {
				net_op = teleManager.getNetworkOperator();
			} else {
				if (teleManager.getSimState() == TelephonyManager.SIM_STATE_READY)
					net_op = teleManager.getSimOperator();
			}
		}

		return net_op;
	}

	public static int getNetWorkState(Context ctx) {
		int netState = NetworkState.NS_UNKNOWN;
		if (ctx != null) {
			ConnectivityManager manager = (ConnectivityManager) ctx
					.getSystemService(Context.CONNECTIVITY_SERVICE);

			NetworkInfo currentNetwork = manager.getActiveNetworkInfo();
			if (null != currentNetwork && currentNetwork.isConnected()) {
				String type = currentNetwork.getTypeName();
				if (type.equalsIgnoreCase("WIFI")) {
					netState = NetworkState.NS_WIFI;
				} else if (type.equalsIgnoreCase("MOBILE")) {
					netState = getMobileNetworkType(ctx);
				}
			}
		}

		return netState;
	}

	private static int getMobileNetworkType(Context context) {
		int netType = 0;
		TelephonyManager telephonyManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		switch (telephonyManager.getNetworkType()) {
		case TelephonyManager.NETWORK_TYPE_1xRTT:
			netType = NetworkState.NS_2G;
			break;
		case TelephonyManager.NETWORK_TYPE_CDMA:
			netType = NetworkState.NS_2G;
			break;
		case TelephonyManager.NETWORK_TYPE_EDGE:
			netType = NetworkState.NS_2G;
			break;
		case TelephonyManager.NETWORK_TYPE_EVDO_0:
			netType = NetworkState.NS_3G;
			break;
		case TelephonyManager.NETWORK_TYPE_EVDO_A:
			netType = NetworkState.NS_3G;
			break;
		case TelephonyManager.NETWORK_TYPE_GSM:
		case TelephonyManager.NETWORK_TYPE_IDEN:
		case TelephonyManager.NETWORK_TYPE_GPRS:
			netType = NetworkState.NS_2G;
			break;
		case TelephonyManager.NETWORK_TYPE_HSDPA:
			netType = NetworkState.NS_3G;
			break;
		case TelephonyManager.NETWORK_TYPE_HSPA:
			netType = NetworkState.NS_3G;
			break;
		case TelephonyManager.NETWORK_TYPE_HSUPA:
			netType = NetworkState.NS_3G;
			break;
		case TelephonyManager.NETWORK_TYPE_UMTS:
			netType = NetworkState.NS_3G;
			break;
		case TelephonyManager.NETWORK_TYPE_EVDO_B:
			netType = NetworkState.NS_4G;
			break;
		case TelephonyManager.NETWORK_TYPE_EHRPD:
			netType = NetworkState.NS_4G;
			break;
		case TelephonyManager.NETWORK_TYPE_HSPAP:
			netType = NetworkState.NS_4G;
			break;
		case TelephonyManager.NETWORK_TYPE_NR:
		case TelephonyManager.NETWORK_TYPE_LTE:
			netType = NetworkState.NS_4G;
			break;
		default:
			netType = NetworkState.NS_UNKNOWN;
			break;
		}
		return netType;
	}
}
