package com.torvatec.xiaoshihuoban.utils;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.torvatec.xiaoshihuoban.MyApplication;

public class ToastyUtil {

    /**
     * Shows a short toast with the app's context. Callable from any thread (e.g. a WebView's
     * JavaScript bridge); the toast is shown on the main thread.
     */
    public static void showShortInfo(String msg) {
        new Handler(Looper.getMainLooper()).post(() ->
                Toast.makeText(MyApplication.getContext(), msg, Toast.LENGTH_SHORT).show());
    }
}
