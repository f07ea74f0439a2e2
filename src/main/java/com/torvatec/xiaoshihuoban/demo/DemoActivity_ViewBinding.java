/*
 * Wires DemoActivity to its layout. It finds the two option views and the two bottom labels by id,
 * stores them in the activity's fields, and routes clicks on both options to OnClick. unbind
 * reverses this by clearing the fields and listeners, and it can run only once.
 */
package com.torvatec.xiaoshihuoban.demo;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.torvatec.xiaoshihuoban.R;

public class DemoActivity_ViewBinding implements Unbinder {
  private DemoActivity target;

  /**
   * Kept so that unbind can remove the click listener set on this view.
   */
  private View view2131231025;

  private View view2131231024;

  @UiThread
  public DemoActivity_ViewBinding(DemoActivity target) {
    // Uses the window's decor view as the root, so the layout must already be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public DemoActivity_ViewBinding(final DemoActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.rl_choose_video, "field 'mVideoView' and method 'OnClick'");
    target.mVideoView = Utils.castView(view, R.id.rl_choose_video, "field 'mVideoView'", RelativeLayout.class);
    view2131231025 = view;
    // The debouncing listener drops any click that arrives before the main thread runs the
    // re-enable posted by the previous one, so rapid taps reach OnClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_choose_picture, "field 'mPictureView' and method 'OnClick'");
    target.mPictureView = Utils.castView(view, R.id.rl_choose_picture, "field 'mPictureView'", RelativeLayout.class);
    view2131231024 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnClick(p0);
      }
    });
    target.mVideoBottom = Utils.findRequiredViewAsType(source, R.id.tv_choose_video_bottom, "field 'mVideoBottom'", TextView.class);
    target.mPictureBottom = Utils.findRequiredViewAsType(source, R.id.tv_choose_picture_bottom, "field 'mPictureBottom'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    DemoActivity target = this.target;
    // A second call throws, since the first one set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mVideoView = null;
    target.mPictureView = null;
    target.mVideoBottom = null;
    target.mPictureBottom = null;

    // Removing the listeners drops the anonymous classes' hold on the activity.
    view2131231025.setOnClickListener(null);
    view2131231025 = null;
    view2131231024.setOnClickListener(null);
    view2131231024 = null;
  }
}
