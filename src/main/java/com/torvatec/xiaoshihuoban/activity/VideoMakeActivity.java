/*
 * Records a spoken take for a video and hands the audio to StyleEditActivity through
 * StyleEditManager. A press on the record button starts a three-second count-down on the
 * main-thread handler, which leads to startRecord, and a second press or a 60-second timer calls
 * stopRecord. There are two recording paths. In the speech EventManager path, the asr events count
 * time by volume ticks, cut the take into segments, append audio to audio.pcm and split the
 * recognized text in dealResult. In the AudioRecordHelper path, the helper writes ifly.pcm and the
 * stop callback turns it into a WAV. The record button always picks the helper path, and the
 * shared state field decides which buttons work and whether a stop callback may leave the screen.
 */
package com.torvatec.xiaoshihuoban.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.baidu.speech.EventListener;
import com.baidu.speech.EventManager;
import com.baidu.speech.EventManagerFactory;
import com.torvatec.xiaoshihuoban.R;
import com.torvatec.xiaoshihuoban.Utils.AsrAliHelper;
import com.torvatec.xiaoshihuoban.Utils.AudioFileUtil;
import com.torvatec.xiaoshihuoban.Utils.AudioRecordHelper;
import com.torvatec.xiaoshihuoban.Utils.DateUtil;
import com.torvatec.xiaoshihuoban.Utils.DialogUtil;
import com.torvatec.xiaoshihuoban.Utils.FileUtil;
import com.torvatec.xiaoshihuoban.Utils.LogUtil;
import com.torvatec.xiaoshihuoban.Utils.StringUtil;
import com.torvatec.xiaoshihuoban.Utils.StyleEditManager;
import com.torvatec.xiaoshihuoban.Utils.VideoUtil;
import com.torvatec.xiaoshihuoban.asr.RecogResult;
import com.torvatec.xiaoshihuoban.bean.AsrCutCharac;
import com.torvatec.xiaoshihuoban.bean.AsrCutResult;
import com.torvatec.xiaoshihuoban.bean.AsrTempResult;
import com.torvatec.xiaoshihuoban.views.VoiceView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.lansosdk.videoeditor.LanSongFileUtil;
import com.yanzhenjie.permission.AndPermission;

import es.dmoral.toasty.Toasty;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 产生MV功能页
 */
public class VideoMakeActivity extends BaseActivity {
    // 倒计时
    private static final int COUNT = 1;
    /**
     * Shares the START_RECORD case in the handler, so it also starts a recording, and only when
     * the state is idle.
     */
    private static final int ADD_VOLUME = 2;
    // 开始录音
    private static final int START_RECORD = 3;

    // 状态
    private static final int STATE_IDEL = 0;           // 空闲
    /**
     * Of these states, STATE_RECORDING and STATE_RECORDING_OVER drive the flow, and idle gates the
     * menu buttons and START_RECORD.
     */
    private static final int STATE_PREPARE = 1;        // 准备录音
    private static final int STATE_RECORDING = 2;      // 录音中
    private static final int STATE_RECORDING_OVER = 3; // 录音结束
    /**
     * Any state numbered STATE_RECORDING_OVER or higher stops the asr.volume case from counting
     * time.
     */
    private static final int STATE_ASR_READTIME_OVER = 4;

    /**
     * The asr.partial case only checks for this state to log a segment result.
     */
    private static final int STATE_UPLOAD_PCM_CUT = 5;


    @BindView(R.id.img_import)
    ImageView imgImport;
    @BindView(R.id.cl_import)
    ConstraintLayout clImport;
    @BindView(R.id.img_found)
    ImageView imgFound;
    @BindView(R.id.img_record)
    ImageView imgRecord;
    @BindView(R.id.cl_found)
    ConstraintLayout clFound;
    @BindView(R.id.cl_menu)
    ConstraintLayout clMenu;
    @BindView(R.id.img_arrow)
    ImageView imgArrow;

    @BindView(R.id.tv_count)
    TextView tvCount;
    @BindView(R.id.rl_count)
    RelativeLayout rlCount;
    @BindView(R.id.et)
    EditText et;

    @BindView(R.id.rl_result)
    RelativeLayout rlResult;
    @BindView(R.id.tv_replay)
    TextView tvReplay;
    @BindView(R.id.tv_rerecord)
    TextView tvRerecord;
    @BindView(R.id.tv_next)
    TextView tvNext;
    @BindView(R.id.voice_view)
    VoiceView voiceView;
    @BindView(R.id.rl_loading)
    RelativeLayout rlLoading;
    @BindView(R.id.img)
    ImageView img;

    @BindView(R.id.tv_next_step)
    TextView tvNextStep;


    /**
     * Runs on the main looper, so the count-down and START_RECORD touch views on the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case STATE_IDEL:

                    break;
                // startPrepare shows "3" and sends arg1 = 2 after one second. This case then shows
                // 2, then 1, each one second apart, and at 0 hides the count-down and asks to
                // start recording, so the wait is three seconds in all.
                case COUNT:
                    int time = msg.arg1;
                    if (time > 0) {
                        tvCount.setText(time + "");
                        Message next = handler.obtainMessage();
                        next.what = COUNT;
                        next.arg1 = time - 1;
                        // Each tick schedules the next one. onDestroy removes all pending
                        // messages, which ends the chain.
                        handler.sendMessageDelayed(next, 1000);
                    } else {
                        rlCount.setVisibility(View.INVISIBLE);
                        handler.sendEmptyMessage(START_RECORD);
                    }
                    break;
                case ADD_VOLUME:
                case START_RECORD:  //开始录音
                    // The state check stops a second recording from starting on top of one that is
                    // running or waiting for its result.
                    if (state == STATE_IDEL) {
                        startRecord();
                    }
                    break;

            }
        }
    };
    // 标记状态
    private int state;

    /**
     * True from the moment recording starts until it is stopped. The record button reads it to
     * choose between starting and stopping.
     */
    private boolean startRecord;
    // The running take's 60-second auto-stop.
    private Runnable autoStop;
    // The WAV of a take whose text came while the screen was away; onResume goes on with it.
    private volatile String pendingWavPath;


    //声音总时长
    private long timeSpeechCurrent;
    /**
     * Milliseconds of quiet volume ticks in a row, at 200 per tick whose percent is under 20. It
     * goes back to 0 on a loud tick.
     */
    private long timeTotalSilence;


    /**
     * Simulated time, in milliseconds, at which the current segment began. 0 means no segment
     * start has been marked yet.
     */
    private long newSpeechTagStartTime;
    /**
     * Copied from speechCurrentResult when a segment is cut. It is written but not read here.
     */
    private String newSpeechTagCurrentResult = "";

    /**
     * Latest partial recognition text, overwritten on every partial event.
     */
    private String speechCurrentResult = "";


    //音量不低于20的次数
    private int voice20Count;

    private int cutPcmIndex;

    /**
     * Segments cut from the take by silence gaps, in time order. The final recognition result
     * closes the last one, and dealResult gives each one its text.
     */
    private List<AsrCutResult> asrCutResults = new ArrayList<>();

    //识别结果
    private String asrResult;


    /**
     * The final result with punctuation, kept next to the stripped asrResult.
     */
    private String asrTrueResult;
    /**
     * Working copy of the stripped result. The cut methods take each matched segment text out of
     * the front of it.
     */
    private String dealResult;


    //音频缓存文件
    private File audioFile;
    private static final String TAG = VideoMakeActivity.class.getCanonicalName();

    /**
     * Records to AUDIO_DIC/ifly.pcm on the helper recording path.
     */
    private AudioRecordHelper audioHelper;

    private boolean comeFromVideo;
    //检测到开始说话的时间
    private long detectorSpeechTime;
    //百度语音识别
    private EventManager asr;
    /**
     * Kept so onDestroy can unregister it from the asr manager.
     */
    private EventListener asrListener;
    private String tempResult;
    /**
     * Partial results with their time since speech was detected. They are collected here but not
     * read.
     */
    private List<AsrTempResult> asrTempResults = new ArrayList<>();
    /**
     * One entry per character of the stripped final result. A character's cutTag tells which
     * segment it belongs to, and -1 means none yet.
     */
    private List<AsrCutCharac> listResultCharac;
    /**
     * Picks the recording path. The record button sets METHOD_IFLY before each take.
     */
    private int method;
    public static final int METHOD_BAIDU=1;
    public static final int METHOD_IFLY=2;
    public static final int METHOD_ALI=3;

    /**
     * Folder on external storage for both PCM files. It needs the storage permission that
     * initPermission asks for.
     */
    public static final String AUDIO_DIC = Environment
            .getExternalStorageDirectory().getAbsolutePath() + "/videopartner/audio";
    public static final String AUDIO_FILENAME = "audio.pcm";
    public static final String AUDIO_IFLY = "ifly.pcm";

    /**
     * Passed to the helper's start call with the volume listener.
     */
    private static final int AUDIO_FRAME = 10;


    /**
     * Views must be bound before init loads the thumbnail into imgImport, and initAsr must run
     * before any asr event can be handled.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setStateBarTheme(STATE_BAR_DARK);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_make);
        ButterKnife.bind(this);
        initPermission();
        initViews();
        init();
        initAsr();
        // Asks for a token ahead of time, passing a null listener.
        AsrAliHelper.getToken(getApplicationContext(),null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Returning to this screen puts the state back to idle, so the menu buttons and
        // START_RECORD work again. A take still recording or waiting for its text keeps its state.
        if (state != STATE_RECORDING && state != STATE_RECORDING_OVER) {
            rlLoading.setVisibility(View.GONE);
            resetState();
        }
        // The stop callback set pendingWavPath because the screen was not shown at that time. If
        // the take was not dropped in the meantime, this goes on to the style editor now.
        if (pendingWavPath != null && state == STATE_RECORDING_OVER) {
            rlLoading.setVisibility(View.GONE);
            StyleEditManager.getManager().setSourceMusicPath(pendingWavPath);
            startActivity(new Intent(this, StyleEditActivity.class));
            resetState();
            finish();
        }
        // Cleared on every resume, so an old path is never used for a later take.
        pendingWavPath = null;
    }

    /**
     * 获取语音录制权限
     */
    @Override
    public void initPermission() {
        // Only asks and reports. Recording itself asks for permissions again in onViewClicked and
        // startRecord.
        AndPermission.with(this)
                .runtime()
                .permission("android.permission.RECORD_AUDIO",
                        "android.permission.RECORD_AUDIO",
                        "android.permission.ACCESS_NETWORK_STATE",
                        "android.permission.INTERNET",
                        "android.permission.READ_PHONE_STATE",
                        "android.permission.WRITE_EXTERNAL_STORAGE"
                )
                .onGranted(permissions -> {
                    LogUtil.e(TAG, "获取到权限：");
                })
                .onDenied(permissions -> {
                    Toast.makeText(this, "请授予权限", Toast.LENGTH_LONG).show();
                })
                .start();
    }


    /**
     * Creates the recognizer and its listener. Recognition events arrive by name, and each case
     * below reads the JSON in params.
     */
    private void initAsr() {
        asr = EventManagerFactory.create(this, "asr");
        asrListener = new EventListener() {
            @Override
            public void onEvent(String name, String params, byte[] data, int offset, int length) {
                JSONObject jsonObject;
                int errCode;
                String errDesc;
                RecogResult recogResult;
                switch (name) {
                    case "asr.ready":
                        Log.e("tag", "引擎就绪：----");
                        // Starts each recognition with an empty result.
                        tempResult = "";
                        break;
                    case "asr.begin":
                        Log.e("tag", "检测到开始说话：");
                        // Wall-clock start of speech, used to time partial results.
                        detectorSpeechTime = System.currentTimeMillis();
                        break;
                    case "asr.partial":
                        recogResult = RecogResult.parseJson(params);
                        String[] results_recognition = recogResult.getResultsRecognition();
                        // A final result closes the take only while the state is still recording,
                        // and the state then moves to STATE_RECORDING_OVER, so a later final
                        // result is only stored in tempResult.
                        if (recogResult.isFinalResult()) {
                            Log.e("tag", "识别结果：" + results_recognition[0]);
                            tempResult=results_recognition[0];
                            if (state == STATE_UPLOAD_PCM_CUT) {
                                Log.e("tag", "分段识别结果：" + results_recognition[0]);
                            }
                            if (state == STATE_RECORDING) {
                                asrResult = results_recognition[0];
                                // The last segment runs from the current start mark to the current
                                // simulated time, with the volume tick count gathered since the
                                // previous cut.
                                AsrCutResult asrCutResult = new AsrCutResult();
                                asrCutResult.setStartTime(newSpeechTagStartTime);
                                asrCutResult.setEndTime(timeSpeechCurrent);
                                asrCutResult.setVoice20Count(voice20Count);
                                asrCutResults.add(asrCutResult);
                                LogUtil.e("tag", "语音总时长：" + timeSpeechCurrent);
                                state = STATE_RECORDING_OVER;
                                LogUtil.e("tag", asrResult);
                                asrTrueResult=asrResult;
                                // \p{P} matches Unicode punctuation. Stripping it leaves one
                                // character for each spoken syllable that the cut methods can
                                // place.
                                dealResult = asrResult.replaceAll("\\p{P}", "");

                                asrResult=asrResult.replaceAll("\\p{P}", "");
                                // Each character starts with the cutTag that AsrCutCharac gives
                                // it, and the cut methods read -1 as unassigned.
                                listResultCharac = new LinkedList<>();
                                for (int i = 0; i < asrResult.length(); i++) {
                                    AsrCutCharac asrCutCharac = new AsrCutCharac();
                                    asrCutCharac.setCharac(String.valueOf(asrResult.charAt(i)));
                                    listResultCharac.add(asrCutCharac);
                                }
                            }
                        } else if (recogResult.isPartialResult()) {
                            AsrTempResult asrTempResult = new AsrTempResult();
                            asrTempResult.setResult(results_recognition[0]);
                            // The time of a partial result is measured from the asr.begin event.
                            asrTempResult.setTime(System.currentTimeMillis() - detectorSpeechTime);
                            speechCurrentResult = results_recognition[0];

                            asrTempResults.add(asrTempResult);
                            Log.e("tag", "临时识别结果：" + params);
                        } else {
                            recogResult.isNluResult();
                        }
                        break;
                    case "asr.audio":

                        LogUtil.e("tag", "回调数据长度：" + length + "-- offset:" + offset);
                        // Audio is kept only while recording, and only if initPcmFile made the
                        // file first. Each chunk opens the file in append mode and closes it
                        // again, so chunks pile up in order.
                        if (state == STATE_RECORDING) {
                            File file = new File(AUDIO_DIC, AUDIO_FILENAME);
                            if (file.exists()) {
                                try {
                                    FileOutputStream fos = new FileOutputStream(file, true);
                                    fos.write(data, offset, length);
                                    fos.close();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                        break;
                    case "asr.finish":
                        // Shown whatever the outcome. The error path hides it again.
                        tvNextStep.setVisibility(View.VISIBLE);
                        try {
                            jsonObject = new JSONObject(params);
                            errCode = jsonObject.optInt("error");
                            errDesc = jsonObject.optString("desc");
                            if (rlLoading != null && rlLoading.isShown()) {
                                rlLoading.setVisibility(View.GONE);
                            }

                            // Error code 0 means the recognition succeeded and dealResult moves on
                            // to the editor. Any other code, or a missing "error" key read as 0 by
                            // optInt, decides the branch.
                            if (errCode == 0) {
                                Log.e("tag", "识别结束：" + params);
                                dealResult();

                            } else {
                                LogUtil.e("tag", "识别结束：没有结果");
                                Toast.makeText(VideoMakeActivity.this,"未识别成功："+errDesc,Toast.LENGTH_LONG).show();
                                // Puts the screen back to its pre-recording look and sends
                                // asr.stop.
                                endRecordForError();
                                tempResult="";
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    case "asr.volume":
                        // Once the take is over, volume ticks no longer move the clock or the
                        // segment marks.
                        if (state >= STATE_RECORDING_OVER) {
                            return;
                        }

                        // Each volume event counts as 200 ms. The take's length and all segment
                        // times are built from this count, not from a clock.
                        timeSpeechCurrent += 200;
                        LogUtil.e("tag", "time :" + DateUtil.getTime(timeSpeechCurrent, "ss:SS") + "---音量：" + params.toString());
                        try {
                            JSONObject volumeJson = new JSONObject(params);
                            //音量百分比
                            int volumePercent = volumeJson.optInt("volume-percent");
                            voiceView.addVolume(volumePercent);

                            // A percent under 20 counts as silence, and 400 ms of it (two ticks)
                            // counts as a pause between sentences.
                            if (volumePercent < 20) {
                                timeTotalSilence = timeTotalSilence + 200;
                            } else {
                                if (timeTotalSilence >= 400) {
                                    //根据音量的间隔确定句子
                                    if (asrCutResults.size() == 0) {
                                        // At the first pause before any segment exists, this marks
                                        // where speech starts. It returns before the silence count
                                        // is cleared or the tick is counted.
                                        if (newSpeechTagStartTime == 0) {
                                            newSpeechTagStartTime = timeSpeechCurrent;
                                            return;
                                        }
                                    }
                                    //确定分割句子
                                    if (newSpeechTagStartTime > 0 && timeSpeechCurrent - newSpeechTagStartTime > 1500) {
                                        // A segment is cut only after more than 1500 ms since its
                                        // start. For example, a start of 1000 and a current time
                                        // of 3000 gives a segment from 700 to 2700, both moved
                                        // back by 300 ms, and the start never goes below 0.
                                        AsrCutResult asrCutResult = new AsrCutResult();
                                        asrCutResult.setStartTime(newSpeechTagStartTime - 300 > 0 ? newSpeechTagStartTime - 300 : 0);
                                        asrCutResult.setEndTime(timeSpeechCurrent - 300);
                                        asrCutResult.setVoice20Count(voice20Count);
                                        asrCutResults.add(asrCutResult);

                                        // The next segment starts at this tick, and its volume
                                        // count starts again from 0 before the increment below.
                                        newSpeechTagStartTime = timeSpeechCurrent;
                                        newSpeechTagCurrentResult = speechCurrentResult;

                                        voice20Count = 0;
                                    }
                                }

                                timeTotalSilence = 0;
                                // Counts loud ticks in the current segment. That count is later
                                // used as its share of the text.
                                voice20Count++;

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        break;
                    case "asr.long-speech.finish":
                        Log.e("tag", "长语音识别结束--总时间：" + timeSpeechCurrent);
                        break;
                    default:
                        break;
                }
            }
        };

        // The listener must be registered before asr.start is sent, or early events are lost.
        asr.registerListener(asrListener);
    }

    /**
     * Called when recognition fails. It clears the recording flag, stops the meter and the
     * recognizer, and brings the menu buttons back.
     */
    private void endRecordForError() {
        startRecord=false;
        voiceView.stop();
        asrStop();
        tvNextStep.setVisibility(View.GONE);
        clImport.setVisibility(View.VISIBLE);
        clFound.setVisibility(View.VISIBLE);
        imgRecord.setImageResource(R.mipmap.img_videomake_record);
    }

    /**
     * 分割识别结果
     */
    private void cutResult(AsrCutResult asrCutResult, boolean isLastSentence) {
        //判断是否存在未结束句
        boolean hasNoPartOfSentence = false;
        // lastCutTag is the index of the segment to start sharing untagged characters from, and
        // noTagCount is how many characters are still untagged.
        int lastCutTag=0;
        int noTagCount=0;
        // The segment's own text is looked up in the remaining dealResult. Characters from its
        // position to its end are tagged with this segment's index. Earlier untagged characters
        // are counted, and lastCutTag keeps the last tag seen before them.
        if (!asrCutResult.getResult().equals("") && dealResult.contains(asrCutResult.getResult())) {
            // The position is looked up in the full stripped text, while the check above uses the
            // shrinking dealResult.
            int index = asrResult.indexOf(asrCutResult.getResult());
            int noTagStartIndex=-1;
            for (int i = 0; i < index + asrCutResult.getResult().length(); i++) {
                // Characters from the match position to the end of the segment text get this
                // segment's index. Earlier characters are only counted.
                if (i >= index) {
                    listResultCharac.get(i).setCutTag(asrCutResult.getCutIndex());
                } else {
                    if (listResultCharac.get(i).getCutTag() > -1) {
                        lastCutTag=listResultCharac.get(i).getCutTag();
                    } else {
                        //非一般情况，有未结束的句
                        noTagCount++;
                        hasNoPartOfSentence = true;
                        if (noTagStartIndex==-1) {
                            //标记起始
                            noTagStartIndex = i;
                        }

                    }
                }
            }
        } else if (isLastSentence) {
            int noTagStartIndex=-1;
            // The last segment with no matched text scans the whole list instead, counting every
            // untagged character.
            for (int i = 0; i < listResultCharac.size(); i++) {
                if (listResultCharac.get(i).getCutTag() > -1) {
                    lastCutTag=listResultCharac.get(i).getCutTag();
                } else {
                    noTagCount++;
                    hasNoPartOfSentence = true;
                    if (noTagStartIndex==-1) {
                        noTagStartIndex = i;
                    }
                }
            }
        }
        // Untagged characters are handed out, in text order, to segments lastCutTag through
        // asredItemIndex. Each segment's share is scaled by its voice20Count, and the last segment
        // takes the remaining count.
        if (hasNoPartOfSentence) {
            //时间比例处理
            int asredItemIndex=asrCutResult.getCutIndex();
            // A segment whose text was matched already tagged its own characters, so the sharing
            // stops at the segment before it.
            if (dealResult.contains(asrCutResult.getResult())) {
                asredItemIndex--;
            }

            // The weight of each segment is its voice20Count when it has no text, or its text
            // length when it has one.
            int tmpCount=0;
            for (int i = lastCutTag; i <= asredItemIndex; i++) {
                AsrCutResult temp=asrCutResults.get(i);
                if (temp.getResult().equals("")) {
                    tmpCount+=temp.getVoice20Count();
                } else {
                    tmpCount+= temp.getResult().length();
                }
            }
            // Untagged characters per unit of weight. A zero total weight makes this a float
            // infinity or NaN.
            float perTime=noTagCount*1.0f /tmpCount;
            //分配未标记的字

            int tempCount;
            for (int i = lastCutTag; i <= asredItemIndex; i++) {
                AsrCutResult item = asrCutResults.get(i);

                // Math.round gives 0 for NaN and the int limit for very large floats, so the count
                // always fits in an int.
                tempCount=Math.round(item.getVoice20Count() * perTime);
                tmpCount-=tempCount;
                // The last segment in the range takes whatever weight tmpCount has left.
                if (i == asredItemIndex) {
                    tempCount=tmpCount;
                }
                if (tempCount > 0){

                    // Hands out characters front to back, skipping tagged ones, until this
                    // segment's count is used up or the list ends.
                    for (int index2 = 0; index2 < listResultCharac.size(); index2++) {
                        AsrCutCharac asrCutCharac = listResultCharac.get(index2);
                        if (asrCutCharac.getCutTag() == -1) {
                            asrCutCharac.setCutTag(i);
                            tempCount--;
                            if (tempCount == 0) {
                                break;
                            }
                        }

                    }


                }
            }
        }
        // replaceFirst reads the segment text as a regular expression, and removes its first match
        // from the working text.
        dealResult = dealResult.replaceFirst(asrCutResult.getResult(), "");

        LogUtil.e("tag", "替换处理结果" + dealResult);


    }

    /**
     * Sets each segment's finalResult as a string rather than tagging characters. Segments before
     * sentenceSerial that still have no finalResult share any text that comes before this
     * segment's match.
     */
    private void cutResult2(AsrCutResult asrCutResult, int sentenceSerial) {
        if (!asrCutResult.getResult().equals("") && dealResult.contains(asrCutResult.getResult())) {
            // dealResult shrinks as segments are handled, so the match is searched from its
            // current front.
            int index = dealResult.indexOf(asrCutResult.getResult());
            String preResult = dealResult.substring(0, index);


            // The last segment takes all the remaining text, including anything after its own
            // match.
            if (sentenceSerial == asrCutResults.size() - 1) {
                //当前句子为最后一句
                asrCutResult.setFinalResult(dealResult);
            } else {
                asrCutResult.setFinalResult(dealResult.substring(index, index + asrCutResult.getResult().length()));
            }
            //处理未定分句
            if (preResult != null && preResult.length() > 0) {
                //赋予未定结果
                int textLength = preResult.length();

                // The weight total counts only segments whose finalResult is still null. The
                // current segment was set just above, so it is left out.
                int tempAllCount = 0;
                for (int i = 0; i <= sentenceSerial; i++) {
                    AsrCutResult sentence = asrCutResults.get(i);
                    //取出现在未处理的List
                    if (sentence.getFinalResult() == null) {
                        tempAllCount += sentence.getVoice20Count();
                    }
                }

                // Each earlier unset segment takes text from the front of preResult in proportion
                // to its count. For example, a count of 2 out of a total of 6, with 6 characters,
                // gives round(2.0) = 2.
                int tempCount = 0;
                for (int i = 0; i < sentenceSerial; i++) {
                    AsrCutResult item = asrCutResults.get(i);
                    if (item.getFinalResult() == null) {
                        //按时间进行修改
                        //计算占比
                        float itemPercent = 1.0f * item.getVoice20Count() / tempAllCount;
                        String tempString = "";
                        tempCount = Math.round(itemPercent * textLength);
                        if (tempCount > 0) {
                            tempString = preResult.substring(0, tempCount - 1);
                            item.setFinalResult(tempString);
                        }
                        // The segment just before the current one is always given a finalResult,
                        // even an empty string, so none stays null.
                        if (i == sentenceSerial - 1) {
                            item.setFinalResult(tempString);
                        }
                        // Takes the piece off the front of preResult, so the next segment's piece
                        // starts where this one ended.
                        preResult = preResult.replaceFirst(tempString, "");
                    }


                }


            }

        } else {
            //当前句子为最后一句
            if (sentenceSerial == asrCutResults.size() - 1) {

                // When the last segment's text is not found, every unset segment up to and
                // including it shares the whole remaining text by voice count.
                int tempAllCount = 0;
                for (int i = 0; i <= sentenceSerial; i++) {
                    AsrCutResult sentence = asrCutResults.get(i);
                    //取出现在未处理的List
                    if (sentence.getFinalResult() == null) {
                        tempAllCount += sentence.getVoice20Count();
                    }
                }
                int textLength = dealResult.length();
                int tempCount = 0;
                for (int i = 0; i <= sentenceSerial; i++) {
                    String tempString = "";
                    AsrCutResult item = asrCutResults.get(i);
                    if (item.getFinalResult() == null) {
                        //取出现在未处理的List

                        float itemPercent = 1.0f * item.getVoice20Count() / tempAllCount;

                        tempCount = Math.round(itemPercent * textLength);
                        if (tempCount > 0) {
                            tempString = dealResult.substring(0, tempCount - 1);
                        }

                        // The last segment takes what is left instead of its proportional piece,
                        // so no text is dropped.
                        if (i == sentenceSerial) {
                            tempString = dealResult;
                        }
                        item.setFinalResult(tempString);
                        // Removes each piece as it is handed out, so dealResult shrinks to the
                        // text that is still unplaced.
                        dealResult = dealResult.replaceFirst(tempString, "");
                    }

                }
            }
        }
        // Runs on both branches. The segment's own text is taken off the working copy even after
        // the sharing above.
        dealResult = dealResult.replaceFirst(asrCutResult.getResult(), "");


        LogUtil.e("tag", "替换处理结果:" + dealResult);

    }


    /**
     * Sets up the helper with its output file and shows the first video thumbnail as a circle, or
     * the logo if loading fails.
     */
    private void init() {

        audioHelper = new AudioRecordHelper.Builder()
                .setFileRoot(AUDIO_DIC)
                .setFileName(AUDIO_IFLY)
                .build();
        audioHelper.init();
        // The bitmap passed to Glide may be null, in which case the error image is shown.
        Bitmap videothumb = VideoUtil.getFistVideoThumb(this);
        Glide.with(this)
                .load(videothumb)
                .apply(new RequestOptions()
                        .circleCrop()
                        .error(R.mipmap.circle_logo))
                .into(imgImport);

    }

    /**
     * audio.pcm must exist and be empty before a take, because the asr.audio case appends only to
     * a file that already exists.
     */
    private void initPcmFile() {
        try {
            File file = new File(AUDIO_DIC);
            if (!file.exists()) {
                file.mkdirs();
            }
            audioFile = new File(AUDIO_DIC, AUDIO_FILENAME);
            if (audioFile.exists()) {
                audioFile.delete();
            }
            // Exceptions are printed and swallowed. If the file cannot be made, the recording goes
            // on without saving data to it.
            audioFile.createNewFile();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void initViews() {

    }

    /**
     * Toggles recording. A first press checks permissions and begins the count-down, and a press
     * while recording stops it.
     */
    @OnClick({R.id.img_record})
    public void onViewClicked() {
        if (!startRecord) {
            AndPermission.with(this)
                    .runtime()
                    .permission(
                            "android.permission.RECORD_AUDIO",
                            "android.permission.ACCESS_NETWORK_STATE",
                            "android.permission.INTERNET",
                            "android.permission.READ_PHONE_STATE",
                            "android.permission.WRITE_EXTERNAL_STORAGE"
                    )
                    .onGranted(permissions -> {
                        // Chooses the helper recording path before the count-down starts.
                        method=METHOD_IFLY;
                        startPrepare();
                    })
                    .onDenied(permissions -> {
                        Toast.makeText(this, "请授予权限", Toast.LENGTH_LONG).show();
                    })
                    .start();
        } else {
            //录制结束
            stopRecord();
        }

    }

    /**
     * Clears the recording flag first, so the record button's next press starts a new take instead
     * of stopping again.
     */
    private void stopRecord() {
        startRecord = false;
        if (method == METHOD_BAIDU){
            asrStop();
        }else if(method==METHOD_IFLY){
            // The end callback moves on only if the state is still STATE_RECORDING_OVER when the
            // callback runs; while the screen is away, onResume moves on. Confirming the exit
            // dialog resets the state to idle, which stops this navigation.
            audioHelper.stopAli(new AsrAliHelper.AsrAliListener() {
                @Override
                public void end() {
                    // Makes a fresh WAV next to the other app files, from 16000 Hz, mono, 16-bit
                    // PCM.
                    String wavPath = LanSongFileUtil.createFileInBox(".wav");
                    AudioFileUtil.convertPcm2Wav(new File(AUDIO_DIC,AUDIO_IFLY).getAbsolutePath(), wavPath, 16000, 1, 16);
                    // Goes on only while the screen is visible and the take has not been dropped.
                    // imgArrow.isShown() is false when the activity is in the background or its
                    // views are gone.
                    if (imgArrow!=null  && imgArrow.isShown()  && state==STATE_RECORDING_OVER){
                        clImport.post(() -> {
                            if (rlLoading != null && rlLoading.isShown()) {
                                rlLoading.setVisibility(View.GONE);
                            }
                        });

                        StyleEditManager.getManager().setSourceMusicPath(wavPath);
                        startActivity(new Intent(VideoMakeActivity.this,StyleEditActivity.class));
                        resetState();
                        finish();
                    } else if (imgArrow != null && state == STATE_RECORDING_OVER) {
                        pendingWavPath = wavPath;
                    }
                    }

                @Override
                public void error() {
                    // The post puts the view changes and the toast on the UI thread. Resetting to
                    // idle lets the user record again.
                    if (clImport != null) {
                        clImport.post(() -> {
                            if (rlLoading != null && rlLoading.isShown()) {
                                rlLoading.setVisibility(View.GONE);
                            }
                            Toast.makeText(VideoMakeActivity.this,"未识别出语音，请重试",Toast.LENGTH_LONG).show();
                            resetState();
                        });
                    }
                }
            });
        }

        // These steps run right after the stop request, before its callback returns. The state set
        // below is what the end callback checks.
        voiceView.stop();
        clImport.setVisibility(View.VISIBLE);
        clFound.setVisibility(View.VISIBLE);
        state = STATE_RECORDING_OVER;
        imgRecord.setImageResource(R.mipmap.img_videomake_record);
        // Shows the loading overlay while the result is prepared.
        showAsrDialog();
    }

    /**
     * Clears everything left from a previous take, then starts the three-second count-down handled
     * in the handler.
     */
    private void startPrepare() {
        // Prepares audio.pcm before recording starts, so the asr.audio case has a file to append
        // to.
        initPcmFile();
        clFound.setVisibility(View.INVISIBLE);
        clImport.setVisibility(View.INVISIBLE);
        rlCount.setVisibility(View.VISIBLE);
        tvNextStep.setVisibility(View.GONE);
        tvCount.setText("3");
        //开启倒计时
        Message msg = handler.obtainMessage();
        msg.what = COUNT;
        // "3" is already shown, so the first tick after one second shows 2.
        msg.arg1 = 2;
        voiceView.reSet();
        handler.sendMessageDelayed(msg, 1000);
        //初始化参数设置
        asrCutResults.clear();
        // Every per-take counter goes back to zero, so volume time and segment marks start fresh
        // for this take.
        newSpeechTagCurrentResult = "";
        speechCurrentResult = "";
        newSpeechTagStartTime = 0;
        timeSpeechCurrent = 0;
        timeTotalSilence = 0;
        voice20Count = 0;
        tempResult = "";
        asrResult = "";
        comeFromVideo=false;
        // Clears data left in the shared editor manager from an earlier take.
        StyleEditManager.getManager().clear();
    }


    /**
     * 录音开始
     */
    private void startRecord() {

        // Asks for the microphone again on each start. A denial only shows a toast and leaves the
        // state idle.
        AndPermission.with(this)
                .runtime()
                .permission(
                        "android.permission.RECORD_AUDIO"

                )
                .onGranted(permissions -> {
                    imgRecord.setImageResource(R.mipmap.icon_videomake_stop);
                    // METHOD_BAIDU starts the recognizer, which sends the asr events. METHOD_IFLY
                    // records through the helper, which reports volume straight to the meter.
                    if (method==METHOD_BAIDU){
                        asrLongSpeechStart();
                    }else if(method==METHOD_IFLY){
                        audioHelper.start(new AudioRecordHelper.AddVolumeListener() {
                            @Override
                            public void addVolume(double volume) {
                                voiceView.addVolume(volume);
                            }
                        },AUDIO_FRAME);
                    }
                    startRecord = true;
                    voiceView.start();

                    // Set after the engine starts. The asr.volume, asr.audio and asr.partial cases
                    // act only while the state is recording.
                    state = STATE_RECORDING;

                    //60秒后自动停止录音
                    voiceView.removeCallbacks(autoStop);
                    // Removing the earlier runnable first means only the current take can be
                    // stopped by its timer. The state check stops it from acting after a manual
                    // stop.
                    autoStop = new Runnable() {
                        @Override
                        public void run() {
                            if (state==STATE_RECORDING){
                                stopRecord();
                            }
                        }
                    };
                    voiceView.postDelayed(autoStop,60000);
                })
                .onDenied(permissions -> {
                    Toast.makeText(this, "请授予权限", Toast.LENGTH_LONG).show();
                })
                .start();


    }
    /**
     * Starts recognition on a stored PCM file when it exists. Without the "infile" key, the
     * request goes out with no file set.
     */
    private void asrFileStart(File pcmFile) {
        Map<String, Object> params = new LinkedHashMap<String, Object>();
        String event;
        event = "asr.start";
        params.put("accept-audio-volume", true);
        // The endpoint timeout here is 3000, ten times the 300 used for live recording.
        params.put("vad.endpoint-timeout", 3000);
        params.put("pid",15362);
        params.put("vad", "touch");
        if (pcmFile.exists()) {
            params.put("infile", pcmFile.getAbsolutePath());
        }
        // Parameters travel as one JSON string, and the two data-buffer arguments stay empty for a
        // start event.
        asr.send(event, new JSONObject(params).toString(), null, 0, 0);
    }
    /**
     * Starts live recognition with volume events, which drive the segment cutting, and with audio
     * data events, which fill audio.pcm.
     */
    private void asrLongSpeechStart() {
        Map<String, Object> params = new LinkedHashMap<String, Object>();
        String event ;
        event = "asr.start";
        params.put("accept-audio-volume", true);
        params.put("vad.endpoint-timeout", 300);
        params.put("vad", "touch");
        params.put("accept-audio-data",true);
        params.put("pid",15362);
        asr.send(event, new JSONObject(params).toString(), null, 0, 0);
    }
    /**
     * 发送停止录音事件，提交识别请求
     */
    private void asrStop() {
        // After a stop, the engine goes on to deliver the final result and asr.finish.
        asr.send("asr.stop", null, null, 0, 0);

    }

    /**
     * 取消本次识别，取消后不会返回识别结果。
     */
    private void asrCancel() {
        // Unlike asrStop, a cancel is followed by no result.
        asr.send("asr.cancel", null, null, 0, 0);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Leaving while recording stops the take as the record button does; back at idle, its
        // result is dropped.
        if (startRecord) {
            // Going back to idle right after the stop means the stop callback's state check will
            // not open the editor for this take.
            stopRecord();
            resetState();
        }
        startRecord = false;
        // A count-down still running would otherwise start a recording on the closed screen.
        handler.removeCallbacksAndMessages(null);
        // Unregistering means the listener's events cannot reach views that are now destroyed.
        if (asr != null) {
            if (asrListener != null) {
                asr.unregisterListener(asrListener);
            }
        }
    }

    //按钮点击事件
    @OnClick({R.id.img_arrow, R.id.cl_found, R.id.cl_import, R.id.rl_count, R.id.rl_loading,
        R.id.rl_result, R.id.tv_replay, R.id.tv_rerecord, R.id.tv_next, R.id.tv_next_step})
    public void onViewClicked(View view) {
        // Clicks on rl_count, rl_loading, rl_result, tv_replay and tv_next_step match no case, so
        // these views take the tap and do nothing.
        switch (view.getId()) {
            // The help page and the video import work only when idle, so neither can start during
            // a count-down or a take.
            case R.id.cl_found:
                if (state != STATE_IDEL) {
                    return;
                }
                Intent intent = new Intent(this, WebviewActivity.class);
                intent.putExtra("webview_url", "https://m.app.example/video/index.html");
                intent.putExtra("webview_title", "视频教学");
                startActivity(intent);
                break;
            case R.id.cl_import:
                if (state != STATE_IDEL) {
                    return;
                }
                Intent picker = new Intent();
                // Before KitKat, the picker uses GET_CONTENT. From KitKat on, it uses the document
                // picker, limited to openable items.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                    picker.setAction(Intent.ACTION_GET_CONTENT);
                    picker.setType("video/*");
                } else {
                    picker.setAction(Intent.ACTION_OPEN_DOCUMENT);
                    picker.addCategory(Intent.CATEGORY_OPENABLE);
                    picker.setType("video/*");
                }
                startActivityForResult(Intent.createChooser(picker,
                    "选择要导入的视频"), REQUEST_VIDEO_CODE);
                break;
            case R.id.img_arrow:
                // Once a take has ended, leaving needs the exit dialog. In any other state, the
                // arrow closes the screen at once.
                if (state==STATE_RECORDING_OVER){
                    //是否销毁
                    showExitDialog();
                }else{
                    finish();
                }
                break;
            // Opens the style editor with whatever StyleEditManager holds at that moment.
            case R.id.tv_next:
                startActivity(new Intent(this, StyleEditActivity.class));
                rlResult.setVisibility(View.GONE);
                break;
            case R.id.tv_rerecord:

                rlResult.setVisibility(View.GONE);

                break;
        }
    }

    /**
     * Does nothing when the record button is not visible or the activity is destroyed, because
     * Glide can't load into a finished activity.
     */
    private void showAsrDialog() {
        //显示弹框;
        if (imgRecord==null || !imgRecord.isShown() || isDestroyed()) {
            return;
        }
        rlLoading.setVisibility(View.VISIBLE);
        RequestOptions requestOptions = new RequestOptions()
            .centerCrop()
            .priority(Priority.HIGH)
            .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC);
        // The listener returns false in both callbacks, so Glide still shows the GIF or the error
        // as it normally would.
        Glide.with(this)
            .load(R.raw.loading_gif)
            .listener(new RequestListener<Drawable>() {
                @Override
                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                    return false;
                }

                @Override
                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {

                    return false;
                }
            })
            .apply(requestOptions)
            .into(img);
    }

    private static final int REQUEST_VIDEO_CODE = 101;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result counts only for the import request with RESULT_OK, and a cancelled picker does
        // nothing.
        if (requestCode == REQUEST_VIDEO_CODE && resultCode == RESULT_OK) {

            if (data != null) {
                String dataString = data.getDataString();
                // Drops any picked item whose URI string does not contain "video".
                if (!dataString.contains("video")) {
                    return;
                }
                // A URI that cannot be turned into a file path shows an error toast and stays on
                // this screen.
                String path = FileUtil.getVideoPathFromUri(this, data.getData());
                if (path != null) {
                    Intent intent = new Intent(VideoMakeActivity.this,
                        VideoRecognizeActivity.class);
                    intent.putExtra("videopath", path);
                    LogUtil.e(TAG, "视频地址：" + path);
                    startActivity(intent);
                } else {
                    Toasty.error(this, "获取地址失败", Toast.LENGTH_LONG).show();
                }
            }
        }

    }

    /**
     * Splits the final text among the segments by their share of loud ticks, then saves the WAV
     * and timing to StyleEditManager and leaves for the editor.
     */
    private void dealResult() {
        String deal = StringUtil.removePunctuation(asrResult);
        int roundCount = deal.length();
        // The total of all voice20Count values is the denominator for each segment's share.
        int count = 0;
        for (int i = 0; i < asrCutResults.size(); i++) {
            count += asrCutResults.get(i).getVoice20Count();
        }
        String result = "";
        for (int i = 0; i < asrCutResults.size(); i++) {
            AsrCutResult asrCutResult = asrCutResults.get(i);
            // A total of 0 makes each share NaN, which Math.round turns into 0, so only the last
            // segment gets text, and it gets all of it.
            float itemPercent = 1.0f * asrCutResult.getVoice20Count() / count;
            // For example, a count of 3 out of 4 with 8 characters gives round(6.0) = 6.
            int asrCount = Math.round(itemPercent * roundCount);
            result = "";
            if (asrCount > 0) {
                result = deal.substring(0, asrCount - 1);
            }
            // The last segment takes all the text left, so rounding never drops characters.
            if (i == asrCutResults.size() - 1) {
                result = deal;
            }
            asrCutResult.setFinalResult(result);
            // Removes the piece from the front of the remaining text before the next segment takes
            // its own.
            deal = deal.replaceFirst(result, "");
        }

        String wavPath = LanSongFileUtil.createFileInBox(".wav");
        // Converts audio.pcm, which was filled by the asr.audio events, using the same 16000 Hz
        // mono 16-bit format as the helper path.
        AudioFileUtil.convertPcm2Wav(audioFile.getAbsolutePath(), wavPath, 16000, 1, 16);
        LogUtil.e(TAG, "output audio pah: " + wavPath);

        StyleEditManager.getManager().setAsrCutResults(asrCutResults, true);
        // The play time adds one more 200 ms tick to the counted speech time.
        StyleEditManager.getManager().setPlayTime(timeSpeechCurrent+200);
        StyleEditManager.getManager().setSourceMusicPath(wavPath);
        startActivity(new Intent(this, StyleEditActivity.class));
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is caught only once a take has ended, to ask before its result is dropped. In other
        // states, the default handling closes the screen.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            //是否销毁
            if (state==STATE_RECORDING_OVER){
                showExitDialog();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    private void showExitDialog() {
        DialogUtil.showDisruptAsr(this,
            new DialogUtil.DialogListener() {
                @Override
                public void confirm() {
                    // Confirming hides the loading overlay and goes back to idle. Any stop
                    // callback still waiting then sees the state is no longer STATE_RECORDING_OVER
                    // and neither opens the editor nor saves a pending path.
                    if (rlLoading!=null && rlLoading.isShown()){
                        rlLoading.setVisibility(View.GONE);
                    }
                    resetState();
                }

                @Override
                public void cancel() {

                }
            });
    }

    /**
     * Returning to idle opens the menu buttons and START_RECORD again. It leaves the recording
     * flag and the per-take data as they are.
     */
    private void resetState() {
        state=STATE_IDEL;
    }


}
