/*
 * Connects the views and click handler of MusicSearchActivity. The constructor looks up each bound
 * view in the given root, stores it in the activity's fields, and wires five clickable views to
 * onViewClicked through debouncing listeners. unbind clears those fields and listeners and may run
 * once; a second call throws. The one-argument constructor uses the window's decor view as the
 * root, so the activity's content must be set first.
 */
package com.torvatec.xiaoshihuoban.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.torvatec.xiaoshihuoban.R;
import com.torvatec.xiaoshihuoban.views.MusicCutView;
import com.torvatec.xiaoshihuoban.views.SearchView;

public class MusicSearchActivity_ViewBinding implements Unbinder {
  /**
   * The activity being bound. It is null after unbind, which is how a repeated unbind is detected.
   */
  private MusicSearchActivity target;

  /**
   * The five clickable views are kept so that unbind can remove their listeners.
   */
  private View viewImgArrow;
  private View viewTvCut;
  private View viewTvUser;
  private View viewImgClose;
  private View viewImgConfirm;

  @UiThread
  public MusicSearchActivity_ViewBinding(MusicSearchActivity target) {
    // The decor view contains whatever setContentView installed, so views from the activity layout
    // are found through it.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MusicSearchActivity_ViewBinding(final MusicSearchActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws when the id is absent, and the text names the field and method in
    // that error.
    view = Utils.findRequiredView(source, R.id.img_arrow, "field 'imgArrow' and method 'onViewClicked'");
    // castView checks that the view is an ImageView and names the field in the error otherwise.
    target.imgArrow = Utils.castView(view, R.id.img_arrow, "field 'imgArrow'", ImageView.class);
    viewImgArrow = view;
    // DebouncingOnClickListener drops clicks that arrive before the previous one has settled, so a
    // quick double tap does not run onViewClicked twice, e.g. finishing twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    // Views without a click handler are found and cast in one call.
    target.rv = Utils.findRequiredViewAsType(source, R.id.rv, "field 'rv'", RecyclerView.class);
    target.tvNoresult = Utils
        .findRequiredViewAsType(source, R.id.tv_noresult, "field 'tvNoresult'", TextView.class);
    target.pb = Utils.findRequiredViewAsType(source, R.id.pb, "field 'pb'", ProgressBar.class);
    target.sb = Utils.findRequiredViewAsType(source, R.id.sb, "field 'sb'", SeekBar.class);
    target.imgIcon = Utils.findRequiredViewAsType(source, R.id.img_icon, "field 'imgIcon'", ImageView.class);
    target.tvName = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'tvName'", TextView.class);
    target.tvDesc = Utils.findRequiredViewAsType(source, R.id.tv_desc, "field 'tvDesc'", TextView.class);
    view = Utils.findRequiredView(source, R.id.tv_cut, "field 'tvCut' and method 'onViewClicked'");
    target.tvCut = Utils.castView(view, R.id.tv_cut, "field 'tvCut'", TextView.class);
    viewTvCut = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_user, "field 'tvUser' and method 'onViewClicked'");
    target.tvUser = Utils.castView(view, R.id.tv_user, "field 'tvUser'", TextView.class);
    viewTvUser = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.clMusic = Utils.findRequiredViewAsType(source, R.id.cl_music, "field 'clMusic'", ConstraintLayout.class);
    view = Utils.findRequiredView(source, R.id.img_close, "field 'imgClose' and method 'onViewClicked'");
    target.imgClose = Utils.castView(view, R.id.img_close, "field 'imgClose'", ImageView.class);
    viewImgClose = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.img_confirm, "field 'imgConfirm' and method 'onViewClicked'");
    target.imgConfirm = Utils.castView(view, R.id.img_confirm, "field 'imgConfirm'", ImageView.class);
    viewImgConfirm = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.tvMusicTotaltime = Utils
        .findRequiredViewAsType(source, R.id.tv_music_totaltime, "field 'tvMusicTotaltime'", TextView.class);
    target.musicCutView = Utils.findRequiredViewAsType(source, R.id.music_cut_view, "field 'musicCutView'", MusicCutView.class);
    target.tvMusicStart = Utils.findRequiredViewAsType(source, R.id.tv_music_start, "field 'tvMusicStart'", TextView.class);
    target.clMusicCut = Utils.findRequiredViewAsType(source, R.id.cl_music_cut, "field 'clMusicCut'", ConstraintLayout.class);
    target.search = Utils.findRequiredViewAsType(source, R.id.search, "field 'search'", SearchView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // Copied to a local so the field can be cleared before the views are.
    MusicSearchActivity target = this.target;
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    this.target = null;

    target.imgArrow = null;
    target.rv = null;
    target.tvNoresult = null;
    target.pb = null;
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
    target.search = null;

    // Removing the listeners stops the clicked views from calling back into the activity once it
    // is unbound.
    viewImgArrow.setOnClickListener(null);
    viewImgArrow = null;
    viewTvCut.setOnClickListener(null);
    viewTvCut = null;
    viewTvUser.setOnClickListener(null);
    viewTvUser = null;
    viewImgClose.setOnClickListener(null);
    viewImgClose = null;
    viewImgConfirm.setOnClickListener(null);
    viewImgConfirm = null;
  }
}
