/*
 * Shows the result of an edit: the first frame of the video as a thumbnail and a duration label.
 * Tapping the play icon or the preview label opens PreviewActivity. Saving copies the file into
 * Constants.DIR_VIDEO, registers the copy with the MediaStore and the media scanner, and opens
 * SuccessActivity with the copy's path. The file passed in is deleted when this screen is
 * destroyed, whether or not it was saved.
 */
package com.torvatec.xiaoshihuoban.activity;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.torvatec.xiaoshihuoban.Constants;
import com.torvatec.xiaoshihuoban.R;
import com.torvatec.xiaoshihuoban.Utils.DateUtil;
import com.torvatec.xiaoshihuoban.Utils.FileUtil;
import com.lansosdk.videoeditor.LanSongFileUtil;
import com.lansosdk.videoeditor.MediaInfo;

import java.io.File;
import java.io.IOException;

public class VideoSuccessActivity extends BaseActivity {

    @BindView(R.id.img_arrow)
    ImageView imgArrow;
    @BindView(R.id.tv_save)
    TextView tvSave;
    @BindView(R.id.tv_preview)
    TextView tvPreview;
    @BindView(R.id.img_video1)
    ImageView imgVideo1;
    @BindView(R.id.img_play)
    ImageView imgPlay;
    @BindView(R.id.ll_desc)
    LinearLayout llDesc;
    @BindView(R.id.tv_time)
    TextView tvTime;

    /**
     * Null when the "videopath" extra is missing; the thumbnail and preview steps skip their work
     * in that case.
     */
    private String videoPath;
    private long playTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_success);
        ButterKnife.bind(this);
        if (getIntent().hasExtra("videopath")) {
            videoPath = getIntent().getStringExtra("videopath");
        }

        if (getIntent().hasExtra("video_time")) {
            playTime = getIntent().getLongExtra("video_time", 0);
        }
        // playTime is 0 when the extra is absent; it is formatted as minutes and seconds.
        tvTime.setText(DateUtil.getTime(playTime, "mm:ss"));
        MediaInfo.checkFile(videoPath);

        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The copy made by save lives at another path, so only the incoming file is removed here.
        LanSongFileUtil.deleteFile(videoPath);
    }

    private void initViews() {
        if (videoPath != null) {
            MediaMetadataRetriever media = new MediaMetadataRetriever();
            media.setDataSource(videoPath);
            Bitmap bmp = media.getFrameAtTime(0);// 获得视频第一帧的Bitmap对象
            try {
                // release is declared to throw IOException, so it is caught; the bitmap was
                // already taken, and a failure only prints a trace.
                media.release();
            } catch (IOException e) {
                e.printStackTrace();
            }
            imgVideo1.setImageBitmap(bmp);
        }
    }

    @OnClick({R.id.img_arrow, R.id.tv_save, R.id.tv_preview, R.id.img_play})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            // Both the label and the play icon open the same preview of the incoming file.
            case R.id.tv_preview:
                if (videoPath != null) {
                    Intent intent = new Intent(this, PreviewActivity.class);
                    intent.putExtra("videopath", videoPath);
                    startActivity(intent);
                }
                break;
            case R.id.img_play:
                if (videoPath != null) {
                    Intent intent = new Intent(this, PreviewActivity.class);
                    intent.putExtra("videopath", videoPath);
                    startActivity(intent);
                }

                break;
            case R.id.img_arrow:
                finish();
                break;
            case R.id.tv_save:

                // Keeps the part after the last '/', so "/x/y/out.mp4" gives "out.mp4"; a path
                // with no '/' is used whole, since lastIndexOf returns -1.
                String fileName = videoPath.substring(videoPath.lastIndexOf("/") + 1);
                File moveFileDir = new File(Constants.DIR_VIDEO);
                // mkdirs also creates any missing parent directories.
                if (!moveFileDir.exists()) {
                    moveFileDir.mkdirs();
                }
                File moveFile = new File(Constants.DIR_VIDEO, fileName);
                String filepath =moveFile.getAbsolutePath();
                // A copy, not a move, because onDestroy deletes videoPath once finish runs below.
                FileUtil.copyFile(videoPath, filepath);

                ContentResolver resolver = getContentResolver();
                ContentValues values = new ContentValues();
                // One timestamp is used for all three date columns so they match: datetaken in
                // milliseconds, the other two in seconds.
                long now = System.currentTimeMillis();
                values.put("title", fileName);
                values.put("_display_name", fileName);
                values.put("mime_type", "video/mp4");
                values.put("datetaken", Long.valueOf(now));
                values.put("date_modified", Long.valueOf(now / 1000));
                values.put("date_added", Long.valueOf(now / 1000));
                values.put("_data", moveFile.getAbsolutePath());
                // The size is read from disk after the copy.
                values.put("_size", moveFile.length());

                // Registers the copy in the external video collection so galleries can list it.
                resolver.insert(
                        MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);

                // Also asks the media scanner to index the file.
                Intent scanIntent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
                scanIntent.setData(Uri.fromFile(moveFile));
                sendBroadcast(scanIntent);

                Intent success = new Intent(this, SuccessActivity.class);
                success.putExtra("videopath", filepath);
                startActivity(success);
                // Finishing triggers onDestroy, which deletes the incoming file now that the copy
                // exists.
                finish();
                break;

        }
    }
}
