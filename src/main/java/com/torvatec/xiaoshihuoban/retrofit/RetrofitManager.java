package com.torvatec.xiaoshihuoban.retrofit;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitManager {
    private static RemoteService service;
    private static String serviceUrl;

    /**
     * Returns one shared service for the base URL in the system property "app.server.url"; it is
     * built again only when that setting has changed since the last call.
     */
    public static synchronized RemoteService getRemoteService() {
        // Retrofit requires a base URL ending in '/', so relative endpoint paths resolve under
        // index.php/.
        String baseUrl = System.getProperty("app.server.url", "https://m.service-host.example/index.php/");
        if (service == null || !baseUrl.equals(serviceUrl)) {
            service = build(baseUrl).create(RemoteService.class);
            serviceUrl = baseUrl;
        }
        return service;
    }

    private static Retrofit build(String baseUrl) {
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
    }
}
