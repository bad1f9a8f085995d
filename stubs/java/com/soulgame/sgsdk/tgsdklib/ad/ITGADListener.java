// Stand-in for the TGSDK ad SDK (an ad service, not rebuilt here): events of a shown ad.
package com.soulgame.sgsdk.tgsdklib.ad;

public interface ITGADListener {
    void onShowSuccess(String scene);

    void onShowFailed(String scene, String error);

    void onADComplete(String scene);

    void onADClick(String scene);

    void onADClose(String scene);
}
