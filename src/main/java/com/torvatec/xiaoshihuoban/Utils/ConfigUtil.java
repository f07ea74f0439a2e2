package com.torvatec.xiaoshihuoban.Utils;

import android.os.Looper;

import com.torvatec.xiaoshihuoban.bean.ConfigBean;
import com.torvatec.xiaoshihuoban.bean.ConfigResult;
import com.torvatec.xiaoshihuoban.retrofit.RetrofitManager;

import java.util.concurrent.atomic.AtomicBoolean;

import io.reactivex.schedulers.Schedulers;

/**
 * The app's config from the server (share texts and picture, service contact, VIP price), read
 * once and kept.
 */
public class ConfigUtil {

    private static final String TAG = "ConfigUtil";

    private static volatile ConfigBean config = new ConfigBean();
    private static volatile boolean loaded;
    private static final AtomicBoolean loading = new AtomicBoolean(false);

    /**
     * Never null. Until the server has answered, the fields are empty: on the main thread the
     * fetch runs in the background, on another thread the call waits for it.
     */
    public static ConfigBean getConfigInfo() {
        if (!loaded) {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                loadConfig();
            } else {
                loadConfigNow();
            }
        }
        return config;
    }

    /**
     * Starts a fetch in the background unless one is running.
     */
    public static void loadConfig() {
        if (!loading.compareAndSet(false, true)) {
            return;
        }
        RetrofitManager.getRemoteService().getConfig()
                .subscribeOn(Schedulers.io())
                .subscribe(result -> {
                    setResult(result);
                    loading.set(false);
                }, e -> {
                    LogUtil.e(TAG, "config failed: " + e.getMessage());
                    loading.set(false);
                });
    }

    private static void loadConfigNow() {
        try {
            setResult(RetrofitManager.getRemoteService().getConfig().blockingFirst());
        } catch (Exception e) {
            LogUtil.e(TAG, "config failed: " + e.getMessage());
        }
    }

    private static void setResult(ConfigResult result) {
        if (result.getCode() == 1 && result.getData() != null) {
            config = result.getData();
            loaded = true;
        } else {
            LogUtil.e(TAG, "config refused: " + result.getMsg());
        }
    }
}
