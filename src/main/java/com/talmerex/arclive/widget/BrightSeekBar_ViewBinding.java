/*
 * Binds BrightSeekBar's three child view fields by resource id and clears them again. The
 * constructor looks up each view under source and casts it to the expected type, and the lookup
 * fails if a view is missing or of the wrong type. unbind nulls the fields and the target, so
 * calling it a second time throws IllegalStateException.
 */
package com.talmerex.arclive.widget;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.talmerex.arclive.R;

public class BrightSeekBar_ViewBinding implements Unbinder {
  private BrightSeekBar target;

  @UiThread
  public BrightSeekBar_ViewBinding(BrightSeekBar target) {
    // The widget itself is the view root, because it inflates its layout into itself.
    this(target, target);
  }

  @UiThread
  public BrightSeekBar_ViewBinding(BrightSeekBar target, View source) {
    this.target = target;

    target.mTvLight = Utils.findRequiredViewAsType(source, R.id.tv_light, "field 'mTvLight'", ImageView.class);
    target.mSeekBar = Utils.findRequiredViewAsType(source, R.id.seek_bar, "field 'mSeekBar'", VerticalSeekBar.class);
    target.mTvDark = Utils.findRequiredViewAsType(source, R.id.tv_dark, "field 'mTvDark'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BrightSeekBar target = this.target;
    // Guards against unbinding twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTvLight = null;
    target.mSeekBar = null;
    target.mTvDark = null;
  }
}
