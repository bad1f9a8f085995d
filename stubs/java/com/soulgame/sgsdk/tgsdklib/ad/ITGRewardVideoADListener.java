// Stand-in for the TGSDK ad SDK (an ad service, not rebuilt here): reward of a reward video.
package com.soulgame.sgsdk.tgsdklib.ad;

public interface ITGRewardVideoADListener {
    void onADAwardSuccess(String scene);

    void onADAwardFailed(String scene, String error);
}
