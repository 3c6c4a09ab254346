/*
 * Binds an UploadView's thumbnail, title, progress bar, speed text, cancel text and root layout by
 * id. Only the cancel view gets a listener, and a debounced click on it calls target.onClick with
 * no argument. unbind nulls all six fields, removes the cancel listener and throws if it is called
 * twice.
 */
package com.talmerex.arclive.widget;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.talmerex.arclive.R;

/**
 * Binds the upload row; cancel goes to onClick().
 */
public class UploadView_ViewBinding implements Unbinder {
  private UploadView target;

  /**
   * Kept so unbind can still reach the cancel view after the layout's field is nulled.
   */
  private View tvCancelView;

  @UiThread
  public UploadView_ViewBinding(UploadView target) {
    this(target, target);
  }

  @UiThread
  public UploadView_ViewBinding(final UploadView target, View source) {
    this.target = target;

    View view;
    target.mIvThumbnail = Utils.findRequiredViewAsType(source, R.id.iv_thumbnail, "field 'mIvThumbnail'", ImageView.class);
    target.mTvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'mTvTitle'", TextView.class);
    target.mProgressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'mProgressBar'", ProgressBar.class);
    target.mTvSpeed = Utils.findRequiredViewAsType(source, R.id.tv_speed, "field 'mTvSpeed'", TextView.class);
    // Found as a plain View first because it both fills mTvCancel and receives the listener.
    view = Utils.findRequiredView(source, R.id.tv_cancel, "field 'mTvCancel' and method 'onClick'");
    target.mTvCancel = Utils.castView(view, R.id.tv_cancel, "field 'mTvCancel'", TextView.class);
    tvCancelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // Unlike the other bindings, this onClick takes no view, since the cancel view is the only
        // clickable one.
        target.onClick();
      }
    });
    target.mLlRoot = Utils.findRequiredViewAsType(source, R.id.ll_root, "field 'mLlRoot'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    UploadView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mIvThumbnail = null;
    target.mTvTitle = null;
    target.mProgressBar = null;
    target.mTvSpeed = null;
    target.mTvCancel = null;
    target.mLlRoot = null;

    // Runs after the fields are cleared, through the binding's own reference.
    tvCancelView.setOnClickListener(null);
    tvCancelView = null;
  }
}
