/*
 * Connects LogoSettingLayout to its views. The constructor looks up the grid, the confirm text,
 * the root layout and the LogoView by ID in the source view, assigns them to the target's fields,
 * and routes confirm clicks to the target's onClick through a debouncing listener. unbind reverses
 * this by nulling those fields and removing the click listener, and it can run only once per
 * binding.
 */
package com.talmerex.arclive.widget;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.talmerex.arclive.R;

public class LogoSettingLayout_ViewBinding implements Unbinder {
  private LogoSettingLayout target;

  /**
   * Kept so unbind can still remove the click listener after the target's field has been cleared.
   */
  private View mTvConfirmView;

  @UiThread
  public LogoSettingLayout_ViewBinding(LogoSettingLayout target) {
    this(target, target);
  }

  @UiThread
  public LogoSettingLayout_ViewBinding(final LogoSettingLayout target, View source) {
    this.target = target;

    target.mGridView = Utils.findRequiredViewAsType(source, R.id.grid_view, "field 'mGridView'", GridView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.tv_confirm, "field 'mTvConfirm' and method 'onClick'");
    target.mTvConfirm = Utils.castView(view, R.id.tv_confirm, "field 'mTvConfirm'", TextView.class);
    mTvConfirmView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick();
      }
    });
    target.mRlRoot = Utils.findRequiredViewAsType(source, R.id.rl_root, "field 'mRlRoot'", RelativeLayout.class);
    target.mLogoView = Utils.findRequiredViewAsType(source, R.id.logo_view, "field 'mLogoView'", LogoView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // target is nulled right after this check, so a second unbind throws instead of clearing the
    // fields twice.
    LogoSettingLayout target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mGridView = null;
    target.mTvConfirm = null;
    target.mRlRoot = null;
    target.mLogoView = null;

    mTvConfirmView.setOnClickListener(null);
    mTvConfirmView = null;
  }
}
