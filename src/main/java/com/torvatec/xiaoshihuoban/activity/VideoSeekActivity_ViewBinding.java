/*
 * Binds VideoSeekActivity's annotated fields to its layout; ButterKnife.bind(this), called in
 * onCreate after setContentView, reaches the two-argument constructor with the window's decor
 * view. Each lookup must find its id or construction fails. The back arrow, play button and
 * next-step text also get debouncing listeners that forward to onViewClicked, matching the three
 * ids in its @OnClick list. unbind reverses this once, nulling the fields and detaching those
 * listeners.
 */
package com.torvatec.xiaoshihuoban.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.torvatec.xiaoshihuoban.R;
import com.torvatec.xiaoshihuoban.views.VideoThumbnailView;
import com.lansosdk.videoeditor.TextureRenderView;

/**
 * @ClassName: VideoSeekActivity_ViewBinding
 * @PackageName: com.torvatec.xiaoshihuoban.activity
 */

public class VideoSeekActivity_ViewBinding implements Unbinder {
    /**
     * Cleared by unbind; null here means the bindings are already gone.
     */
    private VideoSeekActivity target;

    private View imgArrowView;

    /**
     * Held only so unbind can detach its listener, like the arrow and next-step views.
     */
    private View imgPlayView;

    private View tvNextStepView;

    @UiThread
    public VideoSeekActivity_ViewBinding(VideoSeekActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public VideoSeekActivity_ViewBinding(final VideoSeekActivity target, View source) {
        this.target = target;

        View view;
        view = Utils.findRequiredView(source, R.id.img_arrow, "field 'imgArrow' and method 'onViewClicked'");
        target.imgArrow = Utils.castView(view, R.id.img_arrow, "field 'imgArrow'", ImageView.class);
        imgArrowView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        target.rlTitle = Utils.findRequiredViewAsType(source, R.id.rl_title, "field 'rlTitle'", RelativeLayout.class);
        target.tvSecondSelected = Utils.findRequiredViewAsType(source, R.id.tv_second_selected, "field 'tvSecondSelected'", TextView.class);
        target.llSeek = Utils.findRequiredViewAsType(source, R.id.ll_seek, "field 'llSeek'", LinearLayout.class);
        // The cast fails with the quoted description if v_thumb in the layout is another view
        // type; the same holds for the TextureRenderView below.
        target.vThumb = Utils.findRequiredViewAsType(source, R.id.v_thumb, "field 'vThumb'", VideoThumbnailView.class);
        target.textureRender = Utils.findRequiredViewAsType(source, R.id.textureRender, "field 'textureRender'", TextureRenderView.class);
        view = Utils.findRequiredView(source, R.id.img_play, "field 'imgPlay' and method 'onViewClicked'");
        target.imgPlay = Utils.castView(view, R.id.img_play, "field 'imgPlay'", ImageView.class);
        imgPlayView = view;
        // A tap reaches onViewClicked, which calls startPlay; quick repeat taps are dropped by the
        // debouncing listener.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_next_step, "field 'tvNextStep' and method 'onViewClicked'");
        target.tvNextStep = Utils.castView(view, R.id.tv_next_step, "field 'tvNextStep'", TextView.class);
        tvNextStepView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        VideoSeekActivity target = this.target;
        // Reading and clearing target first makes a second unbind throw.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.imgArrow = null;
        target.rlTitle = null;
        target.tvSecondSelected = null;
        target.llSeek = null;
        target.vThumb = null;
        target.textureRender = null;
        target.imgPlay = null;
        target.tvNextStep = null;

        // Removing the listeners drops their hold on the activity, which clearing the fields alone
        // would leave in place.
        imgArrowView.setOnClickListener(null);
        imgArrowView = null;
        imgPlayView.setOnClickListener(null);
        imgPlayView = null;
        tvNextStepView.setOnClickListener(null);
        tvNextStepView = null;
    }
}
