// Stand-in for cocos2d-x's Cocos2dxJavascriptJavaBridge (no script engine here):
// logs the script the game's JavaScript would run, under the tag "Cocos2dxJavascriptJavaBridge".
package org.cocos2dx.lib;

import android.util.Log;

public class Cocos2dxJavascriptJavaBridge {

    public static final String TAG = "Cocos2dxJavascriptJavaBridge";

    public static void evalString(String script) {
        Log.i(TAG, script);
    }
}
