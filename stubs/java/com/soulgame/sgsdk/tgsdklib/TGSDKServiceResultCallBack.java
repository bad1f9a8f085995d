// Stand-in for the TGSDK ad SDK (an ad service, not rebuilt here): result of TGSDK.initialize.
package com.soulgame.sgsdk.tgsdklib;

import java.util.Map;

public interface TGSDKServiceResultCallBack {
    void onSuccess(Object result, Map<String, String> info);

    void onFailure(Object result, String error);
}
