/*
 * Connects seven VideoSuccessActivity fields to views found by id and gives four of them debounced
 * listeners that share one onViewClicked(View). A missing id or a view of another class fails at
 * bind time with a message naming the field. unbind clears the fields, then removes listeners
 * through the binder's own view copies, and throws if called again.
 */
package com.torvatec.xiaoshihuoban.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.torvatec.xiaoshihuoban.R;

/**
 * ButterKnife binder for VideoSuccessActivity: it assigns the annotated view fields and routes clicks
 * to onViewClicked. unbind reverses both.
 */
public class VideoSuccessActivity_ViewBinding implements Unbinder {
  private VideoSuccessActivity target;

  /**
   * Kept so unbind can remove listeners after the target's fields are already null.
   */
  private View imgArrowView;

  private View tvSaveView;

  private View tvPreviewView;

  private View imgPlayView;

  @UiThread
  public VideoSuccessActivity_ViewBinding(VideoSuccessActivity target) {
    // Looks views up from the window's decor view, so binding must happen after setContentView.
    this(target, target.getWindow().getDecorView());
  }

  /**
   * Binds in a fixed order on the UI thread; the first missing or mistyped view throws.
   */
  @UiThread
  public VideoSuccessActivity_ViewBinding(final VideoSuccessActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.img_arrow, "field 'imgArrow' and method 'onViewClicked'");
    target.imgArrow = Utils.castView(view, R.id.img_arrow, "field 'imgArrow'", ImageView.class);
    imgArrowView = view;
    // The debouncing listener ignores clicks on any debouncing listener until a task it posts
    // re-enables them, so a double tap reaches the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_save, "field 'tvSave' and method 'onViewClicked'");
    target.tvSave = Utils.castView(view, R.id.tv_save, "field 'tvSave'", TextView.class);
    tvSaveView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_preview, "field 'tvPreview' and method 'onViewClicked'");
    target.tvPreview = Utils.castView(view, R.id.tv_preview, "field 'tvPreview'", TextView.class);
    tvPreviewView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // img_video1, ll_desc and tv_time are bound as plain fields with no listener.
    target.imgVideo1 = Utils.findRequiredViewAsType(source, R.id.img_video1, "field 'imgVideo1'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.img_play, "field 'imgPlay' and method 'onViewClicked'");
    target.imgPlay = Utils.castView(view, R.id.img_play, "field 'imgPlay'", ImageView.class);
    imgPlayView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.llDesc = Utils.findRequiredViewAsType(source, R.id.ll_desc, "field 'llDesc'", LinearLayout.class);
    target.tvTime = Utils.findRequiredViewAsType(source, R.id.tv_time, "field 'tvTime'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    VideoSuccessActivity target = this.target;
    // target is nulled right after this check, so a second unbind always throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imgArrow = null;
    target.tvSave = null;
    target.tvPreview = null;
    target.imgVideo1 = null;
    target.imgPlay = null;
    target.llDesc = null;
    target.tvTime = null;

    // The listeners capture target, so removing them stops the views from keeping the activity
    // reachable.
    imgArrowView.setOnClickListener(null);
    imgArrowView = null;
    tvSaveView.setOnClickListener(null);
    tvSaveView = null;
    tvPreviewView.setOnClickListener(null);
    tvPreviewView = null;
    imgPlayView.setOnClickListener(null);
    imgPlayView = null;
  }
}
