/*
 * Lets the user trim a video: onCreate takes the path and a source code from the intent, reads the
 * duration through MediaInfo or MediaMetadataRetriever, fills a strip with up to five frame
 * thumbnails and lets the VideoThumbnailView report a start and end in milliseconds. The play
 * button previews the selected span on a TextureView surface, stopping at the chosen end with a
 * delayed runnable. The next-step button cuts the span on a worker thread with VideoEditor and
 * hands the result to JointVideoUtil or VideoMergeUtil by source code, while a progress dialog
 * tied to the same editor finishes the screen. Play needs the surface to exist first, and a cut
 * needs a non-zero duration.
 */
package com.torvatec.xiaoshihuoban.activity;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.torvatec.xiaoshihuoban.R;
import com.torvatec.xiaoshihuoban.Utils.DateUtil;
import com.torvatec.xiaoshihuoban.Utils.DialogUtil;
import com.torvatec.xiaoshihuoban.Utils.DisplayUtil;
import com.torvatec.xiaoshihuoban.Utils.JointVideoUtil;
import com.torvatec.xiaoshihuoban.Utils.LogUtil;
import com.torvatec.xiaoshihuoban.Utils.ThreadUtil;
import com.torvatec.xiaoshihuoban.Utils.VideoMergeUtil;
import com.torvatec.xiaoshihuoban.bean.VideoMergeBean;
import com.torvatec.xiaoshihuoban.views.VideoThumbnailView;
import com.lansosdk.videoeditor.LanSongFileUtil;
import com.lansosdk.videoeditor.MediaInfo;
import com.lansosdk.videoeditor.TextureRenderView;
import com.lansosdk.videoeditor.VideoEditor;

import java.io.IOException;
import java.util.ArrayList;

/**
 * @ClassName: VideoSeekActivity
 * @PackageName: com.torvatec.xiaoshihuoban.activity
 * @Description: 裁剪视频
 */

public class VideoSeekActivity extends BaseActivity  {

    private static final String TAG = VideoSeekActivity.class.getName();
    @BindView(R.id.img_arrow)
    ImageView imgArrow;
    @BindView(R.id.rl_title)
    RelativeLayout rlTitle;
    @BindView(R.id.tv_second_selected)
    TextView tvSecondSelected;
    @BindView(R.id.ll_seek)
    LinearLayout llSeek;
    @BindView(R.id.v_thumb)
    VideoThumbnailView vThumb;
    @BindView(R.id.textureRender)
    TextureRenderView textureRender;
    @BindView(R.id.img_play)
    ImageView imgPlay;
    @BindView(R.id.tv_next_step)
    TextView tvNextStep;
    /**
     * Set only by the TextureView listener once the surface is ready; startPlay checks it, so the
     * play button does nothing before then.
     */
    private SurfaceTexture mSurface;
    /**
     * Surface wrapping mSurface for the current MediaPlayer; replaced on each play and released in
     * onDestroy.
     */
    private Surface playSurface;
    private MediaMetadataRetriever mmr;
    private MediaPlayer mediaPlayer;
    /**
     * Frames already decoded for the thumbnail strip; a non-empty list makes initThumbBitmaps
     * return at once, so the strip is built once.
     */
    private ArrayList<Bitmap> bitmaps = new ArrayList<>();
    /**
     * Video length in milliseconds; stays 0 when neither MediaInfo nor the retriever yields a
     * length, which blocks the cut in onViewClicked.
     */
    private long duration;
    private String videoPath;
    private String dstPath;
    private MediaInfo mediaInfo;
    private int screenWidth;
    private int screenHeight;
    /**
     * Selected span in milliseconds from the thumbnail view's scroll callback; the end starts at
     * duration, so the whole video is selected until the user drags.
     */
    private long videoStartTime;
    private long videoEndTime;
    private Dialog dialog;
    /**
     * Source of the video from the seek_video_source extra, 0 when absent; only 101, 103 and 104
     * store the cut result anywhere.
     */
    private int code;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setStateBarTheme(STATE_BAR_LIGHT);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_seek);
        ButterKnife.bind(this);
        // Without the videopath extra, videoPath stays null and the else branch below shows a
        // toast instead of loading anything.
        if (getIntent().hasExtra("videopath")){
            videoPath = getIntent().getStringExtra("videopath");
            code = getIntent().getIntExtra("seek_video_source", 0);
        }
        // The working path is the incoming file itself (the user's picked video), so it is kept
        // when this screen is destroyed.
        dstPath = videoPath;
        if (dstPath != null){
            LogUtil.e(TAG,"videoPath:" + videoPath + "--dstPath: "+ dstPath + "-- size:" + dstPath.length());
            initTexture();
            initVideoInfo();
        } else {
            Toast.makeText(this, "拷贝文件失败", Toast.LENGTH_LONG).show();
        }
    }


    /**
     * Records the screen size for the display-ratio choice in play and captures the render view's
     * SurfaceTexture when it becomes available.
     */
    private void initTexture() {
        //获取屏幕尺寸
        DisplayMetrics metric = getResources().getDisplayMetrics();
        screenWidth = metric.widthPixels;
        screenHeight = metric.heightPixels;
        textureRender.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                mSurface = surface;
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

            }

            // Returning false tells TextureView not to release the SurfaceTexture itself on
            // destruction.
            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                return false;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surface) {

            }
        });
    }

    /**
     * Reads the duration and builds the thumbnail UI; mmr must have dstPath set before
     * initThumbBitmaps asks it for frames.
     */
    private void initVideoInfo() {
        mediaInfo = new MediaInfo(dstPath);
        mmr = new MediaMetadataRetriever();
        // A failed setDataSource is swallowed; frames then come back null and the strip stays
        // empty.
        try {
            mmr.setDataSource(dstPath);
        }catch (Exception e){

        }
        if (mediaInfo.prepare()){
            // aDuration is in seconds, e.g. 12.5 becomes 12500 ms below; when it is zero or
            // negative the retriever's millisecond string is parsed instead, and a missing or bad
            // value leaves duration at 0.
            if (mediaInfo.aDuration <= 0){
                try {
                    duration = Long.valueOf(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
                } catch (Exception e) {
                }
            } else {
                duration = (long) (mediaInfo.aDuration * 1000);
            }
            // initView needs duration first, since it passes it to vThumb and uses it for frame
            // times; the end is then set to the full length so the label shows the whole video.
            initView();
            videoEndTime = duration;
            setSelectedTime(videoEndTime);
            LogUtil.e(TAG,"width :" + mediaInfo.vWidth +"--height:" + mediaInfo.vHeight);
        }
        mediaInfo.release();
    }

    @Override
    protected void onResume() {
        super.onResume();
        imgPlay.setVisibility(View.VISIBLE);
    }

    /**
     * Samples five frames evenly from the start, skips null ones and adds one ImageView per frame
     * to llSeek, each taking an equal share of the strip's width.
     */
    private void initThumbBitmaps() {
        if (bitmaps.size() > 0){
            return;
        }
        for (int i = 0; i < 5; i++) {
            // With duration 10000 ms, i = 0..4 gives 0, 2000, 4000, 6000 and 8000 ms;
            // getFrameAtTime takes microseconds, hence the factor of 1000 below.
            long time = duration * i / 5;
            Bitmap bitmap = mmr.getFrameAtTime(time * 1000);
            if (bitmap != null) {
                bitmaps.add(bitmap);
            }
        }
        if (bitmaps == null || bitmaps.size() <= 0) return;
        LogUtil.e(TAG, "获取到图片数量：" + bitmaps.size());
        // E.g. a 1000 px strip with five frames gives 200 px each; if the strip is not laid out
        // yet its width is 0, so the 62 dp fallback is used.
        int thumbWidth = llSeek.getWidth() / bitmaps.size();
        if (thumbWidth == 0) {
            thumbWidth = DisplayUtil.dip2px(this, 62f);
        }
        for (int i = 0; i < bitmaps.size(); i++) {
            ImageView imageView = new ImageView(this);
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                    thumbWidth, ViewGroup.LayoutParams.MATCH_PARENT);
            imageView.setLayoutParams(layoutParams);
            imageView.setBackgroundColor(Color.parseColor("#666666"));
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            imageView.setImageBitmap(bitmaps.get(i));
            llSeek.addView(imageView);
        }
    }

    /**
     * Stopping, releasing and nulling here means the next preview builds a new player, which
     * onResume allows by showing the play button again.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * The retriever lives until here because thumbnails are taken from it; the last Surface
     * created by play is also released.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mediaInfo != null) {
            mediaInfo.release();
        }
        if (mmr != null) {
            // release is declared here as throwing IOException, so it must be caught.
            try {
                mmr.release();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (playSurface != null) {
            playSurface.release();
        }
    }

    /**
     * Gives the thumbnail view the total length and keeps videoStartTime and videoEndTime in step
     * with its borders; e.g. borders at 2000 and 7000 ms show a 5000 ms span.
     */
    private void initView() {
        vThumb.setTotalTime(duration);
        //裁剪视频触发监听，获取时间范围
        vThumb.setOnScrollListener(new VideoThumbnailView.OnScrollBorderListener() {
            @Override
            public void onScrollStateChange(long startTime, long endTime) {
                videoStartTime = startTime;
                videoEndTime = endTime;
                setSelectedTime(videoEndTime - videoStartTime);
            }
        });
        initThumbBitmaps();
    }

    /**
     * Shows the selected span, formatted by DateUtil with an mm:ss pattern from a millisecond
     * value.
     */
    private void setSelectedTime(long time) {
        tvSecondSelected.setText("已经选择" + DateUtil.getTime(time, "mm:ss") + "s");
    }

    /**
     * Builds a fresh MediaPlayer for each preview; any earlier one is stopped and released first
     * so two never play at once. Preparation is asynchronous, and seeking, surface setup and start
     * all happen in onPrepared.
     */
    private void play() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        try {
            // 初始化
            mediaPlayer = new MediaPlayer();
            // 设置播放数据源
            mediaPlayer.setDataSource(dstPath);
            // 准备完成
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer player) {
                    // 视频拉伸比例
                    if (screenWidth > mediaInfo.vWidth) {
                        // Ratio 2 when the screen is wider than the video (e.g. a 1080 px screen
                        // and a 720 px video), 0 otherwise.
                        textureRender.setDispalyRatio(2);

                    }else {
                        textureRender.setDispalyRatio(0);
                    }
                    textureRender.setVideoSize(mediaPlayer.getVideoWidth(),mediaPlayer.getVideoHeight());
                    LogUtil.e(TAG,"文件宽度："+mediaPlayer.getVideoWidth()+
                            "--文件高度："+mediaPlayer.getVideoHeight());
                    textureRender.requestLayout();
                    // Seeks only for a start strictly inside the video; a start of 0 needs no
                    // seek.
                    if (videoStartTime > 0 && videoStartTime < duration){
                        mediaPlayer.seekTo((int)videoStartTime);
                    }
                    // When the end is the full length, playback runs to completion; otherwise the
                    // stop is posted after the span, e.g. start 2000 and end 7000 gives a 5000 ms
                    // delay.
                    if (videoEndTime < duration) {
                        // 播放到所选结束位置时停止
                        textureRender.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // Only the player it was posted for; a later play has its own.
                                if (mediaPlayer == player && player.isPlaying()){
                                    mediaPlayer.stop();
                                    imgPlay.setVisibility(View.VISIBLE);
                                }
                            }
                        }, videoEndTime - videoStartTime);
                    }
                    // A new Surface wraps mSurface on every play; the earlier play's one goes.
                    if (playSurface != null) {
                        playSurface.release();
                    }
                    playSurface = new Surface(mSurface);
                    mediaPlayer.setSurface(playSurface);
                    mediaPlayer.start();
                }
            });
            // 播放完成
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                // Shows the play button again so the user can replay after the video ends.
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    imgPlay.setVisibility(View.VISIBLE);
                }
            });
            mediaPlayer.prepareAsync();
        } catch (IOException e) {
            // If setDataSource fails, the trace is printed and the play button, hidden by
            // startPlay, stays hidden.
            e.printStackTrace();
        }
    }

    /**
     * One handler for the back arrow, next-step and play buttons, told apart by view id.
     */
    @OnClick({R.id.img_play, R.id.tv_next_step, R.id.img_arrow})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.img_arrow:
                finish();
                break;
            case R.id.tv_next_step:
                //点击下一步时停止播放
                if (mediaPlayer != null && mediaPlayer.isPlaying()){
                    mediaPlayer.stop();
                }
                // duration is 0 when no length could be read, and cutting is then refused.
                if (duration == 0) {
                    Toast.makeText(this, "视频不可用", Toast.LENGTH_LONG).show();
                    return;
                }
                // The same editor instance goes to the worker and to the progress dialog, so the
                // dialog follows the cut it runs.
                final VideoEditor videoEditor = new VideoEditor();
                ThreadUtil.getService().execute(new Runnable() {
                    @Override
                    public void run() {
                        // Start and length are passed in seconds as floats, e.g. 2000 to 7000 ms
                        // becomes start 2.0 and length 5.0.
                        String path = videoEditor.executeCutVideo(dstPath, 1.0f * videoStartTime / 1000,
                                1.0f * (videoEndTime - videoStartTime) / 1000);
                        // Source 101 hands the cut file to JointVideoUtil and flags a refresh. 103
                        // and 104 wrap it in a VideoMergeBean, with the span in milliseconds as
                        // its show time, and store it as part 1 or part 2. Any other code stores
                        // nothing.
                        switch (code){
                            case 101:
                                JointVideoUtil.getInfo().setVideoPath(path);
                                JointVideoUtil.getInfo().setNeedRefresh(true);
                                break;
                            case 103:
                                VideoMergeBean bean = new VideoMergeBean(2, path);
                                bean.setShowTime(videoEndTime - videoStartTime);
                                VideoMergeUtil.getInfo().setPart1(bean);
                                break;
                            case 104:
                                VideoMergeBean bean2 = new VideoMergeBean(2, path);
                                bean2.setShowTime(videoEndTime - videoStartTime);
                                VideoMergeUtil.getInfo().setPart2(bean2);
                                break;
                        }
                    }
                });
                // The dialog follows videoEditor's progress, and the screen finishes when it ends.
                DialogUtil.showProgressDialog(this, videoEditor, new DialogUtil.FinishListener() {
                    @Override
                    public void progressEnd() {
                        finish();
                    }
                });
                break;
            case R.id.img_play:
                startPlay();
                break;
        }
    }

    /**
     * 开始播放视频
     */
    private void startPlay(){
        // Play needs the SurfaceTexture from initTexture's listener; until it arrives the tap is
        // ignored and the button stays visible.
        if (mSurface != null){
            imgPlay.setVisibility(View.GONE);
            play();
        }
    }
}
