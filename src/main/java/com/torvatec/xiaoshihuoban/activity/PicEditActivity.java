package com.torvatec.xiaoshihuoban.activity;

import android.os.Bundle;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.torvatec.xiaoshihuoban.R;
import com.torvatec.xiaoshihuoban.Utils.JointVideoUtil;
import com.torvatec.xiaoshihuoban.Utils.VideoMergeUtil;
import com.torvatec.xiaoshihuoban.bean.VideoMergeBean;

import java.io.File;

/**
 * 图片编辑：显示所选图片，确定后按来源保存（102 拼接图片，103/104 合并的第一/二段）
 */
public class PicEditActivity extends BaseActivity {

    private String picPath;
    private int picSource;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setStateBarTheme(STATE_BAR_DARK);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pic_edit);
        picPath = getIntent().getStringExtra("picPath");
        picSource = getIntent().getIntExtra("picSource", 0);
        ImageView img = findViewById(R.id.img);
        if (picPath != null) {
            Glide.with(this).load(new File(picPath)).into(img);
        }
        findViewById(R.id.img_arrow).setOnClickListener(v -> finish());
        findViewById(R.id.tv_confirm).setOnClickListener(v -> confirm());
    }

    private void confirm() {
        if (picPath != null) {
            // A new merge part has show time 0, so the merge screen asks for it when it comes back.
            switch (picSource) {
                case 102:
                    JointVideoUtil.getInfo().setPicPath(picPath);
                    // A new picture has no show time yet, so the joint screen asks for it.
                    JointVideoUtil.getInfo().setPicShowTime(0);
                    break;
                case 103:
                    VideoMergeUtil.getInfo().setPart1(new VideoMergeBean(1, picPath));
                    break;
                case 104:
                    VideoMergeUtil.getInfo().setPart2(new VideoMergeBean(1, picPath));
                    break;
            }
        }
        finish();
    }
}
