/*
 * Keeps one lazily created thread pool for the app; after onDestroy, the next getService builds a
 * new one.
 */
package com.torvatec.xiaoshihuoban.Utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 *
 *  线程池管理
 */
public class ThreadUtil {

    private static ExecutorService service;

    public static ExecutorService getService(){
        // Ten fixed threads with an unbounded queue, so extra tasks wait instead of being
        // rejected.
        if(service == null) service = new ThreadPoolExecutor(10,10,1000, TimeUnit.MICROSECONDS,new LinkedBlockingQueue<Runnable>());
        return service;
    }

    public void excute(Runnable runnable){
        // Uses the field directly, so getService must have run first.
        service.execute(runnable);
    }

    public static void onDestroy(){
        if(service != null){
            service.shutdown();
            service = null;
        }
    }
}
