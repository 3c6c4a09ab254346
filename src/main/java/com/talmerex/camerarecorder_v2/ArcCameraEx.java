/*
 * Wraps the legacy android.hardware.Camera API in a process-wide singleton that opens a camera of
 * a chosen facing, configures its preview and hands each preview frame's raw bytes to a consumer.
 * openCamera picks the device and checks the requested size against a filtered size list.
 * openPreview then applies parameters, sets the display rotation, builds an EGL context with two
 * external OES SurfaceTextures under the WindowSurface lock, attaches the camera texture and
 * starts preview. Every frame is wrapped in one reused ArcVFrame and goes to the registered
 * callback, or otherwise to the render. Nearly every setter re-reads mParameters from the camera
 * before writing it back, and releaseCamera tears down the camera and all GL objects together.
 */
package com.talmerex.camerarecorder_v2;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.hardware.Camera.CameraInfo;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.PreviewCallback;
import android.hardware.Camera.Size;
import android.opengl.GLES11Ext;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.talmerex.camerarecorder.gles.EglCore;
import com.talmerex.camerarecorder.gles.Texture2dProgram;
import com.talmerex.camerarecorder.gles.WindowSurface;
import com.talmerex.camerarecorder.util.CameraUtils;
import com.talmerex.camerarecorder.util.DisplayUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class ArcCameraEx {

    private static final String TAG = "ArcCameraEx";

    /**
     * Singleton instance used by the double-checked locking in getInstance; volatile makes a fully
     * constructed instance visible to threads that skip the synchronized block.
     */
    private static volatile ArcCameraEx mArcCamera = null;

    /**
     * Context from the first getInstance call; only isScreenLandScape reads it.
     */
    private Context mContext = null;
    private ArcRender mArcRender = null;

    /**
     * Null means no device is open; openCamera, getSupportPreviewSize and getSupportPreviewFps may
     * open one.
     */
    private Camera mCamera = null;
    private CameraInfo mCameraInfo = null;
    /**
     * Local copy of the camera parameters, refreshed from the camera before most changes because
     * setParameters writes the whole set back.
     */
    private Parameters mParameters = null;
    /**
     * EGL core and window surface are created by setCameraTexture and released last in
     * releaseSurfaceTexture, after the surfaces that depend on them.
     */
    private EglCore mEglCore = null;
    private WindowSurface mWindowSurface = null;
    private SurfaceTexture mCameraTexture = null;
    private SurfaceTexture mWindSurfaceTexture = null;
    private int mCamSurfaceTextureId = -1;
    private int mWindSurfaceTextureId = -1;

    /**
     * Clockwise rotation last passed to setDisplayOrientation; it is stamped into every delivered
     * frame and used by setFocusAreas to undo rotation of a touch point.
     */
    private int mCameraRotate = 0;
    private int mFrameRate = 30;
    /**
     * Start as the requested size but are overwritten by setCameraPreviewSize with the size the
     * camera actually got, since frames use them for width, height and stride.
     */
    private int mVideoWidth = 0;
    private int mVideoHeight = 0;
    private boolean mIsPreviewing = false;
    /**
     * Orientation argument last applied to an open camera, replayed by switchCamera when it
     * reopens the preview.
     */
    private int mOrientation = 0;
    /**
     * Long side over short side, so 640x480 and 480x640 both give about 1.333.
     */
    private float mRatio = 0.0F;

    /**
     * Filled once and reused by later openCamera calls, including those made after switchCamera.
     */
    private List<ArcSize> mSupportedPreviewSizes = null;
    private int[] mSupportedPreviewFps;
    private int mCurrentFps = 0;
    private int mCameraFaceType = CameraInfo.CAMERA_FACING_FRONT;
    private boolean mEnableZoom = true;
    private boolean mbContinuousFoucs = true;
    /**
     * True once the preview callback is installed on the current camera, so setCameraTexture
     * installs it once and releaseCamera knows to clear it.
     */
    private boolean mbOnFrameCallBackSetted = false;
    /**
     * Exposure bounds are read lazily; both bounds at zero is treated as no exposure compensation
     * or no open camera.
     */
    private int mExposureLevel = 0;
    private int mMaxExposureValue = 0;
    private int mMinExposureValue = 0;
    private int mExposureRange = 0;

    /**
     * One frame object reused for every preview frame, so a consumer that keeps the reference sees
     * its fields overwritten by the next frame.
     */
    private ArcVFrame mArcVFrame = null;
    private ArcFrameDataCallBack mCameraFrameCallBack = null;
    /**
     * Guards swapping mCameraFrameCallBack against delivery of a frame to it.
     */
    private Object mcbLockObject = new Object();
    /**
     * Arrival times of recent preview frames, used only to log the measured frame rate.
     */
    ArrayList<Long> mTimeStamps = new ArrayList<Long>();

    private boolean bOpenLogOutput = true;


    private static final int HANDLER_MSG_ONFRAMEAVAILABLE = 0x1001;

    /**
     * Forwards frame-available notifications to the main-looper handler as a message.
     */
    private SurfaceTexture.OnFrameAvailableListener mFrameAvailableListener = new SurfaceTexture.OnFrameAvailableListener() {
        @Override
        public void onFrameAvailable(SurfaceTexture surfaceTexture) {
            if (mDrawFrameHandler != null) {
                mDrawFrameHandler.sendEmptyMessage(HANDLER_MSG_ONFRAMEAVAILABLE);
            }
        }
    };

    @SuppressLint("HandlerLeak")
    protected Handler mDrawFrameHandler = new Handler(Looper.getMainLooper()) {

        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case HANDLER_MSG_ONFRAMEAVAILABLE:
                    // Drops any further queued frame-available messages so a burst is handled as
                    // one; nothing is drawn here.
                    mDrawFrameHandler.removeMessages(HANDLER_MSG_ONFRAMEAVAILABLE);
                    break;
            }
        }
    };

    long mCostTime0 = 0L;
    int mFrameCnt0 = 0;
    boolean mFirstTime = true;

    /**
     * Level 0 logs as info, level 1 as error, any other level as info; nothing is logged while
     * bOpenLogOutput is false.
     */
    private void printLog(int level, String logString) {
        if (bOpenLogOutput) {
            switch (level) {
                case 0:
                    Log.i(TAG, logString);
                    break;
                case 1:
                    Log.e(TAG, logString);
                    break;
                default:
                    Log.i(TAG, logString);
                    break;
            }

        }
    }

    /**
     * Writes the first len bytes to a fixed external-storage file only when that file does not
     * exist yet, so a later dump never overwrites an earlier one; IO errors are printed and
     * swallowed.
     */
    private void dumpToFile(byte[] data, int len) {
        String filePathString = "/sdcard/camera.nv21";
        File dFile = new File(filePathString);
        if (!dFile.exists()) {
            try {
                dFile.createNewFile();
                FileOutputStream os = new FileOutputStream(dFile);
                if (len > 0)
                    os.write(data, 0, len);
                os.flush();
                os.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Private so instances come only from getInstance.
     */
    private ArcCameraEx(Context context) {
        mContext = context;
    }

    /**
     * Only the first caller's context is kept; contexts passed on later calls are ignored.
     */
    public static ArcCameraEx getInstance(Context context) {
        if (mArcCamera == null) {
            synchronized (ArcCameraEx.class) {
                if (mArcCamera == null) {
                    mArcCamera = new ArcCameraEx(context);
                }
            }
        }
        return mArcCamera;
    }


    /**
     * 0:back lens
     * any other value:front lens
     *
     * @param iFacingType
     */
    public void SetCameraFacingType(int iFacingType) {
        // Only changes the stored facing; the open camera is untouched and the value takes effect
        // on the next open.
        switch (iFacingType) {
            case 1:
                mCameraFaceType = CameraInfo.CAMERA_FACING_FRONT;
                break;
            case 0:
                mCameraFaceType = CameraInfo.CAMERA_FACING_BACK;
                break;
            default:
                mCameraFaceType = CameraInfo.CAMERA_FACING_FRONT;
                break;
        }
    }

    /**
     * 1:front lens(default)
     * 0:back lens
     */
    public int getCameraFacingType() {
        // Inverse of SetCameraFacingType; a stored facing that is neither front nor back also
        // reports 1.
        int type = 1;
        switch (mCameraFaceType) {
            case CameraInfo.CAMERA_FACING_FRONT:
                type = 1;
                break;
            case CameraInfo.CAMERA_FACING_BACK:
                type = 0;
                break;
        }
        return type;
    }

    //open camera with format
    // 0:success
    //1:overwrite camera type
    //-1 :no camera available
    //-2:can't support this size
    //-3:failed to open the camera
    public int openCamera(int desiredWidth, int desiredHeight, int desiredFps) {
        // When a camera is already open this returns 0 at once and leaves size and frame rate
        // unchanged, so a new size needs releaseCamera first.
        printLog(0, "openCamera mCamera:" + mCamera);
        if (mCamera == null) {
            boolean bOverWriteCameraType = false;
            mVideoWidth = desiredWidth;
            mVideoHeight = desiredHeight;
            mFrameRate = desiredFps;
            printLog(0, "openCamera mVideoWidth=" + mVideoWidth + "; mVideoHeight=" + mVideoHeight + "; mFrameRate=" + mFrameRate);
            Camera.CameraInfo info = new Camera.CameraInfo();

            // Find a camera with the requested facing; otherwise fall back to the first one.
            int numCameras = Camera.getNumberOfCameras();
            int defaultId = -1;
            for (int i = 0; i < numCameras; i++) {
                Camera.getCameraInfo(i, info);
                if (info.facing == mCameraFaceType) {
                    defaultId = i;
                    break;
                }
            }
            // With no camera of the wanted facing, id 0 is used and the stored facing is flipped,
            // so later toggles and the torch check work from the other facing; the result 1
            // reports this substitution.
            if (defaultId == -1 && numCameras > 0) {
                bOverWriteCameraType = true;
                defaultId = 0;
                if (mCameraFaceType == CameraInfo.CAMERA_FACING_FRONT) {
                    mCameraFaceType = CameraInfo.CAMERA_FACING_BACK;
                } else
                    mCameraFaceType = CameraInfo.CAMERA_FACING_FRONT;
            }
            if (defaultId != -1) {
                try {
                    mCamera = Camera.open(defaultId);

                } catch (RuntimeException ex) {
                    ex.printStackTrace();
                    // A device that fails to open yields -3 with mCamera still null.
                    return -3;
                }
            }
            // Reached with mCamera null only when there are no cameras at all.
            if (mCamera == null) {
                return -1;
            }
            // The info object was filled by the search loop; setCameraDisplayOrientation reads its
            // facing and sensor orientation.
            mCameraInfo = info;
            mParameters = mCamera.getParameters();
            // Float division, so a zero height gives infinity or NaN rather than an exception.
            mRatio = (float) mVideoWidth / mVideoHeight;
            if (mRatio < 1.0F)
                mRatio = (float) mVideoHeight / mVideoWidth;
            // The size list is built only on the first open and kept afterwards.
            if (mSupportedPreviewSizes == null)
                mSupportedPreviewSizes = filterPreviewSize(mParameters.getSupportedPreviewSizes());

            // Camera frame-rate ranges are in thousandths of a frame per second, so 30 fps is
            // passed as 30000.
            mSupportedPreviewFps = CameraUtils.getFixedPreviewFps(mParameters, mFrameRate * 1000);
            boolean isHave = false;
            // Either orientation is accepted: a request of 480x640 matches a supported 640x480.
            for (ArcSize size : mSupportedPreviewSizes) {
                if ((size.getWidth() == mVideoWidth) && (size.getHeight() == mVideoHeight)) {
                    isHave = true;
                    break;
                } else if ((size.getWidth() == mVideoHeight) && (size.getHeight() == mVideoWidth)) {
                    isHave = true;
                    break;
                }
            }
            if (isHave) {
                if (bOverWriteCameraType) return 1;
                else
                    return 0;
            } else {
                // The camera is released when the size is not in the filtered list, so the next
                // openCamera starts from a closed device.
                mCamera.release();
                mCamera = null;
                return -2;
            }
        }

        return 0;

    }

    public void releaseCamera() {
        // The render is cleared even when no camera is open.
        mArcRender = null;
        if (mCamera != null) {
            printLog(0, "releaseCamera() IN");
            try {
                // The preview callback is detached before stopping; any exception from that is
                // ignored so stopPreview and release still run.
                if (mbOnFrameCallBackSetted) {
                    mCamera.setPreviewCallback(null);
                    mbOnFrameCallBackSetted = false;
                }
            } catch (Exception e) {

            }
            mCamera.stopPreview();
            mCamera.release();
            mIsPreviewing = false;
            mCamera = null;
            // GL objects are released only after the camera no longer feeds the camera texture.
            releaseSurfaceTexture();
            printLog(0, "releaseCamera -- done");
        }
    }

    public void setRender(ArcRender render) {
        mArcRender = render;
    }

    /**
     * Does nothing while already previewing; otherwise the steps run in order: parameters, display
     * rotation, textures, then the texture is attached before startPreview, and an IOException
     * from attaching is rethrown unchecked.
     */
    public void openPreview(int orientation) {
        if (mIsPreviewing)
            return;

        printLog(0, "openPreview orientation = " + orientation);

        if (mCamera == null) {
            // The result is ignored; if opening fails mCamera stays null and the block below is
            // skipped.
            openCamera(mVideoWidth, mVideoHeight, mFrameRate);
        }
        if (mCamera != null) {
            // May change mVideoWidth and mVideoHeight to the size the camera accepted.
            setCameraPreviewParms();
            setCameraDisplayOrientation(orientation);
            // Also installs the preview callback when it is not yet set on this camera.
            setCameraTexture();
            printLog(0, "starting camera preview");
            try {
                mCamera.setPreviewTexture(mCameraTexture);
            } catch (IOException ioe) {
                throw new RuntimeException(ioe);
            }
            mCamera.startPreview();
            mIsPreviewing = true;
            printLog(0, "starting camera preview SUCCESS");
        }
    }

    /**
     * Keeps the camera, its callback and the GL objects, so a later openPreview reapplies
     * parameters and reuses the existing textures.
     */
    public void closePreview() {
        if (mCamera != null) {
            mCamera.stopPreview();
            mIsPreviewing = false;
            printLog(0, "stopPreview -- done");
        }
    }

    public void switchCamera() {
        switch (mCameraFaceType) {
            case CameraInfo.CAMERA_FACING_FRONT:
                mCameraFaceType = CameraInfo.CAMERA_FACING_BACK;
                break;
            case CameraInfo.CAMERA_FACING_BACK:
                mCameraFaceType = CameraInfo.CAMERA_FACING_FRONT;
                break;
            default:
                mCameraFaceType = CameraInfo.CAMERA_FACING_BACK;
                break;
        }
        printLog(0, "mCameraFaceType = " + mCameraFaceType);
        // The facing is flipped before release, so the reopen below looks for the other camera.
        // The openCamera result is not checked; openPreview simply skips when no camera opened.
        // releaseCamera clears the render, so it is set again for the new camera.
        ArcRender render = mArcRender;
        releaseCamera();
        mArcRender = render;
        openCamera(mVideoWidth, mVideoHeight, mFrameRate);
        openPreview(mOrientation);
    }

    /**
     * 设置显示角度
     *
     * @param orientation orientation为相对手机当前角度逆时针的角度，如手机旋转90°，则传入参数270.
     *                    经本函数处理后为顺时针调整后的角度
     */
    public void setCameraDisplayOrientation(int orientation) {
        // Worked example: a front camera with sensor orientation 270 and orientation 0 gives (270
        // + 0) % 360 = 270, then (360 - 270) % 360 = 90; a back camera with sensor 90 and
        // orientation 270 gives (90 - 270 + 360) % 360 = 180.
        int degrees = orientation;
        // Without camera info nothing happens; mOrientation and mCameraRotate change only while a
        // camera is open.
        if (mCameraInfo != null) {
            int result;
            if (mCameraInfo.facing == CameraInfo.CAMERA_FACING_FRONT) {
                result = (mCameraInfo.orientation + degrees) % 360;
                result = (360 - result) % 360;  // compensate the mirror
            } else {  // back-facing
                result = (mCameraInfo.orientation - degrees + 360) % 360;
            }
            printLog(0, "setCameraDisplayOrientation mCameraInfo.orientation = " + mCameraInfo.orientation + "; orientation = " + orientation + ";  degrees =" + result);
            if (mCamera != null) {
                mOrientation = orientation;
                mCamera.setDisplayOrientation(result);
                mCameraRotate = result;
            }
        }


    }

    public int getCameraRotate() {
        return mCameraRotate;

    }


    //获取支持的预览分辨率
    public List<ArcSize> getSupportPreviewSize() {
        // When no camera is open, one is opened just to read its parameters and released at once,
        // leaving mCamera null for openCamera. Every failure returns null with the cache still
        // empty, so a later call tries again.
        if (mSupportedPreviewSizes == null) {
            Camera.Parameters parms;
            CameraInfo info;
            if (mCamera == null) {
                info = new Camera.CameraInfo();

                // Find a camera with the requested facing.
                int numCameras = Camera.getNumberOfCameras();
                for (int i = 0; i < numCameras; i++) {
                    Camera.getCameraInfo(i, info);
                    if (info.facing == mCameraFaceType) {
                        try {
                            mCamera = Camera.open(i);
                        } catch (RuntimeException ex) {
                            ex.printStackTrace();
                            return null;
                        }
                        break;
                    }
                }
                if (mCamera == null) {
                    printLog(1, "No front-facing camera found; opening default");
                    try {
                        // Fallback when no camera of the stored facing exists; any exception from
                        // opening returns null.
                        mCamera = Camera.open();
                    } catch (Exception e) {
                        e.printStackTrace();
                        return null;
                    }
                }

                if (mCamera == null) {
                    return null;
                }
                parms = mCamera.getParameters();
                // Released right away so this query does not hold the device.
                mCamera.release();
                mCamera = null;
            } else {
                parms = mCamera.getParameters();
            }

            mSupportedPreviewSizes = filterPreviewSize(parms.getSupportedPreviewSizes());

            for (ArcSize previewsize : mSupportedPreviewSizes) {
                printLog(0, "supported: " + previewsize.getWidth() + "x" + previewsize.getHeight());
            }

        }

        return mSupportedPreviewSizes;
    }

    //设置预览分辨率
    public void setCameraPreviewSize(int desiredWidth, int desiredHeight) {
        printLog(0, "setCameraPreviewSize desiredWidth=" + desiredWidth + "; desiredHeight=" + desiredHeight);
        // Needs an open camera; mCamera is dereferenced without a check.
        mParameters = mCamera.getParameters();
        try {
            // Picks the size from the filtered list and writes it; exceptions from choosing or
            // writing are printed and the method carries on.
            choosePreviewSizeEx(mParameters, mSupportedPreviewSizes, desiredWidth, desiredHeight);
            mCamera.setParameters(mParameters);

        } catch (Exception e) {
            e.printStackTrace();
        }
        // The size is read back from the local parameters copy that choosePreviewSizeEx updated.
        Camera.Size cameraPreviewSize = mParameters.getPreviewSize();
        String previewFacts = cameraPreviewSize.width + "x" + cameraPreviewSize.height;
        // The frame callback uses these fields for width and stride, so they follow the chosen
        // preview size rather than the request.
        if (mVideoWidth != cameraPreviewSize.width || mVideoHeight !=
                cameraPreviewSize.height) {
            mVideoHeight = cameraPreviewSize.height;
            mVideoWidth = cameraPreviewSize.width;

        }

        printLog(0, "Camera config: " + previewFacts);
    }


    /**
     * Reports the preview size in the last parameters read from the camera, or null before any
     * have been read.
     */
    public ArcSize getCurrentPreviewSize() {
        Camera.Size cameraPreviewSize = null;
        if (mParameters != null) {
            cameraPreviewSize = mParameters.getPreviewSize();
        }
        ArcSize tmpSize = null;
        if (cameraPreviewSize != null) {
            tmpSize = new ArcSize(cameraPreviewSize.width, cameraPreviewSize.height);
        }
        return tmpSize;
    }


    /**
     * Front-facing cameras return false without touching the device; otherwise the flash mode is
     * written and true is returned whenever a camera is open.
     */
    public boolean setTorchState(boolean enable) {
        boolean result = false;
        if (mCameraFaceType == CameraInfo.CAMERA_FACING_FRONT)
            return result;
        if (mCamera != null) {

            mParameters = mCamera.getParameters();
            if (enable) {
                mParameters.setFlashMode(Parameters.FLASH_MODE_TORCH);
            } else {
                mParameters.setFlashMode(Parameters.FLASH_MODE_OFF);
            }
            mCamera.setParameters(mParameters);
            result = true;
        }
        return result;
    }

    /**
     * Maps a 0 to 100 level onto the camera's compensation index with integer arithmetic: with min
     * -12 and max 12 the range is 24, so 0 gives -12, 50 gives 24*50/100 - 12 = 0 and 100 gives
     * 12. Once the range is cached the camera must be open.
     */
    public boolean setExposure(int exposure) {
        boolean result = false;

        // With both bounds at zero the range is read again; if they stay zero the call returns
        // false and the next call retries.
        if (mMaxExposureValue == 0 && mMinExposureValue == 0) {
            mMaxExposureValue = getMaxExposureCompensation();
            mMinExposureValue = getMinExposureCompensation();
            if (mMaxExposureValue == 0 && mMinExposureValue == 0) {
                return result;
            } else {
                mExposureRange = mMaxExposureValue + Math.abs(mMinExposureValue);
            }
        }
        mExposureLevel = mExposureRange * exposure / 100 - (mExposureRange / 2);

        printLog(0, "mExposureLevel = " + mExposureLevel);
        mParameters = mCamera.getParameters();
        int current_exposure = mParameters.getExposureCompensation();
        // Parameters are written only when the level changes, so asking for the current level
        // returns false.
        if (mExposureLevel != current_exposure) {
            printLog(0, "change exposure from " + current_exposure + " to " + mExposureLevel);
            mParameters.setExposureCompensation(mExposureLevel);
            mCamera.setParameters(mParameters);
            result = true;
        }
        return result;
    }

    /**
     * Without an open camera the last stored level is returned as is, which may be a compensation
     * index from setExposure rather than a 0 to 100 value.
     */
    public int getCurrentExposureLevel() {

        if (mCamera == null) {
            return mExposureLevel;
        } else {
            if (mMaxExposureValue == 0 && mMinExposureValue == 0) {
                mMaxExposureValue = getMaxExposureCompensation();
                mMinExposureValue = getMinExposureCompensation();
                mExposureRange = mMaxExposureValue + Math.abs(mMinExposureValue);
            }
            mParameters = mCamera.getParameters();
            int currentExposure = mParameters.getExposureCompensation();

            // exposure compensation not supported
            if (mExposureRange == 0)
                return mExposureLevel;

            // Inverse of setExposure: with min -12 and range 24, a current compensation of 0 gives
            // (0 + 12) * 100 / 24 = 50.
            mExposureLevel = ((currentExposure - mMinExposureValue) * 100) / mExposureRange;

            printLog(0, "getCurrentExposureLevel = " + mExposureLevel);
            return mExposureLevel;
        }
    }

    /**
     * 设置或清除码流回调接口
     *
     * @param callBack 帧数据回调，传入null则清除
     */
    public void setCameraDataCallBack(ArcFrameDataCallBack callBack) {
        // Taken under the same lock the frame callback holds while delivering, so a frame goes to
        // either the old or the new callback.
        synchronized (mcbLockObject) {
            mCameraFrameCallBack = callBack;
        }
    }

    /**
     * The camera texture goes first and the EGL core last, since the window surface belongs to
     * that core; the result is always true.
     */
    private boolean releaseSurfaceTexture() {
        if (mCameraTexture != null) {
            mCameraTexture.release();
            mCameraTexture = null;
        }
        if (mWindowSurface != null) {
            mWindowSurface.release();
            mWindowSurface = null;
        }

        if (mWindSurfaceTexture != null) {
            mWindSurfaceTexture.release();
            mWindSurfaceTexture = null;
        }
        if (mEglCore != null) {
            mEglCore.release();
            mEglCore = null;
        }
        return true;
    }

    /**
     * returns true if this device supports the given value
     */
    private static boolean isSupported(String value, List<String> values) {
        // A null list, which the camera returns for unsupported features, counts as not supported.
        return values != null && values.indexOf(value) >= 0;
    }

    /**
     * The choice is stored so openPreview reapplies it for later previews and cameras.
     */
    public boolean enableAutoFoucs(boolean isContinuousFoucs) {
        mbContinuousFoucs = isContinuousFoucs;
        return setAutoFoucs(mbContinuousFoucs);
    }

    /**
     * Continuous video focus is used when wanted and supported; otherwise auto focus, cancelling
     * any running auto-focus scan if already in that mode. If neither mode is supported the
     * parameters are still written back unchanged and true is returned.
     */
    private boolean setAutoFoucs(boolean isContinuousFoucs) {
        boolean result;
        if (mCamera == null) {
            result = false;
        } else {
            mParameters = mCamera.getParameters();
            List<String> supportedFocus = mParameters.getSupportedFocusModes();
            if (isSupported(Parameters.FOCUS_MODE_CONTINUOUS_VIDEO, supportedFocus) && isContinuousFoucs) {
                mParameters.setFocusMode(Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
            } else if (isSupported(Parameters.FOCUS_MODE_AUTO, supportedFocus)) {
                if (mParameters.getFocusMode().equalsIgnoreCase(Parameters.FOCUS_MODE_AUTO))
                    mCamera.cancelAutoFocus();
                mParameters.setFocusMode(Parameters.FOCUS_MODE_AUTO);
            }
            mCamera.setParameters(mParameters);
            result = true;
        }
        return result;
    }

    /**
     * Maps a touch point on the preview surface into camera area coordinates, sets a 450 px
     * metering area and a 300 px focus area, both weight 1000, then starts one auto-focus scan.
     * Returns false when auto focus or focus areas are not supported.
     */
    public boolean setFocusAreas(PointF pointF, int surfaceWidth, int surfaceHeight) {
        boolean result;


        if (mCamera == null)
            result = false;
        else {
            int tmpCameraRotate;
            // Front-camera rotation is measured the other way: mCameraRotate 90 becomes 270, while
            // 0 becomes 360, which matches no branch below, so the point is used unrotated.
            if (mCameraFaceType == CameraInfo.CAMERA_FACING_FRONT)
                tmpCameraRotate = 360 - mCameraRotate;
            else
                tmpCameraRotate = mCameraRotate;
            PointF tmpPoint = new PointF();
            if (mCameraFaceType == CameraInfo.CAMERA_FACING_FRONT)
                pointF.x = surfaceWidth - pointF.x;
            if (tmpCameraRotate == 270)
                tmpPoint = DisplayUtil.RotatePoint270(pointF, surfaceWidth, surfaceHeight);
            else if (tmpCameraRotate == 90)
                tmpPoint = DisplayUtil.RotatePoint90(pointF, surfaceWidth, surfaceHeight);
            else if (tmpCameraRotate == 180)
                tmpPoint = DisplayUtil.RotatePoint180(pointF, surfaceWidth, surfaceHeight);
            else tmpPoint = pointF;
            Rect focusRect = calculateTapArea(tmpPoint.x, tmpPoint.y, 1f, surfaceWidth, surfaceHeight);
            Rect meteringRect = calculateTapArea(tmpPoint.x, tmpPoint.y, 1.5f, surfaceWidth, surfaceHeight);

            List<Camera.Area> focusAreas = new ArrayList<Camera.Area>();
            focusAreas.add(new Camera.Area(focusRect, 1000));
            List<Camera.Area> meteringAreas = new ArrayList<Camera.Area>();
            meteringAreas.add(new Camera.Area(meteringRect, 1000));
            // Metering is set before focus; its result is ignored, so focus proceeds when metering
            // areas are unsupported.
            setMeteringAreas(meteringAreas);
            mParameters = mCamera.getParameters();
            if (mParameters == null) {
                result = false;
            } else {
                List<String> supportedFocus = mParameters.getSupportedFocusModes();
                if (isSupported(Parameters.FOCUS_MODE_AUTO, supportedFocus)) {
                    if (mParameters.getFocusMode().equalsIgnoreCase(Parameters.FOCUS_MODE_AUTO))
                        mCamera.cancelAutoFocus();
                    mParameters.setFocusMode(Parameters.FOCUS_MODE_AUTO);
                    if (mParameters.getMaxNumFocusAreas() > 0) {
                        mParameters.setFocusAreas(focusAreas);
                        mCamera.setParameters(mParameters);
                        // Focus mode and area are written before autoFocus so the scan uses the
                        // tapped area; mAutoFocusCallback only logs the outcome.
                        mCamera.autoFocus(mAutoFocusCallback);
                        result = true;
                    } else
                        result = false;
                } else
                    result = false;
            }
        }
        return result;
    }

    /**
     * Converts a surface point to the camera's -1000..1000 area space, treating the longer side as
     * width. Example: surface 1920x1080, point (960, 540), coefficient 1 gives areaSize 300, unitx
     * 0.96 and unity 0.54; left = -150/0.96 = -156, top = -150/0.54 = -277, right = -156 + 312.5 =
     * 156, bottom = -277 + 555.6 = 278.
     */
    private Rect calculateTapArea(float x, float y, float coefficient, int sufaceWidth, int surfaceHeight) {

        float focusAreaSize = 300;

        int areaSize = Float.valueOf(focusAreaSize * coefficient).intValue();

        Log.i("calculateTapArea", "areaSize--->" + areaSize);
        Log.i("calculateTapArea", "x--->" + x + ",,,y--->" + y);

        int width;
        int height;
        if (sufaceWidth > surfaceHeight) {
            width = sufaceWidth;
            height = surfaceHeight;
        } else {
            width = surfaceHeight;
            height = sufaceWidth;
        }

        int centerX = width / 2;
        int centerY = height / 2;
        double unitx = (double) width / 2000;
        double unity = (double) height / 2000;

        // areaSize / 2 is integer division, so an odd area loses half a pixel; each edge is
        // clamped so a tap near a border stays inside the sensor range.
        int left = clamp((int) (((double) (x - areaSize / 2 - centerX)) / unitx), -1000, 1000);

        int top = clamp((int) (((double) (y - areaSize / 2 - centerY)) / unity), -1000, 1000);

        // Right and bottom are offset from the already clamped left and top, then clamped again.
        int right = clamp((int) (left + areaSize / unitx), -1000, 1000);

        int bottom = clamp((int) (top + areaSize / unity), -1000, 1000);

        Log.i("calculateTapArea", "left--->" + left + ",,,top--->" + top + ",,,right--->" + (left + areaSize) + ",,,bottom--->" + (top + areaSize));
        Log.i("calculateTapArea", "centerX--->" + centerX + ",,,centerY--->" + centerY);

        return new Rect(left, top, right, bottom);
    }

    /**
     * Limits x to the inclusive range min..max.
     */
    private int clamp(int x, int min, int max) {
        if (x > max) {
            return max;
        }
        if (x < min) {
            return min;
        }
        return x;
    }

    /**
     * Reapplies the stored focus mode 500 ms later; the Handler binds to the calling thread's
     * looper, so the caller needs one.
     */
    private void resumeFocusMode() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                ArcCameraEx.this.setAutoFoucs(mbContinuousFoucs);
            }
        }, 500);
    }

    private Camera.AutoFocusCallback mAutoFocusCallback = new Camera.AutoFocusCallback() {
        @Override
        public void onAutoFocus(boolean success, Camera camera) {
            if (success) {
                printLog(0, "手动聚焦成功！");
            } else {
                printLog(0, "手动聚焦失败！");
            }
        }
    };

    /**
     * Returns false when no camera is open or the device supports no metering areas.
     */
    private boolean setMeteringAreas(List<Camera.Area> meteringAreas) {
        boolean result = false;
        if (mCamera != null) {
            mParameters = mCamera.getParameters();

            if (mParameters != null) {
                if (mParameters.getMaxNumMeteringAreas() > 0) {
                    mParameters.setMeteringAreas(meteringAreas);
                    mCamera.setParameters(mParameters);
                    result = true;
                }
            }
        }
        return result;
    }

    /**
     * Moves the zoom index one step per call within 0..maxZoom, up when isZoomOut is true; at a
     * limit the same value is rewritten and true is still returned. Needs an open camera.
     */
    public boolean setZoom(boolean isZoomOut) {
        boolean result = false;
        mParameters = mCamera.getParameters();
        if (mEnableZoom) {
            if (!mParameters.isZoomSupported()) {
                printLog(1, "zoom not supported");
            } else {
                int maxZoom = mParameters.getMaxZoom();

                int zoom = mParameters.getZoom();
                if (isZoomOut && zoom < maxZoom)
                    zoom++;
                else if (!isZoomOut && zoom > 0)
                    zoom--;
                mParameters.setZoom(zoom);
                mCamera.setParameters(mParameters);
                result = true;
            }
        }

        return result;
    }


    /**
     * Uses the requested mode, else auto, else the first supported mode, writing only when it
     * differs from the current one; always returns true.
     */
    private boolean setWhiteBalance(String value) {

        String default_value = getDefaultWhiteBalance();
        mParameters = mCamera.getParameters();
        List<String> values = mParameters.getSupportedWhiteBalance();
        SupportedValues supported_values = checkModeIsSupported(values, value, default_value);
        if (supported_values != null) {
            if (!(mParameters.getWhiteBalance()).equals(supported_values.selected_value)) {
                mParameters.setWhiteBalance(supported_values.selected_value);
                mCamera.setParameters(mParameters);
            }
        }
        return true;
    }

    private String getDefaultWhiteBalance() {
        return Parameters.WHITE_BALANCE_AUTO;
    }

    /**
     * Returns null when the list is null or has a single entry, leaving nothing to choose.
     * Example: supported ["auto", "daylight"] with request "cloudy" selects "auto".
     */
    protected SupportedValues checkModeIsSupported(List<String> values, String value, String default_value) {
        SupportedValues supported_values = null;
        if (values != null && values.size() > 1) {
            for (int i = 0; i < values.size(); i++) {
                printLog(0, "supported value: " + values.get(i));
            }
            if (!values.contains(value)) {
                printLog(0, "value not valid!");
                if (values.contains(default_value)) {
                    value = default_value;
                } else
                    value = values.get(0);
                printLog(0, "value is now: " + value);
            }
            supported_values = new SupportedValues(values, value);
        }
        return supported_values;
    }

    /**
     * Returns 0 when no camera is open, which setExposure reads as no compensation support.
     */
    private int getMinExposureCompensation() {
        int minExposure = 0;
        if (mCamera != null) {

            mParameters = mCamera.getParameters();
            if (mParameters != null) {
                minExposure = mParameters.getMinExposureCompensation();
            }
        }
        return minExposure;
    }

    private int getMaxExposureCompensation() {
        int maxExposure = 0;
        if (mCamera != null) {
            mParameters = mCamera.getParameters();
            if (mParameters != null) {
                maxExposure = mParameters.getMaxExposureCompensation();
            }
        }
        return maxExposure;
    }

    /**
     * Pairs the supported values with the one chosen from them.
     */
    private class SupportedValues {
        SupportedValues(List<String> values, String selected_value) {
            this.values = values;
            this.selected_value = selected_value;
        }

        public List<String> values = null;
        public String selected_value = null;
    }

    /**
     * Needs an open camera; stabilization is written only when its state has to change, and true
     * means the feature is supported.
     */
    private boolean setVideoStabilization(boolean enabled) {
        boolean result;
        if (!isVideoStabilizationSupported()) {
            result = false;
        } else {
            boolean bAlreadyEnabled = getVideoStabilization();
            if (bAlreadyEnabled != enabled) {
                mParameters = mCamera.getParameters();
                mParameters.setVideoStabilization(enabled);
                mCamera.setParameters(mParameters);
            }
            result = true;
        }

        return result;
    }

    protected boolean isVideoStabilizationSupported() {
        mParameters = mCamera.getParameters();

        return mParameters.isVideoStabilizationSupported();
    }

    private boolean getVideoStabilization() {
        mParameters = mCamera.getParameters();
        return mParameters.getVideoStabilization();
    }

    /**
     * HDR is switched through the scene mode, so disabling it sets the auto scene mode; needs an
     * open camera.
     */
    private boolean setHDRState(boolean enabled) {
        boolean result;

        if (!isSupportHDR()) {
            result = false;
        } else {
            mParameters = mCamera.getParameters();
            if (enabled) {
                mParameters.setSceneMode(Parameters.SCENE_MODE_HDR);
            } else {
                mParameters.setSceneMode(Parameters.SCENE_MODE_AUTO);
            }
            mCamera.setParameters(mParameters);
            result = true;
        }

        return result;
    }

    private boolean isSupportHDR() {
        boolean result = false;

        mParameters = mCamera.getParameters();


        List<String> sceneModes = mParameters.getSupportedSceneModes();
        if (sceneModes != null && sceneModes.contains(Parameters.SCENE_MODE_HDR)) {
            printLog(0, "HDR mode supported");
            result = true;
        } else {
            printLog(0, "HDR mode not supported");
        }

        return result;
    }

    /**
     * Holds WindowSurface.mEglContextLock for the whole setup and releases it in finally, even
     * when a step throws; exceptions are printed, not rethrown. Each object is created only when
     * missing, so repeated previews reuse them until releaseSurfaceTexture.
     */
    private void setCameraTexture() {
        try {
            printLog(0, "setCameraTexture() in");
            WindowSurface.mEglContextLock.lock();
            if (mEglCore == null) {
                // An EGL core with no shared context and no flags, owned by this class.
                mEglCore = new EglCore(null, 0);
            }
            if (mWindSurfaceTexture == null) {
                mWindSurfaceTextureId = Texture2dProgram.createTextureObject(GLES11Ext.GL_TEXTURE_EXTERNAL_OES);
                // A SurfaceTexture on its own OES texture acts as the window target, giving the
                // frame callback a surface it can make current.
                mWindSurfaceTexture = new SurfaceTexture(mWindSurfaceTextureId);

            }

            if (mWindowSurface == null) {
                mWindowSurface = new WindowSurface(mEglCore, mWindSurfaceTexture);
            }
            if (mCameraTexture == null) {
                // The texture the camera preview is rendered into; the frame callback latches it
                // to read timestamps.
                mCamSurfaceTextureId = Texture2dProgram.createTextureObject(GLES11Ext.GL_TEXTURE_EXTERNAL_OES);

                mCameraTexture = new SurfaceTexture(mCamSurfaceTextureId);
            }
            if (!mbOnFrameCallBackSetted)
                setCameraPreviewCallBack();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            WindowSurface.mEglContextLock.unlock();
        }
    }

    /**
     * 设置camera预览参数
     */
    private void setCameraPreviewParms() {

        // The size is applied first since later steps re-read the parameters; focus, white
        // balance, stabilization and HDR follow, and the recording hint is cleared last.
        setCameraPreviewSize(mVideoWidth, mVideoHeight);
        setCameraPreviewFps(mFrameRate);
        setAutoFoucs(mbContinuousFoucs);//自动聚焦默认为true
        setWhiteBalance(getDefaultWhiteBalance());//默认白平衡为自动
        setVideoStabilization(true);
        setHDRState(false);
        mParameters = mCamera.getParameters();
        mParameters.setRecordingHint(false);
        mCamera.setParameters(mParameters);
        mParameters = mCamera.getParameters();
    }


    /**
     * 读取当前预览帧率
     *
     * @param fps
     */
    private void setCameraPreviewFps(int fps) {
        // Records the camera's current preview frame rate in mCurrentFps and logs it.
        mParameters = mCamera.getParameters();
        mCurrentFps = mParameters.getPreviewFrameRate();
        printLog(0, "setCameraPreviewFps   mCurrentFps = " + mCurrentFps);
    }


    /**
     * Keeps only six fixed landscape sizes, in the camera's own order; the result is empty when
     * the camera offers none of them.
     */
    private List<ArcSize> filterPreviewSize(List<Size> supportedPreviewSizes) {
        List<ArcSize> filterSize = new ArrayList<ArcSize>();
        for (Camera.Size size : supportedPreviewSizes) {

            printLog(0, "Camera PreviewSize width = " + size.width + ", height = " + size.height);
            if ((size.width == 320 && size.height == 240) ||
                    (size.width == 480 && size.height == 360) ||
                    (size.width == 640 && size.height == 480) ||
                    (size.width == 720 && size.height == 480) ||
                    (size.width == 1280 && size.height == 720) ||
                    (size.width == 1920 && size.height == 1080)) {
                ArcSize tmpSize = new ArcSize(size.width, size.height);
                filterSize.add(tmpSize);
            }
        }

        return filterSize;
    }

    /**
     * Same open-read-release pattern as getSupportPreviewSize, but exceptions from Camera.open
     * propagate to the caller.
     */
    private int[] getSupportPreviewFps() {
        if (mSupportedPreviewFps == null) {
            Camera.Parameters parms;
            CameraInfo info;
            if (mCamera == null) {
                info = new Camera.CameraInfo();

                // Find a camera with the requested facing.
                int numCameras = Camera.getNumberOfCameras();
                for (int i = 0; i < numCameras; i++) {
                    Camera.getCameraInfo(i, info);
                    if (info.facing == mCameraFaceType) {
                        mCamera = Camera.open(i);
                        break;
                    }
                }
                if (mCamera == null) {
                    printLog(1, "No front-facing camera found; opening default");
                    mCamera = Camera.open();    // opens first back-facing camera
                }
                if (mCamera == null) {
                    return null;
                }
                parms = mCamera.getParameters();
                mCamera.release();
                mCamera = null;
            } else {
                parms = mCamera.getParameters();
            }


            mSupportedPreviewFps = CameraUtils.getFixedPreviewFps(parms, mFrameRate);
        }
        return mSupportedPreviewFps;
    }

    private void choosePreviewSizeEx(Parameters parms, List<ArcSize> supportPreviewSize, int width, int height) {
        // The preferred video size is only logged; the choice comes from getOptimalPreviewSizeEx.
        Camera.Size preferredSize = parms.getPreferredPreviewSizeForVideo();
        if (preferredSize != null) {
            Log.i(TAG, "Camera preferred preview size for video is " +
                    preferredSize.width + "x" + preferredSize.height);
        }

        Log.i(TAG, "Camera supported Preview parms: " + parms);
        ArcSize size = getOptimalPreviewSizeEx(supportPreviewSize, width, height);

        // A null choice, which happens only for a null list, leaves the preview size as it was.
        if (size != null) {
            Log.i(TAG, "Camera supported Preview size: " + size.getWidth() + "x" + size.getHeight());
            parms.setPreviewSize(size.getWidth(), size.getHeight());
        }
    }


    /**
     * An exact width and height match wins; otherwise the size whose aspect ratio is closest to
     * w/h, with ties going to the wider size. Example: 800x600 against 320x240, 480x360, 640x480
     * and 720x480 has target 1.333; the three 4:3 sizes tie at difference 0 and 640x480 wins as
     * widest.
     */
    private ArcSize getOptimalPreviewSizeEx(List<ArcSize> sizes, int w, int h) {

        double targetRatio = (double) w / h;
        if (sizes == null)
            return null;
        ArcSize optimalSize = null;
        //首先查找与要求的分辨率相同的项
        for (ArcSize size : sizes) {
            if (size.getWidth() == w && size.getHeight() == h) {
                optimalSize = size;
                break;
            }
        }
        if (optimalSize == null) {
            // otherwise pick the size whose aspect ratio is closest to the requested one
            double minDiff = -1;
            // minDiff starts at -1 as a marker for no candidate yet; the first size always becomes
            // the initial choice.
            BigDecimal minBigD = new BigDecimal(-1.0);
            for (ArcSize size : sizes) {
                double ratio = (double) size.getWidth() / size.getHeight();
                minBigD = new BigDecimal(minDiff);
                if (minBigD.compareTo(new BigDecimal(-1.0)) == 0) {
                    minDiff = Math.abs(targetRatio - ratio);
                    optimalSize = size;
                    continue;
                }
                double tmpMin = Math.abs(targetRatio - ratio);
                BigDecimal tmpMinBigD = new BigDecimal(tmpMin);
                // BigDecimal built from doubles compares the exact binary values, so only ratios
                // with identical doubles count as ties.
                int compResult = minBigD.compareTo(tmpMinBigD);
                if (compResult == 0) {
                    if (size.getWidth() > optimalSize.getWidth())
                        optimalSize = size;
                    continue;
                }
                if (compResult > 0) {
                    minDiff = tmpMin;
                    optimalSize = size;
                }

            }
        }

        return optimalSize;
    }

    /**
     * Runs for every preview frame: it logs measured fps, latches the camera texture for a
     * timestamp, fills the shared ArcVFrame with the current size and rotation, and delivers it. A
     * registered callback takes the frame and the render then gets nothing.
     */
    private void setCameraPreviewCallBack() {
        printLog(0, "setCameraPreviewCallBack in");
        mCamera.setPreviewCallback(new PreviewCallback() {

            @Override
            public void onPreviewFrame(byte[] data, Camera camera) {
                if (data != null) {
                    printLog(0, "onPreviewFrame datalenght = " + data.length);
                    long t1 = System.currentTimeMillis();
                    mTimeStamps.add(t1);
                    // More than 50 entries means 51 stamps and 50 intervals: 51 frames over 1700
                    // ms log 1000 * 50 / 1700, about 29.4 fps.
                    if (mTimeStamps.size() > 50) {
                        float fps = 1000f * (mTimeStamps.size() - 1) / (mTimeStamps.get(mTimeStamps.size() - 1) - mTimeStamps.get(0));
                        printLog(0, "setPreviewCallback actual fps = " + fps);
                        mTimeStamps.clear();
                    }
                    if (mArcVFrame == null) {
                        mArcVFrame = new ArcVFrame(null, -1, 0, 0, 0, 4099, 0, 0L);
                    }
                    try {
                        // The window surface must be current on the callback thread before
                        // updateTexImage can latch the camera texture; failures are printed and
                        // the frame is still delivered with the previous timestamp.
                        if (!mWindowSurface.isCurrent())
                            mWindowSurface.makeCurrent();

                        mCameraTexture.updateTexImage();
                        mArcVFrame.mTimeStmp = mCameraTexture.getTimestamp();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    mArcVFrame.mFrameBuffer = data;
                    mArcVFrame.mFrameWidth = mVideoWidth;
                    mArcVFrame.mFrameHeight = mVideoHeight;
                    // Stride equals width, so the buffer is treated as unpadded rows.
                    mArcVFrame.mFrameStride = mVideoWidth;
                    mArcVFrame.mRotation = mCameraRotate;
                    Log.d("ARC_LIVE", "onPreviewFrame1 mVideoWidth = " + mVideoWidth + ", mVideoHeight=" + mVideoHeight + ", mCameraRotate=" + mCameraRotate);
                    printLog(0, "onPreviewFrame1 mVideoWidth = " + mVideoWidth + ", mVideoHeight=" + mVideoHeight + ", mCameraRotate=" + mCameraRotate);
                    // The unlocked check skips locking when no callback is set; the re-check under
                    // the lock covers setCameraDataCallBack clearing it in between.
                    if (mCameraFrameCallBack != null) {
                        synchronized (mcbLockObject) {
                            if (mCameraFrameCallBack != null)
                                mCameraFrameCallBack.onFrame(mArcVFrame);
                        }
                    } else {
                        if (mArcRender != null)
                            mArcRender.sendVideoFrame(mArcVFrame);
                    }
                }
            }
        });
        // Marks the callback installed so setCameraTexture does not install it twice and
        // releaseCamera clears it.
        mbOnFrameCallBackSetted = true;
    }


    /**
     * Only a landscape configuration returns true; portrait and any other orientation value return
     * false.
     */
    private boolean isScreenLandScape() {

        Configuration configuration = mContext.getResources().getConfiguration(); //获取设置的配置信息
        int ori = configuration.orientation; //获取屏幕方向
        if (ori == Configuration.ORIENTATION_LANDSCAPE) {
            return true;
        } else if (ori == Configuration.ORIENTATION_PORTRAIT) {
            return false;
        }
        return false;
    }
}
