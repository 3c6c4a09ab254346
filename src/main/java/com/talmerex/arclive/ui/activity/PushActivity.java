/*
 * Runs the camera screen that streams to an RTMP address and records locally, with a microphone
 * level meter, a logo watermark editor and a settings panel. Push and record state lives in the
 * base class (mIsPushing, mIsRecording, mIsLocked), which calls back into onStartPush, onStopPush,
 * onStartRecord, onRecordSuccess, onRecordError, onSurfaceChange and onError to update the views
 * here. The logo and settings entries are turned off while either a push or a recording runs and
 * back on only when both have ended. A logged-in user's push first goes through PushPresenter,
 * which checks the channel's stream status before clickStartPush is called. Screen-off and ringing
 * broadcasts pause recording, and screen-on and idle broadcasts resume it.
 */
package com.talmerex.arclive.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.OnClick;

import com.talmerex.arclive.R;
import com.talmerex.arclive.app.FunctionEnum;
import com.talmerex.arclive.app.LogoStatusBean;
import com.talmerex.arclive.app.MyApplication;
import com.talmerex.arclive.app.RateType;
import com.talmerex.arclive.app.SettingDataCenter;
import com.talmerex.arclive.app.UserDataCenter;
import com.talmerex.arclive.rest.model.ChannelBean;
import com.talmerex.arclive.ui.presenter.PushPresenter;
import com.talmerex.arclive.ui.view.PushView;
import com.talmerex.arclive.utils.AudioRecordUtil;
import com.talmerex.arclive.utils.NetUtil;
import com.talmerex.arclive.widget.AgreementDialog;
import com.talmerex.arclive.widget.CountTextView;
import com.talmerex.arclive.widget.FunctionLayout;
import com.talmerex.arclive.widget.GridLineView;
import com.talmerex.arclive.widget.LogoSettingLayout;
import com.talmerex.arclive.widget.PushInfoView;
import com.talmerex.arclive.widget.RecView;
import com.talmerex.arclive.widget.SoundColumnView;
import com.talmerex.arclive.widget.SpeedView;
import com.talmerex.camerarecorder.CameraTypes;
import com.framework.core.bean.RestError;
import com.framework.core.rest.HttpUtils;
import com.framework.core.utils.PathUtil;
import com.framework.core.utils.ToastUtil;
import com.google.gson.Gson;
import com.jakewharton.rxbinding.view.RxView;

import java.util.concurrent.TimeUnit;

import rx.Observer;

/**
 * The push and record flags, the surface offsets and the lock flag used below are not declared
 * here, so they come from PushBaseActivity.
 */
public class PushActivity extends PushBaseActivity<PushPresenter> implements PushView {

    private static final String TAG = "ARC_LIVE";
    /**
     * Passed to the image picker in onAddClick and matched again in onActivityResult.
     */
    private static final int REQUEST_CODE_PICK_IMAGE = 101;
    /**
     * Request code for SettingActivity, launched from the SETTING function.
     */
    private static final int REQUEST_CODE_SETTING = 102;
    @BindView(R.id.iv_voice)
    ImageView mIvVoice;
    @BindView(R.id.count_text_view)
    CountTextView mCountTextView;
    @BindView(R.id.rec_view)
    RecView mRecView;
    @BindView(R.id.sound_column_view)
    SoundColumnView mSoundColumnView;
    @BindView(R.id.speed_view)
    SpeedView mSpeedView;
    @BindView(R.id.continuousCapture_surfaceView)
    SurfaceView mSurfaceView;
    @BindView(R.id.iv_more)
    ImageView mIvMore;
    @BindView(R.id.iv_push)
    ImageView mIvPush;
    @BindView(R.id.function_layout)
    FunctionLayout mFunctionLayout;
    @BindView(R.id.logo_setting_layout)
    LogoSettingLayout mLogoSettingLayout;
    @BindView(R.id.triple_line_view)
    GridLineView mGridLineView;
    @BindView(R.id.rl_fun)
    RelativeLayout mRlFun;
    @BindView(R.id.push_info_view)
    PushInfoView mPushInfoView;
    @BindView(R.id.rl_bottom)
    RelativeLayout mRlBottom;
    /**
     * Only created in initEvent, so onDestroy depends on initActivity having run first.
     */
    private AudioRecordUtil mAudioRecordUtil;
    /**
     * Flipped by the voice button; read by updateAudio and by the volume listener.
     */
    private boolean mIsAudioMute = false;
    private PushPresenter mPushPresenter = new PushPresenter();
    /**
     * Registered in initActivity and unregistered in onDestroy, so the two calls stay paired over
     * the activity's life.
     */
    private StateChangeReceiver mStateChangeReceiver = new StateChangeReceiver();

    public static void launch(Context context) {
        Intent intent = new Intent(context, PushActivity.class);
        context.startActivity(intent);
    }

    /**
     * Views and listeners are set up before the channel request, and the sign params are set
     * before getChannel so that request goes out signed with the stored key and secret.
     */
    @Override
    public void initActivity(View view) {
        super.initActivity(view);
        Log.d(TAG, "initActivity this:" + this);
        initView();
        initEvent();
        showContent();
        dismissToolbar();
        String key = UserDataCenter.getInstance().getAccessKey();
        String secret = UserDataCenter.getInstance().getSecret();
        // With no access key the user counts as logged out, and no channel is fetched.
        if (!TextUtils.isEmpty(key)) {
            HttpUtils.getInstance().setSignParams(key, secret);
            mPushPresenter.getChannel();
        }
        registerLockScreen();
        lockOrientation();
        // The agreement dialog appears on each launch until the setting records that it has been
        // read.
        if (!SettingDataCenter.getInstance().getIsReadAgreement()) {
            new AgreementDialog(this).show();
        }
    }

    @Override
    public boolean isFullScreen() {
        return true;
    }

    @Override
    public int inflateContentView() {
        return R.layout.activity_push;
    }

    @Override
    public PushPresenter getPresenter() {
        return mPushPresenter;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterLockScreen();
        mAudioRecordUtil.stopRecord();
    }

    /**
     * Hides the function panel, applies the saved focus mode to both the camera and the panel
     * toggle, and resets the record button.
     */
    private void initView() {
        mFunctionLayout.setVisibility(View.GONE);
        boolean isAutoFocus = SettingDataCenter.getInstance().getAutoFocus();
        enableAutoFocus(isAutoFocus);
        mFunctionLayout.setAutoFocus(isAutoFocus);
        mRecView.initRecordState();

        // Manual focus: when a finger lifts from the overlay, the touch point becomes the focus
        // area; returning true consumes every event on this view.
        mRlFun.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_POINTER_UP://多指
                    case MotionEvent.ACTION_UP://单指
                        // Read on every touch so a change made through the FOCUS function takes
                        // effect at once.
                        boolean autoFocus = SettingDataCenter.getInstance().getAutoFocus();
                        if (!autoFocus) {
                            PointF pointF = new PointF();
                            pointF.x = event.getX();
                            pointF.y = event.getY();
                            // The point is in mRlFun coordinates and is passed with the surface
                            // size so the base class can map it onto the preview.
                            setFocusArea(pointF, mSurfaceView.getWidth(), mSurfaceView.getHeight());
                        }
                        break;
                    default:
                        break;
                }
                return true;
            }
        });
    }

    /**
     * Muting stops the microphone meter, draws the column at zero and asks the base class to mute
     * the stream; unmuting restarts the meter and the stream audio.
     */
    private void updateAudio() {
        if (mIsAudioMute) {
            mAudioRecordUtil.stopRecord();
            mIvVoice.setImageDrawable(getResources().getDrawable(R.mipmap.ic_microphone_off));
            mSoundColumnView.setVolume(0);
            enableAudioMute(true);
        } else {
            mAudioRecordUtil.startRecord();
            mIvVoice.setImageDrawable(getResources().getDrawable(R.mipmap.ic_microphone_on));
            enableAudioMute(false);
        }
    }

    private void initEvent() {
        // throttleFirst lets through only the first tap in any one-second window, so a double tap
        // cannot start and then stop recording.
        RxView.clicks(mRecView).throttleFirst(1, TimeUnit.SECONDS).subscribe(new Observer<Void>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onNext(Void v) {
                Log.d(TAG, "rec_view time=" + System.currentTimeMillis());
                if (mIsRecording) {
                    // A stop tap is ignored while getTime() is 3 or less; for example, a tap when
                    // the view reports 2 leaves the recording running.
                    if (mRecView.getTime() > 3) {
                        // The loading dialog is dismissed again in onRecordSuccess or
                        // onRecordError.
                        showLockableLoadingDialog();
                        stopRecord();
                    }
                } else {
                    clickStartRecord();
                }
            }
        });
        mFunctionLayout.setOnClickFunListener(new FunctionLayout.OnClickListener() {
            @Override
            public void onClick(FunctionEnum fun) {
                switch (fun) {
                    case LOGO:
                        // The logo editor needs storage access; without it the tap does nothing.
                        if (!requestStoragePermission()) {
                            return;
                        }
                        mRlFun.setVisibility(View.GONE);
                        mLogoSettingLayout.setVisibility(View.VISIBLE);
                        // Orientation stays locked while the editor is open and is released in
                        // onConfirm; the current watermark is cleared during editing.
                        lockScreenOrientation();
                        setWaterMark(null, null);
                        mFunctionLayout.setVisibility(View.GONE);
                        break;
                    case CAMERA:
                        // FunctionLayout updates its own toggle state before calling back, so each
                        // case reads the new value from it.
                        setCameraFacing(mFunctionLayout.getCameraFacing());
                        break;
                    case FLASH:
                        boolean isOpenFlash = mFunctionLayout.isOpenFlash();
                        setCameraTorch(isOpenFlash);
                        break;
                    case GRID:
                        boolean isShowGridLines = mFunctionLayout.isShowGridLines();
                        int visibility = isShowGridLines ? View.VISIBLE : View.GONE;
                        mGridLineView.setVisibility(visibility);
                        break;
                    case FOCUS:
                        // The saved setting is also what the touch listener checks before setting
                        // a focus area.
                        boolean isAutoFocus = mFunctionLayout.isAutoFocus();
                        SettingDataCenter.getInstance().setAutoFocus(isAutoFocus);
                        if (isAutoFocus) {
                            ToastUtil.showToast("自动对焦");
                        } else {
                            ToastUtil.showToast("手动对焦");
                        }
                        enableAutoFocus(isAutoFocus);
                        break;
                    case SETTING:
                        SettingActivity.launch(PushActivity.this, REQUEST_CODE_SETTING);
                        mFunctionLayout.setVisibility(View.GONE);
                        break;
                    default:
                        break;
                }
            }
        });

        mFunctionLayout.setOnBrightChangeListener(new FunctionLayout.OnBrightChangeListener() {
            @Override
            public void onChange(int progress) {
                setBrightnessLevel(progress);
            }
        });

        // The listener is set before startRecord so the first volume readings reach the meter.
        mAudioRecordUtil = new AudioRecordUtil();
        mAudioRecordUtil.setListener(new AudioRecordUtil.OnVolumeListener() {
            @Override
            public void onVolume(int volume) {
                // While muted, readings are dropped so the column stays at the zero set by
                // updateAudio.
                if (!mIsAudioMute) {
                    mSoundColumnView.setVolume(volume);
                }
            }
        });
        mAudioRecordUtil.startRecord();
        mLogoSettingLayout.setOnLogoListener(new LogoSettingLayout.OnLogoListener() {
            @Override
            public void onAddClick() {
                if (!requestStoragePermission()) {
                    return;
                }
                // Picks an image from external media; the chosen path comes back through
                // onActivityResult.
                Intent intentToPickPic = new Intent(Intent.ACTION_PICK, null);
                intentToPickPic.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        "image/*");
                startActivityForResult(intentToPickPic, REQUEST_CODE_PICK_IMAGE);
            }

            @Override
            public void onConfirm() {
                mLogoSettingLayout.setVisibility(View.GONE);
                unlockScreenOrientation();
                mRlFun.setVisibility(View.VISIBLE);
                initWaterMark();
            }
        });
    }

    /**
     * Decoded logo handed to setWaterMark from the posted runnable in initWaterMark.
     */
    private Bitmap mLogoBitmap;

    /**
     * Loads the saved logo JSON for the current orientation; type -1 or a missing config clears
     * the watermark. Otherwise the logo is decoded and placed in a rect built from left, top,
     * width and height: left 20, top 30, width 100, height 50 gives Rect(20, 30, 120, 80).
     */
    private void initWaterMark() {
        Log.d(TAG, "initWaterMark()");
        if (mLogoSettingLayout.getVisibility() == View.GONE) {
            LogoStatusBean logoStatusBean;
            if (isScreenLandScape()) {
                String landOrientationConfigStr = SettingDataCenter.getInstance().getLandscapeLogo();
                logoStatusBean = new Gson().fromJson(landOrientationConfigStr, LogoStatusBean.class);
            } else {
                String portraitConfigStr = SettingDataCenter.getInstance().getPortraitLogo();
                logoStatusBean = new Gson().fromJson(portraitConfigStr, LogoStatusBean.class);
            }
            if (logoStatusBean != null) {
                int type = logoStatusBean.getType();
                if (type == -1) {
                    setWaterMark(null, null);
                } else {

                    if (type == LogoSettingLayout.LogoBean.TYPE_CUSTOM) {
                        String path = logoStatusBean.getPath();
                        mLogoBitmap = BitmapFactory.decodeFile(path);
                    } else if (type == LogoSettingLayout.LogoBean.TYPE_ZB) {
                        mLogoBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_zb);
                    } else if (type == LogoSettingLayout.LogoBean.TYPE_LIVE) {
                        mLogoBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_live);
                    }
                    final Rect rect = new Rect(logoStatusBean.getLeft(), logoStatusBean.getTop(),
                            logoStatusBean.getLeft() + logoStatusBean.getWidth(), logoStatusBean.getTop() + logoStatusBean.getHeight());
                    // setWaterMark is posted to the main thread rather than called in place.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            setWaterMark(mLogoBitmap, rect);
                        }
                    });
                }
            } else {
                setWaterMark(null, null);
            }
        }
    }

    /**
     * Gives the grid equal top/bottom and left/right margins from the base class offsets, so it
     * covers the same area as the preview, and passes the same offsets to the logo view.
     */
    private void initGridLine() {
        mLogoSettingLayout.getLogoView().setTopAndLeftOffset(mTopOffset, mLeftOffset);
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) mGridLineView.getLayoutParams();
        layoutParams.topMargin = mTopOffset;
        layoutParams.bottomMargin = mTopOffset;
        layoutParams.leftMargin = mLeftOffset;
        layoutParams.rightMargin = mLeftOffset;
        mGridLineView.setLayoutParams(layoutParams);
    }

    @Override
    protected SurfaceView getSurface() {
        return mSurfaceView;
    }

    @Override
    protected String getPushUrl() {
        String accessKey = UserDataCenter.getInstance().getAccessKey();
        String pushUrl;
        if (TextUtils.isEmpty(accessKey)) {
            pushUrl = SettingDataCenter.getInstance().getPushUrlUnLogin();
        } else {
            pushUrl = SettingDataCenter.getInstance().getPushUrl();
        }
        if (TextUtils.isEmpty(pushUrl)) {
            ToastUtil.showToast("请先设置推流地址");
            pushUrl = "";
        } else if (!pushUrl.startsWith("rtmp://") || pushUrl.length() < 8) {
            ToastUtil.showToast("推流地址无效");
            pushUrl = "";
        }
        return pushUrl;
    }

    /**
     * Warns when the push will go over mobile data, switches the push icon to stop, starts the
     * elapsed timer and speed display, and locks the logo and settings entries.
     */
    @Override
    protected void onStartPush() {
        if (NetUtil.isMobileActive(this)) {
            ToastUtil.showToast("当前正在使用数据网络进行推流");
        }
        mIvPush.setImageDrawable(getResources().getDrawable(R.mipmap.ic_push_stop));
        mCountTextView.setVisibility(View.VISIBLE);
        mCountTextView.start();
        mSpeedView.setVisibility(View.VISIBLE);
        mFunctionLayout.enableLogo(false);
        mFunctionLayout.enableSetting(false);
    }

    /**
     * The logo and settings entries come back only if no recording is still running.
     */
    @Override
    protected void onStopPush() {
        mCountTextView.setVisibility(View.GONE);
        mCountTextView.release();
        mIvPush.setImageDrawable(getResources().getDrawable(R.mipmap.ic_push_start));
        mSpeedView.setVisibility(View.GONE);
        if (!mIsRecording) {
            mFunctionLayout.enableLogo(true);
            mFunctionLayout.enableSetting(true);
        }
    }

    /**
     * The record button shows the recording state, and logo and settings are blocked until the
     * recording ends.
     */
    @Override
    protected void onStartRecord() {
        mRecView.setRecordState(true);
        mFunctionLayout.enableLogo(false);
        mFunctionLayout.enableSetting(false);
    }

    /**
     * Resets the record button to its initial state; the entries are restored only if no push is
     * running.
     */
    @Override
    protected void onRecordError() {
        dismissLoadingDialog();
        mRecView.initRecordState();
        if (!mIsPushing) {
            mFunctionLayout.enableLogo(true);
            mFunctionLayout.enableSetting(true);
        }
    }

    /**
     * The record button is set back to idle; as with an error, the entries stay blocked while a
     * push is still running.
     */
    @Override
    protected void onRecordSuccess() {
        dismissLoadingDialog();
        ToastUtil.showToast("录制成功");
        mRecView.setRecordState(false);
        if (!mIsPushing) {
            mFunctionLayout.enableLogo(true);
            mFunctionLayout.enableSetting(true);
        }
    }

    @Override
    protected void onSpeedChange(int speed, long size) {
        mSpeedView.setSpeedAndTotalData(speed, size);
    }

    @Override
    protected void onRateChange(RateType rateType) {
        mSpeedView.setRateType(rateType);
    }

    /**
     * Skipped while the base class reports a lock. Otherwise the logo editor is told about the
     * orientation change, the function panel closes, and the watermark and grid are rebuilt for
     * the new layout.
     */
    @Override
    protected void onSurfaceChange() {
        Log.d(TAG, "onSurfaceChange()");
        if (!mIsLocked) {
            if (mLogoSettingLayout.getVisibility() == View.VISIBLE) {
                mLogoSettingLayout.orientationChange();
            }
            if (mFunctionLayout.getVisibility() == View.VISIBLE) {
                mFunctionLayout.setVisibility(View.GONE);
            }
            initWaterMark();
            initGridLine();
        }
    }

    /**
     * The flash toggle is reset to off in the panel, and recording is paused until resumeRecord.
     */
    @Override
    protected void onSurfaceDestroy() {
        mFunctionLayout.setOpenFlash(false);
        mFunctionLayout.updateFlashView();
        pauseRecord();
    }

    /**
     * Orientation is released only when neither pushing nor recording runs and the logo editor is
     * not open, since the editor relies on a locked orientation.
     */
    @Override
    protected void onResume() {
        super.onResume();
        resumeRecord();
        if (!mIsRecording && !mIsPushing) {
            if (mLogoSettingLayout.getVisibility() != View.VISIBLE) {
                unlockScreenOrientation();
            }
        }
    }

    /**
     * The push is stopped first, then any recording (except for the two listed errors);
     * orientation is unlocked only after both have ended.
     */
    @Override
    protected void onError(int error) {
        super.onError(error);
        dismissLoadingDialog();
        showError(error);
        if (mIsPushing) {
            stopPush();
        }
        // these error codes leave a running recording untouched
        if (error != CameraTypes.MEDIA_ERR_CONNECTERROR &&
                error != ERROR_PUSH_URL_IS_EMPTY) {
            if (mIsRecording) {
                stopRecord();
                onRecordError();
            }
        }
        if (!mIsPushing && !mIsRecording) {
            unlockScreenOrientation();
        }
    }

    /**
     * Taps on any other id listed here fall to the default case.
     */
    @OnClick({R.id.iv_push, R.id.iv_more, R.id.iv_media, R.id.iv_voice})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_more:
                mFunctionLayout.setVisibility(View.VISIBLE);
                break;
            case R.id.iv_voice:
                mIsAudioMute = !mIsAudioMute;
                updateAudio();
                break;
            // Logged-out users push at once. Logged-in users must have a channel id that matches
            // the saved URL; its status is then fetched, and the push starts in
            // onGetChannelStatusSuccess.
            case R.id.iv_push:
                if (mIsPushing) {
                    stopPush();
                } else {
                    String token = UserDataCenter.getInstance().getAccessKey();
                    if (TextUtils.isEmpty(token)) {
                        clickStartPush();
                    } else {
                        String pushUrl = SettingDataCenter.getInstance().getPushUrl();
                        String id = MyApplication.getChannelIdByUrl(pushUrl);
                        if (TextUtils.isEmpty(id)) {
                            ToastUtil.showToast("频道不存在");
                        } else {
                            mPushPresenter.getChannelById(id);
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Only a successful result from the image picker is handled; the real file path is sent to the
     * logo editor after a 1000 ms delay on the main thread.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_PICK_IMAGE:
                    if (data != null) {
                        final String path = PathUtil.getRealPathFromUri(this, data.getData());
                        Log.d(TAG, "onActivityResult() path=" + path);
                        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                mLogoSettingLayout.updateCustomLogo(path);
                            }
                        }, 1000);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onGetChannelSuccess() {

    }

    @Override
    public void onGetChannelError(RestError error) {

    }

    /**
     * The push starts only when the stream status is 2; any other status shows a toast, and a null
     * bean does nothing.
     */
    @Override
    public void onGetChannelStatusSuccess(ChannelBean channelBean) {
        if (channelBean != null) {
            int status = channelBean.getStreamStatus();
            if (status == 2) {
                clickStartPush();
            } else {
                ToastUtil.showToast("该频道他人正在推流中");
            }
        }
    }

    @Override
    public void onGetChannelStatusError(RestError error) {
        ToastUtil.showToast(error.getMsg());
    }

    /**
     * Screen off or an incoming ring turns the flash toggle and torch off and pauses recording;
     * screen on or a return to idle resumes it. The off-hook state changes nothing.
     */
    class StateChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
                Log.d(TAG, "LockScreenBroadcastReceiver onReceive() ACTION_SCREEN_OFF");
                mFunctionLayout.setOpenFlash(false);
                mFunctionLayout.updateFlashView();
                setCameraTorch(false);
                pauseRecord();
            } else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
                Log.d(TAG, "LockScreenBroadcastReceiver onReceive() ACTION_SCREEN_OFF");
                resumeRecord();
            } else if (intent.getAction().equals(TelephonyManager.ACTION_PHONE_STATE_CHANGED)) {
                String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
                Log.d(TAG, "LockScreenBroadcastReceiver onReceive() PHONE_STATE=" + state);
                //电话铃声响起
                if (TelephonyManager.EXTRA_STATE_RINGING.equals(state)) {
                    mFunctionLayout.setOpenFlash(false);
                    mFunctionLayout.updateFlashView();
                    setCameraTorch(false);
                    pauseRecord();
                } else if (TelephonyManager.EXTRA_STATE_IDLE.equals(state)) {//电话闲置
                    resumeRecord();
                } else if (TelephonyManager.EXTRA_STATE_OFFHOOK.equals(state)) {

                }
            }
        }
    }

    /**
     * Listens for screen on/off, outgoing calls and phone state changes for as long as the
     * activity exists, not just while it is in the foreground.
     */
    private void registerLockScreen() {
        final IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_NEW_OUTGOING_CALL);
        filter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        registerReceiver(mStateChangeReceiver, filter);
    }

    private void unregisterLockScreen() {
        unregisterReceiver(mStateChangeReceiver);
    }

    /**
     * Back sends the user to the home screen instead of finishing, so the activity and any push or
     * recording stay alive.
     */
    @Override
    public void onBackPressed() {
        Intent home = new Intent();
        home.setAction(Intent.ACTION_MAIN);
        home.addCategory(Intent.CATEGORY_HOME);
        startActivity(home);
    }

}
