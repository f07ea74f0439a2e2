/*
 * Screen for previewing a video; it only sets the activity_video_preview layout on top of
 * BaseActivity's setup, with no binding or playback logic.
 */
package com.torvatec.xiaoshihuoban.activity;

import android.os.Bundle;

import com.torvatec.xiaoshihuoban.R;

/**
 * @ClassName: VideoPreviewActivity
 * @PackageName: com.torvatec.xiaoshihuoban.activity
 * @Description: 预览视频
 */

public class VideoPreviewActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_preview);
    }
}
