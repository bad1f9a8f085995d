package com.tormevex.example;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.webkit.WebView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

/**
 * The host's part of running the SDK under Robolectric (what Android itself would do):
 * grants permissions, gives a network, runs the main looper, loads the pages of web views, and
 * builds the activities and services that the SDK starts. Used by the example and the tests.
 */
public class Host {

    public interface Condition {
        boolean done();
    }

    /** every activity and service intent the app started, in order */
    public static final List<Intent> startedActivities = new ArrayList<Intent>();
    public static final List<Intent> startedServices = new ArrayList<Intent>();
    /** the app's activities the host runs; a finishing one is destroyed */
    public static final List<ActivityController<?>> activities = new ArrayList<ActivityController<?>>();

    /**
     * Web views load each page they are given (on the main looper), as a device would;
     * a javascript: url runs in the page and loads none. robolectric.properties names this shadow.
     */
    @Implements(WebView.class)
    public static class HostWebView extends ShadowWebView {
        @Implementation
        protected void loadUrl(String url) {
            if (url.startsWith("javascript:")) {
                performNoPageLoadClientCallbacks();
            } else {
                performSuccessfulPageLoadClientCallbacks();
            }
            super.loadUrl(url);
        }

        @Implementation
        protected void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
            performSuccessfulPageLoadClientCallbacks();
            super.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
        }
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The device: the app's permissions granted, and a connected network of the given type (ConnectivityManager.TYPE_*). */
    public static void setUpDevice(int networkType, String networkName) {
        shadowOf(app()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        NetworkInfo network = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, networkType, 0,
                true, NetworkInfo.State.CONNECTED);
        ReflectionHelpers.setField(network, "mTypeName", networkName);
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(network);
    }

    /**
     * Runs the host until the condition holds or timeoutMs of real time pass; each round moves the
     * main looper's clock on by advanceMs. Returns whether the condition held.
     */
    public static boolean pump(long timeoutMs, long advanceMs, Condition condition) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(advanceMs));
            startComponents();
            if (condition.done()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                return false;
            }
        }
    }

    @SuppressWarnings("unchecked")
    private static void startComponents() {
        Intent intent;
        while ((intent = shadowOf(app()).getNextStartedActivity()) != null) {
            startedActivities.add(intent);
            Class<?> cls = appClass(intent);
            if (cls != null) {
                activities.add(Robolectric.buildActivity((Class<? extends Activity>) cls, intent).setup().windowFocusChanged(true));
            }
        }
        for (ActivityController<?> controller : new ArrayList<ActivityController<?>>(activities)) {
            if (controller.get().isFinishing()) {
                activities.remove(controller);
                controller.pause().stop().destroy();
            }
        }
        while ((intent = shadowOf(app()).getNextStartedService()) != null) {
            startedServices.add(intent);
            Class<?> cls = appClass(intent);
            if (cls != null) {
                Robolectric.buildService((Class<? extends Service>) cls, intent).create().startCommand(0, 1);
            }
        }
    }

    private static Class<?> appClass(Intent intent) {
        try {
            return intent.getComponent() == null ? null : Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            return null;
        }
    }
}
