/*
 * A settings screen for live streaming. It shows the push address or channel, resolution, code
 * rate, frame rate, buffer and orientation, and writes each change straight into the
 * SettingDataCenter singleton. It also drives a video upload through UploadService, which it both
 * binds and starts. initActivity reads the settings, fills the views and binds the service; when
 * the connection arrives, the screen copies the service's upload state and draws it. Picks of
 * resolution or channel go through SingleChoiceActivity and come back in onActivityResult. A
 * non-empty access key marks the user as logged in: it decides which rows show and whether the
 * presenter fetches channels, whose success callback reloads the push row.
 */
package com.talmerex.arclive.ui.activity;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.talmerex.arclive.R;
import com.talmerex.arclive.app.ChannelData;
import com.talmerex.arclive.app.CodeRateData;
import com.talmerex.arclive.app.ResolutionData;
import com.talmerex.arclive.app.SettingDataCenter;
import com.talmerex.arclive.app.UserDataCenter;
import com.talmerex.arclive.service.UploadService;
import com.talmerex.arclive.ui.presenter.GetChannelPresenter;
import com.talmerex.arclive.ui.view.GetChannelView;
import com.talmerex.arclive.widget.MySeekBarLayout;
import com.talmerex.arclive.widget.UploadView;
import com.framework.core.bean.RestError;
import com.framework.core.mvp.TitlePresenterActivity;
import com.framework.core.utils.AppUtil;
import com.framework.core.utils.ToastUtil;
import com.talmerex.upload.TalmeRexUpload;

public class SettingActivity extends TitlePresenterActivity<GetChannelPresenter> implements GetChannelView {
    private static final String TAG = SettingActivity.class.getSimpleName();

    /**
     * Request code for the storage permission prompt; onRequestPermissionsResult matches it to
     * re-check the grant.
     */
    private static final int MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE = 4;

    public static final int REQUEST_CODE_RESOLUTION = 100;
    public static final int REQUEST_CODE_PUSH_URL = 101;
    /**
     * onActivityResult redraws the whole view when this code comes back, whatever the result code
     * is.
     */
    public static final int REQUEST_CODE_LOGIN = 102;

    //region --- view ---
    @BindView(R.id.iv_arrow_setting)
    ImageView mIvArrowSetting;
    @BindView(R.id.ll_setting_output)
    LinearLayout mLlSettingOutput;
    @BindView(R.id.sb_buffer)
    MySeekBarLayout mSbBuffer;
    @BindView(R.id.iv_back)
    ImageView mIvBack;
    @BindView(R.id.tv_login)
    TextView mTvLogin;
    @BindView(R.id.rb_landscape)
    RadioButton mRbLandscape;
    @BindView(R.id.rg_orientation)
    RadioGroup mRgOrientation;
    @BindView(R.id.rb_portrait)
    RadioButton mRbPortrait;
    @BindView(R.id.tv_resolution)
    TextView mTvResolution;
    @BindView(R.id.ll_resolution)
    LinearLayout mLlResolution;
    @BindView(R.id.sb_frame)
    MySeekBarLayout mSbFrame;
    @BindView(R.id.sb_code)
    MySeekBarLayout mSbCode;
    @BindView(R.id.tv_agreement)
    TextView mTvAgreement;
    @BindView(R.id.tv_versionName)
    TextView mTvVersionName;
    @BindView(R.id.et_push_url)
    EditText mEtPushUrl;
    @BindView(R.id.ll_copyright)
    LinearLayout mLlCopyright;
    @BindView(R.id.ll_version)
    LinearLayout mLlVersion;
    @BindView(R.id.tv_account)
    TextView mTvAccount;
    @BindView(R.id.ll_log)
    LinearLayout mLlLog;
    @BindView(R.id.ll_live_channel)
    LinearLayout mLlLiveChannel;
    @BindView(R.id.tv_push_url)
    TextView mTvPushUrl;
    @BindView(R.id.tv_logout)
    TextView mTvLogout;
    @BindView(R.id.ll_upload_video)
    LinearLayout mLlUploadVideo;
    @BindView(R.id.tv_upload)
    TextView mTvUpload;
    @BindView(R.id.upload_view)
    UploadView mUploadView;
    @BindView(R.id.tv_live_channel)
    TextView mTvLiveChannel;
    @BindView(R.id.view_upload_divider)
    View mViewUploadDivider;
    @BindView(R.id.tv_transferType)
    TextView mTvTransferType;
    @BindView(R.id.tv_upload_text)
    TextView mTvUploadText;
    //endregion

    //region --- data ---
    GetChannelPresenter mSettingPresenter = new GetChannelPresenter();

    /**
     * References taken from SettingDataCenter's map by initSettingData; initSettingData must run
     * again whenever those entries may have changed, as after logout, relogin or a channel fetch.
     */
    ResolutionData mResolutionData;
    ChannelData mChannelData;
    /**
     * Refreshed by requestStoragePermission and again when the permission result comes back.
     */
    private boolean mIsStoragePermission = false;

    //endregion

    private UploadService.UploadBinder mBinder;
    private UploadService mUploadService;

    /**
     * Chooses whether updateUpload shows the progress view or the upload button. Set true only by
     * onNewIntent with complete extras; set false by cancel, logout, error and success; replaced
     * by the service's own state on connect.
     */
    private boolean mIsUploading;
    /**
     * Filled either from launchClearTop extras in onNewIntent or from the service in
     * onServiceConnected, whichever ran last.
     */
    private String mPath, mTitle, mThumbnail;
    private Intent mUploadIntent;
    private UploadServiceConn mConn;
    /**
     * Makes bindService run at most once per screen and tells onDestroy whether there is a binding
     * to release.
     */
    private boolean mIsServiceBind;

    /**
     * Opens the screen for a result under the caller's request code; the clear-top flag removes
     * activities stacked above an existing instance.
     */
    public static void launch(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, SettingActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * 刷新界面
     */
    public static void launch(Activity activity, boolean isRelogin) {
        Intent intent = new Intent(activity, SettingActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra(LoginActivity.RELOGIN, isRelogin);
        activity.startActivity(intent);
    }

    /**
     * Only onNewIntent reads these three extras, so they take effect when this intent is delivered
     * to an instance that already exists.
     */
    public static void launchClearTop(Activity activity, String path, String title, String thumbnail) {
        Intent intent = new Intent(activity, SettingActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("PATH", path);
        intent.putExtra("TITLE", title);
        intent.putExtra("THUMBNAIL", thumbnail);
        activity.startActivity(intent);
    }

    @Override
    public void initActivity(View rootView) {
        super.initActivity(rootView);
        showContent();
        dismissToolbar();
        // initSettingData must come before initView, because the update methods read
        // mResolutionData and mChannelData. initEvent also comes first, so checking the
        // orientation radio button in initView fires the group listener, which writes back the
        // same value.
        initSettingData();
        initEvent();
        initView();

        // The intent is built before bindUploadService, which both binds and starts with it; false
        // is sent as the NEED_RELEASE extra on this first start.
        mUploadIntent = new Intent(this, UploadService.class);
        mConn = new UploadServiceConn();
        bindUploadService(false);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Extras missing from the intent, as on a relogin launch, come back null and overwrite
        // these fields.
        mPath = intent.getStringExtra("PATH");
        mTitle = intent.getStringExtra("TITLE");
        mThumbnail = intent.getStringExtra("THUMBNAIL");
        boolean isReLogin = intent.getBooleanExtra(LoginActivity.RELOGIN, false);

        Log.d(TAG, "onNewIntent() path=" + mPath + ", title=" + mTitle);

        if (isReLogin) {
            initSettingData();
            initView();
        }
        // All three values must be non-empty before an upload starts. If the service is not
        // connected yet, updateUpload only shows the progress view; onServiceConnected later
        // replaces these fields with the service's values before it redraws.
        if (!TextUtils.isEmpty(mPath) && !TextUtils.isEmpty(mTitle) && !TextUtils.isEmpty(mThumbnail)) {
            mIsUploading = true;
            updateUpload();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unbinding a connection that was never bound throws, so the flag guards it. A service
        // also started with startService keeps running after this unbind, so its listener,
        // which points at this screen, is dropped; the next screen to connect sets its own.
        if (mUploadService != null) {
            mUploadService.setOnUploadListener(null);
        }
        if (mIsServiceBind) {
            unbindService(mConn);
        }
    }

    /**
     * An empty access key gives the logged-out layout; otherwise the account name shows and
     * channels are requested, with the answer arriving in onGetChannelSuccess or
     * onGetChannelError. Every settings row is redrawn in both cases.
     */
    private void initView() {
        String accessKey = UserDataCenter.getInstance().getAccessKey();
        String username = UserDataCenter.getInstance().getUsername();
        if (TextUtils.isEmpty(accessKey)) {
            mTvAccount.setVisibility(View.GONE);
            mTvLogout.setVisibility(View.GONE);
            mTvLogout.setClickable(false);
            mTvLogin.setVisibility(View.VISIBLE);
        } else {
            mTvAccount.setVisibility(View.VISIBLE);
            mTvLogout.setVisibility(View.VISIBLE);
            mTvLogout.setClickable(true);
            mTvLogin.setVisibility(View.GONE);
            mTvAccount.setText(username);

            mSettingPresenter.getChannel();
        }

        updatePushUrl();
        updateResolution();
        updateFps();
        updateBuffer();
        updateUpload();
        updateOrientation();

        String versionName = AppUtil.getVersionName(this);
        mTvVersionName.setText(versionName);
    }

    private void initEvent() {
        // Each bar writes its value into SettingDataCenter on every progress change, so there is
        // no separate save step for these settings.
        mSbCode.setListener(new MySeekBarLayout.OnProgressListener() {
            @Override
            public void onProgressChanged(int progress) {
                SettingDataCenter.getInstance().setCodeRate(progress);
            }
        });
        mSbFrame.setListener(new MySeekBarLayout.OnProgressListener() {

            @Override
            public void onProgressChanged(int progress) {
                SettingDataCenter.getInstance().setFps(progress);
            }
        });
        mSbBuffer.setListener(new MySeekBarLayout.OnProgressListener() {
            @Override
            public void onProgressChanged(int progress) {
                SettingDataCenter.getInstance().setBuffer(progress);
            }
        });
        mUploadView.setListener(new UploadView.OnUploadListener() {
            @Override
            public void onCancel() {
                ToastUtil.showToast("上传已取消");
                stopUpload();
            }
        });
        mRgOrientation.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int id) {
                // Any checked id other than the landscape button is stored as portrait.
                boolean isLandscape = id == R.id.rb_landscape;
                SettingDataCenter.getInstance().setIsLandscape(isLandscape);
            }
        });
    }

    private void initSettingData() {
        mResolutionData = (ResolutionData) SettingDataCenter.getInstance().mMap.get(SettingDataCenter.KEY_RESOLUTION);
        mChannelData = (ChannelData) SettingDataCenter.getInstance().mMap.get(SettingDataCenter.KEY_PUSH_URL);
    }

    @Override
    public GetChannelPresenter getPresenter() {
        return mSettingPresenter;
    }

    @Override
    public int inflateContentView() {
        return R.layout.activity_setting;
    }

    @OnClick({R.id.iv_back, R.id.ll_live_channel, R.id.ll_log, R.id.ll_resolution, R.id.tv_login, R.id.tv_logout, R.id.tv_upload})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                onBackPressed();
                break;
            case R.id.ll_live_channel:
                // A null or empty channel list shows a toast and never opens the picker.
                if (mChannelData.getList() == null || mChannelData.getList().size() == 0) {
                    ToastUtil.showToast("请在官网上创建直播频道");
                    break;
                }
                // The position of the current push URL is passed so the picker opens with that
                // channel already selected.
                SingleChoiceActivity.launch(this,
                        REQUEST_CODE_PUSH_URL,
                        mChannelData.getList(),
                        mChannelData.getPosition(SettingDataCenter.getInstance().getPushUrl()),
                        mChannelData.getTitle());
                break;
            case R.id.ll_resolution:
                SingleChoiceActivity.launch(this,
                        REQUEST_CODE_RESOLUTION,
                        mResolutionData.getList(),
                        mResolutionData.getPosition(SettingDataCenter.getInstance().getResolution()),
                        mResolutionData.getTitle());
                break;
            case R.id.tv_login:
                LoginActivity.launch(this);
                break;
            case R.id.tv_logout:
                // Clearing the user data first makes initSettingData and initView rebuild the
                // logged-out layout, which hides the upload row. stopUpload then stops any running
                // upload and resets its views.
                UserDataCenter.getInstance().onLogout();
                initSettingData();
                initView();
                stopUpload();
                break;
            case R.id.tv_upload:
                // If the permission has to be asked for, this returns false and nothing else
                // happens. After granting it, the user must tap again, because the permission
                // callback does not resume the flow.
                if (requestStoragePermission()) {
                    bindUploadService(true);
                    VideoAlbumActivity.launch(this);
                }
                break;
        }
    }

    /**
     * bindService runs only once, but startService runs on every call so the service keeps running
     * apart from the binding. The shared intent keeps the NEED_RELEASE value of the latest call:
     * false from initActivity, then true after an upload tap.
     */
    private void bindUploadService(boolean needRelease) {
        if (!mIsServiceBind) {
            bindService(mUploadIntent, mConn, BIND_AUTO_CREATE);
            mIsServiceBind = true;
        }
        mUploadIntent.putExtra(UploadService.NEED_RELEASE, needRelease);
        startService(mUploadIntent);
    }

    private void stopUpload() {
        // With no connected service, only the flag and the views are reset.
        if (mUploadService != null) {
            mUploadService.stopUpload();
        }
        mIsUploading = false;
        mUploadView.setVisibility(View.GONE);
        mTvUpload.setVisibility(View.VISIBLE);
    }

    @Override
    public void onBackPressed() {
        String accessKey = UserDataCenter.getInstance().getAccessKey();
        // Only when logged out is the hand-typed push URL in the edit field saved on leaving;
        // logged-in users pick a channel instead.
        if (TextUtils.isEmpty(accessKey)) {
            String pushUrl = mEtPushUrl.getText().toString();
            SettingDataCenter.getInstance().setPushUrlUnLogin(pushUrl);
        }
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK && data != null) {
            // A missing extra yields -1, which is passed unchanged to getValue.
            int checkedIndex = data.getIntExtra(SingleChoiceActivity.CHECKED_POSITION, -1);
            switch (requestCode) {
                case REQUEST_CODE_RESOLUTION:
                    String resolution = mResolutionData.getValue(checkedIndex);
                    SettingDataCenter.getInstance().setResolution(resolution);
                    // A new resolution also resets the code rate to that resolution's default.
                    // updateResolution then calls updateCodeRate, which sets the bar's range for
                    // the new resolution and moves it to that default.
                    CodeRateData.CodeRate codeRate = CodeRateData.getCodeRate(resolution);
                    SettingDataCenter.getInstance().setCodeRate(codeRate.defaultValue);
                    updateResolution();
                    break;
                case REQUEST_CODE_PUSH_URL: {
                    String pushUrl = mChannelData.getValue(checkedIndex);
                    SettingDataCenter.getInstance().setPushUrl(pushUrl);
                    updatePushUrl();
                }
                break;
            }
        }

        // This check sits outside the RESULT_OK test, so any return from login, even a cancelled
        // one, refreshes the view.
        if (requestCode == REQUEST_CODE_LOGIN) {
            initView();
        }
    }

    private void updatePushUrl() {
        String pushUrlList = UserDataCenter.getInstance().getChannelList();
        String accessKey = UserDataCenter.getInstance().getAccessKey();

        String pushUrl;
        //是否登陆过
        if (TextUtils.isEmpty(accessKey)) {
            // When logged out, the URL saved by onBackPressed is shown instead of the logged-in
            // push URL.
            pushUrl = SettingDataCenter.getInstance().getPushUrlUnLogin();
        } else {
            pushUrl = SettingDataCenter.getInstance().getPushUrl();
        }
        // An empty stored channel list switches the row to a free-text field that is not
        // clickable. Otherwise the row is clickable, opens the channel picker and shows the
        // channel name that getDesc maps from the URL.
        if (TextUtils.isEmpty(pushUrlList)) {
            mTvLiveChannel.setText("推流地址");
            mEtPushUrl.setVisibility(View.VISIBLE);
            mLlLiveChannel.setClickable(false);
            mEtPushUrl.setText(pushUrl);
        } else {
            mTvLiveChannel.setText("直播频道");
            mEtPushUrl.setVisibility(View.GONE);
            mLlLiveChannel.setClickable(true);
            String channelName = mChannelData.getDesc(pushUrl);
            mTvPushUrl.setText(channelName);
        }
    }

    private void updateResolution() {
        String desc = mResolutionData.getDesc(SettingDataCenter.getInstance().getResolution());
        mTvResolution.setText(desc);

        updateCodeRate();
    }

    private void updateCodeRate() {
        int codeRate = SettingDataCenter.getInstance().getCodeRate();
        // The range comes from the current resolution and is set before the stored value is
        // applied to the bar.
        CodeRateData.CodeRate codeRateRange = CodeRateData.getCodeRate(SettingDataCenter.getInstance().getResolution());
        mSbCode.setMinAndMax(codeRateRange.min, codeRateRange.max);
        mSbCode.setValue(codeRate);
    }


    private void updateFps() {
        int fps = SettingDataCenter.getInstance().getFps();
        // The frame rate bar is fixed to the range 15 to 30, whatever the resolution.
        mSbFrame.setMinAndMax(15, 30);
        mSbFrame.setValue(fps);
    }

    private void updateBuffer() {
        int buffer = SettingDataCenter.getInstance().getBuffer();
        // The buffer bar is fixed to the range 1 to 15.
        mSbBuffer.setMinAndMax(1, 15);
        mSbBuffer.setValue(buffer);
    }

    private void updateUpload() {
        String accessKey = UserDataCenter.getInstance().getAccessKey();
        // Logged-out users get no upload section at all: the row, its label and its divider are
        // hidden together.
        if (TextUtils.isEmpty(accessKey)) {
            mLlUploadVideo.setVisibility(View.GONE);
            mTvUploadText.setVisibility(View.GONE);
            mViewUploadDivider.setVisibility(View.GONE);
        } else {
            mTvUploadText.setVisibility(View.VISIBLE);
            mViewUploadDivider.setVisibility(View.VISIBLE);
            mLlUploadVideo.setVisibility(View.VISIBLE);
            // Whenever this runs with mIsUploading true and a connected service, it passes the
            // current title, thumbnail and path to the service and calls startUpload. That holds
            // whether the call comes from initView, onNewIntent or onServiceConnected.
            if (mIsUploading) {
                mTvUpload.setVisibility(View.GONE);
                mUploadView.setVisibility(View.VISIBLE);
                mUploadView.setPath(mPath);
                mUploadView.setTitle(mTitle);
                mUploadView.setThumbnail(mThumbnail);
                if (mUploadService != null) {
                    mUploadService.setTitle(mTitle);
                    mUploadService.setThumbnail(mThumbnail);
                    mUploadService.startUpload(mPath);
                }
            } else {
                mTvUpload.setVisibility(View.VISIBLE);
                mUploadView.setVisibility(View.GONE);
            }
        }
    }

    private void updateOrientation() {
        boolean isLandscape = SettingDataCenter.getInstance().isLandscape();
        if (isLandscape) {
            mRbLandscape.setChecked(true);
        } else {
            mRbPortrait.setChecked(true);
        }
    }

    /**
     * Returns the current grant state. When the permission is missing it also starts the system
     * prompt, whose answer arrives in onRequestPermissionsResult.
     */
    protected boolean requestStoragePermission() {
        Log.d(TAG, "requestStoragePermission()");

        mIsStoragePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;

        if (!mIsStoragePermission) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE);
        }

        return mIsStoragePermission;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE: {
                // The grant is re-read with checkSelfPermission rather than from grantResults, and
                // a denial only shows a toast.
                mIsStoragePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
                Log.d(TAG, "onRequestPermissionsResult() STORAGE = " + mIsStoragePermission);
                if (!mIsStoragePermission) {
                    ToastUtil.showToast("请开启读写权限");
                }
            }
            break;
        }
    }

    @Override
    public void onGetChannelSuccess() {
        // The channel list may have changed, so the channel data is re-read from SettingDataCenter
        // before the push row is redrawn.
        initSettingData();
        updatePushUrl();
    }

    @Override
    public void onGetChannelError(RestError restError) {
        ToastUtil.showToast(restError.getMsg());
    }

    /**
     * On connection, this copies the service's upload state and file details into the screen and
     * installs a listener. A screen created while an upload is running therefore shows its
     * progress; updateUpload then draws the result.
     */
    class UploadServiceConn implements ServiceConnection {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mBinder = (UploadService.UploadBinder) service;
            mUploadService = mBinder.getService();
            mIsUploading = mUploadService.isUploading();
            mPath = mUploadService.getPath();
            mTitle = mUploadService.getTitle();
            mThumbnail = mUploadService.getThumbnail();

            // The callbacks check the views for null before touching them, and each returns 0.
            mUploadService.setOnUploadListener(new UploadService.OnUploadListener() {
                @Override
                public int onError(int errorCode, String errorDesc) {
                    mIsUploading = false;
                    ToastUtil.showToast(errorDesc, SettingActivity.this, Toast.LENGTH_LONG);
                    if (mUploadView != null && mTvUpload != null) {
                        mUploadView.setVisibility(View.GONE);
                        mTvUpload.setVisibility(View.VISIBLE);
                    }
                    return 0;
                }

                @Override
                public int onInfo(int infoId, String infoValue) {
                    Log.d(TAG, "OnInfo() infoId=" + infoId + ", infoValue=" + infoValue);
                    // Only upload success changes the screen; every other info id is just logged.
                    switch (infoId) {
                        // upload finished
                        case TalmeRexUpload.INFO_UPLOAD_SUCCESS:
                            mIsUploading = false;
                            ToastUtil.showToast("上传成功");
                            if (mUploadView != null && mTvUpload != null) {
                                mUploadView.setVisibility(View.GONE);
                                mTvUpload.setVisibility(View.VISIBLE);
                            }
                            break;
                    }
                    return 0;
                }

                @Override
                public int onProcess(int percent, int netSpeed) {
                    if (mUploadView != null) {
                        mUploadView.setProcess(percent, netSpeed);
                    }
                    return 0;
                }
            });

            updateUpload();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mBinder = null;
            mUploadService = null;
        }
    }

}
