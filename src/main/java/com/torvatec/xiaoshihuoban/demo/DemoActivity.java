/*
 * Shows a chooser with a video option and a picture option; tapping either one shows its own
 * bottom label and hides the other's.
 */
package com.torvatec.xiaoshihuoban.demo;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.torvatec.xiaoshihuoban.R;
import com.torvatec.xiaoshihuoban.activity.BaseActivity;
import com.torvatec.xiaoshihuoban.bean.PictureBean;

import java.util.List;

public class DemoActivity extends BaseActivity {


    @BindView(R.id.rl_choose_video)
    RelativeLayout mVideoView;
    @BindView(R.id.rl_choose_picture)
    RelativeLayout mPictureView;
    @BindView(R.id.tv_choose_video_bottom)
    TextView mVideoBottom;
    @BindView(R.id.tv_choose_picture_bottom)
    TextView mPictureBottom;

    List<PictureBean> pictures;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Called ahead of super.onCreate, so the theme value is set before the base class runs its
        // own onCreate.
        setStateBarTheme(STATE_BAR_DARK);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_demo);
        // Must follow setContentView: the binding looks the views up in the window's decor view
        // and fails if a required one is absent.
        ButterKnife.bind(this);
    }


    @OnClick({R.id.rl_choose_picture, R.id.rl_choose_video})
    public void OnClick(View v) {
        // Both cases leave exactly one of the two bottom labels visible; any other id changes
        // nothing.
        switch (v.getId()) {
            case R.id.rl_choose_video:
                mPictureBottom.setVisibility(View.GONE);
                mVideoBottom.setVisibility(View.VISIBLE);
                break;
            case R.id.rl_choose_picture:
                mVideoBottom.setVisibility(View.GONE);
                mPictureBottom.setVisibility(View.VISIBLE);
                break;
        }
    }
}
