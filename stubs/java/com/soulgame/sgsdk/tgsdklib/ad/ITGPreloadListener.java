// Stand-in for the TGSDK ad SDK (an ad service, not rebuilt here): preload events.
package com.soulgame.sgsdk.tgsdklib.ad;

public interface ITGPreloadListener {
    void onPreloadSuccess(String msg);

    void onPreloadFailed(String scene, String error);

    void onCPADLoaded(String scene);

    void onVideoADLoaded(String scene);
}
