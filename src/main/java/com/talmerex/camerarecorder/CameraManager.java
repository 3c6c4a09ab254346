/*
 * Gives the app a single facade over an ArcCamera: the constructor creates the camera, and almost
 * every method then forwards a capture, preview, focus, zoom, exposure, encoding, live chat,
 * watermark, face-effect or colour call straight to it. Each forwarding method first checks that
 * the camera reference is set. If it is not, the method does nothing or returns a fixed fallback
 * of -1, 0, false, null or an error code, depending on the method. The only other state kept here
 * is the config last passed to openCamera, which getCameraConfig returns. Callers normally go
 * through getInstance, though the public constructor also allows separate instances.
 */
package com.talmerex.camerarecorder;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.hardware.Camera;
import android.view.SurfaceView;

import com.talmerex.camerarecorder.encoder.ArcMediaCodec;
import com.talmerex.camerarecorder.filters.OnRenderResultListener;

import java.util.ArrayList;
import java.util.List;

public class CameraManager {
	/**
	 * Shared instance built by the first getInstance call; because the constructor is public, it
	 * need not be the only instance.
	 */
	private static CameraManager mCameraManager = null;

	/**
	 * Assigned only in the constructor; every forwarding method tests it for null before use.
	 */
	private ArcCamera mCamera = null;
	/**
	 * Config last passed to openCamera with a non-null camera and config; it stays null until
	 * then.
	 */
	private CameraConfig mCameraConfig = null;

	/**
	 * Fixed 640x480 video at 30 fps and 500000 bits per second; openCamera takes size, frame rate
	 * and bitrate from the passed CameraConfig instead of these.
	 */
	private static final int VIDEO_WIDTH = 640;
	private static final int VIDEO_HEIGHT = 480;
	private static final int DESIRED_PREVIEW_FPS = 30;
	private static final int DESIRED_PREVIEW_BITRATE = 500000;
	
	/**
	 * Builds the ArcCamera from the given context at once, so the camera object exists before any
	 * open call.
	 */
	public CameraManager(Context context) {
		mCamera = new ArcCamera(context);
	}
	
	/**
	 * The context matters only on the first call; later calls return the same object whatever
	 * context they pass.
	 */
	public static CameraManager getInstance(Context context) {
		if (mCameraManager == null) {
			mCameraManager = new CameraManager(context);			
		}
		return mCameraManager;
	}
	
	public void setCameraFacingType(int iFacingType) {
		if (mCamera != null) {
			mCamera.SetCameraFacingType(iFacingType);
		}
	}
	
	/**
	 * Returns -1 when there is no camera.
	 */
	public int getCameraFacingType() {
		if (mCamera != null) {
			return mCamera.getCameraFacingType();
		}
		
		return -1;
	}

	/**
	 * Hands the config to the camera only; mCameraConfig is not updated, so getCameraConfig still
	 * returns the one given to openCamera.
	 */
	public void setCameraConfig(CameraConfig config) {
		if (mCamera != null) {
			mCamera.setCameraConfig(config);
		}
	}

	/**
	 * Returns -1 without touching the stored config if the camera or the config is null. Otherwise
	 * the config is stored first, so getCameraConfig reflects it even if the open fails. Its
	 * width, height, frame rate and bitrate are then passed in that order, so a 1280x720, 25 fps,
	 * 800000 bps config opens with (1280, 720, 25, 800000). The camera's return code comes back
	 * unchanged.
	 */
	public int openCamera(final CameraConfig cameraConfig) {
		int iRet = -1;
		if((mCamera == null) || (cameraConfig == null)) {
			return iRet;
		}

		mCameraConfig = cameraConfig;
		iRet = mCamera.openCamera(mCameraConfig.getVideoWidth(), mCameraConfig.getVideoHeight(),
				mCameraConfig.getVideoFrameRate(), mCameraConfig.getVideoBitRate());

		return iRet;
	}

	public boolean releaseRecord() {
		if (mCamera != null) {
			return mCamera.releaseRecord();
		}
		return false;
	}

	public void cameraSurfaceDestroyed() {
		if (mCamera != null) {
			mCamera.cameraSurfaceDestroyed();
		}
	}

	public boolean releaseCamera() {
		if (mCamera != null) {
			return mCamera.releaseCamera();
		}
		return false;
	}
	
	public boolean switchCameraFacing(int iFacingType) {
		if (mCamera != null) {
			return mCamera.switchCameraFacing(iFacingType);
		}
		
		return false;
	}
	
	public boolean setTorchState(boolean enable) {
		if (mCamera != null) {
			return mCamera.setTorchState(enable);
		}
		
		return false;
	}
	
	/**
	 * Forwards the rotation and the view that shows the preview; with no camera nothing happens.
	 */
	public void openPreview(int rotation, SurfaceView cameraPreview) {
		if (mCamera != null) {
			mCamera.openPreview(rotation, cameraPreview);
		}
	}
	
	public void closePreview() {
		if (mCamera != null) {
			mCamera.closePreview();
		}
	}
	
	public void lockOrientation() {
		if (mCamera != null) {
			mCamera.lockOrientation();
		}
	}
	
	public void unlockOrientation() {
		if (mCamera != null) {
			mCamera.unlockOrientation();
		}
	}
	
	/**
	 * Exposes the underlying android Camera, or null without an ArcCamera, so callers must
	 * null-check the result.
	 */
	public Camera getCamera() {
		if (mCamera != null) {
			return mCamera.getCamera();
		}
		
		return null;
	}

	/**
	 * This and the next two capability queries return null, not an empty list or array, when there
	 * is no camera.
	 */
	public java.util.List<Camera.Size> getSupportVideoSizes() {
		if (mCamera != null) {
			return mCamera.getSupportVideoSizes();
		}

		return null;
	}

	public java.util.List<Camera.Size> getSupportPreviewSize() {
		if (mCamera != null) {
			return mCamera.getSupportPreviewSize();
		}

		return null;
	}

	public int[] getSupportPreviewFps() {
		if (mCamera != null) {
			return mCamera.getSupportPreviewFps();
		}

		return null;
	}

	public boolean isEncoderEnable() {
		if (mCamera != null) {
			return mCamera.isEncoderEnable();
		}

		return false;
	}

	public void setCameraDisplayOrientation(int orientaition) {
		if (mCamera != null) {
			mCamera.setCameraDisplayOrientation(orientaition);
		}
	}

	// Update preview orientation while running
	public void updateCameraOrientation(int orientaition) {
		if (mCamera != null) {
			mCamera.updateCameraOrientation(orientaition);
		}
	}

	public void setMirrorFrameOutput(boolean bEnableMirror) {
		if (mCamera != null) {
			mCamera.setMirrorFrameOutput(bEnableMirror);
		}
	}
	
	/**
	 * Returns -1 when there is no camera, like getCameraFacingType.
	 */
	public int getCameraRotate() {
		if (mCamera != null) {
			return mCamera.getCameraRotate();
		}
		
		return -1;
	}

	public boolean enableAutoFoucs(boolean isContinuousFoucs) {
		if (mCamera != null) {
			return mCamera.enableAutoFoucs(isContinuousFoucs);
		}

		return false;
	}

	public void setFocusAreas(List<Camera.Area> list) {
		if (mCamera != null) {
			mCamera.setFocusAreas(list);
		}
	}

	public void setMeteringAreas(List<Camera.Area> list) {
		if (mCamera != null) {
			mCamera.setMeteringAreas(list);
		}
	}

	/**
	 * The flag picks the zoom direction; the result is false when there is no camera.
	 */
	public boolean setZoom(boolean isZoomOut) {
		if (mCamera != null) {
			return mCamera.setZoom(isZoomOut);
		}

		return false;
	}

	public boolean isEnableZoom() {
		if (mCamera != null) {
			return mCamera.isEnableZoom();
		}

		return false;
	}

	public void setEnableZoom(boolean bEnable) {
		if (mCamera != null) {
			mCamera.setEnableZoom(bEnable);
		}
	}

	public boolean setExposure(int new_exposure) {
		if (mCamera != null) {
			return mCamera.setExposure(new_exposure);
		}

		return false;
	}

	/**
	 * Returns 0 with no camera, unlike the -1 that getCameraFacingType and getCameraRotate use.
	 */
	public int getCurrentExposureLevel() {
		if (mCamera != null) {
			return mCamera.getCurrentExposureLevel();
		}

		return 0;
	}

	/**
	 * Reports a missing camera with CameraTypes.MEDIA_ERR_NOT_INIT instead of the -1 or 0 used by
	 * the other int methods.
	 */
	public int setLiveRecordEncodeResolution(int iLiveRecordWidth, int iLiveRecordHeight, int iBitRate) {

		if (mCamera != null) {
			return mCamera.setLiveRecordEncodeResolution(iLiveRecordWidth, iLiveRecordHeight, iBitRate);
		}

		return CameraTypes.MEDIA_ERR_NOT_INIT;
	}

	public ArrayList<Camera.Size> getLiveRecordEncodeResolutions() {
		if (mCamera != null) {
			return mCamera.getLiveRecordEncodeResolutions();
		}

		return null;
	}

	/**
	 * Returns -1 with no camera; uninitEncoder below is its counterpart.
	 */
	public int initEncoder() {
		if (mCamera != null) {
			return mCamera.initEncoder();
		}

		return -1;
	}

	public void uninitEncoder() {
		if (mCamera != null) {
			mCamera.uninitEncoder();
		}
	}

	/**
	 * Start, stop, resume and pause return nothing, so failures are not reported back through this
	 * class.
	 */
	public void startRecord() {
		if (mCamera != null) {
			mCamera.startRecord();
		}
	}

	public void stopRecord() {
		if (mCamera != null) {
			mCamera.stopRecord();
		}
	}

	public void resumeRecord() {
		if (mCamera != null) {
			mCamera.resumeRecord();
		}
	}

	public void pauseRecord() {
		if (mCamera != null) {
			mCamera.pauseRecord();
		}
	}

	public void enableBlackFrame(boolean bEnabe) {
		if (mCamera != null) {
			mCamera.enableBlackFrame(bEnabe);
		}
	}

	public void enableMirrorFramePreview( int iCameraFacing, boolean bMirrorFramePreview ) {
		if (mCamera != null) {
			mCamera.enableMirrorFramePreview(iCameraFacing, bMirrorFramePreview);
		}
	}

	public void enableFaceBeauty(boolean enable) {
        if (mCamera != null) {
            mCamera.enableFaceBeauty(enable);
        }
    }

    public void enableFaceContour(boolean enable, String resPath) {
        if (mCamera != null) {
            mCamera.enableFaceContour(enable, resPath);
        }
    }

	/**
	 * The face level and face count getters return 0 when there is no camera.
	 */
	public int getFaceBrightLevel() {
	    if (mCamera != null) {
	        return mCamera.getFaceBrightLevel();
        }

	    return 0;
    }

    public int getFaceSkinSoftenLevel() {
	    if (mCamera != null) {
	        return mCamera.getFaceSkinSoftenLevel();
        }

        return 0;
    }

    public void setFaceBrightLevel(int brightLevel) {
	    if (mCamera != null) {
	        mCamera.setFaceBrightLevel(brightLevel);
        }
    }

    public void setFaceSkinSoftenLevel(int softenLevel) {
	    if (mCamera != null) {
	        mCamera.setFaceSkinSoftenLevel(softenLevel);
        }
    }

    public int getDetectedFaceCount() {
        if (mCamera != null) {
            return mCamera.getDetectedFaceCount();
        }

        return 0;
    }

    /**
     * Returns null when there is no camera.
     */
    public int[] getFaceOrientationValues() {
        if (mCamera != null) {
            return mCamera.getFaceOrientationValues();
        }

        return null;
    }

    public boolean supportFaceProcess() {
	    if (mCamera != null) {
	        return mCamera.supportFaceProcess();
        }

        return false;
    }

	public void resetFaceProcessCallBack() {
		if (mCamera != null) {
			mCamera.resetFaceProcessCallBack();
		}
	}

	/**
	 * Exposes the camera's encoder object, or null without a camera.
	 */
	public ArcMediaCodec getArcMediaCodec() {
		if( mCamera != null ) {
			return mCamera.getArcMediaCodec();
		}

		return null;
	}

	/**
	 * The watermark and the logo watermark each have their own enable, bitmap and vertex calls,
	 * all forwarded separately.
	 */
	public void enableWaterMark(boolean bEnable) {
		if (mCamera != null) {
			mCamera.enableWaterMark(bEnable);
		}
	}

	public void enableWaterMarkLogo(boolean bEnable)
	{
		if (mCamera != null) {
			mCamera.enableWaterMarkLogo(bEnable);
		}
	}

	public void setWaterMark(Bitmap currentBitmap) {
		if (mCamera != null) {
			mCamera.setWaterMark(currentBitmap);
		}
	}

	public void setWaterMarkLogo(Bitmap currentBitmap) {
		if (mCamera != null) {
			mCamera.setWaterMarkLogo(currentBitmap);
		}
	}

	public void setWaterMarkVertices(float[] vertices) {
		if (mCamera != null) {
			mCamera.setWaterMarkVertices(vertices);
		}
	}

	public void setWaterMarkVerticesLogo(float[] vertices) {
		if (mCamera != null) {
			mCamera.setWaterMarkVerticesLogo(vertices);
		}
	}

	public void setLiveChat(LiveChatJNI liveChat) {
		if (mCamera != null) {
			mCamera.setLiveChat(liveChat);
		}
	}

	public void StopDrawLiveChatEncoderSurface() {
		if (mCamera != null) {
			mCamera.StopDrawLiveChatEncoderSurface();
		}
	}

	public void stopLiveChat() {
		if (mCamera != null) {
			mCamera.stopLiveChat();
		}
	}

	/**
	 * Forwards the same invite id to the camera's RemoveLiveChatUser.
	 */
	public void removeLiveChatUser(String inviteId) {
		if (mCamera != null) {
			mCamera.RemoveLiveChatUser(inviteId);
		}
	}

	public void setCurrentUserType(int userType) {
		if (mCamera != null) {
			mCamera.setCurrentUserType(userType);
		}
	}

	/**
	 * Returns 0 when there is no camera, the same fallback that setLiveChatAudiencePreview uses.
	 */
	public int setLiveChatPosition(Rect position, String inviteId, int userType) {
		if (mCamera != null) {
			return mCamera.setLiveChatPosition(position, inviteId, userType);
		}

		return 0;
	}

	public int setLiveChatAudiencePreview(Rect previewPosition) {
		if (mCamera != null) {
			return mCamera.setLiveChatAudiencePreview(previewPosition);
		}
		return 0;
	}

	/**
	 * Returns the config kept by openCamera, not one read back from the camera. It is null until
	 * openCamera has stored one, and setCameraConfig does not change it.
	 */
	public CameraConfig getCameraConfig() {
		return mCameraConfig;
	}

	public void enableFilter(boolean enable) {
		if (mCamera != null) {
			mCamera.enableFilter(enable);
		}
	}

	/**
	 * Sets the three channels in red, green, blue order. Red goes through the same setRed that
	 * setRedEffectLevel uses, so whichever runs last decides it: calling (10, 20, 30) and then
	 * setRedEffectLevel(5) makes the last setRed call receive 5.
	 */
	public void setWhiteBalanceGainsWithRed(int red, int green, int blue) {
		if (mCamera != null) {
			mCamera.setRed(red);
			mCamera.setGreen(green);
			mCamera.setBlue(blue);
		}
	}

	public void setRedEffectLevel(int level) {
		if (mCamera != null) {
			mCamera.setRed(level);
		}
	}

	public void setSaturation(int saturation) {
		if (mCamera != null) {
			mCamera.setSaturation(saturation);
		}
	}

	public void setContrast(int contrast) {
		if (mCamera != null) {
			mCamera.setContrast(contrast);
		}
	}

	public void setExposureEx(int exposure) {
		if (mCamera != null) {
			mCamera.setExposureEx(exposure);
		}
	}

	public void setTemperature(int temperature) {
		if (mCamera != null) {
			mCamera.setTemperature(temperature);
		}
	}

	public void setTint(int tint) {
		if (mCamera != null) {
			mCamera.setTint(tint);
		}
	}

	public void setBrightness(int brightness) {
		if (mCamera != null) {
			mCamera.setBrightness(brightness);
		}
	}

	public void setGamma(int gamma) {
		if (mCamera != null) {
			mCamera.setGamma(gamma);
		}
	}

	public void setSharpness(int sharpness) {
		if (mCamera != null) {
			mCamera.setSharpness(sharpness);
		}
	}

	public void setEyeScale(int eyeScale) {
		if (mCamera != null) {
			mCamera.setEyeScale(eyeScale);
		}
	}

    public void setFaceScale(int faceScale) {
        if (mCamera != null) {
            mCamera.setFaceScale(faceScale);
        }
    }

	/**
	 * The per-channel colour levels use their own setters, separate from the setRed, setGreen and
	 * setBlue used by setWhiteBalanceGainsWithRed.
	 */
	public void setRedColorLevel(int redColorLevel) {
		if (mCamera != null) {
			mCamera.setRedColorLevel(redColorLevel);
		}
	}

	public void setGreenColorLevel(int greenColorLevel) {
		if (mCamera != null) {
			mCamera.setGreenColorLevel(greenColorLevel);
		}
	}

	public void setBlueColorLevel(int blueColorLevel) {
		if (mCamera != null) {
			mCamera.setBlueColorLevel(blueColorLevel);
		}
	}

	public void setColorLevelAdjust(int colorLevelAdjust) {
		if (mCamera != null) {
			mCamera.setColorLevelAdjust(colorLevelAdjust);
		}
	}

	public void set2DStickerResPath(String resPath) {
		if (mCamera != null) {
			mCamera.set2DStickerResPath(resPath);
		}
	}

	public void setRenderResultListener(OnRenderResultListener listener) {
		if (mCamera != null) {
			mCamera.setRenderResultListener(listener);
		}
	}

	/**
	 * Returns -1 with no camera, otherwise the camera's result for the filter type; removeFilter
	 * takes the same type value.
	 */
	public int addFilter(int filterType) {
	    if (mCamera != null) {
	        return mCamera.addFilter(filterType);
        }

        return -1;
    }

    public void removeFilter(int type) {
	    if (mCamera != null) {
	        mCamera.removeFilter(type);
        }
    }

	/**
	 * Plugin filters are passed as plain Object and handed over as given; the method returns -1
	 * with no camera.
	 */
	public int addPluginFilter(Object filter) {
		if (mCamera != null) {
			return mCamera.addPluginFilter(filter);
		}

		return -1;
	}

	public void removePluginFilter(Object filter) {
		if (mCamera != null) {
			mCamera.removePluginFilter(filter);
		}
	}

	/**
	 * Each isEnable/setEnable pair from here on reads or writes one flag on the camera; the reads
	 * return false without a camera.
	 */
	public boolean isEnableRecorder() {
		if (mCamera != null) {
			return mCamera.isEnableRecorder();
		}

		return false;
	}

	public void setEnableRecorder(boolean enable) {
		if (mCamera != null) {
			mCamera.setEnableRecorder(enable);
		}
	}

	public boolean isEnableSaveToMP4() {
		if (mCamera != null) {
			return mCamera.isEnableSaveToMP4();
		}

		return false;
	}

	public void setEnableSaveToMP4(boolean enable) {
		if (mCamera != null) {
			mCamera.setEnableSaveToMP4(enable);
		}
	}

	public int getLiveChatMode() {
		if (mCamera != null) {
			return mCamera.getLiveChatMode();
		}

		return 0;
	}

	public void setLiveChatMode(int mode) {
		if (mCamera != null) {
			mCamera.setLiveChatMode(mode);
		}
	}

	public boolean isEnableFaceBeauty() {
		if (mCamera != null) {
			return mCamera.isEnableFaceBeauty();
		}

		return false;
	}

	public void setEnableFaceBeauty(boolean enable) {
		if (mCamera != null) {
			mCamera.setEnableFaceBeauty(enable);
		}
	}

	public boolean isEnableFaceContour() {
		if (mCamera != null) {
			return mCamera.isEnableFaceContour();
		}

		return false;
	}

	public void setEnableFaceContour(boolean enable) {
		if (mCamera != null) {
			mCamera.setEnableFaceContour(enable);
		}
	}

	public boolean isEnableSticker() {
		if (mCamera != null) {
			return mCamera.isEnableSticker();
		}

		return false;
	}

	public void setEnableSticker(boolean enable) {
		if (mCamera != null) {
			mCamera.setEnableSticker(enable);
		}
	}

	public boolean isEnableEyeFilter() {
		if (mCamera != null) {
			return mCamera.isEnableEyeFilter();
		}
		return false;
	}

	public void setEnableEyeFilter(boolean enable) {
		if (mCamera != null) {
			mCamera.setEnableEyeFilter(enable);
		}
	}

	public boolean isEnableFaceDeformFilter() {
		if (mCamera != null) {
			return mCamera.isEnableFaceDeformFilter();
		}
		return false;
	}

	public void setEnableFaceDeformFilter(boolean enable) {
		if (mCamera != null) {
			mCamera.setEnableFaceDeformFilter(enable);
		}
	}
}
