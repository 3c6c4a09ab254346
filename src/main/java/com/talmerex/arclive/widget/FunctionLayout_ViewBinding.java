/*
 * Wires a FunctionLayout to its inflated children. The constructor looks up each required view by
 * id and stores it in the layout's fields. Seven image buttons and the rl_root view each get a
 * debounced click listener, and every listener passes the clicked view to target.onClick. unbind
 * undoes all of this once: it nulls the layout's fields, removes every listener and drops its own
 * view references.
 */
package com.talmerex.arclive.widget;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.talmerex.arclive.R;

/**
 * Binds the function panel's buttons; every button and the root go to onClick.
 */
public class FunctionLayout_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until the first unbind, which clears it.
   */
  private FunctionLayout target;

  /**
   * The binding keeps its own reference to each clickable view so unbind can still remove the
   * listener after the layout's fields are nulled; rlRootView has no layout field at all.
   */
  private View tvFunLogoView;
  private View tvFunFlashView;
  private View tvFunBrightView;
  private View tvFunCameraView;
  private View tvFunFocusView;
  private View tvFunGridView;
  private View tvFunSettingView;
  private View rlRootView;

  @UiThread
  public FunctionLayout_ViewBinding(FunctionLayout target) {
    // Searches the FunctionLayout's own view tree, for a layout that inflated its children into
    // itself.
    this(target, target);
  }

  @UiThread
  public FunctionLayout_ViewBinding(final FunctionLayout target, View source) {
    this.target = target;

    View view;
    // The findRequired lookups throw when the id is absent or the view has another class; the
    // quoted text names the field in that error.
    target.mLlRoot = Utils.findRequiredViewAsType(source, R.id.ll_root, "field 'mLlRoot'", LinearLayout.class);
    // Looked up once as a plain View and then cast, because the same view both fills a field and
    // receives a listener.
    view = Utils.findRequiredView(source, R.id.tv_fun_logo, "field 'mTvFunLogo' and method 'onClick'");
    target.mTvFunLogo = Utils.castView(view, R.id.tv_fun_logo, "field 'mTvFunLogo'", ImageView.class);
    tvFunLogoView = view;
    // DebouncingOnClickListener ignores further clicks on debounced views until a posted runnable
    // re-enables them, so a fast double tap reaches onClick once; onClick tells the buttons apart
    // by the view passed in.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_fun_flash, "field 'mTvFunFlash' and method 'onClick'");
    target.mTvFunFlash = Utils.castView(view, R.id.tv_fun_flash, "field 'mTvFunFlash'", ImageView.class);
    tvFunFlashView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_fun_bright, "field 'mTvFunBright' and method 'onClick'");
    target.mTvFunBright = Utils.castView(view, R.id.tv_fun_bright, "field 'mTvFunBright'", ImageView.class);
    tvFunBrightView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // The brightness bar is only stored in a field; it gets no click listener here.
    target.mBrightSeekBar = Utils.findRequiredViewAsType(source, R.id.bright_seek_bar, "field 'mBrightSeekBar'", BrightSeekBar.class);
    view = Utils.findRequiredView(source, R.id.tv_fun_camera, "field 'mTvFunCamera' and method 'onClick'");
    target.mTvFunCamera = Utils.castView(view, R.id.tv_fun_camera, "field 'mTvFunCamera'", ImageView.class);
    tvFunCameraView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_fun_focus, "field 'mTvFunFocus' and method 'onClick'");
    target.mTvFunFocus = Utils.castView(view, R.id.tv_fun_focus, "field 'mTvFunFocus'", ImageView.class);
    tvFunFocusView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_fun_grid, "field 'mTvFunGrid' and method 'onClick'");
    target.mTvFunGrid = Utils.castView(view, R.id.tv_fun_grid, "field 'mTvFunGrid'", ImageView.class);
    tvFunGridView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_fun_setting, "field 'mTvFunSetting' and method 'onClick'");
    target.mTvFunSetting = Utils.castView(view, R.id.tv_fun_setting, "field 'mTvFunSetting'", ImageView.class);
    tvFunSettingView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // rl_root only gets a listener; the layout keeps no field for it.
    view = Utils.findRequiredView(source, R.id.rl_root, "method 'onClick'");
    rlRootView = view;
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
    FunctionLayout target = this.target;
    // A second unbind throws, because the first call cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the layout's fields and then each view's listener ends the references in both
    // directions, between the layout and the views and between the views and this binding.
    target.mLlRoot = null;
    target.mTvFunLogo = null;
    target.mTvFunFlash = null;
    target.mTvFunBright = null;
    target.mBrightSeekBar = null;
    target.mTvFunCamera = null;
    target.mTvFunFocus = null;
    target.mTvFunGrid = null;
    target.mTvFunSetting = null;

    tvFunLogoView.setOnClickListener(null);
    tvFunLogoView = null;
    tvFunFlashView.setOnClickListener(null);
    tvFunFlashView = null;
    tvFunBrightView.setOnClickListener(null);
    tvFunBrightView = null;
    tvFunCameraView.setOnClickListener(null);
    tvFunCameraView = null;
    tvFunFocusView.setOnClickListener(null);
    tvFunFocusView = null;
    tvFunGridView.setOnClickListener(null);
    tvFunGridView = null;
    tvFunSettingView.setOnClickListener(null);
    tvFunSettingView = null;
    rlRootView.setOnClickListener(null);
    rlRootView = null;
  }
}
