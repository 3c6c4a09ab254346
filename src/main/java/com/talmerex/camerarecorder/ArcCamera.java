package com.talmerex.camerarecorder;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.hardware.Camera.Size;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceView;
import android.view.View;

import com.arcsoft.livebroadcast.ArcSpotlightBeauty;
import com.arcsoft.livebroadcast.ArcSpotlightFaceAlignment;
import com.arcsoft.livebroadcast.ArcSpotlightFaceInfo;
import com.arcsoft.livebroadcast.ArcSpotlightFaceStatus;
import com.arcsoft.livebroadcast.ArcSpotlightOffscreen;
import com.talmerex.camerarecorder.encoder.ArcMediaCodec;
import com.talmerex.camerarecorder.encoder.CircularEncoder;
import com.talmerex.camerarecorder.encoder.LiveChatEncoder;
import com.talmerex.camerarecorder.filters.ArcGPUBaseFilter;
import com.talmerex.camerarecorder.filters.ArcRenderTool;
import com.talmerex.camerarecorder.filters.OnRenderResultListener;
import com.talmerex.camerarecorder.gles.EglCore;
import com.talmerex.camerarecorder.gles.GlUtil;
import com.talmerex.camerarecorder.gles.STextureRenderTool;
import com.talmerex.camerarecorder.gles.Texture2dProgram;
import com.talmerex.camerarecorder.gles.WaterMarkRenderProgram;
import com.talmerex.camerarecorder.gles.WindowSurface;
import com.talmerex.camerarecorder.gles.YuvRenderTool;
import com.talmerex.camerarecorder.util.CameraUtils;
import com.talmerex.camerarecorder.util.DisplayUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

@SuppressLint("NewApi")
public class ArcCamera {
	/**
	 * Sent by the frame-available listener. The handler drops any copies still queued before
	 * drawing, so a burst of camera frames collapses into a single drawFrame that latches the
	 * newest image.
	 */
	public final static int HANDLER_MSG_ONFRAMEAVAILABLE = 0x1001;
	/**
	 * Posted by setLiveChatPosition so that the user is added on the handler's looper, between
	 * draws. arg1 carries the user id cast to int, and arg2 carries the user type.
	 */
	public final static int HANDLER_MSG_ADDLIVECHATUSER = 0x1002;
	/**
	 * Lazily created by getInstance. The Context passed on that first call is the one kept for the
	 * life of the process.
	 */
	private static ArcCamera mArcCamera = null;

	private static final String TAG = "ArcCamera";

	/**
	 * Number of preallocated LiveChatProgram slots built in setCameraTexture. addLiveChatUser
	 * takes the first slot whose userId is -1, so when both slots are taken a further user is not
	 * added.
	 */
	private static final int LIVE_CHAT_MAX_SIZE = 2;

	/*** Camera api ***/
	private Context mContext = null;
	/**
	 * Set by openCamera and, briefly, by the preview size and fps probes; cleared to null by
	 * releaseCamera. Most parameter setters read it directly, so they belong after openCamera.
	 */
	public Camera mCamera = null;
	/**
	 * Facing and sensor orientation of the opened camera. Every draw path reads its facing to
	 * choose the rotation and mirroring angles.
	 */
	public Camera.CameraInfo mCameraInfo = null;
	/**
	 * Re-read from the camera before nearly every change, because another setter may have written
	 * newer parameters in between.
	 */
	private Camera.Parameters mParameters = null;
	/*** Egl api ***/
	private EglCore mEglCore = null;
	/**
	 * Encoder input surface taken from CircularEncoder by initEncoder and wrapped in
	 * mEncoderSurface. uninitEncoder clears it so that the next encoder's surface is picked up.
	 */
	private Surface mInputSurface = null;
	private SurfaceView mCameraSurface = null;
	/**
	 * EGL window surface over the SurfaceView. Every preview draw makes it current first and ends
	 * with swapBuffers on it.
	 */
	private WindowSurface mDisplaySurface = null;
	private SurfaceTexture mCameraTexture = null; // receives the output from the camera preview
	/**
	 * Draws the camera texture through the TEXTURE_EXT_BLACK program. It is used instead of the
	 * filter chain whenever mEnableBlackFrame is set, and for the first background-publish frames
	 * sent to the recorder.
	 */
	private STextureRenderTool mBlackFullFrameBlit = null;
	/**
	 * Transform matrix from the SurfaceTexture. It is refreshed after each updateTexImage and
	 * passed to every program that samples the camera texture.
	 */
	private final float[] mTmpMatrix = new float[16];
	/**
	 * GL name of the external OES texture behind mCameraTexture; it stays -1 until
	 * setCameraTexture creates it.
	 */
	private int mTextureId = -1;
	/**
	 * Filter chain. preProcessdraw returns the processed texture, or -1; RenderToWindow shows that
	 * texture on screen; drawResultImage redraws the last result into whichever surface is
	 * current.
	 */
	private ArcRenderTool mRenderTool = null;
	/*** Encode api ***/
	private CircularEncoder mCircEncoder = null;
	private WindowSurface mEncoderSurface = null;

	/**
	 * Recorder encode settings. Zero means "not chosen": initEncoder fills zeros from the preview
	 * size, bitrate and fps, and uninitEncoder resets all four to zero.
	 */
	private int mLRecorderEncodeWidth = 0;
	private int mLRecorderEncodeHeight = 0;
	private int mLRecorderEncodeBitRate = 0;
	private int mLRecorderEncoderFPS = 0;

	/**
	 * Fixed candidate encode sizes built by getRecorderEncodeSizeList. It is both the allow-list
	 * and the source of getLiveRecordEncodeResolutions.
	 */
	private ArrayList<Size> mLRecorderEncodeSizeList = null;

	private int mFrameRate = 0;
	private int mBitRate = 0;
	/**
	 * Preview size as reported by the camera, in sensor orientation. Portrait code swaps the two
	 * values to get the on-screen frame size; setCameraPreviewSize overwrites them with the size
	 * the camera actually accepted.
	 */
	private int mVideoWidth = 0;
	private int mVideoHeight = 0;
	/**
	 * Set by openPreview and cleared by closePreview and releaseCamera. It gates openPreview
	 * re-entry, initEncoder and face feature initialisation.
	 */
	private boolean mIsPreviewing = false;
	/**
	 * False until the first frame has been drawn into the recorder surface. That draw calls
	 * frameAvailableSoon once and sets it; stopRecord and pauseRecord clear it again.
	 */
	private boolean mIsRecording = false;

	/**
	 * Static, so every instance shares it. It serialises GL drawing against addLiveChatUser and
	 * the background black-frame refill. It is reentrant because the recorder buffer path locks
	 * again while ProcessFaceBeautyResult already holds it.
	 */
	private static Lock mDrawFrameLock = new ReentrantLock();

	/**
	 * While true, updateCameraOrientation ignores rotation changes.
	 */
	private boolean mIsLocked = false;

	/**
	 * Display rotation in degrees from the last openPreview or unlocked updateCameraOrientation.
	 * switchCamera reuses it when it reopens the preview.
	 */
	private int mOrientation = 0;

	/**
	 * Long side over short side of the requested video size, so it is at least 1. For example,
	 * 1280x720 and 720x1280 both give 1.777.
	 */
	private float mRatio = 0;

	/**
	 * Filled once, by openCamera or the probe methods, from filterPreviewSize; openCamera only
	 * fills it while it is null.
	 */
	private List<Size> mSupportedPreviewSizes = null;

	/**
	 * Frame rate reported by the camera parameters in setCameraPreviewFps. Both encoders use it as
	 * their frame rate unless one was set.
	 */
	private int mCurrentFps = 0;

	/**
	 * Requested facing. openCamera flips it when no camera with this facing exists, and
	 * switchCamera sets it before reopening.
	 */
	private int mCameraFaceType = Camera.CameraInfo.CAMERA_FACING_FRONT;

	private boolean mEnableZoom = true;

	/**
	 * When true, the texture paths draw through mBlackFullFrameBlit and getYUV_NV21_Data fills the
	 * planes with black instead of copying the frame.
	 */
	private boolean mEnableBlackFrame = false;
	/**
	 * Refreshed from the Configuration whenever the preview opens or the orientation changes. It
	 * decides whether mVideoWidth is the horizontal extent of the frame.
	 */
	private boolean mbIsLandscape = false;
	private boolean mbContinuousFoucs = false;

	/**
	 * Mirror setting for encoded output: on a front camera, false makes the encoder draws flip 180
	 * degrees about Y, and true leaves the frame as is.
	 */
	private boolean mUseMirrorFrameOutput = false;
	/**
	 * Preview mirror choices per facing. The front default is true, and on the front camera only a
	 * false value makes the window draw flip about Y; on the back camera a true value flips it.
	 */
	private boolean mUseMirrorFramePreviewFront = true;
	private boolean mUseMirrorFramePreviewBack = false;
	
	private boolean mGpuFilterEnable = false;

	/**
	 * Requested over reported frame rate, computed in setCameraPreviewFps; for example, 15
	 * requested with 30 reported gives 0.5. mFpsCount is reset to zero on every record state
	 * change.
	 */
	private float mMultipleFpsRatio = 0; // multiple fps
	private float mFpsCount = 0;
	/**
	 * Counts black frames already sent to the recorder while background publishing. Once it
	 * reaches MAX_BLACKFRAME_COUNT the normal image resumes; stopRecord resets it.
	 */
	private int mBlackFrameCount = 0; // 发送黑帧的计数
	private boolean mEnableBackgroundPublish = false; // 切后台推流

	/*&&& watermark &&&*/
	private boolean mEnableWaterMark = true;
	private WaterMarkRenderProgram mWaterMarkProgram = null;
	private Bitmap mWaterMarkBitmap = null;
	/**
	 * Four x,y pairs in clip space, in strip order. The default covers the upper-left quadrant,
	 * with x from -1 to 0 and y from 0 to 1.
	 */
	public float[] mWaterMarkVertices = {
			-1.0f, 0.0f,
			0.0f, 0.0f,
			-1.0f, 1.0f,
			0.0f, 1.0f};
	
	private boolean mEnableWaterMarkLogo = true;
	private WaterMarkRenderProgram mWaterMarkProgramLogo = null;
	private Bitmap mWaterMarkBitmapLogo = null;
	/**
	 * Same layout as mWaterMarkVertices, used for the logo program.
	 */
	public float[] mWaterMarkVerticesLogo = {
			-1.0f, 0.0f,
			0.0f, 0.0f,
			-1.0f, 1.0f,
			0.0f, 1.0f};

	// config setting
	private boolean mConfigFaceBeautyEnabled = false;
	/**
	 * Feature gates. enableFaceBeauty and enableFaceContour return an error code while their gate
	 * is false; the sticker, eye and face-deform gates are read only when mRenderTool is first
	 * created.
	 */
	private boolean mConfigFaceContourEnabled = false;
	private boolean mConfigStickerEnabled = false;
	private boolean mConfigEyeFilterEnabled = false;
	private boolean mConfigFaceDeformFilterEnabled = false;
	private boolean mConfigRecorderEnabled = false;
	private boolean mConfigSaveToMp4Enabled = false;
	/**
	 * Mode 3 lets initFaceBeauty fall back to the buffer route without the beauty processor;
	 * LIVE_CHAT_TYPE_AGORA changes how remote user rectangles are recomputed and skips remote
	 * users in the recorder texture path.
	 */
	private int mConfigLiveChatMode = 0;
	/***  Video Mixed **/
	private STextureRenderTool mLChatAudTextureProgram = null;
	/**
	 * Audience-side YUV renderer for the local frame. It is built only when
	 * CustomCfg.bEnableFaceProcess is set; coordinate set 0 is full screen, and set 1 is the
	 * audience rectangle from setLiveChatAudiencePreview.
	 */
	private YuvRenderTool mLChatAudYUVProgram = null;
	private WindowSurface mLChatEncSurfaceWindow = null;
	private Surface mLChatInputSurface = null;

	/**
	 * Live-chat encoder created by initLiveChatEncoder. Its surface window is drawn only once its
	 * native writer reports started.
	 */
	private LiveChatEncoder mLChatEncoder = null;
	/**
	 * Defaults until initLiveChatEncoder replaces them with the recorder encode size (anchor) or
	 * the preview size (audience), oriented to the screen.
	 */
	private int mLChatEncodeWidth = 640;  // encode resolution
	private int mLChatEncodeHeight = 360;

	/**
	 * Live-chat bridge. While it is non-null and users are listed, every draw takes the live-chat
	 * branch; RemoveAllLiveChatUsers sets it back to null.
	 */
	private LiveChatJNI mMeidaLiveChat = null;
	private int mCurrentUserType = CameraTypes.ACCESS_AUDIENCE;
	private boolean mbLChatEncoderInited = false;

	/**
	 * Users currently drawn, in the order they were added. It is created by the first
	 * setLiveChatPosition and set to null by RemoveAllLiveChatUsers and releaseEgl.
	 */
	private ArrayList<LiveChatUserInfo> mChatUsersList = null;
	/**
	 * One entry per slot, each holding a YuvRenderTool and the owning userId, where -1 means free.
	 */
	private ArrayList<LiveChatProgram> mLiveChatProgramList = null;

	/**
	 * Cleared by StopDrawLiveChatEncoderSurface to stop feeding the live-chat encoder;
	 * initLiveChatEncoder sets it again.
	 */
	private boolean mbNeedDrawLiveChatEncoderSurface = true;
	/**
	 * Last audience rectangle. switchCamera reapplies it after reopening, because the crop depends
	 * on the camera's rotation and facing.
	 */
	private Rect mAudienceRect = null;

	/************* log output **********************/
	private String mArcLogConfig="/sdcard/ArcLogConfig.txt";
	/**
	 * PrintLog emits only when this is set. The constructor sets it when a fixed config file
	 * exists on external storage.
	 */
	private boolean bOpenLogOutput=false;
	
	/**
	 * Heap buffers sized by initYUVBuffer. Y holds width*height bytes and UV holds half that, as
	 * interleaved chroma; for example, 640x480 gives 307200 and 153600 bytes.
	 */
	private ByteBuffer mFrame_Y;
	private ByteBuffer mFrameUV;
	
	/**
	 * Level 1 logs as an error; every other level logs as debug.
	 */
	private void PrintLog(int level, String logstring){
		if (bOpenLogOutput){
			switch (level){
			case 1:
				Log.e(TAG, logstring);
				break;
			default:
				Log.d(TAG, logstring);
			break;
			}
		}
	}
	public static int fps = 0;
	
	/**
	 * Range returned by CameraUtils.getFixedPreviewFps for mFrameRate*1000, because the Camera API
	 * expresses preview fps ranges in thousandths.
	 */
	private int[] mSupportedPreviewFps;
	/**
	 * listener
	 */
	private Camera.AutoFocusCallback mAutoFocusCallback = new Camera.AutoFocusCallback() {
		// Only logs the result; the focus mode stays AUTO after a manual focus request.
		@Override
		public void onAutoFocus(boolean success, Camera camera) {
			if (success) {
				PrintLog(0,"手动聚焦成功！");
			} else {
				PrintLog(0,"手动聚焦失败！");
			}
		}
	};

	/**
	 * FPS
	 */
	int mCameraRotate = 0;
	/**
	 * Arrival times of preview callback frames. When the list passes 50 entries, fps is computed
	 * and the list is cleared; for example, 51 stamps spanning 1700 ms give 1000*50/1700, about
	 * 29.4.
	 */
	private List<Long> mTimeStamps = new ArrayList<Long>();

	/**
	 * Stores the context and checks for the log config file; the camera, GL objects and encoders
	 * are created later by openCamera and openPreview.
	 */
	public ArcCamera(Context context) {
		mContext = context;
		if (bOpenLogOutput==false){
			File file=new File(mArcLogConfig);
			if (file!=null){
				if (file.exists()){
					bOpenLogOutput=true;
				}
			}
		}
	}

	/**
	 * Writes the first length bytes to a fixed file only when that file does not exist yet, so a
	 * later call leaves the first dump in place.
	 */
	private void dumpToFile(byte[] body, int length) {
		String filePath = "/sdcard/camera.nv21";
		File file1 = new File(filePath);
		if (!file1.exists()) {
			try {
				file1.createNewFile();
				FileOutputStream fosAppend =  new FileOutputStream(file1);
				if (length > 0)
					fosAppend.write(body, 0, length);
				fosAppend.flush();	
				fosAppend.close();
			}catch (IOException e){
				e.printStackTrace();
			}
		}
	}


	
	/**
	 * Double-checked lazy creation. The Context from the first call is kept, and contexts passed
	 * later are ignored.
	 */
	public static ArcCamera getInstance(Context context) {
		if (mArcCamera == null) {
			synchronized (ArcCamera.class) {
				if (mArcCamera == null) {
					mArcCamera = new ArcCamera(context);
				}
			}
		}
		return mArcCamera;
	}

	/**
	 * 返回当前Camera实例
	 * @return
	 */
	public Camera getCamera() {
		return mCamera;
	}


	/**
	 * Returns null until initEncoder has created the recorder encoder.
	 */
	public ArcMediaCodec getArcMediaCodec() {
		return (mCircEncoder != null ? mCircEncoder.getArcMediaCodec() : null);
	}

	/**
	 * 实时聊天相关函数
	 * @param liveChat
	 */
	public void setLiveChat(LiveChatJNI liveChat) {
		// The live-chat encoder is built only once per session. initLiveChatEncoder wraps its
		// surface with mEglCore, and for an anchor it takes the size from the recorder encode
		// settings, which stay zero until initEncoder or setLiveRecordEncodeResolution has run.
		mMeidaLiveChat = liveChat;
		if (!mbLChatEncoderInited) {
			initLiveChatEncoder();
		}
	}

	/**
	 * Clears every user and releases the live-chat encoder. On the audience side it also forgets
	 * the cached anchor index and tears down camera, encoder and EGL through releaseRecord.
	 */
	public void stopLiveChat(){
		PrintLog(0,"StopLiveChat in");
		RemoveAllLiveChatUsers();
		releaseLiveChatEncoder();

		if (mCurrentUserType == CameraTypes.ACCESS_AUDIENCE){
			mAnchor_index=-1;
			mbReceivedFirstAnchorVideoData=false;
			releaseRecord();
		}
	}

	public void setCurrentUserType(int userType) {
		// Switching to the audience role turns the watermark off; switching back does not turn it
		// on again.
		mCurrentUserType = userType;
		if (mCurrentUserType == CameraTypes.ACCESS_AUDIENCE){
			enableWaterMark(false);
		}
	}

	public void StopDrawLiveChatEncoderSurface(){
		// Only stops the live-chat encoder draws; the encoder itself keeps running until
		// releaseLiveChatEncoder.
		mbNeedDrawLiveChatEncoderSurface=false;
	}
	public void RemoveLiveChatUser(String userIdString){
		// Ignored when no bridge or user list exists. The bridge maps the string id to the numeric
		// id used by the list and the slots.
		if (mMeidaLiveChat == null)
			return;

		if (mChatUsersList == null)
			return;

		int iSize=mChatUsersList.size();
		long userId = mMeidaLiveChat.getUserId(userIdString);
		// Detaches the user's program before removing the entry so that the entry no longer
		// references the slot's renderer.
		for (int i=0; i < iSize; i++){
			if (mChatUsersList.get(i).getUserId()== userId){
				mChatUsersList.get(i).setDrawProgram(null);
				mChatUsersList.remove(i);
				// List indexes shift after a removal, so the cached anchor index is dropped and
				// DrawLiveChatDataOnAudianceSide looks it up again.
				mAnchor_index = -1;
				break;
			}
		}

		LiveChatProgram liveChatProgram;
		// Frees the matching slot so that a later addLiveChatUser can reuse its YuvRenderTool.
		for (int i=0; i < LIVE_CHAT_MAX_SIZE; i++){
			liveChatProgram=mLiveChatProgramList.get(i);
			if (userId == liveChatProgram.userId){
				liveChatProgram.userId=-1;
				break;
			}
		}
	}

	/**
	 * Walks the list backwards so that each removal leaves the unvisited indexes in place. It then
	 * frees both slots and sets the list and bridge to null, which sends every later draw down the
	 * paths without live chat.
	 */
	private void RemoveAllLiveChatUsers(){
		if (mMeidaLiveChat == null)
			return;

		PrintLog(0,"RemoveAllLiveChatUsers in ");
		int iSize=0;
		if (mChatUsersList != null){
			iSize = mChatUsersList.size();

			for (int i=iSize-1; i >= 0; i--){
				mChatUsersList.get(i).setDrawProgram(null);
				mChatUsersList.remove(i);
			}
			mChatUsersList.clear();
		}

		for (int i=0; i < LIVE_CHAT_MAX_SIZE; i++){
			LiveChatProgram liveChatProgram=mLiveChatProgramList.get(i);
			liveChatProgram.userId=-1;
		}

		mChatUsersList=null;
		mMeidaLiveChat=null;
	}

	/**
	 * Stops the encoder before releasing the window wrapped around its input surface. It clears
	 * the init flag so that setLiveChat builds a new encoder next time.
	 */
	private void releaseLiveChatEncoder(){
		if (mLChatEncoder != null) {
			mLChatEncoder.Stop();
			mLChatEncoder=null;
		}
		mbLChatEncoderInited = false;

		if (mLChatEncSurfaceWindow!=null){
			mLChatEncSurfaceWindow.release();
			mLChatEncSurfaceWindow = null;
			mLChatInputSurface=null;
		}
	}

	/**
	 * Anchor rectangles are forced to the whole frame in the current orientation. A rectangle is
	 * validated only for an unknown user, and an already-listed user returns 0 with no update. The
	 * add itself is queued to the handler, so a 0 return means queued, not drawn.
	 */
	public synchronized int setLiveChatPosition(Rect rect, String userIdString, int userType) {
		if (mMeidaLiveChat == null)
			return CameraTypes.MEDIA_ERR_NOT_INIT;
		if (mChatUsersList == null) {
			mChatUsersList = new ArrayList<LiveChatUserInfo>();
		}

		if (userType == CameraTypes.ACCESS_ANCHOR) {
			// Writes into the caller's Rect: in portrait with a 1280x720 preview, the anchor
			// rectangle becomes 0,0,720,1280.
			rect.left = 0;
			rect.top = 0;
			if (mbIsLandscape) {
				rect.right = mVideoWidth;
				rect.bottom = mVideoHeight;
			} else {
				rect.right = mVideoHeight;
				rect.bottom = mVideoWidth;
			}
		}
		int iSize = mChatUsersList.size();
		PrintLog(0,"setLiveChatPosition() in mChatUsersList.size = " + iSize + ", threadID = "
				+ android.os.Process.myTid());

		boolean bExist= false;
		// The id from the bridge is compared with the ids stored in the list and the slots.
		long userId = mMeidaLiveChat.getUserId(userIdString);

		PrintLog(0,"setLiveChatPosition() userIdString = " + userIdString
				+ "; userId = " + userId);
		for(int i=0; i< iSize; i++) {
			if (mChatUsersList.get(i).getUserId() == userId){
				PrintLog(0,"setLiveChatPosition() userId index = " + i
						+ "; userId = " + userId);

				bExist=true;
				break;
			}
		}

		if (!bExist) {
			// Rejects negative edges, inverted rectangles and anything past the frame size before
			// it reaches the draw thread.
			if (!CheckDisplayRec(rect))
				return CameraTypes.MEDIA_LIVECHAT_ERROR_INVALID_RECT;

			Message msg = new Message();
			msg.what= HANDLER_MSG_ADDLIVECHATUSER;
			// Only the low 32 bits of the user id fit in arg1; the handler widens them back to
			// long.
			msg.arg1=(int)userId;
			msg.arg2=userType;
			msg.obj=rect;

			mDrawFrameHandler.sendMessage(msg);
		}

		return 0;
	}

	/**
	 * Runs on the handler's looper. It converts the pixel rectangle to clip-space vertices, then,
	 * under the draw lock, gives the user the first free slot's renderer and lists them. When
	 * every slot is taken, the user is silently not added.
	 */
	private void addLiveChatUser(long userId, int userType, Rect displayRect) {
		PrintLog(0,"addLiveChatUser in ,userId = " + userId + ",userType = " + userType
				+ ", threadID = "+ android.os.Process.myTid());
		PrintLog(0,"addLiveChatUser displayRect["+ displayRect.left + "," + displayRect.top
				+ "," + displayRect.right + "," + displayRect.bottom+"]");

		// Computed outside the lock; it only reads the frame size and orientation.
		float[] vertexCoord=calculateDisplayVertexCoord(displayRect);

		try {
			mDrawFrameLock.lock();
			LiveChatProgram liveChatProgram=null;
			for (int i=0; i<LIVE_CHAT_MAX_SIZE; i++) {
				liveChatProgram=mLiveChatProgramList.get(i);
				if (liveChatProgram.userId==-1) {
					// The slot's renderer receives this user's placement once, when the slot is
					// claimed; later rotation changes replace set 1 through changeAnchorRect or
					// changeAudianceRect.
					liveChatProgram.liveChatRenderProgram.initCoordsBuffers(vertexCoord);

					liveChatProgram.userId=userId;

					LiveChatUserInfo userInfo=new LiveChatUserInfo(userId, userType, displayRect);
					userInfo.setVertexCoords(vertexCoord);
					userInfo.setDrawProgram(liveChatProgram.liveChatRenderProgram);

					mChatUsersList.add(userInfo);
					break;
				}
			}
		} catch (Exception e) {
			// Any failure abandons the add; the finally block still releases the draw lock.
			return;
		} finally {
			mDrawFrameLock.unlock();
		}
	}

	/**
	 * Applies only to the audience role. It computes crop texture coordinates for the rectangle in
	 * both flip conventions, plus clip-space vertices, and stores them as coordinate set 1 of both
	 * audience renderers. Those renderers switch to set 1 once the anchor's first frame arrives.
	 */
	public synchronized int setLiveChatAudiencePreview(Rect rect) {
		if (mCurrentUserType == CameraTypes.ACCESS_AUDIENCE) {
			if (!CheckDisplayRec(rect))
				return CameraTypes.MEDIA_LIVECHAT_ERROR_INVALID_RECT;

			mAudienceRect = rect;
			// These starting values are replaced by the orientation branch just below.
			int frameWidth = this.mVideoWidth;
			int frameHeight = this.mVideoHeight;
			if (mbIsLandscape) {
				frameWidth = this.mVideoWidth;
				frameHeight = this.mVideoHeight;
			} else {
				frameWidth = this.mVideoHeight;
				frameHeight = this.mVideoWidth;
			}

			// Non-YUV coordinates go to the OES texture program; the YUV set has its vertical
			// texture axis flipped.
			float[] textureCoords = calculateDisplayTextureVertices(rect, frameWidth, frameHeight, false);
			float[] yuvTextureCoords = calculateDisplayTextureVertices(rect, frameWidth, frameHeight, true);
			float[] vertexCoords = calculateDisplayVertexCoord(rect);

			if (mLChatAudTextureProgram != null) {
				mLChatAudTextureProgram.addVertexCorrds(vertexCoords, 1);
				mLChatAudTextureProgram.addTextureCoords(textureCoords, 1);
			}

			if (mLChatAudYUVProgram != null) {
				// The YUV renderer draws with z=0 once set 1 is active, so the camera rotation is
				// baked into the vertices here; a front camera also gets a Y mirror.
				int rotate_z = 0;
				int rotate_y = 0;
				if (mCameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT){
					rotate_z=mCameraRotate;
					rotate_y = 180;
				}
				else {
					rotate_z=mCameraRotate;
				}
				 
				// Rotates the opposite way to the camera rotation: 90 uses the 270-degree helper
				// and 270 uses the 90-degree helper, while 180 maps to itself.
				switch (rotate_z) {
				case 90:
					vertexCoords = DisplayUtil.RotateVertexDegree270_Z_Ex(vertexCoords);
					break;
				case 180:
					vertexCoords = DisplayUtil.RotateVertexDegree180_Z_Ex(vertexCoords);
					break;
				case 270:
					vertexCoords = DisplayUtil.RotateVertexDegree90_Z_Ex(vertexCoords);
					break;
				default:
					break;
				}
				if (rotate_y == 180) {
					vertexCoords = DisplayUtil.RotateVertexMirror_Y(vertexCoords);
				}

				mLChatAudYUVProgram.addVertexCorrds(vertexCoords, 1);
				mLChatAudYUVProgram.addTextureCoords(yuvTextureCoords, 1);
			}
		}
		return 0;
	}

	/**
	 * Any value other than CAMERA_FACING_BACK selects the front camera. The choice takes effect at
	 * the next openCamera and does not reopen the camera.
	 */
	public void SetCameraFacingType(int iFacingType) {
		switch (iFacingType) {
		case Camera.CameraInfo.CAMERA_FACING_BACK:
			mCameraFaceType = Camera.CameraInfo.CAMERA_FACING_BACK;
			break;
		default:
			mCameraFaceType = Camera.CameraInfo.CAMERA_FACING_FRONT;
			break;
		}
	}

	public int getCameraFacingType() {
		int facingType = Camera.CameraInfo.CAMERA_FACING_FRONT;
		switch (mCameraFaceType) {
		case Camera.CameraInfo.CAMERA_FACING_BACK:
			facingType = Camera.CameraInfo.CAMERA_FACING_BACK;
			break;
		default:
			break;
		}
		return facingType;
	}

	/**
	 * Only stores the values. openPreview passes them to openCamera when no camera is open, and
	 * openCamera overwrites them with its own arguments.
	 */
	public void setCameraConfig(CameraConfig config) {
		mVideoWidth = config.getVideoWidth();
		mVideoHeight = config.getVideoHeight();
		mFrameRate = config.getVideoFrameRate();
		mBitRate = config.getVideoBitRate();
		PrintLog(0, "setCameraConfig mVideoWidth=" + mVideoWidth
				+ "; mVideoHeight=" + mVideoHeight + "; mFrameRate="
				+ mFrameRate + "; mBitRate=" + mBitRate);
	}

	/**
	 * Bound to the main looper, so each frame-triggered draw and each queued user addition runs on
	 * the main thread, one at a time.
	 */
	protected Handler mDrawFrameHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case HANDLER_MSG_ONFRAMEAVAILABLE:
					// Drops frame messages queued during the previous draw; updateTexImage latches
					// only the newest image anyway.
					mDrawFrameHandler.removeMessages(HANDLER_MSG_ONFRAMEAVAILABLE);
					long time0 = System.currentTimeMillis();
					drawFrame();
					// Draw time is averaged over 25 frames and logged, only while face beauty is
					// off.
					if(!mbEnableFaceBeauty){
						mCostTime1+=(System.currentTimeMillis() - time0);
						mFrameCnt1++;
						if (mFrameCnt1 >= 25)
						{
							PrintLog(0,"drawFrame avg cost time = " + (mCostTime1/mFrameCnt1));
							mFrameCnt1=0;
							mCostTime1=0;
						}					
					}
					break;

				case HANDLER_MSG_ADDLIVECHATUSER:
					long userId = msg.arg1;
					int userType =msg.arg2;
					Rect disRect = (Rect) msg.obj;
					addLiveChatUser(userId, userType, disRect);
					break;


				default:
					break;
			}
		}
	};
	/**
	 * Faceretouch
	 */
	int mFaceBrightLevel = 25;
	int mFaceSkinSoftenLevel = 65; // 美肤程度,[0-100]: 0:原始肤色, 100:最美肤色
	int mFaceExposureLevel = 0;     // 曝光程度,0:降低曝光值，50:保持当前曝光值，100:曝光到最大值
	/**
	 * Exposure compensation limits loaded lazily from the camera. Both zero means either not
	 * loaded yet or no compensation support.
	 */
	int mMaxExposureValue = 0;
	int mMinExposureValue = 0;
	int mExposureRange = 0;

	/**
	 * Face tracking processor, alive only between initFaceContour and closeFaceContour.
	 */
	private ArcSpotlightFaceAlignment mArcSpotlightFaceAligment = null;
	private ArcSpotlightBeauty mArcSpotlightBeauty = null;
	private ArcSpotlightFaceInfo mArcSpotlightFaceInfo = null;
	private ArcSpotlightFaceStatus mArcSpotlightFaceStatus = null;

	/**
	 * While this or mbEnableFaceContour is true, drawFrame returns immediately and the preview
	 * callback drives all drawing.
	 */
	private boolean mbEnableFaceBeauty = false; // 美肤
	private boolean mbFaceBeautyInited = false;
	private boolean mbEnableFaceContour = false; // 人脸轮廓
	private boolean mbFaceContourInited = false;
	/**
	 * Guards against installing the preview callback twice; closeFaceProcess and releaseCamera
	 * clear it.
	 */
	private boolean mbOnFrameCallBackSetted = false; 

	/**
	 * Outline points stored per face. It is used to slice one face out of the concatenated point
	 * array.
	 */
	private int mPointContOneFace=101;

	/**
	 * Scratch angles shared by the draw helpers. Each helper sets them before its own draw, and
	 * the buffer path uses the values left by ProcessFaceBeautyResult for preProcessdraw.
	 */
	private float mfRotate_y = 180.0f;
	private float mfRotate_z = -270;

	/**
	 * Created once, while null, at the preview size current at that moment. The preview callback
	 * copies each NV21 frame into it, and the beauty processor rewrites it in place.
	 */
	private ArcSpotlightOffscreen mSrcOffscreen;
	private ArcSpotlightOffscreen mDesOffscreen;
	/**
	 * Tracking data file passed to face alignment; initFaceContour defaults it to track_data.dat
	 * in the app's files directory.
	 */
	private String mTrackDataPath = null;

	private int[] mFaceOrientationValues = new int[12];
	private int mActualFaceCount = 0;

	/**
	 * Lazily built black NV21 planes: Y all 0 and chroma all 128.
	 */
	private byte[] mBlack_UVFrame = null;
	private byte[] mBlack_YFrame = null;

	long mCostTime1 = 0;
	int mFrameCnt1=0;
	/**
	 * Audience side: nothing from live chat is drawn, and the local frame stays full screen, until
	 * the anchor's first frame has arrived.
	 */
	private boolean mbReceivedFirstAnchorVideoData = false;
	/**
	 * Cached position of the anchor in mChatUsersList; -1 means it must be searched for again.
	 */
	private int mAnchor_index = -1;// audiance woks


/**
 * TEST FUNCTION
 */
	int eyeScale = 0;
	/**
	 * eyeScale and faceScale are pushed to mRenderTool with every face contour result.
	 */
	int faceScale = 50;

	/**
	 * Does no GL work itself; it only posts the frame message, so the draw happens on the
	 * handler's looper.
	 */
	private SurfaceTexture.OnFrameAvailableListener mFrameAvailableListener = new SurfaceTexture.OnFrameAvailableListener() {

		@Override//相机采集数据回调
		public void onFrameAvailable(SurfaceTexture surf) {
			if (mDrawFrameHandler != null) {
				mDrawFrameHandler.sendEmptyMessage(HANDLER_MSG_ONFRAMEAVAILABLE);
			}
		}
	};

	/**
	 * 打开摄像头
	 * @param videoWidth
	 * @param videoHeight
	 * @param frameRate
	 * @param bitRate
	 * @return
	 */

	public int openCamera(int videoWidth, int videoHeight, int frameRate,
						  int bitRate) {
		// A no-op returning 0 when a camera is already open. It returns 1 when it had to fall back
		// to the other facing, CAMERA_NOT_AUTHORIZED when Camera.open throws,
		// CAMERA_NOT_SUPPORT_RESOLUTION when the size is unsupported (the camera is released
		// again), and CAMERA_INIT_FAILED when nothing opened.
		if (null == mCamera) {
			// Logs the previous configuration before the arguments replace it.
			PrintLog(0, "openCamera mVideoWidth=" + mVideoWidth
					+ "; mVideoHeight=" + mVideoHeight + "; mFrameRate="
					+ mFrameRate + "; mBitRate=" + mBitRate );
			mVideoWidth = videoWidth;
			mVideoHeight = videoHeight;
			mFrameRate = frameRate;
			mBitRate = bitRate;

			Camera.CameraInfo info = new Camera.CameraInfo();
			int id = -1;
			boolean bSwitchedFace = false;
			int numCameras = Camera.getNumberOfCameras();
			// Picks the first camera whose facing matches the request.
			for (int i = 0; i < numCameras; i++) {
				Camera.getCameraInfo(i, info);
				if (info.facing == mCameraFaceType) {
					id = i;
					break;
				}
			}
			// No match with at least one camera: camera 0 is opened and the requested facing is
			// flipped, so later switches compare against the facing actually in use.
			if (id == -1 && numCameras > 0) {
				id = 0;
				if (mCameraFaceType == Camera.CameraInfo.CAMERA_FACING_FRONT)
					mCameraFaceType = Camera.CameraInfo.CAMERA_FACING_BACK;
				else
					mCameraFaceType = Camera.CameraInfo.CAMERA_FACING_FRONT;

				bSwitchedFace = true;
			}

			if (id != -1) {
				try {
					mCamera = Camera.open(id);//打开相机
				} catch (RuntimeException ex) {
					ex.printStackTrace();
					return CameraTypes.CAMERA_NOT_AUTHORIZED;
				}
			}

			if (mCamera != null) {
				mCameraInfo = info;
				mParameters = mCamera.getParameters();
				// Normalised so the value is at least 1 whichever way the size is given.
				mRatio = (float) mVideoWidth / (float) mVideoHeight;
				if (mRatio < 1) {
					mRatio = (float) mVideoHeight / (float) mVideoWidth;
				}
				if (null == mSupportedPreviewSizes) {
					mSupportedPreviewSizes =filterPreviewSize(mParameters.getSupportedPreviewSizes());
				}
				// Requested fps times 1000, in the Camera API's range units; for example, 25
				// becomes 25000.
				mSupportedPreviewFps = CameraUtils.getFixedPreviewFps(this.mParameters, mFrameRate * 1000);
				
				boolean isHave = false;
				// The size matches in either orientation: a request for 720x1280 is accepted when
				// 1280x720 is listed.
				for (Size size : mSupportedPreviewSizes) {
					if (size.width == mVideoWidth &&
							size.height == mVideoHeight) {
						isHave = true;
						break;
					} else if (size.width == mVideoHeight &&
							size.height == mVideoWidth) {
						isHave = true;
						break;
					}
				}
				if (isHave) {
					// Candidate encode sizes are built only after the size check passes, since
					// Size instances need an open camera.
					getRecorderEncodeSizeList();
					return bSwitchedFace ? 1 : 0;
				} else {
					mCamera.release();
					mCamera = null;
					return CameraTypes.CAMERA_NOT_SUPPORT_RESOLUTION;
				}
			} else {
				return CameraTypes.CAMERA_INIT_FAILED;
			}
		}
		return 0;
	}

	/**
	 * Drops only the texture and the window surface; the EGL core, programs and camera stay alive,
	 * and setCameraTexture recreates the two dropped objects at the next openPreview.
	 */
	public void cameraSurfaceDestroyed() {
		if (mCameraTexture != null) {
			mCameraTexture.setOnFrameAvailableListener(null);
			mCameraTexture.release();
			mCameraTexture = null;
		}
		if (mDisplaySurface != null) {
			mDisplaySurface.release();
			mDisplaySurface = null;
		}
	}



	public boolean releaseCamera() {
		// Face processing is shut down first so that its preview callback and SDK handles go away
		// before the camera does.
		if (mCamera != null) {
			PrintLog(0, "releaseCamera() IN");
			if (mbFaceBeautyInited || mbFaceContourInited)
				closeFaceProcess();

			try {
				// Removing the callback can throw on a camera in a bad state; the release
				// continues regardless.
				if (mbOnFrameCallBackSetted) {
					mCamera.setPreviewCallback(null);
					mbOnFrameCallBackSetted = false;
				}
			}catch (Exception ex){
			}
			mCamera.stopPreview();
			mCamera.release();
			mIsPreviewing = false;
			mCamera = null;
			PrintLog(0, "releaseCamera -- done");
		}

		return true;
	}

	/**
	 * Releases every GL object created by setCameraTexture. The watermark enable flags return to
	 * true, and EglCore goes last because everything above was created in its context.
	 */
	public boolean releaseEgl() {
		if (mCameraTexture!=null) {
			mCameraTexture.setOnFrameAvailableListener(null);
			mCameraTexture.release();
			mCameraTexture=null;
		}
		if (mDisplaySurface != null) {
			mDisplaySurface.release();
			mDisplaySurface = null;
		}
		if (mLChatAudTextureProgram != null) {
			mLChatAudTextureProgram.release(true);
			mLChatAudTextureProgram = null;
		}
		if(mBlackFullFrameBlit!=null){
			mBlackFullFrameBlit.release(true);
			mBlackFullFrameBlit=null;
		}

		if (mLChatAudYUVProgram != null) {
			mLChatAudYUVProgram.release();
			mLChatAudYUVProgram = null;
		}
		if (mWaterMarkProgram != null){
			mWaterMarkProgram.release();
			mWaterMarkProgram=null;
			mEnableWaterMark=true;
		}
		
		if (mWaterMarkProgramLogo != null){
			mWaterMarkProgramLogo.release();
			mWaterMarkProgramLogo=null;
			mEnableWaterMarkLogo=true;
		}

		if (mChatUsersList!=null) {
			for (int i=0; i<mChatUsersList.size();i++) {
				mChatUsersList.get(i).setDrawProgram(null);
				mChatUsersList.remove(i);
			}
			mChatUsersList.clear();
			mChatUsersList=null;
		}

		// Slot renderers are released and the list set to null, so the next setCameraTexture
		// builds fresh slots.
		if (mLiveChatProgramList!=null) {
			LiveChatProgram liveChatProgram=null;
			for (int i=0; i< LIVE_CHAT_MAX_SIZE; i++) {
				liveChatProgram=mLiveChatProgramList.get(i);

				if(liveChatProgram.liveChatRenderProgram!=null) {
					liveChatProgram.liveChatRenderProgram.release();
					liveChatProgram.liveChatRenderProgram=null;
				}

				liveChatProgram.userId=-1;
			}
			mLiveChatProgramList.clear();
			mLiveChatProgramList=null;
		}

		if (mRenderTool != null){
			mRenderTool.release();
			mRenderTool=null;
		}
		if (mEglCore != null) {
			mEglCore.release();
			mEglCore = null;
		}

		return true;
	}

	/**
	 * Camera first so that no new frames arrive, then the encoder, then GL. Always returns true.
	 */
	public boolean releaseRecord() {
		releaseCamera();
		uninitEncoder();
		releaseEgl();
		return true;
	}

	public boolean switchCameraFacing(int faceType) {
		switchCamera(faceType);
		return true;
	}

	/**
	 * Always false for the front camera or with no camera open; otherwise it sets torch or off and
	 * returns true.
	 */
	public boolean setTorchState(boolean on) {
		if (mCameraFaceType == Camera.CameraInfo.CAMERA_FACING_FRONT) {
			return false;
		}
		if (mCamera != null) {
			mParameters = mCamera.getParameters();
			if (on) {
				mParameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
			} else {
				mParameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
			}
			mCamera.setParameters(mParameters);
			return true;
		}
		return false;
	}

	/**
	 * A null list, which the Camera API returns for unsupported features, counts as not supported.
	 */
	private static boolean isSupported(String value, List<String> supported) {
		return supported == null ? false : supported.indexOf(value) >= 0;
	}

	/**
	 * The choice is stored so that setCameraPreviewParms and resumeFocusMode can reapply it.
	 */
	public boolean enableAutoFoucs(boolean continuousFocus) {
		mbContinuousFoucs = continuousFocus;
		return setAutoFoucs(mbContinuousFoucs);
	}

	/**
	 * Uses continuous-video focus when requested and supported; otherwise it uses AUTO, cancelling
	 * any focus sweep already running in AUTO. If neither mode is listed, the parameters are
	 * written back unchanged. Returns false only without a camera.
	 */
	private boolean setAutoFoucs(boolean continuousFocus) {
		if (mCamera == null) {
			return false;
		}
		mParameters = mCamera.getParameters();
		List<String> fac = mParameters.getSupportedFocusModes();
		if (isSupported(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO, fac) && continuousFocus) {
			mParameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
		} else if (isSupported(Camera.Parameters.FOCUS_MODE_AUTO, fac)) {
			if(mParameters.getFocusMode().equalsIgnoreCase(Camera.Parameters.FOCUS_MODE_AUTO)){
				mCamera.cancelAutoFocus();
			}
			mParameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
		}
		mCamera.setParameters(mParameters);
		return true;
	}

	/**
	 * Needs AUTO focus support and at least one focus area. It switches to AUTO, sets the areas
	 * and starts a focus sweep whose callback only logs, so the mode remains AUTO afterwards.
	 */
	public boolean setFocusAreas(List<Camera.Area> areas) {
		if (null != mCamera) {
			mParameters = mCamera.getParameters();
			if (mParameters != null) {
				List<String> fac = mParameters.getSupportedFocusModes();
				if (isSupported(Camera.Parameters.FOCUS_MODE_AUTO, fac)) {
					if (mParameters.getFocusMode().equalsIgnoreCase(Camera.Parameters.FOCUS_MODE_AUTO)) {
						mCamera.cancelAutoFocus();
					}
					mParameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);

					if (mParameters.getMaxNumFocusAreas() > 0) {
						mParameters.setFocusAreas(areas);
						mCamera.setParameters(mParameters);
						mCamera.autoFocus(mAutoFocusCallback);
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * Reapplies the stored focus mode after 500 ms. The Handler binds to the calling thread's
	 * looper, so the caller's thread needs one.
	 */
	private void resumeFocusMode() {
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				setAutoFoucs(mbContinuousFoucs);
			}
		}, 500);
	}

	/**
	 * Applies the areas only when the camera reports at least one metering area; otherwise returns
	 * false.
	 */
	public boolean setMeteringAreas(List<Camera.Area> areas){
		if (null != mCamera) {
			mParameters = mCamera.getParameters();
			if (mParameters != null) {
				if (mParameters.getMaxNumMeteringAreas() > 0) {
					mParameters.setMeteringAreas(areas);
					mCamera.setParameters(mParameters);
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Moves the zoom index by one step within 0..max and writes it back; returns false when zoom
	 * is disabled here or unsupported by the camera.
	 */
	public boolean setZoom(boolean zoomOut) {
		mParameters = mCamera.getParameters();
		if (mEnableZoom) {
			if (!mParameters.isZoomSupported()) {
				PrintLog(1, "zoom not supported");
			} else {
				int max_zoom = mParameters.getMaxZoom();
				int value = mParameters.getZoom();
				if (zoomOut && value < max_zoom) {
					value++;
				} else {
					if (value > 0)
						value--;
				}
				mParameters.setZoom(value);
				mCamera.setParameters(mParameters);
				return true;
			}
		}
		return false;
	}

	public boolean isEnableZoom() {
		return mEnableZoom;
	}

	public void setEnableZoom(boolean enable) {
		mEnableZoom = enable;
	}

	/**
	 * Resolves the request through checkModeIsSupported and writes only when the resolved value
	 * differs from the current one; returns true even when nothing could be set.
	 */
	public boolean setWhiteBalance(String value) {
		// whilte balance
		String default_value = getDefaultWhiteBalance();
		mParameters = mCamera.getParameters();
		List<String> values = mParameters.getSupportedWhiteBalance();
		SupportedValues supported_values = checkModeIsSupported(values, value,
				default_value);
		if (supported_values != null) {
			if (!mParameters.getWhiteBalance().equals(
					supported_values.selected_value)) {
				mParameters.setWhiteBalance(supported_values.selected_value);
				mCamera.setParameters(mParameters);
			}
		}

		return true;
	}

	public String getDefaultWhiteBalance() {
		return Camera.Parameters.WHITE_BALANCE_AUTO;
	}

	/**
	 * Returns null for a null list or a list of at most one value, where there is no choice to
	 * make. An unlisted request falls back to the default, then to the first entry; for example,
	 * "cloudy" against [auto, daylight] becomes auto.
	 */
	protected SupportedValues checkModeIsSupported(List<String> values,
			String value, String default_value) {
		SupportedValues values1 = null;
		if (values != null && values.size() > 1) {
			for (int i = 0; i < values.size(); i++) {
				PrintLog(0, "supported value: " + values.get(i));
			}
			if (!values.contains(value)) {
				PrintLog(0, "value not valid!");
				if (values.contains(default_value))
					value = default_value;
				else
					value = values.get(0);
				PrintLog(0, "value is now: " + value);
			}
			values1 = new SupportedValues(values, value);
		}
		return values1;
	}

	/**
	 * Maps a 0..100 slider onto the compensation range centred on zero. For example, with min -12
	 * and max 12 the range is 24, and 75 gives 24*75/100-12 = 6, while 50 gives 0. Returns true
	 * only when the camera value actually changed.
	 */
	public boolean setExposure(int new_exposure) {
		if (mMaxExposureValue == 0 && mMinExposureValue == 0) {
			mMaxExposureValue = getMaxExposureCompensation();
			mMinExposureValue = getMinExposureCompensation();
			if (mMaxExposureValue == 0 && mMinExposureValue == 0) {
				// no exposure, return false
				return false;
			} else {
				// Range from min to max: 12 + |-12| = 24.
				mExposureRange = mMaxExposureValue + Math.abs(mMinExposureValue); // 曝光范围
			}
		}
		// 根据当前滑动的百分比设置曝光值
		mFaceExposureLevel = mExposureRange * new_exposure / 100
				- mExposureRange / 2;
		PrintLog(0, "mFaceExposureLevel = " + mFaceExposureLevel);
		mParameters = mCamera.getParameters();
		int current_exposure = mParameters.getExposureCompensation();
		if (mFaceExposureLevel != current_exposure) {
			PrintLog(0, "change exposure from " + current_exposure + " to "
					+ mFaceExposureLevel);
			mParameters.setExposureCompensation(mFaceExposureLevel);
			mCamera.setParameters(mParameters);
			return true;
		}
		return false;
	}

	/**
	 * Turns the camera's current compensation back into a percentage measured down from the
	 * maximum. With max 12 and range 24, a current value of 6 gives (12-6)*100/24 = 25. Without an
	 * open camera or an exposure range, the last computed value is returned as is.
	 */
	public int getCurrentExposureLevel() {
		if (mCamera == null) {
			return mFaceExposureLevel;
		} else {
			// Limits are loaded on first use; a range of zero means the camera has no
			// compensation, and the stored level is returned unchanged.
			if (mMaxExposureValue == 0 && mMinExposureValue == 0) {
				mMaxExposureValue = getMaxExposureCompensation();
				mMinExposureValue = getMinExposureCompensation();
				mExposureRange = mMaxExposureValue + Math.abs(mMinExposureValue); // 曝光范围
			}
			if (mExposureRange == 0) {
				return mFaceExposureLevel;
			}
			// 得到当前的曝光值
			mParameters = mCamera.getParameters();
			int currentExposure = mParameters.getExposureCompensation();
			// 计算当前曝光值百分比
			mFaceExposureLevel = (mMaxExposureValue - currentExposure) * 100
					/ mExposureRange;
			PrintLog(0, "getCurrentExposureLevel = " + mFaceExposureLevel);
			return mFaceExposureLevel;
		}
	}

	private int getMinExposureCompensation() {
		int exposureCompensation = 0;
		if (mCamera != null) {
			mParameters = mCamera.getParameters();
			if (mParameters != null) {
				exposureCompensation = mParameters.getMinExposureCompensation();
			}
		}
		return exposureCompensation;
	}

	private int getMaxExposureCompensation() {
		int exposureCompensation = 0;
		if (mCamera != null) {
			mParameters = mCamera.getParameters();
			if (mParameters != null) {
				exposureCompensation = mParameters.getMaxExposureCompensation();
			}
		}
		return exposureCompensation;
	}

	/**
	 * Returns false when unsupported; otherwise it writes only when the requested state differs
	 * and returns true.
	 */
	public boolean setVideoStabilization(boolean enabled) {
		if (!isVideoStabilizationSupported()) {
			return false;
		}
		boolean bAlreadyEnabled = getVideoStabilization();
		if (bAlreadyEnabled != enabled) {
			mParameters = mCamera.getParameters();
			mParameters.setVideoStabilization(enabled);
			mCamera.setParameters(mParameters);
		}
		return true;
	}

	protected boolean isVideoStabilizationSupported() {
		mParameters = mCamera.getParameters();
		return mParameters.isVideoStabilizationSupported();
	}

	public boolean getVideoStabilization() {
		mParameters = mCamera.getParameters();
		return mParameters.getVideoStabilization();
	}

	/**
	 * Switches between the HDR and AUTO scene modes; returns false when the camera lists no HDR
	 * scene mode.
	 */
	public boolean setHDRState(boolean hdr) {
		if (!isSupportHDR()) {
			return false;
		}

		mParameters = mCamera.getParameters();
		if (hdr) {
			mParameters.setSceneMode(Camera.Parameters.SCENE_MODE_HDR);
		} else {
			mParameters.setSceneMode(Camera.Parameters.SCENE_MODE_AUTO);
		}
		mCamera.setParameters(mParameters);

		return true;
	}

	/** Returns true if HDR is supported. */
	public boolean isSupportHDR() {
		mParameters = mCamera.getParameters();

		List<String> scene_modes = mParameters.getSupportedSceneModes();
		if (scene_modes != null
				&& scene_modes.contains(Camera.Parameters.SCENE_MODE_HDR)) {
			PrintLog(0, "HDR mode supported");
			return true;
		}
		PrintLog(0, "HDR mode not supported");

		return false;
	}

	/**
	 * Ignored while already previewing. It opens the camera with the stored configuration if
	 * needed, applies parameters and display orientation, creates the GL objects, binds the
	 * preview to the texture, installs the frame listener and starts the preview.
	 */
	public void openPreview(int rotation, SurfaceView surface) {
		if (mIsPreviewing == false) {
			mOrientation = rotation;//开始预览时在mOrientation 这里取到
			mCameraSurface = surface;
			PrintLog(0, "openPreview orientation = " + rotation);
			if (null == mCamera) {
				openCamera(mVideoWidth, mVideoHeight, mFrameRate, mBitRate);
			}

			if (mCamera != null) {
				mbIsLandscape = isScreenLandScape();
				setCameraPreviewParms();
				// Also records mCameraRotate, which the draw paths and the render tool use for
				// rotation.
				setCameraDisplayOrientation(rotation);//数据方向角度旋转角度

				// Must precede setPreviewTexture, because it creates mCameraTexture and makes the
				// display surface current.
				setCameraTexture();

				PrintLog(0, "starting camera preview");
				try {
					// Binding failure is rethrown unchecked.
					mCamera.setPreviewTexture(mCameraTexture);
				} catch (IOException ioe) {
					throw new RuntimeException(ioe);
				}
				if (mCameraTexture != null) {
					mCameraTexture.setOnFrameAvailableListener(mFrameAvailableListener);
				}
				// Preview starts only after size, fps, focus and texture are all set.
				mCamera.startPreview();
				mIsPreviewing = true;
				PrintLog(0, "starting camera preview SUCCESS");
			}
		}
 	}

	/**
	 * Face processing closes first so that the preview callback is removed before stopPreview. The
	 * camera stays open and can be restarted by openPreview.
	 */
	public void closePreview() {
		closeFaceProcess();

		if (null != mCamera) {
			mCamera.stopPreview();
			mIsPreviewing = false;
			PrintLog(0, "stopPreview -- done");
		}
	}

	private void switchCamera(int faceType) {
		// Nothing happens while the preview surface is not visible, or when the requested facing
		// is already in use.
		if (mCameraSurface.getVisibility() == View.VISIBLE) {
			int curFace = Camera.CameraInfo.CAMERA_FACING_FRONT;
			if (faceType == Camera.CameraInfo.CAMERA_FACING_BACK)
				curFace = Camera.CameraInfo.CAMERA_FACING_BACK;
			PrintLog(0, "mCameraFaceType = " + mCameraFaceType
					+ ", iFacingType = " + curFace);
			if (mCameraFaceType != curFace) {
				// releaseCamera also closes face processing, which is why the face features are
				// re-enabled further down.
				releaseCamera(); // 释放之前的Camera
				mCameraFaceType = curFace;
				openCamera(mVideoWidth, mVideoHeight, mFrameRate, mBitRate);
				openPreview(mOrientation, mCameraSurface);

				// Reinitialises the face processors for the new camera from the stored enable
				// flags.
				if(mbEnableFaceBeauty)
					enableFaceBeauty(mbEnableFaceBeauty);

				if(mbEnableFaceContour)
					enableFaceContour(mbEnableFaceContour, mTrackDataPath);

				// The audience crop depends on camera facing and rotation, so it is recomputed for
				// the new camera.
				if (mMeidaLiveChat != null && mMeidaLiveChat.isInit() &&
						mCurrentUserType == CameraTypes.ACCESS_AUDIENCE) {
					setLiveChatAudiencePreview(mAudienceRect);
				}
			}
		}
	}

	public void lockOrientation() {
		mIsLocked = true;
	}

	public void unlockOrientation() {
		mIsLocked = false;
	}

	/**
	 * Idempotent: each object is created only while null. The window surface is made current
	 * before any texture or program is built, so they all live in this EGL context.
	 */
	public void setCameraTexture() {
		if (null == mEglCore) {
			mEglCore = new EglCore(null, EglCore.FLAG_RECORDABLE);
		}
		if (null == mDisplaySurface){ 
			mDisplaySurface = new WindowSurface(mEglCore, mCameraSurface
					.getHolder().getSurface(), false);
			mDisplaySurface.makeCurrent();
		}
		if (null == mCameraTexture) {
			mTextureId = Texture2dProgram
					.createTextureObject(GLES11Ext.GL_TEXTURE_EXTERNAL_OES);
			mCameraTexture = new SurfaceTexture(mTextureId);
		}
		if (null == mLChatAudTextureProgram) {
			mLChatAudTextureProgram = new STextureRenderTool(new Texture2dProgram(Texture2dProgram.ProgramType.TEXTURE_EXT));
		}
		if (mBlackFullFrameBlit==null){
			mBlackFullFrameBlit = new STextureRenderTool(new Texture2dProgram(Texture2dProgram.ProgramType.TEXTURE_EXT_BLACK));
		}

		// The audience YUV renderer exists only when face processing is enabled build-wide.
		if (CustomCfg.bEnableFaceProcess){
			if (null==mLChatAudYUVProgram){
				mLChatAudYUVProgram = new YuvRenderTool(0);
				if (!mLChatAudYUVProgram.isProgramBuilt()) {
					mLChatAudYUVProgram.buildProgram(0);
					mLChatAudYUVProgram
							.initCoordsBuffers(YuvRenderTool.squareVertices);
				}
			}
		}

		// Builds the fixed live-chat slots, each with its own YUV renderer and a free userId of
		// -1.
		if (null == mLiveChatProgramList) {
			mLiveChatProgramList = new ArrayList<LiveChatProgram>();
			LiveChatProgram liveChatProgram = null;
			for (int i = 0; i < LIVE_CHAT_MAX_SIZE; i++) {
				liveChatProgram = new LiveChatProgram();
				liveChatProgram.liveChatRenderProgram = new YuvRenderTool(0);
				if (!liveChatProgram.liveChatRenderProgram.isProgramBuilt()) {
					liveChatProgram.liveChatRenderProgram.buildProgram(2);
				}
				mLiveChatProgramList.add(liveChatProgram);
			}

		}
		// Watermark programs are built only if a bitmap was set beforehand; a bitmap set later
		// takes effect after releaseEgl and the next setCameraTexture.
		if (mWaterMarkProgram == null && mWaterMarkBitmap != null){
			mWaterMarkProgram= new WaterMarkRenderProgram(mWaterMarkBitmap, false);
			if (mWaterMarkProgram.isProgramBuilt()){
				mWaterMarkProgram.createBuffers(mWaterMarkVertices);//配置了纹理和纹理的坐标buffer
			}
		}
		if (mWaterMarkProgramLogo == null && mWaterMarkBitmapLogo != null){
			mWaterMarkProgramLogo= new WaterMarkRenderProgram(mWaterMarkBitmapLogo, true);
			if (mWaterMarkProgramLogo.isProgramBuilt()){
				mWaterMarkProgramLogo.createBuffers(mWaterMarkVerticesLogo);//自带纹理坐标
			}
		}

		// The filter gates are applied only here, when the render tool is first created.
		if (mRenderTool==null){
			mRenderTool=new ArcRenderTool();
			mRenderTool.setEnable(ArcRenderTool.FILTER_FACE, mConfigFaceDeformFilterEnabled);
			mRenderTool.setEnable(ArcRenderTool.FILTER_EYE, mConfigEyeFilterEnabled);
			mRenderTool.setEnable(ArcRenderTool.FILTER_STICKER, mConfigStickerEnabled);
		}

		if (mRenderTool!=null) 
			updateArcRenderToolParams();	
	}


	/**
	 * Passes the frame size in screen orientation: in portrait, a 1280x720 preview gives 720x1280.
	 * Also passes the display rotation and whether the camera faces front.
	 */
	private void  updateArcRenderToolParams(){
		if (mRenderTool==null)
			return ;
		int iTextureWidth=0;
		int iTextureHeight=0;
		if (isScreenLandScape()){
			iTextureWidth=mVideoWidth;
			iTextureHeight=mVideoHeight;
		}else {
			iTextureWidth=mVideoHeight;
			iTextureHeight=mVideoWidth;
		}
		mRenderTool.setImageResolution(iTextureWidth,iTextureHeight, mCameraRotate, mCameraFaceType==Camera.CameraInfo.CAMERA_FACING_FRONT);
	}

	/**
	 * Applies size, fps, focus, white balance, stabilisation and HDR in turn, each re-reading the
	 * parameters. It ends with the recording hint turned off.
	 */
	public void setCameraPreviewParms() {
		setCameraPreviewSize(mVideoWidth, mVideoHeight);
 
		setCameraPreviewFps(mFrameRate);
		setAutoFoucs(mbContinuousFoucs);
		setWhiteBalance(getDefaultWhiteBalance());
		setVideoStabilization(true);
		setHDRState(false);
		mParameters = mCamera.getParameters();
		mParameters.setRecordingHint(false);
		mCamera.setParameters(mParameters);
		mParameters = mCamera.getParameters();
	}

	/**
	 * Chooses from the filtered list through CameraUtils. A failed write is only logged, and
	 * mVideoWidth/mVideoHeight then adopt whatever preview size the parameters hold.
	 */
	public void setCameraPreviewSize(int w, int h) {
		mParameters = mCamera.getParameters();
		try {
			CameraUtils.choosePreviewSize(mParameters, mSupportedPreviewSizes,
					w, h);
			mCamera.setParameters(mParameters);
		} catch (Exception e) {
			e.printStackTrace();
		}
		Size realsize = mParameters.getPreviewSize();
		String strPreviewSize = realsize.width + "x" + realsize.height;
		if(mVideoWidth != realsize.width || mVideoHeight != realsize.height){
			mVideoHeight = realsize.height;
			mVideoWidth = realsize.width;
		}
		PrintLog(0, "Camera config: " + strPreviewSize);
	}

	/**
	 * Reads the camera's reported rate and derives mMultipleFpsRatio from mFrameRate; for example,
	 * 15 requested with 30 reported gives 0.5.
	 */
	public void setCameraPreviewFps(int frameRate) {
		mParameters = mCamera.getParameters();
		mCurrentFps = mParameters.getPreviewFrameRate();
		mFpsCount = 0;
		mMultipleFpsRatio = (float) mFrameRate / mCurrentFps;
		PrintLog(0, "setCameraPreviewFps " + "  mCurrentFps = "
				+ mCurrentFps + "; mMultipleFpsRatio = " + mMultipleFpsRatio);
	}


	/**
	 * Sets the still-capture rotation. For a front sensor at 270 with rotation 90 this gives
	 * (270-90+360)%360 = 180; for a back sensor at 90 with rotation 90 it gives 180.
	 */
	public void setCameraRotation(int rotation) {
		int degrees = 0;
		mParameters = mCamera.getParameters();
		if (mCameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
			degrees = (mCameraInfo.orientation - rotation + 360) % 360;
		} else {
			degrees = (mCameraInfo.orientation + rotation) % 360;
		}
		mParameters.setRotation(degrees);
		PrintLog(0, "setCameraRotation mCameraInfo.orientation = "
				+ mCameraInfo.orientation + "; orientation = " + rotation
				+ ";  rotation =" + degrees);
		if (mCamera != null)
			mCamera.setParameters(mParameters);
	}

	/**
	 * Computes the preview display rotation and stores it in mCameraRotate for the draw paths and
	 * the render tool.
	 */
	public void setCameraDisplayOrientation(int rotation) {
		int result = rotation;
		if (mCamera != null) {
			mbIsLandscape = isScreenLandScape();

			if (mCameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
				// Front sensor at 270 with rotation 0: (270+0)%360 = 270, then (360-270)%360 = 90,
				// undoing the front camera's mirror.
				result = (mCameraInfo.orientation + result) % 360;
				result = (360 - result) % 360; // compensate the mirror
			} else { // back-facing
				// Back sensor at 90 with rotation 0: (90-0+360)%360 = 90.
				result = (mCameraInfo.orientation - result + 360) % 360;
			}

			PrintLog(0, "setCameraDisplayOrientation mCameraInfo.orientation = "
					+ mCameraInfo.orientation + "; orientation = " + rotation
					+ ";  degrees =" + result);
			if (mCamera != null) {
				mCamera.setDisplayOrientation(result);
				mCameraRotate = result;
			}
			updateArcRenderToolParams();
		}

	}

	public void setMirrorFrameOutput(boolean bEnableMirror) {
		mUseMirrorFrameOutput = bEnableMirror;
	}

	/**
	 * 获取当前Camera的旋转角度
	 * @return
	 */
	public int getCameraRotate() {
		return mCameraRotate;
	}

	/**
	 * When nothing is cached and no camera is open, it opens one just long enough to read its
	 * parameters, preferring the requested facing, and releases it again. Returns null if no
	 * camera can be opened. The fps range is cached along the way.
	 */
	public List<Size> getSupportPreviewSize() {
		if (mSupportedPreviewSizes == null) {
			Camera.Parameters parms;
			if (mCamera == null) {
				//打开摄像头
				Camera.CameraInfo info = new Camera.CameraInfo();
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
				// Camera.open() without an id opens the first back-facing camera, or returns null
				// when there is none.
				if (mCamera == null) {
					PrintLog(1, "No front-facing camera found; opening default");
					try {
						mCamera = Camera.open(); // opens first back-facing camera
					} catch (Exception e) {
						e.printStackTrace();
						return null;
					}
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
			//过滤不支持编码的分辨率
			mSupportedPreviewSizes = filterPreviewSize(parms.getSupportedPreviewSizes());
			mSupportedPreviewFps = CameraUtils.getFixedPreviewFps(parms,
					mFrameRate * 1000);
			for (Size previewsize : mSupportedPreviewSizes) {
				PrintLog(0, "supported: " + previewsize.width + "x"
						+ previewsize.height);
			}

		}
		return mSupportedPreviewSizes;
	}

	//筛选宽高
	private List<Size> filterPreviewSize(List<Size> previewSizes) {
		// Keeps only six fixed landscape sizes, from 320x240 to 1920x1080, in the order the camera
		// listed them.
		List<Size> filterSize = new ArrayList<>();
		for (Size size : previewSizes) {
			PrintLog(0, "Camera PreviewSize width = " + size.width + ", height = " + size.height);
			if ((size.width == 320 && size.height == 240) ||
					(size.width == 480 && size.height == 360) ||
					(size.width == 640 && size.height == 480) ||
					(size.width == 720 && size.height == 480) ||
					(size.width == 1280 && size.height == 720) ||
					(size.width == 1920 && size.height == 1080)) {

				filterSize.add(size);

			}
		}
		return filterSize;
	}

	/**
	 * Same temporary-open probe as getSupportPreviewSize; it fills both caches and returns the fps
	 * range, or null when no camera opens.
	 */
	public int[] getSupportPreviewFps() {
		if (mSupportedPreviewFps == null) {
			Camera.Parameters parms;
			if (mCamera == null) {
				Camera.CameraInfo info = new Camera.CameraInfo();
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
					PrintLog(1, "No front-facing camera found; opening default");
					try {
						mCamera = Camera.open(); // opens first back-facing camera
					} catch (Exception e) {
						e.printStackTrace();
						return null;
					}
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
			mSupportedPreviewSizes = filterPreviewSize(parms.getSupportedPreviewSizes());
			mSupportedPreviewFps = CameraUtils.getFixedPreviewFps(parms,
					mFrameRate * 1000);
		}
		return mSupportedPreviewFps;
	}

	/**
	 * Ignored while locked. It resets the viewport of the current GL context to the frame in
	 * screen orientation, rebinds the preview texture and restarts the preview; the display
	 * orientation itself is not recomputed here.
	 */
	public void updateCameraOrientation(int rotation) {
		if (!mIsLocked) {
			mOrientation = rotation;
			mbIsLandscape = isScreenLandScape();
			if (!mbIsLandscape)
				GLES20.glViewport(0, 0, mVideoHeight, mVideoWidth);
			else
				GLES20.glViewport(0, 0, mVideoWidth, mVideoHeight);

			PrintLog(0, "starting camera preview");
			try {
				mCamera.setPreviewTexture(mCameraTexture);
			} catch (IOException ioe) {
				throw new RuntimeException(ioe);
			}
			mCamera.startPreview();
		}
	}

	private void getRecorderEncodeSizeList() {
		if (mCamera!=null) {
			if (mLRecorderEncodeSizeList == null)
				mLRecorderEncodeSizeList = new ArrayList<Size>();
			else
				mLRecorderEncodeSizeList.clear();

			// Size is an inner class of Camera, so an open camera is needed to build these. The
			// list runs from 1920x1080 down to 320x240.
			Size tmpSize=mCamera.new Size(1920, 1080);
			mLRecorderEncodeSizeList.add(tmpSize);

			tmpSize=mCamera.new Size(1280, 720);
			mLRecorderEncodeSizeList.add(tmpSize);

			tmpSize=mCamera.new Size(960, 540);
			mLRecorderEncodeSizeList.add(tmpSize);

			tmpSize=mCamera.new Size(854, 480);
			mLRecorderEncodeSizeList.add(tmpSize);

			tmpSize=mCamera.new Size(800, 450);
			mLRecorderEncodeSizeList.add(tmpSize);

			tmpSize=mCamera.new Size(720, 480);
			mLRecorderEncodeSizeList.add(tmpSize);

			tmpSize=mCamera.new Size(640, 480);
			mLRecorderEncodeSizeList.add(tmpSize);

			tmpSize=mCamera.new Size(640, 360);
			mLRecorderEncodeSizeList.add(tmpSize);

			tmpSize=mCamera.new Size(480, 360);
			mLRecorderEncodeSizeList.add(tmpSize);

			tmpSize=mCamera.new Size(320, 240);
			mLRecorderEncodeSizeList.add(tmpSize);
		}
	}

	/**
	 * Returns null without a camera or a candidate list. Otherwise it keeps candidates that fit
	 * the preview; for a 1280x720 preview that is every size from 1280x720 down, without
	 * 1920x1080.
	 */
	public ArrayList<Size> getLiveRecordEncodeResolutions(){
		ArrayList<Size> encodeResolutions = new ArrayList<Size>();
		if (mCamera==null)
			encodeResolutions=null;
		else {
			if (mLRecorderEncodeSizeList==null
					|| mLRecorderEncodeSizeList.size()==0)
				encodeResolutions=null;
			else {
				for (int i=0; i < mLRecorderEncodeSizeList.size(); i++) {
					if (mLRecorderEncodeSizeList.get(i).width > mVideoWidth
							|| mLRecorderEncodeSizeList.get(i).height > mVideoHeight)
					{
						continue;
					}

					encodeResolutions.add(mLRecorderEncodeSizeList.get(i));
				}
			}
		}

		return encodeResolutions;
	}

	/**
	 * Refused while recording is started or resumed. The request is turned landscape and must fit
	 * the preview and appear in the candidate list. A mismatched aspect ratio returns a warning
	 * code, but the size is still applied.
	 */
	public int setLiveRecordEncodeResolution(
			int iEncodeWidth, int iEncodeHeight, int iEncodeBitRate){

		PrintLog(0,"setLiveRecordEncodeResolution iEncodeWidth = " + iEncodeWidth +
				", iEncodeHeight = " + iEncodeHeight);
		int errCode = 0;

		if (mCamera==null)
			errCode=CameraTypes.MEDIA_ERR_NOT_INIT;
		else {
			if (CircularEncoder.getRecorderState() == CircularEncoder.RECORDER_STATE_START ||
					CircularEncoder.getRecorderState() == CircularEncoder.RECORDER_STATE_RESUME) {
				errCode = CameraTypes.MEDIA_ERR_RECORDER_UNSUPPORT_RESOLUTION;
			}
			else
			{
				// Normalises to landscape, so 720x1280 becomes 1280x720, matching the candidate
				// list and the preview size.
				int tmpEncodeWidth=iEncodeWidth;
				if (iEncodeWidth < iEncodeHeight) {
					iEncodeWidth=iEncodeHeight;
					iEncodeHeight=tmpEncodeWidth;
				}

				if (iEncodeWidth==0
						|| iEncodeHeight==0
						|| iEncodeWidth > mVideoWidth
						|| iEncodeHeight > mVideoHeight) {
					errCode = CameraTypes.MEDIA_ERR_RECORDER_UNSUPPORT_RESOLUTION;
				} else {
					errCode = 0;
					double previewAspRatio = (double)mVideoWidth/mVideoHeight;
					double encodeAspRatio = (double)iEncodeWidth/iEncodeHeight;

					// Threshold on the absolute difference between the two aspect ratios. For
					// example, preview 1280x720 (1.778) against 640x480 (1.333) differs by 0.444
					// and draws the warning.
					double difRef=0.2;
					double difAct = Math.abs(previewAspRatio-encodeAspRatio);

					BigDecimal difRefBigD=new BigDecimal(difRef);
					BigDecimal difActBigD=new BigDecimal(difAct);

					// an aspect ratio mismatch is reported, but the resolution is still applied
					if (difActBigD.compareTo(difRefBigD) >=0) {
						errCode = CameraTypes.MEDIA_RECORDER_WARN_RESOLUTION_DEPRECATED;
					}

					boolean bFind = false;
					if (mLRecorderEncodeSizeList==null)
						getRecorderEncodeSizeList();

					for (Size size : mLRecorderEncodeSizeList) {
						if (size.width == iEncodeWidth && size.height == iEncodeHeight) {
							bFind = true;
							break;
						}
					}

					if (bFind == false) {
						return CameraTypes.MEDIA_ERR_RECORDER_UNSUPPORT_RESOLUTION;
					}

					mLRecorderEncodeWidth = iEncodeWidth;
					mLRecorderEncodeHeight = iEncodeHeight;

					// The bitrate is taken only when it exceeds width*height/4; for 1280x720 it
					// must exceed 230400, or the earlier value is kept.
					if (iEncodeBitRate > iEncodeWidth*iEncodeHeight/4) {
						mLRecorderEncodeBitRate = iEncodeBitRate;
					}
				}
			}
		}

		return errCode;
	}

	public int initEncoder() {
		// Returns -1 unless a camera is open and previewing; -2 when the encoder cannot be built
		// or initialised.
		if (mCamera != null && mIsPreviewing) {
			if (mEglCore == null) {
				openPreview(mOrientation, mCameraSurface);
			}
			// An encoder already running is shut down first, which also resets the encode settings
			// to zero, so the preview size becomes the default.
			if (mCircEncoder != null) {
				uninitEncoder();
			}
			/////confirm the resolution/////////
			boolean bNeedSwap=false;
			// Portrait wants a tall encode size and landscape a wide one; for example, 1280x720 in
			// portrait is swapped to 720x1280.
			if (mbIsLandscape==false) {
				if (mLRecorderEncodeWidth==0
						|| mLRecorderEncodeHeight==0) {
					mLRecorderEncodeWidth=mVideoWidth;
					mLRecorderEncodeHeight=mVideoHeight;
				}

				if (mLRecorderEncodeWidth > mLRecorderEncodeHeight)
					bNeedSwap=true;
			} else {
				if (mLRecorderEncodeWidth==0
						|| mLRecorderEncodeHeight==0) {
					mLRecorderEncodeWidth=mVideoWidth;
					mLRecorderEncodeHeight=mVideoHeight;
				}

				if (mLRecorderEncodeWidth < mLRecorderEncodeHeight)
					bNeedSwap=true;
			}

			if (bNeedSwap) {
				int tmpWidth = mLRecorderEncodeWidth;
				mLRecorderEncodeWidth = mLRecorderEncodeHeight;
				mLRecorderEncodeHeight = tmpWidth;
			}

			// Unset bitrate and fps fall back to the configured bitrate and the camera's reported
			// rate.
			if (mLRecorderEncodeBitRate==0)
				mLRecorderEncodeBitRate=mBitRate;

			if (mLRecorderEncoderFPS==0)
				mLRecorderEncoderFPS = mCurrentFps;


			try {
				PrintLog(0,"initEncoder "
						+ " mbIsLandscape  = " + mbIsLandscape
						+ "; mLRecorderEncodeWidth =" + mLRecorderEncodeWidth
						+ "; mLRecorderEncodeHeight = " + mLRecorderEncodeHeight);

				mCircEncoder = new CircularEncoder(mLRecorderEncodeWidth,
						mLRecorderEncodeHeight, mLRecorderEncodeBitRate,
						mLRecorderEncoderFPS);
			} catch (IOException ioe) {
				ioe.printStackTrace();
				return -2;

			}


			try{
				mCircEncoder.initEncoder();
			} catch (Exception e) {
				e.printStackTrace();
				return  -2;

			}

			if (mInputSurface == null) {
				mInputSurface = mCircEncoder.getInputSurface();
			}

			if (mEncoderSurface != null) {
				mEncoderSurface.release();
				mEncoderSurface = null;
			}
			// The encoder surface shares mEglCore with the display, so the draw paths can make it
			// current and reuse the same textures.
			mEncoderSurface = new WindowSurface(mEglCore, mInputSurface, true);

			PrintLog(0, "initEncoder -- done");
		} else {
			return -1;
		}
		return 0;
	}

	/**
	 * Shuts the encoder down, releases its window surface and clears the encode settings, so the
	 * next initEncoder starts again from the preview defaults.
	 */
	public void uninitEncoder() {
		if (mCircEncoder != null) {
			mCircEncoder.shutdown();
			mCircEncoder = null;
		}
		if (mEncoderSurface != null) {
			mEncoderSurface.release();
			mEncoderSurface = null;
			mInputSurface = null;
		}

		mLRecorderEncodeWidth=0;
		mLRecorderEncodeHeight=0;
		mLRecorderEncodeBitRate=0;
		mLRecorderEncoderFPS=0;
	}


	/**
	 * The record flag is not set here; the first frame drawn into the encoder surface calls
	 * frameAvailableSoon and sets it.
	 */
	public void startRecord() {
		if (mCircEncoder != null)
			mCircEncoder.startRecord();
		mFpsCount=0;
		PrintLog(0, "startRecord -- done");
	}

	public void stopRecord() {
		if (mCircEncoder != null)
			mCircEncoder.stopRecord();
		// Cleared so the first frame after a restart signals the encoder again; the black-frame
		// budget is refilled too.
		mIsRecording = false;
		mFpsCount=0;
		mBlackFrameCount = 0;
		PrintLog(0,"stopRecord -- done");
	}

	public void resumeRecord() {
		if (mCircEncoder != null)
			mCircEncoder.resumeRecord();
		mFpsCount=0;
		PrintLog(0, "resumeRecord -- done");
	}

	public void pauseRecord() {
		if (mCircEncoder != null)
			mCircEncoder.pauseRecord();
		mIsRecording = false;
		mFpsCount=0;
		PrintLog(0, "pauseRecord -- done");
	}

	public List<Size> getSupportVideoSizes() {
		List<Size> supportSizes = null;
		if (mCamera == null) {
			return supportSizes;
		}
		mParameters = mCamera.getParameters();
		supportSizes = mParameters.getSupportedVideoSizes();
		return supportSizes;
	}

	public boolean isEncoderEnable() {
		return mCircEncoder != null;
	}

	// ***************************** Blur ************************************
	public void enableBlackFrame(boolean bEnabe) {
		mEnableBlackFrame = bEnabe;
	}

	/**
	 * Running total and frame count for the preview callback's cost log, reset every 25 frames.
	 */
	private long mCostTime0 = 0;
	private int mFrameCnt0=0;
	/**
	 * Texture route for one camera frame: skipped once the GL objects are gone, or while face
	 * processing owns drawing. Under the draw lock it makes the display current, latches the image
	 * and matrix, then branches on whether live-chat users exist.
	 */
	private void drawFrame() {
		if (mEglCore == null || mDisplaySurface == null || mCameraTexture == null) {
			PrintLog(0, "Skipping drawFrame after shutdown");
			return;
		}

		if (mbEnableFaceBeauty || mbEnableFaceContour) // user selected face beauty, so skip here
			return;

		try {
			mDrawFrameLock.lock();
			// The callback-driven buffer path may have made another surface current since the last
			// draw.
			if (!mDisplaySurface.isCurrent()) {// 判断，让mEglContext和mEglSurface成为顶层环境
				mDisplaySurface.makeCurrent();
			}

			// Tells the filter chain to sample the OES camera texture rather than uploaded NV21
			// planes.
			mRenderTool.setCurrentSrcDataType(ArcRenderTool.SourceType.SURFACETEXTURE);

			// Latch the data.将纹理数据最新的数据更新到纹理中。
			mCameraTexture.updateTexImage();
			// Get the transform matrix for the SurfaceTexture.SurfaceTexture里的数据转换矩阵
			// 用于确定纹理坐标。
			mCameraTexture.getTransformMatrix(mTmpMatrix);

			// 获取录像者的屏幕的旋转角度
			PrintLog(0, "mCameraRotate = " + mCameraRotate);
			// Both branches zero the angles: the texture matrix already orients the image for
			// preprocessing.
			if (mCameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
				mfRotate_y = 0;
				mfRotate_z = 0;

			} else {
				mfRotate_y = 0;
				mfRotate_z = 0;
			}

			if (mMeidaLiveChat != null
					&& mChatUsersList != null
					&& mChatUsersList.size() > 0) {
				DrawFrameWithLiveChat_ByTexture();
			} else {
				DrawFrameWithoutLiveChat_ByTexture();
			}
		} catch (Exception e) {
			// A failing frame is only logged, so later frame messages still draw.
			e.printStackTrace();
		} finally {
			mDrawFrameLock.unlock();
		}
	}

	/**
	 * Any facing other than front or back is ignored.
	 */
	public void enableMirrorFramePreview(int faceType ,boolean bEnable){
		switch(faceType){
		case Camera.CameraInfo.CAMERA_FACING_BACK:
			mUseMirrorFramePreviewBack = bEnable;
			break;
		case Camera.CameraInfo.CAMERA_FACING_FRONT:
			mUseMirrorFramePreviewFront = bEnable;
			break;
		default:
			break;
		}
	}
	public boolean supportFaceProcess() {
		return CustomCfg.bEnableFaceProcess;
	}

	/**
	 * Returns 40046 when the beauty gate is off. With a camera previewing it initialises on demand
	 * and returns 40049 (flag cleared) when that fails. Otherwise the processor is closed, while
	 * the requested flag is kept so switchCamera can reapply it; face processing stops entirely
	 * once both features are off.
	 */
	public int enableFaceBeauty(boolean isBeauty) {
		int ret = 0;

		if(!mConfigFaceBeautyEnabled){
			ret = 40046;
			return ret;
		}
		mbEnableFaceBeauty = isBeauty;
		if (isBeauty && mCamera != null && mIsPreviewing) {
			if (mbFaceBeautyInited == false)
				initFaceBeauty();

			if (mbFaceBeautyInited== false) {
				mbEnableFaceBeauty = false;
				ret = 40049;
			}
		} else {
			closeFaceBeauty();
			if (!mbEnableFaceBeauty && !mbEnableFaceContour)
				closeFaceProcess();
		}

		return ret;
	}

	/**
	 * Returns 40047 when the contour gate is off and 40050 when initialisation fails; otherwise
	 * the same pattern as enableFaceBeauty, with the tracking data path stored for later
	 * re-enables.
	 */
	public int enableFaceContour(boolean enable, String dataFilePath) {
		int ret = 0;

		if(!mConfigFaceContourEnabled){
			ret = 40047;
			return ret;
		}
		mbEnableFaceContour = enable;
		mTrackDataPath = dataFilePath;
		if (enable && mCamera != null && mIsPreviewing) {
			if (mbFaceContourInited == false)
				initFaceContour();

			if (mbFaceContourInited == false) {
				mbEnableFaceContour = false;
				ret = 40050;
			}
		} else {
			closeFaceContour();
			if (!mbEnableFaceBeauty && !mbEnableFaceContour)
				closeFaceProcess();
		}
		return ret;
	}

	/**
	 * Creates the beauty processor and applies the stored levels. It prepares the shared offscreen
	 * frame and YUV buffers, and switches drawing to the preview callback. Missing native code
	 * surfaces as UnsatisfiedLinkError or NoClassDefFoundError and is only logged, leaving the
	 * feature uninitialised.
	 */
	private void initFaceBeauty() {
		if (mCamera != null) {
			PrintLog(0, "initFaceBeauty() in");
			try {
				mArcSpotlightBeauty = new ArcSpotlightBeauty(mContext);
				int errorcode = mArcSpotlightBeauty.initialize();
				if(errorcode !=0){
					// On a failed initialize the processor is dropped. Only mode 3 still switches
					// to the buffer route, without beauty and without an offscreen frame, so raw
					// frames are drawn.
					mArcSpotlightBeauty.uninitialize();
					mArcSpotlightBeauty=null;
					//暂时未激活情况，内嵌使用底层处理流程
					if (mConfigLiveChatMode == 3){
						if (mRenderTool!=null){
							if (mFrame_Y==null)
								initYUVBuffer();
						}

						// The existing callback is removed before the new one is installed.
						if (mbOnFrameCallBackSetted==false) {
							mCamera.setPreviewCallback(null);
							setCameraPreviewCallBack();
						}

						mbFaceBeautyInited=true;
					}

				}else{
					// Levels stored before initialisation, through the setters or the defaults,
					// are applied here.
					mArcSpotlightBeauty.setFeatureLevel(ArcSpotlightBeauty.BeautyFeature.SkinSoften,
							mFaceSkinSoftenLevel);
					mArcSpotlightBeauty.setFeatureLevel(ArcSpotlightBeauty.BeautyFeature.SkinBright,
							mFaceBrightLevel);
					if (mSrcOffscreen == null) {
						mSrcOffscreen = new ArcSpotlightOffscreen(mVideoWidth,
								mVideoHeight, 2050);
					}
					if (mRenderTool!=null){
						if (mFrame_Y==null)
							initYUVBuffer();
					}

					if (mbOnFrameCallBackSetted==false) {
						mCamera.setPreviewCallback(null);
						setCameraPreviewCallBack();
					}

					mbFaceBeautyInited = true;
				}
			} catch (Exception e) {
				PrintLog(1, "initFaceBeauty failed: " + e.getMessage());
			} catch (UnsatisfiedLinkError error) {
				Log.e(TAG, "initFaceBeauty failed: " + error.getMessage());
			}catch (NoClassDefFoundError error) {
				Log.e(TAG, "initFaceBeauty failed: " + error.getMessage());
			}
		}
	}

	private void closeFaceBeauty() {
		if (mArcSpotlightBeauty != null) {
			mArcSpotlightBeauty.uninitialize();
			mArcSpotlightBeauty = null;
		}
		mbFaceBeautyInited = false;
	}

	private void initFaceContour() {

		if (mCamera != null) {
			PrintLog(0, "initFaceContour() in");
			try {
				// Without an explicit path, the tracking data is read from the app's files
				// directory.
				if (mTrackDataPath == null) {
					mTrackDataPath = mContext.getFilesDir().getAbsolutePath()
							+ "/track_data.dat";
				}

				mArcSpotlightFaceAligment = new ArcSpotlightFaceAlignment(
						mContext);
				int errorcode = mArcSpotlightFaceAligment
						.initialize(mTrackDataPath,
								4);
				// A non-zero code leaves the feature uninitialised, which makes enableFaceContour
				// return 40050.
				if(errorcode !=0){
					mArcSpotlightFaceAligment.uninitialize();
					mArcSpotlightFaceAligment=null;
				}else {
					if (mSrcOffscreen == null) {
						mSrcOffscreen = new ArcSpotlightOffscreen(mVideoWidth,
								mVideoHeight, 2050);
					}
					// Reused result holders, overwritten by every process call in the preview
					// callback.
					mArcSpotlightFaceInfo = new ArcSpotlightFaceInfo();
					mArcSpotlightFaceStatus = new ArcSpotlightFaceStatus();
					if (mRenderTool!=null){
						if (mFrame_Y==null)
							initYUVBuffer();
					}
					if (mbOnFrameCallBackSetted==false) {
						mCamera.setPreviewCallback(null);
						setCameraPreviewCallBack();
					}
					mbFaceContourInited = true;
				}
			} catch (Exception e) {
				PrintLog(1, "initFaceContour failed: " + e.getMessage());
			} catch (UnsatisfiedLinkError error) {
				Log.e(TAG, "initFaceContour failed: " + error.getMessage());
			} catch (NoClassDefFoundError error) {
				Log.e(TAG, "initFaceContour failed: " + error.getMessage());
			}
		}
	}

	private void closeFaceContour() {
		if (mArcSpotlightFaceAligment != null) {
			mArcSpotlightFaceAligment.uninitialize();
			mArcSpotlightFaceAligment = null;
		}
		mbFaceContourInited = false;
		// Clears sticker face data and feeds an empty face result, which leads to setScale(0, 0)
		// so the deformation no longer follows a stale face.
		if (mRenderTool!=null){
			if (mRenderTool.filterExist(ArcRenderTool.FILTER_STICKER))
				mRenderTool.setFaceInfoAndStatus(null, null);

			if (mRenderTool.filterExist(ArcRenderTool.FILTER_FACE)
					|| mRenderTool.filterExist(ArcRenderTool.FILTER_EYE))
				ProcessFaceOutlineResult(new ArcSpotlightFaceInfo());
		}
	}

	/**
	 * Removes the preview callback, then makes the display current and latches the pending texture
	 * image so that the texture route can resume. Drops the black planes, which are rebuilt on
	 * demand.
	 */
	private void closeFaceProcess() {
		PrintLog(0, "closeFaceProcess() IN");
		if (mCamera != null) {
			mCamera.setPreviewCallback(null);
			if(mDisplaySurface != null){
				mDisplaySurface.makeCurrent();
			}

			if(mCameraTexture != null)
				mCameraTexture.updateTexImage();
		}
		closeFaceBeauty();
		closeFaceContour();
		mbOnFrameCallBackSetted = false;
		mBlack_YFrame =null;
		mBlack_UVFrame=null;
	}

	/**
	 * Reinstalls the preview callback while either face feature is enabled.
	 */
	public void resetFaceProcessCallBack() {
		PrintLog(0, "resetFaceProcessCallBack in");
		if (mbEnableFaceBeauty || mbEnableFaceContour) {
			mCamera.setPreviewCallback(null);
			setCameraPreviewCallBack();
		}
	}

	private void setCameraPreviewCallBack() {
		PrintLog(0, "setCameraPreviewCallBack in");
		// Per NV21 frame: log the actual fps, copy the frame into the offscreen buffer, run
		// contour tracking and then beauty on it in place, and draw the result from this
		// callback's thread. Tracking runs before beauty, so it sees the unretouched frame.
		mCamera.setPreviewCallback(new Camera.PreviewCallback() {
			@Override
			public void onPreviewFrame(byte[] data, Camera camera) {

				PrintLog(0, "onPreviewFrame datalenght = " + data.length);
				long time0 = System.currentTimeMillis();

				mTimeStamps.add(time0);
				if (mTimeStamps.size() > 50){
					float fps = 1000.0f * (mTimeStamps.size() - 1)
							/ (mTimeStamps.get(mTimeStamps.size()-1) - mTimeStamps.get(0));
					PrintLog(0, "setPreviewCallback actual fps = " + fps);				
					mTimeStamps.clear();
				}

				// No offscreen frame exists in the mode-3 fallback, so raw camera bytes are drawn
				// directly.
				if (mSrcOffscreen!=null) {
					mSrcOffscreen.setData(data);
					if (mbEnableFaceContour && mbFaceContourInited) {
						int errorcode  = mArcSpotlightFaceAligment.process(mSrcOffscreen,
								-1, mArcSpotlightFaceInfo,
								mArcSpotlightFaceStatus);
						if (errorcode == 0 && mRenderTool!=null) {
							// Face results go to the sticker filter and to the face-deformation
							// filters, each only when that filter is present.
							if (mRenderTool.filterExist(ArcRenderTool.FILTER_STICKER))
								mRenderTool.setFaceInfoAndStatus(mArcSpotlightFaceInfo, mArcSpotlightFaceStatus);

							if(mRenderTool.filterExist(ArcRenderTool.FILTER_FACE)
									|| mRenderTool.filterExist(ArcRenderTool.FILTER_EYE) )
								ProcessFaceOutlineResult(mArcSpotlightFaceInfo);
						}
					}

					if (mbEnableFaceBeauty && mbFaceBeautyInited) {//美颜功能
						mArcSpotlightBeauty.process(mSrcOffscreen, mSrcOffscreen);
					}

					ProcessFaceBeautyResult(mSrcOffscreen.getData());
				}else{
					ProcessFaceBeautyResult(data);                    
				}
				PrintLog(0, "draw face process cost time = " + (System.currentTimeMillis() - time0));
				mCostTime0+=(System.currentTimeMillis() - time0);
				mFrameCnt0++;	
				if (mFrameCnt0 >= 25){
					PrintLog(0,"draw face process avg cost time = " + (mCostTime0/mFrameCnt0));
					mFrameCnt0=0;
					mCostTime0=0;
				}			
			}

		});

		mbOnFrameCallBackSetted = true;
	}

	/**
	 * The level is stored even without a processor, so initFaceBeauty applies it later.
	 */
	public void setFaceBrightLevel(int brightLevel) {
		mFaceBrightLevel = brightLevel;
		if (mArcSpotlightBeauty != null) {
			mArcSpotlightBeauty.setFeatureLevel(ArcSpotlightBeauty.BeautyFeature.SkinBright,
					mFaceBrightLevel);
		}
	}

	/**
	 * Reports 0 when face processing is disabled build-wide, whatever level is stored.
	 */
	public int getFaceBrightLevel() {
		if (!CustomCfg.bEnableFaceProcess)
			return 0;

		return mFaceBrightLevel;
	}

	public void setFaceSkinSoftenLevel(int softenLevel) {
		mFaceSkinSoftenLevel = softenLevel;
		if (mArcSpotlightBeauty != null) {
			mArcSpotlightBeauty.setFeatureLevel(ArcSpotlightBeauty.BeautyFeature.SkinSoften,
					mFaceSkinSoftenLevel);
		}

	}

	public int getFaceSkinSoftenLevel() {
		if (!CustomCfg.bEnableFaceProcess)
			return 0;

		return mFaceSkinSoftenLevel;
	}

	public int getDetectedFaceCount() {
		if (!CustomCfg.bEnableFaceProcess)
			return 0;

		return mActualFaceCount;
	}

	public int[] getFaceOrientationValues() {
		if (!CustomCfg.bEnableFaceProcess)
			return null;

		return mFaceOrientationValues;
	}

	/**
	 * Chooses which face drives deformation. One face uses the outline array as is. Several faces
	 * use the one with the largest rectangle and copy its 101 points; for example, index 1 copies
	 * entries 101 to 201. No face passes null, which resets the scale.
	 */
	private void ProcessFaceOutlineResult(ArcSpotlightFaceInfo result) {
		PrintLog(0, "faceCount = " + result.faceCount);

		if(result.faceOrientations !=null){
			PrintLog(0,"faceOrientations count = " + result.faceOrientations.length
						+ ", faceOrientations[roll:" + result.faceOrientations[0]
						+ ", yaw:" + result.faceOrientations[1]
						+ ", pitch:" + result.faceOrientations[2] + "]");
		}

		if (result.faceOutlinePoints!=null) 
			PrintLog(0, "faceOutlinePoints count = " + result.faceOutlinePoints.length);

		if (result.faceRects!=null)
			PrintLog(0,"faceRects count = " + result.faceRects.length);

		Point[] tmpPoints=null;
		if (result.faceCount > 0) {
			if (result.faceCount==1) {
				tmpPoints=result.faceOutlinePoints;
			}
			else {
				// use the face with the largest area
				int maxArea=0, maxAreaIndex=0;
				int tmpArea;
				for(int i=0; i< result.faceCount; i++) {
					tmpArea=DisplayUtil.calculateRectArea(result.faceRects[i]);
					if (tmpArea > maxArea) {
						maxArea=tmpArea;
						maxAreaIndex=i;
					}
				}

				PrintLog(0,"ProcessFaceOutlineResult maxAreaIndex = " + maxAreaIndex);
				tmpPoints=new Point[mPointContOneFace];
				System.arraycopy(result.faceOutlinePoints,
						mPointContOneFace*maxAreaIndex,
						tmpPoints,
						0,
						mPointContOneFace);
			}

			setFaceDeformationParams(mVideoWidth, mVideoHeight,tmpPoints);
		}else {
			setFaceDeformationParams(mVideoWidth, mVideoHeight,tmpPoints);
		}
	}

	/**
	 * Buffer route for one processed frame. Only a full NV21 frame of width*height*3/2 bytes is
	 * drawn; for example, 640x480 needs 460800. Under the draw lock it splits the planes, sets the
	 * NV21 rotation, latches the texture (whose timestamp the encoder draws use) and draws with or
	 * without live chat.
	 */
	private void ProcessFaceBeautyResult(byte[] imgBytes) {
		if (imgBytes != null) {
			PrintLog(0, "resultImageBytes size = " + imgBytes.length);
			if (imgBytes.length == (mVideoHeight * mVideoWidth * 3 / 2)) {
				try {
					mDrawFrameLock.lock();
					getYUV_NV21_Data(imgBytes);
					 
					// Returning here still runs the finally block, which releases the lock.
					if (mFrame_Y == null)
						return;
					PrintLog(0,"ProcessFaceBeautyResult mCameraRotate = " + mCameraRotate);
					// NV21 frames arrive in sensor orientation. A front camera with display
					// rotation 90 gives z = 180-90 = 90, while a back camera gives z = 180+90 =
					// 270 plus a Y flip.
					if (mCameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
						mfRotate_z = 180 - mCameraRotate;
						mfRotate_y = 0;
					} else {
						mfRotate_z = 180 - -mCameraRotate;
						mfRotate_y = 180;
					}

					if (!mDisplaySurface.isCurrent()) {
						mDisplaySurface.makeCurrent();
					}

					// Tells the filter chain to sample the planes uploaded by buildTextures
					// instead of the OES texture.
					mRenderTool.setCurrentSrcDataType(ArcRenderTool.SourceType.NV21BUFFER);
					mCameraTexture.updateTexImage();
					mCameraTexture.getTransformMatrix(mTmpMatrix);//矩阵为纹理坐标为 vec2 vTextureCoord = (uTexMatrix * aTextureCoord).xy;
					
					if (mMeidaLiveChat != null
							&& mChatUsersList != null
							&& mChatUsersList.size() > 0) {
						DrawFrameWithLiveChat_ByBuffer();
					} else {
						DrawFrameWithoutLiveChat_ByBuffer();
					}

					if(mConfigLiveChatMode == CameraTypes.LIVE_CHAT_TYPE_AGORA){
						sendYUVDataToAgora(imgBytes);
					}
				} catch (Exception e) {
					PrintLog(0,"ProcessFaceBeautyResult, " + e.getMessage());
				} finally {
					mDrawFrameLock.unlock();
				}
			}
		}
	}

	// the frame is not forwarded anywhere yet
	private void sendYUVDataToAgora(byte[] data){
		int width;
		int height;
		if (mbIsLandscape) {
			width = mVideoWidth;
			height = mVideoHeight;
		}else{
			width = mVideoHeight;
			height = mVideoWidth;
		}

		if(mCameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT){
			if(mUseMirrorFramePreviewFront){
			}
		} else if(mCameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK){
			if(!mUseMirrorFramePreviewBack){
			}
		}
		if (mMeidaLiveChat != null) {
		}
	}

	/**
	 * Uploads the planes, runs the filter chain, shows the result on screen with the preview
	 * mirror choice, draws the watermarks on top, swaps, and then, while recording, redraws into
	 * the recorder surface.
	 */
	private void DrawFrameWithoutLiveChat_ByBuffer(){
		PrintLog(0, "DrawFrameWithoutLiveChat_ByBuffer() in \n");
		mRenderTool.buildTextures(mFrame_Y, mFrameUV, mVideoWidth, mVideoHeight);
		int resTextureId=mRenderTool.preProcessdraw(mTmpMatrix,mfRotate_y, mfRotate_z);

		// When preprocessing yields -1, the window keeps its previous contents, but watermarks are
		// still drawn and the buffer swapped.
		if (resTextureId!=-1){
 
			// Resets the scratch angles for the on-screen pass. A front camera flips about Y only
			// when its preview mirror is off, and a back camera only when its mirror is on.
			mfRotate_y=0; 
			mfRotate_z = 0;
			if (mCameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
				if (!mUseMirrorFramePreviewFront) {
					mfRotate_y = 180;
				}
			} else if (mCameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
				if (mUseMirrorFramePreviewBack) {
					mfRotate_y = 180;
				}
			}

			mRenderTool.RenderToWindow(resTextureId, mfRotate_y, mfRotate_z,
					mCameraSurface.getWidth(), mCameraSurface.getHeight());
		}

		//draw watermark.
		if (mEnableWaterMark && mWaterMarkProgram != null){
			mWaterMarkProgram.drawFrame(0,0);
		}
		if(mEnableWaterMarkLogo && mWaterMarkProgramLogo != null){
			mWaterMarkProgramLogo.drawFrame(0,0);
		}
		// The window is swapped before the recorder surface is made current, so the recorder draw
		// leaves the displayed frame untouched.
		mDisplaySurface.swapBuffers();

		// 刷新录像者的编码器Surface
		if (CircularEncoder.getRecorderState() == CircularEncoder.RECORDER_STATE_START
				|| CircularEncoder.getRecorderState() == CircularEncoder.RECORDER_STATE_RESUME) {
			DrawLiveRecorderEncoderInputSurface_ByBuffer();
		}
	}

	/**
	 * Texture counterpart of DrawFrameWithoutLiveChat_ByBuffer. With black frames on, the filter
	 * chain is bypassed and the black program fills the whole surface.
	 */
	private void DrawFrameWithoutLiveChat_ByTexture(){
		PrintLog(0, "DrawFrameWithoutLiveChat_ByTexture() in \n");
		if (!mEnableBlackFrame){
			int resTextureId=mRenderTool.preProcessdraw(mTextureId, mTmpMatrix,mfRotate_y, mfRotate_z);
			if (resTextureId!=-1){
				mfRotate_y=0; 
				mfRotate_z = 0;
				if (mCameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
					if (!mUseMirrorFramePreviewFront) {
						mfRotate_y = 180;
						mfRotate_z = 0;
					}
				} else if (mCameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
					if (mUseMirrorFramePreviewBack) {
						mfRotate_y = 180;
						mfRotate_z = 0;
					} 
				}
				mRenderTool.RenderToWindow(resTextureId, mfRotate_y, mfRotate_z,
						mCameraSurface.getWidth(), mCameraSurface.getHeight());
			}
		} else{
			// The black program draws full surface, so the viewport is reset to the surface size
			// first.
			GLES20.glViewport(0, 0,
					mCameraSurface.getWidth(), mCameraSurface.getHeight());
			mBlackFullFrameBlit.drawFrame(mTextureId, mTmpMatrix);
		}

		if (mEnableWaterMark && mWaterMarkProgram != null){
			mWaterMarkProgram.drawFrame(0,0);
		}
		
		if (mEnableWaterMarkLogo && mWaterMarkProgramLogo != null){
			mWaterMarkProgramLogo.drawFrame(0,0);
		}
		long time1 = System.currentTimeMillis();
		mDisplaySurface.swapBuffers();
		PrintLog(0, "drawFrame mDisplaySurface.swapBuffers() cost time = " + (System.currentTimeMillis() - time1));

		// 刷新录像者的编码器Surface
		if (CircularEncoder.getRecorderState() == CircularEncoder.RECORDER_STATE_START
				|| CircularEncoder.getRecorderState() == CircularEncoder.RECORDER_STATE_RESUME) {
			// Runs only while the shared recorder state is started or resumed.
			DrawLiveRecorderEncoderInputSurface_ByTexture();
		}
	}

	/**
	 * The anchor draws its own frame with guests over it; the audience draws the anchor and other
	 * users around its own small frame.
	 */
	private void DrawFrameWithLiveChat_ByBuffer(){
		PrintLog(0, "DrawFrameWithLiveChat_ByBuffer() in \n");
		if (mCurrentUserType == CameraTypes.ACCESS_ANCHOR) {
			DrawFrameOnAnchorSide_ByBuffer();
		} else {
			DrawFrameOnAudianceSide_ByBuffer();
		}
	}

	private void DrawFrameWithLiveChat_ByTexture(){
		PrintLog(0, "DrawFrameWithLiveChat_ByTexture() in \n");
		if (mCurrentUserType == CameraTypes.ACCESS_ANCHOR) {
			DrawFrameOnAnchorSide_ByTexture();
		} else {
			DrawFrameOnAudianceSide_ByTexture();
		}
	}

	//anchor work
	private void DrawFrameOnAnchorSide_ByBuffer(){
		// Anchor buffer route: own frame through the filter chain, remote users on top,
		// watermarks, swap. Then the same content goes to the recorder surface while recording and
		// to the live-chat encoder surface while users exist.
		PrintLog(0, "DrawFrameOnAnchorSide_ByBuffer() in \n");

		mRenderTool.buildTextures(mFrame_Y, mFrameUV, mVideoWidth,mVideoHeight );

		int resTextureId=mRenderTool.preProcessdraw(mTmpMatrix,mfRotate_y, mfRotate_z);
		if (resTextureId!=-1){

			mfRotate_y=0; 
			mfRotate_z = 0;
			
			if (mCameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
				if (!mUseMirrorFramePreviewFront) {
					mfRotate_y = 180;
				}
			} else if (mCameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
				if (mUseMirrorFramePreviewBack) {
					mfRotate_y = 180;
				}
			}

			mRenderTool.RenderToWindow(resTextureId, mfRotate_y, mfRotate_z,
					mCameraSurface.getWidth(), mCameraSurface.getHeight());
		}

		// 绘制连麦字符
		if (mMeidaLiveChat != null
				&& mChatUsersList != null
				&& mChatUsersList.size() > 0) {

			// Remote users draw after the local frame so their tiles land on top of it.
			DrawLiveChatDataOnAnchorSide();
		}


		//draw watermark.
		if (mEnableWaterMark && mWaterMarkProgram != null){
			mWaterMarkProgram.drawFrame(0,0);
		}
		if(mEnableWaterMarkLogo && mWaterMarkProgramLogo != null){
			mWaterMarkProgramLogo.drawFrame(0,0);
		}

		mDisplaySurface.swapBuffers();
		// 刷新录像者的编码器Surface
		if (CircularEncoder.getRecorderState() == CircularEncoder.RECORDER_STATE_START
				|| CircularEncoder.getRecorderState() == CircularEncoder.RECORDER_STATE_RESUME) {

			DrawLiveRecorderEncoderInputSurface_ByBuffer();
		}

		if (mMeidaLiveChat != null
				&& mChatUsersList != null
				&& mChatUsersList.size() > 0) {

			DrawLiveChatEncoderInputSurface_ByBuffer();
		}
	}
	/**
	 * Texture counterpart of the anchor draw, with the black-frame bypass for the local image.
	 */
	private void DrawFrameOnAnchorSide_ByTexture() {
		PrintLog(0, "DrawFrameOnAnchorSide_ByTexture() in \n");
		if (!mEnableBlackFrame){
			int resTextureId=mRenderTool.preProcessdraw(mTextureId, mTmpMatrix,mfRotate_y, mfRotate_z);
			if (resTextureId!=-1){
				mfRotate_y=0; 
				mfRotate_z = 0;
				if (mCameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
					if (!mUseMirrorFramePreviewFront) {
						mfRotate_y = 180;
						mfRotate_z = 0;
					}
				} else if (mCameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
					if (mUseMirrorFramePreviewBack) {
						mfRotate_y = 180;
						mfRotate_z = 0;
					}
				}
				mRenderTool.RenderToWindow(resTextureId, mfRotate_y, mfRotate_z,
						mCameraSurface.getWidth(), mCameraSurface.getHeight());
			}

		}else{
			GLES20.glViewport(0, 0,
					mCameraSurface.getWidth(), mCameraSurface.getHeight());
			mBlackFullFrameBlit.drawFrame(mTextureId, mTmpMatrix);
		}

		// 绘制连麦字符
		if (mMeidaLiveChat != null
				&& mChatUsersList != null
				&& mChatUsersList.size() > 0) {
			DrawLiveChatDataOnAnchorSide();
		}
		//draw watermark.
		if (mEnableWaterMark && mWaterMarkProgram != null){
			mWaterMarkProgram.drawFrame(0,0);
		}

		if(mEnableWaterMarkLogo && mWaterMarkProgramLogo != null){
			mWaterMarkProgramLogo.drawFrame(0,0);
		}

		mDisplaySurface.swapBuffers();

		// 刷新录像者的编码器Surface
		if (CircularEncoder.getRecorderState() == CircularEncoder.RECORDER_STATE_START
				|| CircularEncoder.getRecorderState() == CircularEncoder.RECORDER_STATE_RESUME) {
			DrawLiveRecorderEncoderInputSurface_ByTexture();
		}

		if (mMeidaLiveChat != null
				&& mChatUsersList != null
				&& mChatUsersList.size() > 0) {
			DrawLiveChatEncoderInputSurface_ByTexture();
		}
	}

	/**
	 * Audience buffer route: clears to black, draws the other live-chat users, then the local
	 * frame. Before the anchor's first frame the local frame fills the screen with the camera
	 * rotation; afterwards it uses coordinate set 1, whose vertices already contain that rotation.
	 */
	private void DrawFrameOnAudianceSide_ByBuffer() {
		PrintLog(0, "DrawFrameOnAudianceSide_ByBuffer() in \n");
		GLES20.glClearColor(0f, 0f, 0f, 1.0f);
		GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
		GLES20.glViewport(0, 0, mCameraSurface.getWidth(),
				mCameraSurface.getHeight());

		// 绘制连麦字符
		if (mMeidaLiveChat != null
				&& mChatUsersList != null
				&& mChatUsersList.size() > 0) {
			DrawLiveChatDataOnAudianceSide();
		}
		// The local planes are uploaded after the remote users are drawn, into the audience YUV
		// renderer rather than the filter chain.
		mLChatAudYUVProgram.buildTextures(mFrame_Y, mFrameUV, mVideoWidth,
				mVideoHeight);
		if (mCameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT){
			mfRotate_z = mCameraRotate;
			mfRotate_y = 180;
		}else {
			mfRotate_z = mCameraRotate;
			mfRotate_y = 0;
		}

		if (mbReceivedFirstAnchorVideoData){
			mLChatAudYUVProgram.bindCoordsBuffer(1);
			mLChatAudYUVProgram.drawFrame(mfRotate_y,0);
		}
		else{
			mLChatAudYUVProgram.drawFrame(mfRotate_y,mfRotate_z);
		}
		//draw watermark.
		if (mEnableWaterMark && mWaterMarkProgram != null){
			mWaterMarkProgram.drawFrame(0,0);
		}
		if(mEnableWaterMarkLogo && mWaterMarkProgramLogo != null){
			mWaterMarkProgramLogo.drawFrame(0,0);
		}

		mDisplaySurface.swapBuffers();

		if (mMeidaLiveChat != null
				&& mChatUsersList != null
				&& mChatUsersList.size() > 0) {
			DrawLiveChatEncoderInputSurface_ByBuffer();
		}
	}

	private void DrawFrameOnAudianceSide_ByTexture() {
		PrintLog(0,"DrawFrameOnAudianceSide_ByTexture() in \n");
		GLES20.glViewport(0, 0, mCameraSurface.getWidth(),
				mCameraSurface.getHeight());

		// 绘制连麦字符
		if (mMeidaLiveChat != null
				&& mChatUsersList != null
				&& mChatUsersList.size() > 0) {
			DrawLiveChatDataOnAudianceSide();
		}
		// Resets the shared GlUtil.IDENTITY_MATRIX to identity, or to a 180-degree Y rotation when
		// this facing's preview mirror setting calls for a flip.
		Matrix.setIdentityM(GlUtil.IDENTITY_MATRIX, 0);

		if(mCameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT){
			if(!mUseMirrorFramePreviewFront){
				 Matrix.setRotateM(GlUtil.IDENTITY_MATRIX, 0, 180, 0, 1, 0);
			}
		} else if(mCameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK){
			if(mUseMirrorFramePreviewBack){
				 Matrix.setRotateM(GlUtil.IDENTITY_MATRIX, 0, 180, 0, 1, 0);
			} 	
		}
		  
		// Once the anchor's video has arrived, the local frame is drawn into the audience
		// rectangle instead of full screen.
		if (mbReceivedFirstAnchorVideoData)
			mLChatAudTextureProgram
					.bindCoordsBuffer(1);

		if (!mEnableBlackFrame) {
			mLChatAudTextureProgram.drawFrame(mTextureId, mTmpMatrix);
		} else {
			mBlackFullFrameBlit.drawFrame(mTextureId, mTmpMatrix);
		}

		if (mCameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT){
			mfRotate_z = mCameraRotate;
			mfRotate_y = 180;
		}else {
			mfRotate_z = -mCameraRotate;
			mfRotate_y = 0;
		}
 
		//draw watermark.
		if (mEnableWaterMark && mWaterMarkProgram != null){
			mWaterMarkProgram.drawFrame(0,0);
		}
		if(mEnableWaterMarkLogo && mWaterMarkProgramLogo != null){
			mWaterMarkProgramLogo.drawFrame(0,0);
		}

		mDisplaySurface.swapBuffers();

		if (mMeidaLiveChat != null
				&& mChatUsersList != null
				&& mChatUsersList.size() > 0) {
			DrawLiveChatEncoderInputSurface_ByTexture();
		}
	}

	/**
	 * 绘制录像者的编码Surface
	 */
	private void DrawLiveRecorderEncoderInputSurface_ByBuffer() {
		// Redraws the frame into the recorder surface: the mirror follows mMirrorFrameOutput for a
		// front camera. While background publishing, up to MAX_BLACKFRAME_COUNT black frames are
		// built and processed; otherwise the last filter result is redrawn at encode size. Remote
		// users and watermarks follow, then the frame is stamped with the camera timestamp.
		PrintLog(0,"DrawLiveRecorderEncoderInputSurface_ByBuffer in ");
		try{
			mEncoderSurface.makeCurrent();

			if (mCameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
				if (mUseMirrorFrameOutput)
					mfRotate_y = 0f;
				else
					mfRotate_y = 180f;
			} else {
				mfRotate_y = 0f;
			}
			mfRotate_z = 0.0f;

			if (mEnableBackgroundPublish && mBlackFrameCount < MAX_BLACKFRAME_COUNT)
			{
				mBlackFrameCount++;
				// The draw lock is taken again while ProcessFaceBeautyResult already holds it; the
				// reentrant lock allows that. Here the shared planes are refilled with black.
				mDrawFrameLock.lock();
				mEnableBlackFrame=true;

				// fills the YUV buffers with a black frame
				byte[] emptybyte = new byte[2];
				// With the black flag set, the contents of this two-byte array are never read;
				// only its length is logged.
				getYUV_NV21_Data(emptybyte);

				mEnableBlackFrame=false;

				mRenderTool.buildTextures(mFrame_Y, mFrameUV, mVideoWidth,
						mVideoHeight);

				mDrawFrameLock.unlock();

				// The same NV21 rotation as ProcessFaceBeautyResult, so the black frame passes
				// through the filter chain like a camera frame.
				float rotate_y=0, rotate_z=0;
				if (mCameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
					rotate_z = 180 - mCameraRotate;
					rotate_y = 0;
				} else {
					rotate_z = 180 - -mCameraRotate;
					rotate_y = 180;
				}

				int resTextureId = mRenderTool.preProcessdraw(mTmpMatrix,rotate_y, rotate_z);

				mRenderTool.drawResultImage(resTextureId, mfRotate_y,mfRotate_z,mLRecorderEncodeWidth,mLRecorderEncodeHeight);
			}else {
				// Redraws the filter result from this frame's preprocessing, scaled to the encode
				// size.
				mRenderTool.drawResultImage(mfRotate_y,mfRotate_z,mLRecorderEncodeWidth,mLRecorderEncodeHeight); 
			}

			// draw live chat users.
			if (mChatUsersList != null) {
				// Only users whose frames have already arrived are drawn, each with coordinates
				// left from its last on-screen draw.
				for (int i = 0; i < mChatUsersList.size(); i++) {
					LiveChatUserInfo userInfo = mChatUsersList.get(i);
					if (userInfo.getFrameData_Y()!=null) {
						userInfo.getDrawProgram().drawFrame(0,0);
					}
				}
			}

			if (mEnableWaterMark && mWaterMarkProgram != null){
				mWaterMarkProgram.drawFrame(0,0);
			}

			if(mEnableWaterMarkLogo && mWaterMarkProgramLogo != null){
				mWaterMarkProgramLogo.drawFrame(0,0);
			}

			// The first frame drawn into the encoder surface tells the encoder to start draining.
			if (mIsRecording == false) {
				mCircEncoder.frameAvailableSoon();
				mIsRecording = true;
			}
			// Stamps the frame with the SurfaceTexture timestamp, so the encoded timing follows
			// the camera rather than the draw time.
			mEncoderSurface.setPresentationTime(mCameraTexture.getTimestamp());
			mEncoderSurface.swapBuffers();
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}

	/**
	 * Texture counterpart of the recorder redraw. Background-publish black frames and the
	 * black-frame setting use the black program; LIVE_CHAT_TYPE_AGORA mode leaves remote users out
	 * of the recording.
	 */
	private void DrawLiveRecorderEncoderInputSurface_ByTexture() {
		PrintLog(0, "DrawLiveRecorderEncoderInputSurface_ByTexture in ");
		try {
			mEncoderSurface.makeCurrent();

			if (mCameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
				if (mUseMirrorFrameOutput)
					mfRotate_y = 0f;
				else
					mfRotate_y = 180f;
			} else {
				mfRotate_y = 0f;
			}

			if (mEnableBackgroundPublish && mBlackFrameCount < MAX_BLACKFRAME_COUNT)
			{
				mBlackFrameCount++;
				mBlackFullFrameBlit.drawFrame(mTextureId, mTmpMatrix);
			}else {
				if (!mEnableBlackFrame) {
					mRenderTool.drawResultImage(mfRotate_y, 0, mLRecorderEncodeWidth, mLRecorderEncodeHeight);
				} else {
					mBlackFullFrameBlit.drawFrame(mTextureId, mTmpMatrix);
				}
			}

			// draw live chat users.
			if (mChatUsersList != null) {
				for (int i=0; i < mChatUsersList.size(); i++) {
					LiveChatUserInfo userInfo=mChatUsersList.get(i);
					if (userInfo.getFrameData_Y()!=null) {
						if(mConfigLiveChatMode != CameraTypes.LIVE_CHAT_TYPE_AGORA){
							userInfo.getDrawProgram().drawFrame(0,0);
						}
					}
				}
			}


			if (mEnableWaterMark && mWaterMarkProgram != null){
				mWaterMarkProgram.drawFrame(0,0);
			}

			if(mEnableWaterMarkLogo && mWaterMarkProgramLogo != null){
				mWaterMarkProgramLogo.drawFrame(0,0);
			}


			if (mIsRecording == false) {
				mCircEncoder.frameAvailableSoon();
				mIsRecording = true;
			}
			long timeStamp = mCameraTexture.getTimestamp();

			mEncoderSurface.setPresentationTime(timeStamp);
			long time1 = System.currentTimeMillis();
			mEncoderSurface.swapBuffers();
			PrintLog(0, "mEncoderSurface.swapBuffers cost time = " + (System.currentTimeMillis() - time1));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Feeds the live-chat encoder only after its native writer has started and drawing has not
	 * been stopped. The anchor sends its filtered frame plus watermarks; the audience sends its
	 * full local frame through coordinate set 0, rotated by the camera rotation, without
	 * watermarks.
	 */
	private void DrawLiveChatEncoderInputSurface_ByBuffer() {
		PrintLog(0,"DrawLiveChatEncoderInputSurface_ByBuffer in ");
		if (mLChatEncSurfaceWindow!=null
				&& mLChatEncoder!=null
				&& mLChatEncoder.isNativeWritterStarted()==true
				&& mbNeedDrawLiveChatEncoderSurface) {
			mLChatEncSurfaceWindow.makeCurrent();

			if (mCurrentUserType == CameraTypes.ACCESS_ANCHOR) {
				if (mCameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
					if (mUseMirrorFrameOutput) 
						mfRotate_y = 0f;
					else 
						mfRotate_y = 180f;
					
				} else
					mfRotate_y = 0f;

				mfRotate_z = 0.0f;
				// The anchor's frame is redrawn at the recorder encode size.
				mRenderTool.drawResultImage(mfRotate_y,mfRotate_z,mLRecorderEncodeWidth, mLRecorderEncodeHeight);

			} else {
				GLES20.glViewport(0, 0, mLChatEncodeWidth,
						mLChatEncodeHeight);

				// The front-camera Y angle is zeroed only when output mirroring is off; otherwise
				// the value from the preceding draw is kept.
				if (!mUseMirrorFrameOutput
						&& mCameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
					mfRotate_y = 0;
				}

				mfRotate_z = mCameraRotate;
				GLES20.glClearColor(0f, 0f, 0f, 1.0f);
				GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);

				// Set 0 holds the full-screen coordinates, unlike set 1, which holds the small
				// on-screen rectangle.
				mLChatAudYUVProgram
						.bindCoordsBuffer(0);
				mLChatAudYUVProgram.drawFrame(mfRotate_y,mfRotate_z);
			}


			// draw watermark.
			if (mCurrentUserType == CameraTypes.ACCESS_ANCHOR){

			if (mEnableWaterMark && mWaterMarkProgram != null){
				mWaterMarkProgram.drawFrame(0,0);
			}
			}

			if (mCurrentUserType == CameraTypes.ACCESS_ANCHOR) {
				if (mEnableWaterMarkLogo && mWaterMarkProgramLogo != null) {
					mWaterMarkProgramLogo.drawFrame(0, 0);
				}
			}

			// Uses the same camera timestamp as the preview and recorder, keeping both encoded
			// streams aligned.
			mLChatEncSurfaceWindow.setPresentationTime(mCameraTexture.getTimestamp());
			mLChatEncSurfaceWindow.swapBuffers();
		}
	}

	/**
	 * Texture counterpart of the live-chat encoder draw. The anchor's frame is drawn at the
	 * live-chat encode size, and the audience's frame is mirrored through the shared identity
	 * matrix when output mirroring is off on a front camera.
	 */
	private void DrawLiveChatEncoderInputSurface_ByTexture() {
		PrintLog(0,"DrawLiveChatEncoderInputSurface_ByTexture in ");
		if (mLChatEncSurfaceWindow!=null
				&& mLChatEncoder!=null
				&& mLChatEncoder.isNativeWritterStarted()==true && mbNeedDrawLiveChatEncoderSurface) {
			mLChatEncSurfaceWindow.makeCurrent();

			if (mCurrentUserType == CameraTypes.ACCESS_ANCHOR) {

				if (mCameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
					if (mUseMirrorFrameOutput)
						mfRotate_y = 0f;
					else
						mfRotate_y = 180f;
					
				} else
					mfRotate_y = 0f;

				if (!mEnableBlackFrame){
					mRenderTool.drawResultImage(mfRotate_y, 0,mLChatEncodeWidth,mLChatEncodeHeight);
				}
				else{
					mBlackFullFrameBlit.drawFrame(mTextureId, mTmpMatrix);
				}

			} else {
				GLES20.glViewport(0, 0, mLChatEncodeWidth,
						mLChatEncodeHeight);
				Matrix.setIdentityM(GlUtil.IDENTITY_MATRIX, 0);

				if (!mUseMirrorFrameOutput){
					if (mCameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
						Matrix.setRotateM(GlUtil.IDENTITY_MATRIX, 0, 180, 0, 1, 0);
					}
				}

				mLChatAudTextureProgram
						.bindCoordsBuffer(0);
				mLChatAudTextureProgram.drawFrame(mTextureId, mTmpMatrix);
			}

			// draw watermark.
			if (mCurrentUserType == CameraTypes.ACCESS_ANCHOR){

				if (mEnableWaterMark && mWaterMarkProgram != null){
					mWaterMarkProgram.drawFrame(0,0);
				}
			}

			if (mCurrentUserType == CameraTypes.ACCESS_ANCHOR){
				if (mEnableWaterMarkLogo && mWaterMarkProgramLogo != null){
					mWaterMarkProgramLogo.drawFrame(0,0);
				}
			}

			mLChatEncSurfaceWindow.setPresentationTime(mCameraTexture.getTimestamp());
			mLChatEncSurfaceWindow.swapBuffers();
		}
	}

	/**
	 * For each listed user, fetches the newest remote frame, adjusts the texture coordinates when
	 * the frame's rotation or shape requires it, and draws the tile.
	 */
	private void DrawLiveChatDataOnAnchorSide() {
		PrintLog(0, "DrawLiveChatDataOnAnchorSide in ");
		for (int i = 0; i < mChatUsersList.size(); i++) {
			LiveChatUserInfo userInfo = mChatUsersList.get(i);
			LiveChatVideoInfo videoInfo = mMeidaLiveChat.getOneVideoData(userInfo.getUserId());
			changeAudianceRect(videoInfo, userInfo);
			drawLiveChatUserVideoData(videoInfo, userInfo);
		}
	}

	/**
	 * Draws the anchor's tile first and the remaining users after it. Returns without drawing
	 * anything until the anchor's first frame has arrived.
	 */
	private void DrawLiveChatDataOnAudianceSide() {
		PrintLog(0,"DrawLiveChatDataOnAudianceSide in ");
		boolean isAnchorDrawed = false;

		// The anchor's list index is looked up once and cached. stopLiveChat and RemoveLiveChatUser
		// reset it.
		if (mAnchor_index == -1) {
			for (int i = 0; i < mChatUsersList.size(); i++){
				LiveChatUserInfo userInfo = mChatUsersList.get(i);
				if (userInfo.getUserType() == CameraTypes.ACCESS_ANCHOR) {
					mAnchor_index = i;
					PrintLog(0,"DrawLiveChatDataOnAudianceSide mAnchor_index = " + mAnchor_index);
					break;
				}

			}
		}
		if (mAnchor_index != -1){
			if (!isAnchorDrawed) {
				LiveChatUserInfo userInfo = mChatUsersList.get(mAnchor_index);
				LiveChatVideoInfo videoInfo = mMeidaLiveChat
						.getOneVideoData(userInfo.getUserId());
				// The first anchor frame also switches the local preview to its small rectangle,
				// through mbReceivedFirstAnchorVideoData.
				if (videoInfo != null
						&& mbReceivedFirstAnchorVideoData == false) {
					PrintLog(0,"DrawLiveChatDataOnAudianceSide get first Anchor data \n");
					mbReceivedFirstAnchorVideoData = true;
				}
				if(mbReceivedFirstAnchorVideoData == false)
					return;

				changeAnchorRect(videoInfo, userInfo);
				drawLiveChatUserVideoData(videoInfo, userInfo);
			}

			LiveChatVideoInfo videoInfo;
			for (int i = 0; i < mChatUsersList.size(); i++) {
				if (mAnchor_index != i) {
					LiveChatUserInfo userInfo = mChatUsersList.get(i);
					videoInfo = mMeidaLiveChat
							.getOneVideoData(userInfo.getUserId());
					PrintLog(0,"audiance videoinfo = " + videoInfo);
					if(mbReceivedFirstAnchorVideoData == false)
						return;

					changeAudianceRect(videoInfo, userInfo);
					drawLiveChatUserVideoData(videoInfo, userInfo);
				}
			}
		}

	}

	/**
	 * A new frame is copied into the user's planes, uploaded, drawn and reported back to the
	 * bridge by index. Without a new frame, the last uploaded textures are redrawn, if the user
	 * has ever had a frame.
	 */
	private void drawLiveChatUserVideoData(LiveChatVideoInfo videoInfo,
										   LiveChatUserInfo userInfo){
		if (videoInfo!=null) {
			int width=(int)videoInfo.getVideoInfo().getlWidth();
			int height=(int)videoInfo.getVideoInfo().getlHeight();
			int rotation=videoInfo.getRotation();
			PrintLog(0,"drawLiveChatUserVideoData() width = " + width
					+ ", height = " + height + ", rotation = " + rotation);
			// Stored so that the rect adjusters can tell when the source rotation changes between
			// frames.
			userInfo.setDataRotation(rotation);

			userInfo.setPicData(videoInfo.videoData, (int)videoInfo.videoLenth, width, height);

			userInfo.getDrawProgram().buildTextures(userInfo.getFrameData_Y(), userInfo.getFrameData_U(),
					userInfo.getFrameData_V(), width, height);

			userInfo.getDrawProgram().drawFrame(0,0);

			mMeidaLiveChat.setVideoDataUsedIndex(videoInfo.getIndex(),
					videoInfo.getUserId());
		} else {
			if (userInfo.getFrameData_Y()!=null)
				userInfo.getDrawProgram().drawFrame(0,0);
		}
	}

	/**
	 * Recomputes the anchor tile when the source rotation changes or when the frame shape stops
	 * matching. A 640x360 frame with rotation 90 counts as 360x640. The crop fits the frame into
	 * the whole screen, and in LIVE_CHAT_TYPE_AGORA mode the vertices are also rotated by the
	 * source rotation.
	 */
	private void changeAnchorRect(LiveChatVideoInfo videoInfo,
								  LiveChatUserInfo userInfo) {
		if (videoInfo!=null) {
			int rotation=videoInfo.getRotation();
			int width, height;
			// 90 and 270 swap the frame's width and height, because the picture is displayed
			// turned.
			if (rotation==90 || rotation==270) {
				width=(int)videoInfo.getVideoInfo().getlHeight();
				height=(int)videoInfo.getVideoInfo().getlWidth();
			}
			else {
				width=(int)videoInfo.getVideoInfo().getlWidth();
				height=(int)videoInfo.getVideoInfo().getlHeight();
			}

			// A rotation change forces a recompute even when the tile's shape check alone would
			// not.
			if (userInfo.getDataRotation() != rotation) {
				userInfo.setDataRotation(rotation);
				userInfo.setNeedChangeRect(true);
			}
			PrintLog(0,"changeAnchorRect() width = " + width
					+ ", height = " + height);

			if (userInfo.isNeedChangeRect()){ 
				if (mConfigLiveChatMode == CameraTypes.LIVE_CHAT_TYPE_AGORA)
				{
					float[] vertexCoords;
					switch (rotation) {
						case 90:
							vertexCoords = DisplayUtil
									.RotateVertexDegree90_Z_Ex(userInfo
											.getVertexCoords());
							break;
						case 180:
							vertexCoords = DisplayUtil
									.RotateVertexDegree180_Z_Ex(userInfo
											.getVertexCoords());
							break;
						case 270:
							vertexCoords = DisplayUtil
									.RotateVertexDegree270_Z_Ex(userInfo
											.getVertexCoords());
							break;
						default:
							vertexCoords = userInfo.getVertexCoords();
							break;
					}
					userInfo.getDrawProgram().addVertexCorrds(vertexCoords, 1);
					userInfo.getDrawProgram().bindCoordsBuffer(1);

					// The crop is recomputed only when the tile's aspect ratio differs from the
					// frame's.
					if (isRectNeedChange(userInfo.getRect(), width, height)) {
						int frameWidth = this.mVideoWidth;
						int frameHeight = this.mVideoHeight;
						if (isScreenLandScape()) {
							frameWidth = this.mVideoWidth;
							frameHeight = this.mVideoHeight;
						} else {
							frameWidth = this.mVideoHeight;
							frameHeight = this.mVideoWidth;
						}
						PrintLog(0,"changeLiveChatUserRect() need change to width = "
								+ width + ", height = " + height);
						// The anchor tile covers the whole frame in screen orientation, so the
						// crop is computed against that rectangle.
						Rect rect = new Rect(0, 0, frameWidth, frameHeight);
						float[] textureVertices = calculateDisplayTextureVertices(
								rect, width, height, true);
						userInfo.getDrawProgram().addTextureCoords(
								textureVertices, 1);
						userInfo.setNeedChangeRect(false);
					}

				}else if (isRectNeedChange(userInfo.getRect(), width, height)) {
					int frameWidth = this.mVideoWidth;
					int frameHeight = this.mVideoHeight;
					if (isScreenLandScape()) {
						frameWidth = this.mVideoWidth;
						frameHeight = this.mVideoHeight;
					} else {
						frameWidth = this.mVideoHeight;
						frameHeight = this.mVideoWidth;
					}
					PrintLog(0,"changeLiveChatUserRect() need change to width = "
							+ width + ", height = " + height);
					Rect rect = new Rect(0, 0, frameWidth, frameHeight);
					float[] textureVertices = calculateDisplayTextureVertices(
							rect, width, height,
							true);
					userInfo.getDrawProgram()
							.addTextureCoords(textureVertices, 1);
					userInfo.getDrawProgram()
							.addVertexCorrds(userInfo.getVertexCoords(), 1);
					userInfo.getDrawProgram()
							.bindCoordsBuffer(1);
					userInfo.setNeedChangeRect(false);
				}
			}
		}
	}

	/**
	 * Same rules as changeAnchorRect, but the crop is fitted to the user's own rectangle. In
	 * LIVE_CHAT_TYPE_AGORA mode a matching shape resets the texture coordinates to the full image.
	 */
	private void changeAudianceRect(LiveChatVideoInfo videoInfo,
									LiveChatUserInfo userInfo) {
		if (videoInfo!=null) {
			int rotation=videoInfo.getRotation();
			int width, height;
			if (rotation==90 || rotation==270) {
				width=(int)videoInfo.getVideoInfo().getlHeight();
				height=(int)videoInfo.getVideoInfo().getlWidth();
			}
			else {
				width=(int)videoInfo.getVideoInfo().getlWidth();
				height=(int)videoInfo.getVideoInfo().getlHeight();
			}

			if (userInfo.getDataRotation()!=rotation) {
				userInfo.setDataRotation(rotation);
				userInfo.setNeedChangeRect(true);
			}

			PrintLog(0,"changeAudianceRect() width = " + width + ", height = " + height);

			if (userInfo.isNeedChangeRect()){
				if (mConfigLiveChatMode == CameraTypes.LIVE_CHAT_TYPE_AGORA)
				{
					float[] vertexCoords;
					switch (rotation) {
						case 90:
							vertexCoords = DisplayUtil
									.RotateVertexDegree90_Z_Ex(userInfo
											.getVertexCoords());
							break;
						case 180:
							vertexCoords = DisplayUtil
									.RotateVertexDegree180_Z_Ex(userInfo
											.getVertexCoords());
							break;
						case 270:
							vertexCoords = DisplayUtil
									.RotateVertexDegree270_Z_Ex(userInfo
											.getVertexCoords());
							break;
						default:
							vertexCoords = userInfo.getVertexCoords();
							break;
					}
					userInfo.getDrawProgram().addVertexCorrds(vertexCoords, 1);
					userInfo.getDrawProgram().bindCoordsBuffer(1);

					if (isRectNeedChange(userInfo.getRect(), width, height)) {
						float[] textureVertices = calculateDisplayTextureVertices(
								userInfo.getRect(), width, height, true);
						userInfo.getDrawProgram().addTextureCoords(
								textureVertices, 1);
						userInfo.setTextureVertices(textureVertices);
					}else{
						// Shapes match, so the whole image is shown without cropping.
						userInfo.getDrawProgram()
								.addTextureCoords(YuvRenderTool.coordVertices, 1);
						userInfo.setTextureVertices(YuvRenderTool.coordVertices);
					}
					userInfo.setNeedChangeRect(false);
				}else if (isRectNeedChange(userInfo.getRect(), width, height)) {
					float[] textureVertices = calculateDisplayTextureVertices(
							userInfo.getRect(), width, height, true);
					userInfo.getDrawProgram()
							.addTextureCoords(textureVertices, 1);
					userInfo.getDrawProgram().bindCoordsBuffer(1);
					userInfo.setNeedChangeRect(false);
				}
			}
		}
	}

	/**
	 * Does nothing while the preview size is still zero. Allocates the Y plane and the interleaved
	 * chroma plane, and builds the black planes once.
	 */
	private void initYUVBuffer() {
		if(mVideoWidth != 0 && mVideoHeight != 0){
			int yarraySize = mVideoWidth * mVideoHeight;
			int uvarraySize = yarraySize / 4;

			PrintLog(0, "initYUVBuffer() yarraySize = " + yarraySize
					+ ", uvarraySize = " + uvarraySize);

			synchronized (this) {
				mFrame_Y = ByteBuffer.allocate(yarraySize);
				mFrameUV = ByteBuffer.allocate(uvarraySize * 2);

				if (mBlack_YFrame==null) {
					int y_blackvalue = 0;

					mBlack_YFrame = new byte[yarraySize];
					for (int i = 0; i < mBlack_YFrame.length; i++) {
						mBlack_YFrame[i] = (byte) y_blackvalue;
					}
				}

				if (mBlack_UVFrame ==null) {
					// 128 is the neutral chroma value, so Y=0 with this chroma is black.
					int uv_blackvalue = 128;
					mBlack_UVFrame = new byte[uvarraySize*2];
					for (int i = 0; i < mBlack_UVFrame.length; i++) {
						mBlack_UVFrame[i] = (byte) uv_blackvalue;
					}
				}

			}
		}


	}

	/**
	 * Splits one NV21 frame: Y is the first width*height bytes, and the interleaved chroma is the
	 * next half of that. For 640x480 the chroma starts at 307200 and runs 153600 bytes. While
	 * black frames are on, the black planes are copied instead.
	 */
	private void getYUV_NV21_Data(byte[] data){

		// clear() rewinds both buffers so that each frame overwrites the previous one from the
		// start.
		mFrame_Y.clear();
		mFrameUV.clear();

		PrintLog(0,"getYUV_NV21_Data in datalen = " + data.length);

		{
			int yarraySize = mVideoWidth * mVideoHeight;
			int uvarraySize = yarraySize / 4;

			if (mEnableBlackFrame){

				if (mBlack_UVFrame==null) {
					int uv_blackvalue = 128;
					mBlack_UVFrame = new byte[uvarraySize*2];
					for (int i = 0; i < mBlack_UVFrame.length; i++) {
						mBlack_UVFrame[i] = (byte) uv_blackvalue;
					}
				}

				if (mBlack_YFrame==null) {
					int y_blackvalue = 0;

					mBlack_YFrame = new byte[yarraySize];
					for (int i = 0; i < mBlack_YFrame.length; i++) {
						mBlack_YFrame[i] = (byte) y_blackvalue;
					}
				}

				mFrame_Y.put(mBlack_YFrame, 0, yarraySize);

				mFrameUV.put(mBlack_UVFrame, 0, uvarraySize*2);

			}else{

				mFrame_Y.put(data, 0, yarraySize);
				mFrameUV.put(data, yarraySize, uvarraySize*2);
			}

			// Positions go back to 0 so that the GL upload reads the planes from their first byte.
			mFrame_Y.position(0);
			mFrameUV.position(0);
		}
	}

	/**
	 * Only ORIENTATION_LANDSCAPE counts; portrait, undefined and a missing context all give false.
	 */
	private boolean isScreenLandScape(){
		if (mContext != null) {
			Configuration mConfiguration = mContext.getResources()
					.getConfiguration(); // 获取设置的配置信息
			int ori = mConfiguration.orientation; // 获取屏幕方向
			if (ori == Configuration.ORIENTATION_LANDSCAPE) {
				return true;
			}
		}
		return false;
	}

	/***  Water Mark  **/
	public void enableWaterMark(boolean enable){
		// Toggles drawing only; the bitmap and program are kept.
		mEnableWaterMark=enable;
	}
	public void enableWaterMarkLogo(boolean enable){
		mEnableWaterMarkLogo = enable;
	}
	/**
	 * Stores the bitmap only; the program is built from it at the next setCameraTexture while none
	 * exists.
	 */
	public void setWaterMark(Bitmap watermark){
		mWaterMarkBitmap = watermark;
	}
	public void setWaterMarkLogo(Bitmap watermark){
		mWaterMarkBitmapLogo = watermark;
	}
	/**
	 * Rebuilds the vertex buffers immediately when the program is already built; otherwise
	 * setCameraTexture uses the stored array.
	 */
	public void setWaterMarkVertices(float[] vertices){
		mWaterMarkVertices=vertices;
		if (mWaterMarkProgram!=null) {
			if (mWaterMarkProgram.isProgramBuilt())
				mWaterMarkProgram.createBuffers(mWaterMarkVertices);
		}
	}
	public void setWaterMarkVerticesLogo(float[] vertices){
		mWaterMarkVerticesLogo=vertices;
		if (mWaterMarkProgramLogo!=null) {
			if (mWaterMarkProgramLogo.isProgramBuilt())
				mWaterMarkProgramLogo.createBuffers(mWaterMarkVerticesLogo);
		}
	}
	/****  end  ***/

	/******* video / vr player  **/
	public int setVideoFrame(byte[] picData,long depth,long timeStamp){
		int iRet = 0;


		return iRet;
	}
	public VideoInfo getVideoFrame(){
		VideoInfo videoInfo = null;

		return videoInfo;
	}
	/*** END ***/

	public class SupportedValues {
		/**
		 * Full list of supported values paired with the value chosen from it.
		 */
		public List<String> values = null;
		public String selected_value = null;

		SupportedValues(List<String> values, String selected_value) {
			this.values = values;
			this.selected_value = selected_value;
		}
	}

	public class FaceInfo {
		Rect rect = null;
		PointF[] points = null;

		public FaceInfo(Rect r, PointF[] p) {
			rect = r;
			points = p;
		}
	}

	public interface FaceTrackingCallback {
		void onFaceDetected(FaceInfo[] faces, boolean mirrored);
	}

	/**
	 * Checks the rectangle against the frame in screen orientation. For a portrait 1280x720
	 * preview the frame is 720x1280, so 0,0,360,640 passes and 0,0,800,600 fails. An empty
	 * rectangle passes.
	 */
	private boolean CheckDisplayRec(Rect rec){
		int frameWidth = this.mVideoWidth;
		int frameHeight = this.mVideoHeight;
		if (mbIsLandscape) {
			frameWidth = this.mVideoWidth;
			frameHeight = this.mVideoHeight;
		} else {
			frameWidth = this.mVideoHeight;
			frameHeight = this.mVideoWidth;
		}

		return rec.left>=0 && rec.right>=0 && rec.bottom>=0 && rec.top>=0
				&& rec.right >= rec.left && rec.bottom >=rec.top
				&& rec.right <= frameWidth && rec.bottom <=frameHeight;
	}

	/**
	 * Maps a pixel rectangle to clip space, with the y axis flipped. In strip order the corners
	 * are bottom-left, bottom-right, top-left and top-right. With a 720x1280 frame, the rectangle
	 * 0,0,360,640 gives x from -1 to 0 and y from 1 down to 0.
	 */
	private float[] calculateDisplayVertexCoord(Rect rec){
		int frameWidth = this.mVideoWidth;
		int frameHeight = this.mVideoHeight;
		if (mbIsLandscape) {
			frameWidth = this.mVideoWidth;
			frameHeight = this.mVideoHeight;
		} else {
			frameWidth = this.mVideoHeight;
			frameHeight = this.mVideoWidth;
		}

		PrintLog(0,	"calculateDisplayVertexCoord rec.left = " + rec.left
				+ "; rec.right = " + rec.right
				+ "; rec.top = " + rec.top
				+ "; rec.bottom = " + rec.bottom);

		float[] vertexCoord={ (float)rec.left/frameWidth*2-1, 1-(float)rec.bottom/frameHeight*2, //left-bottom, first
				(float)rec.right / frameWidth * 2 - 1, 1 - (float)rec.bottom / frameHeight * 2, // right-bottom, second
				(float)rec.left / frameWidth * 2 - 1, 1 - (float)rec.top / frameHeight * 2, //left-top, third
				(float)rec.right /frameWidth*2-1, 1-(float)rec.top / frameHeight*2}; //right-top,


		PrintLog(0,	"calculateDisplayVertexCoord vertexCoord[] = " + vertexCoord[0]+","+vertexCoord[1]
				+","+vertexCoord[2]+","+vertexCoord[3]
				+","+vertexCoord[4]+","+vertexCoord[5]
				+","+vertexCoord[6]+","+vertexCoord[7]);
		return vertexCoord;
	}

	/**
	 * Crops the texture so the video fills the rectangle while keeping its aspect ratio. maxScale
	 * is the larger of the two fit ratios, and each margin is the overflow divided by the
	 * rectangle size and by 3. For example, a 360x360 rectangle over 720x1280 video gives scale
	 * 0.5, a horizontal margin of 0 and a vertical margin of (640-360)/360/3, about 0.259.
	 */
	private float[] calculateDisplayTextureVertices(Rect rect, int videoWidth, int videoHeight, boolean isYUVProcess) {
		int width = rect.right - rect.left;
		int height = rect.bottom - rect.top;
		float minLen = 0;
		float maxLen = 0;
		float maxScale = 0;

		maxScale = (float)height/videoHeight > (float)width/videoWidth ? (float)height/videoHeight : (float)width/videoWidth;
		minLen = (videoWidth*maxScale - width) / width/3;
		maxLen = (videoHeight*maxScale - height) / height/3;
		float[] coordVertices = new float[8];
		// The YUV variant swaps the top and bottom texture rows, because those planes are uploaded
		// top-down.
		if (isYUVProcess) {
			coordVertices[0] = minLen;
			coordVertices[1] = 1 - maxLen;
			coordVertices[2] = 1 - minLen;
			coordVertices[3] = 1 - maxLen;
			coordVertices[4] = minLen;
			coordVertices[5] = maxLen;
			coordVertices[6] = 1 - minLen;
			coordVertices[7] = maxLen;
		} else {
			coordVertices[0] = minLen;
			coordVertices[1] = maxLen;
			coordVertices[2] = 1 - minLen;
			coordVertices[3] = maxLen;
			coordVertices[4] = minLen;
			coordVertices[5] = 1 - maxLen;
			coordVertices[6] = 1 - minLen;
			coordVertices[7] = 1 - maxLen;
		}
		PrintLog(0,	"calculateDisplayTextureVertices coordVertices[] = " + coordVertices[0]+","+coordVertices[1]
				+","+coordVertices[2]+","+coordVertices[3]
				+","+coordVertices[4]+","+coordVertices[5]
				+","+coordVertices[6]+","+coordVertices[7]);
		return coordVertices;
	}


	/**
	 * Compares the aspect ratios by cross-multiplying. A 320x240 rectangle against 640x360 gives
	 * 115200 versus 153600, so it differs; 360x640 against 360x640 matches.
	 */
	private boolean isRectNeedChange(Rect rect, int width, int height){

		return  ((rect.right - rect.left) * height
				!= (rect.bottom - rect.top) * width);
	}

	/**
	 * Builds a renderer indexed one past the current user count and compiles it for the given
	 * texture type when needed.
	 */
	private YuvRenderTool createJoinedUserProgram(int textureType) {
		int position=mChatUsersList.size();
		YuvRenderTool tmpProgram = new YuvRenderTool(position+1);
		if (!tmpProgram.isProgramBuilt()) {
			tmpProgram.buildProgram(textureType);
		}

		return tmpProgram;
	}

	/**
	 * One reusable live-chat draw slot: its renderer and the user it is lent to, with -1 meaning
	 * free.
	 */
	private class LiveChatProgram{
		public YuvRenderTool liveChatRenderProgram=null;
		public long userId=-1;
	}

	/**
	 * The anchor encodes at the recorder size with a bitrate of width*height*3/2 (1280x720 gives
	 * 1382400); the audience encodes at the preview size with width*height*3/4 (640x480 gives
	 * 230400). The size is then turned to the screen orientation, and the codec is handed to the
	 * bridge.
	 */
	private void initLiveChatEncoder() {
		int encodeBitrate;
		if (mCurrentUserType == CameraTypes.ACCESS_ANCHOR) {
			mLChatEncodeWidth = mLRecorderEncodeWidth;
			mLChatEncodeHeight = mLRecorderEncodeHeight;
			encodeBitrate=mLChatEncodeWidth * mLChatEncodeHeight * 3/2;
		} else {
			mLChatEncodeWidth = mVideoWidth; 
			mLChatEncodeHeight = mVideoHeight; 
			encodeBitrate=mLChatEncodeWidth * mLChatEncodeHeight * 3/4;	
		}

		boolean bNeedSwap=false;
		if (mbIsLandscape==false) { 
			if (mLChatEncodeWidth > mLChatEncodeHeight) bNeedSwap=true;
		}
		else { 
			if (mLChatEncodeWidth < mLChatEncodeHeight) bNeedSwap=true;
		}

		if (bNeedSwap) {
			int tmpWidth=mLChatEncodeWidth;
			mLChatEncodeWidth=mLChatEncodeHeight;
			mLChatEncodeHeight=tmpWidth;
		}

		PrintLog(0,"initLiveChatEncoder() mLChatEncodeWidth = " + mLChatEncodeWidth + ", mLChatEncodeHeight = " + mLChatEncodeHeight);
		
		try {
			mLChatEncoder = new LiveChatEncoder(mLChatEncodeWidth, mLChatEncodeHeight,
					encodeBitrate, mCurrentFps);
		} catch (IOException ioe) {
			// Failing to construct the encoder is rethrown unchecked; failing to initialise it is
			// handled below.
			throw new RuntimeException(ioe);
		}

		try {
			mLChatEncoder.initEncoder();
		} catch (Exception e) {
			e.printStackTrace();
			// A failed initialisation leaves the init flag false, so the next setLiveChat tries
			// again.
			mLChatEncoder.Stop();
			mLChatEncoder = null;
			return;
		}

		if (mLChatInputSurface == null) {
			mLChatInputSurface = mLChatEncoder.getInputSurface();
		}
		// Wrapped on the shared EGL core so that the draw paths can make it current and reuse the
		// same textures.
		mLChatEncSurfaceWindow = new WindowSurface(mEglCore, mLChatInputSurface, true);

		if (mMeidaLiveChat != null) {
			mMeidaLiveChat.setMediaCodec(mLChatEncoder.getArcMediaCodec());
		}
		mbLChatEncoderInited = true;
		mbNeedDrawLiveChatEncoderSurface=true;
	}

	/**
	 * Number of black frames sent to the recorder per record session while background publishing.
	 */
	private static final int MAX_BLACKFRAME_COUNT = 3;

	/**
	 * The state is stored first, so it holds even while the render tool does not exist yet, and is
	 * forwarded when the tool exists.
	 */
	public void enableFilter(boolean enabled) {
		mGpuFilterEnable = enabled;
		if(mRenderTool != null)
			mRenderTool.enableFilters(mGpuFilterEnable);
	}


	/**
	 * Forwarded directly to mRenderTool, which exists only after setCameraTexture, so these colour
	 * setters belong after openPreview.
	 */
	public void setRed(int value) {
		mRenderTool.setRedEffect(value);
	}

	public void setGreen(int value) {
	}

	public void setBlue(int value) {
	}

	public void setSaturation(int value) {
		mRenderTool.setSaturation(value);
	}

	public void setContrast(int value) {
		mRenderTool.setContrast(value);
	}

	public void setExposureEx(int value) {
		mRenderTool.setExposure(value);
	}

	public void setTemperature(int value) {
		mRenderTool.setColorTemperature(value);
	}

	public void setTint(int value) {
		mRenderTool.setColorTint(value);
	}

	public void setBrightness(int value) {
		mRenderTool.setBrightless(value);
	}

	public void setGamma(int value) {
	}

	public void setSharpness(int value){
	}

	public void setEyeScale(int scale) {
		eyeScale = scale;
	}

	public void setFaceScale(int scale) {
		faceScale = scale;
	}

	/**
	 * Converts outline points to 0..1 texture space. Each 26-float eye array starts with point 96
	 * or 95, then holds points 51-62 or 39-50; the 22-float face array holds points 4-14. The
	 * aspect ratio is h/w, for example 720/1280 = 0.5625. Null points reset both scales to 0.
	 */
	public void setFaceDeformationParams(int w, int h, Point[] points) {
        if(points != null){
			float leftEyePoint[] = new float[26];
			float rightEyePoint[] = new float[26];
			float facePoint[] = new float[22];

			// Slot 0 of each eye array holds a single point; the loop below fills slots 1 to 12.
			leftEyePoint[0] = getX(points[96].x, w);
			leftEyePoint[1] = getY(points[96].y, h);
			rightEyePoint[0] = getX(points[95].x, w);
			rightEyePoint[1] = getY(points[95].y, h);

			for (int i = 1; i <= 12; i++) {
				leftEyePoint[i * 2] = getX(points[i + 50].x, w);
				leftEyePoint[i * 2 + 1] = getY(points[i + 50].y, h);
				rightEyePoint[i * 2] = getX(points[i + 38].x, w);
				rightEyePoint[i * 2 + 1] = getY(points[i + 38].y, h);
			}
			for (int i = 0; i < facePoint.length / 2; i++) {
				facePoint[i * 2] = getX(points[i + 4].x, w);
				facePoint[i * 2 + 1] = getY(points[i + 4].y, h);
			}
			// Passed to the filter so that deformation uses the frame's real proportions rather
			// than the square texture space.
			float aspectRatio = (float) (h * 1.0/w);
			PrintLog(0, "setFaceDeformationParams eyeScale = " + eyeScale
					+ ", faceScale = " + faceScale);
			if (mRenderTool!=null){
				mRenderTool.setAspectRatio(aspectRatio);
				mRenderTool.setScale(eyeScale, faceScale);
				mRenderTool.updateFaceContour(leftEyePoint, rightEyePoint, facePoint);
			}
		}else{
			mRenderTool.setScale(0, 0);
		}
	}

	/**
	 * Divides a pixel coordinate by the frame extent; for example, 360 over 720 gives 0.5.
	 */
	private float getY(int y, int h) {
		return y * 1.0f / h;
	}

	private float getX(int x, int w) {
		return x * 1.0f / w;
	}

	/**
	 * ArcRenderTool
	 * @param resultListener
	 */
	public void setRenderResultListener(OnRenderResultListener resultListener){
		// Ignored until setCameraTexture has created the render tool.
		if(mRenderTool!=null){
			mRenderTool.setRenderResultListener(resultListener);
		 }
	}

	public void setRedColorLevel(int red) {
		if (mRenderTool!=null){
			mRenderTool.setRedColorLevel(red);
		}
	}

	public void setGreenColorLevel(int green) {
		if (mRenderTool!=null){
			mRenderTool.setGreenColorLevel(green);
		}
	}

	public void setBlueColorLevel(int blue) {
		if (mRenderTool!=null){
			mRenderTool.setBlueColorLevel(blue);
		}
	}

	public void setColorLevelAdjust(int adjust) {
		if (mRenderTool!=null){
			mRenderTool.setColorLevelAdjust(adjust);
		}
	}

	/**
	 * The render tool receives the context before the resource path.
	 */
	public void set2DStickerResPath(String path) {
		if (mRenderTool!=null){
			mRenderTool.setContext(mContext);
			mRenderTool.set2DStickerResPath(path);
		}
	}

	/**
	 * Returns -1 without a render tool; otherwise the render tool's own result for a 2D-texture
	 * filter of the given type.
	 */
	public int addFilter(int type) {
		if(mRenderTool != null){
			return mRenderTool.addFilter(ArcGPUBaseFilter.ProgramTextureType.TEXTURE_2D, type);
		}else{
			return -1;
		}
	}

	public void removeFilter(int type) {
		if (mRenderTool != null){
			mRenderTool.removeFilter(type);
		}
	}

	/**
	 * Returns -1 without a render tool; otherwise whatever the render tool returns for the plugin.
	 */
	public int addPluginFilter(Object pluginFilter){
		if(mRenderTool != null){
			return mRenderTool.addPluginFilter(pluginFilter);
		}else{
			return -1;
		}
	}

	public  void removePluginFilter(Object pluginFilter){
		if (mRenderTool != null){
			mRenderTool.removePluginFilter(pluginFilter);
		}
	}

	public boolean isEnableRecorder() {
		return mConfigRecorderEnabled;
	}

	/**
	 * Only stored; the recorder methods in this class do not read it.
	 */
	public void setEnableRecorder(boolean enableRecorder) {
		mConfigRecorderEnabled = enableRecorder;
	}

	public boolean isEnableSaveToMP4() {
		return mConfigSaveToMp4Enabled;
	}

	public void setEnableSaveToMP4(boolean enableSaveToMP4) {
		mConfigSaveToMp4Enabled = enableSaveToMP4;
	}

	public int getLiveChatMode() {
		return mConfigLiveChatMode;
	}

	/**
	 * Read when beauty initialisation fails (mode 3) and when remote users are drawn or
	 * recomputed.
	 */
	public void setLiveChatMode(int liveChatMode) {
		mConfigLiveChatMode = liveChatMode;
	}

	public boolean isEnableFaceBeauty() {
		return mConfigFaceBeautyEnabled;
	}

	/**
	 * Must be true before enableFaceBeauty, which otherwise returns 40046 without changing
	 * anything.
	 */
	public void setEnableFaceBeauty(boolean enableFaceBeauty) {
		mConfigFaceBeautyEnabled = enableFaceBeauty;
	}

	public boolean isEnableFaceContour() {
		return mConfigFaceContourEnabled;
	}

	/**
	 * Must be true before enableFaceContour, which otherwise returns 40047.
	 */
	public void setEnableFaceContour(boolean enableFaceContour) {
		mConfigFaceContourEnabled = enableFaceContour;
	}

	public boolean isEnableSticker() {
		return mConfigStickerEnabled;
	}

	/**
	 * Read only when setCameraTexture first creates the render tool; changing it later takes
	 * effect after releaseEgl and the next openPreview.
	 */
	public void setEnableSticker(boolean enableSticker) {
		mConfigStickerEnabled = enableSticker;
	}

	public boolean isEnableEyeFilter() {
		return mConfigEyeFilterEnabled;
	}

	/**
	 * Same timing as setEnableSticker: read only when the render tool is created.
	 */
	public void setEnableEyeFilter(boolean enableEyeFilter) {
		mConfigEyeFilterEnabled = enableEyeFilter;
	}

	public boolean isEnableFaceDeformFilter() {
		return mConfigFaceDeformFilterEnabled;
	}

	/**
	 * Same timing as setEnableSticker: read only when the render tool is created.
	 */
	public void setEnableFaceDeformFilter(boolean enableFaceDeformFilter) {
		mConfigFaceDeformFilterEnabled = enableFaceDeformFilter;
	}
}
