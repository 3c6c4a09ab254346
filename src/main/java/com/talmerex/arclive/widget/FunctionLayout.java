/*
 * A camera control panel of icon buttons with a hidden brightness slider. It owns the state for
 * flash, camera facing, focus mode and grid lines. On a click it flips the matching state,
 * refreshes the icon, and then reports the pressed function as a FunctionEnum, so the host reads
 * the new state through the getters. Slider values from 0 to 100 are forwarded through
 * OnBrightChangeListener. Both listeners are optional, and events fired before a listener is set
 * are dropped.
 */
package com.talmerex.arclive.widget;

import android.content.Context;
import android.hardware.Camera;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.talmerex.arclive.R;
import com.talmerex.arclive.app.FunctionEnum;
import com.framework.core.utils.ToastUtil;

public class FunctionLayout extends LinearLayout {

    @BindView(R.id.ll_root)
    LinearLayout mLlRoot;
    @BindView(R.id.tv_fun_logo)
    ImageView mTvFunLogo;
    @BindView(R.id.tv_fun_flash)
    ImageView mTvFunFlash;
    @BindView(R.id.tv_fun_bright)
    ImageView mTvFunBright;
    @BindView(R.id.bright_seek_bar)
    BrightSeekBar mBrightSeekBar;
    @BindView(R.id.tv_fun_camera)
    ImageView mTvFunCamera;
    @BindView(R.id.tv_fun_focus)
    ImageView mTvFunFocus;
    @BindView(R.id.tv_fun_grid)
    ImageView mTvFunGrid;
    @BindView(R.id.tv_fun_setting)
    ImageView mTvFunSetting;

    private Context mContext;
    private OnClickListener mOnClickListener;

    /**
     * Initial state: grid lines shown, back camera, flash off, manual focus.
     */
    private boolean mIsShowGridLines = true;
    private int mCameraFacing = Camera.CameraInfo.CAMERA_FACING_BACK;
    private boolean mIsOpenFlash = false;
    private boolean mIsAutoFocus = false;
    private OnBrightChangeListener mOnBrightChangeListener;

    public FunctionLayout(Context context) {
        this(context, null);
    }

    public FunctionLayout(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FunctionLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        init();
    }

    public void setOnClickFunListener(OnClickListener listener) {
        this.mOnClickListener = listener;
    }

    public void setOnBrightChangeListener(OnBrightChangeListener listener) {
        this.mOnBrightChangeListener = listener;
    }

    @Override
    public void setOrientation(int orientation) {
        // Lays out the inner button container instead of this outer layout.
        mLlRoot.setOrientation(orientation);
    }

    public boolean isShowGridLines() {
        return mIsShowGridLines;
    }

    public int getCameraFacing() {
        return mCameraFacing;
    }

    public boolean isOpenFlash() {
        return mIsOpenFlash;
    }

    /**
     * Changes the state only; call updateFlashView afterwards so the icon matches.
     */
    public void setOpenFlash(boolean openFlash) {
        this.mIsOpenFlash = openFlash;
    }

    public boolean isAutoFocus() {
        return mIsAutoFocus;
    }

    public void setAutoFocus(boolean autoFocus) {
        this.mIsAutoFocus = autoFocus;
        // Unlike setOpenFlash, this refreshes the focus icon immediately.
        updateFocus();
    }

    private void updateFocus() {
        // Skips the icon update while the views are not yet bound.
        if (mTvFunFocus != null) {
            if (mIsAutoFocus) {
                mTvFunFocus.setImageDrawable(getResources().getDrawable(R.mipmap.ic_fun_af));
            } else {
                mTvFunFocus.setImageDrawable(getResources().getDrawable(R.mipmap.ic_fun_mf));
            }
        }
    }

    private void init() {
        View view = LayoutInflater.from(mContext).inflate(R.layout.layout_function, this, true);
        ButterKnife.bind(this, view);

        // Makes the flash icon match the initial flash-off state.
        updateFlashView();

        // A min of 0 gives an offset of 0, so reported values equal the slider progress, 0 to 100.
        mBrightSeekBar.setMinAndMax(0, 100);
        int bright = 50;
        // The bar's listener is not set yet, so this starting value of 50 is not reported to
        // mOnBrightChangeListener.
        mBrightSeekBar.setValue(bright);
        mBrightSeekBar.setListener(new BrightSeekBar.OnProgressListener() {
            @Override
            public void onProgressChanged(int value) {
                if (mOnBrightChangeListener != null) {
                    mOnBrightChangeListener.onChange(value);
                }
            }
        });
    }

    public void enableLogo(boolean logoEnabled) {
        if (logoEnabled) {
            mTvFunLogo.setImageDrawable(getResources().getDrawable(R.mipmap.ic_fun_logo));
        } else {
            mTvFunLogo.setImageDrawable(getResources().getDrawable(R.mipmap.ic_fun_logo_disable));
        }
        // A disabled view ignores clicks, so onClick is not reached for the logo; the icon swap
        // shows the disabled look.
        mTvFunLogo.setEnabled(logoEnabled);
    }

    public void enableSetting(boolean settingEnabled) {
        if (settingEnabled) {
            mTvFunSetting.setImageDrawable(getResources().getDrawable(R.mipmap.ic_fun_setting));
        } else {
            mTvFunSetting.setImageDrawable(getResources().getDrawable(R.mipmap.ic_fun_setting_disable));
        }
        mTvFunSetting.setEnabled(settingEnabled);
    }

    @OnClick({R.id.rl_root, R.id.tv_fun_logo, R.id.tv_fun_flash, R.id.tv_fun_bright, R.id.tv_fun_camera,
            R.id.tv_fun_focus, R.id.tv_fun_grid, R.id.tv_fun_setting})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rl_root:
                // Tapping the panel background hides the whole panel, and the setVisibility
                // override hides the slider too.
                setVisibility(View.GONE);
                break;
            case R.id.tv_fun_logo:
                if (mOnClickListener != null) {
                    mOnClickListener.onClick(FunctionEnum.LOGO);
                }
                break;
            case R.id.tv_fun_flash:
                // On the front camera, a flash tap only shows a toast; the flash state and the
                // listener are left untouched.
                if (mCameraFacing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                    ToastUtil.showToast("前置摄像头，无法打开闪光灯");
                } else {
                    mIsOpenFlash = !mIsOpenFlash;
                    updateFlashView();
                    if (mOnClickListener != null) {
                        mOnClickListener.onClick(FunctionEnum.FLASH);
                    }
                }
                break;
            case R.id.tv_fun_bright:
                // Toggles the slider; it is also hidden whenever the panel becomes GONE.
                if (mBrightSeekBar.getVisibility() == View.GONE) {
                    mBrightSeekBar.setVisibility(View.VISIBLE);
                } else {
                    mBrightSeekBar.setVisibility(View.GONE);
                }
                break;
            case R.id.tv_fun_camera:
                if (mCameraFacing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                    mCameraFacing = Camera.CameraInfo.CAMERA_FACING_FRONT;
                    // Flash is forced off and its icon redrawn before the CAMERA event, so the
                    // host sees flash off. Switching back to the rear camera leaves flash off.
                    mIsOpenFlash = false; // 前置摄像头闪光灯关闭
                    updateFlashView();
                } else {
                    mCameraFacing = Camera.CameraInfo.CAMERA_FACING_BACK;
                }
                if (mOnClickListener != null) {
                    mOnClickListener.onClick(FunctionEnum.CAMERA);
                }
                break;
            case R.id.tv_fun_focus:
                mIsAutoFocus = !mIsAutoFocus;
                updateFocus();
                if (mOnClickListener != null) {
                    mOnClickListener.onClick(FunctionEnum.FOCUS);
                }
                break;
            case R.id.tv_fun_grid:
                // Grid lines have no icon, so only the state flips before the host is notified.
                mIsShowGridLines = !mIsShowGridLines;
                if (mOnClickListener != null) {
                    mOnClickListener.onClick(FunctionEnum.GRID);
                }
                break;
            case R.id.tv_fun_setting:
                if (mOnClickListener != null) {
                    mOnClickListener.onClick(FunctionEnum.SETTING);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // Only GONE hides the slider; after INVISIBLE, the slider keeps its visibility when the
        // panel is shown again.
        if (visibility == View.GONE) {
            mBrightSeekBar.setVisibility(View.GONE);
        }
    }

    /**
     * Public so the host can resync the icon after calling setOpenFlash.
     */
    public void updateFlashView() {
        if (mIsOpenFlash) {
            mTvFunFlash.setImageDrawable(getResources().getDrawable(R.mipmap.ic_fun_flash_on));
        } else {
            mTvFunFlash.setImageDrawable(getResources().getDrawable(R.mipmap.ic_fun_flash_off));
        }
    }

    public interface OnClickListener {
        void onClick(FunctionEnum functionEnum);
    }

    public interface OnBrightChangeListener {
        void onChange(int value);
    }
}
