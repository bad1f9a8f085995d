// Stand-in for the TapDB tracker (an analytics service, not rebuilt here): each call is only logged,
// under the tag "TyrantdbGameTracker".
package com.xindong.tyrantdb;

import android.app.Activity;
import android.util.Log;

public class TyrantdbGameTracker {

    public static final String TAG = "TyrantdbGameTracker";

    public static void init(Activity activity, String appId, String channel, String version, boolean isTest) {
        Log.i(TAG, "init " + appId + " " + channel);
    }

    public static void onResume(Activity activity) {
        Log.i(TAG, "onResume");
    }

    public static void onStop(Activity activity) {
        Log.i(TAG, "onStop");
    }
}
