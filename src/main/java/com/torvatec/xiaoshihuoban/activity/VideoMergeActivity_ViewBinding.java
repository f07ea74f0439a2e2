/*
 * Wires VideoMergeActivity to its layout for ButterKnife. The constructor finds each view by id in
 * the source view and casts it into the activity's field. The four tappable views (back arrow,
 * both add images, merge text) get click listeners that all forward to onViewClicked. Those four
 * views are also kept here, because unbind must later detach their listeners after clearing the
 * activity's fields. Construction must come after the activity's content view is set, since every
 * lookup must succeed, and unbind may run only once.
 */
package com.torvatec.xiaoshihuoban.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.constraint.ConstraintLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.torvatec.xiaoshihuoban.R;

/**
 * @ClassName: VideoMergeActivity_ViewBinding
 * @PackageName: com.torvatec.xiaoshihuoban.activity
 */

public class VideoMergeActivity_ViewBinding implements Unbinder {
    /**
     * Activity whose fields are filled; unbind sets this to null, which is how a second unbind is
     * detected.
     */
    private VideoMergeActivity target;

    /**
     * Kept only so unbind can remove the listener from this view; the same holds for the three
     * view fields below.
     */
    private View imgArrowView;

    private View imgAdd1View;

    private View imgAdd2View;

    private View tvMergeView;

    @UiThread
    public VideoMergeActivity_ViewBinding(VideoMergeActivity target) {
        // Uses the window's decor view as the search root, so the whole content hierarchy is
        // searched for each id.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public VideoMergeActivity_ViewBinding(final VideoMergeActivity target, View source) {
        this.target = target;

        View view;
        // findRequiredView throws with the quoted description if the id is not in the layout; the
        // description names both the field and the handler that depend on it.
        view = Utils.findRequiredView(source, R.id.img_arrow, "field 'imgArrow' and method 'onViewClicked'");
        target.imgArrow = Utils.castView(view, R.id.img_arrow, "field 'imgArrow'", ImageView.class);
        imgArrowView = view;
        // The debouncing listener drops further clicks until its posted re-enable runs on the main
        // thread. It passes the clicked view on so onViewClicked can tell the four buttons apart
        // by id.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        // Views without a click handler are found and cast in one step.
        target.rlTitle = Utils.findRequiredViewAsType(source, R.id.rl_title, "field 'rlTitle'", RelativeLayout.class);
        view = Utils.findRequiredView(source, R.id.img_add1, "field 'imgAdd1' and method 'onViewClicked'");
        target.imgAdd1 = Utils.castView(view, R.id.img_add1, "field 'imgAdd1'", ImageView.class);
        imgAdd1View = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.img_add2, "field 'imgAdd2' and method 'onViewClicked'");
        target.imgAdd2 = Utils.castView(view, R.id.img_add2, "field 'imgAdd2'", ImageView.class);
        imgAdd2View = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_merge, "field 'tvMerge' and method 'onViewClicked'");
        target.tvMerge = Utils.castView(view, R.id.tv_merge, "field 'tvMerge'", TextView.class);
        tvMergeView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        target.rlMerge = Utils.findRequiredViewAsType(source, R.id.rl_merge, "field 'rlMerge'", RelativeLayout.class);
        target.clVideo = Utils.findRequiredViewAsType(source, R.id.cl_video, "field 'clVideo'", ConstraintLayout.class);
        target.llDesc = Utils.findRequiredViewAsType(source, R.id.ll_desc, "field 'llDesc'", LinearLayout.class);
        target.imgVideo1 = Utils.findRequiredViewAsType(source, R.id.img_video1, "field 'imgVideo1'", ImageView.class);
        target.imgVideo2 = Utils.findRequiredViewAsType(source, R.id.img_video2, "field 'imgVideo2'", ImageView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        VideoMergeActivity target = this.target;
        // Reading and clearing target first makes a second unbind throw instead of clearing the
        // fields twice.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.imgArrow = null;
        target.rlTitle = null;
        target.imgAdd1 = null;
        target.imgAdd2 = null;
        target.tvMerge = null;
        target.rlMerge = null;
        target.clVideo = null;
        target.llDesc = null;
        target.imgVideo1 = null;
        target.imgVideo2 = null;

        // Listeners are removed because they hold the activity; clearing only the fields would
        // leave it reachable from these views.
        imgArrowView.setOnClickListener(null);
        imgArrowView = null;
        imgAdd1View.setOnClickListener(null);
        imgAdd1View = null;
        imgAdd2View.setOnClickListener(null);
        imgAdd2View = null;
        tvMergeView.setOnClickListener(null);
        tvMergeView = null;
    }
}
