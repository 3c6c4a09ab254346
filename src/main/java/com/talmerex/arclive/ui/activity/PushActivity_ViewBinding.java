/*
 * Binds PushActivity's views: each required view is looked up by id under a root view, cast to its
 * expected type and stored in a field of the target. Four of these views (voice, push, record and
 * more) also get debounced click listeners that forward to the target's onClick. Those four views
 * are kept in this object's fields so that unbind can detach their listeners later. unbind nulls
 * every bound field and listener, and a second call throws.
 */
package com.talmerex.arclive.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.talmerex.arclive.R;
import com.talmerex.arclive.widget.CountTextView;
import com.talmerex.arclive.widget.FunctionLayout;
import com.talmerex.arclive.widget.GridLineView;
import com.talmerex.arclive.widget.LogoSettingLayout;
import com.talmerex.arclive.widget.PushInfoView;
import com.talmerex.arclive.widget.RecView;
import com.talmerex.arclive.widget.SoundColumnView;
import com.talmerex.arclive.widget.SpeedView;

public class PushActivity_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and cleared by unbind; a null value marks the bindings as already
   * released.
   */
  private PushActivity target;

  /**
   * These four references exist only so unbind can remove the click listeners it attached.
   */
  private View ivVoiceView;
  private View ivPushView;
  private View recViewView;
  private View ivMoreView;

  @UiThread
  public PushActivity_ViewBinding(PushActivity target) {
    // Uses the window's decor view as the search root, so any id in the activity's whole layout
    // can be found.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public PushActivity_ViewBinding(PushActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is absent or the view has another type, and the
    // quoted text names the field in that error.
    target.mGridLineView = Utils.findRequiredViewAsType(source, R.id.triple_line_view, "field 'mGridLineView'", GridLineView.class);
    // The lookup and the cast are done separately here because the same view is needed untyped to
    // hold the listener and typed for the field.
    View view = Utils.findRequiredView(source, R.id.iv_voice, "field 'mIvVoice' and method 'onClick'");
    target.mIvVoice = Utils.castView(view, R.id.iv_voice, "field 'mIvVoice'", ImageView.class);
    ivVoiceView = view;
    // ButterKnife's debouncing listener ignores a second click that arrives before its reset is
    // posted back to the main thread, so a fast double tap calls onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        // All four listeners call the same onClick, which receives the clicked view and must tell
        // the sources apart from it.
        target.onClick(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_push, "field 'mIvPush' and method 'onClick'");
    target.mIvPush = Utils.castView(view, R.id.iv_push, "field 'mIvPush'", ImageView.class);
    ivPushView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.rec_view, "field 'mRecView' and method 'onClick'");
    target.mRecView = Utils.castView(view, R.id.rec_view, "field 'mRecView'", RecView.class);
    recViewView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_more, "field 'mIvMore' and method 'onClick'");
    target.mIvMore = Utils.castView(view, R.id.iv_more, "field 'mIvMore'", ImageView.class);
    ivMoreView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    // The remaining views are bound as fields only, with no listeners attached.
    target.mRlBottom = Utils.findRequiredViewAsType(source, R.id.rl_bottom, "field 'mRlBottom'", RelativeLayout.class);
    target.mSoundColumnView = Utils.findRequiredViewAsType(source, R.id.sound_column_view, "field 'mSoundColumnView'", SoundColumnView.class);
    target.mFunctionLayout = Utils.findRequiredViewAsType(source, R.id.function_layout, "field 'mFunctionLayout'", FunctionLayout.class);
    target.mSurfaceView = Utils.findRequiredViewAsType(source, R.id.continuousCapture_surfaceView, "field 'mSurfaceView'", SurfaceView.class);
    target.mLogoSettingLayout = Utils.findRequiredViewAsType(source, R.id.logo_setting_layout, "field 'mLogoSettingLayout'", LogoSettingLayout.class);
    target.mRlFun = Utils.findRequiredViewAsType(source, R.id.rl_fun, "field 'mRlFun'", RelativeLayout.class);
    target.mCountTextView = Utils.findRequiredViewAsType(source, R.id.count_text_view, "field 'mCountTextView'", CountTextView.class);
    target.mPushInfoView = Utils.findRequiredViewAsType(source, R.id.push_info_view, "field 'mPushInfoView'", PushInfoView.class);
    target.mSpeedView = Utils.findRequiredViewAsType(source, R.id.speed_view, "field 'mSpeedView'", SpeedView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PushActivity target = this.target;
    // A second call, or a call after a failed unbind, reaches this throw because target was nulled
    // the first time.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mGridLineView = null;
    target.mIvVoice = null;
    target.mIvPush = null;
    target.mRecView = null;
    target.mIvMore = null;
    target.mRlBottom = null;
    target.mSoundColumnView = null;
    target.mFunctionLayout = null;
    target.mSurfaceView = null;
    target.mLogoSettingLayout = null;
    target.mRlFun = null;
    target.mCountTextView = null;
    target.mPushInfoView = null;
    target.mSpeedView = null;

    // Removing each listener drops the view's reference to the anonymous listener, which holds the
    // activity, so the views no longer keep it alive.
    ivVoiceView.setOnClickListener(null);
    ivVoiceView = null;
    ivPushView.setOnClickListener(null);
    ivPushView = null;
    recViewView.setOnClickListener(null);
    recViewView = null;
    ivMoreView.setOnClickListener(null);
    ivMoreView = null;
  }
}
