/*
 * Connects VideoSpeedChangeActivity's annotated fields and its click handler to the views of the
 * inflated layout. The constructor looks up each id under the given root, checks its type and
 * stores it into the activity's field. For the twelve clickable ids, it also installs a debouncing
 * listener that forwards the view to onViewClicked. Those twelve views are kept here as well, so
 * unbind can detach their listeners and null every field. Binding must happen after the layout is
 * set, and unbind may be called only once.
 */
package com.torvatec.xiaoshihuoban.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.TextureView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.torvatec.xiaoshihuoban.R;

public class VideoSpeedChangeActivity_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind; the null check there is what rejects a second unbind.
   */
  private VideoSpeedChangeActivity target;

  /**
   * Only views that received a click listener are kept, because unbind must reach them again;
   * texture, llSpeed and rlLoading are bound without a listener and so are not stored.
   */
  private View imgArrowView;
  private View tvSaveView;
  private View tvSpeedView;
  private View tvSpeed20View;
  private View tvSpeed15View;
  private View tvSpeed12View;
  private View tvSpeed11View;
  private View tvSpeed108View;
  private View tvSpeed105View;
  private View tvSpeed10View;
  private View tvSpeed08View;
  private View imgPlayView;

  @UiThread
  public VideoSpeedChangeActivity_ViewBinding(VideoSpeedChangeActivity target) {
    // Uses the window's decor view as the search root, which holds the content set by
    // setContentView, so that call must come first.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public VideoSpeedChangeActivity_ViewBinding(final VideoSpeedChangeActivity target, View source) {
    this.target = target;

    View view;
    // Throws when the id is absent from the layout; the description string names the field and
    // method in the error message.
    view = Utils.findRequiredView(source, R.id.img_arrow, "field 'imgArrow' and method 'onViewClicked'");
    // Fails the same way if the view is not an ImageView, so changing the widget type in the
    // layout surfaces here at bind time.
    target.imgArrow = Utils.castView(view, R.id.img_arrow, "field 'imgArrow'", ImageView.class);
    imgArrowView = view;
    // The listener's enabled flag is shared by all such listeners and re-armed by a runnable
    // posted after each click. A second tap on any bound view that arrives before that runnable
    // runs is dropped. A tap that gets through passes the tapped view, whose id selects the switch
    // case.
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
    // Lookup and cast in one call; the view is not kept locally because it has no listener to
    // remove later.
    target.texture = Utils.findRequiredViewAsType(source, R.id.texture, "field 'texture'", TextureView.class);
    view = Utils.findRequiredView(source, R.id.tv_speed, "field 'tvSpeed' and method 'onViewClicked'");
    target.tvSpeed = Utils.castView(view, R.id.tv_speed, "field 'tvSpeed'", TextView.class);
    tvSpeedView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_speed_20, "field 'tvSpeed20' and method 'onViewClicked'");
    target.tvSpeed20 = Utils.castView(view, R.id.tv_speed_20, "field 'tvSpeed20'", TextView.class);
    tvSpeed20View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_speed_15, "field 'tvSpeed15' and method 'onViewClicked'");
    target.tvSpeed15 = Utils.castView(view, R.id.tv_speed_15, "field 'tvSpeed15'", TextView.class);
    tvSpeed15View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_speed_12, "field 'tvSpeed12' and method 'onViewClicked'");
    target.tvSpeed12 = Utils.castView(view, R.id.tv_speed_12, "field 'tvSpeed12'", TextView.class);
    tvSpeed12View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_speed_11, "field 'tvSpeed11' and method 'onViewClicked'");
    target.tvSpeed11 = Utils.castView(view, R.id.tv_speed_11, "field 'tvSpeed11'", TextView.class);
    tvSpeed11View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_speed_108, "field 'tvSpeed108' and method 'onViewClicked'");
    target.tvSpeed108 = Utils.castView(view, R.id.tv_speed_108, "field 'tvSpeed108'", TextView.class);
    tvSpeed108View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_speed_105, "field 'tvSpeed105' and method 'onViewClicked'");
    target.tvSpeed105 = Utils.castView(view, R.id.tv_speed_105, "field 'tvSpeed105'", TextView.class);
    tvSpeed105View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_speed_10, "field 'tvSpeed10' and method 'onViewClicked'");
    target.tvSpeed10 = Utils.castView(view, R.id.tv_speed_10, "field 'tvSpeed10'", TextView.class);
    tvSpeed10View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_speed_08, "field 'tvSpeed08' and method 'onViewClicked'");
    target.tvSpeed08 = Utils.castView(view, R.id.tv_speed_08, "field 'tvSpeed08'", TextView.class);
    tvSpeed08View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.llSpeed = Utils.findRequiredViewAsType(source, R.id.ll_speed, "field 'llSpeed'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.img_play, "field 'imgPlay' and method 'onViewClicked'");
    target.imgPlay = Utils.castView(view, R.id.img_play, "field 'imgPlay'", ImageView.class);
    imgPlayView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.rlLoading = Utils.findRequiredViewAsType(source, R.id.rl_loading, "field 'rlLoading'", RelativeLayout.class);
  }

  /**
   * Clears in two steps: first the activity's fields, so it holds no views, then each stored
   * view's listener, which captured the target.
   */
  @Override
  @CallSuper
  public void unbind() {
    VideoSpeedChangeActivity target = this.target;
    // A second call fails here because the first one nulled target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imgArrow = null;
    target.tvSave = null;
    target.texture = null;
    target.tvSpeed = null;
    target.tvSpeed20 = null;
    target.tvSpeed15 = null;
    target.tvSpeed12 = null;
    target.tvSpeed11 = null;
    target.tvSpeed108 = null;
    target.tvSpeed105 = null;
    target.tvSpeed10 = null;
    target.tvSpeed08 = null;
    target.llSpeed = null;
    target.imgPlay = null;
    target.rlLoading = null;

    // Removing the listeners drops the views' references to the anonymous listener objects and,
    // through them, to the activity.
    imgArrowView.setOnClickListener(null);
    imgArrowView = null;
    tvSaveView.setOnClickListener(null);
    tvSaveView = null;
    tvSpeedView.setOnClickListener(null);
    tvSpeedView = null;
    tvSpeed20View.setOnClickListener(null);
    tvSpeed20View = null;
    tvSpeed15View.setOnClickListener(null);
    tvSpeed15View = null;
    tvSpeed12View.setOnClickListener(null);
    tvSpeed12View = null;
    tvSpeed11View.setOnClickListener(null);
    tvSpeed11View = null;
    tvSpeed108View.setOnClickListener(null);
    tvSpeed108View = null;
    tvSpeed105View.setOnClickListener(null);
    tvSpeed105View = null;
    tvSpeed10View.setOnClickListener(null);
    tvSpeed10View = null;
    tvSpeed08View.setOnClickListener(null);
    tvSpeed08View = null;
    imgPlayView.setOnClickListener(null);
    imgPlayView = null;
  }
}
