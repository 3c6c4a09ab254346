/*
 * Binds SpeedView's two annotated views by looking up their ids in a source view and casting them,
 * then nulls them again on unbind. The single-argument constructor uses the view itself as the
 * source.
 */
package com.talmerex.arclive.widget;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.talmerex.arclive.R;

public class SpeedView_ViewBinding implements Unbinder {
  private SpeedView target;

  @UiThread
  public SpeedView_ViewBinding(SpeedView target) {
    this(target, target);
  }

  @UiThread
  public SpeedView_ViewBinding(SpeedView target, View source) {
    this.target = target;

    // The description string names the field in the exception thrown when the id is missing or the
    // view has the wrong type.
    target.mTvSpeed = Utils.findRequiredViewAsType(source, R.id.tv_speed, "field 'mTvSpeed'", TextView.class);
    target.mLlRoot = Utils.findRequiredViewAsType(source, R.id.ll_root, "field 'mLlRoot'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SpeedView target = this.target;
    // Only one unbind is allowed; target is cleared first, so a second call fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTvSpeed = null;
    target.mLlRoot = null;
  }
}
