/*
 * Lets the user pick two parts, each an image or a video, and joins them into one 540 by 960 video
 * opened afterwards in VideoSuccessActivity. onActivityResult routes each pick to PicEditActivity
 * or VideoSeekActivity, with request code 103 or 104 naming the slot. onResume reads both slots
 * back from the shared VideoMergeUtil.getInfo() state to draw thumbnails. Merging is a callback
 * chain: mergeStep1 and mergeStep2 render any image part into a clip of its showTime, each
 * starting the next step on completion, and mergeStep3 concatenates both clips into dstPath.
 * merge() is a second, layer-switching route over one pad that also remixes audio.
 */
package com.torvatec.xiaoshihuoban.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.torvatec.xiaoshihuoban.R;
import com.torvatec.xiaoshihuoban.Utils.DialogUtil;
import com.torvatec.xiaoshihuoban.Utils.FileUtil;
import com.torvatec.xiaoshihuoban.Utils.LogUtil;
import com.torvatec.xiaoshihuoban.Utils.VideoMergeUtil;
import com.torvatec.xiaoshihuoban.bean.VideoMergeBean;
import com.bumptech.glide.Glide;
import com.lansosdk.box.AudioPad;
import com.lansosdk.box.BitmapLayer;
import com.lansosdk.box.DrawPad;
import com.lansosdk.box.DrawPadAllExecute;
import com.lansosdk.box.LSOVideoBody;
import com.lansosdk.box.VideoLayer;
import com.lansosdk.box.onAudioPadProgressListener;
import com.lansosdk.box.onDrawPadCompletedListener;
import com.lansosdk.box.onDrawPadErrorListener;
import com.lansosdk.box.onDrawPadProgressListener;
import com.lansosdk.videoeditor.AudioPadExecute;
import com.lansosdk.videoeditor.DrawPadConcatVideo;
import com.lansosdk.videoeditor.DrawPadPictureExecute;
import com.lansosdk.videoeditor.LanSongFileUtil;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Throughout, a part of type 1 is handled as an image (Glide, BitmapFactory) and a part of type 2
 * as a video (MediaMetadataRetriever, video layers).
 */
public class VideoMergeActivity extends BaseActivity {

    private static final String TAG = VideoMergeActivity.class.getName();
    /**
     * imgAdd1 and imgAdd2 open the chooser for slots 103 and 104, and imgVideo1 and imgVideo2 show
     * the matching thumbnails.
     */
    @BindView(R.id.img_add1)
    ImageView imgAdd1;
    @BindView(R.id.img_video1)
    ImageView imgVideo1;
    @BindView(R.id.rl_title)
    RelativeLayout rlTitle;
    @BindView(R.id.img_video2)
    ImageView imgVideo2;
    @BindView(R.id.img_add2)
    ImageView imgAdd2;
    @BindView(R.id.img_arrow)
    ImageView imgArrow;
    @BindView(R.id.ll_desc)
    LinearLayout llDesc;
    @BindView(R.id.tv_merge)
    TextView tvMerge;
    @BindView(R.id.rl_merge)
    RelativeLayout rlMerge;
    @BindView(R.id.cl_video)
    ConstraintLayout clVideo;

    /**
     * Renders a still image into an mp4 clip. mergeStep1 and mergeStep2 share this one field, each
     * releasing the previous executor before creating its own, and onDestroy releases the last
     * one.
     */
    private DrawPadPictureExecute picExecute;

    /**
     * Created only by merge(); onDestroy releases it when present.
     */
    private DrawPadAllExecute drawPadExecute;

    /**
     * Layers currently on drawPadExecute. merge() treats null as "not added yet", so its progress
     * listener adds part 2's layer once and removes part 1's.
     */
    private VideoLayer videoLayer1, videoLayer2;
    private BitmapLayer bitmapLayer1, bitmapLayer2;
    /**
     * Inputs to the concat step: a new mp4 path when the part was an image, otherwise the picked
     * video's own path. Both stay null until a merge starts.
     */
    private String part1Path, part2Path;
    /**
     * Loading dialog for a running merge. Every end of the chain dismisses it, and onKeyDown
     * blocks Back while it shows.
     */
    private Dialog dialog;
    /**
     * Created once per activity instance in onCreate, so a repeated merge on the same screen
     * writes to the same file.
     */
    private String dstPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_merge);
        ButterKnife.bind(this);

        dstPath = LanSongFileUtil.createMp4FileInBox();

    }

    @Override
    protected void onResume() {
        // Runs on every return to this screen, including after PicEditActivity or
        // VideoSeekActivity, so both thumbnails are redrawn from the shared state each time. An
        // empty slot (null part) leaves its view as it was.
        super.onResume();

        if (VideoMergeUtil.getInfo().getPart1() != null) {
            if (VideoMergeUtil.getInfo().getPart1().getType() == 2) {

                // A video's thumbnail is a single frame pulled with getFrameAtTime(). The
                // retriever is released before the bitmap is shown.
                MediaMetadataRetriever retr = new MediaMetadataRetriever();

                retr.setDataSource(VideoMergeUtil.getInfo().getPart1().getPath());

                Bitmap bitmap = retr.getFrameAtTime();

                try {
                    retr.release();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                imgVideo1.setImageBitmap(bitmap);

            } else if (VideoMergeUtil.getInfo().getPart1().getType() == 1) {

                Glide.with(this).load(VideoMergeUtil.getInfo().getPart1().getPath()).into(imgVideo1);

                // An image has no length of its own, so a showTime of 0 asks the user for one.
                // confirm stores the chosen value, while cancel leaves 0 and the dialog appears
                // again on the next resume.
                if (VideoMergeUtil.getInfo().getPart1().getShowTime() == 0) {

                    DialogUtil.showPicTimeSetting(this, new DialogUtil.PicTimeSetListener<Integer>() {
                        @Override
                        public void confirm(Integer showTime) {
                            VideoMergeUtil.getInfo().getPart1().setShowTime(showTime.intValue());
                        }

                        @Override
                        public void cancel(Integer showTime) {

                        }
                    });

                }

            }
        }

        // Same handling for the second slot, writing to imgVideo2 and to part 2's showTime.
        if (VideoMergeUtil.getInfo().getPart2() != null) {

            if (VideoMergeUtil.getInfo().getPart2().getType() == 2) {

                MediaMetadataRetriever retr = new MediaMetadataRetriever();

                retr.setDataSource(VideoMergeUtil.getInfo().getPart2().getPath());

                Bitmap bitmap = retr.getFrameAtTime();

                try {
                    retr.release();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                imgVideo2.setImageBitmap(bitmap);

            } else if (VideoMergeUtil.getInfo().getPart2().getType() == 1) {

                Glide.with(this).load(VideoMergeUtil.getInfo().getPart2().getPath()).into(imgVideo2);

                if (VideoMergeUtil.getInfo().getPart2().getShowTime() == 0) {

                    DialogUtil.showPicTimeSetting(this, new DialogUtil.PicTimeSetListener<Integer>() {
                        @Override
                        public void confirm(Integer showTime) {
                            VideoMergeUtil.getInfo().getPart2().setShowTime(showTime.intValue());
                        }

                        @Override
                        public void cancel(Integer showTime) {

                        }
                    });

                }

            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // drawPadExecute exists only if merge() ran. It is released, followed by a 100 ms pause,
        // and then dropped.
        if (drawPadExecute != null) {
            drawPadExecute.releaseDrawPad();
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            drawPadExecute = null;
        }

        if (picExecute != null) {
            picExecute.release();
            picExecute = null;
        }

        VideoMergeUtil.destroy();

        // part1Path and part2Path are set only once the merge steps run, so closing the screen
        // before any merge skips both deletes.
        if (part1Path != null) {
            LanSongFileUtil.deleteFile(part1Path);
        }
        if (part2Path != null) {
            LanSongFileUtil.deleteFile(part2Path);
        }

    }

    @OnClick({R.id.tv_merge, R.id.img_add1, R.id.img_add2, R.id.img_arrow})
    public void onViewClicked(View view) {
        // Each add button passes its own request code, 103 for the first slot and 104 for the
        // second. That code comes back in onActivityResult and is forwarded to the editing
        // screens.
        switch (view.getId()) {
            case R.id.img_add1:

                addVideo(103);

                break;
            case R.id.img_add2:

                addVideo(104);

                break;
            case R.id.tv_merge:

                // Both slots must be filled, because every merge step reads part 1 and part 2
                // without null checks.
                if (VideoMergeUtil.getInfo().getPart1() == null || VideoMergeUtil.getInfo().getPart2() == null) {

                    Toast.makeText(this, "请选择图片或者视频", Toast.LENGTH_LONG).show();

                    return;
                }

                // The dialog is kept in a field so the asynchronous steps can dismiss it on
                // success or on failure.
                dialog = DialogUtil.showLoadingText(this);

                mergeStep1();

                break;
            case R.id.img_arrow:

                finish();

                break;
        }
    }

    private void addVideo(int source) {

        Intent intent = new Intent();

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            intent.setAction(Intent.ACTION_GET_CONTENT);
            intent.setType("*/*");

            //限制文件类型为图片和视频
            ArrayList<String> type = new ArrayList<>();
            type.add("image/*");
            type.add("video/*");
            intent.putExtra(Intent.EXTRA_MIME_TYPES, type.toArray(new String[0]));
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, false);
            intent.putExtra(Intent.EXTRA_LOCAL_ONLY, false);

        } else {
            intent.setAction(Intent.ACTION_OPEN_DOCUMENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("*/*");


            //限制文件类型为图片和视频
            ArrayList<String> type = new ArrayList<>();
            type.add("image/*");
            type.add("video/*");
            intent.putExtra(Intent.EXTRA_MIME_TYPES, type.toArray(new String[0]));
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, false);
            intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);

        }

        // The source code is returned unchanged as requestCode in onActivityResult, which is how a
        // result is matched to its slot.
        startActivityForResult(Intent.createChooser(intent, "选择要导入的文件"), source);

    }

    /**
     * Step 1 turns part 1 into a file path for concatenation. An image is rendered asynchronously
     * into a new mp4 of showTime length, and mergeStep2 runs from the completion listener. A video
     * is used as it is, and mergeStep2 runs at once on the calling thread.
     */
    private void mergeStep1() {

        if (VideoMergeUtil.getInfo().getPart1().getType() == 1) {

            part1Path = LanSongFileUtil.createMp4FileInBox();

            // An executor left from an earlier merge is freed before it is replaced.
            if (picExecute != null) {
                picExecute.release();
            }

            // The 540 by 960 size matches the concat pad in mergeStep3, so the rendered clip
            // enters it at the output size. showTime is cast to int for the duration argument.
            picExecute = new DrawPadPictureExecute(getApplicationContext(), 540, 960,
                    (int) VideoMergeUtil.getInfo().getPart1().getShowTime(), 25, 1000000, part1Path);

            picExecute.setDrawPadProgressListener(new onDrawPadProgressListener() {
                @Override
                public void onProgress(DrawPad v, long currentTimeUs) {

                    LogUtil.e(TAG, " step1 progress:" + currentTimeUs);

                }
            });

            picExecute.setDrawPadCompletedListener(new onDrawPadCompletedListener() {
                @Override
                public void onCompleted(DrawPad v) {

                    mergeStep2(part1Path);

                }
            });

            // Recording is paused while the pad starts and the image layer is added, then resumed,
            // so encoding begins with the image already drawn.
            picExecute.pauseRecord();

            if (picExecute.startDrawPad()) {
                picExecute.addBitmapLayer(BitmapFactory.decodeFile(VideoMergeUtil.getInfo().getPart1().getPath()), null);
            } else {
                // If the pad cannot start, the loading dialog is closed and a retry toast is
                // shown.
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                Toast.makeText(VideoMergeActivity.this, "合成出错了，请重试", Toast.LENGTH_LONG).show();
            }

            picExecute.resumeRecord();

        } else {

            // A video part needs no rendering, so its own path goes straight on to step 2.
            part1Path = VideoMergeUtil.getInfo().getPart1().getPath();

            mergeStep2(part1Path);
        }


    }

    /**
     * Step 2 does for part 2 what step 1 does for part 1. The part1Path parameter carries step 1's
     * result on to mergeStep3, and the completion listener captures it together with the part2Path
     * field.
     */
    private void mergeStep2(String part1Path) {

        if (VideoMergeUtil.getInfo().getPart2().getType() == 1) {

            part2Path = LanSongFileUtil.createMp4FileInBox();

            // The executor of step 1 or of an earlier merge, done by now, is freed before it is
            // replaced.
            if (picExecute != null) {
                // Here picExecute is still the step 1 executor, which has completed by the time
                // its listener called this method.
                picExecute.release();
            }

            picExecute = new DrawPadPictureExecute(getApplicationContext(), 540, 960,
                    (int) VideoMergeUtil.getInfo().getPart2().getShowTime(), 25, 1000000, part2Path);

            picExecute.setDrawPadProgressListener(new onDrawPadProgressListener() {
                @Override
                public void onProgress(DrawPad v, long currentTimeUs) {

                    LogUtil.e(TAG, " step2 progress:" + currentTimeUs);

                }
            });

            picExecute.setDrawPadCompletedListener(new onDrawPadCompletedListener() {
                @Override
                public void onCompleted(DrawPad v) {

                    mergeStep3(part1Path, part2Path);

                }
            });

            picExecute.pauseRecord();

            if (picExecute.startDrawPad()) {
                picExecute.addBitmapLayer(BitmapFactory.decodeFile(VideoMergeUtil.getInfo().getPart2().getPath()), null);
            } else {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                Toast.makeText(VideoMergeActivity.this, "合成出错了，请重试", Toast.LENGTH_LONG).show();
            }

            picExecute.resumeRecord();

        } else {

            // When both parts are videos, the chain reaches concatVideo.start() directly from the
            // click handler without waiting on any pad.
            part2Path = VideoMergeUtil.getInfo().getPart2().getPath();

            mergeStep3(part1Path, part2Path);
        }
    }

    /**
     * Step 3 joins the two clips into dstPath and opens VideoSuccessActivity on completion. A pad
     * error and any exception during setup end the same way: the dialog is dismissed and a retry
     * toast is shown.
     */
    private void mergeStep3(String part1Path, String part2Path) {

        try {
            // If opening either clip or building the pad throws, control lands in the catch below.
            LSOVideoBody video1 = new LSOVideoBody(part1Path);

            LSOVideoBody video2 = new LSOVideoBody(part2Path);

            DrawPadConcatVideo concatVideo = new DrawPadConcatVideo(getApplicationContext(), 540, 960, dstPath);

            // The clips appear in the output in the order they are added: part 1, then part 2.
            concatVideo.addVideo(video1);

            concatVideo.addVideo(video2);

            concatVideo.setDrawPadCompletedListener(new onDrawPadCompletedListener() {
                @Override
                public void onCompleted(DrawPad v) {

                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }

                    LogUtil.e(TAG, "输出路径：" + dstPath);

                    Intent intent = new Intent(VideoMergeActivity.this, VideoSuccessActivity.class);
                    intent.putExtra("videopath", dstPath);
                    // video_time is the sum of both showTimes; for example, 3000 and 2000 pass
                    // 5000.
                    intent.putExtra("video_time", VideoMergeUtil.getInfo().getPart1().getShowTime() + VideoMergeUtil.getInfo().getPart2().getShowTime());
                    startActivity(intent);
                }
            });

            concatVideo.setDrawPadErrorListener(new onDrawPadErrorListener() {
                @Override
                public void onError(DrawPad v, int what) {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    Toast.makeText(VideoMergeActivity.this, "合成出错了，请重试", Toast.LENGTH_LONG).show();
                }
            });

            concatVideo.setDrawPadProgressListener(new onDrawPadProgressListener() {
                @Override
                public void onProgress(DrawPad v, long currentTimeUs) {

                    LogUtil.e(TAG, " step3 progress:" + currentTimeUs);

                }
            });

            concatVideo.start();

        } catch (Exception e) {

            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            Toast.makeText(VideoMergeActivity.this, "合成出错了，请重试", Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Alternative single-pad route. It records dstPath from one DrawPadAllExecute, showing part
     * 1's layer first and switching to part 2's once progress passes part 1's showTime. If either
     * part is a video, it then lays that video's audio over the result with AudioPadExecute.
     */
    private void merge() {

        // Clearing the layer fields makes the progress listener's null checks start fresh for this
        // run.
        videoLayer1 = videoLayer2 = null;
        bitmapLayer1 = bitmapLayer2 = null;

        drawPadExecute = new DrawPadAllExecute(this, 540, 960, 25, 1048576, dstPath);

        drawPadExecute.setDrawPadCompletedListener(new onDrawPadCompletedListener() {

            @Override
            public void onCompleted(DrawPad drawpad) {


                String videoFilename = dstPath;

                //开始替换音频
                AudioPadExecute padExecute = new AudioPadExecute(VideoMergeActivity.this, videoFilename);


                // With two images there is no source audio to add, so the recorded file goes
                // straight to the success screen.
                if (VideoMergeUtil.getInfo().getPart1().getType() == 1
                        && VideoMergeUtil.getInfo().getPart2().getType() == 1) {

                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }

                    LogUtil.e(TAG, "输出路径：" + videoFilename);

                    Intent intent = new Intent(VideoMergeActivity.this, VideoSuccessActivity.class);
                    intent.putExtra("videopath", videoFilename);
                    intent.putExtra("video_time", VideoMergeUtil.getInfo().getPart1().getShowTime() + VideoMergeUtil.getInfo().getPart2().getShowTime());
                    startActivity(intent);


                } else {

                    // Each video part's sound is added where its picture starts: part 1 at 0, and
                    // part 2 at part 1's showTime*1000, the same offset at which the progress
                    // listener switches layers. With part 1 at 3000, part 2's audio begins at
                    // 3000000.
                    if (VideoMergeUtil.getInfo().getPart1().getType() == 2) {
                        padExecute.addSubAudio(VideoMergeUtil.getInfo().getPart1().getPath(), 0, 0, -1).setVolume(1.0f);

                    }

                    if (VideoMergeUtil.getInfo().getPart2().getType() == 2) {
                        padExecute.addSubAudio(VideoMergeUtil.getInfo().getPart2().getPath(), VideoMergeUtil.getInfo().getPart1().getShowTime() * 1000, 0, -1).setVolume(1.0f);
                    }

                    // The audio pad reports its own output path here, and that path, not dstPath,
                    // goes to the success screen.
                    padExecute.setOnAudioPadCompletedListener(new AudioPadExecute.onAudioPadExecuteCompletedListener() {
                        @Override
                        public void onCompleted(final String videoPath) {
                            LogUtil.e(TAG, "替换第二个视频文件结果：" + videoPath);

                            if (dialog != null && dialog.isShowing()) {
                                dialog.dismiss();
                            }

                            LogUtil.e(TAG, "输出路径：" + videoPath);

                            Intent intent = new Intent(VideoMergeActivity.this, VideoSuccessActivity.class);
                            intent.putExtra("videopath", videoPath);
                            intent.putExtra("video_time", VideoMergeUtil.getInfo().getPart1().getShowTime() + VideoMergeUtil.getInfo().getPart2().getShowTime());
                            startActivity(intent);
                        }
                    });

                    padExecute.setOnAudioPadProgressListener(new onAudioPadProgressListener() {
                        @Override
                        public void onProgress(AudioPad pad, final long currentTimeUs) {
                            LogUtil.e(TAG, "时间长度：" + currentTimeUs);
                        }
                    });
                    padExecute.start();


                }


            }


        });


        drawPadExecute.setDrawPadErrorListener(new onDrawPadErrorListener() {
            @Override
            public void onError(DrawPad v, int what) {
                LogUtil.e(TAG, "onError:" + what);
                drawPadExecute.startDrawPad();
            }
        });

        drawPadExecute.setDrawPadProgressListener(new onDrawPadProgressListener() {
            @Override
            public void onProgress(final DrawPad v, final long currentTimeUs) {


                // showTime*1000 is compared with a microsecond timestamp, so showTime is read as
                // milliseconds. With 3000 and 2000, past 3000000 µs part 2's layer is added and
                // part 1's removed, and past 5000000 µs the pad is stopped.
                long totalTime = VideoMergeUtil.getInfo().getPart1().getShowTime() + VideoMergeUtil.getInfo().getPart2().getShowTime();

                LogUtil.e(TAG, "onProgress:" + currentTimeUs + "--total time:" + totalTime * 1000);

                if (currentTimeUs > (VideoMergeUtil.getInfo().getPart1().getShowTime() + VideoMergeUtil.getInfo().getPart2().getShowTime()) * 1000) {
                    drawPadExecute.stopDrawPad();
                } else if (currentTimeUs > VideoMergeUtil.getInfo().getPart1().getShowTime() * 1000) {


                    if (VideoMergeUtil.getInfo().getPart2().getType() == 2) {

                        // This null check makes the swap happen only on the first tick past the
                        // boundary, because later ticks find videoLayer2 already set.
                        if (videoLayer2 == null) {
                            LogUtil.e(TAG, "set layer2 : type video");

                            videoLayer2 = drawPadExecute.addVideoLayer(VideoMergeUtil.getInfo().getPart2().getPath(), null);

                            // Part 2's layer is added before part 1's is removed, so the pad
                            // always has a layer to draw.
                            if (videoLayer1 != null) {
                                drawPadExecute.removeLayer(videoLayer1);
                                videoLayer1 = null;
                            }

                            if (bitmapLayer1 != null) {
                                drawPadExecute.removeLayer(bitmapLayer1);
                                bitmapLayer1 = null;
                            }
                        }

                    } else if (VideoMergeUtil.getInfo().getPart2().getType() == 1) {

                        // Same one-time swap as the video branch, using bitmapLayer2 as the guard.
                        if (bitmapLayer2 == null) {
                            LogUtil.e(TAG, "set layer2 : type image");

                            Bitmap bitmap = BitmapFactory.decodeFile(VideoMergeUtil.getInfo().getPart2().getPath());

                            if (bitmap == null) {
                                LogUtil.e(TAG, "bitmap is null");
                            } else {
                                LogUtil.e(TAG, "bitmap is not null");
                            }

                            bitmapLayer2 = drawPadExecute.addBitmapLayer(bitmap, null);

                            if (videoLayer1 != null) {
                                drawPadExecute.removeLayer(videoLayer1);
                                videoLayer1 = null;
                            }

                            if (bitmapLayer1 != null) {
                                drawPadExecute.removeLayer(bitmapLayer1);
                                bitmapLayer1 = null;

                                LogUtil.e(TAG, "remove bitmapLayer1 ");
                            }

                        }

                    }

                }

            }
        });

        // Recording is paused while the pad starts and part 1's layer is added, then resumed, so
        // the first recorded frame already shows part 1.
        drawPadExecute.pauseRecordDrawPad();
        if (drawPadExecute.startDrawPad()) {
            VideoMergeBean bean = VideoMergeUtil.getInfo().getPart1();

            if (bean.getType() == 2) {
                showVideo(bean.getPath());
            } else if (bean.getType() == 1) {
                bitmapLayer1 = drawPadExecute.addBitmapLayer(BitmapFactory.decodeFile(bean.getPath()), null);
            }
            drawPadExecute.resumeRecordDrawPad();
        } else {

            LogUtil.e(TAG, "startDrawPad 失败");
        }

    }

    /**
     * Keeping the layer in videoLayer1 lets the progress listener remove it when part 2 takes
     * over.
     */
    private void showVideo(String path) {
        videoLayer1 = drawPadExecute.addVideoLayer(path, null);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is swallowed while the loading dialog shows, so the screen cannot be left
        // mid-merge; otherwise default handling applies.
        if (keyCode == KeyEvent.KEYCODE_BACK && dialog != null && dialog.isShowing()) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);


        // A cancelled pick or a result without data changes nothing.
        if (resultCode == RESULT_OK && data != null) {

            saveMergeInfo(data, requestCode);
        }

    }

    /**
     * Decides from the returned uri whether the pick is an image or a video, then hands it to the
     * matching screen along with the request code so the part lands in the right slot.
     */
    private void saveMergeInfo(Intent data, int requestCode) {

        String type = data.getDataString();

        // A document uri (e.g. from downloads) may name neither; its provider gives the type.
        if (!type.contains("image") && !type.contains("video")) {
            // String.valueOf turns a null provider type into "null", which contains neither word,
            // so such a pick falls through both branches and is ignored.
            type = String.valueOf(getContentResolver().getType(data.getData()));
        }

        if (type.contains("image")) {

            String picPath = FileUtil.getRealPathFormUri(VideoMergeActivity.this, data.getData());

            LogUtil.e(TAG, "picPath:" + picPath);

            // A uri that cannot be mapped to a file path is dropped without feedback.
            if (picPath == null) return;

            // Request codes other than 103 and 104 start nothing.
            if (requestCode == 103) {

                Intent intent = new Intent(VideoMergeActivity.this, PicEditActivity.class);

                intent.putExtra("picPath", picPath);
                intent.putExtra("picSource", 103);
                startActivity(intent);

            } else if (requestCode == 104) {

                Intent intent = new Intent(VideoMergeActivity.this, PicEditActivity.class);

                intent.putExtra("picPath", picPath);
                intent.putExtra("picSource", 104);
                startActivity(intent);
            }

        } else if (type.contains("video")) { //视频

            // The resolved path and the unchanged request code go to VideoSeekActivity, and an
            // unresolved path is ignored.
            String videoPath = FileUtil.getVideoPathFromUri(VideoMergeActivity.this, data.getData());

            if (videoPath != null) {

                Intent intent = new Intent(VideoMergeActivity.this, VideoSeekActivity.class);

                intent.putExtra("videopath", videoPath);
                intent.putExtra("seek_video_source", requestCode);
                startActivity(intent);
            }
        }
    }
}
