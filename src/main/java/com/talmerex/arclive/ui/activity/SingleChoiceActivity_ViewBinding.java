/*
 * Looks up SingleChoiceActivity's RecyclerView and title text in a root view and assigns them to
 * the activity's fields; no click handlers are bound. unbind nulls both fields and may run only
 * once.
 */
package com.talmerex.arclive.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.talmerex.arclive.R;

/**
 * Binds SingleChoiceActivity's list and title.
 */
public class SingleChoiceActivity_ViewBinding implements Unbinder {
  private SingleChoiceActivity target;

  @UiThread
  public SingleChoiceActivity_ViewBinding(SingleChoiceActivity target) {
    // The one-argument form binds against the activity window's decor view.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SingleChoiceActivity_ViewBinding(SingleChoiceActivity target, View source) {
    this.target = target;

    // The title field is bound from the view with id tv_top; each lookup throws if its id is
    // missing or has another view type.
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'mRecyclerView'", RecyclerView.class);
    target.mTvTitle = Utils.findRequiredViewAsType(source, R.id.tv_top, "field 'mTvTitle'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SingleChoiceActivity target = this.target;
    // A second unbind throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerView = null;
    target.mTvTitle = null;
  }
}
