/*
 * Looks up the title EditText for VideoTitleActivity through ButterKnife when constructed, and
 * clears that reference again on unbind.
 */
package com.talmerex.arclive.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.talmerex.arclive.R;

public class VideoTitleActivity_ViewBinding implements Unbinder {
  private VideoTitleActivity target;

  @UiThread
  public VideoTitleActivity_ViewBinding(VideoTitleActivity target) {
    // With no root given, the lookup searches the window's decor view, so the activity's content
    // view must already be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public VideoTitleActivity_ViewBinding(VideoTitleActivity target, View source) {
    this.target = target;

    target.mEtTitle = Utils.findRequiredViewAsType(source, R.id.et_title, "field 'mEtTitle'", EditText.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    VideoTitleActivity target = this.target;
    // Unbinding twice throws, because the first call nulls target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mEtTitle = null;
  }
}
