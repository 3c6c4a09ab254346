/*
 * Wires the settings screen's views into the SettingActivity fields it fills, and routes clicks on
 * seven of them to the activity's single onClick(View) handler. The two-argument constructor looks
 * up each view by id under a source view and casts it to the field's type. For each clickable view
 * it also keeps the raw View in a private field, so unbind can detach the listener later. unbind
 * reverses all of this: it clears every target field, removes the seven listeners and drops this
 * binder's reference, and it may run only once.
 */
package com.talmerex.arclive.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.talmerex.arclive.R;
import com.talmerex.arclive.widget.MySeekBarLayout;
import com.talmerex.arclive.widget.UploadView;

public class SettingActivity_ViewBinding implements Unbinder {
  /**
   * The activity whose fields are filled. unbind sets it to null, which is how a second unbind
   * call is detected.
   */
  private SettingActivity target;

  /**
   * Kept only so unbind can clear this view's click listener. The same holds for the six other
   * View fields below.
   */
  private View llLiveChannelView;

  private View llResolutionView;

  private View llLogView;

  private View ivBackView;

  private View tvLogoutView;

  private View tvLoginView;

  private View tvUploadView;

  @UiThread
  public SettingActivity_ViewBinding(SettingActivity target) {
    // Binds against the window's decor view, so every id may sit anywhere in the activity's
    // content hierarchy. Call this after the content view is set, or the required lookups throw.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SettingActivity_ViewBinding(final SettingActivity target, View source) {
    this.target = target;

    // Scratch variable reused for each view that carries both a field and a click handler. Each
    // such view is found once, cast, stored, then given a listener.
    View view;
    // findRequiredViewAsType throws if the id is absent from source or the view is not of the
    // given class. The quoted text names the field in that error message.
    target.mRbLandscape = Utils.findRequiredViewAsType(source, R.id.rb_landscape, "field 'mRbLandscape'", RadioButton.class);
    target.mRbPortrait = Utils.findRequiredViewAsType(source, R.id.rb_portrait, "field 'mRbPortrait'", RadioButton.class);
    target.mRgOrientation = Utils.findRequiredViewAsType(source, R.id.rg_orientation, "field 'mRgOrientation'", RadioGroup.class);
    view = Utils.findRequiredView(source, R.id.ll_live_channel, "field 'mLlLiveChannel' and method 'onClick'");
    target.mLlLiveChannel = Utils.castView(view, R.id.ll_live_channel, "field 'mLlLiveChannel'", LinearLayout.class);
    llLiveChannelView = view;
    // The debouncing listener ignores further debounced clicks until a posted runnable re-enables
    // them, so a fast double tap reaches onClick once. The clicked view is passed through so
    // onClick can tell the rows apart by id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.mTvResolution = Utils.findRequiredViewAsType(source, R.id.tv_resolution, "field 'mTvResolution'", TextView.class);
    target.mIvArrowSetting = Utils.findRequiredViewAsType(source, R.id.iv_arrow_setting, "field 'mIvArrowSetting'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.ll_resolution, "field 'mLlResolution' and method 'onClick'");
    target.mLlResolution = Utils.castView(view, R.id.ll_resolution, "field 'mLlResolution'", LinearLayout.class);
    llResolutionView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.mSbCode = Utils.findRequiredViewAsType(source, R.id.sb_code, "field 'mSbCode'", MySeekBarLayout.class);
    target.mSbFrame = Utils.findRequiredViewAsType(source, R.id.sb_frame, "field 'mSbFrame'", MySeekBarLayout.class);
    target.mSbBuffer = Utils.findRequiredViewAsType(source, R.id.sb_buffer, "field 'mSbBuffer'", MySeekBarLayout.class);
    view = Utils.findRequiredView(source, R.id.ll_log, "field 'mLlLog' and method 'onClick'");
    target.mLlLog = Utils.castView(view, R.id.ll_log, "field 'mLlLog'", LinearLayout.class);
    llLogView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.mLlVersion = Utils.findRequiredViewAsType(source, R.id.ll_version, "field 'mLlVersion'", LinearLayout.class);
    target.mTvTransferType = Utils.findRequiredViewAsType(source, R.id.tv_transferType, "field 'mTvTransferType'", TextView.class);
    target.mLlCopyright = Utils.findRequiredViewAsType(source, R.id.ll_copyright, "field 'mLlCopyright'", LinearLayout.class);
    target.mLlSettingOutput = Utils.findRequiredViewAsType(source, R.id.ll_setting_output, "field 'mLlSettingOutput'", LinearLayout.class);
    target.mTvLiveChannel = Utils.findRequiredViewAsType(source, R.id.tv_live_channel, "field 'mTvLiveChannel'", TextView.class);
    target.mEtPushUrl = Utils.findRequiredViewAsType(source, R.id.et_push_url, "field 'mEtPushUrl'", EditText.class);
    target.mLlUploadVideo = Utils.findRequiredViewAsType(source, R.id.ll_upload_video, "field 'mLlUploadVideo'", LinearLayout.class);
    target.mTvPushUrl = Utils.findRequiredViewAsType(source, R.id.tv_push_url, "field 'mTvPushUrl'", TextView.class);
    view = Utils.findRequiredView(source, R.id.iv_back, "field 'mIvBack' and method 'onClick'");
    target.mIvBack = Utils.castView(view, R.id.iv_back, "field 'mIvBack'", ImageView.class);
    ivBackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.mTvAccount = Utils.findRequiredViewAsType(source, R.id.tv_account, "field 'mTvAccount'", TextView.class);
    view = Utils.findRequiredView(source, R.id.tv_logout, "field 'mTvLogout' and method 'onClick'");
    target.mTvLogout = Utils.castView(view, R.id.tv_logout, "field 'mTvLogout'", TextView.class);
    tvLogoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_login, "field 'mTvLogin' and method 'onClick'");
    target.mTvLogin = Utils.castView(view, R.id.tv_login, "field 'mTvLogin'", TextView.class);
    tvLoginView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_upload, "field 'mTvUpload' and method 'onClick'");
    target.mTvUpload = Utils.castView(view, R.id.tv_upload, "field 'mTvUpload'", TextView.class);
    tvUploadView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.mUploadView = Utils.findRequiredViewAsType(source, R.id.upload_view, "field 'mUploadView'", UploadView.class);
    target.mTvUploadText = Utils.findRequiredViewAsType(source, R.id.tv_upload_text, "field 'mTvUploadText'", TextView.class);
    // Bound as a plain View with no cast, so any view class in the layout fits.
    target.mViewUploadDivider = Utils.findRequiredView(source, R.id.view_upload_divider, "field 'mViewUploadDivider'");
    target.mTvVersionName = Utils.findRequiredViewAsType(source, R.id.tv_versionName, "field 'mTvVersionName'", TextView.class);
    target.mTvAgreement = Utils.findRequiredViewAsType(source, R.id.tv_agreement, "field 'mTvAgreement'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // Copied into a local before the field is cleared, so the rest of the method can still reach
    // the activity.
    SettingActivity target = this.target;
    // A second call fails here, before it could touch fields that are already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After this point the activity must not use these fields; they stay null until a new binding
    // fills them.
    target.mRbLandscape = null;
    target.mRbPortrait = null;
    target.mRgOrientation = null;
    target.mLlLiveChannel = null;
    target.mTvResolution = null;
    target.mIvArrowSetting = null;
    target.mLlResolution = null;
    target.mSbCode = null;
    target.mSbFrame = null;
    target.mSbBuffer = null;
    target.mLlLog = null;
    target.mLlVersion = null;
    target.mTvTransferType = null;
    target.mLlCopyright = null;
    target.mLlSettingOutput = null;
    target.mTvLiveChannel = null;
    target.mEtPushUrl = null;
    target.mLlUploadVideo = null;
    target.mTvPushUrl = null;
    target.mIvBack = null;
    target.mTvAccount = null;
    target.mTvLogout = null;
    target.mTvLogin = null;
    target.mTvUpload = null;
    target.mUploadView = null;
    target.mTvUploadText = null;
    target.mViewUploadDivider = null;
    target.mTvVersionName = null;
    target.mTvAgreement = null;

    // Clearing the listeners also drops the anonymous listeners' hold on target, so these views no
    // longer keep the activity reachable.
    llLiveChannelView.setOnClickListener(null);
    llLiveChannelView = null;
    llResolutionView.setOnClickListener(null);
    llResolutionView = null;
    llLogView.setOnClickListener(null);
    llLogView = null;
    ivBackView.setOnClickListener(null);
    ivBackView = null;
    tvLogoutView.setOnClickListener(null);
    tvLogoutView = null;
    tvLoginView.setOnClickListener(null);
    tvLoginView = null;
    tvUploadView.setOnClickListener(null);
    tvUploadView = null;
  }
}
