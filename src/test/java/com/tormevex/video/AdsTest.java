package com.tormevex.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import com.tormevex.example.Host;
import com.tormevex.video.utils.DatabaseUtils;
import com.tormevex.video.utils.PreferencesHelper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    FakeAdServer server;
    Activity activity;
    final List<String> events = new ArrayList<String>();

    @Before
    public void setUp() throws Exception {
        server = new FakeAdServer().start();
        Host.setUpDevice(ConnectivityManager.TYPE_MOBILE, "MOBILE");
        Host.startedActivities.clear();
        Host.startedServices.clear();
        activity = Robolectric.buildActivity(Activity.class).setup().windowFocusChanged(true).get();
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
    }

    void waitFor(final String event) {
        assertTrue(event + " in " + events, Host.pump(5000, 0, new Host.Condition() {
            public boolean done() {
                return events.contains(event);
            }
        }));
    }

    /** waits until the key's config is stored */
    void fetchConfig(final String key) {
        assertTrue(Host.pump(5000, 0, new Host.Condition() {
            public boolean done() {
                return ConfigureModule.getConfigureData(key, "status") != null;
            }
        }));
    }

    Intent downloadStarted() {
        assertTrue(Host.pump(5000, 0, new Host.Condition() {
            public boolean done() {
                return !Host.startedServices.isEmpty();
            }
        }));
        Intent download = Host.startedServices.remove(0);
        assertEquals("b", download.getAction());
        return download;
    }

    /** the close button of the banner's first ad frame */
    static ImageButton closeButton(AdBanner banner) {
        return (ImageButton) ((ViewGroup) ((ViewGroup) banner.viewSwitcher.getChildAt(0)).getChildAt(0)).getChildAt(1);
    }

    AdBanner banner(String key) {
        return listen(new AdBanner(activity, AdSize.Size_320X50, key));
    }

    AdBanner listen(AdBanner banner) {
        banner.setAdBannerListener(new AdBannerListener() {
            public void onAdShow(Object object) { events.add("show"); }
            public void onAdError(String string) { events.add("error " + string); }
            public void onAdClick() { events.add("click"); }
            public void onAdClose() { events.add("close"); }
        });
        return banner;
    }

    @Test
    public void bannerRequestsShowsAndSendsImpressions() {
        server.ads.put(2, FakeAdServer.ad(2, "http://ads.example/lp", "", ""));
        View screen = LayoutInflater.from(activity).inflate(R.layout.example_activity, null);
        AdBanner banner = listen((AdBanner) screen.findViewById(R.id.banner));
        activity.setContentView(screen);
        waitFor("show");
        assertEquals(1, server.adRequests(2));
        String request = "";
        for (RecordedRequest recorded : server.requests) {
            request += recorded.getPath().equals("/Api/AdTrack/index") ? recorded.getBody().clone().readUtf8() : "";
        }
        assertTrue(request, request.contains("\"magic_key\":\"example_key\"") && request.contains("\"adwidth\":320"));
        server.waitForPaths("/imp");
        assertEquals(1, banner.viewSwitcher.getChildCount());
        assertFalse(banner.frontWebView.getSettings().getAllowFileAccess());

        ImageButton close = closeButton(banner);
        close.performClick();
        assertEquals("[show, close]", events.toString());
        assertEquals(0, banner.viewSwitcher.getChildCount());
    }

    /** lets the requests made so far reach the server */
    void settle() {
        Host.pump(500, 0, new Host.Condition() {
            public boolean done() {
                return false;
            }
        });
    }

    void waitForAdRequests(final int adType, final int count) {
        assertTrue(Host.pump(5000, 0, new Host.Condition() {
            public boolean done() {
                return server.adRequests(adType) >= count;
            }
        }));
    }

    @Test
    public void bannerRefreshesEveryIntervalAndTwoMinutesAfterClose() {
        server.ads.put(2, FakeAdServer.ad(2, "http://ads.example/lp", "", ""));
        server.config = "{\"status\":true,\"frequency\":100,\"interval\":30}";
        banner("refreshkey");
        fetchConfig("refreshkey");
        final AdBanner banner = banner("refreshkey");
        activity.setContentView(banner);
        waitFor("show");
        ImageButton close = closeButton(banner);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(29));
        settle();
        assertEquals(1, server.adRequests(2));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        waitForAdRequests(2, 2);

        server.ads.put(2, FakeAdServer.ad(2, "http://ads.example/lp2", "", ""));
        close.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(119));
        settle();
        assertEquals(2, server.adRequests(2));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        waitForAdRequests(2, 3);
        // the new ad is the one shown
        assertTrue(Host.pump(5000, 0, new Host.Condition() {
            public boolean done() {
                return banner.viewSwitcher.getChildCount() > 0;
            }
        }));
        assertEquals("http://ads.example/lp2", ((AdWebView) ((ViewGroup) closeButton(banner).getParent()).getChildAt(0)).ad.lpg);
    }

    @Test
    public void aDetachedBannerStopsAndStartsAgainWhenAttachedAgain() {
        server.ads.put(2, FakeAdServer.ad(2, "http://ads.example/lp", "", ""));
        FrameLayout screen = new FrameLayout(activity);
        screen.addView(banner("attachkey"));
        AdBanner other = banner("attachkey");
        screen.addView(other);
        activity.setContentView(screen);
        waitForAdRequests(2, 2);
        // the banner left on screen goes on refreshing
        screen.removeView(other);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(21));
        waitForAdRequests(2, 3);
        assertFalse(events.toString(), events.contains("error This AdBanner is invisible"));
        screen.addView(other);
        waitForAdRequests(2, 4);
    }

    /** a new day: the day stored under key (in the SDK's preferences, kept from the first test's app) becomes yesterday */
    static void storeYesterday(String key) {
        Context context = ReflectionHelpers.getStaticField(PreferencesHelper.class, "context");
        context.getSharedPreferences("TormeVexAd", 0).edit().putInt(key, Device.getToday() - 1).commit();
    }

    @Test
    public void bannerObeysStatusAndDailyFrequency() {
        server.ads.put(2, FakeAdServer.ad(2, "http://ads.example/lp", "", ""));
        server.config = "{\"status\":false}";
        banner("offkey");
        fetchConfig("offkey");
        activity.setContentView(banner("offkey"));

        server.config = "{\"status\":true,\"frequency\":1}";
        banner("capkey");
        fetchConfig("capkey");
        PreferencesHelper.getInstance(activity).saveBannerTimes(0);
        PreferencesHelper.getInstance(activity).saveBLastTime();
        for (int i = 0; i < 3; i++) {
            activity.setContentView(banner("capkey"));
        }
        settle();
        // status false: none; frequency 1: the counter passes 1 after two requests
        assertEquals(2, server.adRequests(2));
        storeYesterday(PreferencesHelper.B_LASTTIME);
        activity.setContentView(banner("capkey"));
        settle();
        assertEquals(3, server.adRequests(2));
    }

    @Test
    public void interstitialObeysStatusAndDailyFrequency() {
        server.ads.put(3, FakeAdServer.ad(3, "http://ads.example/lp", "", ""));
        server.config = "{\"status\":false}";
        new InterstitialAd(activity, "interoff");
        fetchConfig("interoff");
        server.config = "{\"status\":true,\"frequency\":0}";
        new InterstitialAd(activity, "intercap");
        fetchConfig("intercap");
        PreferencesHelper.getInstance(activity).saveInterTimes(0);
        PreferencesHelper.getInstance(activity).saveILastTime();
        for (String key : new String[] { "interoff", "intercap", "intercap" }) {
            AdManager.interstLastUpdate = 0;
            new InterstitialAd(activity, key).loadInterstitialAd();
            settle();
        }
        assertEquals(1, server.adRequests(3));
        storeYesterday(PreferencesHelper.I_LASTTIME);
        AdManager.interstLastUpdate = 0;
        new InterstitialAd(activity, "intercap").loadInterstitialAd();
        settle();
        assertEquals(2, server.adRequests(3));
    }

    @Test
    public void interstitialLoadsShowsAndCloses() {
        server.ads.put(3, FakeAdServer.ad(3, "http://ads.example/lp", "", ""));
        // made with the application's context while offline, loaded once online
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        final InterstitialAd interstitial = new InterstitialAd(Host.app(), "interkey");
        Host.setUpDevice(ConnectivityManager.TYPE_MOBILE, "MOBILE");
        interstitial.setInterstitialAdListener(new InterstitialAdListener() {
            public void onInterstitialAdReady() { events.add("ready"); }
            public void onInterstitialAdShow() { events.add("show"); }
            public void onInterstitialAdClick() { events.add("click"); }
            public void onInterstitialAdClose() { events.add("close"); }
            public void onInterstitialAdFailed(String msg) { events.add("failed " + msg); }
        });
        interstitial.showInterstitialAd(activity);
        AdManager.interstLastUpdate = 0;
        interstitial.loadInterstitialAd();
        waitFor("ready");
        assertTrue(interstitial.isInterstitialAdReady());
        assertEquals(1, server.adRequests(3));

        interstitial.showInterstitialAd(activity);
        waitFor("show");
        server.waitForPaths("/imp");
        assertFalse(interstitial.isInterstitialAdReady());
        ViewGroup frame = (ViewGroup) interstitial.frontWebView.getParent();
        // a window of the activity's
        assertEquals(activity.getWindow().getDecorView().getWindowToken(),
                ((WindowManager.LayoutParams) ((View) frame.getParent()).getLayoutParams()).token);
        frame.getChildAt(1).performClick();
        interstitial.showInterstitialAd(activity);
        settle();
        assertEquals("[ready, show, close]", events.toString());
    }

    FullScreenAd fullScreen(ViewGroup container, String key) {
        return fullScreen(container, key, 5000);
    }

    final FullScreenAdListener fullScreenListener = new FullScreenAdListener() {
        public void onFullScreenAdShow() { events.add("show"); }
        public void onFullScreenAdDismiss() { events.add("dismiss"); }
        public void onFullScreenAdFailed(String msg) { events.add("failed " + msg); }
    };

    FullScreenAd fullScreen(ViewGroup container, String key, long timeout) {
        AdManager.splashLastUpdate = 0;
        return new FullScreenAd(activity, container, key, fullScreenListener, timeout);
    }

    @Test
    public void fullScreenTimesOutOrIsDismissed() throws Exception {
        final CountDownLatch answer = new CountDownLatch(1);
        server.server.setDispatcher(new Dispatcher() {
            public MockResponse dispatch(RecordedRequest request) throws InterruptedException {
                answer.await(10, TimeUnit.SECONDS);
                return server.dispatch(request);
            }
        });
        fullScreen(new FrameLayout(activity), "slowkey", 3000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals("[failed request >= 3000]", events.toString());
        events.clear();
        fullScreen(new FrameLayout(activity), "slowkey", 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals("[dismiss]", events.toString());
        // a load too soon after the last fails, and nothing follows
        events.clear();
        new FullScreenAd(activity, new FrameLayout(activity), "slowkey", fullScreenListener, 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals("[failed 请求过于频繁!]", events.toString());
        answer.countDown();

        shownAd(FakeAdServer.ad(2, "http://ads.example/lp", "", "")).dismiss();
        assertEquals("[show, dismiss]", events.toString());
    }

    @Test
    public void fullScreenShowsInItsContainerOrFailsWithTheServersMessage() {
        server.ads.put(4, FakeAdServer.ad(2, "http://ads.example/lp", "", ""));
        FrameLayout container = new FrameLayout(activity);
        activity.setContentView(container);
        FullScreenAd ad = fullScreen(container, "fullkey");
        waitFor("show");
        assertTrue(container.getChildAt(0) == ad.frontWebView);
        server.waitForPaths("/imp");
        assertEquals(1, server.adRequests(4));

        server.ads.put(4, "{\"code\":3,\"msg\":\"no fill\"}");
        fullScreen(container, "fullkey");
        waitFor("failed no fill");
    }

    /** a full-screen ad of the given answer, shown; returns its page's sqad interface */
    JavaScriptInterface shownAd(String answer) {
        server.ads.put(4, answer);
        events.clear();
        FullScreenAd ad = fullScreen(new FrameLayout(activity), "clickkey");
        waitFor("show");
        return (JavaScriptInterface) shadowOf(ad.frontWebView).getJavascriptInterface("sqad");
    }

    @Test
    public void clicksOpenTheLandingPageDownloadOrDeepLink() {
        shownAd(FakeAdServer.ad(2, "http://ads.example/lp", "", "")).adClick("http://ads.example/jsclick?x=IT_CLK_PNT_DOWN_X");
        server.waitForPaths("/click");
        server.waitForPaths("/jsclick?x=0.0");
        Intent landing = Host.startedActivities.get(0);
        assertEquals(AdActivity.class.getName(), landing.getComponent().getClassName());
        assertEquals("http://ads.example/lp", landing.getStringExtra("url"));

        shownAd(FakeAdServer.ad(1, "http://ads.example/game.apk", "", "com.game")).adClick("");
        assertEquals("http://ads.example/game.apk", DatabaseUtils.getRecord(activity, "", "com.game").getUrl());
        Intent download = downloadStarted();
        assertEquals("http://ads.example/game.apk", download.getStringExtra(ParserTags.lpg));
        assertEquals("com.game", download.getStringExtra(ParserTags.pkg));

        Intent deepLink = new Intent(Intent.ACTION_VIEW, Uri.parse("game://open"));
        ResolveInfo handler = new ResolveInfo();
        handler.activityInfo = new android.content.pm.ActivityInfo();
        handler.activityInfo.packageName = "com.game";
        handler.activityInfo.name = "Main";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(deepLink, handler);
        int started = Host.startedActivities.size();
        shownAd(FakeAdServer.ad(2, "http://ads.example/lp", "game://open", "")).adClick("");
        settle();
        List<String> opened = new ArrayList<String>();
        for (Intent intent : Host.startedActivities.subList(started, Host.startedActivities.size())) {
            opened.add(intent.getComponent() != null ? intent.getComponent().getShortClassName() : intent.getDataString());
        }
        assertTrue(opened.toString(), opened.contains("game://open") && !opened.contains(".AdActivity"));
    }

    @Test
    public void aFollowedApkLinkDownloads() {
        AdWebClient client = new AdWebClient(activity);
        client.setAd((Ad) new AdParser().parseInBackgroud(FakeAdServer.ad(2, "http://ads.example/lp", "", "com.link")));
        assertTrue(client.shouldOverrideUrlLoading(new WebView(activity), "http://ads.example/link.apk"));
        server.waitForPaths("/click");
        assertEquals("http://ads.example/link.apk", DatabaseUtils.getRecord(activity, "", "com.link").getUrl());
        Intent download = downloadStarted();
        assertEquals("http://ads.example/link.apk", download.getStringExtra(ParserTags.lpg));
    }

    @Test
    public void landingPageHandsApkLinksToTheDownloadService() {
        Intent intent = new Intent(activity, AdActivity.class).putExtra("url", "http://ads.example/lp").putExtra(ParserTags.pkg, "com.lp");
        AdActivity landing = Robolectric.buildActivity(AdActivity.class, intent).setup().get();
        WebView page = (WebView) ((ViewGroup) landing.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("http://ads.example/lp", shadowOf(page).getLastLoadedUrl());
        assertFalse(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "http://ads.example/more"));
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "http://ads.example/app.apk?v=2"));
        Intent download = shadowOf(Host.app()).getNextStartedService();
        assertEquals("b", download.getAction());
        assertEquals("http://ads.example/app.apk?v=2", download.getStringExtra(ParserTags.lpg));
        assertEquals("com.lp", download.getStringExtra(ParserTags.pkg));
        assertTrue(landing.isFinishing());
    }
}
