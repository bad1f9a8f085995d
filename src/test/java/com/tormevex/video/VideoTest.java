package com.tormevex.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.GeolocationPermissions;
import android.webkit.WebView;
import android.widget.ImageButton;

import com.tormevex.example.Host;
import com.tormevex.video.utils.MD5;
import com.tormevex.video.widget.VideoPlayerView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import okhttp3.mockwebserver.MockResponse;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class VideoTest {

    FakeAdServer server;
    final List<String> events = new ArrayList<String>();

    @Before
    public void setUp() throws Exception {
        server = new FakeAdServer().start();
        server.config = "{\"status\":true,\"video_skip\":false}";
        Host.setUpDevice(ConnectivityManager.TYPE_MOBILE, "MOBILE");
        TormeVexVideo.getInstance().init(Host.app(), "videokey", new VideoAdListener() {
            public void onVideoAdReady() { events.add("ready"); }
            public void onVideoAdFailed(String msg) { events.add("failed " + msg); }
            public void onVideoAdPlayFailed(String msg) { events.add("playFailed " + msg); }
            public void onVideoAdPlayProgress(int progressTime, int totalTime) { events.add("progress"); }
            public void onVideoAdPlayComplete() { events.add("complete"); }
            public void onVideoAdClose() { events.add("close"); }
        });
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
    }

    void waitFor(long advanceMs, final String event) {
        assertTrue(event + " in " + events, Host.pump(10000, advanceMs, new Host.Condition() {
            public boolean done() {
                return events.contains(event);
            }
        }));
    }

    static String videoAd(String videoUrl) {
        return "{\"code\":0,\"msg\":\"ok\",\"ad\":{\"adtype\":1,\"lpg\":\"http://ads.example/g.apk\",\"imp\":[\"http://ads.example/imp\"]},"
                + "\"video\":{\"video_url\":\"" + videoUrl + "\",\"duration\":3,\"html\":\"<html>end</html>\","
                + "\"video_start\":[\"http://ads.example/video_start\"],\"video_imp\":[\"http://ads.example/video_imp\"]},"
                + "\"adext\":{\"package\":\"com.game\",\"down_start\":[\"http://ads.example/down_start\"],"
                + "\"down_succ\":[\"http://ads.example/down_succ\"],\"install_start\":[\"http://ads.example/install_start\"]}}";
    }

    /** fetches the ad and waits for the cached video */
    File fetchVideo(String name) {
        server.ads.put(1, videoAd("http://ads.example/" + name));
        server.files.put("/" + name, FakeAdServer.bytes(new byte[] { 1, 2, 3 }));
        TormeVexVideo.getInstance().fetchedVideoAd();
        waitFor(0, "ready");
        assertTrue(TormeVexVideo.getInstance().isVideoReady());
        File file = new File(DownloadService.DL_PATH + MD5.getMD5("http://ads.example/" + name));
        assertEquals(3, file.length());
        return file;
    }

    static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void videoIsCachedPlayedAndClosed() {
        File file = fetchVideo("ad.mp4");
        assertEquals(1, server.adRequests(1));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()), new ShadowMediaPlayer.MediaInfo(3000, 0));

        TormeVexVideo.getInstance().playVideoAd();
        waitFor(500, "complete");
        assertTrue(events.toString(), events.indexOf("progress") > 0 && events.indexOf("progress") < events.indexOf("complete"));
        assertEquals(1, Collections.frequency(server.paths(), "/video_start"));
        assertTrue(Host.pump(5000, 0, new Host.Condition() {
            public boolean done() {
                return server.paths().contains("/imp") && server.paths().contains("/video_imp");
            }
        }));

        Activity player = Host.activities.get(0).get();
        assertEquals(VideoAdActivity.class, player.getClass());
        WebView endPage = find(player.findViewById(android.R.id.content), WebView.class);
        assertEquals(View.VISIBLE, ((View) endPage.getParent()).getVisibility());
        // the page is not given the device's location unasked
        final List<Boolean> allowed = new ArrayList<Boolean>();
        shadowOf(endPage).getWebChromeClient().onGeolocationPermissionsShowPrompt("http://ads.example", new GeolocationPermissions.Callback() {
            public void invoke(String origin, boolean allow, boolean retain) {
                allowed.add(allow);
            }
        });
        assertEquals("[false]", allowed.toString());
        // the end page's APK link downloads the app with the ad's pings, and closes the player; the page does not load it too
        assertTrue(shadowOf(endPage).getWebViewClient().shouldOverrideUrlLoading(endPage, "http://ads.example/g.apk"));
        waitFor(0, "close");
        server.waitForPaths("/down_start", "/g.apk", "/down_succ", "/install_start");
    }

    @Test
    public void anEmptyVideoUrlFails() {
        server.ads.put(1, videoAd(""));
        TormeVexVideo.getInstance().fetchedVideoAd();
        waitFor(0, "failed video url error");
    }

    @Test
    public void aFailedVideoDownloadIsRetriedThreeTimes() {
        server.ads.put(1, videoAd("http://ads.example/missing.mp4"));
        server.files.put("/missing.mp4", new MockResponse().setResponseCode(404));
        TormeVexVideo.getInstance().fetchedVideoAd();
        waitFor(0, "failed Video cache error");
        assertEquals(4, server.adRequests(1));
        assertEquals(4, Collections.frequency(server.paths(), "/missing.mp4"));
        assertFalse(TormeVexVideo.getInstance().isVideoReady());
    }

    @Test
    public void videoSkipShowsTheCloseButtonAtOnce() {
        server.config = "{\"status\":true,\"video_skip\":true}";
        TormeVexVideo.getInstance().init(Host.app(), "skipkey", TormeVexVideo.getInstance().getVideoAdListener());
        assertTrue(Host.pump(5000, 0, new Host.Condition() {
            public boolean done() {
                return ConfigureModule.getConfigureData("skipkey", "video_skip") != null;
            }
        }));
        File file = fetchVideo("skip.mp4");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()), new ShadowMediaPlayer.MediaInfo(30000, 0));
        TormeVexVideo.getInstance().playVideoAd();
        waitFor(100, "progress");
        Activity player = Host.activities.get(Host.activities.size() - 1).get();
        find(player.findViewById(android.R.id.content), ImageButton.class).performClick();
        waitFor(0, "close");
        assertFalse(events.contains("complete"));
        assertFalse(events.toString(), events.toString().contains("playFailed"));
    }

    @Test
    public void aPlayerErrorFailsThePlay() {
        File file = fetchVideo("broken.mp4");
        ShadowMediaPlayer.MediaInfo media = new ShadowMediaPlayer.MediaInfo(3000, 0);
        media.scheduleErrorAtOffset(1000, 1, 0);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()), media);
        TormeVexVideo.getInstance().playVideoAd();
        waitFor(500, "playFailed Video player error");
        assertFalse(events.contains("complete"));
    }

    @Test
    public void aVideoPlayedOnAnExistingSurfaceIsShownOnIt() {
        VideoPlayerView view = new VideoPlayerView(Host.app());
        SurfaceHolder surface = shadowOf(view).getFakeSurfaceHolder();
        view.surfaceCreated(surface);
        view.playAd("http://ads.example/shown.mp4");
        MediaPlayer player = ReflectionHelpers.getField(view, "mediaPlayer");
        assertSame(surface, ReflectionHelpers.getField(player, "mSurfaceHolder"));
    }
}
