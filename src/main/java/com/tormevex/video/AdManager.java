package com.tormevex.video;

import android.content.Context;

import java.io.File;

public final class AdManager {

    /** The instance. */
    private static AdManager instance = new AdManager();

    /**
     * Gets the instance.
     *
     * @return the single instance of AdManager
     */
    public static AdManager getInstance() {
        if (instance == null) {
            synchronized (AdManager.class) {
                if (instance == null) {
                    instance = new AdManager();
                }
            }
        }
        return instance;
    }

    public static long splashLastUpdate;
    public static long interstLastUpdate;

    @Override
    protected void finalize() throws Throwable {
        super.finalize();

    }

    private boolean isInited = false;

    /**
     * Initializes the configuration for the given magic key and, once,
     * the app and device info.
     */
    public void initAdManager(Context ctx, String magicKey) {
        ConfigureModule.initConfigModule(ctx, magicKey);
        if (!isInited) {
            try {
                File mFilePath = new File(DownloadService.DL_PATH);
                if (!mFilePath.exists())
                    mFilePath.mkdirs();
                App.initAppInfo(ctx);
                Device.initDeviceInfo(ctx);
                if (Device.getNetWorkState(ctx) == Device.NetworkState.NS_WIFI) {
                    DownloadService.actionDownloadService(ctx, "e", null);
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
            isInited = true;
        }
    }
}
