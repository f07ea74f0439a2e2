/*
 * Shows the video-edit menu with music, subtitle, sticker, effects and cutting entries, and
 * forwards each tap to an IMenuListener supplied by the host. newInstance stores a flag both in
 * the field and in the argument Bundle. initView rereads the flag from the arguments, so a
 * fragment the system rebuilds through the no-argument constructor behaves the same. When the flag
 * is true, the music entry is greyed out and disabled.
 */
package com.torvatec.xiaoshihuoban.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.torvatec.xiaoshihuoban.R;
import com.torvatec.xiaoshihuoban.utils.UIConfiguration;

/**
 * 视频编辑菜单操作界面，包含配乐、字幕、贴纸、特效、裁剪
 */
public class VideoEditFragment extends BaseFragment {

    /**
     * Must be set before the user taps a menu entry, because the click handlers call it without a
     * null check.
     */
    private IMenuListener mMenuListener;
    private UIConfiguration mUIConfig;
    private int mRbWidth = 0;
    /**
     * Overwritten from the arguments in initView, so the Bundle value is the one that counts.
     */
    private boolean isFreePoint;

    /**
     * Writing the flag into the arguments lets it survive the system rebuilding the fragment.
     */
    public static VideoEditFragment newInstance(boolean isFreePoint){
        Bundle args = new Bundle();
        args.putBoolean("isFreePoint",isFreePoint);
        VideoEditFragment fragment = new VideoEditFragment(isFreePoint);
        fragment.setArguments(args);
        return fragment;
    }

    public void setUIConfig(UIConfiguration mUIConfig) {
        this.mUIConfig = mUIConfig;
    }

    /**
     * Private, so newInstance is the only way the app builds one.
     */
    private VideoEditFragment(boolean isFreePoint) {
        this.isFreePoint = isFreePoint;
    }

    /**
     * The system rebuilds the fragment through this one; the flag then comes from the arguments.
     */
    public VideoEditFragment() {
    }

    public void setMenuListener(@NonNull IMenuListener listener) {
        mMenuListener = listener;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        mRoot = inflater.inflate(R.layout.preview_edit, container, false);
        return mRoot;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView();
    }

    private void initView() {
        // getArguments must be non-null here, which holds when the fragment came from newInstance.
        isFreePoint = getArguments().getBoolean("isFreePoint");
        if(isFreePoint){
            // A disabled view receives no clicks, so the listener attached below never fires for
            // music; alpha 0.4 dims it to show this.
            findViewById(R.id.tv_music).setEnabled(false);
            findViewById(R.id.tv_music).setAlpha(.4f);
        }

        findViewById(R.id.tv_music).setOnClickListener(v -> mMenuListener.onMusic());
        findViewById(R.id.tv_subtitle).setOnClickListener(v -> mMenuListener.onSubTitle());
        findViewById(R.id.tv_sticker).setOnClickListener(v -> mMenuListener.onSticker());
        findViewById(R.id.tv_effects).setOnClickListener(v -> mMenuListener.onEffects());
        findViewById(R.id.tv_cutting).setOnClickListener(v -> mMenuListener.onCutting());
    }

    /**
     * Declares one callback per menu entry, each wired to its view in initView.
     */
    public interface IMenuListener {

        void onMusic();

        void onSubTitle();

        void onSticker();

        void onEffects();

        void onCutting();

    }

}
