/*
 * Previews a video from a path passed in the intent at a chosen speed. On save, it writes a
 * speed-adjusted copy and hands that copy to VideoSuccessActivity. The speed menu buttons only
 * update speedRate and the labels. The rate reaches the preview when playVplayer's player finishes
 * preparing, and reaches the export when save is tapped. The preview draws into a TextureView
 * whose Surface is created and released by the texture's listener, apart from the player's
 * lifetime. The export runs on a ThreadUtil pool thread and posts back to the main thread to open
 * the next screen, and the source file is deleted when the screen is destroyed, or by the export
 * job if it is still running then.
 */
package com.torvatec.xiaoshihuoban.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.os.Bundle;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.torvatec.xiaoshihuoban.R;
import com.torvatec.xiaoshihuoban.Utils.StringUtil;
import com.torvatec.xiaoshihuoban.Utils.StyleEditManager;
import com.torvatec.xiaoshihuoban.Utils.ThreadUtil;
import com.lansosdk.videoeditor.LanSongFileUtil;
import com.lansosdk.videoeditor.VideoEditor;
import com.lansosdk.videoplayer.VPlayer;
import com.lansosdk.videoplayer.VideoPlayer;

public class VideoSpeedChangeActivity extends BaseActivity {

    @BindView(R.id.img_arrow)
    ImageView imgArrow;
    @BindView(R.id.tv_save)
    TextView tvSave;
    @BindView(R.id.texture)
    TextureView texture;
    @BindView(R.id.tv_speed)
    TextView tvSpeed;
    @BindView(R.id.tv_speed_20)
    TextView tvSpeed20;
    @BindView(R.id.tv_speed_15)
    TextView tvSpeed15;
    @BindView(R.id.tv_speed_12)
    TextView tvSpeed12;
    @BindView(R.id.tv_speed_11)
    TextView tvSpeed11;
    @BindView(R.id.tv_speed_108)
    TextView tvSpeed108;
    @BindView(R.id.tv_speed_105)
    TextView tvSpeed105;
    @BindView(R.id.tv_speed_10)
    TextView tvSpeed10;
    @BindView(R.id.tv_speed_08)
    TextView tvSpeed08;
    @BindView(R.id.ll_speed)
    LinearLayout llSpeed;
    @BindView(R.id.img_play)
    ImageView imgPlay;
    @BindView(R.id.rl_loading)
    RelativeLayout rlLoading;

    /**
     * Path from the "videopath" extra, null if the extra is absent; playback, export and both
     * deletion points all use this one file.
     */
    private String videoPath;
    /**
     * Null whenever no preview player exists: it is cleared on completion, in onPause and before a
     * save starts, so each null check below means there is nothing to stop.
     */
    private VPlayer vplayer;
    /**
     * Set only once the texture is available and cleared when it is destroyed, so it can be null
     * while the texture is not ready.
     */
    private Surface mSurface;
    private SurfaceTexture surfaceTexture;
    /**
     * Factor shared by preview and export; it stays 1.0 until an option is tapped, and tapping the
     * 1.5 option makes the next preview and the save both use 1.5.
     */
    private float speedRate;
    /**
     * Read from "video_time", 0 when the extra is absent.
     */
    private long playTime;
    /**
     * True while a save's export reads videoPath; the export job then removes the file itself.
     */
    private volatile boolean exporting;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setStateBarTheme(STATE_BAR_DARK);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_speed_change);
        // Must run before initTexture, which dereferences the bound texture field.
        ButterKnife.bind(this);
        if (getIntent().hasExtra("videopath")) {
            videoPath = getIntent().getStringExtra("videopath");
        }
        if (getIntent().hasExtra("video_time")) {
            playTime = getIntent().getLongExtra("video_time", 0);
        }
        // With this default, a save made without picking a speed still goes through
        // executeAdjustVideoSpeed, at normal speed.
        speedRate = 1.0f;

        // The surface arrives later through the listener; until then mSurface stays null.
        initTexture();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the screen tears the preview down completely rather than pausing it, so coming
        // back means tapping play to start a new player.
        if (vplayer != null) {
            if (vplayer.isPlaying()) {
                vplayer.stop();
            }
            vplayer.release();
            vplayer = null;
            // The preview ended with the player, so the play button can start a new one.
            imgPlay.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Removes the file named by videoPath when this screen goes away. After save, finish()
        // lands here once VideoSuccessActivity already has the path returned by the editor. While
        // the export still runs, its job removes the file when it is done.
        if (!exporting) {
            LanSongFileUtil.deleteFile(videoPath);
        }
    }

    private void initTexture() {
        // Keeps mSurface in step with the texture: a Surface is created when the texture becomes
        // available and released when it is destroyed.
        texture.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                surfaceTexture = surface;
                mSurface = new Surface(surfaceTexture);
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                if (mSurface != null) {
                    mSurface.release();
                    mSurface = null;
                }
                // Returning true lets the TextureView release the SurfaceTexture itself, after the
                // Surface wrapping it was released above.
                return true;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surface) {

            }
        });
    }

    /**
     * Builds a fresh VPlayer on each call, releasing one still preparing from an earlier tap. It
     * returns without playing when StringUtil.isStrNull reports videoPath as empty.
     */
    private void playVplayer() {

        if (StringUtil.isStrNull(videoPath)) {
            return;
        }

        if (vplayer != null) {
            vplayer.release();
        }
        vplayer = new VPlayer(this);
        vplayer.setVideoPath(videoPath);
        // speedRate is read when preparation finishes, so a speed chosen while a preview plays
        // takes effect only on the next play tap; the speed buttons never touch a live player.
        vplayer.setOnPreparedListener(new VideoPlayer.OnPlayerPreparedListener() {
            @Override
            public void onPrepared(VideoPlayer player) {
                imgPlay.setVisibility(View.GONE);
                vplayer.setSpeed(speedRate);
                vplayer.start();
                vplayer.setSurface(mSurface);
            }
        });

        // After the clip ends the player is released and nulled, and the play button reappears so
        // the next tap builds a new player.
        vplayer.setOnCompletionListener(new VideoPlayer.OnPlayerCompletionListener() {
            @Override
            public void onCompletion(VideoPlayer player) {
                imgPlay.setVisibility(View.VISIBLE);
                vplayer.stop();
                vplayer.release();
                vplayer = null;
            }
        });
        // Preparation is asynchronous; the play button stays visible until onPrepared hides it.
        vplayer.prepareAsync();
    }

    @OnClick({R.id.img_arrow, R.id.tv_save, R.id.tv_speed, R.id.tv_speed_20, R.id.tv_speed_15, R.id.tv_speed_12, R.id.tv_speed_11, R.id.tv_speed_108, R.id.tv_speed_105, R.id.tv_speed_10, R.id.tv_speed_08, R.id.img_play})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.img_play:
                playVplayer();
                break;

            // Each speed case follows one pattern: initSpeedView resets every option to white and
            // closes the menu, the tapped option's label is copied into tvSpeed, the option turns
            // red, and the matching rate is stored. The label text comes from the layout while the
            // rate is hard-coded here.
            case R.id.tv_speed_08:
                initSpeedView();
                tvSpeed.setText(tvSpeed08.getText());
                tvSpeed08.setTextColor(Color.parseColor("#FFFD4539"));
                speedRate = 0.8f;
                break;
            case R.id.tv_speed_10:
                initSpeedView();
                tvSpeed.setText(tvSpeed10.getText());
                tvSpeed10.setTextColor(Color.parseColor("#FFFD4539"));
                speedRate = 1.0f;
                break;
            // Opens the option list; it closes again through initSpeedView when an option is
            // picked.
            case R.id.tv_speed:
                if (!llSpeed.isShown()) {
                    llSpeed.setVisibility(View.VISIBLE);
                }

                break;
            case R.id.tv_speed_20:
                initSpeedView();
                tvSpeed20.setTextColor(Color.parseColor("#FFFD4539"));
                tvSpeed.setText(tvSpeed20.getText());
                speedRate = 2.0f;
                break;
            case R.id.tv_speed_15:
                initSpeedView();
                tvSpeed.setText(tvSpeed15.getText());
                tvSpeed15.setTextColor(Color.parseColor("#FFFD4539"));
                speedRate = 1.5f;
                break;
            case R.id.tv_speed_12:
                // Setting the label before initSpeedView gives the same result, since
                // initSpeedView does not touch tvSpeed.
                tvSpeed.setText(tvSpeed12.getText());
                initSpeedView();
                tvSpeed12.setTextColor(Color.parseColor("#FFFD4539"));
                speedRate = 1.2f;
                break;
            case R.id.tv_speed_11:
                initSpeedView();
                tvSpeed.setText(tvSpeed11.getText());
                tvSpeed11.setTextColor(Color.parseColor("#FFFD4539"));
                speedRate = 1.1f;
                break;
            case R.id.tv_speed_108:
                initSpeedView();
                tvSpeed.setText(tvSpeed108.getText());
                tvSpeed108.setTextColor(Color.parseColor("#FFFD4539"));
                speedRate = 1.08f;
                break;
            case R.id.tv_speed_105:
                initSpeedView();
                tvSpeed.setText(tvSpeed105.getText());
                tvSpeed105.setTextColor(Color.parseColor("#FFFD4539"));
                speedRate = 1.05f;
                break;

            case R.id.img_arrow:
                // Finishing here leads to onDestroy, which deletes the source file because no
                // export is running.
                finish();
                break;
            case R.id.tv_save:
                // Stops the preview so the player no longer holds the file while it is exported.
                if (vplayer != null) {
                    if (vplayer.isPlaying()) {
                        vplayer.stop();
                    }
                    vplayer.release();
                    vplayer = null;
                }
                rlLoading.setVisibility(View.VISIBLE);
                // Set on the main thread before the job is queued, so an onDestroy arriving during
                // the export sees it and leaves the file alone.
                exporting = true;
                ThreadUtil.getService().execute(new Runnable() {
                    @Override
                    public void run() {
                        // Blocks this pool thread until the new file is written; speedPath is the
                        // path handed to the next screen.
                        final String speedPath = new VideoEditor().executeAdjustVideoSpeed(videoPath, speedRate);
                        // Once cleared, deletion for a screen still open falls back to onDestroy,
                        // which runs after the finish() posted below.
                        exporting = false;
                        // A screen closed during the export left the file to this job.
                        if (isDestroyed()) {
                            LanSongFileUtil.deleteFile(videoPath);
                        }
                        // Posting through a view runs the block on the main thread, where the
                        // views and startActivity are used.
                        if (tvSave != null) {
                            tvSave.post(new Runnable() {
                                @Override
                                public void run() {
                                    rlLoading.setVisibility(View.GONE);
                                    Intent intent = new Intent(VideoSpeedChangeActivity.this, VideoSuccessActivity.class);
                                    intent.putExtra("videopath", speedPath);
                                    // The duration shown on the next screen comes from
                                    // StyleEditManager rather than from playTime.
                                    intent.putExtra("video_time", StyleEditManager.getManager().getPlayTime());
                                    VideoSpeedChangeActivity.this.startActivity(intent);
                                    // Closing here makes onDestroy delete the source, while the
                                    // next screen works on speedPath.
                                    finish();
                                }
                            });
                        }
                    }
                });

                break;
        }
    }

    /**
     * Resets all eight options to white and hides the list, so at most one option is red after
     * each pick.
     */
    private void initSpeedView() {
        tvSpeed20.setTextColor(Color.parseColor("#FFFFFFFF"));
        tvSpeed15.setTextColor(Color.parseColor("#FFFFFFFF"));
        tvSpeed12.setTextColor(Color.parseColor("#FFFFFFFF"));
        tvSpeed11.setTextColor(Color.parseColor("#FFFFFFFF"));
        tvSpeed108.setTextColor(Color.parseColor("#FFFFFFFF"));
        tvSpeed105.setTextColor(Color.parseColor("#FFFFFFFF"));
        tvSpeed10.setTextColor(Color.parseColor("#FFFFFFFF"));
        tvSpeed08.setTextColor(Color.parseColor("#FFFFFFFF"));
        llSpeed.setVisibility(View.GONE);
    }
}
