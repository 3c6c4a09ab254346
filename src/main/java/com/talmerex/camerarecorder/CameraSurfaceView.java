/*
 * Hosts the camera preview and a face-tracking overlay as two stacked SurfaceViews, sizes the
 * preview to the configured video aspect, and turns touches into focus areas and pinch zoom. init
 * must run before the preview surface is created: it stores the CameraManager and CameraConfig and
 * registers this view as the holder callback, and surfaceCreated then opens the preview and
 * applies the display mode. Each layout pass through setCameraDisplayMode recomputes the oriented
 * frame size m_frameWidth/m_frameHeight. Surface and configuration changes trigger that pass, and
 * the watermark rect and the normalized vertex arrays sent to CameraManager are derived from that
 * size. Face results arrive through onFaceDetected and are drawn on the transparent top surface,
 * scaled to the preview size.
 */
package com.talmerex.camerarecorder;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.talmerex.camerarecorder.util.DisplayUtil;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class CameraSurfaceView extends FrameLayout implements SurfaceHolder.Callback,
		Camera.AutoFocusCallback,ArcCamera.FaceTrackingCallback {

	private static final String TAG = "CameraSurface";

	/**
	 * Display modes for setCameraDisplayMode. FILL_IN fits the whole frame inside the screen.
	 * FILL_OUT scales until the screen is covered and lets the overflow go off-view. FULL_SCREEN
	 * stretches to the screen size regardless of aspect.
	 */
	private static final int FILL_IN = 1;
	private static final int FILL_OUT = 2;
	private static final int FULL_SCREEN = 3;

	private CameraManager mCameraManager;
	private Context mContext;
	/**
	 * The field is static, so the last watermark bitmap set by any instance is shared by every
	 * instance of this view.
	 */
	private static Bitmap mWaterMarkBitmap = null; //摄像头水印
	private SurfaceHolder mSurfaceHolder;
	private CameraConfig mCameraConfig;
	private Display mWindowDisplay =null;
	private SurfaceView mSurfaceView;
	/**
	 * Overlay surface stacked above the preview; it is transparent and on top so face boxes can be
	 * drawn over the camera image.
	 */
	private SurfaceView mSurfaceView2;

	private Camera mCamera;

	private boolean mbSurfaceCreated = false;
	private int mFacingType = Camera.CameraInfo.CAMERA_FACING_FRONT;  //默认为前置摄像头

	/**
	 * Video size oriented to match the screen: in landscape the larger side is the width, in
	 * portrait the smaller. The fill modes recompute it, and it is the coordinate space for
	 * watermark rects and vertices.
	 */
	private int m_frameWidth = 0;
	private int m_frameHeight = 0;
	private int mScreenWidth = 0;// 相机屏幕的尺寸大小
	private int mScreenHeight = 0;
	/**
	 * Display rotation in degrees (0, 90, 180 or 270) from updateCameraOrientation;
	 * setCameraOrientation can overwrite it until the next surface or configuration change.
	 */
	private int mCameraOrientation;
	private int mCameraDisplayMode = FILL_IN;// 默认为填充模式
	private boolean mIsContinuousFoucs = true; // 是否持续聚焦
	/**
	 * Spacing between the first two pointers at the previous event, compared with the new spacing
	 * to pick the zoom direction.
	 */
	private float mOldDist = 1F;
	/**
	 * Set when a secondary finger lifts while zoom is enabled, so the ACTION_UP that ends the
	 * pinch is reported as handled.
	 */
	private boolean mIsZoom = false;
	/**
	 * Rotation read from the manager on each tap; only focusOnTouch uses it.
	 */
	private int mCameraRotate = 0;


	//摄像头水印 NDK 直接渲染使用
	public float[] squareVertices = { -1.0f, 0.0f, 0.0f, 0.0f, -1.0f, 1.0f,
			0.0f, 1.0f };

	/**
	 * The logo has its own array, so setting a logo does not overwrite the watermark quad in
	 * squareVertices. Both start as four x,y pairs covering the top-left quarter of normalized
	 * device space.
	 */
	public float[] squareVerticesLogo = { -1.0f, 0.0f, 0.0f, 0.0f, -1.0f,
			1.0f, 0.0f, 1.0f }; //logo图片 NDK渲染

	//水印位置信息 相对于可视空间的绝对坐标 单位像素
    public Rect mWaterMarkRect = null;
	//水印位置类型信息 1 左上角 2右上角 3 左下角 4 右下角 5 中央
	public int mWaterMarkRectType = 0;

	/**
	 * These constructors leave mCameraManager and mCameraConfig null; init must supply them before
	 * any surface callback or touch arrives.
	 */
	public CameraSurfaceView(Context context) {
		super(context);
		mContext = context;
		if(mWindowDisplay == null){
			mWindowDisplay = ((WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE))
					.getDefaultDisplay();
		}
		initUi();
	}

	public CameraSurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		if(mWindowDisplay == null){
			mWindowDisplay = ((WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE))
					.getDefaultDisplay();
		}
		initUi();
	}

	/**
	 * Receives the manager and config up front, but the holder callback is still registered only
	 * by init.
	 */
	public CameraSurfaceView(Context context, CameraManager cameraManager,
							 CameraConfig cameraConfig) {
		super(context);
		mContext = context;
		mCameraManager = cameraManager;
		mCameraConfig = cameraConfig;
		if(mWindowDisplay == null){
			mWindowDisplay = ((WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE))
					.getDefaultDisplay();
		}

		initUi();
	}

	public SurfaceView getSurfaceView() {
		return mSurfaceView;
	}

	/**
	 * Only replaces the field; it does not add the given view to this layout or remove the one
	 * created in initUi.
	 */
	public void setSurfaceView(SurfaceView surfaceView) {
		this.mSurfaceView = surfaceView;
	}

	/**
	 * Both surfaces fill the frame with MATCH_PARENT until SetSurfaceRect resizes them; the second
	 * is added last and serves as the overlay.
	 */
	private void initUi() {
		mSurfaceView = new SurfaceView(mContext);
		mSurfaceView2 = new SurfaceView(mContext);

		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT);

		addView(mSurfaceView, layoutParams);
		addView(mSurfaceView2, layoutParams);

		mSurfaceView.setFocusable(true);
	}

	/**
	 * Must be called after construction and before the preview surface is created. It pushes the
	 * config to the manager and registers this view for holder callbacks, which drive opening and
	 * releasing the camera.
	 */
	@SuppressWarnings("deprecation")
	public void init(Context context, CameraManager cameraManager,
					 CameraConfig cameraConfig, int screenWidth, int screenHeight) {
		mContext = context;
		mCameraManager = cameraManager;
		mCameraConfig = cameraConfig;
		mScreenWidth = screenWidth;
		mScreenHeight = screenHeight;

		Log.i(TAG,"init, mScreenWidth="+mScreenWidth+",mScreenHeight="+mScreenHeight);
		
		mCameraManager.setCameraConfig(mCameraConfig);


		if(mWindowDisplay == null){
			mWindowDisplay = ((WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE))
					.getDefaultDisplay();
		}

		mSurfaceHolder = mSurfaceView.getHolder();
		mSurfaceHolder.setFormat(PixelFormat.TRANSPARENT);
		// The overlay is placed above the window and kept transparent, so only what onFaceDetected
		// draws covers the preview.
		mSurfaceView2.setZOrderOnTop(true);
		mSurfaceView2.getHolder().setFormat(PixelFormat.TRANSPARENT);
		mSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		// From here surfaceCreated, surfaceChanged and surfaceDestroyed fire for the preview
		// surface.
		mSurfaceHolder.addCallback(this);
	}


    /**
     * The config is also forwarded to the manager when one is set, so both read the same video
     * size; the preview is not laid out again until setCameraDisplayMode runs.
     */
    public void setCameraConfig(CameraConfig cameraConfig) {
        mCameraConfig = cameraConfig;
        if(mCameraManager != null) {
            mCameraManager.setCameraConfig(mCameraConfig);
        }
    }

	public void setCameraOrientation(int orientation){
		mCameraOrientation = orientation;
	}
	
	public SurfaceHolder getSurfaceHolder() {
		return mSurfaceHolder;
	}

	/**
	 * Only stores the size; the next surfaceChanged or configuration change replaces it with the
	 * display metrics.
	 */
	public void setSurfaceViewSize(int screenWidth, int screenHeight){
		mScreenWidth = screenWidth;
		mScreenHeight = screenHeight;
		Log.i(TAG,"setSurfaceViewSize, mScreenWidth="+mScreenWidth+",mScreenHeight="+mScreenHeight);
	}
	
	/**
	 * The visibility is applied to both surfaces as well, so preview and overlay are shown or
	 * hidden together.
	 */
	@Override
	public void setVisibility(int visibility) {
		super.setVisibility(visibility);
		mSurfaceView.setVisibility(visibility);
		mSurfaceView2.setVisibility(visibility);
	}

	/**
	 * Single taps focus and two-finger drags zoom. ACTION_DOWN returns true so the rest of the
	 * gesture is delivered here. During a drag, each move compares the finger spacing with the
	 * previous one: wider zooms in, narrower zooms out, equal does nothing. ACTION_UP is reported
	 * as handled only right after a pinch.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean isProcessed = true;
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:// 手指压下屏幕
                focusOnTouch(event);
                break;
			case MotionEvent.ACTION_MOVE:
				// 手指拖动屏幕
                if (mCameraManager.isEnableZoom()) {
                    // setZoom is called once per move event in which the spacing changed, whatever
                    // the size of the change.
                    if (event.getPointerCount() > 1) {
                        float tmpDist = getFingerSpacing(event);
                        if (tmpDist > mOldDist) {
                            mCameraManager.setZoom(true);
                        } else if (tmpDist < mOldDist) {
                            mCameraManager.setZoom(false);
                        }
                        // Updating the baseline on every move makes the direction follow the
                        // latest movement, not the spacing where the pinch started.
                        mOldDist = tmpDist;
                    }
                }
                isProcessed = true;
                break;
			case MotionEvent.ACTION_UP: // 手指离开屏幕
                if (mCameraManager.isEnableZoom()) {
                    if (mIsZoom) {
                        mIsZoom = false;
                        return isProcessed;
                    }
                }
                isProcessed = false;
                break;
			case MotionEvent.ACTION_POINTER_DOWN: // 当屏幕上已经有一个触点，接着再有一个手指按下屏幕
                if (mCameraManager.isEnableZoom()) {
                    if (event.getPointerCount() > 1) {
                        // Seeds the baseline when the second finger lands, so the first move
                        // compares against this pinch's starting spacing and not a value left from
                        // an earlier gesture.
                        mOldDist = getFingerSpacing(event);
                    }
                }
                break;
			case MotionEvent.ACTION_POINTER_UP: // 手指离开屏幕
                if (mCameraManager.isEnableZoom()) {
                    // Marks the pinch so the ACTION_UP that follows returns true.
                    mIsZoom = true;
                } else {
                    isProcessed = false;
                }
                break;
			default:
				// Other actions, such as cancel, get FrameLayout's default handling.
				isProcessed = super.onTouchEvent(event);
				break;
		}
		return isProcessed;
	}

	/**
	 * Orientation is computed before the preview opens so the camera starts with the right display
	 * rotation. The display mode is applied afterwards because setCameraDisplayMode reads the
	 * camera from the manager.
	 */
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		mCameraOrientation = updateCameraOrientation();
		mCameraManager.openPreview(mCameraOrientation, mSurfaceView);
		setCameraDisplayMode(mCameraDisplayMode);
		mbSurfaceCreated = true;
		Log.i(TAG, "surfaceCreated...");
	}

	/**
	 * Screen size is re-read from the display metrics instead of taken from the width and height
	 * passed in. The preview is then laid out again, the camera's display rotation refreshed and
	 * the face callback reset.
	 */
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		Log.i(TAG, "surfaceChanged...width = "+width+ "height = "+height);
		DisplayMetrics disMtrx = new DisplayMetrics();
		mWindowDisplay.getMetrics(disMtrx);
		mScreenWidth = disMtrx.widthPixels;
		mScreenHeight = disMtrx.heightPixels;
		Log.i(TAG,"onConfigurationChanged, mScreenWidth="+mScreenWidth+",mScreenHeight="+mScreenHeight);
		setCameraDisplayMode(mCameraDisplayMode);
		mCameraOrientation = updateCameraOrientation();
		mCameraManager.setCameraDisplayOrientation(mCameraOrientation);
		mCameraManager.resetFaceProcessCallBack();
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Face beauty and contour are turned off before the camera is released. The manager is
		// then told the surface is gone, and isCameraSurfaceCreated returns false.
		mCameraManager.enableFaceBeauty(false);
		mCameraManager.enableFaceContour(false,null);
		mCameraManager.releaseCamera();
		mCameraManager.cameraSurfaceDestroyed();
		mbSurfaceCreated = false;
		Log.i(TAG, "surfaceDestroyed...");
	}

	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
	}

	/**
	 * Stores the mode, lays out the preview for it, then recomputes the watermark. The watermark
	 * must come after the layout because its position and vertices depend on the frame size just
	 * set. Unknown mode values are laid out as FILL_IN but stored as given.
	 */
	public void setCameraDisplayMode(int Type) {
		Log.i(TAG,"setCameraDisplayMode called: "+mCameraConfig.getVideoWidth()+"x"+mCameraConfig.getVideoHeight());
		mCameraDisplayMode = Type;
		mCamera = mCameraManager.getCamera();
		switch(mCameraDisplayMode) {
		case CameraSurfaceView.FILL_IN:
			setFillInRect();
			break;
		case CameraSurfaceView.FILL_OUT:
			setFillOutRect();
			break;
		case CameraSurfaceView.FULL_SCREEN:
			setFullRect();
			break;
		default:
			setFillInRect();
		}
		calcWaterMarkPostion(); // 每次调整模式后 重新计算水印的实际绝对位置
		calcWaterMarkVertices();
	}

	public int getCameraDisplayMode(){
		return mCameraDisplayMode;
	}

    /**
     * Centers the largest frame-shaped rect that fits inside the screen, rounding sizes and
     * offsets down to multiples of four. Take a 2340x1080 landscape screen with 1280x720 video:
     * 2340*720 exceeds 1080*1280, so the height limits. Width is 1080*1280/720 = 1920 and height
     * 1080; left is (2340-1920)/2 = 210, rounded to 208; top is 0.
     */
    private void setFillInRect() {
        // Orients the video so its longer side runs along the longer screen axis: landscape takes
        // the larger value as width, portrait the smaller.
        if (isScreenLandScape()) {
            if (mCameraConfig.getVideoWidth() > mCameraConfig.getVideoHeight()) {
                m_frameWidth = mCameraConfig.getVideoWidth();
                m_frameHeight = mCameraConfig.getVideoHeight();
            } else {
                m_frameWidth = mCameraConfig.getVideoHeight();
                m_frameHeight = mCameraConfig.getVideoWidth();
            }
        } else {
            if (mCameraConfig.getVideoWidth() < mCameraConfig.getVideoHeight()) {
                m_frameWidth = mCameraConfig.getVideoWidth();
                m_frameHeight = mCameraConfig.getVideoHeight();
            } else {
                m_frameWidth = mCameraConfig.getVideoHeight();
                m_frameHeight = mCameraConfig.getVideoWidth();
            }
        }

        float aspect_ratio = (float) m_frameWidth / m_frameHeight;
        Log.i(TAG, "setFillInRect: aspect_ratio="+aspect_ratio);

        Log.i(TAG, "setFillInRect: before adjuct aspect, w="+m_frameWidth+",h="+m_frameHeight);

        // For heights below 2^23 the int bits read as a subnormal float proportional to the
        // integer. Scaling that float and reading its bits back gives height times ratio rounded
        // to an integer, which rebuilds the width from the height: 720 with ratio about 1.7778
        // gives 1280. A zero height makes the ratio infinite or NaN, and the zero check below
        // catches it.
        if (aspect_ratio != 0) {
            // 利用非规格化浮点数的线性特性 得到按宽高比缩放后的高度
            m_frameWidth = Float.floatToIntBits((Float.intBitsToFloat(m_frameHeight) * aspect_ratio));
            Log.i(TAG, "setFillInRect: after adjuct aspect, w="+  m_frameWidth + ",h="+m_frameHeight);
        }

        // With an empty video size there is no aspect to keep, so the preview takes the whole
        // screen.
        if (m_frameWidth == 0 || m_frameHeight == 0) {
            SetSurfaceRect(0, 0, mScreenWidth, mScreenHeight);
            return;
        }

        int estimateW = 0;
        int estimateH = 0;

        // Cross-multiplying compares the two aspects without division; it is true when the screen
        // is relatively wider than the frame, so height is the limiting side.
        if (mScreenWidth * m_frameHeight > mScreenHeight * m_frameWidth) {
            // fit in height
            estimateW = mScreenHeight * m_frameWidth / m_frameHeight;
            estimateH = mScreenHeight;
            if (estimateW % 4 != 0) {
                estimateW = (estimateW - estimateW % 4);
            }
        } else {
            // fit in content width
            estimateW = mScreenWidth;
            estimateH = mScreenWidth * m_frameHeight / m_frameWidth;
            if (estimateH % 4 != 0) {
                estimateH = (estimateH - estimateH % 4);
            }
        }

        int left = (mScreenWidth - estimateW) / 2;
        int top = (mScreenHeight - estimateH) / 2;

        // Offset and size are rounded separately, so up to three pixels of imbalance can remain
        // and the rect is only approximately centered.
        if (left % 4 != 0) {
            left = (left - left % 4);
        }

        if (top % 4 != 0) {
            top = (top - top % 4);
        }
        Log.i(TAG, "setFillInRect: " + left + ", " + top + ", " + estimateW + "x" + estimateH);

        SetSurfaceRect(left, top, estimateW, estimateH);
    }
	/**
	 * Same orientation and aspect steps as setFillInRect, but the frame is scaled to cover the
	 * screen and overflows on one axis. For a 2340x1080 screen and 1280x720 video the width is
	 * matched: width 2340, height 2340*720/1280 = 1316, top (1080-1316)/2 = -118.
	 */
	private void setFillOutRect() {
		if (isScreenLandScape()) {
			if (mCameraConfig.getVideoWidth() > mCameraConfig.getVideoHeight()) {
                m_frameWidth = mCameraConfig.getVideoWidth();
                m_frameHeight = mCameraConfig.getVideoHeight();
			} else {
                m_frameWidth = mCameraConfig.getVideoHeight();
                m_frameHeight = mCameraConfig.getVideoWidth();
			}
		} else {
            if (mCameraConfig.getVideoWidth() < mCameraConfig.getVideoHeight()) {
                m_frameWidth = mCameraConfig.getVideoWidth();
                m_frameHeight = mCameraConfig.getVideoHeight();
			} else {
                m_frameWidth = mCameraConfig.getVideoHeight();
                m_frameHeight = mCameraConfig.getVideoWidth();
			}
		}
		float aspect_ratio = (float) m_frameWidth / m_frameHeight;
		Log.i(TAG, "setFillOutRect aspect_ratio="+aspect_ratio);
		Log.i(TAG, "setFillOutRect before adjuct aspect, w="+m_frameWidth+",h="+m_frameHeight);

		if (aspect_ratio != 0) {
            // 利用非规格化浮点数的线性特性 得到按宽高比缩放后的高度
            m_frameWidth = Float.floatToIntBits((Float.intBitsToFloat(m_frameHeight) * aspect_ratio));
			Log.i(TAG, "setFillOutRect after adjuct aspect, w="+  m_frameWidth + ",h="+m_frameHeight);
		}

        if (m_frameWidth == 0 || m_frameHeight == 0) {
            SetSurfaceRect(0, 0, mScreenWidth, mScreenHeight);
            return;
        }
        int estimateW = 0;
        int estimateH = 0;

        // The branches are swapped relative to setFillInRect: when the screen is relatively wider,
        // the width is matched and the height overflows.
        if (mScreenWidth * m_frameHeight > mScreenHeight * m_frameWidth) {
            // fit in content width
            estimateW = mScreenWidth;
            estimateH = mScreenWidth * m_frameHeight / m_frameWidth;
            if (estimateH % 4 != 0) {
                estimateH = (estimateH - estimateH % 4);
            }
        } else {
            // fit in height
            estimateW = mScreenHeight * m_frameWidth / m_frameHeight;
            estimateH = mScreenHeight;
            if (estimateW % 4 != 0) {
                estimateW = (estimateW - estimateW % 4);
            }
        }

        int left = (mScreenWidth - estimateW) / 2;
        int top = (mScreenHeight - estimateH) / 2;

        if (left % 4 != 0) {
            left = (left - left % 4);
        }
        // Java's remainder keeps the sign, so a negative offset is rounded toward zero: -118 % 4
        // is -2 and top becomes -116, cropping the overflow roughly evenly above and below.
        if (top % 4 != 0) {
            top = (top - top % 4);
        }

        Log.i(TAG, "setFillOutRect " + left + ", " + top + ", " + estimateW
                + "x" + estimateH);
        SetSurfaceRect(left, top, estimateW, estimateH);
    }

	/**
	 * Ignores the video aspect, so the image is stretched whenever that aspect differs from the
	 * screen's.
	 */
	private void setFullRect() {
		SetSurfaceRect(0, 0, mScreenWidth, mScreenHeight);
	}

	/**
	 * Both surfaces receive the same LayoutParams object, so the overlay keeps the preview's
	 * position and size. When both width and height are at most one pixel, the surfaces are hidden
	 * as a zero-size view pushed to this view's bottom-right corner.
	 */
	public void SetSurfaceRect(int nLeft, int nTop, int nWidth, int nHeight){
		if(nWidth <=1 && nHeight <=1){
			LayoutParams lp = (LayoutParams) mSurfaceView.getLayoutParams();
			lp.leftMargin = getWidth();
			lp.topMargin = getHeight();
			lp.width = 0;
			lp.height = 0;
			mSurfaceView.setLayoutParams(lp);
			mSurfaceView2.setLayoutParams(lp);
		}else{
			LayoutParams lp = (LayoutParams) mSurfaceView.getLayoutParams();
			lp.leftMargin = nLeft;
			lp.topMargin = nTop;
			lp.width = nWidth;
			lp.height = nHeight;
			mSurfaceView.setLayoutParams(lp);
			mSurfaceView2.setLayoutParams(lp);
		}
	}

	/**
	 * Clears the overlay on every call, so a null or empty result erases earlier boxes. Face
	 * coordinates are in video pixels, with width and height swapped in portrait. The canvas
	 * matrix scales them to the preview's laid-out size: a 1920x1080 preview showing 1280x720
	 * video scales both axes by 1.5.
	 */
	@Override
	public void onFaceDetected(ArcCamera.FaceInfo[] faceInfos, boolean isFrontCamera) {
		Canvas canvas = mSurfaceView2.getHolder().lockCanvas();
		canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

		if(faceInfos == null || faceInfos.length == 0){
			mSurfaceView2.getHolder().unlockCanvasAndPost(canvas);
		}else {

			Matrix matrix = new Matrix();
			int videoWidth, videoHeight;
			if (isScreenLandScape()) {
				videoWidth = mCameraConfig.getVideoWidth();
				videoHeight = mCameraConfig.getVideoHeight();
			} else {
				videoWidth = mCameraConfig.getVideoHeight();
				videoHeight = mCameraConfig.getVideoWidth();
			}

			// Uses the layout params instead of the measured size, so the scale follows the rect
			// set by SetSurfaceRect even before the next layout pass.
			matrix.setScale(mSurfaceView.getLayoutParams().width * 1.0f / videoWidth,
					mSurfaceView.getLayoutParams().height * 1.0f / videoHeight);
			canvas.setMatrix(matrix);
			// 遍历检测到的人脸
			for (ArcCamera.FaceInfo faceInfo : faceInfos) {
				// The log fires only when both rect and points are present; the drawing calls
				// below still run for every face.
				if (faceInfo.rect != null && faceInfo.points != null) {
					Log.d("TAG", "face rect " + faceInfo.rect.left + "," + faceInfo.rect.top +
							"--" + faceInfo.rect.right + "," + faceInfo.rect.bottom);
				}
				// 绘制脸框
				DisplayUtil.drawFaceRectangle(canvas, faceInfo.rect, videoWidth, videoHeight, isFrontCamera);
				// 绘制脸部关键点
				DisplayUtil.drawFaceOutlinePoints(canvas, faceInfo.points, videoWidth, videoHeight, isFrontCamera);
			}
			mSurfaceView2.getHolder().unlockCanvasAndPost(canvas);
		}
	}

	// 自动聚焦
	public void enableAutoFoucs(boolean isContinuousFoucs) {
		this.mIsContinuousFoucs = isContinuousFoucs;
	}

	/**
	 * 触屏对焦
	 * 
	 * @param event
	 *            MotionEvent
	 */
	private void focusOnTouch(MotionEvent event) {
		// Converts the tap into the camera's focus-area space. For the front camera the rotation
		// from the manager is inverted and x is mirrored. The point is then rotated to that
		// rotation and turned into focus and metering rects. A front-camera rotation of 0 yields
		// 360 and so takes the no-rotation branch.
		mCameraRotate = mCameraManager.getCameraRotate();
        int tmpCameraRotate;
        if(mFacingType == Camera.CameraInfo.CAMERA_FACING_FRONT){
            tmpCameraRotate = 360 - mCameraRotate;
        }else {
            tmpCameraRotate = mCameraRotate;
        }

		// Coordinates relative to this view, which the preview fills.
		PointF eventPoint = new PointF(event.getX(),
                event.getY());
		PointF newPoint = new PointF();
		if(mFacingType == Camera.CameraInfo.CAMERA_FACING_FRONT){
            // The front preview is shown mirrored, so the tap is flipped horizontally across the
            // preview width before rotating.
            eventPoint.x = mSurfaceView.getWidth() - eventPoint.x;
        }

		//将当前坐标进行旋转  rotatePoint映射到  SurfaceView 预览画面的坐标系中
		if(tmpCameraRotate == 270) {
			newPoint =  DisplayUtil.RotatePoint270(eventPoint, mSurfaceView.getWidth(), mSurfaceView.getHeight());
		}else if(tmpCameraRotate == 90) {
			newPoint =    DisplayUtil.RotatePoint90(eventPoint, mSurfaceView.getWidth(), mSurfaceView.getHeight());
		}else if(tmpCameraRotate == 180) {
            newPoint =    DisplayUtil.RotatePoint180(eventPoint, mSurfaceView.getWidth(), mSurfaceView.getHeight());
        }else{
		    //不旋转
			newPoint = eventPoint;
        }


		// 计算对焦区域与测光区域
		Rect focusRect = calculateTapArea(newPoint.x, newPoint.y, 1f);
		// Metering uses an area 1.5 times larger around the same point, 450 pixels per side before
		// scaling.
		Rect meteringRect = calculateTapArea(newPoint.x, newPoint.y, 1.5f);
		List<Camera.Area> focusList = new ArrayList<Camera.Area>();
		// 1000 is the highest weight Camera.Area accepts, so each list's single area gets full
		// weight.
		focusList.add(new Camera.Area(focusRect, 1000));
		List<Camera.Area> meteringAreas = new ArrayList<Camera.Area>();
		meteringAreas.add(new Camera.Area(meteringRect, 1000));

		 // Focus areas reach the manager only for the back camera; for the front camera a tap
		 // changes nothing.
		 if(mFacingType == Camera.CameraInfo.CAMERA_FACING_BACK){
	         mCameraManager.setFocusAreas(focusList);
		}

	}
	/**
	 * 计算聚焦区域
	 *
	 * @param x
	 * @param y
	 */
	private Rect calculateTapArea(float x, float y, float coefficient) {
		// Maps a point in preview pixels to the camera area space of -1000 to 1000 per axis,
		// taking the longer view side as x. A 1080x1920 view gives newX 1920 and newY 1080, with
		// units of 0.96 and 0.54 pixels. A tap at (960, 540) then gives left -156, top -277, right
		// 156, bottom 278, a square centered on the middle.
		final float focusAreaSize = 300;
		// The 300-pixel base side is scaled by the coefficient and truncated, so 1.5 gives 450.
		int areaSize = Float.valueOf(focusAreaSize * coefficient).intValue();
		Log.i("calculateTapArea","areaSize--->"+areaSize);
		Log.i("calculateTapArea","x--->"+x+",,,y--->"+y);
		int newX=0,newY=0;
		int surfaceViewWidth=mSurfaceView.getWidth();
		int surfaceViewHeight=mSurfaceView.getHeight();

		if(surfaceViewWidth > surfaceViewHeight){
			newX = surfaceViewWidth;
			newY = surfaceViewHeight;
		}else{
			newX = surfaceViewHeight;
			newY = surfaceViewWidth;
		}
		int centerX = newX / 2;
		int centerY = newY / 2;
		double unitx = newX / 2000d;
		double unity = newY / 2000d;
		int left = clamp((int) (((x - (areaSize / 2)) - centerX) / unitx), -1000, 1000);
		int top = clamp((int) (((y - (areaSize / 2)) - centerY) / unity), -1000, 1000);
		// Right and bottom are built from the already clamped left and top. A rect whose left or
		// top was clamped at -1000 keeps its full size, while one past the far edge is cut at
		// 1000.
		int right = clamp((int) (left + (areaSize / unitx)), -1000, 1000);
		int bottom = clamp((int) (top + (areaSize / unity)), -1000, 1000);

		Log.i("calculateTapArea","left--->"+ left+",,,top--->"+top+",,,right--->"+ (left+areaSize)+",,,bottom--->"+(top+areaSize));
		Log.i("calculateTapArea","centerX--->"+ centerX+",,,centerY--->"+centerY);
		return new Rect(left, top, right, bottom);
	}

	private int clamp(int x, int min, int max) {
		if (x > max)
			return max;
		if (x < min)
			return min;
		return x;
	}

	/**
	 * Only prints whether focus succeeded.
	 */
	@Override
	public void onAutoFocus(boolean success, Camera camera) {
		System.out.println("focus------------->" + success);
	}


	/**
	 * Only ORIENTATION_LANDSCAPE counts; portrait and undefined orientations are treated as
	 * portrait.
	 */
	public boolean isScreenLandScape() {
		Configuration mConfiguration = mContext.getResources()
				.getConfiguration(); // 获取设置的配置信息
		int ori = mConfiguration.orientation; // 获取屏幕方向
		if (ori == Configuration.ORIENTATION_LANDSCAPE) {
			return true;

		} else if (ori == Configuration.ORIENTATION_PORTRAIT) {
			return false;
		}
		return false;
	}

	/**
	 * Translates the display's Surface rotation constant into degrees and caches it in
	 * mCameraOrientation. Without a display, or with an unrecognised value, the previous
	 * orientation is returned.
	 */
	private int updateCameraOrientation(){
		if(mWindowDisplay != null){
			int rotate = mWindowDisplay.getRotation();
			switch (rotate) {
				case Surface.ROTATION_0: {
					mCameraOrientation = 0;
					break;
				}
				case Surface.ROTATION_90: {
					mCameraOrientation = 90;
					break;
				}
				case Surface.ROTATION_180: {
					mCameraOrientation = 180;
					break;
				}
				case Surface.ROTATION_270: {
					mCameraOrientation = 270;
					break;
				}
			}
		}
		return mCameraOrientation;
	}

	/**
	 * Repeats the surfaceChanged sequence, because rotating the device changes the screen aspect
	 * the fill modes depend on.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {//处理横屏切换！
		Log.d(TAG, "sufaceView onOrientationChanged ");
		DisplayMetrics disMtrx = new DisplayMetrics();
		mWindowDisplay.getMetrics(disMtrx);
		mScreenWidth = disMtrx.widthPixels;
		mScreenHeight = disMtrx.heightPixels;
		Log.i(TAG,"onConfigurationChanged, mScreenWidth="+mScreenWidth+",mScreenHeight="+mScreenHeight);
		setCameraDisplayMode(mCameraDisplayMode);
		mCameraOrientation = updateCameraOrientation();
		mCameraManager.setCameraDisplayOrientation(mCameraOrientation);
		mCameraManager.resetFaceProcessCallBack();
	}

	public boolean isCameraSurfaceCreated() {
		return mbSurfaceCreated;
	}

	/**
	 * 计算两指的距离
	 * 
	 * @param event
	 * @return
	 */
	private float getFingerSpacing(MotionEvent event) {
		// Distance between pointers 0 and 1 only; callers check for at least two pointers first,
		// since index 1 must exist.
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}
	
	/**
	 * Only records the facing used to mirror touches and refreshes the watermark; it does not
	 * switch the camera itself.
	 */
	public void setCameraFacingType(int iFacingType){
		mFacingType = iFacingType;
		calcWaterMarkPostion(); // 换摄像头后需要重新计算水印的顶点信息
		calcWaterMarkVertices();
	}

	/**
	 * Places the watermark at an absolute rect in oriented video pixels. Returns 0 on success, or
	 * an error code when the bitmap is null or the rect falls outside the video; on error the
	 * current watermark is left as it was. Type 0 marks the rect as caller-given, so later layout
	 * changes keep it in place.
	 */
	public int setWaterMark(Bitmap waterMark, Rect rec) {
        int retCode = 0;
		if (waterMark == null) {
			//说明水印为null
			retCode = CameraTypes.MEDIA_ERR_WATER_MARK_BITMAP_NOT_EXIST;
            return retCode;
		} else if (!CheckDisplayRec(rec)) {
			//说明水印不可视区域
			retCode = CameraTypes.MEDIA_ERR_WATER_MARK_RECT_NOT_AVAILABLE;
            return retCode;
		}

		// The bitmap is scaled to its own size, so it is not resized; calcWaterMarkVertices hands
		// it to the manager.
		mWaterMarkBitmap = Bitmap.createScaledBitmap(waterMark,
				waterMark.getWidth(), waterMark.getHeight(), false);
		mWaterMarkRect = rec;
		mWaterMarkRectType = 0;
		calcWaterMarkVertices();

        return retCode;
	}

	/**
	 * Places the watermark at a preset corner or the center, recomputed from the frame size on
	 * each display mode or facing change. With type 0 the new Rect stays empty, because
	 * calcWaterMarkPostion returns early.
	 */
	public void setWaterMark(Bitmap waterMark, int rectType) {
		mWaterMarkBitmap = Bitmap.createScaledBitmap(waterMark,
				waterMark.getWidth(), waterMark.getHeight(), false);
		mWaterMarkRectType = rectType;
        mWaterMarkRect = new Rect();
	    calcWaterMarkPostion();
		calcWaterMarkVertices();
	}

    /**
     * Sizes the mark from the frame's shorter side: the logo is one eighth of it and the margin
     * one sixteenth. For landscape 1280x720, 720 gives margin 45 and logo 90, so RIGHT_TOP spans
     * left 1145, top 45, right 1235, bottom 135. Unknown types fall back to the top-left corner.
     */
    private void calcWaterMarkPostion(){
		// Type 0 means the rect came from the caller and must not be overwritten; nothing is
		// placed before a bitmap and rect exist.
		if (mWaterMarkRectType == 0 || mWaterMarkRect == null || mWaterMarkBitmap == null) {
			return;
		}
		int modeWidth ;
        if (isScreenLandScape()) {
            modeWidth = m_frameHeight;
        } else {
            modeWidth = m_frameWidth;
        }
		int offsetP = modeWidth / 16;
		int logoWidth = modeWidth / 8;
        switch (mWaterMarkRectType)
        {
            case CameraTypes.LEFT_TOP: //左上角
		        mWaterMarkRect.left = offsetP;
		        mWaterMarkRect.top = offsetP;
		        mWaterMarkRect.right= offsetP + logoWidth;
		        mWaterMarkRect.bottom = offsetP + logoWidth;
                break;
            case CameraTypes.RIGHT_TOP: //右上角
                mWaterMarkRect.left = m_frameWidth - offsetP - logoWidth;
                mWaterMarkRect.top  = offsetP;
                mWaterMarkRect.right = m_frameWidth - offsetP;
                mWaterMarkRect.bottom   = offsetP + logoWidth;
                break;
            case CameraTypes.LEFT_BOTTOM: //左下角
                mWaterMarkRect.left = offsetP;
                mWaterMarkRect.top  = m_frameHeight - offsetP - logoWidth;
                mWaterMarkRect.right = offsetP + logoWidth;
                mWaterMarkRect.bottom   = m_frameHeight - offsetP ;
                break;
            case CameraTypes.RIGHT_BOTTOM: //右下角
                mWaterMarkRect.left = m_frameWidth - offsetP - logoWidth;
                mWaterMarkRect.top  = m_frameHeight - offsetP - logoWidth;
                mWaterMarkRect.right = m_frameWidth - offsetP;
                mWaterMarkRect.bottom   = m_frameHeight - offsetP ;
                break;
            case CameraTypes.CENTER: //居中
                mWaterMarkRect.left = (m_frameWidth - logoWidth) / 2;
                mWaterMarkRect.top  = (m_frameHeight - logoWidth) / 2;
                mWaterMarkRect.right = mWaterMarkRect.left + logoWidth;
                mWaterMarkRect.bottom   = mWaterMarkRect.top + logoWidth;
                break;
            default:
                mWaterMarkRect.left= offsetP;
               	mWaterMarkRect.top = offsetP;
               	mWaterMarkRect.right= offsetP + logoWidth;
               	mWaterMarkRect.bottom = offsetP + logoWidth;
                break;
        }

    }

    /**
     * Converts a copy of the rect to vertices, then pushes both bitmap and vertices to the
     * manager; with no rect set nothing is sent.
     */
    private void calcWaterMarkVertices(){
		  if (mWaterMarkRect != null) {
			   Rect rec = new Rect();
			   rec.left = mWaterMarkRect.left;
			   rec.right = mWaterMarkRect.right;
			   rec.top = mWaterMarkRect.top;
			   rec.bottom = mWaterMarkRect.bottom;
		       squareVertices(rec);
	           mCameraManager.setWaterMark(mWaterMarkBitmap);
	           mCameraManager.setWaterMarkVertices(squareVertices);
		  }
    }


	//SDK 渲染  logo水印
	public void setWaterMarkLogo(Bitmap waterMark, int rectType) {
		// Places a second, independent mark. Its rect is computed once from the current frame size
		// and not kept, so later setCameraDisplayMode calls do not reposition it as they do the
		// watermark.
		Rect waterMarkRect = calcWaterMarkPostionLogo(rectType);
		calcWaterMarkVerticesLogo(waterMark, waterMarkRect);
	}

	/**
	 * Same placement rules as calcWaterMarkPostion, but writes into a new Rect and leaves
	 * mWaterMarkRect alone.
	 */
	private Rect calcWaterMarkPostionLogo(int rectType)
	{
		Rect waterMarkRec = new Rect();
		int modeWidth ;
		if (isScreenLandScape()) {
			modeWidth = m_frameHeight;
		} else {
			modeWidth = m_frameWidth;
		}
		int offsetP = modeWidth / 16;
		int logoWidth = modeWidth / 8;
			switch (rectType) {
				case CameraTypes.LEFT_TOP: //左上角
					waterMarkRec.left = offsetP;
					waterMarkRec.top = offsetP;
					waterMarkRec.right = offsetP + logoWidth;
					waterMarkRec.bottom = offsetP + logoWidth;
					break;
				case CameraTypes.RIGHT_TOP: //右上角
					waterMarkRec.left = m_frameWidth - offsetP - logoWidth;
					waterMarkRec.top = offsetP;
					waterMarkRec.right = m_frameWidth - offsetP;
					waterMarkRec.bottom = offsetP + logoWidth;
					break;
				case CameraTypes.LEFT_BOTTOM: //左下角
					waterMarkRec.left = offsetP;
					waterMarkRec.top = m_frameHeight - offsetP - logoWidth;
					waterMarkRec.right = offsetP + logoWidth;
					waterMarkRec.bottom = m_frameHeight - offsetP;
					break;
				case CameraTypes.RIGHT_BOTTOM: //右下角
					waterMarkRec.left = m_frameWidth - offsetP - logoWidth;
					waterMarkRec.top = m_frameHeight - offsetP - logoWidth;
					waterMarkRec.right = m_frameWidth - offsetP;
					waterMarkRec.bottom = m_frameHeight - offsetP;
					break;
				case CameraTypes.CENTER: //居中
					waterMarkRec.left = (m_frameWidth - logoWidth) / 2;
					waterMarkRec.top = (m_frameHeight - logoWidth) / 2;
					waterMarkRec.right = waterMarkRec.left + logoWidth;
					waterMarkRec.bottom = waterMarkRec.top + logoWidth;
					break;
				default:
					waterMarkRec.left = offsetP;
					waterMarkRec.top = offsetP;
					waterMarkRec.right = offsetP + logoWidth;
					waterMarkRec.bottom = offsetP + logoWidth;
					break;
			}
		return waterMarkRec;
	}

	/**
	 * Same conversion as squareVertices but into squareVerticesLogo, then sends a same-size bitmap
	 * and the vertices to the manager.
	 */
	private void calcWaterMarkVerticesLogo(Bitmap waterMark, Rect waterMarkRect) {
		squareVerticesLogo[0] = (float) waterMarkRect.left / (float) m_frameWidth * 2.0f - 1.0f;
		squareVerticesLogo[1] = 1.0f - (float) waterMarkRect.bottom / (float) m_frameHeight * 2.0f;
		squareVerticesLogo[2] = (float) waterMarkRect.right / (float) m_frameWidth * 2.0f - 1.0f;
		squareVerticesLogo[3] = 1.0f - (float) waterMarkRect.bottom / (float) m_frameHeight * 2.0f;
		squareVerticesLogo[4] = (float) waterMarkRect.left / (float) m_frameWidth * 2.0f - 1.0f;
		squareVerticesLogo[5] = 1.0f - (float) waterMarkRect.top / (float) m_frameHeight * 2.0f;
		squareVerticesLogo[6] = (float) waterMarkRect.right / (float) m_frameWidth * 2.0f - 1.0f;
		squareVerticesLogo[7] = 1.0f - (float) waterMarkRect.top / (float) m_frameHeight * 2.0f;

		Bitmap bm = Bitmap.createScaledBitmap(waterMark, waterMark.getWidth(), waterMark.getHeight(), false);
		mCameraManager.setWaterMarkLogo(bm);
		mCameraManager.setWaterMarkVerticesLogo(squareVerticesLogo);
	}

	/**
	 * Maps a frame-pixel rect to normalized device coordinates: x runs from -1 at the left edge to
	 * 1 at the right, and y is flipped so the top is 1. Vertices go bottom-left, bottom-right,
	 * top-left, top-right. The RIGHT_TOP example in 1280x720 gives x from 0.789 to 0.930 and y
	 * from 0.625 to 0.875.
	 */
	private void squareVertices(Rect rect) {
		squareVertices[0] = (float) rect.left / (float) m_frameWidth * 2.0f - 1.0f;
		squareVertices[1] = 1.0f - (float) rect.bottom / (float) m_frameHeight * 2.0f;
		squareVertices[2] = (float) rect.right / (float) m_frameWidth * 2.0f - 1.0f;
		squareVertices[3] = 1.0f - (float) rect.bottom / (float) m_frameHeight * 2.0f;
		squareVertices[4] = (float) rect.left / (float) m_frameWidth * 2.0f - 1.0f;
		squareVertices[5] = 1.0f - (float) rect.top / (float) m_frameHeight * 2.0f;
		squareVertices[6] = (float) rect.right / (float) m_frameWidth * 2.0f - 1.0f;
		squareVertices[7] = 1.0f - (float) rect.top / (float) m_frameHeight * 2.0f;
	}

	/**
	 * Same mapping with left and right swapped, which mirrors the quad horizontally.
	 */
	private void squareVerticesMirror(Rect rect) {
		squareVertices[0] = (float) rect.right / (float) m_frameWidth * 2.0f - 1.0f;
		squareVertices[1] = 1.0f - (float) rect.bottom / (float) m_frameHeight * 2.0f;
		squareVertices[2] = (float) rect.left / (float) m_frameWidth * 2.0f - 1.0f;
		squareVertices[3] = 1.0f - (float) rect.bottom / (float) m_frameHeight * 2.0f;
		squareVertices[4] = (float) rect.right / (float) m_frameWidth * 2.0f - 1.0f;
		squareVertices[5] = 1.0f - (float) rect.top / (float) m_frameHeight * 2.0f;
		squareVertices[6] = (float) rect.left / (float) m_frameWidth * 2.0f - 1.0f;
		squareVertices[7] = 1.0f - (float) rect.top / (float) m_frameHeight * 2.0f;
	}



	/**
	 * 验证水印是否在可见位置
	 *
	 * @param rec
	 * @return
	 */
	private boolean CheckDisplayRec(Rect rec) {

		// The rect must be non-negative, not inverted and inside the video size, with width and
		// height swapped in portrait; a null rect fails.
		boolean bRet = false;

		int video_width = 0;
		int video_height = 0;

		//如果是竖屏模式  宽高会反过来
		if (isScreenLandScape()) {
			video_width  = mCameraConfig.getVideoWidth();
			video_height = mCameraConfig.getVideoHeight();
		}else {
			video_width  = mCameraConfig.getVideoHeight();
			video_height = mCameraConfig.getVideoWidth();
		}


		if (rec != null  && rec.left >= 0 && rec.right >= 0 && rec.bottom >= 0
				&& rec.top >= 0 &&  rec.right >= rec.left  && rec.bottom >= rec.top
				&& rec.right <= video_width && rec.bottom <= video_height)
		{
			bRet =  true;
		}


		return bRet;
	}


}
