/*
 * A Retrofit interface. Each method describes one HTTP request and returns an RxJava Observable
 * that sends the request when subscribed and emits the parsed answer once. The GET calls put
 * openid and token in the query string. The POST calls are form-encoded and send them as fields.
 * Nothing runs until a caller subscribes, so the caller also picks the threads.
 */
package com.torvatec.xiaoshihuoban.retrofit;

import com.torvatec.xiaoshihuoban.bean.BaseResult;
import com.torvatec.xiaoshihuoban.bean.ConfigResult;
import com.torvatec.xiaoshihuoban.bean.EditInfoResult;
import com.torvatec.xiaoshihuoban.bean.MusicResult;
import com.torvatec.xiaoshihuoban.bean.PayResult;
import com.torvatec.xiaoshihuoban.bean.ProxyCenterResult;
import com.torvatec.xiaoshihuoban.bean.SetRecommendResult;
import com.torvatec.xiaoshihuoban.bean.UserInfoResult;

import io.reactivex.Observable;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * The app's server API. Paths are relative to the base URL (RetrofitManager), so they resolve under
 * index.php/. Every answer carries code (1 = success) and msg; a wrong or empty openid/token gets a
 * code other than 1 and no data.
 */
public interface RemoteService {

    /**
     * Returns the categories whose ids are passed as tab_name to getEditInfo.
     */
    @GET("music/category")
    Observable<MusicResult> getMusicCategory(@Query("openid") String openid,
                                             @Query("token") String token);

    /**
     * type 4: music of the category whose id is tabName; type 3: background pictures (tabName "0").
     * page starts at 1.
     */
    @GET("edit/info")
    Observable<EditInfoResult> getEditInfo(@Query("openid") String openid,
                                           @Query("token") String token,
                                           @Query("type") int type,
                                           @Query("tab_name") String tabName,
                                           @Query("page") int page);

    /**
     * Shares getEditInfo's answer type, so search pages the same way: ask for page 1, then keep
     * adding one until currentPage equals last_page, e.g. pages 1, 2 and 3 when last_page is 3.
     */
    @GET("music/search")
    Observable<EditInfoResult> getSearchMusic(@Query("openid") String openid,
                                              @Query("token") String token,
                                              @Query("type") int type,
                                              @Query("keyword") String keyword,
                                              @Query("page") int page);

    /**
     * type 1: distribution account, type 2: agent account.
     */
    @GET("user/distribution")
    Observable<ProxyCenterResult> getDistribution(@Query("type") int type,
                                                  @Query("openid") String openid,
                                                  @Query("token") String token);

    /**
     * Retrofit URL-encodes form fields, so callers pass the code as typed.
     */
    @FormUrlEncoded
    @POST("user/recommend")
    Observable<SetRecommendResult> bindRecommend(@Field("code") String code,
                                                 @Field("openid") String openid,
                                                 @Field("token") String token);

    /**
     * The answer's data carries over_time in seconds and the int flags from UserBean.
     */
    @GET("user/info")
    Observable<UserInfoResult> getUserInfo(@Query("openid") String openid,
                                           @Query("token") String token);

    /**
     * The only call without openid and token, so it works before login.
     */
    @GET("config")
    Observable<ConfigResult> getConfig();

    /**
     * The answer holds only code and msg; the content is sent as a form field, so it is not
     * limited by URL length.
     */
    @FormUrlEncoded
    @POST("feedback")
    Observable<BaseResult> feedback(@Field("openid") String openid,
                                    @Field("token") String token,
                                    @Field("content") String content);

    /**
     * pay_type is passed through unchanged; paid in the answer says whether payment went through.
     */
    @FormUrlEncoded
    @POST("pay")
    Observable<PayResult> pay(@Field("openid") String openid,
                              @Field("token") String token,
                              @Field("pay_type") int payType);
}
