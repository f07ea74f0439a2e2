/*
 * Shows the saved video's path from the "videopath" extra, or empty text when it is missing; the
 * back arrow and the done button both just close the screen.
 */
package com.torvatec.xiaoshihuoban.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.torvatec.xiaoshihuoban.R;

/**
 * 保存成功：显示视频保存的位置
 */
public class SuccessActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setStateBarTheme(STATE_BAR_LIGHT);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_success);
        findViewById(R.id.img_arrow).setOnClickListener(v -> finish());
        findViewById(R.id.tv_done).setOnClickListener(v -> finish());
        String videoPath = getIntent().getStringExtra("videopath");
        ((TextView) findViewById(R.id.tv_path)).setText(videoPath == null ? "" : videoPath);
    }
}
