// Stand-in for cocos2d-x's Cocos2dxActivity (the game engine is not rebuilt here):
// a plain Activity whose GL thread is the UI thread.
package org.cocos2dx.lib;

import android.app.Activity;

public class Cocos2dxActivity extends Activity {

    public void runOnGLThread(Runnable runnable) {
        runOnUiThread(runnable);
    }
}
