/*
 * Binds MySeekBarLayout's seven view fields to children by id, failing if one is missing or of
 * another type. The minus and plus views also get click listeners that call target.onClick;
 * ButterKnife's DebouncingOnClickListener drops rapid repeat clicks. Those two views are kept in
 * fields so unbind can detach their listeners. unbind nulls every field and the target, so a
 * second call throws.
 */
package com.talmerex.arclive.widget;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.talmerex.arclive.R;

public class MySeekBarLayout_ViewBinding implements Unbinder {
  private MySeekBarLayout target;

  /**
   * view2131165394 holds the minus view and view2131165365 the plus view, kept to clear their
   * listeners in unbind.
   */
  private View view2131165394;
  private View view2131165365;

  @UiThread
  public MySeekBarLayout_ViewBinding(MySeekBarLayout target) {
    this(target, target);
  }

  @UiThread
  public MySeekBarLayout_ViewBinding(final MySeekBarLayout target, View source) {
    this.target = target;

    // Reused for both clickable views.
    View view;
    target.mTvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'mTvTitle'", TextView.class);
    target.mTvIndicate = Utils.findRequiredViewAsType(source, R.id.tv_indicate, "field 'mTvIndicate'", TextView.class);
    target.mSeekBar = Utils.findRequiredViewAsType(source, R.id.seek_bar, "field 'mSeekBar'", SeekBar.class);
    target.mTvMin = Utils.findRequiredViewAsType(source, R.id.tv_min, "field 'mTvMin'", TextView.class);
    target.mTvMax = Utils.findRequiredViewAsType(source, R.id.tv_max, "field 'mTvMax'", TextView.class);
    // Found as a plain View first, so the same object gets the listener after being cast into the
    // field.
    view = Utils.findRequiredView(source, R.id.tv_reduce, "field 'mTvReduce' and method 'onClick'");
    target.mTvReduce = Utils.castView(view, R.id.tv_reduce, "field 'mTvReduce'", TextView.class);
    view2131165394 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_add, "field 'mTvAdd' and method 'onClick'");
    target.mTvAdd = Utils.castView(view, R.id.tv_add, "field 'mTvAdd'", TextView.class);
    view2131165365 = view;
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
    MySeekBarLayout target = this.target;
    // Guards against a second unbind.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTvTitle = null;
    target.mTvIndicate = null;
    target.mSeekBar = null;
    target.mTvMin = null;
    target.mTvMax = null;
    target.mTvReduce = null;
    target.mTvAdd = null;

    // Detaching the listeners means the views no longer call back into the target.
    view2131165394.setOnClickListener(null);
    view2131165394 = null;
    view2131165365.setOnClickListener(null);
    view2131165365 = null;
  }
}
