/*
 * Looks up VideoAlbumActivity's grid view and root RelativeLayout in a root view and assigns them
 * to the activity's fields, with no click handlers. unbind nulls both fields and may run only
 * once.
 */
package com.talmerex.arclive.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.GridView;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.talmerex.arclive.R;

/**
 * Binds VideoAlbumActivity's grid and root.
 */
public class VideoAlbumActivity_ViewBinding implements Unbinder {
  private VideoAlbumActivity target;

  @UiThread
  public VideoAlbumActivity_ViewBinding(VideoAlbumActivity target) {
    // The one-argument form binds against the activity window's decor view.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public VideoAlbumActivity_ViewBinding(VideoAlbumActivity target, View source) {
    this.target = target;

    // Each lookup throws if its id is missing or the view has another type, so the layout must
    // provide both views.
    target.mGridView = Utils.findRequiredViewAsType(source, R.id.grid_view, "field 'mGridView'", GridView.class);
    target.mRlRoot = Utils.findRequiredViewAsType(source, R.id.rl_root, "field 'mRlRoot'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    VideoAlbumActivity target = this.target;
    // A second unbind throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mGridView = null;
    target.mRlRoot = null;
  }
}
