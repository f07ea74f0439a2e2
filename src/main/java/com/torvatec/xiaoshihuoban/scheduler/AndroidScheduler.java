package com.torvatec.xiaoshihuoban.scheduler;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

import io.reactivex.Scheduler;
import io.reactivex.schedulers.Schedulers;

/**
 * RxJava scheduler that runs its work on the Android main thread.
 */
public class AndroidScheduler {

    /**
     * Work is posted to the main looper, in order.
     */
    public static Scheduler mainThread() {
        Handler handler = new Handler(Looper.getMainLooper());
        Executor executor = handler::post;
        return Schedulers.from(executor);
    }
}
