/*
 * Looks up a RecView's root layout, record icon and counter text by id and stores them in its
 * fields. No listeners are set. unbind nulls the three fields again and throws if the binding was
 * already cleared.
 */
package com.talmerex.arclive.widget;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.talmerex.arclive.R;

/**
 * Binds the record button's icon and counter.
 */
public class RecView_ViewBinding implements Unbinder {
  private RecView target;

  @UiThread
  public RecView_ViewBinding(RecView target) {
    // The view searches its own children.
    this(target, target);
  }

  @UiThread
  public RecView_ViewBinding(RecView target, View source) {
    this.target = target;

    // Each lookup throws when the id is absent or the view found has another class.
    target.mLlRoot = Utils.findRequiredViewAsType(source, R.id.ll_root, "field 'mLlRoot'", LinearLayout.class);
    target.mIvRec = Utils.findRequiredViewAsType(source, R.id.iv_rec, "field 'mIvRec'", ImageView.class);
    target.mTvCount = Utils.findRequiredViewAsType(source, R.id.tv_count, "field 'mTvCount'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    RecView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mLlRoot = null;
    target.mIvRec = null;
    target.mTvCount = null;
  }
}
