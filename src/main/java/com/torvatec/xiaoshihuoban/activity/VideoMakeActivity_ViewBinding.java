/*
 * Connects VideoMakeActivity's eighteen view fields to views found by id and gives eleven of them
 * debounced click listeners. A missing id or a view of another class fails at bind time with a
 * message naming the field. The binder keeps its own copy of each clickable view so unbind can
 * remove listeners after nulling the activity's fields, and unbind works once only.
 */
package com.torvatec.xiaoshihuoban.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.constraint.ConstraintLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.torvatec.xiaoshihuoban.R;
import com.torvatec.xiaoshihuoban.views.VoiceView;

/**
 * ButterKnife binder for VideoMakeActivity: it assigns the annotated view fields and routes clicks.
 * img_record goes to the no-argument onViewClicked(); the other click ids go to onViewClicked(View).
 * unbind reverses both.
 */
public class VideoMakeActivity_ViewBinding implements Unbinder {
  /**
   * Null only after unbind; a second unbind sees that and throws.
   */
  private VideoMakeActivity target;

  /**
   * Own copies of the clickable views, needed because unbind clears the target's fields before it
   * removes listeners.
   */
  private View clImportView;

  private View imgRecordView;

  private View clFoundView;

  private View imgArrowView;

  private View rlCountView;

  private View rlResultView;

  private View tvReplayView;

  private View tvRerecordView;

  private View tvNextView;

  private View rlLoadingView;

  private View tvNextStepView;

  @UiThread
  public VideoMakeActivity_ViewBinding(VideoMakeActivity target) {
    // Looks views up from the window's decor view, so binding must happen after setContentView.
    this(target, target.getWindow().getDecorView());
  }

  /**
   * Binds in one pass on the UI thread; the first missing or mistyped view throws and stops the
   * rest.
   */
  @UiThread
  public VideoMakeActivity_ViewBinding(final VideoMakeActivity target, View source) {
    this.target = target;

    View view;
    // img_import gets no listener of its own; only its container cl_import is wired for clicks.
    target.imgImport = Utils.findRequiredViewAsType(source, R.id.img_import, "field 'imgImport'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.cl_import, "field 'clImport' and method 'onViewClicked'");
    target.clImport = Utils.castView(view, R.id.cl_import, "field 'clImport'", ConstraintLayout.class);
    clImportView = view;
    // The debouncing listener ignores clicks, here or on any other debouncing listener, until a
    // task it posts re-enables them, so a double tap is handled once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.imgFound = Utils.findRequiredViewAsType(source, R.id.img_found, "field 'imgFound'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.img_record, "field 'imgRecord' and method 'onViewClicked'");
    target.imgRecord = Utils.castView(view, R.id.img_record, "field 'imgRecord'", ImageView.class);
    imgRecordView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // img_record is the only view routed to this overload, so the method it reaches receives
        // no view and needs no id check.
        target.onViewClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.cl_found, "field 'clFound' and method 'onViewClicked'");
    target.clFound = Utils.castView(view, R.id.cl_found, "field 'clFound'", ConstraintLayout.class);
    clFoundView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // The menu container is a plain field with no listener.
    target.clMenu = Utils.findRequiredViewAsType(source, R.id.cl_menu, "field 'clMenu'", ConstraintLayout.class);
    view = Utils.findRequiredView(source, R.id.img_arrow, "field 'imgArrow' and method 'onViewClicked'");
    target.imgArrow = Utils.castView(view, R.id.img_arrow, "field 'imgArrow'", ImageView.class);
    imgArrowView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.tvCount = Utils.findRequiredViewAsType(source, R.id.tv_count, "field 'tvCount'", TextView.class);
    view = Utils.findRequiredView(source, R.id.rl_count, "field 'rlCount' and method 'onViewClicked'");
    // Giving this overlay a click listener also makes it clickable, so taps on it are consumed
    // here instead of reaching views underneath.
    target.rlCount = Utils.castView(view, R.id.rl_count, "field 'rlCount'", RelativeLayout.class);
    rlCountView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // The text field is bound only as a field; no text listener is attached here.
    target.et = Utils.findRequiredViewAsType(source, R.id.et, "field 'et'", EditText.class);
    view = Utils.findRequiredView(source, R.id.rl_result, "field 'rlResult' and method 'onViewClicked'");
    target.rlResult = Utils.castView(view, R.id.rl_result, "field 'rlResult'", RelativeLayout.class);
    rlResultView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_replay, "field 'tvReplay' and method 'onViewClicked'");
    target.tvReplay = Utils.castView(view, R.id.tv_replay, "field 'tvReplay'", TextView.class);
    tvReplayView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_rerecord, "field 'tvRerecord' and method 'onViewClicked'");
    target.tvRerecord = Utils.castView(view, R.id.tv_rerecord, "field 'tvRerecord'", TextView.class);
    tvRerecordView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_next, "field 'tvNext' and method 'onViewClicked'");
    target.tvNext = Utils.castView(view, R.id.tv_next, "field 'tvNext'", TextView.class);
    tvNextView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // The custom VoiceView is type-checked the same way as the platform widgets.
    target.voiceView = Utils.findRequiredViewAsType(source, R.id.voice_view, "field 'voiceView'", VoiceView.class);
    view = Utils.findRequiredView(source, R.id.rl_loading, "field 'rlLoading' and method 'onViewClicked'");
    // As with rl_count, the listener makes the loading overlay take taps itself, which stops them
    // from reaching the screen behind it while it is visible.
    target.rlLoading = Utils.castView(view, R.id.rl_loading, "field 'rlLoading'", RelativeLayout.class);
    rlLoadingView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.img = Utils.findRequiredViewAsType(source, R.id.img, "field 'img'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.tv_next_step, "field 'tvNextStep' and method 'onViewClicked'");
    // tv_next_step and tv_next are separate views with separate fields, both sent to the same
    // handler.
    target.tvNextStep = Utils.castView(view, R.id.tv_next_step, "field 'tvNextStep'", TextView.class);
    tvNextStepView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    VideoMakeActivity target = this.target;
    // target is cleared right after the check, so repeating unbind always throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields lets the activity drop its view references once unbound.
    target.imgImport = null;
    target.clImport = null;
    target.imgFound = null;
    target.imgRecord = null;
    target.clFound = null;
    target.clMenu = null;
    target.imgArrow = null;
    target.tvCount = null;
    target.rlCount = null;
    target.et = null;
    target.rlResult = null;
    target.tvReplay = null;
    target.tvRerecord = null;
    target.tvNext = null;
    target.voiceView = null;
    target.rlLoading = null;
    target.img = null;
    target.tvNextStep = null;

    // The listeners capture target, so they are detached to stop the views from keeping the
    // activity reachable.
    clImportView.setOnClickListener(null);
    clImportView = null;
    imgRecordView.setOnClickListener(null);
    imgRecordView = null;
    clFoundView.setOnClickListener(null);
    clFoundView = null;
    imgArrowView.setOnClickListener(null);
    imgArrowView = null;
    rlCountView.setOnClickListener(null);
    rlCountView = null;
    rlResultView.setOnClickListener(null);
    rlResultView = null;
    tvReplayView.setOnClickListener(null);
    tvReplayView = null;
    tvRerecordView.setOnClickListener(null);
    tvRerecordView = null;
    tvNextView.setOnClickListener(null);
    tvNextView = null;
    rlLoadingView.setOnClickListener(null);
    rlLoadingView = null;
    tvNextStepView.setOnClickListener(null);
    tvNextStepView = null;
  }
}
