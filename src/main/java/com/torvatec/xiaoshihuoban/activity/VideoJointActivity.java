/*
 * Builds a spliced clip on a LanSong DrawPadView: the chosen video plays over an optional
 * background bitmap, and a picture may follow it. The video, picture and background paths, the
 * picture's show time and a refresh flag are shared through JointVideoUtil.getInfo(), and the
 * screens launched from here feed them. startPlay creates a MediaPlayer and, once it is prepared,
 * starts the pad, adds the layers and positions the video by the selected radio button. When
 * playback ends, the picture layer replaces the video for the show time before the pad stops.
 * Saving reruns the same playback while encoding to editTmpPath, then merges the source audio in
 * and opens the success screen.
 */
package com.torvatec.xiaoshihuoban.activity;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.Surface;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.torvatec.xiaoshihuoban.R;
import com.torvatec.xiaoshihuoban.Utils.DialogUtil;
import com.torvatec.xiaoshihuoban.Utils.FileUtil;
import com.torvatec.xiaoshihuoban.Utils.JointVideoUtil;
import com.torvatec.xiaoshihuoban.Utils.LogUtil;
import com.torvatec.xiaoshihuoban.Utils.UserInfoUtil;
import com.lansosdk.box.BitmapLayer;
import com.lansosdk.box.DrawPad;
import com.lansosdk.box.DrawPadUpdateMode;
import com.lansosdk.box.VideoLayer;
import com.lansosdk.box.onDrawPadCompletedListener;
import com.lansosdk.videoeditor.DrawPadView;
import com.lansosdk.videoeditor.LanSongFileUtil;
import com.lansosdk.videoeditor.LanSongMergeAV;
import com.lansosdk.videoeditor.MediaInfo;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;

import java.io.IOException;
import java.util.List;

public class VideoJointActivity extends BaseActivity {
    private static final String TAG = VideoJointActivity.class.getName();

    @BindView(R.id.img_arrow)
    ImageView imgArrow;

    @BindView(R.id.img_add)
    ImageView imgAdd;
    @BindView(R.id.img_play)
    ImageView imgPlay;
    @BindView(R.id.drawpadview)
    DrawPadView drawPadView;
    @BindView(R.id.ll_local)
    LinearLayout llLocal;
    @BindView(R.id.ll_bg_store)
    LinearLayout llBgStore;
    @BindView(R.id.ll_change)
    LinearLayout llChange;
    @BindView(R.id.tv_save)
    TextView tvSave;
    @BindView(R.id.rl_loading)
    RelativeLayout rlLoading;
    @BindView(R.id.rl_control)
    RelativeLayout rlControl;
    @BindView(R.id.radiobutton_top)
    RadioButton radiobuttonTop;
    @BindView(R.id.radiobutton_center)
    RadioButton radiobuttonCenter;
    @BindView(R.id.radiobutton_bottom)
    RadioButton radiobuttonBottom;
    @BindView(R.id.radiogroup)
    RadioGroup radiogroup;
    @BindView(R.id.tv_upload)
    TextView tvUpload;
    @BindView(R.id.rl_title)
    RelativeLayout rlTitle;

    /**
     * Set from the gallery result and forwarded to PicEditActivity. This screen does not store it
     * as the picture to show.
     */
    private String picPath;//图片路径
    /**
     * Static and overwritten by each startPlay with the shared video path. setJointVideoPath can
     * also set it, and onDestroy deletes the file at this path and clears it.
     */
    public static String jointVideoPath;//视频路径
    private MediaPlayer mediaPlayer;
    private Surface videoSurface;
    private VideoLayer videoLayer;
    private String bgPath;
    /**
     * Set true when the pad reports completion and reset to false each time a new pad starts
     * successfully.
     */
    private boolean completeDrawPad;//DrawPad执行完毕
    /**
     * Filled in onPrepared, and its aDuration gives the duration passed to the success screen
     * after a save.
     */
    private MediaInfo mediaInfo;
    /**
     * Encode target, created once per activity instance, so every save overwrites the same file.
     */
    private String editTmpPath;
    /**
     * Set by onPause and cleared by startPlay. A pad that completes while the screen is paused
     * therefore skips the merge and does not open the success screen.
     */
    private boolean pause;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setStateBarTheme(STATE_BAR_LIGHT);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_joint);
        ButterKnife.bind(this);
        // Only the target path is prepared here. Nothing is written until a pad runs with
        // real-time encoding enabled.
        editTmpPath = LanSongFileUtil.createMp4FileInBox();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Hides the loading overlay, which a save leaves visible, when the user returns to this
        // screen.
        rlLoading.setVisibility(View.GONE);
        // Once a video is set, the add and upload prompts go away and the play button shows.
        // Without a video, only the play button is hidden.
        if (JointVideoUtil.getInfo().getVideoPath() != null) {
            imgAdd.setVisibility(View.GONE);
            tvUpload.setVisibility(View.GONE);
            imgPlay.setVisibility(View.VISIBLE);
        } else {
            imgPlay.setVisibility(View.GONE);
        }
        // A picture with no positive show time triggers the dialog. Cancel leaves the time
        // unchanged, so the dialog appears again on the next resume. showSecondLayer passes this
        // value unchanged as a postDelayed delay in milliseconds.
        if (JointVideoUtil.getInfo().getPicPath() != null && JointVideoUtil.getInfo().getPicShowTime() <= 0) {
            DialogUtil.showPicTimeSetting(this, new DialogUtil.PicTimeSetListener<Integer>() {
                @Override
                public void confirm(Integer showTime) {
                    JointVideoUtil.getInfo().setPicShowTime(showTime);
                }

                @Override
                public void cancel(Integer showTime) {
                }
            });
        }

        // The flag is cleared before the replay is scheduled, so one change causes only one
        // automatic restart.
        if (JointVideoUtil.getInfo().isNeedRefresh()) {
            JointVideoUtil.getInfo().setNeedRefresh(false);
            if (JointVideoUtil.getInfo().getVideoPath() != null) {
                // Posting through imgArrow runs startPlay on the UI thread 500 ms after resume.
                imgArrow.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        startPlay(false);
                    }
                }, 500);
            }
        }
    }

    @Override
    protected void onPause() {
        // Releases the player itself, then stopDrawPad stops any running pad and frees the
        // surface. Setting pause first blocks the save path's merge and navigation.
        super.onPause();
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        pause = true;
        stopDrawPad();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Deletes the file at the last played or explicitly set path before the static field is
        // cleared. JointVideoUtil.destroy then resets the shared state.
        LanSongFileUtil.deleteFile(jointVideoPath);
        if (jointVideoPath != null)
            jointVideoPath = null;
        JointVideoUtil.destroy();
    }

    @OnClick({R.id.img_arrow, R.id.img_add, R.id.ll_local, R.id.ll_bg_store, R.id.img_play, R.id.radiobutton_top, R.id.radiobutton_center, R.id.radiobutton_bottom, R.id.ll_change, R.id.tv_save})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.img_arrow:
                finish();
                break;
            case R.id.img_add:
                importVideo();
                break;
            case R.id.ll_local:
                // The gallery opens only when UserInfoUtil.checkState(this, 5) returns true. Its
                // result arrives in onActivityResult under request code 102.
                if (UserInfoUtil.checkState(this, 5)) {
                    Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    startActivityForResult(intent, 102);
                }
                break;
            case R.id.ll_bg_store:
                // Started with startActivity, not startActivityForResult, so no result from
                // BgActivity reaches onActivityResult.
                Intent intent = new Intent(this, BgActivity.class);
                intent.putExtra("bg", 1001);
                startActivity(intent);
                break;
            case R.id.img_play://开始播放
                imgPlay.setVisibility(View.GONE);
                startPlay(false);
                break;
            case R.id.ll_change://导入新的视频
                importVideo();
                break;
            // The position is read only inside startPlay's onPrepared callback, so any radio
            // change has to tear down the pad and rebuild it.
            case R.id.radiobutton_top://将主视频置于上方
                stopDrawPad();
                startPlay(false);
                break;
            case R.id.radiobutton_center://将主视频居中置于
                stopDrawPad();
                startPlay(false);
                break;
            case R.id.radiobutton_bottom://将主视频置于底部
                stopDrawPad();
                startPlay(false);
                break;
            case R.id.tv_save://保存并导出
                // An export needs a video. Without one, only a toast is shown.
                if (JointVideoUtil.getInfo().getVideoPath() == null) {
                    Toast.makeText(this, "请上传视频", Toast.LENGTH_LONG).show();
                    return;
                }
                // Export reuses the preview path with save set to true. Encoding runs in real
                // time, so the export lasts as long as the playback, including any picture time.
                stopDrawPad();
                rlLoading.setVisibility(View.VISIBLE);
                startPlay(true);
                break;
        }
    }

    /**
     * 导入视频
     */
    private void importVideo() {
        // Asks for both storage permissions first. If the user denies them, only a toast is shown
        // and no picker opens.
        AndPermission.with(VideoJointActivity.this).runtime().permission(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE).onGranted(new Action<List<String>>() {
            @Override
            public void onAction(List<String> permissions) {
                Intent intent = new Intent();
                // Below API 19 the picker uses ACTION_GET_CONTENT, and from API 19 on it uses
                // ACTION_OPEN_DOCUMENT restricted to openable videos. Both return under request
                // code 101.
                if (Build.VERSION.SDK_INT < 19) {
                    intent.setAction(Intent.ACTION_GET_CONTENT);
                    intent.setType("video/*");
                } else {
                    intent.setAction(Intent.ACTION_OPEN_DOCUMENT);
                    intent.addCategory(Intent.CATEGORY_OPENABLE);
                    intent.setType("video/*");
                }
                startActivityForResult(Intent.createChooser(intent, "选择要导入的视频"), 101);
            }
        }).onDenied(new Action<List<String>>() {
            @Override
            public void onAction(List<String> data) {
                Toast.makeText(VideoJointActivity.this, "请授予权限", Toast.LENGTH_LONG).show();
            }
        }).start();

    }

    /**
     * 开始播放
     */
    private void startPlay(final boolean save) {
        imgPlay.setVisibility(View.GONE);
        pause=false;
        // Sets AUTO_FLUSH at 25 for the moment, and onPrepared switches to ALL_VIDEO_READY at 25
        // before the pad starts.
        drawPadView.setUpdateMode(DrawPadUpdateMode.AUTO_FLUSH, 25);
        // The listener is replaced on every call and captures this call's save flag. A preview run
        // never exports, and only a run started from the save button can.
        drawPadView.setOnDrawPadCompletedListener(new onDrawPadCompletedListener() {
            @Override
            public void onCompleted(DrawPad video) {
                completeDrawPad = true;
                if (save) {
                    if (rlLoading != null && rlLoading.isShown()) {
                        rlLoading.setVisibility(View.GONE);
                    }

                    if (completeDrawPad && !pause) {
                        // Combines the source video's audio with the freshly encoded file at
                        // editTmpPath. The resulting path goes to the success screen.
                        String outputPath = LanSongMergeAV.mergeAVDirectly(jointVideoPath, editTmpPath, true);
                        LogUtil.e(TAG, "输出图片路径：" + outputPath);
                        Intent intent = new Intent(VideoJointActivity.this, VideoSuccessActivity.class);
                        intent.putExtra("videopath", outputPath);
                        // aDuration is multiplied by 1000 and truncated to a long, so 12.5 becomes
                        // 12500.
                        intent.putExtra("video_time", (long) (mediaInfo.aDuration * 1000));
                        startActivity(intent);
                    }
                }
            }
        });

        // Re-read from shared state on each call. A null path means no player or pad is created,
        // and the play button stays hidden.
        jointVideoPath = JointVideoUtil.getInfo().getVideoPath();
        if (jointVideoPath != null) {
            mediaPlayer = new MediaPlayer();
            try {
                mediaPlayer.setDataSource(jointVideoPath);
                mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        // Everything below runs only after the asynchronous prepare and only if
                        // MediaInfo can parse the file. If it can't, the pad never starts.
                        mediaInfo = new MediaInfo(jointVideoPath);
                        if (mediaInfo.prepare()) {
                            drawPadView.setUpdateMode(DrawPadUpdateMode.ALL_VIDEO_READY, 25);
                            // 实时编码为mp4文件
                            drawPadView.setRealEncodeEnable(drawPadView.getWidth(), drawPadView.getHeight(), 1536000,
                                    (int) mediaInfo.vFrameRate, editTmpPath);
                            if (drawPadView.startDrawPad()) {
                                completeDrawPad = false;
                                // The background bitmap is added before the video layer and
                                // stretched to the full pad size.
                                if (JointVideoUtil.getInfo().getBgPath() != null) {
                                    Bitmap bitmap = BitmapFactory.decodeFile(JointVideoUtil.getInfo().getBgPath());
                                    BitmapLayer bl = drawPadView.addBitmapLayer(bitmap);
                                    bl.setScaledValue(bl.getPadWidth(), bl.getPadHeight());
                                }
                                // The video layer is sized from the dimensions the prepared player
                                // reports.
                                videoLayer = drawPadView.addVideoLayer(mediaPlayer.getVideoWidth(), mediaPlayer.getVideoHeight(), null);

                                int padHeight = videoLayer.getPadHeight();
                                int padWidth = videoLayer.getPadWidth();
                                int posY = 0;
                                // Videos rotated 90 or 270 degrees, and upright videos narrower
                                // than 0.57 width to height, are shown at half scale. For them,
                                // top halves the layer's Y and bottom multiplies it by 3/2, so a Y
                                // of 640 becomes 320 or 960.
                                if (mediaInfo.vRotateAngle == 90 || mediaInfo.vRotateAngle == 270) {
                                    videoLayer.setScale(0.5f);
                                    switch (radiogroup.getCheckedRadioButtonId()) {
                                        case R.id.radiobutton_top:
                                            videoLayer.setPosition(videoLayer.getPositionX(), videoLayer.getPositionY() / 2);
                                            break;
                                        case R.id.radiobutton_bottom:
                                            videoLayer.setPosition(videoLayer.getPositionX(), videoLayer.getPositionY() * 3 / 2);
                                            break;
                                        default:
                                            break;
                                    }
                                } else {
                                    float widthToHeight = mediaInfo.vWidth * 1.0f / mediaInfo.vHeight;
                                    // Wider videos keep their scale. posY is the height the video
                                    // takes when fitted to the pad width: a 1920x1080 video on a
                                    // 720-wide pad gives 405. Top then sets Y to 202 (integer
                                    // halving), and bottom sets it to padHeight minus 202, which
                                    // is 1078 for a 1280-high pad.
                                    if (widthToHeight > 0.57) {
                                        posY = padWidth * mediaInfo.vHeight / mediaInfo.vWidth;
                                        switch (radiogroup.getCheckedRadioButtonId()) {
                                            case R.id.radiobutton_top:
                                                videoLayer.setPosition(videoLayer.getPositionX(), posY / 2);
                                                break;
                                            case R.id.radiobutton_bottom:
                                                videoLayer.setPosition(videoLayer.getPositionX(), padHeight - posY / 2);
                                                break;
                                            default:
                                                break;
                                        }
                                    } else {
                                        videoLayer.setScale(0.5f);
                                        switch (radiogroup.getCheckedRadioButtonId()) {
                                            case R.id.radiobutton_top:
                                                videoLayer.setPosition(videoLayer.getPositionX(), videoLayer.getPositionY() / 2);
                                                break;
                                            case R.id.radiobutton_bottom:
                                                videoLayer.setPosition(videoLayer.getPositionX(), videoLayer.getPositionY() * 3 / 2);
                                                break;
                                            default:
                                                break;
                                        }
                                    }
                                }

                                // This height is only logged.
                                int height = videoLayer.getLayerHeight();
                                LogUtil.e(TAG, "posY :" + posY + "--" + "mediaInfo.width: " + mediaInfo.vWidth + "--" + "mediaInfo.height"
                                        + mediaInfo.vHeight + "--" + "mediaInfo.rotate:" + mediaInfo.vRotateAngle
                                        + "--" + "videoLayout height:" + height);
                                if (videoLayer != null) {
                                    // Feeds the player's frames into the video layer's texture.
                                    // The surface is kept in a field so stopDrawPad can release
                                    // it.
                                    videoSurface = new Surface(videoLayer.getVideoTexture());
                                    mediaPlayer.setSurface(videoSurface);
                                }
                                mediaPlayer.start();

                            }
                        }
                    }
                });
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        // With a picture set, the pad keeps running to show it. Otherwise the pad
                        // stops as soon as the video ends.
                        if (JointVideoUtil.getInfo().getPicPath() != null) {
                            showSecondLayer();
                        } else {
                            stopDrawPad();
                        }
                    }
                });
                // The code in the prepared listener above runs only after this asynchronous
                // prepare finishes.
                mediaPlayer.prepareAsync();
            } catch (IOException e) {
                e.printStackTrace();
                // The file can't be read: the player goes and the screen waits for a new tap.
                mediaPlayer.release();
                mediaPlayer = null;
                rlLoading.setVisibility(View.GONE);
                imgPlay.setVisibility(View.VISIBLE);
                Toast.makeText(this, "视频不可用", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * 显示第二层图片
     */
    private void showSecondLayer() {
        // The picture is stretched to the full pad size and stays for picShowTime milliseconds;
        // 3000 stops the pad three seconds later.
        Bitmap bitmap = BitmapFactory.decodeFile(JointVideoUtil.getInfo().getPicPath());
        BitmapLayer bl = drawPadView.addBitmapLayer(bitmap, null);
        bl.setScaledValue(bl.getPadWidth(), bl.getPadHeight());

        drawPadView.postDelayed(new Runnable() {
            @Override
            public void run() {
                stopDrawPad();
            }
        }, JointVideoUtil.getInfo().getPicShowTime());

        //移除上一个layer
        if (videoLayer != null) {
            // The video layer is removed after the picture is added, so the picture is what
            // remains on the pad.
            drawPadView.removeLayer(videoLayer);
            videoLayer = null;
        }
    }

    /**
     * 停止Drawpad
     */
    private void stopDrawPad() {
        // stopDrawPad can be called repeatedly. It stops only a running pad, releases any player
        // and its surface and always shows the play button.
        if (drawPadView != null && drawPadView.isRunning()) {
            drawPadView.stopDrawPad();
        }
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if (videoSurface != null) {
            // The surface is released after the player that drew into it, and the field is cleared
            // so a second call skips it.
            videoSurface.release();
            videoSurface = null;
        }

        imgPlay.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The picked video is converted to a file path and handed to VideoSeekActivity with source
        // 101. If the URI can't be resolved, nothing happens. This screen later reads the video
        // through JointVideoUtil, not from this result.
        if (requestCode == 101 && resultCode == RESULT_OK && data != null) {
            Uri uri = data.getData();
            String videoPath = FileUtil.getVideoPathFromUri(this, uri);
            if (videoPath != null) {
                Intent i = new Intent(this, VideoSeekActivity.class);
                i.putExtra("seek_video_source", 101);
                i.putExtra("videopath", videoPath);
                startActivity(i);
            }
        }
        if (requestCode == 102 && resultCode == RESULT_OK && data != null) {
            Uri uri = data.getData();
            //根据uri获取图片地址
            picPath = FileUtil.getRealPathFormUri(this, uri);
            Log.e(TAG, "图片路径：" + picPath);
            // Null or empty paths are skipped. A valid path goes to PicEditActivity with source
            // 102.
            if (picPath != null && !picPath.equals("")) {
                Intent intent = new Intent(VideoJointActivity.this, PicEditActivity.class);
                intent.putExtra("picPath", picPath);
                intent.putExtra("picSource", 102);
                startActivity(intent);

            }
        }
    }

    /**
     * Sets the shared static path directly. The next startPlay replaces it, and onDestroy deletes
     * the file it names.
     */
    public static void setJointVideoPath(String jointVideoPath) {
        VideoJointActivity.jointVideoPath = jointVideoPath;
    }

}
