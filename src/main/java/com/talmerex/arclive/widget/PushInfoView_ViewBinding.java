/*
 * Binds a PushInfoView's root layout, info text and icon by id. The root and the icon each get a
 * debounced listener that passes the clicked view to target.onClick. unbind clears the three
 * fields and both listeners, and it throws if it is called a second time.
 */
package com.talmerex.arclive.widget;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.talmerex.arclive.R;

/**
 * Binds the push info overlay; the root and the icon go to onClick.
 */
public class PushInfoView_ViewBinding implements Unbinder {
  private PushInfoView target;

  /**
   * Kept separately from the view's fields so unbind can detach both listeners after those fields
   * are nulled.
   */
  private View rlRootView;
  private View ivIconView;

  @UiThread
  public PushInfoView_ViewBinding(PushInfoView target) {
    this(target, target);
  }

  @UiThread
  public PushInfoView_ViewBinding(final PushInfoView target, View source) {
    this.target = target;

    View view;
    // The root is both a field and a click target, so it is found once as a View and then cast to
    // RelativeLayout.
    view = Utils.findRequiredView(source, R.id.rl_root, "field 'mRlRoot' and method 'onClick'");
    target.mRlRoot = Utils.castView(view, R.id.rl_root, "field 'mRlRoot'", RelativeLayout.class);
    rlRootView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // The text view only fills a field and takes no clicks.
    target.mTvInfo = Utils.findRequiredViewAsType(source, R.id.tv_info, "field 'mTvInfo'", TextView.class);
    view = Utils.findRequiredView(source, R.id.iv_icon, "field 'mIvIcon' and method 'onClick'");
    target.mIvIcon = Utils.castView(view, R.id.iv_icon, "field 'mIvIcon'", ImageView.class);
    ivIconView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    PushInfoView target = this.target;
    // The first unbind nulls target, so any later call fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRlRoot = null;
    target.mTvInfo = null;
    target.mIvIcon = null;

    rlRootView.setOnClickListener(null);
    rlRootView = null;
    ivIconView.setOnClickListener(null);
    ivIconView = null;
  }
}
