package com.tormevex.example;

import static org.junit.Assert.assertTrue;

import android.net.ConnectivityManager;
import android.os.Looper;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.ralrelia.tgsdk.BenzSDKWrapper;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the example against the ad server named by -Dtormevex.server (see README):
 * mvn -q test -Dtest=RunExample -Dtormevex.server=http://127.0.0.1:8080
 */
@RunWith(RobolectricTestRunner.class)
public class RunExample {

    @Test
    public void run() {
        assertTrue("set -Dtormevex.server", System.getProperty("tormevex.server") != null);
        Host.setUpDevice(ConnectivityManager.TYPE_WIFI, "WIFI");
        // the device plays any video for 3 s
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            public ShadowMediaPlayer.MediaInfo get(DataSource dataSource) {
                return new ShadowMediaPlayer.MediaInfo(3000, 0);
            }
        });

        System.out.println("== TormeVex SDK: ExampleActivity");
        Robolectric.buildActivity(ExampleActivity.class).setup().windowFocusChanged(true);
        Host.pump(20000, 0, new Host.Condition() {
            public boolean done() {
                return ExampleActivity.events.contains("banner onAdShow")
                        && ExampleActivity.events.contains("interstitial onInterstitialAdShow")
                        && ExampleActivity.events.contains("fullscreen onFullScreenAdShow")
                        && ExampleActivity.events.contains("video onVideoAdReady");
            }
        });
        // the video plays on the main looper's clock
        Host.pump(20000, 500, new Host.Condition() {
            public boolean done() {
                return ExampleActivity.events.contains("video onVideoAdPlayComplete");
            }
        });

        System.out.println("== cocos2d-x bridge: AppActivity");
        Robolectric.buildActivity(AppActivity.class).setup();
        BenzSDKWrapper.receiveJSData(10000, "{\"ad\":{\"appid\":\"example_app\",\"awardAdKey\":\"reward_scene\","
                + "\"videoAdKey\":\"video_scene\",\"picAdKey\":\"picture_scene\",\"bannerAdKey\":\"banner_scene\"}}");
        BenzSDKWrapper.receiveJSData(10001, "");
        BenzSDKWrapper.receiveJSData(10002, "");
        BenzSDKWrapper.receiveJSData(10003, "");
        shadowOf(Looper.getMainLooper()).idle();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(Cocos2dxJavascriptJavaBridge.TAG)) {
            System.out.println("script receives: " + item.msg);
        }
    }
}
