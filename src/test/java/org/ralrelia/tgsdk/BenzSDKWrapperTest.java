package org.ralrelia.tgsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.tormevex.example.AppActivity;

import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class BenzSDKWrapperTest {

    static List<String> logs(String tag) {
        List<String> messages = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }

    static List<String> script(int type, String content) {
        ShadowLog.clear();
        BenzSDKWrapper.receiveJSData(type, content);
        shadowOf(Looper.getMainLooper()).idle();
        return logs(Cocos2dxJavascriptJavaBridge.TAG);
    }

    @Test
    public void theGamesActivityStartsTapDbAndHandsOnItsLifecycle() {
        Robolectric.buildActivity(AppActivity.class).setup().pause().stop().destroy();
        assertEquals("[init example_tapdb_key android, onResume, onStop]", logs("TyrantdbGameTracker").toString());
        assertEquals("[onStart, onResume, onPause, onStop, onDestroy]", logs("TGSDK").toString());
    }

    @Test
    public void scriptCommandsShowAdsAndAnswerTheReward() {
        Robolectric.buildActivity(AppActivity.class).setup();
        String failed = "[window.benzPlatform.receiveData(20001, \"%7B%22result%22%3A0%7D\")]";
        String rewarded = "[window.benzPlatform.receiveData(20001, \"%7B%22result%22%3A1%7D\")]";
        assertEquals(failed, script(10001, "").toString());

        assertEquals("[]", script(10000, "{\"ad\":{\"appid\":\"app\",\"awardAdKey\":\"reward\",\"videoAdKey\":\"\","
                + "\"picAdKey\":\"picture\",\"bannerAdKey\":\"banner\"}}").toString());
        assertTrue(logs("TGSDK").contains("initialize app"));
        assertEquals(rewarded, script(10001, "").toString());
        assertTrue(logs("TGSDK").contains("showAd reward"));

        script(10002, "");
        assertTrue(logs("TGSDK").contains("showAd picture"));
        script(10003, "");
        assertTrue(logs("TGSDK").contains("showAd banner"));
    }
}
