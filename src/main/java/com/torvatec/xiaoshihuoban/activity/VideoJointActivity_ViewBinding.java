/*
 * Connects VideoJointActivity's sixteen view fields to views found by id and hands clicks on ten
 * of them to one shared handler. Each lookup fails at bind time with a message naming the field
 * when the id is missing or the view has another class, instead of leaving a null field. The
 * binder keeps its own copy of each clickable view so unbind can still remove listeners after it
 * has nulled the activity's fields. A binder can be unbound once.
 */
package com.torvatec.xiaoshihuoban.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lansosdk.videoeditor.DrawPadView;
import com.torvatec.xiaoshihuoban.R;

/**
 * ButterKnife binder for VideoJointActivity: it assigns the annotated view fields and routes clicks
 * to onViewClicked. unbind reverses both.
 */
public class VideoJointActivity_ViewBinding implements Unbinder {
  /**
   * Null only after unbind, which uses that to reject a second call.
   */
  private VideoJointActivity target;

  /**
   * The clickable views are kept here rather than read back from the target, whose fields unbind
   * clears before it removes listeners.
   */
  private View imgArrowView;

  private View imgAddView;

  private View imgPlayView;

  private View llLocalView;

  private View llBgStoreView;

  private View llChangeView;

  private View tvSaveView;

  private View radiobuttonTopView;

  private View radiobuttonCenterView;

  private View radiobuttonBottomView;

  @UiThread
  public VideoJointActivity_ViewBinding(VideoJointActivity target) {
    // Looks views up from the window's decor view, so binding must happen after setContentView.
    this(target, target.getWindow().getDecorView());
  }

  /**
   * Binds in a fixed order on the UI thread; an exception stops binding at the first missing or
   * mistyped view.
   */
  @UiThread
  public VideoJointActivity_ViewBinding(final VideoJointActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws when the id is absent; the description string only feeds that error
    // message.
    view = Utils.findRequiredView(source, R.id.img_arrow, "field 'imgArrow' and method 'onViewClicked'");
    // castView checks the found view's class, so changing img_arrow to another widget type fails
    // here.
    target.imgArrow = Utils.castView(view, R.id.img_arrow, "field 'imgArrow'", ImageView.class);
    imgArrowView = view;
    // ButterKnife's debouncing listener ignores further clicks, on this or any other debouncing
    // listener, until a task it posts re-enables them, so a quick double tap reaches the handler
    // once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // Every clickable view calls this same method, which must tell the views apart by id.
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.img_add, "field 'imgAdd' and method 'onViewClicked'");
    target.imgAdd = Utils.castView(view, R.id.img_add, "field 'imgAdd'", ImageView.class);
    imgAddView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.img_play, "field 'imgPlay' and method 'onViewClicked'");
    target.imgPlay = Utils.castView(view, R.id.img_play, "field 'imgPlay'", ImageView.class);
    imgPlayView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // Views with no click handler are looked up and type-checked in one step.
    target.drawPadView = Utils.findRequiredViewAsType(source, R.id.drawpadview, "field 'drawPadView'", DrawPadView.class);
    view = Utils.findRequiredView(source, R.id.ll_local, "field 'llLocal' and method 'onViewClicked'");
    target.llLocal = Utils.castView(view, R.id.ll_local, "field 'llLocal'", LinearLayout.class);
    llLocalView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_bg_store, "field 'llBgStore' and method 'onViewClicked'");
    target.llBgStore = Utils.castView(view, R.id.ll_bg_store, "field 'llBgStore'", LinearLayout.class);
    llBgStoreView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_change, "field 'llChange' and method 'onViewClicked'");
    target.llChange = Utils.castView(view, R.id.ll_change, "field 'llChange'", LinearLayout.class);
    llChangeView = view;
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
    target.rlLoading = Utils.findRequiredViewAsType(source, R.id.rl_loading, "field 'rlLoading'", RelativeLayout.class);
    target.rlControl = Utils.findRequiredViewAsType(source, R.id.rl_control, "field 'rlControl'", RelativeLayout.class);
    // Each radio button gets its own listener to the shared handler while the group is bound only
    // as a field, so a choice reaches the handler here as a click on one of these buttons.
    view = Utils.findRequiredView(source, R.id.radiobutton_top, "field 'radiobuttonTop' and method 'onViewClicked'");
    target.radiobuttonTop = Utils.castView(view, R.id.radiobutton_top, "field 'radiobuttonTop'", RadioButton.class);
    radiobuttonTopView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.radiobutton_center, "field 'radiobuttonCenter' and method 'onViewClicked'");
    target.radiobuttonCenter = Utils.castView(view, R.id.radiobutton_center, "field 'radiobuttonCenter'", RadioButton.class);
    radiobuttonCenterView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.radiobutton_bottom, "field 'radiobuttonBottom' and method 'onViewClicked'");
    target.radiobuttonBottom = Utils.castView(view, R.id.radiobutton_bottom, "field 'radiobuttonBottom'", RadioButton.class);
    radiobuttonBottomView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.radiogroup = Utils.findRequiredViewAsType(source, R.id.radiogroup, "field 'radiogroup'", RadioGroup.class);
    target.tvUpload = Utils.findRequiredViewAsType(source, R.id.tv_upload, "field 'tvUpload'", TextView.class);
    target.rlTitle = Utils.findRequiredViewAsType(source, R.id.rl_title, "field 'rlTitle'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    VideoJointActivity target = this.target;
    // The check together with clearing target makes unbind one-shot; a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Dropping the fields lets the activity stop holding views once unbound.
    target.imgArrow = null;
    target.imgAdd = null;
    target.imgPlay = null;
    target.drawPadView = null;
    target.llLocal = null;
    target.llBgStore = null;
    target.llChange = null;
    target.tvSave = null;
    target.rlLoading = null;
    target.rlControl = null;
    target.radiobuttonTop = null;
    target.radiobuttonCenter = null;
    target.radiobuttonBottom = null;
    target.radiogroup = null;
    target.tvUpload = null;
    target.rlTitle = null;

    // The anonymous listeners capture target, so they are removed to keep the views from holding
    // on to the activity.
    imgArrowView.setOnClickListener(null);
    imgArrowView = null;
    imgAddView.setOnClickListener(null);
    imgAddView = null;
    imgPlayView.setOnClickListener(null);
    imgPlayView = null;
    llLocalView.setOnClickListener(null);
    llLocalView = null;
    llBgStoreView.setOnClickListener(null);
    llBgStoreView = null;
    llChangeView.setOnClickListener(null);
    llChangeView = null;
    tvSaveView.setOnClickListener(null);
    tvSaveView = null;
    radiobuttonTopView.setOnClickListener(null);
    radiobuttonTopView = null;
    radiobuttonCenterView.setOnClickListener(null);
    radiobuttonCenterView = null;
    radiobuttonBottomView.setOnClickListener(null);
    radiobuttonBottomView = null;
  }
}
