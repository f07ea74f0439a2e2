/*
 * Wires views from an inflated user-center layout into fields of a UserCenterActivity and routes
 * their clicks to it. The two-argument constructor looks up each required view by resource ID,
 * stores it in the matching activity field and, for clickable views, keeps its own reference and
 * installs a debouncing listener that calls the activity's onViewClicked with the clicked view.
 * unbind reverses this by clearing the activity fields and detaching every listener it installed.
 * The binding is single-use: after unbind it cannot be bound or unbound again.
 */
package com.torvatec.xiaoshihuoban.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.torvatec.xiaoshihuoban.R;

public class UserCenterActivity_ViewBinding implements Unbinder {
  /**
   * Activity whose fields are filled in; set to null by unbind, which is how a second unbind call
   * is detected.
   */
  private UserCenterActivity target;

  /**
   * References to the thirteen clicked views are held here, apart from the activity's fields, so
   * unbind can remove their listeners after it has nulled the activity fields. rlCourse has no
   * activity field at all.
   */
  private View imgArrowView;

  private View rlOpenVipView;

  private View llRecommandToFriendView;

  private View llReferrerView;

  private View llFeedbackView;

  private View llProtocolView;

  private View llProtocolPlatformView;

  private View llDistributionView;

  private View llProxyView;

  private View llServiceView;

  private View llClearView;

  private View tvLogoutView;

  private View rlCourseView;

  /**
   * Uses the window's decor view as the search root, so every ID below must be somewhere in the
   * activity's content hierarchy; the window must already have its content set.
   */
  @UiThread
  public UserCenterActivity_ViewBinding(UserCenterActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * Binds against an arbitrary source view. Any missing ID or wrong view type fails immediately
   * with an exception whose message includes the quoted field or method description, so layout and
   * activity must stay in step.
   */
  @UiThread
  public UserCenterActivity_ViewBinding(final UserCenterActivity target, View source) {
    this.target = target;

    // One local is reused for each clickable lookup before its reference is copied into the
    // matching binding field.
    View view;
    view = Utils.findRequiredView(source, R.id.img_arrow, "field 'imgArrow' and method 'onViewClicked'");
    target.imgArrow = Utils.castView(view, R.id.img_arrow, "field 'imgArrow'", ImageView.class);
    imgArrowView = view;
    // DebouncingOnClickListener suppresses clicks that arrive in quick succession, so a double tap
    // calls onViewClicked once. All thirteen listeners forward to the same onViewClicked, which
    // must tell the views apart by their ID.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    // These views are only read or updated by the activity and get no listener, so no reference is
    // kept here for them.
    target.imgHead = Utils.findRequiredViewAsType(source, R.id.img_head, "field 'imgHead'", ImageView.class);
    target.tvName = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'tvName'", TextView.class);
    target.tvId = Utils.findRequiredViewAsType(source, R.id.tv_id, "field 'tvId'", TextView.class);
    target.imgBg = Utils.findRequiredViewAsType(source, R.id.img_bg, "field 'imgBg'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.rl_open_vip, "field 'rlOpenVip' and method 'onViewClicked'");
    target.rlOpenVip = Utils.castView(view, R.id.rl_open_vip, "field 'rlOpenVip'", RelativeLayout.class);
    rlOpenVipView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_recommand_to_friend, "field 'llRecommandToFriend' and method 'onViewClicked'");
    // Cast to RelativeLayout regardless of the ll prefix; the layout must declare this ID with
    // that type or the cast fails.
    target.llRecommandToFriend = Utils.castView(view, R.id.ll_recommand_to_friend, "field 'llRecommandToFriend'", RelativeLayout.class);
    llRecommandToFriendView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_referrer, "field 'llReferrer' and method 'onViewClicked'");
    target.llReferrer = Utils.castView(view, R.id.ll_referrer, "field 'llReferrer'", RelativeLayout.class);
    llReferrerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_feedback, "field 'llFeedback' and method 'onViewClicked'");
    target.llFeedback = Utils.castView(view, R.id.ll_feedback, "field 'llFeedback'", RelativeLayout.class);
    llFeedbackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_protocol, "field 'llProtocol' and method 'onViewClicked'");
    target.llProtocol = Utils.castView(view, R.id.ll_protocol, "field 'llProtocol'", RelativeLayout.class);
    llProtocolView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_protocol_platform, "field 'llProtocolPlatform' and method 'onViewClicked'");
    target.llProtocolPlatform = Utils.castView(view, R.id.ll_protocol_platform, "field 'llProtocolPlatform'", RelativeLayout.class);
    llProtocolPlatformView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_distribution, "field 'llDistribution' and method 'onViewClicked'");
    target.llDistribution = Utils.castView(view, R.id.ll_distribution, "field 'llDistribution'", RelativeLayout.class);
    llDistributionView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_proxy, "field 'llProxy' and method 'onViewClicked'");
    target.llProxy = Utils.castView(view, R.id.ll_proxy, "field 'llProxy'", RelativeLayout.class);
    llProxyView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_service, "field 'llService' and method 'onViewClicked'");
    target.llService = Utils.castView(view, R.id.ll_service, "field 'llService'", RelativeLayout.class);
    llServiceView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_clear, "field 'llClear' and method 'onViewClicked'");
    target.llClear = Utils.castView(view, R.id.ll_clear, "field 'llClear'", RelativeLayout.class);
    llClearView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_logout, "field 'tvLogout' and method 'onViewClicked'");
    target.tvLogout = Utils.castView(view, R.id.tv_logout, "field 'tvLogout'", TextView.class);
    tvLogoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    // Plain lookups for text fields the activity fills in, such as the cache size shown on the
    // clear row.
    target.tvOpenVip = Utils.findRequiredViewAsType(source, R.id.tv_open_vip, "field 'tvOpenVip'", TextView.class);
    target.tvRefer = Utils.findRequiredViewAsType(source, R.id.tv_refer, "field 'tvRefer'", TextView.class);
    target.tvCacheSize = Utils.findRequiredViewAsType(source, R.id.tv_cache_size, "field 'tvCacheSize'", TextView.class);
    // Only the click handler is bound here; the view is not assigned to any activity field and is
    // reachable only through rlCourseView.
    view = Utils.findRequiredView(source, R.id.rl_course, "method 'onViewClicked'");
    rlCourseView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
  }

  /**
   * Subclasses overriding unbind must call this implementation, or the activity fields and
   * listeners stay attached.
   */
  @Override
  @CallSuper
  public void unbind() {
    UserCenterActivity target = this.target;
    // Calling unbind twice throws rather than silently doing nothing, because target is cleared on
    // the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the views are released, so a failure below still leaves the binding marked as
    // unbound.
    this.target = null;

    // Nulls all nineteen activity fields so the activity stops holding the views after unbind.
    target.imgArrow = null;
    target.imgHead = null;
    target.tvName = null;
    target.tvId = null;
    target.imgBg = null;
    target.rlOpenVip = null;
    target.llRecommandToFriend = null;
    target.llReferrer = null;
    target.llFeedback = null;
    target.llProtocol = null;
    target.llProtocolPlatform = null;
    target.llDistribution = null;
    target.llProxy = null;
    target.llService = null;
    target.llClear = null;
    target.tvLogout = null;
    target.tvOpenVip = null;
    target.tvRefer = null;
    target.tvCacheSize = null;

    // Removing each listener drops the anonymous listener's reference to the activity, so a view
    // outliving the activity does not keep it reachable.
    imgArrowView.setOnClickListener(null);
    imgArrowView = null;
    rlOpenVipView.setOnClickListener(null);
    rlOpenVipView = null;
    llRecommandToFriendView.setOnClickListener(null);
    llRecommandToFriendView = null;
    llReferrerView.setOnClickListener(null);
    llReferrerView = null;
    llFeedbackView.setOnClickListener(null);
    llFeedbackView = null;
    llProtocolView.setOnClickListener(null);
    llProtocolView = null;
    llProtocolPlatformView.setOnClickListener(null);
    llProtocolPlatformView = null;
    llDistributionView.setOnClickListener(null);
    llDistributionView = null;
    llProxyView.setOnClickListener(null);
    llProxyView = null;
    llServiceView.setOnClickListener(null);
    llServiceView = null;
    llClearView.setOnClickListener(null);
    llClearView = null;
    tvLogoutView.setOnClickListener(null);
    tvLogoutView = null;
    rlCourseView.setOnClickListener(null);
    rlCourseView = null;
  }
}
