package com.tormevex.example;

import android.app.Activity;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.tormevex.video.AdBanner;
import com.tormevex.video.AdBannerListener;
import com.tormevex.video.FullScreenAd;
import com.tormevex.video.FullScreenAdListener;
import com.tormevex.video.InterstitialAd;
import com.tormevex.video.InterstitialAdListener;
import com.tormevex.video.R;
import com.tormevex.video.TormeVexVideo;
import com.tormevex.video.VideoAdListener;

import java.util.ArrayList;
import java.util.List;

/**
 * An app screen using the SDK as an app would: a banner in its layout (example/res), an interstitial shown
 * once ready, a full-screen ad in a container and a video ad played once ready.
 * Every listener callback is printed on a line of its own.
 */
public class ExampleActivity extends Activity {

    public static final String KEY = "example_key";
    public static final List<String> events = new ArrayList<String>();

    static void print(String event) {
        events.add(event);
        System.out.println(event);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.example_activity);

        AdBanner banner = (AdBanner) findViewById(R.id.banner);
        banner.setAdBannerListener(new AdBannerListener() {
            public void onAdShow(Object object) { print("banner onAdShow"); }
            public void onAdError(String string) { print("banner onAdError " + string); }
            public void onAdClick() { print("banner onAdClick"); }
            public void onAdClose() { print("banner onAdClose"); }
        });
        FrameLayout container = (FrameLayout) findViewById(R.id.container);

        final InterstitialAd interstitial = new InterstitialAd(this, KEY);
        interstitial.setInterstitialAdListener(new InterstitialAdListener() {
            public void onInterstitialAdReady() {
                print("interstitial onInterstitialAdReady");
                interstitial.showInterstitialAd(ExampleActivity.this);
            }
            public void onInterstitialAdShow() { print("interstitial onInterstitialAdShow"); }
            public void onInterstitialAdClick() { print("interstitial onInterstitialAdClick"); }
            public void onInterstitialAdClose() { print("interstitial onInterstitialAdClose"); }
            public void onInterstitialAdFailed(String msg) { print("interstitial onInterstitialAdFailed " + msg); }
        });
        interstitial.loadInterstitialAd();

        new FullScreenAd(this, container, KEY, new FullScreenAdListener() {
            public void onFullScreenAdShow() { print("fullscreen onFullScreenAdShow"); }
            public void onFullScreenAdDismiss() { print("fullscreen onFullScreenAdDismiss"); }
            public void onFullScreenAdFailed(String msg) { print("fullscreen onFullScreenAdFailed " + msg); }
        }, 5000);

        TormeVexVideo.getInstance().init(this, KEY, new VideoAdListener() {
            public void onVideoAdReady() {
                print("video onVideoAdReady");
                TormeVexVideo.getInstance().playVideoAd();
            }
            public void onVideoAdFailed(String msg) { print("video onVideoAdFailed " + msg); }
            public void onVideoAdPlayFailed(String msg) { print("video onVideoAdPlayFailed " + msg); }
            public void onVideoAdPlayProgress(int progressTime, int totalTime) {
                print("video onVideoAdPlayProgress " + progressTime + "/" + totalTime);
            }
            public void onVideoAdPlayComplete() { print("video onVideoAdPlayComplete"); }
            public void onVideoAdClose() { print("video onVideoAdClose"); }
        });
        TormeVexVideo.getInstance().fetchedVideoAd();
    }
}
