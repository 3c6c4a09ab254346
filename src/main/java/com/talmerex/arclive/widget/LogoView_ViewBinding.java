/*
 * Wires LogoView's three view fields to the children with matching ids in the inflated layout,
 * failing if one is missing or of another type. unbind clears the fields and the target, so a
 * second unbind throws.
 */
package com.talmerex.arclive.widget;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.talmerex.arclive.R;

public class LogoView_ViewBinding implements Unbinder {
  private LogoView target;

  @UiThread
  public LogoView_ViewBinding(LogoView target) {
    // The view is both target and the root searched for children.
    this(target, target);
  }

  @UiThread
  public LogoView_ViewBinding(LogoView target, View source) {
    this.target = target;

    target.mIvLogo = Utils.findRequiredViewAsType(source, R.id.iv_logo, "field 'mIvLogo'", ImageView.class);
    target.mRlLogoBg = Utils.findRequiredViewAsType(source, R.id.rl_logo_bg, "field 'mRlLogoBg'", RelativeLayout.class);
    target.mRlLogo = Utils.findRequiredViewAsType(source, R.id.rl_logo, "field 'mRlLogo'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    LogoView target = this.target;
    // Guards against a second unbind.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mIvLogo = null;
    target.mRlLogoBg = null;
    target.mRlLogo = null;
  }
}
