/*
 * Fills the three view fields of a SingleChoiceViewHolder from its item view and clears them again
 * on unbind. unbind nulls its target first, so a second call throws.
 */
package com.talmerex.arclive.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.talmerex.arclive.R;

public class SingleChoiceActivity$SingleChoiceAdapter$SingleChoiceViewHolder_ViewBinding implements Unbinder {
  private SingleChoiceActivity.SingleChoiceAdapter.SingleChoiceViewHolder target;

  @UiThread
  public SingleChoiceActivity$SingleChoiceAdapter$SingleChoiceViewHolder_ViewBinding(
      SingleChoiceActivity.SingleChoiceAdapter.SingleChoiceViewHolder target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing from source or the view has another class, so the
    // item layout must define all three views.
    target.mTvItm = Utils.findRequiredViewAsType(source, R.id.tv_itm, "field 'mTvItm'", TextView.class);
    target.mCkItem = Utils.findRequiredViewAsType(source, R.id.ck_item, "field 'mCkItem'", CheckBox.class);
    target.mLlMain = Utils.findRequiredViewAsType(source, R.id.ll_main, "field 'mLlMain'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SingleChoiceActivity.SingleChoiceAdapter.SingleChoiceViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTvItm = null;
    target.mCkItem = null;
    target.mLlMain = null;
  }
}
