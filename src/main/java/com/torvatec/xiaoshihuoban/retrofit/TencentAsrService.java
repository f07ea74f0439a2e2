/*
 * Retrofit interface declaring one form-encoded POST to the relative path fcgi-bin/aai/aai_asrs,
 * with the response delivered as an RxJava Observable of TencentAsrResult. Each method parameter
 * becomes one form field named in its @Field annotation. The caller supplies every value,
 * including speech_chunk, seq, end, time_stamp, nonce_str and sign, so the interface itself adds
 * nothing to the request.
 */
package com.torvatec.xiaoshihuoban.retrofit;

import com.torvatec.xiaoshihuoban.bean.TencentAsrResult;

import io.reactivex.Observable;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface TencentAsrService {

    @FormUrlEncoded
    @POST("fcgi-bin/aai/aai_asrs")
    Observable<TencentAsrResult> getAsr(@Field("app_id") int appId,
                                        @Field("format") int format,
                                        @Field("rate") int rate,
                                        @Field("seq") int seq,
                                        @Field("len") int len,
                                        @Field("end") int end,
                                        @Field("speech_id") String speechId,
                                        @Field("speech_chunk") String speechChunk,
                                        @Field("time_stamp") int timeStamp,
                                        @Field("nonce_str") String nonceStr,
                                        @Field("sign") String sign);
}
