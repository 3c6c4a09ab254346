/*
 * Takes video frames pushed by the caller, optionally runs face beautify and face-contour tracking
 * on them, and renders them through GPU filters to a preview surface, a frame sink and a hardware
 * encoder. sendVideoFrame runs on the caller's thread: it records frame size, rotation, format and
 * timestamp, copies pixels into upload buffers and wakes a dedicated draw thread. That thread,
 * started by setPreviewSurface, owns the EGL context; it lazily builds the render tool and
 * watermark programs, then drawFrame uploads textures, draws the filter chain, swaps the display
 * and feeds the encoder. The static mDrawFrameLock guards the upload buffers, face engines and
 * display surface shared by both threads. releaseRecord stops the thread, which then tears down
 * the encoder and EGL.
 */
package com.talmerex.camerarecorder_v2;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.opengl.GLES11Ext;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.Surface;

import com.arcsoft.livebroadcast.ArcSpotlightBeauty;
import com.arcsoft.livebroadcast.ArcSpotlightFaceAlignment;
import com.arcsoft.livebroadcast.ArcSpotlightFaceInfo;
import com.arcsoft.livebroadcast.ArcSpotlightFaceStatus;
import com.arcsoft.livebroadcast.ArcSpotlightOffscreen;
import com.talmerex.camerarecorder.CameraTypes;
import com.talmerex.camerarecorder.encoder.ArcMediaCodec;
import com.talmerex.camerarecorder.encoder.CircularEncoder;
import com.talmerex.camerarecorder.filters.ArcGPUBaseFilter;
import com.talmerex.camerarecorder.filters.ArcRenderTool;
import com.talmerex.camerarecorder.filters.OnRenderResultListener;
import com.talmerex.camerarecorder.gles.EglCore;
import com.talmerex.camerarecorder.gles.STextureRenderTool;
import com.talmerex.camerarecorder.gles.Texture2dProgram;
import com.talmerex.camerarecorder.gles.WaterMarkRenderProgram;
import com.talmerex.camerarecorder.gles.WindowSurface;
import com.talmerex.camerarecorder.util.DisplayUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.NoSuchElementException;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

@SuppressLint("NewApi")
public class ArcRender {
	public static final int HANDLER_MSG_ONFRAMEAVAILABLE = 4097;
	private static final String TAG = "ArcRender";
	/**
	 * Counts encoded frames, not drawn ones; reset to zero by stopRecord so each new recording
	 * gets this many black frames again.
	 */
	private static final int MAX_BLACKFRAME_COUNT = 3;//背景推流的时候 最多重复输入黑屏帧的个数
	public static int fps;
	private Context mContext = null;

	// ---------------------draw thread begin--------------------------

	private Object mDrawThreadLockObject = new Object();
	/**
	 * Set by requestExit and cleared by the draw thread after teardown; read and written under
	 * mDrawThreadLockObject.
	 */
	private boolean mShouldExit = false;
	/**
	 * Set by requestDrawing on each submitted frame and consumed by the draw loop, so several
	 * frames arriving before the thread wakes collapse into one draw.
	 */
	private boolean mNeedDrawing = false;
	/**
	 * Becomes true only when initEgl finishes without an exception, so a failed init is retried on
	 * the next woken frame.
	 */
	private boolean mEglInited = false;
	private boolean mbDrawThreadIsRunning = false;
	private boolean mbEncoderInited = false; // 编码线程是否初始化
	private boolean mbEncoderWindowSurfaceCreated = false;//编码线程的WindowSurface是否生成
	/**
	 * Stays -1 until the first frame arrives; then holds the frame's color format code, or 4099
	 * (NV21) when the frame reports none.
	 */
	private int mInputVFrameColorFormat = -1;
	
	/**
	 * Created and released only on the draw thread; every WindowSurface and GL program here
	 * depends on its context.
	 */
	private EglCore mEglCore = null;
	private Surface mInputSurface = null;
	private Surface mPreviewSurface = null;
	private SurfaceTexture mWindSurfaceTexture = null;
	private int mPreviewSurfaceWidth = 0;
	private int mPreviewSurfaceHeight = 0;
	/**
	 * Either the caller's preview surface or an offscreen SurfaceTexture, depending on
	 * mbNoPreviewRendering; swapped after each drawn frame.
	 */
	private WindowSurface mDisplaySurface = null;
	private STextureRenderTool mBlackFullFrameBlit = null;
	private final float[] mTmpMatrix = new float[16];
	private ArcRenderTool mRenderTool = null;

	/**
	 * Set on the caller thread when frame size or color format changes and cleared by
	 * prepareImgData; the get*Data methods reallocate their buffers while it is set.
	 */
	private boolean bImageSizeChanged = false;
	private boolean mbInputColorFormatChanged = false;
	private ArcFrameSinkBase mFrameSink = null;
	/**
	 * Static, so every ArcRender instance in the process serializes frame preparation, uploads and
	 * surface swaps on the same lock.
	 */
	private static Lock mDrawFrameLock = new ReentrantLock();

	/**
	 * Created lazily by appendDrawFrameTask and drained in order on the draw thread; each task
	 * draws one caller-supplied texture to the window.
	 */
	private LinkedList<Runnable> mAppendedDrawFrameTasks = null;
	/**
	 * Texture id of the last appended frame drawn in the current pass, or -1 when none ran; a -1
	 * makes DrawFrame_ByBuffer return before swapping and encoding.
	 */
	private int mAppendFrameTextId = -1;

	// ---------------------draw thread end--------------------------

	// ---------------------encode thread begin----------------------
	// 录制相关的参数
	private CircularEncoder mCircEncoder = null; // 编码线程
	private WindowSurface mEncoderSurface = null; // 编码的EglSurface

	/**
	 * Width and height as passed to setLiveRecordEncodeParams; initEncoder may swap them to match
	 * screen orientation, and uninitEncoder zeroes them.
	 */
	private int mLRecorderEncodeWidth = 0;
	private int mLRecorderEncodeHeight = 0;
	private int mLRecorderEncodeBitRate = 0;
	private int mLRecorderEncoderFPS = 0;
	private ArrayList<ArcSize> mLRecorderEncodeSizeList = null;
	// ---------------------encode thread end----------------------

	private int mImageRotation = 0;
	private int mSrcVideoWidth = 0;
	private int mSrcVideoHeight = 0;
	/**
	 * Timestamp of the latest submitted frame; used as the encoder presentation time for whatever
	 * frame is encoded next.
	 */
	private long mVideoTimeStamp = 0;
	/**
	 * Cleared by stopRecord and pauseRecord so the first encoded frame afterwards calls
	 * frameAvailableSoon exactly once.
	 */
	private boolean mIsRecording = false;

	private int mCameraFaceType = 1;// 0 后置摄像头, 1 前置摄像头
	private boolean mEnableBlackFrame = false;// 是否关闭原始摄像帧，如果为true，则不处理摄像头数据
	private boolean mbIsLandscape = false;// 是否是横屏模式(录制时采集相关)
	private boolean mUseMirrorFrameOutput = false;
	private boolean mUseMirrorFramePreviewFront = true;
	private boolean mUseMirrorFramePreviewBack = false;
	private boolean mGpuFilterEnable = true;
	private int mSourceType = 1;// 图像数据源的类型

	private Timer mEncodeFpsTimer = null;
	/**
	 * Written by the encode timer thread and consumed by the draw thread; each tick permits one
	 * frame to be encoded.
	 */
	private boolean mNeedEncodeOneFrame = true;
	private boolean mEnableEncodeFpsControl = true;
	private boolean mRecreateDisplaySurface = false;// 为true 表示预览的surface不可用 需要重新生产surface
	private int mBlackFrameCount = 0;// 背景推流的时候 进行编码时 已输入的黑屏帧的个数
	private boolean mEnableBackgroundPublish = false;// 背景推流是否打开
	// 录制相关的参数 end

	// 水印相关的参数
	private boolean mEnableWaterMark = true;
	private WaterMarkRenderProgram mWaterMarkProgram = null;
	/**
	 * Static, so the watermark image is shared across instances and survives releaseEgl; the
	 * program is rebuilt from it in initEgl.
	 */
	private static Bitmap mWaterMarkBitmap = null;
	private int mWaterMarkPositionType = 1;
	private boolean mbWaterMarkPositionChanged = false;
	private boolean mbWaterMarkImageChanged = false;
	/**
	 * Static normalized-device coordinates for the watermark quad, rewritten in place by
	 * calcWaterMarkVertices; the default spans the left half horizontally and the lower half
	 * vertically.
	 */
	public static float mWaterMarkVertices[] = { -1.0f, 0.0f, 0.0f, 0.0f, -1.0f, 1.0f, 0.0f, 1.0f };
	/**
	 * When set, the next position update uses this rectangle once and then clears it, falling back
	 * to computed corner placement afterwards.
	 */
	public Rect mWaterMarkRect = null;

	private boolean mEnableWaterMarkLogo = false;
	private WaterMarkRenderProgram mWaterMarkProgramLogo = null;
	private static Bitmap mWaterMarkBitmapLogo = null;
	private int mWaterMarkLogoPositionType = 1;
	private boolean mbWaterMarkLogoChanged = false;
	public static float mWaterMarkVerticesLogo[] = { -1.0f, 0.0f, 0.0f, 0.0f, -1.0f, 1.0f, 0.0f, 1.0f };

	// 水印相关的参数 end

	/***** 暴露接口控制参数开始 ************/
	private boolean mConfigFaceBeautyEnabled = false;// 控制是否可以打开美颜功能
	private boolean mConfigFaceContourEnabled = false;// 控制是否可以打开人脸识别功能
	private boolean mConfigStickerEnabled = false;// 是否支持贴纸
	private boolean mConfigEyeFilterEnabled = false;// 控制是否可以打开大眼功能
	private boolean mConfigFaceDeformFilterEnabled = false;// 控制是否可以打开瘦脸功能
	private boolean mConfigRecorderEnabled = false;// 是否支持录像
	private boolean mConfigSaveToMp4Enabled = false;// 是否支持帧缓存成MP4
	/***** 暴露接口控制参数结束 ************/

	int mFaceBrightLevel = 25;
	int mFaceSkinSoftenLevel = 65;// 默认的磨皮强度
	int mFaceExposureLevel = 0;// 默认的曝光强度

	/* 曝光和美白模块 */
	int mMaxExposureValue = 0;
	int mMinExposureValue = 0;
	int mExposureRange = 0;

	/* 亮柔曝光算法 */
	private ArcSpotlightFaceAlignment mArcSpotlightFaceAligment = null;
	private ArcSpotlightBeauty mArcSpotlightBeauty = null;
	private ArcSpotlightFaceInfo mArcSpotlightFaceInfo = null;
	private ArcSpotlightFaceStatus mArcSpotlightFaceStatus = null;
	private ArcSpotlightOffscreen mSrcOffscreen;

	private boolean mbEnableFaceBeauty = false;
	private boolean mbFaceBeautyInited = false;
	private boolean mbEnableFaceContour = false;
	private boolean mbFaceContourInited = false;
	private int mPointContOneFace = 101;// 每个人脸上的点数
	/**
	 * Scratch rotation angles reused by every draw stage; drawFrame sets them for filtering,
	 * DrawFrame_ByBuffer resets them for preview, and the encoder path sets them again, so each
	 * stage must assign both before use.
	 */
	private float mfRotate_y = 180.0f;
	private float mfRotate_z = -270.0f;
	private String mTrackDataPath = null;
	private int mFaceOrientationValues[] = new int[12];// 人脸方向的值
	private int mActualFaceCount = 0;// 人脸个数

	// YUV数据 用于显示
	private ByteBuffer mFrame_Y = null;// mFrame_UV数据合在一起就是NV21的数据 Y占col * row个字节；U和V各占(col*row)/4字节个
										// 格式：YYYY YYYY UV UV
	private ByteBuffer mFrameUV = null;
	private ByteBuffer mFrame_U = null;
	private ByteBuffer mFrame_V = null;

	private ByteBuffer mFrame_RGB = null;

	// 背景推流的时候 用于编码的黑色背景帧
	private byte[] mBlack_UVFrame = null;
	private byte[] mBlack_YFrame = null;

	private boolean mbNoPreviewRendering = false;// 默认有预览 即将pvSurface 来自于页面
													// 反之无预览
	private boolean mbNeedUpdateRenderTool = false;
	/**
	 * Called once per recording session with the first frame's size and rotation; releaseRecord
	 * clears it and rearms mbFirstframe.
	 */
	ArcFirstFrameCallBack mArcFirstFrameListener = null;
	private boolean mbFirstframe = true;
	private boolean mbEnableCrop = false;
	private boolean bOpenLogOutput = false;

	/**
	 * Explicit display rotation in degrees; the default -1 (and 0) makes isScreenLandScape fall
	 * back to the device configuration.
	 */
	private int mRotation = -1;

	private SurfaceTexture.OnFrameAvailableListener mFrameAvailableListener = new SurfaceTexture.OnFrameAvailableListener() {
		@Override
		public void onFrameAvailable(SurfaceTexture surfaceTexture) {
			if (mDrawFrameHandler != null) {
				mDrawFrameHandler.sendEmptyMessage(HANDLER_MSG_ONFRAMEAVAILABLE);
			}
		}
	};
	
	public ArcRender(Context context) {
		mContext = context;
	}

	/**
	 * Values of 90 or 270 force landscape in isScreenLandScape, and any positive value also sets
	 * the encoder rotation to 360 minus it.
	 */
	public void setRotation(int r) {
		mRotation = r;
	}

	/**
	 * Output is suppressed unless bOpenLogOutput is set; level 1 logs as an error, every other
	 * level as info.
	 */
	private void printLog(int level, String logString) {
		if (bOpenLogOutput) {
			switch (level) {
			case 1:// error
				Log.e(TAG, logString);
				break;
			default:
				Log.i(TAG, logString);
				break;
			}
		}
	}

    private void dumpToFile(byte[] data, int len) {
    	if (System.currentTimeMillis() % 10 == 0) {
	        String filePathString = "/sdcard/talmerex/"+ System.currentTimeMillis() +".yuv";
	        File dFile = new File(filePathString);
	        if (dFile.exists()) {
	            dFile.delete();
	        }
	        if (!dFile.exists()) {
	            try {
	                dFile.createNewFile();
	                FileOutputStream os = new FileOutputStream(dFile);
	                if (len > 0) {
	                    os.write(data, 0, len);
	                }
	                os.flush();
	                os.close();
	            } catch (IOException e) {
	                e.printStackTrace();
	            }
	        }
    	}
    }

	/**
	 * Returns -1 without side effects on a zero width or height, or on a non-null surface that is
	 * no longer valid; a null surface is accepted.
	 */
	public int setPreviewSurface(Surface pvSurface, int width, int height) {
		int iResult = -1;
		if (width == 0 || height == 0) {
			return iResult;
		}
		if (pvSurface != null && !pvSurface.isValid()) {
			Log.e(TAG, "setPreviewSurface Surface is invalid!!");
			return iResult;
		}
		printLog(0, "setPreviewSurface mPreviewSurfaceWidth = " + mPreviewSurfaceWidth
				+ ", mPreviewSurfaceHeight = " + mPreviewSurfaceHeight + ",width = " + width
				+ ", height = " + height);
		mPreviewSurface = pvSurface;
		mPreviewSurfaceWidth = width;
		mPreviewSurfaceHeight = height;
		// Only the first call actually starts the thread; later calls just update the surface and
		// size that the thread reads on its next draw.
		startDrawThread();
		iResult = 0;
		return iResult;
	}
	
	/**
	 * Facing types 0 and 1 mark the source as a camera (type 1), which turns on the
	 * portrait/landscape width-height swaps elsewhere; any other value switches to source type 4.
	 */
	public void setCameraFacingType(int iFacingType) {
		switch (iFacingType) {
		case 0:// 后置摄像头
		case 1:// 前置摄像头
			mCameraFaceType = iFacingType;
			mSourceType = 1;
			break;
		default:
			mCameraFaceType = iFacingType;
			mSourceType = 4;
			break;
		}
	}

	public void setSourceType(int iSourceType) {
		if (mSourceType != iSourceType) {
			mSourceType = iSourceType;
		}
	}

	// 设置预览是否可用 不可用时 修改相关变量 不预览
	public void setPreviewEnable(boolean bEnable) {
		// Passing true sets mbNoPreviewRendering, so createDisplaySurface targets an offscreen
		// SurfaceTexture and DrawFrame_ByBuffer skips preview drawing.
		mbNoPreviewRendering = bEnable;
	}

	/**
	 * Must run on the draw thread since it deletes GL objects; onDrawing calls it after leaving
	 * its loop.
	 */
	public boolean releaseEgl() {
		printLog(0, "releaseEgl() in");
		if (mDisplaySurface != null) {
			mDisplaySurface.release();
			mDisplaySurface = null;
		}
		
		if (mBlackFullFrameBlit != null) {
			mBlackFullFrameBlit.release(true);
			mBlackFullFrameBlit = null;
		}

		if (mWaterMarkProgram != null) {
			mWaterMarkProgram.release();
			mWaterMarkProgram = null;
			// Releasing the program re-enables the watermark flag, so a later initEgl draws the
			// watermark again whenever a bitmap is present.
			mEnableWaterMark = true;
		}

		if (mWaterMarkProgramLogo != null) {
			mWaterMarkProgramLogo.release();
			mWaterMarkProgramLogo = null;
			mEnableWaterMarkLogo = true;
		}

		if (mWindSurfaceTexture != null) {
			mWindSurfaceTexture.release();
			mWindSurfaceTexture = null;
		}

		if (mRenderTool != null) {
			mRenderTool.release();
			mRenderTool = null;
		}

		// Released last because the surfaces, textures and programs above belong to its context.
		if (mEglCore != null) {
			mEglCore.release();
			mEglCore = null;
		}
		
		mEglInited = false;
		return true;
	}

	/**
	 * Does nothing when a display surface already exists; on failure it stays null, and onDrawing
	 * keeps retrying while mRecreateDisplaySurface is set.
	 */
	private void createDisplaySurface() {
    	 printLog(0, "createDisplaySurface() mPreviewSurface = " + mPreviewSurface + "， mbNoPreviewRendering=" + mbNoPreviewRendering);
         if (mDisplaySurface == null) {
             try {
                 if (mbNoPreviewRendering) {
                 	/**
                 	 * 不展示UI界面
                 	 */
                     if (mWindSurfaceTexture == null) {
						// In no-preview mode an external OES texture backs a private
						// SurfaceTexture so EGL still has a window surface to draw and swap on.
						int textureId = Texture2dProgram.createTextureObject(GLES11Ext.GL_TEXTURE_EXTERNAL_OES);
                         mWindSurfaceTexture = new SurfaceTexture(textureId);
                     }
                     mDisplaySurface = new WindowSurface(mEglCore, mWindSurfaceTexture);
                 } else if (mPreviewSurface != null) {
                     mDisplaySurface = new WindowSurface(mEglCore, mPreviewSurface, true);
                 }
             } catch (Exception e) {
                 printLog(1, "createDisplaySurface exception occured  \n" + e.getMessage());
                 mDisplaySurface = null;
             }
             // 将预览的Surface设置为当前EGL环境，使渲染有效
             if (mDisplaySurface != null) {
                 // Making the new surface current is what lets the following program and texture
                 // creation in initEgl succeed.
                 mDisplaySurface.makeCurrent();
             }
         }
	}

	/**
	 * Taken under mDrawFrameLock so the draw thread cannot swap buffers on a surface that is being
	 * released.
	 */
	private void releaseDisplaySurface() {
		mDrawFrameLock.lock();
		if (mDisplaySurface != null) {
			mDisplaySurface.release();
			mDisplaySurface = null;
		}
		// Clearing the preview surface means a recreate in preview mode produces nothing until
		// setPreviewSurface supplies a new one.
		mPreviewSurface = null;
		mDrawFrameLock.unlock();
	}

	/**
	 * Runs on the draw thread on the first woken frame; order matters because the display surface
	 * must be current before any GL program is built.
	 */
	private void initEgl() {
		printLog(0, "initEgl() in");
		try {
			if (mEglCore == null){
				mEglCore = new EglCore(null, 1);
			}
			// init preview surface, avoid createPreviewSurface when change render surface
			// if preview surface exist
			createDisplaySurface();

			// Program of type TEXTURE_EXT_BLACK, created once per EGL context and released in
			// releaseEgl.
			if (mBlackFullFrameBlit == null) {
				mBlackFullFrameBlit = new STextureRenderTool(new Texture2dProgram(
						Texture2dProgram.ProgramType.TEXTURE_EXT_BLACK));
			}

			createWaterMarkProgram();
			
			// Built here only when a logo bitmap was set before EGL existed; later logo changes
			// are handled in drawFrame.
			if (mWaterMarkProgramLogo == null && mWaterMarkBitmapLogo != null) {
				mWaterMarkProgramLogo = new WaterMarkRenderProgram(mWaterMarkBitmapLogo,
						true);
				if (mWaterMarkProgramLogo.isProgramBuilt()) {
					mWaterMarkProgramLogo.createBuffers(mWaterMarkVerticesLogo);
				}
			}

			// The sticker, eye and face-deform config flags are applied only at this point, so
			// they must be set before the first frame to take effect.
			if (mRenderTool == null) {
				mRenderTool = new ArcRenderTool(getRenderToolSourceType(mInputVFrameColorFormat));
				mRenderTool.setEnable(259, mConfigFaceDeformFilterEnabled);
				mRenderTool.setEnable(260, mConfigEyeFilterEnabled);
				mRenderTool.setEnable(266, mConfigStickerEnabled);
				mRenderTool.enableFilters(mGpuFilterEnable);
			}
			// Forces updateArcRenderToolParams on this same loop pass so the new tool gets the
			// current image size and rotation.
			if (mRenderTool != null) {
				mbNeedUpdateRenderTool = true;
			}

			mEglInited = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Skips until both the source frame size and the preview size are known, leaving
	 * mbNeedUpdateRenderTool already cleared by the caller.
	 */
	private void updateArcRenderToolParams() {
        if (mSrcVideoWidth ==0 || mSrcVideoHeight == 0 || mPreviewSurfaceWidth == 0 || mPreviewSurfaceHeight == 0) {
            return;
        }
        printLog(0, "updateArcRenderToolParams mSrcVideoWidth = " + mSrcVideoWidth+", mSrcVideoHeight = "+mSrcVideoHeight);
		if (mRenderTool != null) {
			int iTextureWidth = mSrcVideoWidth;
			int iTextureHeight = mSrcVideoHeight;
			boolean bNeedSwap = false;
			// For camera sources the texture is oriented to the screen: portrait with a 1280x720
			// frame becomes 720x1280, landscape with 720x1280 becomes 1280x720.
			if (mSourceType == 1) {
				if (mbIsLandscape) {
					if (mSrcVideoWidth < mSrcVideoHeight) {
						bNeedSwap = true;
					}
				} else {
					if (mSrcVideoWidth > mSrcVideoHeight) {
						bNeedSwap = true;
					}
				} 
			}
			if (bNeedSwap) {
				iTextureWidth = mSrcVideoHeight;
				iTextureHeight = mSrcVideoWidth;
			}
	        printLog(0, "updateArcRenderToolParams iTextureWidth = " + iTextureWidth+", iTextureHeight = "+iTextureHeight);
			// The last argument tells the tool whether the front camera (facing type 1) is in use.
			mRenderTool.setImageResolution(iTextureWidth, iTextureHeight, mImageRotation,
					mCameraFaceType == 1);
		}
	}

	/**
	 * An orientation change marks both watermark positions dirty so drawFrame recomputes them
	 * against the swapped frame dimensions.
	 */
	public void surfaceChanged(int width,int height) {
		boolean isLandscape = isScreenLandScape();
		printLog(0, "surfaceChanged width = " + width + ", height = " + height);
		if (mbIsLandscape != isLandscape){
			mbWaterMarkPositionChanged = true;
			mbWaterMarkLogoChanged = true;
			mbIsLandscape = isLandscape;
		}
		if(width != mPreviewSurfaceWidth || height != mPreviewSurfaceHeight) {
			mPreviewSurfaceWidth = width;
			mPreviewSurfaceHeight = height;
		}
	}
	
	/**
	 * Called when the preview surface goes away; the flag makes the draw loop rebuild the display
	 * surface on its next frame.
	 */
	public void surfaceDestory() {
		printLog(0, "surfaceDestory()");
		releaseDisplaySurface();
		// 表明surefaceTexture已经不可用 需要再生
		mRecreateDisplaySurface = true;
	}

	/**
	 * Ten fixed landscape sizes, largest first, that setLiveRecordEncodeParams accepts in either
	 * orientation.
	 */
	private void getRecorderEncodeSizeList() {
		if (mLRecorderEncodeSizeList == null) {
			mLRecorderEncodeSizeList = new ArrayList<ArcSize>();
		} else {
			mLRecorderEncodeSizeList.clear();
		}
		mLRecorderEncodeSizeList.add(new ArcSize(1920, 1080));
		mLRecorderEncodeSizeList.add(new ArcSize(1280, 720));
		mLRecorderEncodeSizeList.add(new ArcSize(960, 540));
		mLRecorderEncodeSizeList.add(new ArcSize(854, 480));
		mLRecorderEncodeSizeList.add(new ArcSize(800, 450));
		mLRecorderEncodeSizeList.add(new ArcSize(720, 480));
		mLRecorderEncodeSizeList.add(new ArcSize(640, 480));
		mLRecorderEncodeSizeList.add(new ArcSize(640, 360));
		mLRecorderEncodeSizeList.add(new ArcSize(480, 360));
		mLRecorderEncodeSizeList.add(new ArcSize(320, 240));
	}

	/**
	 * Returns the internal list itself, so callers that modify it change what
	 * setLiveRecordEncodeParams accepts.
	 */
	public ArrayList<ArcSize> getLiveRecordEncodeResolutions() {
		// 若没有初始化过 则获取一次
		if (mLRecorderEncodeSizeList == null
				|| mLRecorderEncodeSizeList.size() == 0) {
			getRecorderEncodeSizeList();
			if (mLRecorderEncodeSizeList == null
					|| mLRecorderEncodeSizeList.size() == 0) {
				return null;
			}
		}
		return mLRecorderEncodeSizeList;
	}

	/**
	 * Returns 0 on success, 8194 while recording or for an unsupported size, 8 before any frame
	 * has given the source size, and 4097 when the aspect ratio differs by 0.2 or more.
	 */
	public int setLiveRecordEncodeParams(int iEncodeWidth, int iEncodeHeight, int iFPS, int iEncodeBitRate) {
		printLog(0, "setLiveRecordEncodeResolution iEncodeWidth = " + iEncodeWidth
						+ ", iEncodeHeight = " + iEncodeHeight);
		int iResult = 0;
		// 录制中不可修改编码参数
		if (CircularEncoder.getRecorderState() == CircularEncoder.RECORDER_STATE_START
				|| CircularEncoder.getRecorderState() == CircularEncoder.RECORDER_STATE_RESUME) {
			iResult = 8194;
			return iResult;
		}
		// The aspect-ratio check below needs the source size, which is only known after
		// sendVideoFrame has run.
		if (mSrcVideoWidth == 0 || mSrcVideoHeight == 0) {
			iResult = 8;
			return iResult;
		}

		int refEncodeWidth = iEncodeWidth;
		int refEncodeHeight = iEncodeHeight;
		// For camera sources the reference size is normalized to landscape (width at least height)
		// before the ratio check; the stored size keeps the caller's order.
		if (mSourceType == 1) {
			int tmpEncodeWidth = refEncodeWidth;
			if (refEncodeWidth < refEncodeHeight) {
				refEncodeHeight = tmpEncodeWidth;
				refEncodeWidth = iEncodeHeight;
			}
		}

		if (refEncodeHeight == 0 || refEncodeWidth == 0) {
			iResult = 8194;
			return iResult;
		}

		boolean bFind = false;
		// With cropping enabled any size is accepted, since the crop renderer fits the source to
		// it.
		if (!mbEnableCrop) {
			// 裁剪挑最优，所以放开比例控制
			// 设置的录像分辨率 要与preview的分辨率宽高比相差20%以内 否则返回参数错误
			double previewAspRatio = (double) mSrcVideoWidth / mSrcVideoHeight;
			double encodeAspRatio = (double) refEncodeWidth / refEncodeHeight;

			double difRef = 0.2;
			double difAct = Math.abs(previewAspRatio - encodeAspRatio);
			BigDecimal difRefBigD = new BigDecimal(difRef);
			BigDecimal difActBigD = new BigDecimal(difAct);
			// Example: a 1280x720 source (ratio about 1.78) with 640x480 requested (1.33) differs
			// by 0.44, so the result is 4097, yet the size is still stored below because it is in
			// the list.
			if (difActBigD.compareTo(difRefBigD) >= 0) {
				iResult = 4097;
			}

			if (mLRecorderEncodeSizeList == null) {
				getRecorderEncodeSizeList();
			}

			// A size matches in either orientation, so 720x1280 matches the 1280x720 entry.
			for (ArcSize size : mLRecorderEncodeSizeList) {
				if ((size.getWidth() == iEncodeWidth && size.getHeight() == iEncodeHeight)
						|| (size.getWidth() == iEncodeHeight && size.getHeight() == iEncodeWidth)) {
					bFind = true;
					break;
				}
			}
		} else {
			bFind = true;
		}

		if (bFind) {
			mLRecorderEncodeWidth = iEncodeWidth;
			mLRecorderEncodeHeight = iEncodeHeight;
			// Bitrates at or below a quarter of the pixel count are replaced by the pixel count:
			// for 1280x720 the threshold is 230400, so 200000 becomes 921600.
			if (iEncodeBitRate > (iEncodeWidth*iEncodeHeight)/4) {
				mLRecorderEncodeBitRate = iEncodeBitRate;
			} else {
				mLRecorderEncodeBitRate = iEncodeWidth * iEncodeHeight;
			}
			if (iFPS == 0) {
				mLRecorderEncoderFPS = 30;
			} else {
				mLRecorderEncoderFPS = iFPS;
			}
		} else {
			iResult = 8194;
		}
		return iResult;
	}

	/**
	 * Returns -1 when no bitrate or fps has been stored and 8194 when encoder creation fails; the
	 * encoder's EGL surface is created later on the draw thread.
	 */
	public int initEncoder() {
		int iResult = -1;
		// 若编码线程已存在 须先将其关掉
		if (mCircEncoder != null) {
			// uninitEncoder zeroes the stored size, bitrate and fps, so re-initialising an
			// existing encoder fails with -1 unless setLiveRecordEncodeParams is called again
			// first.
			uninitEncoder();
		}

		// 若录制的数据来自于摄像头 则默认的设置的录制宽高与preview同一方向（横屏/竖屏）
		// 录制宽高来自不是来自于摄像头 保持设置的那样
		boolean bNeedSwap = false;

		// With no explicit size, the encoder takes the current source frame size.
		if (mLRecorderEncodeWidth == 0 || mLRecorderEncodeHeight == 0) {
			mLRecorderEncodeWidth = mSrcVideoWidth;
			mLRecorderEncodeHeight = mSrcVideoHeight;
		}
		mbIsLandscape = isScreenLandScape();
		// For source types 1 and 2 without cropping the encoder size follows screen orientation:
		// portrait with 1280x720 becomes 720x1280.
		if (mSourceType == 1
				|| mSourceType == 2) {
			if(!mbEnableCrop){
				if (!mbIsLandscape) {
					if (mLRecorderEncodeWidth > mLRecorderEncodeHeight) {
						bNeedSwap = true;
					}
				} else {
					if (mLRecorderEncodeWidth < mLRecorderEncodeHeight) {
						bNeedSwap = true;
					}
				}
			}
		}

		if (bNeedSwap) {
			int tmpWidth = mLRecorderEncodeWidth;
			mLRecorderEncodeWidth = mLRecorderEncodeHeight;
			mLRecorderEncodeHeight = tmpWidth;
		}

		if (mLRecorderEncodeBitRate == 0 || mLRecorderEncoderFPS == 0) {
			return iResult;
		}
		try {
			printLog(0, "initEncoder  mbIsLandscape  = " + mbIsLandscape
					+ "; mLRecorderEncodeWidth =" + mLRecorderEncodeWidth
					+ "; mLRecorderEncodeHeight = " + mLRecorderEncodeHeight);
			mCircEncoder = new CircularEncoder(mLRecorderEncodeWidth,
					mLRecorderEncodeHeight, mLRecorderEncodeBitRate,
					mLRecorderEncoderFPS);
		} catch (IOException ioe) {
			ioe.printStackTrace();
			iResult = 8194;
			return iResult;
		}
		try {
			mCircEncoder.initEncoder();
		} catch (Exception e) {
			e.printStackTrace();
			iResult = 8194;
			return iResult;
		}
		// The encoder's input surface is kept only if none is held yet; uninitEncoder clears it so
		// the next init picks up the new encoder's surface.
		if (mInputSurface == null) {
			mInputSurface = mCircEncoder.getInputSurface();
		}
		mbEncoderInited = true;
		iResult = 0;
		return iResult;
	}

	/**
	 * Must run with the EGL context current, which is why DrawFrame_ByBuffer makes the display
	 * surface current first; returns -1 if no input surface exists.
	 */
	private int createEncoderWindowSurface() {
		int iResult = -1;
		if (mInputSurface == null) {
			return iResult;
		}
		if (mEncoderSurface != null) {
			mEncoderSurface.release();
			mEncoderSurface = null;
		}
		mEncoderSurface = new WindowSurface(mEglCore, mInputSurface, true);
		mbEncoderWindowSurfaceCreated = true;
		iResult = 0;
		return iResult;
	}

	// 停止录制的时候才能调用 录制的创建和释放也是对应的
	public void uninitEncoder() {
		// Resets the created flags so the next init builds a fresh encoder window surface on the
		// draw thread.
		if (mCircEncoder != null) {
			mCircEncoder.shutdown();
			mCircEncoder = null;
		}
		if (mEncoderSurface != null) {
			mEncoderSurface.release();
			mEncoderSurface = null;
		}
		mInputSurface = null;
		mLRecorderEncodeWidth = 0;
		mLRecorderEncodeHeight = 0;
		mLRecorderEncodeBitRate = 0;
		mLRecorderEncoderFPS = 0;
		mbEncoderInited = false;
		mbEncoderWindowSurfaceCreated = false;
	}

	/**
	 * Returns null until initEncoder has built an encoder.
	 */
	public ArcMediaCodec getArcMediaCodec() {
		return (mCircEncoder != null) ? mCircEncoder.getArcMediaCodec() : null;
	}

	public void startRecord() {
		if (mCircEncoder != null) {
			mCircEncoder.startRecord();
		}
		printLog(0, "startRecord -- done");
	}

	// 停止录制 并未释放编码线程
	public void stopRecord() {
		// Stopping also cancels the fps timer, so the next recording restarts it with the fps then
		// configured.
		if (mCircEncoder != null) {
			mCircEncoder.stopRecord();
		}
		mIsRecording = false;
		stopEncodeTimer();
		// Rearms the background-publish black frames for the next recording.
		mBlackFrameCount = 0;
		printLog(0, "stopRecord -- done");
	}

	public void resumeRecord() {
		if (mCircEncoder != null) {
			mCircEncoder.resumeRecord();
		}
		printLog(0, "resumeRecord -- done");
	}

	/**
	 * Unlike stopRecord, pausing keeps the fps timer and black-frame count.
	 */
	public void pauseRecord() {
		if (mCircEncoder != null) {
			mCircEncoder.pauseRecord();
		}
		mIsRecording = false;
		printLog(0, "pauseRecord -- done");
	}

	/**
	 * Ends the draw thread after the encoder, and that thread then releases EGL; a later
	 * setPreviewSurface starts a new thread.
	 */
	public boolean releaseRecord() {
		mArcFirstFrameListener = null;// 释放回调
		mbFirstframe = true;
		uninitEncoder();
		requestExit();
		return true;
	}

	/**
	 * While set, NV21 frames are replaced by black data before upload; other color formats are not
	 * affected.
	 */
	public void enableBlackFrame(boolean bEnabe) {
		mEnableBlackFrame = bEnabe;
	}
	
	public int setFrameSink(ArcFrameSinkBase frameSink) {
		this.mFrameSink = frameSink;
		return 0;
	}

	// 设置预览时的镜像关系
	public void enableMirrorFramePreview(int iFacingType, boolean bEnable) {
		// Only facing types 0 and 1 are recorded; other values are ignored.
		switch (iFacingType) {
			case 0:// 后置摄像头
				mUseMirrorFramePreviewBack = bEnable;
				break;
			case 1:// 前置摄像头
				mUseMirrorFramePreviewFront = bEnable;
				break;
			default:
				break;
		}
	}

	/**
	 * Returns 40046 when face beauty is not allowed by config, 40049 when the engine fails to
	 * initialise, otherwise 0.
	 */
	public int enableFaceBeauty(boolean enable) {
		int iResult = 0;
		if (!mConfigFaceBeautyEnabled) {
			iResult = 40046;
			return iResult;
		} else {
			iResult = 0;
		}
		
		// The flag is set before the lock, so it can briefly be true while the engine is still
		// being initialised.
		mbEnableFaceBeauty = enable;

		// Held so the caller thread cannot swap the engine while a frame is being processed with
		// it.
		mDrawFrameLock.lock();
		try {
			if (mbEnableFaceBeauty) {
				if (!mbFaceBeautyInited) {
					initFaceBeauty();
				}
				// On failed init the request is reverted, so callers must check the return value
				// rather than assume the feature is on.
				if (!mbFaceBeautyInited) {
					mbEnableFaceBeauty = false;
					iResult = 40049;
				}
			} else {
				closeFaceBeauty();
				// 关闭所有人脸识别 发现人脸个数为0
				if (!mbEnableFaceBeauty && !mbEnableFaceContour) {
					closeFaceProcess();
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			mDrawFrameLock.unlock();
		}
		return iResult;
	}

	/**
	 * Returns 40047 when contour tracking is not allowed by config and 40050 when the alignment
	 * engine fails to initialise.
	 */
	public int enableFaceContour(boolean enable, String trackDataPath) {
		int iResult = 0;
		if (!mConfigFaceContourEnabled) {
			iResult = 40047;
			return iResult;
		} else {
			iResult = 0;
		}

		mbEnableFaceContour = enable;
		// A null path makes initFaceContour fall back to track_data.dat in the app's files
		// directory.
		mTrackDataPath = trackDataPath;

		mDrawFrameLock.lock();
		try {
			if (mbEnableFaceContour) {
				if (!mbFaceContourInited) {
					initFaceContour();
				}

				// A failed init turns the request back off so drawFrame never calls an engine that
				// does not exist.
				if (!mbFaceContourInited) {
					mbEnableFaceContour = false;
					iResult = 40050;
				}
			} else {
				closeFaceContour();
				// 关闭所有人脸识别 发现人脸个数为0
				if (!mbEnableFaceBeauty && !mbEnableFaceContour) {
					closeFaceProcess();
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			mDrawFrameLock.unlock();
		}

		return iResult;
	}

	/**
	 * Linkage and missing-class errors are caught too, so absent native libraries leave beauty
	 * disabled instead of crashing.
	 */
	private void initFaceBeauty() {
		printLog(0, "initFaceBeauty() in");
		try {
			mArcSpotlightBeauty = new ArcSpotlightBeauty(mContext);
			// A non-zero initialize result releases the engine and leaves mbFaceBeautyInited
			// false, which enableFaceBeauty turns into an error code.
			if (mArcSpotlightBeauty.initialize() != 0) {
				mArcSpotlightBeauty.uninitialize();
				mArcSpotlightBeauty = null;
			} else {
				// The stored levels are applied at init, so levels set while beauty was off take
				// effect when it is turned on.
				mArcSpotlightBeauty.setFeatureLevel(ArcSpotlightBeauty.BeautyFeature.SkinSoften, mFaceSkinSoftenLevel);
				mArcSpotlightBeauty.setFeatureLevel(ArcSpotlightBeauty.BeautyFeature.SkinBright, mFaceBrightLevel);
				mbFaceBeautyInited = true;
			}
		} catch (Exception e) {
			printLog(1, "initFaceBeauty failed: " + e.getMessage());
		} catch (UnsatisfiedLinkError e) {
			Log.e(TAG, "initFaceBeauty failed: " + e.getMessage());
		} catch (NoClassDefFoundError e) {
			Log.e(TAG, "initFaceBeauty failed: " + e.getMessage());
		}
	}

	/**
	 * Also called when contour is turned off and beauty is off too, through closeFaceProcess.
	 */
	private void closeFaceBeauty() {
		if (mArcSpotlightBeauty != null) {
			mArcSpotlightBeauty.uninitialize();
			mArcSpotlightBeauty = null;
		}

		mbFaceBeautyInited = false;
	}

	/**
	 * On success the info and status objects are created once and reused by every drawFrame call.
	 */
	private void initFaceContour() {
		printLog(0, "initFaceContour() in");
		try {
			if (mTrackDataPath == null)
				mTrackDataPath = mContext.getFilesDir().getAbsolutePath() + "/track_data.dat";

			mArcSpotlightFaceAligment = new ArcSpotlightFaceAlignment(mContext);
			// A non-zero initialize result releases the engine and leaves mbFaceContourInited
			// false.
			if (mArcSpotlightFaceAligment.initialize(mTrackDataPath, 4) != 0) {
				mArcSpotlightFaceAligment.uninitialize();
				mArcSpotlightFaceAligment = null;
			} else {
				mArcSpotlightFaceInfo = new ArcSpotlightFaceInfo();
				mArcSpotlightFaceStatus = new ArcSpotlightFaceStatus();

				mbFaceContourInited = true;
			}
		} catch (Exception e) {
			printLog(1, "initFaceContour failed: " + e.getMessage());
		} catch (UnsatisfiedLinkError e) {
			Log.e(TAG, "initFaceContour failed: " + e.getMessage());
		} catch (NoClassDefFoundError e) {
			Log.e(TAG, "initFaceContour failed: " + e.getMessage());
		}
	}

	/**
	 * Face data is cleared from the filters so stickers and deformation stop following a face that
	 * is no longer tracked.
	 */
	private void closeFaceContour() {
		if (mArcSpotlightFaceAligment != null) {
			mArcSpotlightFaceAligment.uninitialize();
			mArcSpotlightFaceAligment = null;
		}
		mbFaceContourInited = false;
		if (mRenderTool != null) {
			// 关闭人脸识别 需要将信息设空
			if (mRenderTool.filterExist(266)) {
				// 关闭2D贴图人脸识别 需要将信息设空
				mRenderTool.setFaceInfoAndStatus(null, null);
			}
			// Pushing a fresh, empty face info through ProcessFaceOutlineResult makes the deform
			// filters drop the last tracked face.
			if (mRenderTool.filterExist(259)
					|| mRenderTool.filterExist(260)) {
				// 关闭瘦脸/大眼 人脸识别 以空的人脸信息更新滤镜
				ProcessFaceOutlineResult(new ArcSpotlightFaceInfo());
			}
		}
	}

	/**
	 * Used once neither beauty nor contour is enabled, releasing both engines.
	 */
	private void closeFaceProcess() {
		printLog(0, "closeFaceProcess() IN");
		closeFaceBeauty();
		closeFaceContour();
	}

	public int setFirstFrameListener(ArcFirstFrameCallBack callBack){
		mArcFirstFrameListener = callBack;
		return 0;
	}

	/**
	 * Returns -1 for a null frame or buffer, the beauty engine result when beauty runs alone, and
	 * 0 otherwise; the draw itself happens later on the draw thread.
	 */
	public int sendVideoFrame(ArcVFrame vFrame) {
		int res = -1;
		if (vFrame != null && vFrame.mFrameBuffer != null) {
			// 原图大小改变
			if (mSrcVideoWidth != vFrame.mFrameWidth || mSrcVideoHeight != vFrame.mFrameHeight) {
				// A new size flags both the buffer reallocation and a render-tool update for the
				// draw thread.
				mSrcVideoWidth = vFrame.mFrameWidth;
				mSrcVideoHeight = vFrame.mFrameHeight;
				// Without a preview view there is no surface size, so the preview size defaults to
				// the source size oriented to the screen: portrait with 1280x720 gives 720x1280.
				if(mbNoPreviewRendering){
					if(mPreviewSurfaceWidth == 0 || mPreviewSurfaceHeight == 0){
						if(isScreenLandScape()){
							mPreviewSurfaceWidth = mSrcVideoWidth;
							mPreviewSurfaceHeight = mSrcVideoHeight;
						}else{
							mPreviewSurfaceWidth = mSrcVideoHeight;
							mPreviewSurfaceHeight = mSrcVideoWidth;
						}
					}
				}
				// 原图大小改变 通知渲染线程处理
				bImageSizeChanged = true;
				// Picked up by the draw loop, which calls updateArcRenderToolParams.
				mbNeedUpdateRenderTool = true;
			}

			// 旋转角度改变
			if (mImageRotation != vFrame.mRotation) {
				// The stored rotation drives the filter rotation in drawFrame and the render-tool
				// setup.
				mImageRotation = vFrame.mRotation;
			}
			
			
			// 设置时间戳
			mVideoTimeStamp = vFrame.mTimeStmp;

			// 颜色格式改变
			if (vFrame.mColorFormat > 0) {
				// The first positive format is adopted silently; only a later change marks the
				// render tool's source type for update.
				if (mInputVFrameColorFormat == -1) {
					mInputVFrameColorFormat = vFrame.mColorFormat;
				} else {
					if (mInputVFrameColorFormat != vFrame.mColorFormat) {
						mInputVFrameColorFormat = vFrame.mColorFormat;
						mbInputColorFormatChanged = true;
						bImageSizeChanged = true;
					}
				}
			} else {
				// Frames with no format keep any format already set; only the very first defaults
				// to 4099 (NV21).
				if (mInputVFrameColorFormat == -1) {
					mInputVFrameColorFormat = 4099;// NV21
				}
			}

			printLog(0, "sendVideoFrame datalenght = " + vFrame.mFrameBuffer.length + ", mVideoTimeStamp = " + mVideoTimeStamp);
				
			long time0 = System.currentTimeMillis();

			// After 51 samples the average rate is logged: 51 timestamps spanning 2000 ms give
			// 1000 * 50 / 2000 = 25 fps.
			mTimeStamps.add(time0);
			if (mTimeStamps.size() > 50) {
				float fps = ((float) 1000 * (mTimeStamps.size() - 1))
						/ (mTimeStamps.get(mTimeStamps.size() - 1)
								- mTimeStamps.get(0));
				printLog(0, "setPreviewCallback actual fps = " + fps);
				mTimeStamps.clear();
			}

			// The offscreen image is rebuilt only while a face engine is active; formats other
			// than 4099, 4098 and 4100 leave it null, so those frames skip face processing.
			if (bImageSizeChanged || mSrcOffscreen == null) {
				if ((mbEnableFaceContour && mbFaceContourInited)
						|| (mbEnableFaceBeauty && mbFaceBeautyInited)) {
					if (mSrcOffscreen != null) {
						mSrcOffscreen = null;
					}
					if (mInputVFrameColorFormat == 4099) {
						mSrcOffscreen = new ArcSpotlightOffscreen(mSrcVideoWidth, mSrcVideoHeight,
								2050);
					} else if (mInputVFrameColorFormat == 4098) {
						mSrcOffscreen = new ArcSpotlightOffscreen(mSrcVideoWidth, mSrcVideoHeight,
								1537);
					} else if (mInputVFrameColorFormat == 4100) {
						mSrcOffscreen = new ArcSpotlightOffscreen(mSrcVideoWidth, mSrcVideoHeight,
								773);
					}
				}
			}

			res = 0;
			mDrawFrameLock.lock();
			try {
				// With a face engine and an offscreen image, pixels are first copied into the
				// offscreen so engines work in place.
				if (((mbEnableFaceContour && mbFaceContourInited) || (mbEnableFaceBeauty && mbFaceBeautyInited))
						&& mSrcOffscreen != null) {
					mSrcOffscreen.setData(vFrame.mFrameBuffer);

					// Beauty alone is processed here on the caller thread; with contour tracking
					// on, both engines run in drawFrame and the upload buffers are filled there.
					if (!mbEnableFaceContour && !mbFaceContourInited
							&& (mbEnableFaceBeauty && mbFaceBeautyInited)) {

						printLog(0, "sendVideoFrame do face beauty process");
						res = mArcSpotlightBeauty.process(mSrcOffscreen,
								mSrcOffscreen);
						// On a failed beauty pass nothing is prepared, so the previous frame's
						// buffers are drawn again.
						if (res == 0) {
							// 暂不更新人脸信息
							prepareImgData(mSrcOffscreen.getData());
						}
					}
				} else {
					// Without a face engine the raw frame is split straight into the upload
					// buffers.
					prepareImgData(vFrame.mFrameBuffer);
				}
			} catch (Exception e) {
				e.printStackTrace();
				res = -1;
			} finally {
				mDrawFrameLock.unlock();
			}

			// 收到第一帧的回调
			if (mArcFirstFrameListener != null && mbFirstframe) {
				// The flag is cleared before the callback so it fires once per session, even if
				// the callback throws.
				mbFirstframe = false;
				mArcFirstFrameListener.onFirstFrame(vFrame.mFrameWidth,
						vFrame.mFrameHeight, vFrame.mRotation);
			}
			
			// Waking the draw thread is the only step that makes this frame appear; the method
			// does not wait for the draw.
			requestDrawing();

			printLog(0, "draw face process cost time = " + (System.currentTimeMillis() - time0));
			// Average processing time is logged every 25 frames, then the totals reset.
			mCostTime0 += (System.currentTimeMillis() - time0);
			mFrameCnt0++;
			if (mFrameCnt0 >= 25) {
				printLog(0, "draw face process avg cost time = " + mCostTime0/ mFrameCnt0);
				mFrameCnt0 = 0;
				mCostTime0 = 0;
			}
		}

		return res;
	}

	/**
	 * Stored for the next engine init as well as applied to a running engine.
	 */
	public void setFaceBrightLevel(int brightLevel) {
		mFaceBrightLevel = brightLevel;
		if (mArcSpotlightBeauty != null) {
			mArcSpotlightBeauty.setFeatureLevel(
					ArcSpotlightBeauty.BeautyFeature.SkinBright,
					mFaceBrightLevel);
		}
	}

	public int getFaceBrightLevel() {
		return mFaceBrightLevel;
	}

	public void setFaceSkinSoftenLevel(int softenLevel) {
		mFaceSkinSoftenLevel = softenLevel;
		if (mArcSpotlightBeauty != null) {
			mArcSpotlightBeauty.setFeatureLevel(
					ArcSpotlightBeauty.BeautyFeature.SkinSoften,
					mFaceSkinSoftenLevel);
		}
	}

	public int getFaceSkinSoftenLevel() {
		return mFaceSkinSoftenLevel;
	}

	public int getDetectedFaceCount() {
		return mActualFaceCount;
	}

	/**
	 * Returns the internal array itself, not a copy.
	 */
	public int[] getFaceOrientationValues() {
		return mFaceOrientationValues;
	}

	/**
	 * Needed because the encoder surface becomes current while encoding; GL calls for the display
	 * must target the display surface again.
	 */
	private void checkDisplayEGLCurrent() {
		if (mDisplaySurface == null) {
			return;
		}
		if (!mDisplaySurface.isCurrent()) {
			mDisplaySurface.makeCurrent();
		}
	}

	/**
	 * Only one face is forwarded to the deform filters: the single face, or the one with the
	 * largest rectangle.
	 */
	private void ProcessFaceOutlineResult(ArcSpotlightFaceInfo result){
		printLog(0, "faceCount = " + result.faceCount);
		if(result.faceOrientations != null){
			printLog(0, "faceOrientations count = "+result.faceOrientations.length
							+ ", faceOrientations[roll:"+ result.faceOrientations[0]+", yaw:"+result.faceOrientations[1]+", pitch:"+result.faceOrientations[2]+"]");
		}
		if(result.faceOutlinePoints != null){
			printLog(0, "faceOutlinePoints count = "+result.faceOutlinePoints.length);
		}
		
		if(result.faceRects != null){
			printLog(0, "faceRects count = "+result.faceRects.length);
		}
		
		// Stays null when no face is found, which makes setFaceDeformationParams zero the filter
		// scales.
		Point[] tmpPoints = null;
		// 关闭所有人脸识别 发现人脸个数为0
		if( result.faceCount > 0){
			// With one face its outline points are used directly without copying.
			if(result.faceCount == 1){
				tmpPoints = result.faceOutlinePoints;
			}else{ // 多个人脸暂以最大人脸为标准
				// Outline points are stored face after face, mPointContOneFace each; with two
				// faces and the second larger, points 101 to 201 are copied.
				int maxArea = 0;
				int maxAreaIndex = 0;
				int tmpArea = 0;
				for(int i = 0; i < result.faceCount; i++){
					tmpArea = DisplayUtil.calculateRectArea(result.faceRects[i]);
					if(tmpArea > maxArea){
						maxArea = tmpArea;
						maxAreaIndex = i;
					}
				}
				printLog(0, "ProcessFaceOutlineResult maxAreaIndex = "+maxAreaIndex);
				
				tmpPoints = new Point[mPointContOneFace];
				System.arraycopy(result.faceOutlinePoints,
						maxAreaIndex * mPointContOneFace, tmpPoints, 0,
						mPointContOneFace);
			}
			// 将人脸信息更新到瘦脸/大眼 滤镜
			setFaceDeformationParams(mSrcVideoWidth, mSrcVideoHeight, tmpPoints);
		}else{
			// With no faces, null points reset the eye and face scales to zero.
			setFaceDeformationParams(mSrcVideoWidth, mSrcVideoHeight, tmpPoints);
		}
	}
	
	/**
	 * Runs only on the draw thread, after onDrawing has handled EGL, surface, format and
	 * render-tool updates.
	 */
	private void drawFrame() {
		long startTime = System.currentTimeMillis();
		// Contour tracking, and beauty when both are on, run here under the frame lock so the
		// caller thread cannot overwrite the offscreen data mid-process.
		if (mbEnableFaceContour && mbFaceContourInited && mSrcOffscreen != null) {
			
			mDrawFrameLock.lock();
			try {
				printLog(0, "drawFrame() face outline process");
				// Face info reaches filters only on success; on failure the filters keep the
				// previous face.
				if (mArcSpotlightFaceAligment.process(
								mSrcOffscreen,
								-1,
								mArcSpotlightFaceInfo,
								mArcSpotlightFaceStatus) == 0) {
					// 获取到人脸信息 根据不同的滤镜 设置不同的参数
					if(mRenderTool != null){
						if (mRenderTool.filterExist(266)) {
							// 2D贴图人脸识别
							mRenderTool.setFaceInfoAndStatus(mArcSpotlightFaceInfo, mArcSpotlightFaceStatus);
						}
						
						if (mRenderTool.filterExist(259)
								|| mRenderTool.filterExist(260)) {
							ProcessFaceOutlineResult(mArcSpotlightFaceInfo);
						}
					}
					 

				}
				// Beauty runs after tracking, so tracking sees the unretouched image.
				if (mbEnableFaceBeauty && mbFaceBeautyInited) {
					printLog(0, "drawFrame() face beauty process");
					mArcSpotlightBeauty.process(mSrcOffscreen, mSrcOffscreen);
				}

				// The processed offscreen pixels become the upload buffers for this draw.
				prepareImgData(mSrcOffscreen.getData());

			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				mDrawFrameLock.unlock();
			}

		}

		// An explicit rectangle from setWaterMark is used once; otherwise the rectangle is an
		// eighth of the shorter side placed by position type.
		if (mbWaterMarkPositionChanged) {
			Rect tmpRect = new Rect(); 
			if(mWaterMarkRect == null){
				calcWaterMarkPostion(tmpRect, mWaterMarkPositionType, 8);
			}else{
				tmpRect = mWaterMarkRect;
				mWaterMarkRect = null;
			}
			calcWaterMarkVertices(tmpRect, mWaterMarkVertices);
			setWaterMarkVertices(mWaterMarkVertices);
			mbWaterMarkPositionChanged = false;
		}

		// Rebuilds the texture from the current bitmap, creating the program first when EGL was
		// set up before any bitmap existed.
		if (mbWaterMarkImageChanged) {
			if (mWaterMarkProgram == null) {
				createWaterMarkProgram();
			}

			if (mWaterMarkProgram != null && mWaterMarkBitmap != null) {
				mWaterMarkProgram.buildTexture(mWaterMarkBitmap);
			}
			mbWaterMarkImageChanged = false;
		}

		// A newly created logo program gets its vertex buffers from setWaterMarkVerticesLogo just
		// below.
		if (mbWaterMarkLogoChanged) {
			if (mWaterMarkProgramLogo == null && mWaterMarkBitmapLogo != null) {
				mWaterMarkProgramLogo = new WaterMarkRenderProgram(mWaterMarkBitmapLogo, true);
			} else if (mWaterMarkProgramLogo != null) {
				mWaterMarkProgramLogo.buildTexture(mWaterMarkBitmapLogo);
			}
			Rect tmpRect = new Rect();
			// The logo uses a divisor of 2, so it is half the shorter side, with a margin of a
			// quarter of it.
			calcWaterMarkPostion(tmpRect, mWaterMarkLogoPositionType, 2);
			calcWaterMarkVertices(tmpRect, mWaterMarkVerticesLogo);
			setWaterMarkVerticesLogo(mWaterMarkVerticesLogo);
			mbWaterMarkLogoChanged = false;
		}

		// Nothing is drawn until prepareImgData has allocated at least one upload buffer.
		if (mFrame_Y != null || mFrame_RGB != null) {
			printLog(0, "drawFrame mImageRotation = " + mImageRotation);

			// Front camera: rotate by 180 minus the frame rotation with no flip, so 270 gives -90;
			// back camera adds the rotation and flips about y, so 90 gives 270.
			if (mCameraFaceType == 1) {
				mfRotate_z = 180 - mImageRotation;
				mfRotate_y = 0.0f;
			} else {
				mfRotate_z = 180 - (-mImageRotation);
				mfRotate_y = 180.0f;
			}

			try {
				printLog(0,
						"ProcessFaceBeautyResult mfRotate_y = " + mfRotate_y
								+ ", mfRotate_z = " + mfRotate_z
								+ ", mImageRotation = " + mImageRotation);
				DrawFrame_ByBuffer();
			} catch (Exception e) {
				printLog(0, "drawFrame, " + e.getMessage());
			}
		}
		

		long endTime = System.currentTimeMillis();
		printLog(0, "drawFrame() cost time = " + (endTime - startTime));
		
		drawTime += (endTime - startTime);
		drawCont++;
		
		if(drawCont >= 25) {
			printLog(0, "drawFrame() avg cost time = " + drawTime / drawCont);
			drawTime = 0;
			drawCont = 0;
		}
	}
	
	/**
	 * Only applied when the render tool exists, which is after the first frame has initialised
	 * EGL; earlier calls have no effect.
	 */
	public void setRenderResultListener(OnRenderResultListener listener){
		if (mRenderTool != null) {
			mRenderTool.setRenderResultListener(listener);
		}
	}

	/**
	 * Pipeline per frame: upload, filter, preview or frame sink plus watermarks, swap, then
	 * optionally encode the same filtered texture.
	 */
	private void DrawFrame_ByBuffer() {
		printLog(0, "DrawFrame_ByBuffer() in \n");
		try {
			// Uploading under the lock keeps the caller thread from rewriting the buffers
			// mid-upload.
			mDrawFrameLock.lock();
			// 每次渲染数据
			UploadDataToTextures();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			mDrawFrameLock.unlock();
		}
		// Upload may leave another surface current, so the display surface is made current before
		// filtering.
		checkDisplayEGLCurrent();
		// 首先在滤镜上绘图
		int resTextureId = mRenderTool.preProcessdraw(mTmpMatrix, mfRotate_y, mfRotate_z);
		printLog(0, "DrawFrame_ByBuffer() mRenderTool.preProcessdraw resTextureId = " + resTextureId);


		// A -1 texture means filtering produced nothing, so preview drawing is skipped but the
		// swap and encoding below still run.
		if (resTextureId != -1) {
			mfRotate_y = 0.0f;
			mfRotate_z = 0.0f;
			// 根据前后摄像头的镜像设置 决定预览是否翻转
			if (mCameraFaceType == 1) {
				if (!mUseMirrorFramePreviewFront)
					mfRotate_y = 180.0f;
			} else if (mCameraFaceType == 0) {
				if (mUseMirrorFramePreviewBack)
					mfRotate_y = 180.0f;
			}

			// Preview drawing and watermarks are skipped in no-preview mode; the filtered texture
			// still feeds the encoder.
			if (!mbNoPreviewRendering) {
				// With a valid frame sink the sink gets the filtered frame and the window shows
				// whatever appended frames the sink queued.
				if(mFrameSink != null && mFrameSink.isValid()){	
					frameSinkProcess(resTextureId);
				
					// Flush append frame task
					runAppendDrawFrameTasks();
					// Returning here skips both the swap and encoding for this frame when no
					// appended frame was drawn.
					if (mAppendFrameTextId == -1){
						return;
					}
					
					// Use append frame texture id
					resTextureId = mAppendFrameTextId;
					
					if (mEnableWaterMark && mWaterMarkProgram != null) {
						mWaterMarkProgram.drawFrame(0.0f, 0.0f);
					}
					
					if (mEnableWaterMarkLogo && mWaterMarkProgramLogo != null) {
						mWaterMarkProgramLogo.drawFrame(0.0f, 0.0f);
					}
				}else{
					// Without a frame sink the filtered texture is drawn straight to the window at
					// the preview size.
					mRenderTool.RenderToWindow(resTextureId, mfRotate_y, mfRotate_z, mPreviewSurfaceWidth, mPreviewSurfaceHeight);
					printLog(0, "DrawFrame_ByBuffer() mRenderTool.RenderToWindow ");

					if (mEnableWaterMark && mWaterMarkProgram != null) {
						mWaterMarkProgram.drawFrame(0.0f, 0.0f);
					}
					if (mEnableWaterMarkLogo && mWaterMarkProgramLogo != null) {
					   mWaterMarkProgramLogo.drawFrame(0.0f, 0.0f);
					}
				}
			}
		}

		// Under the lock so releaseDisplaySurface on another thread cannot free the surface
		// between the null check and the swap.
		mDrawFrameLock.lock();
		if (mDisplaySurface != null) {
			mDisplaySurface.swapBuffers();
		}
		mDrawFrameLock.unlock();

		// 录制中(开始或恢复)才编码
		if (CircularEncoder.getRecorderState() == CircularEncoder.RECORDER_STATE_START || CircularEncoder.getRecorderState() == CircularEncoder.RECORDER_STATE_RESUME) {
			// Encoding runs only while the recorder state is started or resumed.
			boolean doEncode = true;
			// With fps control a timer ticking every 1000 / fps ms allows one frame per tick;
			// frames drawn between ticks are not encoded.
			if (mEnableEncodeFpsControl) {
				if (mEncodeFpsTimer == null) {
					startEncodeTimer();
				}
				if (mNeedEncodeOneFrame) {
					doEncode = true;
				} else {
					doEncode = false;
				}
				// Cleared after each check, so several frames in one tick encode only the first.
				mNeedEncodeOneFrame = false;
			}
			printLog(0, "DrawFrame_ByBuffer() doEncode=" + doEncode);
			if (doEncode) {
				// The encoder surface is created lazily here because it needs the draw thread's
				// EGL context.
				if (!mbEncoderWindowSurfaceCreated && mbEncoderInited) {
					printLog(0, "createEncoderWindowSurface mInputSurface = " + mInputSurface);
					checkDisplayEGLCurrent();
					createEncoderWindowSurface();
				}
				// While background publishing is on, the first three encoded frames of a recording
				// are replaced by a black frame.
				if (mEnableBackgroundPublish
						&& mBlackFrameCount < MAX_BLACKFRAME_COUNT) {
					mBlackFrameCount++;
					mDrawFrameLock.lock();
					mEnableBlackFrame = true;
					// The dummy array is never read because the black-frame flag is forced on for
					// this one call, which fills the NV21 buffers with black.
					getYUV_NV21_Data(new byte[2]);
					mEnableBlackFrame = false;
					UploadDataToTextures();
					mDrawFrameLock.unlock();
					// Re-filtering uses the preview-stage rotation set above, not the one
					// drawFrame used.
					resTextureId = mRenderTool.preProcessdraw(mTmpMatrix, mfRotate_y, mfRotate_z);
				}

				// resTextureId is either the filtered frame or, with a frame sink, the last
				// appended frame.
				DrawLiveRecorderEncoderInputSurface_ByBuffer(resTextureId);
			}
		}
	}

	// 把帧数据上传到opengl纹理
	private void UploadDataToTextures() {
		printLog(0, "UploadDataToTextures() in mInputVFrameColorFormat = "+mInputVFrameColorFormat);

		// Only the buffers matching the current format are uploaded; unknown formats upload
		// nothing and the last textures remain.
		switch (mInputVFrameColorFormat) {
		case 4099:// NV21
			mRenderTool.buildTextures(mFrame_Y, mFrameUV, mSrcVideoWidth, mSrcVideoHeight);
			break;
		case 4098:// I420
			mRenderTool.buildI420Textures(mFrame_Y, mFrame_U, mFrame_V, mSrcVideoWidth, mSrcVideoHeight);
			break;
			case 4101:// RGB565
			case 4100:// RGBA8888
				mRenderTool.buildRGBTexture(mFrame_RGB, mSrcVideoWidth, mSrcVideoHeight);
			break;
			default:
				break;
		}

		printLog(0, "UploadDataToTextures() exit ");
	}

	// 编码线程逻辑 把yuv数据渲染到编码inputsurface上
	private void DrawLiveRecorderEncoderInputSurface_ByBuffer(int srcTextureId) {
		printLog(0, "DrawLiveRecorderEncoderInputSurface_ByBuffer in ");

		try {
			// The front camera is flipped unless mirrored output is requested; the back camera is
			// never flipped.
			if (mCameraFaceType == 1) {
				if (mUseMirrorFrameOutput) {
					mfRotate_y = 0.0f;
				} else {
					mfRotate_y = 180.0f;
				}
			} else {
				mfRotate_y = 0.0f;
			}

			// Making the encoder surface current redirects the following draws into the encoder
			// input.
			if (!mEncoderSurface.isCurrent()) {
				mEncoderSurface.makeCurrent();
			}

			// Example: a rotation of 90 draws at 270 degrees; with no explicit rotation none is
			// applied.
			if (mRotation > 0) {
				mfRotate_z = 360 - mRotation;// 录制图像永远竖向
			} else {
				mfRotate_z = 0;
			}

			Log.d(TAG, "DrawLiveRecorderEncoderInputSurface_ByBuffer() mfRotate_z="+mfRotate_z+", mLRecorderEncodeWidth="+mLRecorderEncodeWidth+
					", mLRecorderEncodeHeight="+mLRecorderEncodeHeight);
			
			// Crop mode fits the source into the encoder size; for a camera in portrait the source
			// dimensions are swapped first to match the displayed image.
			if (mbEnableCrop) {
				int srcImageWidth = mSrcVideoWidth;
				int srcImageHeight = mSrcVideoHeight;
				if(mSourceType == 1 && !mbIsLandscape){
					srcImageWidth = mSrcVideoHeight;
					srcImageHeight = mSrcVideoWidth;
				}
				mRenderTool.RenderToWindowCrop(srcTextureId, mfRotate_y, mfRotate_z, mLRecorderEncodeWidth, mLRecorderEncodeHeight, srcImageWidth, srcImageHeight);
			}else{
				mRenderTool.drawResultImage(srcTextureId, mfRotate_y, mfRotate_z, mLRecorderEncodeWidth, mLRecorderEncodeHeight);
			}

			// Watermarks are drawn again here so they appear in the recording as well as the
			// preview.
			if (mEnableWaterMark && mWaterMarkProgram != null) {
				mWaterMarkProgram.drawFrame(0.0f, 0.0f);
			}
			
			if (mEnableWaterMarkLogo && mWaterMarkProgramLogo != null) {
			   mWaterMarkProgramLogo.drawFrame(0.0f, 0.0f);
			}
			
			// Notifies the encoder once per recording session, on the first frame actually drawn
			// into it.
			if (!mIsRecording) {
				mCircEncoder.frameAvailableSoon();
				mIsRecording = true;
			}

			// The presentation time must be set before swapping so the encoder stamps this frame
			// with the source timestamp.
			mEncoderSurface.setPresentationTime(mVideoTimeStamp);
			mEncoderSurface.swapBuffers();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Starts only once; with fps 30 the period is 1000 / 30 = 33 ms in integer division, and an
	 * fps of 0 leaves fps control idle.
	 */
	private void startEncodeTimer() {
		if (mEncodeFpsTimer == null && mLRecorderEncoderFPS > 0) {
			long intervalTime = 1000 / mLRecorderEncoderFPS;
			mEncodeFpsTimer = new Timer();
			mEncodeFpsTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					printLog(0, "mEncodeTimer set mNeedEncodeOneFrame=true");
					mNeedEncodeOneFrame = true;
				}
			}, 0, intervalTime);
		}
	}

	/**
	 * Cancelling the Timer also ends its background thread.
	 */
	private void stopEncodeTimer() {
		if (mEncodeFpsTimer != null) {
			mEncodeFpsTimer.cancel();
			mEncodeFpsTimer = null;
		}
	}

	/**
	 * The sink's pixel format decides whether it receives the filtered texture id or RGBA bytes
	 * read back from that texture.
	 */
	private int frameSinkProcess(int srcTextureId) {
        ArcVFrame vFrame = new ArcVFrame(null, -1, mSrcVideoWidth, mSrcVideoHeight, mSrcVideoWidth, 4097, 0,  mVideoTimeStamp);
        
        // The frame's own buffer is null; only the texture id is filled in for this format.
        if(mFrameSink.getPixelFormat() == 4097) {
        	vFrame.mFrameTextureId = srcTextureId;
			mFrameSink.onFrame(vFrame);
        } else if (mFrameSink.getPixelFormat() == 4100) {
		
			int width = mSrcVideoWidth;
			int height = mSrcVideoHeight;
			boolean bNeedSwap = false;
			// Readback dimensions follow the same camera orientation swap as
			// updateArcRenderToolParams.
			if (mSourceType == 1) {
				if (mbIsLandscape) {
					if (width < height) {
						bNeedSwap = true;
					}
				} else {
					if (width > height) {
						bNeedSwap = true;
					}
				} 
			}
			if (bNeedSwap) {
				width = mSrcVideoHeight;
				height = mSrcVideoWidth;
			}
			// Reads pixels back from the GPU on the draw thread for every frame in this format.
			byte[] rgbaData = mRenderTool.ImageReader(srcTextureId, 0.0f, 0.0f, width, height);
			vFrame.mFrameBuffer = rgbaData;

			mFrameSink.onFrame(vFrame);       	
        }
        return 0;
	}

	/**
	 * Returns -1 for a negative texture id, else 0; the frame is drawn on the next pass that has a
	 * valid frame sink.
	 */
	public int appendDrawFrameTask(final ArcVFrame vFrame) {
		// The queue is created before validation, so a rejected call still creates it.
		if (mAppendedDrawFrameTasks == null) {
			mAppendedDrawFrameTasks = new LinkedList<Runnable>();
		}
		
		if (vFrame.mFrameTextureId < 0) {
			 return -1;
		}
		int rlt = 0;
		// Synchronized because callers queue tasks from other threads while the draw thread drains
		// them.
		synchronized (mAppendedDrawFrameTasks) {
			this.mAppendedDrawFrameTasks.addLast(new Runnable() {
				@Override
				public void run() {
					 drawAppendedFrame(vFrame);
				}
			});
		}
		
		return rlt;
	}
	
	/**
	 * Records the texture id so DrawFrame_ByBuffer knows an appended frame was drawn and
	 * watermarks go on top of it.
	 */
	private void drawAppendedFrame(ArcVFrame vFrame) {
		if (mRenderTool != null) {
			mAppendFrameTextId = vFrame.mFrameTextureId;
			mRenderTool.RenderToWindow(mAppendFrameTextId, 0.0f, 0.0f, mPreviewSurfaceWidth, mPreviewSurfaceHeight);
		}

	}

	/**
	 * Resets the texture id first, so a pass with an empty queue leaves it at -1.
	 */
	protected void runAppendDrawFrameTasks() {
		synchronized (mAppendedDrawFrameTasks) {
			mAppendFrameTextId = -1;
			// Tasks run in submission order; an exception in one is logged and the rest still run.
			while (!mAppendedDrawFrameTasks.isEmpty()) {
				try {
					mAppendedDrawFrameTasks.removeFirst().run();
				} catch (NoSuchElementException nsee) {
					Log.e(TAG, "runPendingOnDrawTasks count = " + mAppendedDrawFrameTasks.size() + ", error: " + nsee.getMessage());
				} catch (Exception e) {
					Log.e(TAG, "runPendingOnDrawTasks  error: " + e.getMessage());
				}

			}
		}
	}

	// --------------------------------------帧数据处理开始----------------------------------------------
	private void initYUVBuffer() {
		if (mSrcVideoWidth == 0 || mSrcVideoHeight == 0) {
			return;
		}

		// NV21格式YUV420SP 大小是宽*高* 3 / 2
		int yarraySize = mSrcVideoWidth * mSrcVideoHeight;
		int uvarraySize = yarraySize / 4;

		printLog(0, "initYUVBuffer() yarraySize = " + yarraySize + ", uvarraySize = " + uvarraySize);

		synchronized (this) {
			mFrame_Y = ByteBuffer.allocate(yarraySize);
			mFrameUV = ByteBuffer.allocate(uvarraySize * 2);

			if (mBlack_YFrame == null) {
				int y_blackvalue = 0;
				mBlack_YFrame = new byte[yarraySize];
				for (int i = 0; i < mBlack_YFrame.length; i++) {
					mBlack_YFrame[i] = (byte) y_blackvalue;
				}
			}

			if (mBlack_UVFrame == null) {
				int uv_blackvalue = 128;
				mBlack_UVFrame = new byte[uvarraySize * 2];
				for (int i = 0; i < mBlack_UVFrame.length; i++) {
					mBlack_UVFrame[i] = (byte) uv_blackvalue;
				}
			}
		}
	}

	/**
	 * The input must hold a full frame for the current format, or the buffer puts throw before any
	 * flag is cleared.
	 */
	private void prepareImgData(byte[] data) {
		switch (mInputVFrameColorFormat) {
		case 4099:// NV21
			getYUV_NV21_Data(data);
			break;
		case 4098:// I420
			getYUV_I420_Data(data);
			break;
		case 4100:// RGBA8888
			getRGBAData(data);
			break;
		case 4101:// RGB565
			getRGB565Data(data);
			break;
		default:
			break;
		}
		// Cleared only once the upload buffers are sized, which with contour tracking on happens
		// later on the draw thread.
		bImageSizeChanged = false;
	}

	/**
	 * Y of 0 with U and V at 128 is black in YUV; the arrays are reallocated when the frame size
	 * changes.
	 */
	private void initNV21BlackFrameBuffer() {
		if (mSrcVideoWidth == 0 || mSrcVideoHeight == 0) {
			return;
		}

		int yarraySize = mSrcVideoWidth * mSrcVideoHeight;
		int uvarraySize = yarraySize / 4;

		// With a 1280x720 frame the Y plane is 921600 bytes and the interleaved chroma is 460800
		// bytes.
		if (mBlack_YFrame == null || bImageSizeChanged) {
			int y_blackvalue = 0;
			mBlack_YFrame = new byte[yarraySize];
			for (int i = 0; i < mBlack_YFrame.length; i++) {
				mBlack_YFrame[i] = (byte) y_blackvalue;
			}
		}
		
		if (mBlack_UVFrame == null || bImageSizeChanged) {
			int uv_blackvalue = 128;
			mBlack_UVFrame = new byte[uvarraySize * 2];
			for (int i = 0; i < mBlack_UVFrame.length; i++) {
				mBlack_UVFrame[i] = (byte) uv_blackvalue;
			}
		}
	}

	/**
	 * Replaces the upload buffers with new ones sized to the current frame, then refreshes the
	 * black frame to match.
	 */
	private void initNV21Buffer() {
		if (mSrcVideoWidth == 0 || mSrcVideoHeight == 0) {
			return;
		}

		int yarraySize = mSrcVideoWidth * mSrcVideoHeight;
		int uvarraySize = yarraySize / 4;

		printLog(0, "initYUVBuffer() yarraySize = " + yarraySize
				+ ", uvarraySize = " + uvarraySize);

		synchronized (this) {
			mFrame_Y = ByteBuffer.allocate(yarraySize);
			mFrameUV = ByteBuffer.allocate(uvarraySize * 2);
		}

		initNV21BlackFrameBuffer();
	}

	long mCostTime1 = 0;
	int mFrameCnt1 = 0;
	
	protected Handler mDrawFrameHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            	case HANDLER_MSG_ONFRAMEAVAILABLE:{
            		mDrawFrameHandler.removeMessages(HANDLER_MSG_ONFRAMEAVAILABLE);
            		long time0 = System.currentTimeMillis();
            		if(!mbEnableFaceBeauty){
            			mCostTime1+= (System.currentTimeMillis() - time0);
            			mFrameCnt1 ++;
            			if(mFrameCnt1>=25){
            				printLog(0, "drawFrame avg cost time = " + mCostTime1 / mFrameCnt1);
            				mFrameCnt1 = 0;
            				mCostTime1 = 0;
            			}
            		}
            		break;
            	}
            	default:
            		;
            }
        }
    };

	ArrayList<Long> mTimeStamps = new ArrayList<Long>();
	long mCostTime0 = 0;
	int mFrameCnt0 = 0;

	/**
	 * NV21 is a full-size Y plane followed by interleaved chroma at half its size, so data must
	 * hold at least width * height * 3 / 2 bytes.
	 */
	private void getYUV_NV21_Data(byte[] data) {
		// Reallocation happens on the first frame and after any size or format change.
		if (mFrame_Y == null || mFrameUV == null || bImageSizeChanged) {
			initNV21Buffer();
		}

		mFrame_Y.clear();
		mFrameUV.clear();
		printLog(0, "prepareImgData in datalen = " + data.length);
		int yarraySize = mSrcVideoWidth * mSrcVideoHeight;
		int uvarraySize = (yarraySize) / 4;

		// The black-frame branch ignores data, which is why a dummy array can be passed.
		if (mEnableBlackFrame) {
			if (mBlack_UVFrame == null) {
				int uv_blackvalue = 128;
				mBlack_UVFrame = new byte[uvarraySize * 2];
				for (int i = 0; i < mBlack_UVFrame.length; i++) {
					mBlack_UVFrame[i] = (byte) uv_blackvalue;
				}
			}

			if (mBlack_YFrame == null) {
				int y_blackvalue = 0;
				mBlack_YFrame = new byte[yarraySize];
				for (int i = 0; i < mBlack_YFrame.length; i++) {
					mBlack_YFrame[i] = (byte) y_blackvalue;
				}
			}
			// 全部输入黑色背景帧
			mFrame_Y.put(mBlack_YFrame, 0, yarraySize);
			mFrameUV.put(mBlack_UVFrame, 0, uvarraySize * 2);
		} else {
			// Chroma starts right after the Y plane; for 1280x720 that is offset 921600, length
			// 460800.
			mFrame_Y.put(data, 0, yarraySize);
			mFrameUV.put(data, yarraySize, uvarraySize * 2);
		}

		// Rewinding lets the render tool read each buffer from its start.
		mFrame_Y.position(0);
		mFrameUV.position(0);
	}

	private void initI420Buffer() {
		if (mSrcVideoWidth == 0 || mSrcVideoHeight == 0) {
			return;
		}

		int yarraySize = mSrcVideoWidth * mSrcVideoHeight;
		int uvarraySize = yarraySize / 4;

		synchronized (this) {
			mFrame_Y = ByteBuffer.allocate(yarraySize);
			mFrame_U = ByteBuffer.allocate(uvarraySize);
			mFrame_V = ByteBuffer.allocate(uvarraySize);
		}
	}

	/**
	 * I420 stores Y, then U, then V planes: for 1280x720, U starts at 921600 and V at 1152000,
	 * each 230400 bytes long.
	 */
	private void getYUV_I420_Data(byte[] data) {
		if (mFrame_Y == null || mFrame_U == null || bImageSizeChanged) {
			initI420Buffer();
		}

		mFrame_Y.clear();
		mFrame_U.clear();
		mFrame_V.clear();

		// I420格式YUV420P 大小是宽*高* 3 / 2
		int yarraySize = mSrcVideoWidth * mSrcVideoHeight;
		int uvarraySize = (yarraySize) / 4;

		mFrame_Y.put(data, 0, yarraySize);
		mFrame_U.put(data, yarraySize, uvarraySize);
		mFrame_V.put(data, yarraySize + uvarraySize, uvarraySize);

		mFrame_Y.position(0);
		mFrame_U.position(0);
		mFrame_V.position(0);
	}

	/**
	 * Shared by the RGBA and RGB565 paths; only the size passed in differs.
	 */
	private void initRGBABuffer(int bufSize) {
		synchronized (this) {
			mFrame_RGB = ByteBuffer.allocate(bufSize);
		}
	}

	/**
	 * RGBA uses 4 bytes per pixel, so 1280x720 needs 3686400 bytes.
	 */
	private void getRGBAData(byte[] data) {
		// RGBA8888 大小是宽*高*4
		int iSize = mSrcVideoWidth * mSrcVideoHeight * 4;

		if (mFrame_RGB == null || bImageSizeChanged) {
			initRGBABuffer(iSize);
		}

		mFrame_RGB.clear();

		mFrame_RGB.put(data, 0, iSize);
		mFrame_RGB.position(0);
	}

	/**
	 * RGB565 uses 2 bytes per pixel, half the RGBA size, and is uploaded through the same RGB
	 * texture call.
	 */
	private void getRGB565Data(byte[] data) {
		// RGB565 大小是宽*高*2
		int iSize = mSrcVideoWidth * mSrcVideoHeight * 2;

		if (mFrame_RGB == null || bImageSizeChanged) {
			initRGBABuffer(iSize);
		}

		mFrame_RGB.clear();

		mFrame_RGB.put(data, 0, iSize);
		mFrame_RGB.position(0);
	}
	
	
	
	/**
	 * An explicit rotation wins (only 90 or 270 count as landscape); otherwise the device
	 * configuration decides, and with no context the result is portrait.
	 */
	private boolean isScreenLandScape() {
		boolean bLandscape = false;
		if (mRotation > 0) {
			bLandscape = mRotation == 90 || mRotation == 270;
		} else {
			if (mContext != null) {
				Configuration configuration = mContext.getResources().getConfiguration(); // 获取设置的配置信息
				int ori = configuration.orientation; // 获取屏幕方向
				Log.d(TAG, "isScreenLandScape ori="+ori+mContext);
				if (ori == Configuration.ORIENTATION_LANDSCAPE) { // 横屏
					bLandscape = true;
				} else {
					bLandscape = false;
				}
			}
		}
		return bLandscape;
	}
	
	// --------------------------------------帧数据处理结束----------------------------------------------

	// -------------------------------------------水印开始--------------------------------------------------
	private void enableWaterMark(boolean bEnable) {
		mEnableWaterMark = bEnable;
	}
	
	/**
	 * Only toggles drawing; the logo program and bitmap remain.
	 */
	public void enableWaterMarkLogo(boolean bEnable) {
		mEnableWaterMarkLogo = bEnable;
	}
	
	/**
	 * Marks the image dirty when the bitmap differs from the stored one and the position dirty
	 * when the rectangle differs; drawFrame applies both on the draw thread.
	 */
	public void setWaterMark(Bitmap waterMark,Rect rect){

		if (mWaterMarkBitmap == null
				|| (mWaterMarkBitmap != null && !mWaterMarkBitmap
						.equals(waterMark))) {
			mbWaterMarkImageChanged = true;
		}
		if ((mWaterMarkRect == null) || ((mWaterMarkRect!=null) && (mWaterMarkRect.left != rect.left) || (mWaterMarkRect.right != rect.right) 
				|| (mWaterMarkRect.top != rect.top) || (mWaterMarkRect.bottom != rect.bottom))) {
			mbWaterMarkPositionChanged = true;
		}

		// The rectangle is in displayed-frame pixels, matching the oriented width and height
		// calcWaterMarkVertices divides by.
		mWaterMarkBitmap = waterMark;
		mWaterMarkRect = rect;
	}

	/**
	 * A null bitmap is ignored; any other call recomputes the position from the type on the next
	 * frame.
	 */
	public void setWaterMark(Bitmap waterMark, int type) {
		if (waterMark != null) {
			if (mWaterMarkBitmap == null
					|| (mWaterMarkBitmap != null && !mWaterMarkBitmap
							.equals(waterMark))) {
				mbWaterMarkImageChanged = true;
			}

			mWaterMarkBitmap = waterMark;
			mWaterMarkPositionType = type;
			mbWaterMarkPositionChanged = true;
		}
	}


	/**
	 * Stores a bitmap of the same size as the given one; drawFrame builds or refreshes the logo
	 * program from it on the draw thread.
	 */
	public void setWaterMarkLogo(Bitmap waterMark, int type) {
		if (waterMark != null) {
			
			mWaterMarkBitmapLogo = Bitmap.createScaledBitmap(waterMark, waterMark.getWidth(), waterMark.getHeight(), false);
			
			mWaterMarkLogoPositionType = type;
			mbWaterMarkLogoChanged = true;
		}
	}
	

	
	
	private boolean CheckDisplayRec(Rect rec) {
		boolean bResult = false;
		int width = mSrcVideoWidth;
		int height = mSrcVideoHeight;
		if(!isScreenLandScape()){
			width = mSrcVideoHeight;
			height = mSrcVideoWidth;
		}
		bResult = rec != null && rec.left >= 0 && rec.right >= 0
				&& rec.bottom >= 0 && rec.top >= 0 && rec.right >= rec.left
				&& rec.bottom >= rec.top
				&& (width <= 0 || height <= 0 || ((rec.right <= width) && (rec.bottom <= height)));

		return bResult;
	}

	/**
	 * Vertex buffers are rebuilt only when the program compiled; otherwise the new vertices apply
	 * when createWaterMarkProgram builds it.
	 */
	private void setWaterMarkVertices(float[] vertices) {
		mWaterMarkVertices = vertices;
		if (mWaterMarkProgram != null && mWaterMarkProgram.isProgramBuilt()) {
			mWaterMarkProgram.createBuffers(mWaterMarkVertices);
		}
	}

	
	private void setWaterMarkVerticesLogo(float[] vertices) {
		mWaterMarkVerticesLogo = vertices;
		if (mWaterMarkProgramLogo != null && mWaterMarkProgramLogo.isProgramBuilt()) {
			mWaterMarkProgramLogo.createBuffers(mWaterMarkVerticesLogo);
		}
	}
	

	// -------------------------------------------水印结束--------------------------------------------------

	// -------------------------------------------滤镜开始------------------------------------------------------------

	public void enableFilter(boolean enable) {
		// Stored so the setting also reaches a render tool created later in initEgl.
		mGpuFilterEnable = enable;
		if (mRenderTool != null) {
			mRenderTool.enableFilters(mGpuFilterEnable);
		}
	}
	
	/**
	 * This and the colour setters below forward only to an existing render tool; values set before
	 * the first frame are not kept.
	 */
	public void setRed(int red){

		if (mRenderTool != null) {
			mRenderTool.setRedEffect(red);
		}
	
		
	}
	
	public void setGreen(int green){

		
	}
	
	public void setBlue(int blue){

		
	}
	
	public void setSaturation(int saturation){

		if (mRenderTool != null) {
			mRenderTool.setSaturation(saturation);
		}
		
	}
	
	public void setContrast(int contrast){

		if (mRenderTool != null) {
			mRenderTool.setContrast(contrast);
		}
		
	}
	
	public void setExposureEx(int exposure){

		// 未采用系统的曝光值
		if (mRenderTool != null) {
			mRenderTool.setExposure(exposure);
		}
	}
	
	public void setTemperature(int temperature){

		if (mRenderTool != null) {
			mRenderTool.setColorTemperature(temperature);
		}
		
	}
	
	
	public void setTint(int tint){

		if (mRenderTool != null) {
			mRenderTool.setColorTint(tint);
		}
		
	}
	
	public void setBrightness(int brightness){

		if (mRenderTool != null) {
			mRenderTool.setBrightless(brightness);
		}
	}
	
	public void setGamma(int gamma){

		
	}
	

	
	public void setSharpness(int sharpness){

		
	}
	
	int drawTime = 0;
	int drawCont = 0;	
	
	int eyeScale = 0;
	int faceScale = 50;
	
	/**
	 * Stored and applied on the next face update in setFaceDeformationParams.
	 */
	public void setEyeScale(int scale){
		
		eyeScale = scale;
	}
	
	public void setFaceScale(int scale){
		
		faceScale = scale;

	}
	
	// 将人脸轮廓点换算为相对图像尺寸的坐标 更新瘦脸/大眼滤镜
	public void setFaceDeformationParams(int previewWidth, int previewHeight, Point[] fpt) {

		// The points are expected in source pixels with at least 97 entries, since index 96 is
		// read; each coordinate is divided by the frame size to get a 0 to 1 value.
		if (fpt != null) {
			float[] left = new float[26];
			float[] right = new float[26];
			float[] face = new float[22];

			// left
			left[0] = getX(fpt[96].x, previewWidth);
			left[1] = getY(fpt[96].y, previewHeight);

			// right
			right[0] = getX(fpt[95].x, previewWidth);
			right[1] = getY(fpt[95].y, previewHeight);

			// Each eye array holds one anchor point followed by 12 contour points: outline points
			// 51 to 62 for left, 39 to 50 for right.
			for (int i = 1; i <= 12; i++) {
				left[i * 2] = getX(fpt[i + 50].x, previewWidth);
				left[i * 2 + 1] = getY(fpt[i + 50].y, previewHeight);
				right[i * 2] = getX(fpt[i + 38].x, previewWidth);
				right[i * 2 + 1] = getY(fpt[i + 38].y, previewHeight);
			}

			// The face array takes 11 outline points, numbers 4 to 14.
			for (int i = 0; i < face.length / 2; i++) {
				face[i * 2] = getX(fpt[i + 4].x, previewWidth);
				face[i * 2 + 1] = getY(fpt[i + 4].y, previewHeight);
			}

			// 宽高比
			float aspecRatio = (float) (previewHeight * 1.0 / previewWidth);

			printLog(0, "setFaceDeformationParams eyeScale = " + eyeScale + ", faceScale = " + faceScale);

			// For a 1280x720 frame the aspect ratio passed is 720 / 1280 = 0.5625.
			if (mRenderTool != null) {
				mRenderTool.setAspectRatio(aspecRatio);
				mRenderTool.setScale(eyeScale, faceScale);
				mRenderTool.updateFaceContour(left, right, face);
			}
		} else {
			// No face: scales are zeroed so the eye and face deformation has no effect.
			if (mRenderTool != null) {
				mRenderTool.setScale(0, 0);
			}
		}
	}
	
	/**
	 * Divides a pixel coordinate by the frame height, so 360 in a 720-high frame gives 0.5.
	 */
	private float getY(int y, int h) {
		return y * 1.0f / h;
	}

	private float getX(int x, int w) {
		return x * 1.0f / w;
	}

	public void setRedColorLevel(int colorLevel){
		if (mRenderTool != null) {
			mRenderTool.setRedColorLevel(colorLevel);
		}
	
	}
	
	public void setGreenColorLevel(int colorLevel){
		if (mRenderTool != null) {
			mRenderTool.setGreenColorLevel(colorLevel);
		}
	}
	
	public void setBlueColorLevel(int colorLevel){
		if (mRenderTool != null) {
			mRenderTool.setBlueColorLevel(colorLevel);
		}
	}

	public void setColorLevelAdjust(int colorLevel){
		if (mRenderTool != null) {
			mRenderTool.setColorLevelAdjust(colorLevel);
		}
	}
	
	/**
	 * The context is set first so the sticker resources can be loaded.
	 */
	public void set2DStickerResPath(String resPathString){
		if (mRenderTool != null) {
			mRenderTool.setContext(mContext);
			mRenderTool.set2DStickerResPath(resPathString);
		}
	}
	
	/**
	 * Returns -1 when no render tool exists yet, otherwise the tool's result for a 2D-texture
	 * filter.
	 */
	public int addFilter(int filterType) {
		return (mRenderTool != null) ? mRenderTool.addFilter(ArcGPUBaseFilter.ProgramTextureType.TEXTURE_2D, filterType):-1;
	}

	public void removeFilter(int filterType) {
		if (mRenderTool != null) {
			mRenderTool.removeFilter(filterType);
		}
	}

	/**
	 * Returns -1 when no render tool exists yet.
	 */
	public int addPluginFilter (Object pluginFilter) {
		 return (mRenderTool != null) ? mRenderTool.addPluginFilter(pluginFilter) : -1;
	}

	public void removePluginFilter(Object pluginFilter) {
		if (mRenderTool != null) {
			mRenderTool.removePluginFilter(pluginFilter);
		}
	}

	// --------------------------------------滤镜结束----------------------------------------------
	
	
	// 以下是暴露接口的控制参数

	public boolean isEnableRecorder() {
		return mConfigRecorderEnabled;
	}

	public void setEnableRecorder(boolean enableRecorder) {
		mConfigRecorderEnabled = enableRecorder;
	}

	public boolean isEnableSaveToMP4() {
		return mConfigSaveToMp4Enabled;
	}

	public void setEnableSaveToMP4(boolean enableSaveToMP4) {
		mConfigSaveToMp4Enabled = enableSaveToMP4;
	}

	public boolean isEnableFaceBeauty() {
		return mConfigFaceBeautyEnabled;
	}

	/**
	 * Gate checked by enableFaceBeauty; while false every request returns an error code.
	 */
	public void setEnableFaceBeauty(boolean enableFaceBeauty) {
		mConfigFaceBeautyEnabled = enableFaceBeauty;
	}

	public boolean isEnableFaceContour() {
		return mConfigFaceContourEnabled;
	}

	public void setEnableFaceContour(boolean enableFaceContour) {
		mConfigFaceContourEnabled = enableFaceContour;
	}

	public boolean isEnableSticker() {
		return mConfigStickerEnabled;
	}

	/**
	 * Read only when initEgl creates the render tool, so this must be set before the first frame.
	 */
	public void setEnableSticker(boolean enableSticker) {
		mConfigStickerEnabled = enableSticker;
	}
	
	public boolean isEnableEyeFilter() {
		return mConfigEyeFilterEnabled;
	}

	public void setEnableEyeFilter(boolean enableEyeFilter) {
		mConfigEyeFilterEnabled = enableEyeFilter;
	}

	public boolean isEnableFaceDeformFilter() {
		return mConfigFaceDeformFilterEnabled;
	}

	public void setEnableFaceDeformFilter(boolean enableFaceDeformFilter) {
		mConfigFaceDeformFilterEnabled = enableFaceDeformFilter;
	}


	// ---------------------draw thread begin--------------------------

	private void startDrawThread() {
		// The running flag is set before the thread starts so a second call made before the thread
		// runs cannot start another.
		printLog(0, "startDrawThread mbDrawThreadIsRunning = " + mbDrawThreadIsRunning);
		if (!mbDrawThreadIsRunning) {
			mbDrawThreadIsRunning = true;
			new Thread() {
				@Override
				public void run() {
					try {
						onDrawing();
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}.start();
		}
	}

	/**
	 * notifyAll under the same lock ensures the draw thread either sees the flag or is woken from
	 * its wait.
	 */
	private void requestDrawing() {
		synchronized (mDrawThreadLockObject) {
			mNeedDrawing = true;
			mDrawThreadLockObject.notifyAll();
		}
	}

	/**
	 * Only signals a running thread; the thread performs the teardown itself, since the EGL
	 * objects belong to it.
	 */
	private void requestExit() {
		printLog(0, "requestExit()");
		synchronized (mDrawThreadLockObject) {
			if(mbDrawThreadIsRunning){
				mShouldExit = true;
				mDrawThreadLockObject.notifyAll();
			}
		}
	}

	/**
	 * Body of the draw thread: waits for frames, lazily sets up EGL and surfaces, applies pending
	 * changes, draws, and on exit releases the encoder and EGL.
	 */
	private void onDrawing() throws InterruptedException {
		printLog(0, "onDrawing() in mEglInited = " + mEglInited + "mPreviewSurface = " + mPreviewSurface);
		mbDrawThreadIsRunning = true;
		while (true) {
			synchronized (mDrawThreadLockObject) {
				// Exit is checked before waiting, so a request made while a frame is drawn takes
				// effect on the next iteration.
				if (mShouldExit) {
					printLog(0, "onDrawing() thread exit");
					break;
				}

				// 没有新数据或EGL未初始化时等待唤醒
				if (!mNeedDrawing || !mEglInited) {
					mDrawThreadLockObject.wait();
				}

			}

			// After a wake caused only by requestExit nothing is drawn, and the loop reaches the
			// exit check again.
			if (mNeedDrawing) {
				mNeedDrawing = false;
				if (!mEglInited) {
					// EGL is set up on the first woken frame and retried on later ones if it
					// failed.
					initEgl();
				}

				// The flag stays set until a surface is actually created, so recreation is retried
				// every frame.
				if (mRecreateDisplaySurface) {
					createDisplaySurface();
					if(mDisplaySurface != null){
						mRecreateDisplaySurface = false;
					}
				}
				
				// Switches the render tool's input type before this frame's upload in the new
				// format.
				if (mbInputColorFormatChanged) {
					if (mRenderTool != null) {
						mRenderTool.setCurrentSrcDataType(getRenderToolSourceType(mInputVFrameColorFormat));
					}
					mbInputColorFormatChanged = false;
				}

				// Runs after initEgl, which sets this flag, so a freshly created tool gets its
				// image size on the same pass.
				if (mbNeedUpdateRenderTool) {
					updateArcRenderToolParams();
					mbNeedUpdateRenderTool = false;
				}
				
				// Called even if EGL setup failed; the frame only draws once upload buffers exist.
				drawFrame();
			}
		}

		// Encoder teardown must precede releaseEgl because the encoder's window surface uses the
		// EGL context.
		stopEncodeTimer();
		uninitEncoder();

		releaseEgl();

		// Clearing both flags under the lock lets a later setPreviewSurface start a new thread.
		synchronized (mDrawThreadLockObject) {
			mShouldExit = false;
			mbDrawThreadIsRunning = false;

		}

		if (mAppendedDrawFrameTasks != null){
			mAppendedDrawFrameTasks.clear();
		}
	}

	// ---------------------draw thread end--------------------------

	private void calcWaterMarkPostion(Rect tRect, int positionType, int divFactor) {
		// The watermark is square, sized from the shorter displayed side: 720x1280 with divisor 8
		// gives a 45-pixel margin and a 90-pixel side, so top-right spans 585,45 to 675,135.
		if (tRect != null) {
			int videoWidth;
			int videoHeight;
			
			if (mSourceType == 1) {
				// ArcVFrame 的大小永远都是竖向，但最终录制成视频和预览渲染出来却不一定 所以此处需要换一下
				if (isScreenLandScape()) {
					videoWidth = mSrcVideoWidth;
					videoHeight = mSrcVideoHeight;
				} else {
					videoWidth = mSrcVideoHeight;
					videoHeight = mSrcVideoWidth;
				}
			} else {
				videoWidth = mSrcVideoWidth;
				videoHeight = mSrcVideoHeight;
			}

			// The shorter side is used so the size is the same in portrait and landscape.
			int refenceWidth = (videoWidth > videoHeight) ? videoHeight : videoWidth;

			int offset = refenceWidth / (divFactor * 2);
			int bitmapWidth = refenceWidth / divFactor;

			switch (positionType) {
			case CameraTypes.LEFT_TOP:// 左上
				tRect.left = offset;
				tRect.top = offset;
				tRect.right = offset + bitmapWidth;
				tRect.bottom = offset + bitmapWidth;
				break;
			case CameraTypes.RIGHT_TOP:// 右上
				tRect.left = videoWidth - offset - bitmapWidth;
				tRect.top = offset;
				tRect.right = videoWidth - offset;
				tRect.bottom = offset + bitmapWidth;
				break;
			case CameraTypes.LEFT_BOTTOM:// 左下
				tRect.left = offset;
				tRect.top = videoHeight - offset - bitmapWidth;
				tRect.right = offset + bitmapWidth;
				tRect.bottom = videoHeight - offset;
				break;
			case CameraTypes.RIGHT_BOTTOM:// 右下
				tRect.left = videoWidth - offset - bitmapWidth;
				tRect.top = videoHeight - offset - bitmapWidth;
				tRect.right = videoWidth - offset;
				tRect.bottom = videoHeight - offset;
				break;
			case CameraTypes.CENTER:// 居中
				tRect.left = (videoWidth - bitmapWidth) / 2;
				tRect.top = (videoHeight - bitmapWidth) / 2;
				tRect.right = tRect.left + bitmapWidth;
				tRect.bottom = tRect.top + bitmapWidth;
				break;
			// Unknown position types fall back to top-right placement.
			default:
				tRect.left = videoWidth - offset - bitmapWidth;
				tRect.top = offset;
				tRect.right = videoWidth - offset;
				tRect.bottom = offset + bitmapWidth;
				break;
			}
		}
	}

	/**
	 * Converts a pixel rectangle to normalized device coordinates, flipping y because pixel rows
	 * grow downward while GL y grows upward.
	 */
	private void calcWaterMarkVertices(Rect tRect, float vertices[]) {
		int videoWidth;
		int videoHeight;

		if (mSourceType == 1) {
			// ArcVFrame 的大小永远都是竖向，但最终录制成视频和预览渲染出来却不一定 所以此处需要换一下
			if (isScreenLandScape()) {
				videoWidth = mSrcVideoWidth;
				videoHeight = mSrcVideoHeight;
			} else {
				videoWidth = mSrcVideoHeight;
				videoHeight = mSrcVideoWidth;
			}
		} else {
			videoWidth = mSrcVideoWidth;
			videoHeight = mSrcVideoHeight;
		}
		
		// Corners are written bottom-left, bottom-right, top-left, top-right; the 585,45 to
		// 675,135 rectangle in 720x1280 gives x from 0.625 to 0.875 and y from about 0.789 to
		// 0.930.
		vertices[0] = ((float) tRect.left / (float) videoWidth) * 2.0f - 1.0f;
		vertices[1] = 1.0f - ((float) tRect.bottom / (float) videoHeight) * 2.0f;
		vertices[2] = ((float) tRect.right / (float) videoWidth) * 2.0f - 1.0f;
		vertices[3] = 1.0f - ((float) tRect.bottom / (float) videoHeight) * 2.0f;
		vertices[4] = ((float) tRect.left / (float) videoWidth) * 2.0f - 1.0f;
		vertices[5] = 1.0f - ((float) tRect.top / (float) videoHeight) * 2.0f;
		vertices[6] = ((float) tRect.right / (float) videoWidth) * 2.0f - 1.0f;
		vertices[7] = 1.0f - ((float) tRect.top / (float) videoHeight) * 2.0f;
	}

	/**
	 * Maps the current input color format to the render tool's buffer type; -1 or any unmatched
	 * code yields NV21.
	 */
	private ArcRenderTool.SourceType getRenderToolSourceType(int frameColorFormat) {
		ArcRenderTool.SourceType srcType = ArcRenderTool.SourceType.NV21BUFFER;
		if (mInputVFrameColorFormat == 4099) {
			srcType = ArcRenderTool.SourceType.NV21BUFFER;
		} else if (mInputVFrameColorFormat == 4098) {
			srcType = ArcRenderTool.SourceType.I420BUFFER;
		}  else if(mInputVFrameColorFormat == 4100) {
			srcType = ArcRenderTool.SourceType.RGBA8888BUFFER;
		} else if(mInputVFrameColorFormat == 4101) {
			srcType = ArcRenderTool.SourceType.RGB565BUFFER;
		}
		return srcType;
	}
	
	/**
	 * Created only when a bitmap exists and no program is held yet, so it is safe to call both at
	 * EGL init and on image changes.
	 */
	private void createWaterMarkProgram(){
		if (mWaterMarkProgram == null && mWaterMarkBitmap != null) {
			mWaterMarkProgram = new WaterMarkRenderProgram(mWaterMarkBitmap, false);
			if (mWaterMarkProgram.isProgramBuilt()) {
				mWaterMarkProgram.createBuffers(mWaterMarkVertices);
   			}
		}
	}
}
