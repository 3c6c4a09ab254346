/*
 * Looks up PlayerActivity's surface view, its three clickable controls, two time labels and seek
 * bar in a root view, and assigns them to the activity's fields. All three controls send their
 * clicks to the same onClick, which must tell them apart by view id. unbind nulls every field and
 * removes every listener, and may run only once per binding.
 */
package com.talmerex.arclive.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.talmerex.arclive.R;

/**
 * Binds PlayerActivity's surface, controls and time labels; the three buttons go to onClick.
 */
public class PlayerActivity_ViewBinding implements Unbinder {
  private PlayerActivity target;

  private View ivPlayView;
  private View tvCancelView;
  private View tvChoiceView;

  @UiThread
  public PlayerActivity_ViewBinding(PlayerActivity target) {
    // The one-argument form binds against the activity window's decor view.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public PlayerActivity_ViewBinding(final PlayerActivity target, View source) {
    this.target = target;

    View view;
    // Each required lookup throws if its id is absent, so the layout must contain all seven views.
    target.mSurfaceView = Utils.findRequiredViewAsType(source, R.id.surface_view, "field 'mSurfaceView'", SurfaceView.class);
    view = Utils.findRequiredView(source, R.id.iv_play, "field 'mIvPlay' and method 'onClick'");
    // castView checks that the view really is an ImageView and throws with the field name
    // otherwise.
    target.mIvPlay = Utils.castView(view, R.id.iv_play, "field 'mIvPlay'", ImageView.class);
    // The view is kept so that unbind can remove its listener later.
    ivPlayView = view;
    // The debouncing listener ignores repeated clicks until the current one has been handled.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_cancel, "field 'mTvCancel' and method 'onClick'");
    target.mTvCancel = Utils.castView(view, R.id.tv_cancel, "field 'mTvCancel'", TextView.class);
    tvCancelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_choice, "field 'mTvChoice' and method 'onClick'");
    target.mTvChoice = Utils.castView(view, R.id.tv_choice, "field 'mTvChoice'", TextView.class);
    tvChoiceView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.mTvTotalTime = Utils.findRequiredViewAsType(source, R.id.tv_total_time, "field 'mTvTotalTime'", TextView.class);
    target.mTvCurrentTime = Utils.findRequiredViewAsType(source, R.id.tv_current_time, "field 'mTvCurrentTime'", TextView.class);
    target.mSeekBar = Utils.findRequiredViewAsType(source, R.id.seek_bar, "field 'mSeekBar'", SeekBar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PlayerActivity target = this.target;
    // Guard against unbinding the same binding twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mSurfaceView = null;
    target.mIvPlay = null;
    target.mTvCancel = null;
    target.mTvChoice = null;
    target.mTvTotalTime = null;
    target.mTvCurrentTime = null;
    target.mSeekBar = null;

    // The saved views still hold their listeners after the fields are cleared, so each listener is
    // detached and then the view reference is dropped.
    ivPlayView.setOnClickListener(null);
    ivPlayView = null;
    tvCancelView.setOnClickListener(null);
    tvCancelView = null;
    tvChoiceView.setOnClickListener(null);
    tvChoiceView = null;
  }
}
