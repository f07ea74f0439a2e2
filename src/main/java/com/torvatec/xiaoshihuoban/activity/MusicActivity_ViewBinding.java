/*
 * Binds MusicActivity's annotated fields to views found by id in its layout and routes clicks on
 * six of them to onViewClicked; unbind undoes both. The constructor assigns every field in one
 * pass and fails at the first id that is missing or has the wrong type. The six clickable views
 * are also kept here, so unbind can remove their listeners after the activity's fields are
 * cleared.
 */
package com.torvatec.xiaoshihuoban.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.constraint.ConstraintLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.torvatec.xiaoshihuoban.R;
import com.torvatec.xiaoshihuoban.views.MusicCutView;

public class MusicActivity_ViewBinding implements Unbinder {
  /**
   * Non-null while bound; unbind nulls it first, so a second unbind fails fast.
   */
  private MusicActivity target;

  /**
   * The clickable views are held here as well, so their listeners can be detached after target's
   * fields are nulled.
   */
  private View imgArrowView;

  private View searchView;

  private View tvCutView;

  private View tvUserView;

  private View imgCloseView;

  private View imgConfirmView;

  @UiThread
  public MusicActivity_ViewBinding(MusicActivity target) {
    // Binds against the window's decor view, so the whole activity content is searched; the layout
    // must already be set, as MusicActivity.onCreate does before binding.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MusicActivity_ViewBinding(final MusicActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws IllegalStateException if the id is absent, with the quoted
    // description in the message; castView throws if the view is not an ImageView.
    view = Utils.findRequiredView(source, R.id.img_arrow, "field 'imgArrow' and method 'onViewClicked'");
    target.imgArrow = Utils.castView(view, R.id.img_arrow, "field 'imgArrow'", ImageView.class);
    imgArrowView = view;
    // The debouncing listener drops a click that arrives before the previous click's re-enable has
    // run, which stops a double tap from calling finish or startActivity twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // Views without a click handler are only looked up, cast and assigned.
    target.rlTitle = Utils.findRequiredViewAsType(source, R.id.rl_title, "field 'rlTitle'", RelativeLayout.class);
    view = Utils.findRequiredView(source, R.id.search, "field 'search' and method 'onViewClicked'");
    target.search = Utils.castView(view, R.id.search, "field 'search'", ImageView.class);
    searchView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.tabl = Utils.findRequiredViewAsType(source, R.id.tabl, "field 'tabl'", TabLayout.class);
    target.vp = Utils.findRequiredViewAsType(source, R.id.vp, "field 'vp'", ViewPager.class);
    target.sb = Utils.findRequiredViewAsType(source, R.id.sb, "field 'sb'", SeekBar.class);
    target.imgIcon = Utils.findRequiredViewAsType(source, R.id.img_icon, "field 'imgIcon'", ImageView.class);
    target.tvName = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'tvName'", TextView.class);
    target.tvDesc = Utils.findRequiredViewAsType(source, R.id.tv_desc, "field 'tvDesc'", TextView.class);
    view = Utils.findRequiredView(source, R.id.tv_cut, "field 'tvCut' and method 'onViewClicked'");
    target.tvCut = Utils.castView(view, R.id.tv_cut, "field 'tvCut'", TextView.class);
    tvCutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_user, "field 'tvUser' and method 'onViewClicked'");
    target.tvUser = Utils.castView(view, R.id.tv_user, "field 'tvUser'", TextView.class);
    tvUserView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.clMusic = Utils.findRequiredViewAsType(source, R.id.cl_music, "field 'clMusic'", ConstraintLayout.class);
    view = Utils.findRequiredView(source, R.id.img_close, "field 'imgClose' and method 'onViewClicked'");
    target.imgClose = Utils.castView(view, R.id.img_close, "field 'imgClose'", ImageView.class);
    imgCloseView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.img_confirm, "field 'imgConfirm' and method 'onViewClicked'");
    target.imgConfirm = Utils.castView(view, R.id.img_confirm, "field 'imgConfirm'", ImageView.class);
    imgConfirmView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.tvMusicTotaltime = Utils.findRequiredViewAsType(source, R.id.tv_music_totaltime, "field 'tvMusicTotaltime'", TextView.class);
    target.musicCutView = Utils.findRequiredViewAsType(source, R.id.music_cut_view, "field 'musicCutView'", MusicCutView.class);
    target.tvMusicStart = Utils.findRequiredViewAsType(source, R.id.tv_music_start, "field 'tvMusicStart'", TextView.class);
    target.clMusicCut = Utils.findRequiredViewAsType(source, R.id.cl_music_cut, "field 'clMusicCut'", ConstraintLayout.class);
  }

  /**
   * Clears every bound field and click listener; calling it again throws IllegalStateException.
   */
  @Override
  @CallSuper
  public void unbind() {
    MusicActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imgArrow = null;
    target.rlTitle = null;
    target.search = null;
    target.tabl = null;
    target.vp = null;
    target.sb = null;
    target.imgIcon = null;
    target.tvName = null;
    target.tvDesc = null;
    target.tvCut = null;
    target.tvUser = null;
    target.clMusic = null;
    target.imgClose = null;
    target.imgConfirm = null;
    target.tvMusicTotaltime = null;
    target.musicCutView = null;
    target.tvMusicStart = null;
    target.clMusicCut = null;

    // Removing the listeners drops the references to target that the anonymous listeners hold.
    imgArrowView.setOnClickListener(null);
    imgArrowView = null;
    searchView.setOnClickListener(null);
    searchView = null;
    tvCutView.setOnClickListener(null);
    tvCutView = null;
    tvUserView.setOnClickListener(null);
    tvUserView = null;
    imgCloseView.setOnClickListener(null);
    imgCloseView = null;
    imgConfirmView.setOnClickListener(null);
    imgConfirmView = null;
  }
}
