/*
 * Plays the video named by the "videopath" extra and ties playback to the activity lifecycle: it
 * starts on every resume, including the first, pauses on pause and stops when the screen is
 * destroyed. Without the extra the view gets no source.
 */
package com.torvatec.xiaoshihuoban.activity;

import android.os.Bundle;
import android.widget.VideoView;

import com.torvatec.xiaoshihuoban.R;

/**
 * 视频预览：播放 "videopath" 的视频
 */
public class PreviewActivity extends BaseActivity {

    private VideoView videoView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setStateBarTheme(STATE_BAR_DARK);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview);
        findViewById(R.id.img_arrow).setOnClickListener(v -> finish());
        videoView = findViewById(R.id.video_view);
        String videoPath = getIntent().getStringExtra("videopath");
        if (videoPath != null) {
            videoView.setVideoPath(videoPath);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        videoView.start();
    }

    @Override
    protected void onPause() {
        super.onPause();
        videoView.pause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // stopPlayback releases the view's player, so the view can play nothing more afterwards.
        videoView.stopPlayback();
    }
}
