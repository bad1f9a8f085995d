/*
 * Bridges a Cocos2d-x JavaScript game to the TGSDK ad SDK and the TyrantdbGameTracker. JS sends
 * numbered commands through receiveJSData, which runs commandHandle on the UI thread. The init
 * command parses JSON ad settings into the static placement fields and starts TGSDK. Show commands
 * check a placement before showing it, and ad outcomes go back to JS through sendJSData on the GL
 * thread. onCreate must run first because it stores the activity that every other method passes
 * on; the lifecycle methods forward activity events to the SDKs.
 */
package org.ralrelia.tgsdk;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.soulgame.sgsdk.tgsdklib.TGSDK;
import com.soulgame.sgsdk.tgsdklib.TGSDKServiceResultCallBack;
import com.soulgame.sgsdk.tgsdklib.ad.ITGADListener;
import com.soulgame.sgsdk.tgsdklib.ad.ITGPreloadListener;
import com.soulgame.sgsdk.tgsdklib.ad.ITGRewardVideoADListener;
import com.xindong.tyrantdb.TyrantdbGameTracker;

import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All state is static, so there is one shared configuration per process, and every method acts on
 * the activity stored by onCreate.
 */
public class BenzSDKWrapper {

    private static String TAG = "jswrapper";
    /**
     * Set only in onCreate and used by every later call as the context for TGSDK, the tracker and
     * thread dispatch.
     */
    private static Cocos2dxActivity app = null;

    /**
     * Placement keys stay empty strings until Initialize finds a non-empty value. A later
     * Initialize that omits a key keeps the earlier value.
     */
    private static String AD_APPID = "";
    private static String AD_REWARED = "";
    private static String AD_NONE_REWARED = "";
    private static String AD_FULLSCREEN = "";
    private static String AD_BANNER = "";




    /**
     * tapDbKey must be non-null; an empty key skips tracker initialization, while the activity is
     * still stored.
     */
    public static void onCreate(Cocos2dxActivity activity, Bundle savedInstanceState, String tapDbKey) {
        app = activity;
        //Tapdb
        if(!tapDbKey.isEmpty()) {
            TyrantdbGameTracker.init(app, tapDbKey, "android", "", false);
        }
    }


    /**
     * Expects a top-level "ad" object. Malformed JSON or a missing "ad" throws JSONException,
     * which is only logged, so InitSDK is not reached and the keys keep their old values.
     */
    public static void Initialize(String json){
        // Debug
        Log.i(TAG, "Initialize: " + json);


        try{
            // ====JSON数据结构ad：带有广告相关配置参数====
            JSONObject jsonObject = new JSONObject(json);
            JSONObject ad = jsonObject.getJSONObject("ad");

            // For example, {"ad":{"appid":"","awardAdKey":"r1"}} leaves AD_APPID unchanged and
            // sets AD_REWARED to "r1".
            if(ad.has("appid") && !ad.getString("appid").isEmpty()){
                AD_APPID = ad.getString("appid");
            }

            if(ad.has("awardAdKey") && !ad.getString("awardAdKey").isEmpty()){
                AD_REWARED = ad.getString("awardAdKey");
            }

            if(ad.has("picAdKey") && !ad.getString("picAdKey").isEmpty()){
                AD_FULLSCREEN = ad.getString("picAdKey");
            }

            if(ad.has("videoAdKey") && !ad.getString("videoAdKey").isEmpty()){
                // The JSON key videoAdKey fills the non-reward video placement, and picAdKey above
                // fills the fullscreen one.
                AD_NONE_REWARED = ad.getString("videoAdKey");
            }

            if(ad.has("bannerAdKey") && !ad.getString("bannerAdKey").isEmpty()){
                AD_BANNER = ad.getString("bannerAdKey");
            }

            // Debug
            Log.i(TAG, AD_BANNER + " ; " + AD_NONE_REWARED +" ; " + AD_FULLSCREEN + " ; "+ AD_REWARED);

            // 初始化TGSDK
            InitSDK();

        }catch (JSONException e){
            Log.i(TAG, e.toString());
        }
    }

    /**
     *  初始化广告回调监听器
     */
    public static void InitSDK(){
        // Ad listeners are registered only after initialization succeeds. On failure, InitSDK runs
        // again after 10000 ms on the main looper, and it repeats until a call succeeds. Each call
        // also runs preloadAd below at once, without waiting for the initialize result.
        TGSDK.initialize(app, AD_APPID, new TGSDKServiceResultCallBack() {
            @Override
            public void onSuccess(Object o, Map<String, String> map) {
                //激励视频广告事件监听
                TGSDK.setRewardVideoADListener(new ITGRewardVideoADListener() {
                    // 广告播放成功，可以给用户发放奖励 msg：视频广告的位置ID
                    @Override
                    public void onADAwardSuccess(String msg) {
                        Log.i(TAG, "onADAwardSuccess: TGSDK 奖励广告条件达成，可以向用户发放奖励 msg:" + msg);
                        // 通知JS
                        sendJSData(BenzSDKCommand.RESPONSE_CMD_SHOW_REWARD_VIDEO_AD, buildResult(BenzSDKCommand.RESULT_OK));
                    }
                    // 广告播放成功，不能给用户发放奖励，也不要调用其他奖励方法；err：错误信息
                    @Override
                    public void onADAwardFailed(String msg, String err) {
                        Log.i(TAG, "onADAwardFailed: TGSDK 奖励广告条件未达成，无法向用户发放奖励 msg:" + msg  + " error:" + err);
                        // 通知JS
                        sendJSData(BenzSDKCommand.RESPONSE_CMD_SHOW_REWARD_VIDEO_AD, buildResult(BenzSDKCommand.RESULT_FAIL));
                    }

                });

                //普通视频广告、插屏广告、banner广告事件监听
                TGSDK.setADListener(new ITGADListener() {
                    //广告播放成功 msg：视频广告的位置ID
                    @Override
                    public void onShowSuccess(String msg) {
                        Log.i(TAG, "onShowSuccess: TGSDK setADListener msg:" + msg);
                    }
                    //广告播放失败 msg：视频广告的位置ID; err：错误信息
                    @Override
                    public void onShowFailed(String msg, String err) {
                        Log.i(TAG, "onShowFailed: TGSDK setADListener msg:" + msg );
                        // 激励视频播放失败也要通知JS
                        if(AD_REWARED.equals(msg)){
                            sendJSData(BenzSDKCommand.RESPONSE_CMD_SHOW_REWARD_VIDEO_AD, buildResult(BenzSDKCommand.RESULT_FAIL));
                        }
                    }
                    // 广告播放完整结束 msg：视频广告的位置ID
                    @Override
                    public void onADComplete(String msg) {
                        Log.i(TAG, "onADComplete: TGSDK setADListener msg:" + msg );
                    }
                    //广告播放被用户点击跳转到广告连接 msg：视频广告的位置ID
                    @Override
                    public void onADClick(String msg) {
                        Log.i(TAG, "onADClick: TGSDK setADListener msg:" + msg );
                    }
                    //广告播放被用户点击叉掉
                    @Override
                    public void onADClose(String msg) {
                        Log.i(TAG, "onADClose: TGSDK setADListener msg:" + msg );
                    }
                });
            }
            @Override
            public void onFailure(Object o, String error) {
                Log.i(TAG, "onFailure:  TGSDK Initialize Failure <error:" + error + ">");
                //初始化失败重试
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        InitSDK();
                    }
                }, 10000);
            }
        });

        //初始化后预加载广告位配置
        TGSDK.preloadAd(app, new ITGPreloadListener() {
            @Override
            /*  表示广告配置获取成功
                    msg：这里是成功的返回结果，可忽略*/
            public void onPreloadSuccess(String msg) {
                Log.i(TAG, "onPreloadSuccess:  TGSDK  广告配置获取成功 <msg:" + msg + ">");
            }
            @Override
            /*  广告配置获取失败
                    msg：广告位的唯一标识；error：错误码*/
            public void onPreloadFailed(String msg, String error) {
                Log.i(TAG, "onPreloadSuccess:  TGSDK 广告配置获取失败 <error:" + error + ">");
            }
            @Override
            /*  表示静态插屏广告已就绪
                    msg：广告位ID*/
            public void onCPADLoaded(String msg) {
                Log.i(TAG, "onCPADLoaded:  TGSDK 静态插屏广告已就绪 <" + msg + ">");
            }
            @Override
            /*  表示视频广告（插屏视频广告和激励视频广告）已就绪
                    msg：广告位ID*/
            public void onVideoADLoaded(String msg) {
                Log.i(TAG, "onVideoADLoaded:  TGSDK 视频广告已就绪 <" + msg +">");
            }
        });
    }


    // 工具方法 从Map<String, String>转换成Json对象
    public static JSONObject Map2JsonObject(Map<String, String> map){
        // Null or empty input gives an empty object, and values are stored as strings under the
        // same keys. An exception from put ends the loop, and the object keeps the entries added
        // before it.
        JSONObject object = new JSONObject();
        if(map == null || map.isEmpty())
            return object;

        try {
            Set<String> set = map.keySet();
            Iterator<String> iterator = set.iterator();
            while (iterator.hasNext()) {
                String m = iterator.next();
                object.put(m, map.get(m));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return object;
    }

    // 工具方法 从Map<String, String>转换成Json对象
    public static JSONObject Map2JsonObject(Map<String, String> map, String msg){
        // Adds msg on top of the map entries. For example, {a=1} with "x" gives
        // {"a":"1","msg":"x"}. A "msg" key in the map is overwritten, and a null msg leaves only
        // the map entries.
        JSONObject object = Map2JsonObject(map);
        if(msg != null)
            try {
                object.put("msg", msg);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        return object;
    }
    /**
     * 接收JS层发送过来的消息
     * @param type  消息类型，根据不同的类型处理不同的事情
     * @param content  消息内容
     * */
    public static void receiveJSData(final int type, final String content) {
        // Commands run on the UI thread, where the TGSDK calls in commandHandle are made.
        // Exceptions are caught and logged instead of being thrown out of the posted Runnable.
        app.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Debug
                    Log.i(TAG, "Receive JS Data Type:" + type + " Content:" + content);
                    commandHandle(type, content);
                } catch (Exception e) {
                    Log.e(TAG, "receiveJSData", e);
                }
            }
        });
    }

    /**
     * 发送消息到JS环境
     * @param type   发送消息类型
     * @param content 发送消息内容
     */
    public static void sendJSData(final int type,  final String content){
        // The call is evaluated on the GL thread, where the JS engine runs. The content is
        // URL-encoded before it goes into a double-quoted JS literal, so a quote becomes %22 and
        // cannot end the literal; the JS receiver gets the encoded form.
        app.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                try{
                    // Debug
                    Log.i(TAG, "Send JS Data Type:" + type + " Content:" + content);
                    Cocos2dxJavascriptJavaBridge.evalString("window.benzPlatform.receiveData(" + type + ", \"" + URLEncoder.encode(content, "UTF-8") + "\")");
                }catch (Exception e){
                    Log.e(TAG, "sendJSData", e);
                }
            }
        });
    }

    /*
    * 和JS交互的回调，根据接收到的命令执行不同的操作
    * */
    private static void commandHandle(int type, String content){
        Log.i(TAG, "type:" + type + "  content :" + content);

        // An unknown type matches no case, so nothing happens and JS gets no reply.
        switch (type){
            // 初始化SDK配置
            case BenzSDKCommand.CMD_SDK_INIT: Initialize(content);
                break;
            // 显示激励广告
            case BenzSDKCommand.CMD_SHOW_REWARD_VIDEO_AD:{
                // When the reward placement is not ready, JS is answered with RESULT_FAIL at once.
                // Otherwise the answer comes later from the listeners set in InitSDK.
                if(TGSDK.couldShowAd(AD_REWARED)){
                    TGSDK.showAd(app, AD_REWARED);
                }else{
                    sendJSData(BenzSDKCommand.RESPONSE_CMD_SHOW_REWARD_VIDEO_AD, buildResult(BenzSDKCommand.RESULT_FAIL));
                }
            }
            break;
            // 视频广告、插屏广告显示
            case BenzSDKCommand.CMD_SHOW_NONE_REWARD_VIDEO_AD:{
                // Prefers the non-reward video placement and falls back to the fullscreen one. No
                // branch sends a reply to JS.
                if(TGSDK.couldShowAd(AD_NONE_REWARED)){
                    Log.i(TAG, "AD_NONE_REWARED:" + AD_NONE_REWARED);
                    TGSDK.showAd(app,AD_NONE_REWARED);
                }else if(TGSDK.couldShowAd(AD_FULLSCREEN)){
                    Log.i(TAG, "AD_FULLSCREEN:" + AD_FULLSCREEN);
                    TGSDK.showAd(app,AD_FULLSCREEN);
                }else{
                    Log.i(TAG, "Not ads to show");
                }
            }
            break;
            // 显示插页广告
            case BenzSDKCommand.CMD_SHOW_FULL_SCREEN_AD:{
                // When the placement is not ready, this case does nothing and sends no reply, and
                // the banner case below works the same way.
                if(TGSDK.couldShowAd(AD_FULLSCREEN)){
                    TGSDK.showAd(app,AD_FULLSCREEN);
                }
            }
            break;
            // 显示banner广告
            case BenzSDKCommand.CMD_SHOW_BANNER_AD:{
                if(TGSDK.couldShowAd(AD_BANNER)){
                    TGSDK.showAd(app,AD_BANNER);
                }
            }
            break;

        }
    }

    protected static String buildResult(int result){
        // Produces a one-field object such as {FIELD_RESULT: result}. Any exception from put is
        // swallowed, and the string then is "{}".
        JSONObject retObject = new JSONObject();

        try {
            retObject.put(BenzSDKCommand.FIELD_RESULT, result);
        }catch (Exception e){}


        return retObject.toString();
    }


    /**
     * The lifecycle methods pass the stored activity to TGSDK. onStop and onResume also pass it to
     * the tracker.
     */
    public static void onStart() {
        TGSDK.onStart(app);
    }

    public static void onStop() {
        TGSDK.onStop(app);
        TyrantdbGameTracker.onStop(app);
    }

    public static void onPause() {
        TGSDK.onPause(app);
    }

    public static void onResume() {
        TGSDK.onResume(app);
        TyrantdbGameTracker.onResume(app);
    }

    public static void onDestroy() {
        TGSDK.onDestroy(app);
    }

    /**
     * Forwards activity results to TGSDK with the stored activity, not the caller's.
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        TGSDK.onActivityResult(app, requestCode, resultCode, data);
    }

    /**
     * Forwards permission results to TGSDK unchanged.
     */
    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        TGSDK.onRequestPermissionsResult(app, requestCode, permissions, grantResults);
    }

}
