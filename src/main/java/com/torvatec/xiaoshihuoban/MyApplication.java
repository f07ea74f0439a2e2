package com.torvatec.xiaoshihuoban;

import android.app.Application;
import android.content.Context;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.torvatec.xiaoshihuoban.Utils.ConfigUtil;

public class MyApplication extends Application {

    /**
     * WeChat open platform app id the share and login requests are sent with.
     */
    public static final String APP_ID = "wx0000000000000000";

    public static IWXAPI mWxApi;

    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        registerToWx();
        // read once at the start, so that the screens and dialogs that show it find it
        ConfigUtil.loadConfig();
    }

    public static Context getContext() {
        return context;
    }

    /**
     * Registers the app with WeChat. Without a WeChat app on the device the api still exists and
     * sendReq simply answers false.
     */
    private void registerToWx() {
        mWxApi = WXAPIFactory.createWXAPI(this, APP_ID, true);
        mWxApi.registerApp(APP_ID);
    }
}
