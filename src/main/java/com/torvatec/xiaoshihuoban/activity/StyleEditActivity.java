/*
 * Plays a subtitle preview of StyleEditManager's recognized sentences together with the recorded
 * sound and, when one is chosen, the background music. Each resume shows the music title and posts
 * startPreview to run after layout. That run hands the sentences to PreviewView once per screen,
 * or again when the manager asks for a refresh, recreates the players from the start, and starts
 * the timer only if some sentence has text. Pausing stops the preview and frees the players. The
 * music rows open MusicActivity, whose choice is read back on the next resume.
 */
package com.torvatec.xiaoshihuoban.activity;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.torvatec.xiaoshihuoban.R;
import com.torvatec.xiaoshihuoban.Utils.LogUtil;
import com.torvatec.xiaoshihuoban.Utils.StyleEditManager;
import com.torvatec.xiaoshihuoban.bean.AsrCutResult;
import com.torvatec.xiaoshihuoban.views.PreviewView;

import java.io.File;

/**
 * 字幕预览：按识别出的时间播放 StyleEditManager 中的字幕，同时播放录音与选中的背景音乐
 */
public class StyleEditActivity extends BaseActivity {

    private static final String TAG = StyleEditActivity.class.getName();

    private PreviewView previewView;
    private TextView tvMusicName;
    private MediaPlayer sourcePlayer;
    private MediaPlayer bgPlayer;
    /**
     * Whether the preview has been given the subtitles since this screen was created.
     */
    private boolean sentencesSet;
    /**
     * True between onResume and onPause; the posted startPreview reads it, since that run can
     * happen after the screen has paused.
     */
    private boolean resumed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setStateBarTheme(STATE_BAR_DARK);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_style_edit);
        previewView = findViewById(R.id.preview_view);
        tvMusicName = findViewById(R.id.tv_music_name);
        findViewById(R.id.img_arrow).setOnClickListener(v -> finish());
        View.OnClickListener openMusic = v -> startActivity(new Intent(StyleEditActivity.this, MusicActivity.class));
        findViewById(R.id.rl_music).setOnClickListener(openMusic);
        findViewById(R.id.tv_music).setOnClickListener(openMusic);
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
        StyleEditManager manager = StyleEditManager.getManager();
        if (manager.getBgMusicInfo() != null && manager.getBgMusicInfo().getTitle() != null) {
            tvMusicName.setText(manager.getBgMusicInfo().getTitle());
        } else {
            tvMusicName.setText(R.string.style_edit_no_music);
        }
        // The preview builds its text bitmaps from its own width, so it starts once it is laid out.
        previewView.post(this::startPreview);
    }

    @Override
    protected void onPause() {
        super.onPause();
        resumed = false;
        previewView.stop();
        releasePlayers();
    }

    private void startPreview() {
        // A run that lands after onPause, while finishing, or before the view has a width does
        // nothing; the next resume posts it again.
        if (!resumed || isFinishing() || previewView.getWidth() <= 0) {
            return;
        }
        StyleEditManager manager = StyleEditManager.getManager();
        if (!sentencesSet || manager.isNeedRefresh()) {
            if (manager.getAeStyle() != null) {
                manager.invalidateAeStyle(this);
            }
            previewView.setSentences(manager.getAsrCutResults());
            manager.setNeedRefresh(false);
            sentencesSet = true;
        }
        // Released first so repeated resumes never leave two copies of a sound playing.
        releasePlayers();
        sourcePlayer = play(manager.getSourceMusicPath(), manager.getSourceMusicVolume());
        if (manager.isNeedPlay()) {
            bgPlayer = play(manager.getBgMusicPath(), manager.getBgMusicVolume());
        }
        // Stopped before any restart so the subtitle timer begins together with the freshly
        // started audio.
        previewView.stop();
        if (hasText(manager)) {
            previewView.start();
        }
    }

    /**
     * The preview's timer needs at least one subtitle with text.
     */
    private boolean hasText(StyleEditManager manager) {
        for (AsrCutResult result : manager.getAsrCutResults()) {
            if (result.getFinalResult() != null && !result.getFinalResult().isEmpty()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns a started player, or null when the path is null, the file is missing or preparing
     * fails; releasePlayers skips the nulls.
     */
    private MediaPlayer play(String path, float volume) {
        if (path == null || !new File(path).exists()) {
            return null;
        }
        MediaPlayer player = new MediaPlayer();
        try {
            player.setDataSource(path);
            // prepare is synchronous, so the UI thread waits until the file is ready.
            player.prepare();
            player.setVolume(volume, volume);
            player.start();
            return player;
        } catch (Exception e) {
            LogUtil.e(TAG, "cannot play " + path + ": " + e.getMessage());
            player.release();
            return null;
        }
    }

    private void releasePlayers() {
        if (sourcePlayer != null) {
            sourcePlayer.release();
            sourcePlayer = null;
        }
        if (bgPlayer != null) {
            bgPlayer.release();
            bgPlayer = null;
        }
    }
}
