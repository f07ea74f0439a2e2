/*
 * Builds the app's Retrofit service on first use, with Gson to read JSON and RxJava 2 call
 * adapters, and keeps it in a static field until release drops it so that the next
 * getRemoteService builds a new one.
 */
package com.torvatec.xiaoshihuoban.retrofit;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitManager {
    private static RemoteService service;
    public static RemoteService getRemoteService(){
        if(service==null){
            // The system property app.server.url, when set, replaces the built-in server address;
            // Retrofit rejects a base URL that does not end in "/".
            String baseUrl = System.getProperty("app.server.url", "https://m.service-host.example/index.php/");

            service = new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .build()
                    .create(RemoteService.class);
        }
        return service;
    }
    public static void release(){
        service = null;
    }
}
