/*
 * Looks up the agreement dialog's logo, title, text views, checkbox and its agree and not-agree
 * buttons in a root view, and assigns them to the dialog's fields. Both buttons send their clicks
 * to the same onClick, which must tell them apart by view id. unbind nulls all seven fields and
 * both listeners, and may run only once.
 */
package com.talmerex.arclive.widget;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.talmerex.arclive.R;

/**
 * Binds the agreement dialog's views; agree and not-agree go to onClick.
 */
public class AgreementDialog_ViewBinding implements Unbinder {
  private AgreementDialog target;

  private View tvNotAgreeView;
  private View tvAgreeView;

  @UiThread
  public AgreementDialog_ViewBinding(AgreementDialog target) {
    // The one-argument form binds against the dialog window's decor view, so the dialog's content
    // must be set before binding.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public AgreementDialog_ViewBinding(final AgreementDialog target, View source) {
    this.target = target;

    View view;
    // Each required lookup throws if its id is absent or the view has another type.
    target.mIvLogo = Utils.findRequiredViewAsType(source, R.id.iv_logo, "field 'mIvLogo'", ImageView.class);
    target.mTvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'mTvTitle'", TextView.class);
    target.mTv1 = Utils.findRequiredViewAsType(source, R.id.tv_1, "field 'mTv1'", TextView.class);
    target.mTvBody = Utils.findRequiredViewAsType(source, R.id.tv_body, "field 'mTvBody'", TextView.class);
    view = Utils.findRequiredView(source, R.id.tv_not_agree, "field 'mTvNotAgree' and method 'onClick'");
    target.mTvNotAgree = Utils.castView(view, R.id.tv_not_agree, "field 'mTvNotAgree'", TextView.class);
    // The view is kept so that unbind can remove its listener later.
    tvNotAgreeView = view;
    // The debouncing listener ignores repeated clicks until the current one has been handled, so
    // one tap cannot both agree and decline.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_agree, "field 'mTvAgree' and method 'onClick'");
    target.mTvAgree = Utils.castView(view, R.id.tv_agree, "field 'mTvAgree'", TextView.class);
    tvAgreeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.mCbConfirm = Utils.findRequiredViewAsType(source, R.id.cb_confirm, "field 'mCbConfirm'", CheckBox.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AgreementDialog target = this.target;
    // A second unbind throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mIvLogo = null;
    target.mTvTitle = null;
    target.mTv1 = null;
    target.mTvBody = null;
    target.mTvNotAgree = null;
    target.mTvAgree = null;
    target.mCbConfirm = null;

    // The saved button views still hold their listeners after the fields are cleared, so each
    // listener is removed and then the view reference is dropped.
    tvNotAgreeView.setOnClickListener(null);
    tvNotAgreeView = null;
    tvAgreeView.setOnClickListener(null);
    tvAgreeView = null;
  }
}
