/*
 * Constants for an SDK command protocol: integer codes for initialization and for showing or
 * hiding ads, a response code, a result field key, and success and failure values.
 */
package org.ralrelia.tgsdk;

public class BenzSDKCommand {
    public final static String FIELD_RESULT="result";

    //sdk初始化
    public final static int CMD_SDK_INIT = 10000;
    //显示激励视频广告
    public final static int CMD_SHOW_REWARD_VIDEO_AD = 10001;
    //显示普通视频广告
    public final static int CMD_SHOW_NONE_REWARD_VIDEO_AD = 10002;
    //显示Banner广告
    public final static int CMD_SHOW_BANNER_AD = 10003;
    //显示插页广告
    public final static int CMD_SHOW_FULL_SCREEN_AD = 10004;
    //隐藏Banner广告
    public final static int CMD_HIDE_BANNER_AD = 10102;
    //响应 显示奖励广告
    public final static int RESPONSE_CMD_SHOW_REWARD_VIDEO_AD = 20001;


    /**
     * Result values: 1 means success and 0 means failure.
     */
    public final static int RESULT_OK = 1;
    public final static int RESULT_FAIL = 0;
}
