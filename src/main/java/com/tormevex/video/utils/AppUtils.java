/*
 * Answers three device questions: whether a package is installed, whether any activity resolves an
 * intent, and what the MD5 of a file's bytes is. Each helper keeps no state and turns lookup
 * failures into false or null instead of throwing.
 */
package com.tormevex.video.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.io.File;
import java.io.FileInputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.List;

public class AppUtils
{
	/**判断当前设备是否已安装指定包名软件
	 * @param pkgName
	 * @return 当设备已安装指定软件，返回true
	 */
    public static boolean isPackageInstalled(Context context, String pkgName)
    {
    	try
    	{
    		PackageManager manager = context.getPackageManager();
    		// getPackageInfo throws NameNotFoundException for an unknown package, and the catch
    		// turns that into false. The GET_ACTIVITIES flag only adds activity details that the
    		// result never reads.
    		PackageInfo info = manager.getPackageInfo(pkgName, PackageManager.GET_ACTIVITIES);
    		if (info != null)
    		{
    			return true;
    		}
    		else
    		{
    			return false;
    		}
    	}
    	catch (PackageManager.NameNotFoundException e)
    	{
    		return false;
    	}
    }
    
    /**
     * 判断设备是否可以处理 intent
     * @param context
     * @param intent
     * @return 有可处理的Activity时返回true
     */
    public static boolean deviceCanHandleIntent(Context context, Intent intent) 
    {
        try {
            // Flags of 0 also count activities without the default category. Any
            // NullPointerException in the query or in the emptiness check gives false.
            List<ResolveInfo> activities = context.getPackageManager().queryIntentActivities(intent, 0);
            if (activities.isEmpty()) {
                return false;
            } else {
                return true;
            }
        } catch (NullPointerException e) {
            return false;
        }
    }
    
    /** 
     * 计算文件的 MD5 值 
     * @param file 
     * @return 十六进制的MD5字符串，失败或不是文件时返回null
     */  
  public static String getFileMD5(File file) 
  {  
	    // A null file throws here, before the try block. Directories and missing paths return
	    // null.
	    if (!file.isFile()) 
	    {  
	        return null;  
	    }  
	    MessageDigest digest = null;  
	    FileInputStream in = null;  
	    byte buffer[] = new byte[1024];  
	    int len;  
	    try {  
	        digest = MessageDigest.getInstance("MD5");  
	        in = new FileInputStream(file);  
	        while ((len = in.read(buffer, 0, 1024)) != -1) 
	        {  
	            digest.update(buffer, 0, len);  
	        }  
	        in.close();  
	    } catch (Exception e) {  
	        e.printStackTrace();  
	        try {
	            // Closes the stream on the failure path, because the close inside the try is
	            // skipped when reading throws.
	            if (in != null) in.close();
	        } catch (Exception ex) {
	        }
	        return null;  
	    }  
	    BigInteger bigInt = new BigInteger(1, digest.digest());  
	    // BigInteger drops leading zero bytes, so %032x pads the result back to 32 lowercase hex
	    // digits. A digest starting with 0x0a would otherwise print only 31.
	    return String.format("%032x", bigInt);  
  }
}
