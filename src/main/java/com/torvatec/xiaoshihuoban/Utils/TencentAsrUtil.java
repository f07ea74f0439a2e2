/*
 * Sends a recorded PCM file to a remote speech-recognition HTTP API one piece at a time. getParams
 * cuts the audio into files, Base64-encodes each, and emits them from an Observable on an IO
 * thread a quarter second apart. getAsrRersult turns each emitted chunk into a signed parameter
 * set and sends it through the Retrofit service. All chunks of one run share a random speech id
 * and carry their byte offset; the service's replies and errors are only logged.
 */
package com.torvatec.xiaoshihuoban.Utils;

import com.torvatec.xiaoshihuoban.activity.VideoMakeActivity;
import com.torvatec.xiaoshihuoban.bean.AudioCutFrameInfo;
import com.torvatec.xiaoshihuoban.bean.TencentAsrResult;
import com.torvatec.xiaoshihuoban.retrofit.RetrofitManager;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

public class TencentAsrUtil {
    public static  final String URL = "https://api.ai.qq.com/";
    private static final String APPKEY = "YOUR_APP_KEY";
    private static final int APPID = 0;

    public static void getParams(){
        Observable<AudioCutFrameInfo> observable = new Observable<AudioCutFrameInfo>() {
            @Override
            protected void subscribeActual(Observer<? super AudioCutFrameInfo> observer) {
                // Reads audio.pcm from VideoMakeActivity.AUDIO_DIC and writes the pieces under its
                // pcmpice subfolder.
                List<File> list = AudioFileUtil.cutPcm(new File(VideoMakeActivity.AUDIO_DIC,"audio.pcm"),new File(VideoMakeActivity.AUDIO_DIC,"/pcmpice"));
                int seq = 0;
                // A single 13-character random id is attached to every chunk of this run.
                String id = generateString(13);
                for(int i = 0; i < list.size(); i++){
                    File file = list.get(i);
                    String str = EncodeUtil.base64EncodeFile(file);

                    AudioCutFrameInfo cutFrameInfo = new AudioCutFrameInfo();
                    cutFrameInfo.setData(str);
                    // Only the final piece is flagged as the end of the stream.
                    if(i == (list.size() - 1)){
                        cutFrameInfo.setEnd(true);
                    }else{
                        cutFrameInfo.setEnd(false);
                    }
                    cutFrameInfo.setSpeech_id(id);
                    // seq is the chunk's byte offset within the whole audio; pieces of 6400, 6400
                    // and 3000 bytes get seq 0, 6400 and 12800.
                    cutFrameInfo.setSeq(seq);
                    seq += file.length();
                    cutFrameInfo.setLen((int)file.length());
                    cutFrameInfo.setSpeech_id(id);
                    observer.onNext(cutFrameInfo);
                    try {
                        // Pauses 250 ms between chunks on the IO thread, which spaces out the
                        // requests that onNext triggers.
                        Thread.sleep(250);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        };
        // subscribeOn moves both the cutting and the onNext calls onto an IO thread; the observer
        // does nothing on error or completion.
        observable.subscribeOn(Schedulers.io()).subscribe(new Observer<AudioCutFrameInfo>() {
            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onNext(AudioCutFrameInfo audioCutFrameInfo) {
                getAsrRersult(audioCutFrameInfo);
            }

            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onComplete() {
            }
        });
    }

    private static void getAsrRersult(AudioCutFrameInfo audioCutFrameInfo){
        // format 1 and rate 16000 are the same for every chunk.
        Map<String,Object> map = new HashMap<>();
        map.put("app_id",APPID);
        map.put("format",1);
        map.put("rate",16000);
        map.put("seq",audioCutFrameInfo.getSeq());
        map.put("len",audioCutFrameInfo.getLen());
        if(audioCutFrameInfo.isEnd()){
            map.put("end",1);
        }else{
            map.put("end",0);
        }
        map.put("speech_id",audioCutFrameInfo.getSpeech_id());
        map.put("speech_chunk",audioCutFrameInfo.getData());
        // time_stamp is in whole seconds; time and nonce are kept in locals because the request
        // below must send the same values that were signed.
        int time = (int) (System.currentTimeMillis() / 1000);
        map.put("time_stamp",time);
        String nonce = generateString(15);
        map.put("nonce_str",nonce);
        // sign starts as "", so it is present in the map but is skipped by the empty-value check
        // when the signing string is built.
        map.put("sign","");
        // 按键名排序拼接参数，末尾加上app_key后取MD5作为签名
        Set<String> keys = map.keySet();
        List<String> list = new ArrayList<>(keys);
        // Sorted keys run app_id, end, format, len, nonce_str, rate, seq, sign, speech_chunk,
        // speech_id, time_stamp; each non-empty value is URL-encoded as UTF-8 and appended as
        // key=value&.
        Collections.sort(list);
        StringBuilder stringBuilder = new StringBuilder();
        for(int i = 0; i < list.size(); i++){
        if(!map.get(list.get(i)).equals("")){
            try {
                String paramValue = URLEncoder.encode(map.get(list.get(i)).toString(),"UTF-8");
                stringBuilder.append(list.get(i) + "=" + paramValue + "&");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
    }

        // The app key ends the string but is never sent as a parameter; the uppercase MD5 of the
        // whole string is the signature.
        stringBuilder.append("app_key=" + APPKEY);
        String bstrSign = EncodeUtil.md5(stringBuilder.toString()).toUpperCase();
        // The signature is stored in the map, but the request below takes its values as arguments
        // rather than from the map.
        map.put("sign",bstrSign);
        // Arguments follow the service method's order: app id, format, rate, seq, len, end flag (1
        // for the last chunk), speech id, Base64 data, time stamp, nonce and signature.
        RetrofitManager.getAsrTencentService().getAsr(APPID
                ,1,16000,audioCutFrameInfo.getSeq(),audioCutFrameInfo.getLen(),audioCutFrameInfo.isEnd()?1:0,audioCutFrameInfo.getSpeech_id()
                ,audioCutFrameInfo.getData(),time,nonce,bstrSign)
                .subscribe(new Observer<TencentAsrResult>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(TencentAsrResult tencentAsrResult) {
                        LogUtil.e("pcm",tencentAsrResult.toString());
                    }

                    @Override
                    public void onError(Throwable e) {
                        LogUtil.e("pcm","error:" + e.getMessage());
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * 62 characters: the digits, then lowercase, then uppercase letters.
     */
    public static final String ALLCHAR = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";
    /**
     * Each of the length characters is drawn uniformly from ALLCHAR using a new Random; a length
     * of 0 returns "".
     */
    public static String generateString(int length) {
        StringBuffer sb = new StringBuffer();
        Random random = new Random();
        for (int i = 0; i < length; i++) {
            sb.append(ALLCHAR.charAt(random.nextInt(ALLCHAR.length())));
        }
        return sb.toString();
    }
}
