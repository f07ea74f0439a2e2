/*
 * Checks that the video from the "videopath" extra opens, then sends it to AsrAliHelper for speech
 * recognition and waits for one of two callbacks. On success it records the video as both the
 * sound source and the video in StyleEditManager and opens StyleEditActivity; on failure it shows
 * a message. Either way this screen then finishes, unless the user has already left.
 */
package com.torvatec.xiaoshihuoban.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.lansosdk.videoeditor.MediaInfo;
import com.torvatec.xiaoshihuoban.R;
import com.torvatec.xiaoshihuoban.Utils.AsrAliHelper;
import com.torvatec.xiaoshihuoban.Utils.StyleEditManager;

/**
 * 导入视频识别：把视频的声音送去识别，得到字幕后进入字幕预览
 */
public class VideoRecognizeActivity extends BaseActivity {

    private String videoPath;
    /**
     * Set when the user leaves, so a late result no longer opens the next screen.
     */
    private volatile boolean closed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setStateBarTheme(STATE_BAR_LIGHT);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_recognize);
        findViewById(R.id.img_arrow).setOnClickListener(v -> finish());
        videoPath = getIntent().getStringExtra("videopath");
        // A missing or unreadable video ends the screen before any recognition starts.
        if (videoPath == null || !readable(videoPath)) {
            Toast.makeText(this, "视频不可用", Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        // AsrAliHelper fills StyleEditManager with the sentences and the play time before end().
        AsrAliHelper.recognizeMedia(videoPath, new AsrAliHelper.AsrAliListener() {
            @Override
            public void end() {
                // Posted to the UI thread, where starting activities and showing toasts are
                // allowed, whatever thread calls the listener.
                runOnUiThread(() -> {
                    if (closed || isFinishing()) {
                        return;
                    }
                    StyleEditManager.getManager().setSourceMusicPath(videoPath);
                    StyleEditManager.getManager().setVideoPath(videoPath);
                    startActivity(new Intent(VideoRecognizeActivity.this, StyleEditActivity.class));
                    finish();
                });
            }

            @Override
            public void error() {
                runOnUiThread(() -> {
                    if (closed || isFinishing()) {
                        return;
                    }
                    Toast.makeText(VideoRecognizeActivity.this, "未识别出视频中的语音", Toast.LENGTH_LONG).show();
                    finish();
                });
            }
        });
    }

    /**
     * Opens the file with MediaInfo only to learn whether it parses, and releases it whatever the
     * answer.
     */
    private static boolean readable(String path) {
        MediaInfo info = new MediaInfo(path);
        boolean ok = info.prepare();
        info.release();
        return ok;
    }

    @Override
    protected void onDestroy() {
        // Recognition is not cancelled here, so the callbacks read this flag to drop a result that
        // arrives after the screen is gone.
        closed = true;
        super.onDestroy();
    }
}
