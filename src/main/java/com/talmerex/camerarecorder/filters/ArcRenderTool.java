package com.talmerex.camerarecorder.filters;

import android.content.Context;
import android.opengl.GLES20;
import android.opengl.Matrix;

import com.arcsoft.livebroadcast.ArcSpotlightFaceInfo;
import com.arcsoft.livebroadcast.ArcSpotlightFaceStatus;
import com.talmerex.camerarecorder.gles.GlUtil;
import com.talmerex.camerarecorder.gles.YuvRenderTool;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * The render pipeline: the source (camera texture or uploaded buffers) is drawn turned upright into
 * a texture of the image resolution, then through the filter chain, then to a window or encoder
 * surface. Every draw and build method runs on the GL thread. Filters are added and removed by type
 * from any thread; the chain takes the change at its next pass, in the order filters were added.
 * Filter types: 257 colour (brightness and the other colour levels), 259 face deformation, 260 eye
 * deformation, 266 2D sticker. 259, 260 and 266 must be enabled with setEnable first.
 */
public class ArcRenderTool {
	public enum SourceType {
		SURFACETEXTURE, NV21BUFFER, I420BUFFER, RGBA8888BUFFER, RGB565BUFFER
	}

	public static final int FILTER_COLOR = 257;
	public static final int FILTER_FACE = 259;
	public static final int FILTER_EYE = 260;
	public static final int FILTER_STICKER = 266;

	private static final String COLOR_SHADER_2D =
			"precision mediump float;\n" +
			"uniform sampler2D sTexture;\n";
	private static final String COLOR_SHADER_EXT =
			"#extension GL_OES_EGL_image_external : require\n" +
			"precision mediump float;\n" +
			"uniform samplerExternalOES sTexture;\n";
	/**
	 * uLevels, each -1..1 with 0 leaving the colour as it is: red effect, saturation, contrast,
	 * exposure, temperature, tint, brightness, red, green, blue, overall level.
	 */
	private static final String COLOR_SHADER_BODY =
			"varying vec2 vTextureCoord;\n" +
			"uniform float uLevels[11];\n" +
			"void main() {\n" +
			"    vec3 c = texture2D(sTexture, vTextureCoord).rgb;\n" +
			"    c *= vec3(1.0 + uLevels[0] + uLevels[7], 1.0 + uLevels[8], 1.0 + uLevels[9]) * (1.0 + uLevels[10]);\n" +
			"    c *= pow(2.0, uLevels[3]);\n" +
			"    c += vec3(0.1 * uLevels[4], -0.1 * uLevels[5], -0.1 * uLevels[4]);\n" +
			"    c += 0.5 * uLevels[6];\n" +
			"    c = (c - 0.5) * (1.0 + uLevels[2]) + 0.5;\n" +
			"    float l = dot(c, vec3(0.299, 0.587, 0.114));\n" +
			"    c = mix(vec3(l), c, 1.0 + uLevels[1]);\n" +
			"    gl_FragColor = vec4(clamp(c, 0.0, 1.0), 1.0);\n" +
			"}\n";

	private static final int RED_EFFECT = 0, SATURATION = 1, CONTRAST = 2, EXPOSURE = 3,
			TEMPERATURE = 4, TINT = 5, BRIGHTNESS = 6, RED = 7, GREEN = 8, BLUE = 9, LEVEL = 10;

	/** The source quad's texture coordinates: buffer row 0 at t = 0. */
	private static final float SOURCE_TEX_COORDS[] = { 0.0f, 0.0f, 1.0f, 0.0f, 0.0f, 1.0f, 1.0f, 1.0f };

	private SourceType mSrcType;
	private int mImageWidth = 0;
	private int mImageHeight = 0;
	private int mImageRotation = 0;
	private boolean mbFront = true;
	private boolean mbResolutionChanged = false;

	private YuvRenderTool mNV21Tool = null;
	private YuvRenderTool mI420Tool = null;
	private int mRGBTexture = 0;
	private SourceType mUploadedType = null;
	private final int[] mSrcFrameBuffer = new int[4];
	private ArcGPUBaseFilter mExtSourceFilter = null;
	private ArcGPUBaseFilter mRGBSourceFilter = null;
	private ArcGPUBaseFilter mScreenFilter = null;
	private final int[] mReadFrameBuffer = new int[4];
	private final float[] mCropMatrix = new float[16];

	/** Requested chain: Integer filter types and plugin filters, in the order added. */
	private final ArrayList<Object> mChain = new ArrayList<Object>();
	private final HashMap<Integer, Boolean> mEnabledTypes = new HashMap<Integer, Boolean>();
	private final HashMap<Integer, ArcGPUBaseFilter.ProgramTextureType> mProgramTypes =
			new HashMap<Integer, ArcGPUBaseFilter.ProgramTextureType>();
	/** Built filters, GL thread only. */
	private final HashMap<Object, ArcGPUBaseFilter> mLiveFilters = new HashMap<Object, ArcGPUBaseFilter>();
	private ArrayList<Object> mOrder = new ArrayList<Object>();
	private volatile boolean mbFiltersEnabled = true;
	private int mLastResultTexture = -1;
	private OnRenderResultListener mRenderResultListener = null;

	private final float[] mColorLevels = new float[11];
	private boolean mbColorChanged = true;
	private float mAspectRatio = 0.5625f;
	private int mEyeScale = 0;
	private int mFaceScale = 0;
	private float[] mLeftEye = null;
	private float[] mRightEye = null;
	private float[] mFaceContour = null;
	private boolean mbDeformChanged = false;
	private ArcSpotlightFaceInfo mFaceInfo = null;
	private ArcSpotlightFaceStatus mFaceStatus = null;
	private Context mContext = null;
	private String mStickerResPath = null;
	private boolean mbStickerChanged = false;

	public ArcRenderTool() {
		this(SourceType.SURFACETEXTURE);
	}

	public ArcRenderTool(SourceType srcType) {
		mSrcType = srcType;
	}

	public synchronized void setCurrentSrcDataType(SourceType srcType) {
		mSrcType = srcType;
	}

	/**
	 * Size of the upright image the source is turned into, the camera rotation and facing.
	 */
	public synchronized void setImageResolution(int width, int height, int rotation, boolean front) {
		mImageWidth = width;
		mImageHeight = height;
		mImageRotation = rotation;
		mbFront = front;
		mbResolutionChanged = true;
	}

	// ------------------------------ source upload ------------------------------

	public void buildTextures(ByteBuffer y, ByteBuffer vu, int width, int height) {
		if (mNV21Tool == null) {
			mNV21Tool = newSourceYuvTool(0);
		}
		mNV21Tool.buildTextures(y, vu, width, height);
		mUploadedType = SourceType.NV21BUFFER;
	}

	public void buildI420Textures(ByteBuffer y, ByteBuffer u, ByteBuffer v, int width, int height) {
		if (mI420Tool == null) {
			mI420Tool = newSourceYuvTool(2);
		}
		mI420Tool.buildTextures(y, u, v, width, height);
		mUploadedType = SourceType.I420BUFFER;
	}

	public void buildRGBTexture(ByteBuffer buffer, int width, int height) {
		if (mRGBTexture == 0) {
			mRGBTexture = GlUtil.createTexture(GLES20.GL_TEXTURE_2D);
		}
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mRGBTexture);
		GLES20.glPixelStorei(GLES20.GL_UNPACK_ALIGNMENT, 1);
		if (mSrcType == SourceType.RGB565BUFFER) {
			GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGB, width, height, 0, GLES20.GL_RGB,
					GLES20.GL_UNSIGNED_SHORT_5_6_5, buffer);
		} else {
			GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0, GLES20.GL_RGBA,
					GLES20.GL_UNSIGNED_BYTE, buffer);
		}
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
		mUploadedType = mSrcType;
	}

	private YuvRenderTool newSourceYuvTool(int type) {
		YuvRenderTool tool = new YuvRenderTool(0);
		tool.buildProgram(type);
		tool.addVertexCorrds(YuvRenderTool.squareVertices, 1);
		tool.addTextureCoords(SOURCE_TEX_COORDS, 1);
		tool.bindCoordsBuffer(1);
		return tool;
	}

	// ------------------------------ drawing ------------------------------

	/**
	 * Draws the uploaded buffer of the current source type through the chain. Returns the result
	 * texture, or -1 when no such buffer was uploaded or the image size is unknown.
	 */
	public int preProcessdraw(float[] texMatrix, float fRotate_y, float fRotate_z) {
		SourceType srcType;
		synchronized (this) {
			srcType = mSrcType;
		}
		if (srcType == SourceType.SURFACETEXTURE || mUploadedType != srcType || !prepareChain()) {
			return -1;
		}
		int srcTexture;
		if (srcType == SourceType.NV21BUFFER || srcType == SourceType.I420BUFFER) {
			GlUtil.bindFrameBuffer(mSrcFrameBuffer, mImageWidth, mImageHeight);
			GLES20.glClearColor(0f, 0f, 0f, 1f);
			GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
			(srcType == SourceType.NV21BUFFER ? mNV21Tool : mI420Tool).drawFrame(fRotate_y, fRotate_z);
			GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
			srcTexture = mSrcFrameBuffer[1];
		} else {
			if (mRGBSourceFilter == null) {
				mRGBSourceFilter = new ArcGPUBaseFilter(ArcGPUBaseFilter.ProgramTextureType.TEXTURE_2D,
						ArcGPUBaseFilter.VERTEX_SHADER, ArcGPUBaseFilter.FRAGMENT_SHADER_2D);
			}
			mRGBSourceFilter.setOutputSize(mImageWidth, mImageHeight);
			srcTexture = mRGBSourceFilter.draw(mRGBTexture, null, fRotate_y, fRotate_z);
		}
		return runChain(srcTexture);
	}

	/**
	 * Draws an external (SurfaceTexture) texture through the chain; texMatrix is the
	 * SurfaceTexture's transform. Returns -1 while the image size is unknown.
	 */
	public int preProcessdraw(int textureId, float[] texMatrix, float fRotate_y, float fRotate_z) {
		if (!prepareChain()) {
			return -1;
		}
		if (mExtSourceFilter == null) {
			mExtSourceFilter = new ArcGPUBaseFilter(ArcGPUBaseFilter.ProgramTextureType.TEXTURE_EXT,
					ArcGPUBaseFilter.VERTEX_SHADER, ArcGPUBaseFilter.FRAGMENT_SHADER_EXT);
		}
		mExtSourceFilter.setOutputSize(mImageWidth, mImageHeight);
		return runChain(mExtSourceFilter.draw(textureId, texMatrix, fRotate_y, fRotate_z));
	}

	private int runChain(int texture) {
		if (mbFiltersEnabled) {
			for (Object key : mOrder) {
				int out = mLiveFilters.get(key).draw(texture, null, 0.0f, 0.0f);
				if (out != -1) {
					texture = out;
				}
			}
		}
		mLastResultTexture = texture;
		OnRenderResultListener listener = mRenderResultListener;
		if (listener != null) {
			listener.onRenderResult(texture, mImageWidth, mImageHeight);
		}
		return texture;
	}

	/**
	 * Builds the filters newly asked for, releases the removed ones and hands the latest parameters
	 * on. False while the image size is unknown.
	 */
	private synchronized boolean prepareChain() {
		if (mImageWidth <= 0 || mImageHeight <= 0) {
			return false;
		}
		ArrayList<Object> wanted;
		synchronized (mChain) {
			wanted = new ArrayList<Object>(mChain);
		}
		Iterator<Map.Entry<Object, ArcGPUBaseFilter>> it = mLiveFilters.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry<Object, ArcGPUBaseFilter> entry = it.next();
			if (!wanted.contains(entry.getKey())) {
				if (entry.getKey() instanceof Integer) {
					entry.getValue().release();
				}
				it.remove();
			}
		}
		for (Object key : wanted) {
			ArcGPUBaseFilter filter = mLiveFilters.get(key);
			boolean created = filter == null;
			if (created) {
				filter = key instanceof Integer ? createFilter((Integer) key) : (ArcGPUBaseFilter) key;
				mLiveFilters.put(key, filter);
			}
			filter.setOutputSize(mImageWidth, mImageHeight);
			if (key instanceof Integer) {
				applyParams((Integer) key, filter, created);
			}
		}
		mOrder = wanted;
		mbColorChanged = false;
		mbDeformChanged = false;
		mbStickerChanged = false;
		mbResolutionChanged = false;
		return true;
	}

	private ArcGPUBaseFilter createFilter(int type) {
		ArcGPUBaseFilter.ProgramTextureType programType = mProgramTypes.get(type);
		boolean ext = programType == ArcGPUBaseFilter.ProgramTextureType.TEXTURE_EXT;
		switch (type) {
		case FILTER_FACE:
		case FILTER_EYE:
			return new ArcGPUFaceDeformationFilter(programType, ArcGPUBaseFilter.VERTEX_SHADER,
					ext ? ArcGPUFaceDeformationFilter.FRAGMENT_SHADER_EXT_FACE_DEFORMATION
							: ArcGPUFaceDeformationFilter.FRAGMENT_SHADER_2D_FACE_DEFORMATION_FBO);
		case FILTER_STICKER:
			return new ArcGPU2DStickerFilter(programType);
		default:
			return new ArcGPUBaseFilter(programType, ArcGPUBaseFilter.VERTEX_SHADER,
					(ext ? COLOR_SHADER_EXT : COLOR_SHADER_2D) + COLOR_SHADER_BODY);
		}
	}

	private void applyParams(int type, ArcGPUBaseFilter filter, boolean all) {
		switch (type) {
		case FILTER_COLOR:
			if (all || mbColorChanged) {
				filter.setFloatArray(GLES20.glGetUniformLocation(filter.mProgramHandle, "uLevels"), mColorLevels);
			}
			break;
		case FILTER_FACE:
		case FILTER_EYE:
			if (all || mbDeformChanged) {
				ArcGPUFaceDeformationFilter deform = (ArcGPUFaceDeformationFilter) filter;
				deform.setAspectRatio(mAspectRatio);
				if (type == FILTER_FACE) {
					deform.setFaceScale(mFaceScale / 100.0f);
				} else {
					deform.setEyeScale(mEyeScale / 100.0f);
				}
				if (mFaceContour != null) {
					deform.updateFaceContour(mLeftEye, mRightEye, mFaceContour);
				}
			}
			break;
		case FILTER_STICKER:
			ArcGPU2DStickerFilter sticker = (ArcGPU2DStickerFilter) filter;
			if (all || mbResolutionChanged) {
				sticker.setTextureResolution(mImageWidth, mImageHeight, mImageRotation, mbFront);
			}
			if (all || mbStickerChanged) {
				if (mContext != null) {
					sticker.setContext(mContext);
				}
				if (mStickerResPath != null) {
					sticker.set2DStickerResPath(mStickerResPath);
				}
			}
			sticker.setFaceInfoAndStatus(mFaceInfo, mFaceStatus);
			break;
		default:
			break;
		}
	}

	/**
	 * Draws a 2D texture over the whole current surface of width x height.
	 */
	public void RenderToWindow(int textureId, float fRotate_y, float fRotate_z, int width, int height) {
		GLES20.glViewport(0, 0, width, height);
		GLES20.glClearColor(0f, 0f, 0f, 1f);
		GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
		screenFilter().draw(textureId, null, fRotate_y, fRotate_z);
	}

	/**
	 * As RenderToWindow, cropping the middle of the srcWidth x srcHeight image to the surface's
	 * aspect instead of stretching it.
	 */
	public void RenderToWindowCrop(int textureId, float fRotate_y, float fRotate_z, int dstWidth, int dstHeight,
			int srcWidth, int srcHeight) {
		float srcAspect = (float) srcWidth / srcHeight;
		float dstAspect = (float) dstWidth / dstHeight;
		float sx = srcAspect > dstAspect ? dstAspect / srcAspect : 1.0f;
		float sy = srcAspect > dstAspect ? 1.0f : srcAspect / dstAspect;
		Matrix.setIdentityM(mCropMatrix, 0);
		Matrix.translateM(mCropMatrix, 0, (1.0f - sx) / 2, (1.0f - sy) / 2, 0.0f);
		Matrix.scaleM(mCropMatrix, 0, sx, sy, 1.0f);
		GLES20.glViewport(0, 0, dstWidth, dstHeight);
		GLES20.glClearColor(0f, 0f, 0f, 1f);
		GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
		screenFilter().draw(textureId, mCropMatrix, fRotate_y, fRotate_z);
	}

	/** Draws a result texture to the current (encoder) surface. */
	public void drawResultImage(int textureId, float fRotate_y, float fRotate_z, int width, int height) {
		RenderToWindow(textureId, fRotate_y, fRotate_z, width, height);
	}

	/** Draws the last result of the chain again, to the current surface. */
	public void drawResultImage(float fRotate_y, float fRotate_z, int width, int height) {
		if (mLastResultTexture != -1) {
			RenderToWindow(mLastResultTexture, fRotate_y, fRotate_z, width, height);
		}
	}

	/**
	 * Reads a texture back as width x height RGBA bytes, top row first.
	 */
	public byte[] ImageReader(int textureId, float fRotate_y, float fRotate_z, int width, int height) {
		GlUtil.bindFrameBuffer(mReadFrameBuffer, width, height);
		// glReadPixels starts at the bottom row: turning 180 about Y and Z flips the image upside down.
		screenFilter().draw(textureId, null, fRotate_y + 180.0f, fRotate_z + 180.0f);
		ByteBuffer pixels = ByteBuffer.allocate(width * height * 4);
		GLES20.glReadPixels(0, 0, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, pixels);
		GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
		return pixels.array();
	}

	private ArcGPUBaseFilter screenFilter() {
		if (mScreenFilter == null) {
			mScreenFilter = new ArcGPUBaseFilter(ArcGPUBaseFilter.ProgramTextureType.TEXTURE_2D,
					ArcGPUBaseFilter.VERTEX_SHADER, ArcGPUBaseFilter.FRAGMENT_SHADER_2D);
		}
		return mScreenFilter;
	}

	// ------------------------------ filter chain ------------------------------

	/** Allows (true) or refuses filter types 259, 260 and 266. */
	public void setEnable(int filterType, boolean enable) {
		synchronized (mChain) {
			mEnabledTypes.put(filterType, enable);
		}
	}

	/**
	 * Returns 0 when the type is in the chain afterwards, -1 for an unknown or refused type.
	 */
	public int addFilter(ArcGPUBaseFilter.ProgramTextureType programType, int filterType) {
		synchronized (mChain) {
			if (filterType != FILTER_COLOR && filterType != FILTER_FACE && filterType != FILTER_EYE
					&& filterType != FILTER_STICKER) {
				return -1;
			}
			if (filterType != FILTER_COLOR && !Boolean.TRUE.equals(mEnabledTypes.get(filterType))) {
				return -1;
			}
			if (!mChain.contains(filterType)) {
				mProgramTypes.put(filterType, programType);
				mChain.add(filterType);
			}
		}
		return 0;
	}

	public void removeFilter(int filterType) {
		synchronized (mChain) {
			mChain.remove(Integer.valueOf(filterType));
		}
	}

	public boolean filterExist(int filterType) {
		synchronized (mChain) {
			return mChain.contains(filterType);
		}
	}

	/**
	 * A plugin is an ArcGPUBaseFilter built on the GL thread; it joins the chain at its end.
	 */
	public int addPluginFilter(Object pluginFilter) {
		if (!(pluginFilter instanceof ArcGPUBaseFilter)) {
			return -1;
		}
		synchronized (mChain) {
			if (!mChain.contains(pluginFilter)) {
				mChain.add(pluginFilter);
			}
		}
		return 0;
	}

	public void removePluginFilter(Object pluginFilter) {
		synchronized (mChain) {
			mChain.remove(pluginFilter);
		}
	}

	/** false passes the source straight through. */
	public void enableFilters(boolean enable) {
		mbFiltersEnabled = enable;
	}

	public void setRenderResultListener(OnRenderResultListener listener) {
		mRenderResultListener = listener;
	}

	// ------------------------------ colour levels, 0..100, 50 unchanged ------------------------------

	private synchronized void setColorLevel(int index, int level) {
		mColorLevels[index] = (level - 50) / 50.0f;
		mbColorChanged = true;
	}

	public void setRedEffect(int level) {
		setColorLevel(RED_EFFECT, level);
	}

	public void setSaturation(int level) {
		setColorLevel(SATURATION, level);
	}

	public void setContrast(int level) {
		setColorLevel(CONTRAST, level);
	}

	public void setExposure(int level) {
		setColorLevel(EXPOSURE, level);
	}

	public void setColorTemperature(int level) {
		setColorLevel(TEMPERATURE, level);
	}

	public void setColorTint(int level) {
		setColorLevel(TINT, level);
	}

	public void setBrightless(int level) {
		setColorLevel(BRIGHTNESS, level);
	}

	public void setRedColorLevel(int level) {
		setColorLevel(RED, level);
	}

	public void setGreenColorLevel(int level) {
		setColorLevel(GREEN, level);
	}

	public void setBlueColorLevel(int level) {
		setColorLevel(BLUE, level);
	}

	public void setColorLevelAdjust(int level) {
		setColorLevel(LEVEL, level);
	}

	// ------------------------------ face deformation and stickers ------------------------------

	public synchronized void setAspectRatio(float aspectRatio) {
		mAspectRatio = aspectRatio;
		mbDeformChanged = true;
	}

	/** Eye (260) and face (259) scales, 0..100; 0 turns the warp off. */
	public synchronized void setScale(int eyeScale, int faceScale) {
		mEyeScale = eyeScale;
		mFaceScale = faceScale;
		mbDeformChanged = true;
	}

	public synchronized void updateFaceContour(float[] leftEye, float[] rightEye, float[] face) {
		mLeftEye = leftEye;
		mRightEye = rightEye;
		mFaceContour = face;
		mbDeformChanged = true;
	}

	public synchronized void setFaceInfoAndStatus(ArcSpotlightFaceInfo faceInfo, ArcSpotlightFaceStatus faceStatus) {
		mFaceInfo = faceInfo;
		mFaceStatus = faceStatus;
	}

	public synchronized void setContext(Context context) {
		mContext = context;
		mbStickerChanged = true;
	}

	public synchronized void set2DStickerResPath(String resPath) {
		mStickerResPath = resPath;
		mbStickerChanged = true;
	}

	/** Releases every GL object; runs on the GL thread. */
	public synchronized void release() {
		for (Map.Entry<Object, ArcGPUBaseFilter> entry : mLiveFilters.entrySet()) {
			if (entry.getKey() instanceof Integer) {
				entry.getValue().release();
			}
		}
		mLiveFilters.clear();
		mOrder = new ArrayList<Object>();
		ArcGPUBaseFilter[] own = { mExtSourceFilter, mRGBSourceFilter, mScreenFilter };
		for (ArcGPUBaseFilter filter : own) {
			if (filter != null) {
				filter.release();
			}
		}
		mExtSourceFilter = mRGBSourceFilter = mScreenFilter = null;
		if (mNV21Tool != null) {
			mNV21Tool.release();
			mNV21Tool = null;
		}
		if (mI420Tool != null) {
			mI420Tool.release();
			mI420Tool = null;
		}
		if (mRGBTexture != 0) {
			GLES20.glDeleteTextures(1, new int[] { mRGBTexture }, 0);
			mRGBTexture = 0;
		}
		mUploadedType = null;
		GlUtil.deleteFrameBuffer(mSrcFrameBuffer);
		GlUtil.deleteFrameBuffer(mReadFrameBuffer);
		mLastResultTexture = -1;
	}
}
