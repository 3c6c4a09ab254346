/*
 * Base activity that captures camera video and audio, shows a preview sized to the encoder's
 * aspect ratio, and streams it to a URL, records it to an MP4 file, or does both at once. onCreate
 * gets the camera and streaming-engine singletons and asks for permissions. onResume locks the
 * orientation from settings and opens the camera, choosing a preview size from the encoder
 * resolution, the screen and the camera's supported sizes. Pushing and recording share one engine
 * media source: initMediaSource configures it once, and each stop path releases it only when the
 * other is not running. Engine callbacks arrive through NotifyListener and are moved to the UI
 * thread, where they drive subclass hooks, delayed reconnects through MainHandler and the handling
 * of finished recordings on an I/O thread.
 */
package com.talmerex.arclive.ui.activity;

import android.Manifest;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.Rect;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Toast;

import com.talmerex.arclive.app.CameraHelper;
import com.talmerex.arclive.app.ChannelData;
import com.talmerex.arclive.app.GlobalConstant;
import com.talmerex.arclive.app.RateType;
import com.talmerex.arclive.app.SettingDataCenter;
import com.talmerex.arclive.utils.ErrorUtil;
import com.talmerex.arclive.utils.FileUtil;
import com.talmerex.arclive.utils.NetUtil;
import com.talmerex.arclive.widget.ScreenOrientationListener;
import com.talmerex.camerarecorder.CameraTypes;
import com.talmerex.camerarecorder.NotifyListener;
import com.talmerex.camerarecorder_v2.ArcCameraEx;
import com.talmerex.camerarecorder_v2.ArcSize;
import com.talmerex.camerarecorder_v2.ArcStreaming;
import com.framework.core.mvp.BasePresenter;
import com.framework.core.mvp.TitlePresenterActivity;
import com.framework.core.utils.DateUtil;
import com.framework.core.utils.ToastUtil;

import java.io.File;
import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 *  Push (push/record) stream
 *
 */

public abstract class PushBaseActivity<P extends BasePresenter> extends TitlePresenterActivity<P> implements NotifyListener {
    private static final String TAG = "ARC_LIVE";

    /**
     * Request codes passed to ActivityCompat.requestPermissions and matched in
     * onRequestPermissionsResult. Codes 3 and 5 ask for several permissions in one dialog, and
     * their results are read by array index: camera 0, audio 1, storage 2.
     */
    private static final int MY_PERMISSIONS_REQUEST_CAMERA = 1;
    private static final int MY_PERMISSIONS_REQUEST_AUDIO = 2;
    private static final int MY_PERMISSIONS_REQUEST_CAMERA_AND_AUDIO = 3;
    private static final int MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE = 4;
    private static final int MY_PERMISSIONS_REQUEST_C_A_S = 5;

    /**
     * Cached grant states, refreshed by every check and request method and by
     * onRequestPermissionsResult. openCamera reads mIsCameraPermission right after
     * checkCameraPermission has set it.
     */
    private boolean mIsCameraPermission = false;
    private boolean mIsAudioPermission = false;
    private boolean mIsStoragePermission = false;

    protected boolean mIsLocked;  // prevent lock/unlock screen orientation reenter
    private boolean mIsScreenLandScape; // whether the push stream resolution is landscape
    /**
     * Compared with the settings value in lockOrientation. It starts false, so the first call
     * returns true only when the settings ask for landscape.
     */
    private boolean mIsLastLandscape;  // whether the app is landscape
    private boolean mIsLandScapeReverse;  // whether the phone is in landscape

    SurfaceView mSurfaceView;
    ArcCameraEx mArcCameraEx;
    ArcStreaming mCameraRecorder;
    /**
     * mIsPushing and mIsRecording together decide when the shared media source may be released:
     * each stop method calls deInitMediaSource only while the other flag is false. mIsPushing
     * turns true as soon as startLiveStreaming returns 0, before MEDIA_CONNECTED arrives.
     */
    boolean mIsPushing;  // if streaming/pushing
    boolean mIsRecording; // if recording
    /**
     * Set by pauseRecord and cleared by resumeRecord, so resumeRecord reaches the engine only
     * after a pause call.
     */
    private boolean mNeedResumeRecording = false; // whether it is in pause-recording

    /**
     * Assigned in startRecord from buildRecordFileName. It is read when
     * MP4RECODER_INFO_SAVED_SUCCESS arrives, to locate the .mp4 and to name the .png thumbnail.
     */
    private String mFileName; // name of the generated mp4 and png files
    /**
     * Lets initMediaSource return at once when pushing and recording start one after the other;
     * deInitMediaSource clears it.
     */
    boolean mIsMediaTrackInited; // if media is initialized
    /**
     * Written by adjustSurface only when the surface gets a real size; subclasses can read them to
     * relate screen coordinates to the preview.
     */
    protected int mLeftOffset; // left margin of the surface
    protected int mTopOffset; // top margin of the surface
    /**
     * Reapplied to the engine at each startPush and startRecord, so a mute choice made before
     * starting carries into the new session.
     */
    private boolean mIsAudioMute; // if audio is muted


    /**
     * mForceToReconnectCount counts MainHandler reconnect attempts against this limit and is reset
     * to 0 on MEDIA_CONNECTED. With a limit of 3, the fourth send error in a row without a
     * connection produces onError(MEDIA_ERR_CONNECTERROR). mForceToReconnectServer is set true by
     * startPush and false by stopPush.
     */
    private int mMaxReconnectCount = 3; // max reconnect count
    private int mForceToReconnectCount = 0; // count of forced-reconnects
    private boolean mForceToReconnectServer = true; // whether need forced-reconnect to server

    private ScreenOrientationListener mScreenOrientationListener; // monitor screen rotating
    private int mOrientation; // rotating angle of the screen


    /**
     * Created in onCreate on the main thread, so its messages, including delayed reconnects, run
     * on the UI thread.
     */
    private MainHandler mHandler;

    /**
     * Passed to onError when getPushUrl returns null or empty; showError skips the toast for this
     * code.
     */
    public static final int ERROR_PUSH_URL_IS_EMPTY = 401; // push address is empty
    /**
     * Receives engine error codes forwarded from onError(int, int) and nonzero results from
     * initMediaSource, startLiveStreaming and startRecord. It also receives
     * ERROR_PUSH_URL_IS_EMPTY, and MEDIA_ERR_CONNECTERROR when reconnects run out.
     */
    protected void onError(int error) {}    // hook for subclasses to handle errors
    /**
     * Overwritten by getPreviewArcSize each time the camera opens; transformRect scales watermark
     * rectangles into this size.
     */
    private ArcSize mPreviewArcSize = new ArcSize(1280, 720);  // preview size, default as 720P; actual adaption when open camera
    /**
     * Starts at GREEN, so ratio reports that stay at or above 0.95 never call onRateChange; only a
     * change of level does.
     */
    private RateType mRateType = RateType.GREEN; // network influence type
    private boolean mIsBrightnessFilterAdded = false; // if the brightness filter is added; if added already, no need to add again when change brightness value

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Order matters here. The handler must exist before engine callbacks can queue reconnects,
        // and the surface callbacks set up in initEngine use the camera from initCamera. The
        // permission result arrives later, and openCamera checks the grant again in onResume.
        super.onCreate(savedInstanceState);
        mHandler = new MainHandler(this);
        initCamera();
        initEngine();
        requestCameraAndAudioPermission();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d(TAG, "----onResume() in");
        // lockOrientation requests the orientation given by settings and returns true only when
        // that setting differs from its previous call.
        boolean isLandScape = lockOrientation(); // true if the orientation of ARC app changes
        if (!isLandScape) {
            // No need to open camera if the orientation of ARC app changes,
            // onConfigurationChanged() opens it then.
            openCamera();
        }

    }

    /**
     * Get the preview size according to lcd/encoder-size ratio and supported size ratio
     *
     * @return
     */
    private ArcSize getPreviewArcSize() {
        // get encoder size
        ArcSize encoderSize = getEncoderResolution();
        // the actual preview size on screen
        ArcSize bestPreviewSize = adjustSurfaceByEncoderSize(encoderSize.getWidth(), encoderSize.getHeight());

        // Chains three steps: the encoder resolution, then the surface size that keeps its aspect
        // ratio (which also resizes the surface), then the supported camera size nearest to that.
        // The result is stored in mPreviewArcSize for transformRect.
        List<ArcSize> supportPreviewSize = mArcCameraEx.getSupportPreviewSize();
        ArcSize previewSize = getOptimalPreviewSize(supportPreviewSize, bestPreviewSize.getWidth(), bestPreviewSize.getHeight());
        mPreviewArcSize = previewSize;
        return previewSize;
    }

    /**
     * open camera
     */
    private void openCamera() {
        // Returns early without camera permission; once it is granted, the next onResume or
        // onConfigurationChanged opens the camera. Exceptions are caught and only logged, so a
        // failed open leaves the preview empty.
        try {
            if (!checkCameraPermission()) {
                return;
            }
            // 设置Surface可见
            getSurface().setVisibility(View.VISIBLE);

            // Below API 23 permissions are granted at install time, so only newer devices depend
            // on mIsCameraPermission, which checkCameraPermission has just refreshed.
            if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && mIsCameraPermission)
                    || (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)) {
                // conditions:
                // api below 23, or api 23 and higher with the camera permission
                if (mArcCameraEx != null) {
                    if (mCameraRecorder != null) {
                        // Attaching the engine's renderer before opening sends the camera frames
                        // to the streaming engine, which draws the preview on the Surface it
                        // received in surfaceChanged.
                        mArcCameraEx.setRender(mCameraRecorder.getArcRender());
                    }
                    // open camera
                    ArcSize previewSize = getPreviewArcSize();
                    Log.d(TAG, "----surfaceCreated() previewSize=" + previewSize.toString());

                    int fps = SettingDataCenter.getInstance().getFps();
                    // A nonzero result is shown as a toast through CameraHelper and no preview
                    // starts. A zero result opens the preview rotated to the current display
                    // rotation in degrees.
                    int res = mArcCameraEx.openCamera(previewSize.getWidth(), previewSize.getHeight(), fps);
                    if (res != 0) {
                        ToastUtil.showToast(CameraHelper.getInfo(res));
                    } else  {
                        Display display = ((WindowManager) this.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
                        int orientation = getCameraOrientation(display);
                        mArcCameraEx.openPreview(orientation);
                    }
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "openCamera error e=" + e.getMessage());
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Reopens the camera because onResume skipped it when the orientation setting had just
        // changed, then updates the display rotation. This relies on initCamera having set
        // mArcCameraEx in onCreate.
        openCamera();

        // adjust the display to 0°, 90°, 180° and 270°
        Display display = ((WindowManager) this.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        int orientation = getCameraOrientation(display);
        mArcCameraEx.setCameraDisplayOrientation(orientation);

        Log.d(TAG, "----onConfigurationChanged() orientation:" + orientation);
    }

    /**
     * on destroy
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes filter 257 from the engine's filter controller; this is the same id that
        // setBrightnessLevel adds.
        if (mScreenOrientationListener != null) {
            mScreenOrientationListener.disable();
        }
        // remove the brightness filter
        mCameraRecorder.getFiltersController().removeFilter(257);
    }

    /**
     * Initialize the camera
     */
    private void initCamera() {
        Log.d(TAG, "initCamera()");
        mArcCameraEx = ArcCameraEx.getInstance(this);
        // Facing type 0 is the back camera; setCameraTorch treats 1 as the front one.
        mArcCameraEx.SetCameraFacingType(0); // back camera
    }

    /**
     * Initialize engine
     */
    private void initEngine() {
        Log.d(TAG, "initEngine()");
        mCameraRecorder = ArcStreaming.getInstance();
        mCameraRecorder.validate(this, "YOUR_ID", "YOUR_KEY", "YOUR_SECRET");

        mSurfaceView = getSurface();
        // The surface callbacks tie the engine to the view. surfaceChanged hands the engine the
        // new size and Surface; surfaceDestroyed releases the camera and the engine surface before
        // the subclass hook runs.
        mSurfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                Log.i(TAG, "----surfaceCreated() in mArcCameraEx=\n" + mArcCameraEx);
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                Log.i(TAG, "----surfaceChanged() width=" + width + ", height=" + height);
                // The subclass hook runs before the engine is given the new size.
                onSurfaceChange();
                if (mCameraRecorder != null) {
                    mCameraRecorder.surfaceChanged(width, height);
                    // set the preview surface, where actual render happens
                    mCameraRecorder.setPreviewSurface(mSurfaceView.getHolder().getSurface(), width, height);
                    // update camera's facing type on the camera render
                    mCameraRecorder.setFacingType(mArcCameraEx.getCameraFacingType());
                }
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                Log.i(TAG, "----surfaceDestroyed() in");
                if (mArcCameraEx != null) {
                    // Once released here, the camera has to be reopened through openCamera, which
                    // onResume does.
                    mArcCameraEx.releaseCamera();
                }
                if (mCameraRecorder != null) {
                    mCameraRecorder.surfaceDestory();
                }
                onSurfaceDestroy();
            }
        });

        int cameraType = 1;
        // set the streaming source type
        mCameraRecorder.setSourceType(cameraType);
        // set the listener
        mCameraRecorder.setNotifyListener(this);
    }

    protected void enableAudioMute(boolean isMute) {
        // The flag is kept so that startPush and startRecord reapply it to the engine when a new
        // session starts.
        mIsAudioMute = isMute;
        mCameraRecorder.enableAudioMute(isMute);
    }

    protected void setFocusArea(PointF pointF, int surfaceWidth, int surfaceHeight) {
        if (mArcCameraEx != null) {
            try {
                // A RuntimeException from the camera is logged and ignored, so a focus tap while
                // the camera cannot focus does nothing.
                mArcCameraEx.setFocusAreas(pointF, surfaceWidth, surfaceHeight);
            } catch (RuntimeException e) {
                Log.e(TAG, "setFocusArea error e=" + e.getMessage());
            }
        }
    }

    /**
     * Set watermark
     *
     * @param bitmap param: bitmap; null : no watermark
     * @param rect param: offset; null : no watermark
     */
    protected void setWaterMark(Bitmap bitmap, Rect rect) {
        // A null bitmap or rect clears the mark by giving the engine a 1×1 bitmap at the origin
        // rather than null.
        if (bitmap == null || rect == null) {
            Bitmap emptyBitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
            Rect emptyRect = new Rect(0, 0, 1, 1);
            if (mCameraRecorder != null) {
                mCameraRecorder.setWaterMark(emptyBitmap, emptyRect);
            }
            return;
        }

        // for debug display
        if (bitmap != null && rect != null) {
            Log.d(TAG, "setWaterMark() bitmap=" + bitmap
                    + ", rect=" + rect.toShortString()
                    + "，" + " w=" + bitmap.getWidth() + ", h=" + bitmap.getHeight());
        }

        if (mCameraRecorder != null) {
            // transformRect changes the caller's Rect in place and returns the same object.
            mCameraRecorder.setWaterMark(bitmap, transformRect(rect)); //transform the offset's unit on the screen to its actual unit
        }
    }

    /**
     * Transform screen offset to actual offset
     *
     * @param rect
     * @return
     */
    private Rect transformRect(Rect rect) {
        Log.d(TAG, "transformRect() rect=" + rect.toShortString());
        // preview size ratio
        int windowWidth = getWindowManager().getDefaultDisplay().getWidth();
        int windowHeight = getWindowManager().getDefaultDisplay().getHeight();
        // Finds the first supported size with an edge equal to the screen's short side, or else
        // takes the screen's own size. The watermark rect is scaled from that size to the real
        // preview size mPreviewArcSize.
        ArcSize previewArcSize = getScreenPreviewSize(mArcCameraEx.getSupportPreviewSize(), Math.min(windowWidth, windowHeight));
        // When no supported size shares an edge with the screen's short side, the screen itself,
        // long edge first, becomes the reference size.
        if (previewArcSize == null) {
            previewArcSize = new ArcSize(Math.max(windowWidth, windowHeight), Math.min(windowWidth, windowHeight));
        }

        float widthRatio = (float) mPreviewArcSize.getWidth() / previewArcSize.getWidth();
        float heightRatio = (float) mPreviewArcSize.getHeight() / previewArcSize.getHeight();

        float zoomRatio = (float) Math.min(mPreviewArcSize.getWidth(), mPreviewArcSize.getHeight())
                / Math.min(previewArcSize.getWidth(), previewArcSize.getHeight());
        int orientation = getResources().getConfiguration().orientation;
        int watermarkWidth = (int) ((rect.right - rect.left) * zoomRatio);
        int watermarkHeight = (int) ((rect.bottom - rect.top) * zoomRatio);

        // Both orientations scale left and top by heightRatio, and any other orientation value
        // leaves them unscaled. Width and height are scaled by zoomRatio, the ratio of the short
        // edges.
        if (Configuration.ORIENTATION_LANDSCAPE == orientation) {
            rect.left = (int) (rect.left * heightRatio);
            rect.top = (int) (rect.top * heightRatio);
        } else if (Configuration.ORIENTATION_PORTRAIT == orientation) {
            rect.left = (int) (rect.left * heightRatio);
            rect.top = (int) (rect.top * heightRatio);
        }

        // keep the watermark inside the preview bounds
        rect.right = rect.left + watermarkWidth;
        rect.bottom = rect.top + watermarkHeight;
        if (rect.left < 0) {
            rect.left = 0;
        }
        if (rect.top < 0) {
            rect.top = 0;
        }
        // The bounds depend on the current orientation: landscape uses the preview's width×height,
        // and portrait swaps them, so a 1280×720 preview limits a portrait rect to 720 wide and
        // 1280 high.
        int width;
        if (Configuration.ORIENTATION_LANDSCAPE == orientation) {
            width = mPreviewArcSize.getWidth();
        } else {
            width = mPreviewArcSize.getHeight();
        }
        int height;
        if (Configuration.ORIENTATION_LANDSCAPE == orientation) {
            height = mPreviewArcSize.getHeight();
        } else {
            height = mPreviewArcSize.getWidth();
        }

        if (rect.right > width) {
            rect.right = width;
        }
        if (rect.bottom > height) {
            rect.bottom = height;
        }
        Log.d(TAG, "transformRect() rect=" + rect.toShortString());
        return rect;
    }

    protected void enableAutoFocus(boolean isAuto) {
        if (mCameraRecorder != null) {
            mArcCameraEx.enableAutoFoucs(isAuto);
        }
    }

    /**
     * set brightness level
     *
     * @param value brightness level
     */
    protected void setBrightnessLevel(int value) {
        if (mCameraRecorder != null) {
            // add brightness filter
            if (!mIsBrightnessFilterAdded){
                int res = mCameraRecorder.getFiltersController().addFilter(257);
                Log.d(TAG, "setBrightnessLevel() res=" + res);
                mIsBrightnessFilterAdded = (res == 0);
            }

            mCameraRecorder.getFiltersController().setBrightnessLevel(value);
        }
    }

    /**
     * Update camera facing (front/back)
     *
     * @param cameraFacing
     */
    protected void setCameraFacing(int cameraFacing) {
        Log.d(TAG, "setCameraFacing() cameraFacing=" + cameraFacing);
        // The argument is only logged; switchCamera chooses the new camera. The engine is then
        // told its facing type and given the renderer again, so the new camera's frames reach it.
        mArcCameraEx.switchCamera();
        mCameraRecorder.setFacingType(mArcCameraEx.getCameraFacingType());
        mArcCameraEx.setRender(mCameraRecorder.getArcRender());
    }

    /**
     * set camera torch status
     *
     * @param open true : open false : close
     */
    protected void setCameraTorch(boolean open) {
        // Facing type 1 gets a toast and no torch change.
        if (mArcCameraEx.getCameraFacingType() == 1) { // front camera
            Toast.makeText(this, "前置摄像头禁止开关闪关灯！", Toast.LENGTH_SHORT).show();
        } else {
            mArcCameraEx.setTorchState(open);
        }
    }

    /**
     * Get the first supported preview size with an edge equal to w
     *
     * @param sizes supported size list
     * @param w screen width (do not consider rotation angle)
     * @return
     */
    private ArcSize getScreenPreviewSize(List<ArcSize> sizes, int w) {
        Log.d(TAG, "getScreenPreviewSize() sizes" + sizes.size() + ", w=" + w);
        // Returns the first size in list order with either edge equal to w, or null when none
        // matches. For example, w=1080 matches whichever of 1920×1080 or 1440×1080 comes first.
        for (ArcSize previewArcSize : sizes) {
            if (w == previewArcSize.getWidth() || w == previewArcSize.getHeight()) {
                return previewArcSize;
            }
        }
        return null;
    }

    /**
     * Get the optimal preview size
     *
     * @param sizes list of supported preview size
     * @param w expected preview width
     * @param h expected preview height
     * @return
     */
    private ArcSize getOptimalPreviewSize(List<ArcSize> sizes, int w, int h) {
        // The request is normalized to long edge first, while supported sizes are compared as
        // width and width/height, so a portrait request of 1080×1920 looks for 1920×1080. A null
        // list gives null.
        int longEdge;
        int shortEdge;
        if (h > w) {
            longEdge = h;
            shortEdge = w;
        } else {
            longEdge = w;
            shortEdge = h;
        }
        double targetRatio = (double) longEdge / shortEdge;
        if (sizes == null) {
            return null;
        }

        ArcSize optimalSize = null;
        // strict compare
        for (ArcSize arcSize : sizes) {
            if (arcSize.getWidth() == longEdge && arcSize.getHeight() == shortEdge) {
                optimalSize = arcSize;
                break;
            }
        }
        if (optimalSize == null) {
            // Loose mode keeps the size whose width/height ratio is nearest the target; -1 marks
            // "nothing chosen yet", since a real difference is never negative. Example: a
            // 2040×1080 target (ratio about 1.889) with 1440×1080, 1280×720 and 1920×1080.
            // 1440×1080 is off by about 0.556, and the other two are off by the same amount
            // because both are 16/9, so the tie goes to the wider 1920×1080.
            double minDiff = -1D;
            BigDecimal unsetMinDiff = new BigDecimal(minDiff);
            // loose mode
            for (ArcSize size : sizes) {
                double ratio = (double) size.getWidth() / size.getHeight();
                BigDecimal minBigD = new BigDecimal(minDiff);
                if (minBigD.compareTo(unsetMinDiff) == 0) {
                    minDiff = Math.abs(targetRatio - ratio);
                    optimalSize = size;
                } else {
                    double tmpMin = Math.abs(targetRatio - ratio);
                    BigDecimal tmpMinBigD = new BigDecimal(tmpMin);
                    // A BigDecimal built from a double holds that double's exact value, so 0 means
                    // identical doubles and a result above 0 means the new size is strictly
                    // closer.
                    int compResult = minBigD.compareTo(tmpMinBigD);
                    if (compResult == 0) {
                        // same ratio difference: prefer the wider size
                        if (size.getWidth() > optimalSize.getWidth()) {
                            optimalSize = size;
                        }
                    } else if (compResult > 0) {
                        minDiff = tmpMin;
                        optimalSize = size;
                    }
                }
            }
        }
        return optimalSize;
    }

    @Override
    public boolean onInfo(final int mainCode, final int subCode) {
        // Handling is posted to the UI thread because the hooks and dialogs touch views; main
        // codes other than the three below are only logged.
        Log.d(TAG, "mainCode=" + mainCode + ", subCode=" + subCode + ", currentThread=" + Thread.currentThread());
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                switch (mainCode) {
                    case CameraTypes.MEDIA_CONNECTED: // push started
                        // A successful connection resets the reconnect budget, so each later
                        // outage gets up to mMaxReconnectCount attempts.
                        mForceToReconnectCount = 0;
                        dismissLoadingDialog();
                        onStartPush();
                        break;
                    case CameraTypes.MP4RECODER_INFO_START: // record started
                        dismissLoadingDialog();
                        onStartRecord();
                        break;
                    case CameraTypes.MP4RECODER_INFO_SAVED_SUCCESS: // record file finished
                        // The thumbnail work runs on an I/O thread (subscribeOn) and the results
                        // are delivered on the main thread (observeOn). A null thumbnail throws
                        // inside map, which sends the chain to onError, so a file without a
                        // readable frame counts as a failed recording. On success the PNG is
                        // written to sdcard/temp/ with the recording's base name, and the MP4 is
                        // passed to the media scanner.
                        Observable.just("")
                                .map(new Func1<String, String>() {
                                    @Override
                                    public String call(String s) {
                                        String videoFileStr = GlobalConstant.RECORD_VIDEO_PATH + mFileName + ".mp4";
                                        File file = new File(videoFileStr);
                                        Log.d(TAG, "MSG_RECORD_SUCCESS file.exists=" + file.exists() + ", currentThread=" + Thread.currentThread());
                                        Bitmap bitmap = FileUtil.getVideoThumb(videoFileStr);
                                        if (bitmap == null) {
                                            throw new RuntimeException("bitmap=null, 录制失败");
                                        } else {
                                            FileUtil.saveBitmap(bitmap, "sdcard/temp/", mFileName + ".png");
                                            refreshSystemPath(videoFileStr);
                                        }
                                        return videoFileStr;
                                    }
                                })
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribeOn(Schedulers.io())
                                .subscribe(new Subscriber<String>() {
                                    @Override
                                    public void onCompleted() { }

                                    @Override
                                    public void onError(Throwable e) {
                                        Log.e(TAG, "MSG_RECORD_SUCCESS 录制失败" + e.getMessage());
                                        ToastUtil.showToast("录制失败");
                                        unlockScreenOrientation();
                                        onRecordError();
                                    }

                                    @Override
                                    public void onNext(String videoFileStr) {
                                        unlockScreenOrientation();
                                        onRecordSuccess();
                                        dismissLoadingDialog();
                                    }
                                });
                        break;
                }
            }
        });
        return false;
    }

    /**
     * Refresh system path so that the generated mp4 can be retrieved in the system video folder
     */
    private void refreshSystemPath(String path) {
        // The scan runs asynchronously; the listener only logs when it completes, which may be
        // after this method has returned.
        Log.d(TAG, "refreshSystemPath() path=" + path);
        File file = new File(path);
        Log.d(TAG, "refreshSystemPath() file.exists()=" + file.exists());
        String[] strings = {path};
        String[] mimeTypes = {"video/mp4"};
        MediaScannerConnection.OnScanCompletedListener onScanCompletedListener = new MediaScannerConnection.OnScanCompletedListener() {
            @Override
            public void onScanCompleted(String path, Uri uri) {
                Log.d(TAG, "onScanCompleted() path=" + path);
            }
        };
        // Put the newly generated file into the media store so that it can be found
        MediaScannerConnection.scanFile(this, strings, mimeTypes, onScanCompletedListener);
        Log.d(TAG, "refreshSystemPath() END");
    }

    @Override
    public boolean onInfoEx(int mainInfoId, int subInfoId, final int value1, final long value2, final float value3) {
        // Both cases hand the values to the UI thread. value1 and value2 become onSpeedChange's
        // totalVideo and totalSize, and value3 is the ratio mapped by getRateType. The method
        // returns false for every code.
        switch (mainInfoId) {
            case CameraTypes.MEDIA_INFO_SENDDATA_SPEED: // speed statistics
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onSpeedChange(value1, value2);
                    }
                });
                break;
            case CameraTypes.MEDIA_INFO_SENDDATA_RATIO: // bandwidth rate
                RateType rateType = getRateType(value3);
                // Listeners hear about the rate only when the level changes, not on every report;
                // speed reports (MEDIA_INFO_SENDDATA_SPEED) are forwarded every time.
                if (mRateType != rateType) {
                    mRateType = rateType;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            onRateChange(mRateType);
                        }
                    });
                }
                break;
        }
        return false;
    }

    private RateType getRateType(float rate) {
        RateType rateType;
        // Thresholds: 0.97 gives GREEN, 0.7 gives YELLOW and 0.3 gives RED; exactly 0.95 or 0.5
        // falls in the higher level.
        if (rate >= 0.95) {
            rateType = RateType.GREEN;
        } else if (rate >= 0.5) {
            rateType = RateType.YELLOW;
        } else {
            rateType = RateType.RED;
        }
        return rateType;
    }

    @Override
    public boolean onError(final int mainCode, int subCode) {
        Log.e(TAG, "onError() mainCode=" + mainCode + ", msg=" + ErrorUtil.getErrorMsg(mainCode));
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mainCode == CameraTypes.MEDIA_ERR_SENDDATA) { // reconnecting
                    // The reconnect is delayed 2 seconds. MainHandler removes queued duplicates of
                    // this message, so a burst of errors leads to one attempt. A report that
                    // arrives after stopPush() queues nothing.
                    if (mIsPushing && mForceToReconnectServer) {
                        mHandler.sendEmptyMessageDelayed(MainHandler.MSG_RECORD_FORCERECONNECT, 2000);
                        ToastUtil.showToast("当前网络不稳定，正在断线重连");
                    }
                } else {
                    // Every other engine error goes to the subclass hook with its code unchanged.
                    onError(mainCode);
                }
            }
        });
        return false;
    }

    /**
     * Get the encoding resolution from the settings
     * @return
     */
    private ArcSize getEncoderResolution() {
        // The setting is split on the multiplication sign, so "1280×720" gives 1280 and 720.
        // Landscape keeps that order and portrait swaps it to 720×1280. A value without the sign,
        // or with non-numeric parts, throws.
        String encoderResolution = SettingDataCenter.getInstance().getResolution();
        String []arr = encoderResolution.split("×");
        int width = Integer.parseInt(arr[0]);
        int height = Integer.parseInt(arr[1]);

        ArcSize arcSize;
        if (isScreenLandScape()) {
            arcSize = new ArcSize(width, height);
        } else {
            arcSize = new ArcSize(height, width);
        }
        return arcSize;
    }

    /**
     * init media (set audio/video parameters)
     * resource related api must be called in certain sequence
     * full-screen:
     * ---setClipInfo()
     * ---setVideoInfo()
     * ---setAudioInfo()
     * ---initMediaSource()
     * ... pushing or recording
     * ---stopPush/Record()
     * ---deInitMediaSource()
     */
    private int initMediaSource() {

        lockScreenOrientation();

        // Called by both startPush and startRecord. The early return lets the second caller reuse
        // the source already configured for the first, with the settings that were in force at
        // that time.
        if (mIsMediaTrackInited) {
            return 0;
        }

        ArcSize encoderSize = getEncoderResolution();

        int encoderWidth = encoderSize.getWidth();
        int encoderHeight = encoderSize.getHeight();

        int fps = SettingDataCenter.getInstance().getFps();
        // The code-rate setting is multiplied by 1000, so a setting of 800 becomes 800000.
        int codeRate = SettingDataCenter.getInstance().getCodeRate() * 1000;
        Log.d(TAG, "initMediaSource() codeRate=" + codeRate
                + ", encoderWidth=" + encoderWidth + ", encoderHeight=" + encoderHeight);

        // set clip info
        int res = 0;
        // The steps run in the order listed above. Each nonzero result is reported through onError
        // and returned, leaving mIsMediaTrackInited false so the next call starts over.
        res = mCameraRecorder.setClipInfo(1, 0, encoderWidth, encoderHeight, 0, 0, true, true);
        if (res != 0) {
            onError(res);
            return res;
        }

        // set output video info
        res = mCameraRecorder.setVideoInfo(CameraTypes.RECORD_CODEC_TYPE_H264, 0, encoderWidth, encoderHeight, fps, codeRate, 0);
        if (res != 0) {
            onError(res);
            unlockScreenOrientation();
            return res;
        }

        // set output audio info
        res = mCameraRecorder.setAudioInfo(CameraTypes.RECORD_CODEC_TYPE_AAC, 0, 1, 16, 0, 44100, 64000);
        if (res != 0) {
            onError(res);
            return res;
        }

        // Initialize resources for all media sources and output
        res = mCameraRecorder.initMediaSource();

        if (res != 0) {
            onError(res);
            // After a failed engine initMediaSource, the engine is told to release whatever was
            // partly set up, and the flag stays false.
            mCameraRecorder.deInitMediaSource();
            return res;
        }

        mIsMediaTrackInited = true;
        return res;
    }

    /**
     * push click event (judge runtime permission and whether url is empty)
     */
    public void clickStartPush() {
        // Returns without pushing when a permission dialog is shown. The user has to tap again
        // after granting, because onRequestPermissionsResult does not start the push.
        if (requestCameraAndAudioPermission()) {
            startPush();
        }
    }

    /**
     * Start pushing
     *
     */
    private void startPush() {
        Log.d(TAG, "startPush()");
        if (!mIsPushing) {
            // The media source is set up before the URL is checked, so an empty URL releases it
            // again unless a recording is using it.
            String pushUrl = getPushUrl();
            int error = initMediaSource();
            if (error != 0) {
                unlockScreenOrientation();
                return;
            }
            // prevent empty url
            if (TextUtils.isEmpty(pushUrl)) {
                if (!mIsRecording) {
                    deInitMediaSource();
                }
                unlockScreenOrientation();
                onError(ERROR_PUSH_URL_IS_EMPTY);
                return;
            }

            // set client buffer time before push
            int bufferTime = SettingDataCenter.getInstance().getBuffer();
            // forceReconnect repeats this step with the then-current buffer setting before
            // restarting the stream.
            mCameraRecorder.setPublishDelayedTime(bufferTime);

            mCameraRecorder.enableAudioMute(mIsAudioMute);
            int res = mCameraRecorder.startLiveStreaming(pushUrl); // *** important ***
            if (res != 0) {
                // A recording still uses the media source; onError may stop it, which releases it.
                if (!mIsRecording) {
                    deInitMediaSource();
                }
                onError(res);

                mCameraRecorder.stopLiveStreaming();
                unlockScreenOrientation();
                return;
            }

            // The loading dialog stays until MEDIA_CONNECTED reaches onInfo. mIsPushing is already
            // true in the meantime, so send errors during connection can trigger reconnects.
            showLockableLoadingDialog();
            mIsPushing = true;
            mForceToReconnectServer = true;
        }
    }

    /**
     * Stop pushing
     *
     */
    public void stopPush() {
        if (mIsPushing) {
            // Reconnect messages that are already queued are removed as well, so none fires after
            // the stop.
            Log.d(TAG, "stopPush()");
            if (mCameraRecorder != null) {
                mCameraRecorder.stopLiveStreaming();
                if (!mIsRecording) {
                    deInitMediaSource();
                }
            }
            mIsPushing = false;
            mForceToReconnectServer = false;
            mHandler.removeMessages(MainHandler.MSG_BLINK_TEXT);
            mHandler.removeMessages(MainHandler.MSG_RECORD_FORCERECONNECT);
            unlockScreenOrientation();
            onStopPush();
        }
    }

    /**
     * Record on runtime permission
     *
     */
    public void clickStartRecord() {
        // Needs camera, audio and storage. When any is missing, at most one dialog is requested
        // and the method returns without recording.
        if (requestPermission()) {
            startRecord();
        }
    }

    /**
     * Recording
     *
     */
    private void startRecord() {
        Log.d(TAG, "startRecord()");
        if (!mIsRecording) {
            // initialize resources for source and output
            int error = initMediaSource();
            if (error != 0) {
                unlockScreenOrientation();
                return;
            }

            int res;
            // The engine writes into RECORD_VIDEO_PATH under the name from buildRecordFileName;
            // that same name is used later to find the .mp4 and to write the .png thumbnail.
            String filePath = GlobalConstant.RECORD_VIDEO_PATH;
            Log.d(TAG, "startRecord() filePath=" + filePath);
            mFileName = buildRecordFileName();
            if (mCameraRecorder != null) {
                mCameraRecorder.enableAudioMute(mIsAudioMute);
                res = mCameraRecorder.startRecord(filePath, mFileName); // *** important ***
                if (res != 0) {
                    onError(res);

                    mCameraRecorder.stopRecord();
                    unlockScreenOrientation();
                    return;
                }
            }
            // The loading dialog is dismissed when MP4RECODER_INFO_START reaches onInfo.
            mIsRecording = true;
            showLockableLoadingDialog();
        }
    }

    /**
     * Build recording file name
     *
     * @return fileName
     */
    private String buildRecordFileName() {
        String pushUrl = SettingDataCenter.getInstance().getPushUrl();
        ChannelData channelData = (ChannelData) SettingDataCenter.getInstance().mMap.get(SettingDataCenter.KEY_PUSH_URL);
        channelData.getDesc(pushUrl);

        // The name depends only on the current time to the second: arclive_ followed by 14 digits
        // from year to second. Two recordings started within the same second get the same name.
        String dateStr = DateUtil.getDateStrFromMillions(System.currentTimeMillis(), "yyyyMMddHHmmss");
        String fileName = "arclive_" + dateStr;
        Log.d(TAG, "buildRecordFileName() fileName=" + fileName);
        return fileName;
    }

    /**
     * Stop recording
     *
     */
    public void stopRecord() {
        Log.d(TAG, "stopRecord()");
        // The saved-file notice comes later through onInfo as MP4RECODER_INFO_SAVED_SUCCESS. There
        // the thumbnail and media scan are done, and onRecordSuccess or onRecordError is called.
        if (mIsRecording) {
            if (mCameraRecorder != null) {
                mCameraRecorder.stopRecord();
                if (!mIsPushing) { // not pushing either
                    deInitMediaSource();
                }
            }
            mIsRecording = false;
        }
    }

    /**
     * Destruct resources of input/output media
     * called when neither pushing nor recording
     */
    private void deInitMediaSource() {
        Log.d(TAG, "deInitMediaSource()");
        // Clearing the flag makes the next initMediaSource apply the current resolution, fps and
        // code-rate settings again.
        mCameraRecorder.deInitMediaSource();
        mIsMediaTrackInited = false;
    }

    /**
     * Pause recording
     *
     */
    protected void pauseRecord() {
        Log.d(TAG, "pauseRecord() ");
        // The resume flag is set even when nothing is running, while the engine is paused only
        // when pushing or recording is active.
        mNeedResumeRecording = true;
        if (mIsRecording | mIsPushing) {
            Log.d(TAG, "pauseRecord() worked");
            mCameraRecorder.pauseRecord();
        }
    }

    /**
     * Recover recording
     *
     */
    protected void resumeRecord() {
        Log.d(TAG, "resumeRecord() ");
        // Calls the engine only after pauseRecord, then clears the flag so a second resume does
        // nothing.
        if (mNeedResumeRecording) {
            Log.d(TAG, "resumeRecord() worked");
            mCameraRecorder.resumeRecord();
            mNeedResumeRecording = false;
        }
    }

    private void forceReconnect() {
        // Runs from MainHandler on the UI thread. It stops the stream, waits 500 ms and starts
        // again with the current push URL and buffer time. A nonzero start result goes to onError
        // and the stream is stopped again; MainHandler counts the attempt after this returns,
        // whatever the result.
        if (mCameraRecorder != null) {
            Log.d(TAG, "forceReconnect()");
            if (mCameraRecorder != null) {
                mCameraRecorder.stopLiveStreaming();
            }

            // wait a moment before restarting the stream
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            String pushUrl = getPushUrl();
            int bufferTime = SettingDataCenter.getInstance().getBuffer();
            mCameraRecorder.setPublishDelayedTime(bufferTime);
            int res = mCameraRecorder.startLiveStreaming(pushUrl);

            if (res != 0) {
                onError(res);

                mCameraRecorder.stopLiveStreaming();
                unlockScreenOrientation();
                return;
            }
        }
    }

    /**
     * Judge whether the resolution size is landscape
     *
     * @return true - landscape false -portrait
     */
    public boolean isScreenLandScape() {
        // The configuration orientation is only logged. The result is the landscape setting, so it
        // reports the chosen stream orientation even before the requested orientation has taken
        // effect.
        Configuration configuration = this.getResources().getConfiguration();
        int ori = configuration.orientation; //获取屏幕方向
        Log.d(TAG, "isScreenLandScape ori:" + ori);
        return SettingDataCenter.getInstance().isLandscape();
    }

    protected boolean showError(int err) {
        boolean isNeedToShowError = true;
        Log.d(TAG, "ShowError res = " + err);
        // Every nonzero code except ERROR_PUSH_URL_IS_EMPTY gets a toast, and codes 40021 to 40031
        // inclusive also return false. For example, 40025 shows a toast and returns false, while
        // 401 shows nothing and returns true.
        if (err != 0 && err != ERROR_PUSH_URL_IS_EMPTY) {
            Toast.makeText(this, ErrorUtil.getErrorMsg(err), Toast.LENGTH_SHORT).show();
        }
        if (40021 <= err && err <= 40031) {
            Log.d(TAG, "==== ShowError res = " + err);
            isNeedToShowError = false;
        }

        return isNeedToShowError;
    }

    /**
     * lock orientation according to the settings
     *
     * @return true: the orientation setting changed since the last call
     * false: the orientation setting is unchanged
     */
    protected boolean lockOrientation() {
        boolean isLandScape = SettingDataCenter.getInstance().isLandscape();
        Log.d(TAG, "----lockOrientation() mIsLastLandscape:" + mIsLastLandscape + ", isLandScape:" + isLandScape + " " + (mIsLastLandscape ^ isLandScape));
        // lock screen orientation
        if (isLandScape) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // The XOR is true only when the setting differs from the one seen last. For example, the
        // first call with landscape set returns true, and the next call with the same setting
        // returns false.
        if (mIsLastLandscape ^ isLandScape) {
            mIsLastLandscape = isLandScape;
            return true;
        } else {
            return false;
        }
    }

    /**
     * Only logs; the orientation is locked by lockOrientation()
     */
    @Deprecated
    protected void lockScreenOrientation() {
        Log.d(TAG, "lockScreenOrientation()");
    }

    /**
     * Only logs; the orientation is locked by lockOrientation()
     */
    @Deprecated
    protected void unlockScreenOrientation() {
        Log.d(TAG, "unlockScreenOrientation()");
    }

    /**
     * Check runtime permissions
     */
    private boolean checkCameraPermission() {
        // Only checks and shows no dialog, so openCamera on resume never prompts; onCreate has
        // already asked.
        mIsCameraPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                == PackageManager.PERMISSION_GRANTED;
        return mIsCameraPermission;
    }

    /**
     * Check runtime permission
     */
    private boolean checkCameraAndStoragePermission() {
        // Refreshes all three cached flags and returns true only when camera, audio and storage
        // are all granted; like checkCameraPermission, it shows no dialog.
        mIsCameraPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                == PackageManager.PERMISSION_GRANTED;
        mIsAudioPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO)
                == PackageManager.PERMISSION_GRANTED;
        mIsStoragePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED;
        return mIsCameraPermission && mIsAudioPermission && mIsStoragePermission;
    }

    /**
     * Request camera permission
     * @return
     */
    private boolean requestCameraPermission() {
        // Returns the state at call time; a grant made in the dialog arrives only in
        // onRequestPermissionsResult, after this has already returned false.
        Log.d(TAG, "requestCameraPermission()");
        // Check camera permission
        mIsCameraPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                == PackageManager.PERMISSION_GRANTED;
        if (!mIsCameraPermission) { // not obtain permission
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA},
                    MY_PERMISSIONS_REQUEST_CAMERA); // result arrives in onRequestPermissionsResult
        }
        return mIsCameraPermission;
    }

    /**
     * Request storage permission
     * @return
     */
    protected boolean requestStoragePermission() {
        // Returns the current storage grant and, if it is missing, shows the dialog under
        // MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE.
        Log.d(TAG, "requestStoragePermission()");
        // Check storage permission
        mIsStoragePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED;
        if (!mIsStoragePermission) { // permission not granted
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE); // result arrives in onRequestPermissionsResult
        }
        return mIsStoragePermission;
    }


    /**
     * Request camera and audio permission
     * @return
     */
    private boolean requestCameraAndAudioPermission() {
        Log.d(TAG, "requestCameraAndAudioPermission()");
        // Check the camera permission
        mIsCameraPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                == PackageManager.PERMISSION_GRANTED;
        mIsAudioPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO)
                == PackageManager.PERMISSION_GRANTED;
        // One dialog covers both permissions only when both are missing. Otherwise only the
        // missing one is requested under its own code, so onRequestPermissionsResult reads index 0
        // for it. The return value is true only when both were already granted.
        if (!mIsCameraPermission && !mIsAudioPermission) { // both permissions are missing
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO},
                    MY_PERMISSIONS_REQUEST_CAMERA_AND_AUDIO); // result arrives in onRequestPermissionsResult
        } else {
            if (!mIsCameraPermission) { // missing camera permission
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA},
                        MY_PERMISSIONS_REQUEST_CAMERA);
            } else if (!mIsAudioPermission) { // missing audio(audio recording) permission
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO},
                        MY_PERMISSIONS_REQUEST_AUDIO);
            }
        }
        return mIsCameraPermission && mIsAudioPermission;
    }

    /**
     * Request storage & camera & audio permission
     * @return
     */
    private boolean requestPermission() {
        Log.d(TAG, "requestCameraAndAudioPermission()");
        // Check the camera, audio-recording and storage permission
        mIsCameraPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                == PackageManager.PERMISSION_GRANTED;
        mIsAudioPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO)
                == PackageManager.PERMISSION_GRANTED;
        mIsStoragePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED;
        // The combined request happens only when all three are missing; otherwise only the first
        // missing one, in the order camera, audio, storage, is requested. For example, with camera
        // granted and audio and storage missing, only audio is asked now and storage on the next
        // tap.
        if (!mIsCameraPermission && !mIsAudioPermission && !mIsStoragePermission) { // all three permissions are missing
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.CAMERA,
                            Manifest.permission.RECORD_AUDIO,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    MY_PERMISSIONS_REQUEST_C_A_S); // result arrives in onRequestPermissionsResult
        } else {
            if (!mIsCameraPermission) { // missing camera permission
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA},
                        MY_PERMISSIONS_REQUEST_CAMERA);
            } else if (!mIsAudioPermission) { // missing audio (audio recording) permission
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO},
                        MY_PERMISSIONS_REQUEST_AUDIO);
            } else if (!mIsStoragePermission) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE);
            }
        }
        return mIsCameraPermission && mIsAudioPermission && mIsStoragePermission;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Single-permission codes read index 0, and combined codes read camera at 0, audio at 1
        // and storage at 2, matching the array order in the requests. An empty grantResults, as
        // when the request is interrupted, makes every flag read here false. A grant here does not
        // start the camera, push or record.
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_CAMERA: {
                Log.d(TAG, "onRequestPermissionsResult() CAMERA = " + hasPermission(grantResults));
                mIsCameraPermission = hasPermission(grantResults);
                if (!mIsCameraPermission) {
                    ToastUtil.showToast("请开启camera权限");
                }
                break;
            }

            case MY_PERMISSIONS_REQUEST_AUDIO: {
                Log.d(TAG, "onRequestPermissionsResult() AUDIO = " + hasPermission(grantResults));
                mIsAudioPermission = hasPermission(grantResults);
                if (!mIsAudioPermission) {
                    ToastUtil.showToast("请开启录音权限");
                }
                break;
            }

            case MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE: {
                Log.d(TAG, "onRequestPermissionsResult() STORAGE = " + hasPermission(grantResults));
                mIsStoragePermission = hasPermission(grantResults);
                if (!mIsStoragePermission) {
                    ToastUtil.showToast("请开启读写权限");
                }
                break;
            }

            case MY_PERMISSIONS_REQUEST_CAMERA_AND_AUDIO: {
                Log.d(TAG, "onRequestPermissionsResult() CAMERA& = " + hasCameraPermission(grantResults));
                mIsCameraPermission = hasCameraPermission(grantResults);
                Log.d(TAG, "onRequestPermissionsResult() AUDIO& = " + hasAudioPermission(grantResults));
                mIsAudioPermission = hasAudioPermission(grantResults);

                if (!mIsCameraPermission || !mIsAudioPermission) { // missing camera/audio permission
                    if (!mIsCameraPermission && !mIsAudioPermission) { // missing both
                        ToastUtil.showToast("请开启camera和录音权限");
                    } else if (!mIsCameraPermission) { // missing only camera
                        ToastUtil.showToast("请开启camera权限");
                    } else { // missing only audio
                        ToastUtil.showToast("请开启录音权限");
                    }
                }
                break;
            }

            case MY_PERMISSIONS_REQUEST_C_A_S: {
                mIsCameraPermission = hasCameraPermission(grantResults);
                mIsAudioPermission = hasAudioPermission(grantResults);
                mIsStoragePermission = hasStoragePermission(grantResults);

                Log.d(TAG, "onRequestPermissionsResult() CAMERA& = " + mIsCameraPermission);
                Log.d(TAG, "onRequestPermissionsResult() AUDIO& = " + mIsAudioPermission);
                Log.d(TAG, "onRequestPermissionsResult() STORAGE& = " + mIsStoragePermission);

                if (!mIsCameraPermission || !mIsAudioPermission || !mIsStoragePermission) { // missing permission
                    if (!mIsCameraPermission && !mIsAudioPermission && !mIsStoragePermission) {
                        // all three permissions are missing
                        ToastUtil.showToast("请开启camera, 录音和读写权限");
                    } else if (!mIsCameraPermission && !mIsAudioPermission) {
                        // missing camera and audio at the same time
                        ToastUtil.showToast("请开启camera和录音权限");
                    } else if (!mIsCameraPermission && !mIsStoragePermission) {
                        ToastUtil.showToast("请开启camera和读写权限");
                    } else if (!mIsAudioPermission && !mIsStoragePermission) {
                        ToastUtil.showToast("请开启录音和读写权限");
                    } else if (!mIsCameraPermission) { // missing only camera
                        ToastUtil.showToast("请开启camera权限");
                    } else if (!mIsAudioPermission) { // missing only audio
                        ToastUtil.showToast("请开启录音权限");
                    } else if (!mIsStoragePermission) {
                        ToastUtil.showToast("请开启读写权限");
                    }
                }
                break;
            }
        }
    }

    /**
     * 判断是否有权限 跟随下列所有权限检查的第一个数值
     *
     * @param grantResults
     * @return
     */
    private boolean hasPermission(int[] grantResults) {
        // Requires at least one result and returns false for an empty array.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            // Permission Denied
            return false;
        }
    }

    /**
     * 判断摄像头是否有权限
     *
     * @param grantResults
     * @return
     */
    private boolean hasCameraPermission(int[] grantResults) {
        // Same check as hasPermission at index 0, which is the camera's slot in both combined
        // requests.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            // Permission Denied
            return false;
        }
    }

    /**
     * 判断录音是否有权限
     *
     * @param grantResults
     * @return
     */
    private boolean hasAudioPermission(int[] grantResults) {
        // Index 1 is audio in both combined requests; a shorter array gives false.
        if (grantResults.length > 1 && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            // Permission Denied
            return false;
        }
    }

    /**
     * 判断读写是否有权限
     *
     * @param grantResults
     * @return
     */
    private boolean hasStoragePermission(int[] grantResults) {
        // Index 2 exists only in the three-permission request, so any other result array gives
        // false.
        if (grantResults.length > 2 && grantResults[2] == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            // Permission Denied
            return false;
        }
    }

    /**
     * Get the display angle
     *
     * @param display
     * @return
     */
    public static int getCameraOrientation(Display display) {
        // Maps Surface rotation constants to degrees, for example ROTATION_90 to 90; a null
        // display or any other value yields 0.
        int rotate = 0;
        if (display != null) {
            int rotation = display.getRotation();
            switch (rotation) {
                case Surface.ROTATION_0:
                    rotate = 0;
                    break;
                case Surface.ROTATION_90:
                    rotate = 90;
                    break;
                case Surface.ROTATION_180:
                    rotate = 180;
                    break;
                case Surface.ROTATION_270:
                    rotate = 270;
                    break;
            }
        }
        return rotate;
    }

    /**
     * Adjust surface size based on the encoding size and lcd resolution so that the preview region
     * doesn't have deformation
     *
     * @param frameWidth encoding width
     * @param frameHeight encoding height
     * @return
     */
    private ArcSize adjustSurfaceByEncoderSize(int frameWidth, int frameHeight) {
        // Fits the encoder aspect ratio inside the screen, leaving bars on the other axis, and
        // centers the surface. Example: a landscape screen of 2160×1080 with encoder 1280×720.
        // 2160×720 exceeds 1080×1280, so the height fills at 1080 and the width is 1080×1280/720 =
        // 1920, with xOffset (2160−1920)/2 = 120 and yOffset 0.
        boolean isScreenLandScape = isScreenLandScape();
        // Revert the length and width for different directions
        int temWidth = getWindowManager().getDefaultDisplay().getWidth();
        int temHeight = getWindowManager().getDefaultDisplay().getHeight();
        int nScreenWidth;
        int nScreenHeight;
        if (isScreenLandScape) {
            nScreenWidth = Math.max(temWidth, temHeight);
            nScreenHeight = Math.min(temWidth, temHeight);
        } else {
            nScreenWidth = Math.min(temWidth, temHeight);
            nScreenHeight = Math.max(temWidth, temHeight);
        }

        int estimateW, estimateH;
        // The cross-multiplication compares aspect ratios without division; true means the screen
        // is wider than the frame, so height limits the size.
        if (nScreenWidth * frameHeight > nScreenHeight * frameWidth) {
            estimateW = nScreenHeight * frameWidth / frameHeight;
            estimateH = nScreenHeight;

            // Rounds down to a multiple of 4, for example 1083 to 1080, which can add a few pixels
            // of margin.
            if (estimateW % 4 != 0) {
                estimateW -= estimateW % 4;
            }
        } else { // screen wide slice
            // Width fills here. For example, a portrait screen of 1080×2160 with encoder 720×1280
            // gives 1080×1920 and a yOffset of 120.
            estimateW = nScreenWidth;
            estimateH = nScreenWidth * frameHeight / frameWidth;

            if (estimateH % 4 != 0) {
                estimateH -= estimateH % 4;
            }
        }

        int xOffset = (nScreenWidth - estimateW) / 2;
        int yOffset = (nScreenHeight - estimateH) / 2;
        // Resizes the surface as a side effect, before the caller picks a camera size.
        adjustSurface(xOffset, yOffset, estimateW, estimateH);
        return new ArcSize(estimateW, estimateH);

    }

    /**
     * Get the nearest surface size based on the screen size and encoding size
     *
     * @param frameWidth encoding width
     * @param frameHeight encoding height
     */
    private ArcSize getBestPreviewSize(int frameWidth, int frameHeight) {
        // Same arithmetic as adjustSurfaceByEncoderSize, but it only returns the size and does not
        // move or resize the surface.
        boolean isScreenLandScape = isScreenLandScape();

        // Revert the length and width for different directions
        int temWidth = getWindowManager().getDefaultDisplay().getWidth();
        int temHeight = getWindowManager().getDefaultDisplay().getHeight();
        int nScreenWidth;
        int nScreenHeight;
        if (isScreenLandScape) {
            nScreenWidth = Math.max(temWidth, temHeight);
            nScreenHeight = Math.min(temWidth, temHeight);
        } else {
            nScreenWidth = Math.min(temWidth, temHeight);
            nScreenHeight = Math.max(temWidth, temHeight);
        }

        int estimateW, estimateH;
        if (nScreenWidth * frameHeight > nScreenHeight * frameWidth) {
            estimateW = nScreenHeight * frameWidth / frameHeight;
            estimateH = nScreenHeight;

            if (estimateW % 4 != 0) {
                estimateW -= estimateW % 4;
            }
        } else { // screen wide slice
            estimateW = nScreenWidth;
            estimateH = nScreenWidth * frameHeight / frameWidth;

            if (estimateH % 4 != 0) {
                estimateH -= estimateH % 4;
            }
        }
        return new ArcSize(estimateW, estimateH);
    }


    /**
     * Adjust surface size based on specified data
     *
     * @param l starting point,left
     * @param t starting point,top
     * @param w surface width
     * @param h surface height
     */
    private void adjustSurface(int l, int t, int w, int h) {
        Log.d(TAG, "adjustSurface() l=" + l + " , t=" + t + " , w=" + w + " , h=" + h);
        // The cast requires the surface's layout params to be MarginLayoutParams, otherwise it
        // throws ClassCastException.
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) mSurfaceView.getLayoutParams();
        // Sizes of at most 1×1 hide the surface: it gets zero size and margins equal to the
        // display size. mLeftOffset and mTopOffset keep their previous values in that case.
        if (w <= 1 && h <= 1){
            // hide the surface by moving it off screen
            lp.width = 0;
            lp.height = 0;
            lp.leftMargin = getWindow().getWindowManager().getDefaultDisplay().getWidth();
            lp.topMargin = getWindow().getWindowManager().getDefaultDisplay().getHeight();
            mSurfaceView.setLayoutParams(lp);
        } else {
            lp.width = w;
            lp.height = h;
            lp.leftMargin = l;
            lp.topMargin = t;
            mSurfaceView.setLayoutParams(lp);
            mTopOffset = t;
            mLeftOffset = l;
        }
      Log.d(TAG, "----adjustSurface() surfaceChanged width:" + lp.width + ", height:" + lp.height);
    }

    /**
     * Read at each startPush and each forceReconnect, so a changed URL takes effect on the next
     * reconnect; null or empty stops startPush with ERROR_PUSH_URL_IS_EMPTY.
     */
    protected abstract String getPushUrl();

    /**
     * Called on the UI thread when MEDIA_CONNECTED arrives, not when startPush returns.
     */
    protected abstract void onStartPush();

    protected abstract void onStopPush();

    /**
     * Called on MP4RECODER_INFO_START. onRecordSuccess or onRecordError follows after the file is
     * saved, depending on whether its thumbnail could be made.
     */
    protected abstract void onStartRecord();

    protected abstract void onRecordSuccess();

    protected abstract void onRecordError();

    /**
     * Called on the UI thread for every speed report.
     */
    protected abstract void onSpeedChange(int totalVideo, long totalSize);

    /**
     * initEngine keeps the first result in mSurfaceView, which adjustSurface and surfaceChanged
     * use; openCamera calls it again to make the view visible.
     */
    protected abstract SurfaceView getSurface();

    protected abstract void onRateChange(RateType type);

    /**
     * Runs before the engine is given the new surface size.
     */
    protected abstract void onSurfaceChange();

    /**
     * Runs after the camera and the engine surface have been released.
     */
    protected abstract void onSurfaceDestroy();

    /**
     * Holds the activity through a WeakReference and drops messages once it has been cleared. Most
     * message types are accepted but do nothing. MSG_RECORD_PAUSE, MSG_RECORD_RESUME, MSG_TOAST,
     * MSG_RECORD_FORCERECONNECT and MSG_RECORD_CHECK_NET act, and any unlisted what throws.
     */
    private class MainHandler extends Handler {
        // Handler Message type
        public static final int MSG_OPEN_PREVIEW = 0;
        public static final int MSG_CLOSE_PREVIEW = 1;
        public static final int MSG_CAMERA_FACING = 2;
        public static final int MSG_CAMERA_TORCH = 3;
        public static final int MSG_RECORD_INIT = 4;
        public static final int MSG_RECORD_START = 5;
        public static final int MSG_RECORD_STOP = 6;
        public static final int MSG_RECORD_PAUSE = 7;
        public static final int MSG_RECORD_RESUME = 8;
        public static final int MSG_BLINK_TEXT = 14;
        public static final int MSG_TOAST = 15;
        public static final int MSG_RECORD_FORCERECONNECT = 16;
        public static final int MSG_RECORD_CHECK_NET = 17;
        public static final int MSG_RECORD_INFO = 18;
        public static final int MSG_SET_BRIGHTNESS = 19;
        public static final int MSG_RECORD_SUCCESS = 20;

        private WeakReference<PushBaseActivity> mWeakActivity;

        public MainHandler(PushBaseActivity activity) {
            mWeakActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            PushBaseActivity activity = mWeakActivity.get();
            if (activity == null) {
                Log.d(TAG, "Got message for dead activity");
                return;
            }

            Log.d(TAG, "Got message what=" + msg.what);
            switch (msg.what) {
                case MSG_OPEN_PREVIEW:
                    break;
                case MSG_CLOSE_PREVIEW:
                    break;
                case MSG_CAMERA_FACING:
                    break;
                case MSG_CAMERA_TORCH:
                    break;
                case MSG_RECORD_INIT:
                    break;
                case MSG_RECORD_START:
                    // Removing queued copies of the same what collapses a burst of them into one
                    // handling.
                    removeMessages(MSG_RECORD_START);
                    break;
                case MSG_RECORD_STOP:
                    removeMessages(MSG_RECORD_STOP);
                    break;
                case MSG_RECORD_PAUSE:
                    removeMessages(MSG_RECORD_PAUSE);
                    activity.pauseRecord();
                    break;
                case MSG_RECORD_RESUME:
                    removeMessages(MSG_RECORD_RESUME);
                    activity.resumeRecord();
                    break;
                case MSG_BLINK_TEXT:
                    break;
                case MSG_TOAST:
                    // msg.obj must be a String, otherwise the cast throws.
                    Toast.makeText(activity, (String) msg.obj, Toast.LENGTH_SHORT).show();
                    break;
                case MSG_RECORD_FORCERECONNECT:
                    removeMessages(MSG_RECORD_FORCERECONNECT);

                    // Counts 0, 1 and 2 allow an attempt, and the count is raised after each one.
                    // The fourth message without an intervening MEDIA_CONNECTED reports
                    // MEDIA_ERR_CONNECTERROR instead.
                    if (activity.mForceToReconnectCount < activity.mMaxReconnectCount) {
                         activity.forceReconnect();
                         activity.mForceToReconnectCount++;
                    } else {
                        activity.onError(CameraTypes.MEDIA_ERR_CONNECTERROR); // reconnect failed
                    }
                    break;
                case MSG_RECORD_CHECK_NET:
                    removeMessages(MSG_RECORD_CHECK_NET);
                    // Only shows a toast when neither Wi-Fi nor mobile data is active; the push is
                    // not stopped here.
                    if (!(NetUtil.isWiFiActive(activity) || NetUtil.isMobileActive(activity))) { // both are inactive
                        Toast.makeText(activity, "网络异常，推流需要关闭，请检查网络设置！", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case MSG_RECORD_INFO:
                    removeMessages(MSG_RECORD_INFO);
                    break;
                case MSG_SET_BRIGHTNESS:
                    break;
                case MSG_RECORD_SUCCESS:
                    break;
                default:
                    throw new RuntimeException("Unknown message " + msg.what);
            }
        }
    }

}
