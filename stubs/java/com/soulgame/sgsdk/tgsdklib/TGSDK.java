// Stand-in for the TGSDK ad SDK (an ad service, not rebuilt here). Plain behaviour:
// initialize and preload succeed, any non-empty scene id can be shown, and showing one
// tells the ad listener it showed and completed, the reward listener that it was earned,
// then closes. Lifecycle calls are only logged, under the tag "TGSDK".
package com.soulgame.sgsdk.tgsdklib;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.soulgame.sgsdk.tgsdklib.ad.ITGADListener;
import com.soulgame.sgsdk.tgsdklib.ad.ITGPreloadListener;
import com.soulgame.sgsdk.tgsdklib.ad.ITGRewardVideoADListener;

import java.util.HashMap;

public class TGSDK {

    public static final String TAG = "TGSDK";

    private static ITGADListener adListener;
    private static ITGRewardVideoADListener rewardListener;

    public static void initialize(Activity activity, String appId, TGSDKServiceResultCallBack callBack) {
        Log.i(TAG, "initialize " + appId);
        callBack.onSuccess(appId, new HashMap<String, String>());
    }

    public static void setADListener(ITGADListener listener) {
        adListener = listener;
    }

    public static void setRewardVideoADListener(ITGRewardVideoADListener listener) {
        rewardListener = listener;
    }

    public static void preloadAd(Activity activity, ITGPreloadListener listener) {
        Log.i(TAG, "preloadAd");
        listener.onPreloadSuccess("preload");
    }

    public static boolean couldShowAd(String scene) {
        return scene != null && !scene.isEmpty();
    }

    public static void showAd(Activity activity, String scene) {
        Log.i(TAG, "showAd " + scene);
        if (adListener != null) {
            adListener.onShowSuccess(scene);
            adListener.onADComplete(scene);
        }
        if (rewardListener != null) {
            rewardListener.onADAwardSuccess(scene);
        }
        if (adListener != null) {
            adListener.onADClose(scene);
        }
    }

    public static void onStart(Activity activity) {
        Log.i(TAG, "onStart");
    }

    public static void onStop(Activity activity) {
        Log.i(TAG, "onStop");
    }

    public static void onPause(Activity activity) {
        Log.i(TAG, "onPause");
    }

    public static void onResume(Activity activity) {
        Log.i(TAG, "onResume");
    }

    public static void onDestroy(Activity activity) {
        Log.i(TAG, "onDestroy");
    }

    public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        Log.i(TAG, "onActivityResult " + requestCode + " " + resultCode);
    }

    public static void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        Log.i(TAG, "onRequestPermissionsResult " + requestCode);
    }
}
