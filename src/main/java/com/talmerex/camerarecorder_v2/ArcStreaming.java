/*
 * Combines a frame renderer (ArcRender) and a native recorder (RecordJNI) behind one process-wide
 * instance that previews camera or pushed frames, encodes them, and sends them to an MP4 file, a
 * live stream, or both. validate must run first: it generates the module config file, creates the
 * recorder, renderer and filter controller once, then reads license-gated feature flags from the
 * recorder and pushes them into the renderer. A session then configures video, clip and audio
 * info, calls initMediaSource, and then startRecord or startLiveStreaming. It ends with the stop
 * calls, deInitMediaSource or releaseStreaming. Most methods forward to the renderer or recorder
 * and return -1, 0, null or nothing when that object has not been created. Error 40041 marks a
 * feature that the license flags have left off.
 */
package com.talmerex.camerarecorder_v2;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.Log;
import android.view.Surface;

import com.talmerex.camerarecorder.CameraTypes;
import com.talmerex.camerarecorder.NotifyListener;
import com.talmerex.camerarecorder.RecordJNI;
import com.talmerex.camerarecorder.util.ModuleManager;

import java.io.File;
import java.util.ArrayList;

public class ArcStreaming
{
    private static final String TAG = "ArcStreaming";
	/**
	 * Recorder config key: bringToBackground writes 1 and bringToFront writes 0 under it.
	 */
	private static final int  RECORDER_APPLICATION_TO_BACKGROUND = 0x90000002;
	/**
	 * Recorder config key under which setPublishDelayedTime forwards its value unchanged.
	 */
	private static final int  CFG_PUBLISH_DELAYED_TIME = 0x33000003;

    private Context mContext = null;

	private ArcRender mArcRender = null;
	private RecordJNI mMediaRecorder = null;

	private ArcFiltersControllerEx mFilterController = null;

    private ModuleManager mModuleMgr = null;
    /**
     * validate hands this name to ModuleManager, and initMediaSource appends it to the app's files
     * directory to form the path passed to the recorder.
     */
    private final String mPluginFileNameString = "RecordPlugin.ini";

    // license
    private String mAccessKey = null;
    private String mAccessSecret = null;
    private String mAppKey = null;

    private int mConfigRecorderMP4Mode = 0;  // (0,0)--0,(1,0)--1,(0,1)--2,(1,1)--3
    /**
     * Raised only by checkLicense; it gates startLiveStreaming and initMediaSource and reaches the
     * renderer through setEnableRecorder.
     */
    private boolean mConfigLiveStreamEnabled = false;
    /**
     * Raised only by checkLicense; it gates startRecord and initMediaSource and reaches the
     * renderer through setEnableSaveToMP4.
     */
    private boolean mConfigRecordFileEnabled = false;
    /**
     * checkLicense sets it from the recorder's text value; empty or unrecognized text leaves the
     * current mode in place.
     */
    private int mConfigLiveChatMode = 0; // 0, 1, 2, 3


    /**
     * Each of these five flags starts false, is only ever set true by checkLicense, and is copied
     * into the renderer there.
     */
    private boolean mConfigFaceBeautyEnabled = false;
    private boolean mConfigFaceContourEnabled = false;
    private boolean mConfigStickerEnabled = false;
    private boolean mConfigEyeFilterEnabled = false;
    private boolean mConfigFaceDeformFilterEnabled = false;

    private ArcStreaming()
    {

    }
    static private ArcStreaming mArcStreaming = null;
    /**
     * Creates the instance lazily; the second null test inside the lock stops two threads that
     * both saw null from building two instances.
     */
    static public ArcStreaming getInstance()
    {
        if (mArcStreaming == null)
        {
            synchronized (ArcStreaming.class)
            {
                if (mArcStreaming == null)
                {
                    mArcStreaming = new ArcStreaming();
                }
            }
        }

        return mArcStreaming;
    }

    /**
     * Does nothing when context is null. Repeated calls replace the context and credentials and
     * rerun the license checks, but each component is built only on the first call.
     */
    public void  validate(Context context, final String accessKey, final String accessSecret, final String appKey)
    {
        if(context != null)
        {
            mContext = context;
            mAccessKey = accessKey;
            mAccessSecret = accessSecret;
            mAppKey = appKey;

            if(mModuleMgr == null)
            {
                mModuleMgr = new ModuleManager();
                mModuleMgr.GenerateConfigFile(context, mPluginFileNameString);
            }

            if (mMediaRecorder == null)
            {
                mMediaRecorder = new RecordJNI();
            }

            if (mArcRender == null)
            {
                mArcRender = new ArcRender(mContext);
            }

            // The filter controller wraps the renderer, so it can only be built after the renderer
            // exists.
            if(mArcRender != null && mFilterController == null)
			{
				mFilterController = new ArcFiltersControllerEx(mArcRender);
			}

            if(mMediaRecorder != null)
            {
                // Credentials go to the recorder before its license state is queried.
                mMediaRecorder.validate(context, accessKey, accessSecret, appKey);

                int ret = mMediaRecorder.jniLicense();
                // The hundreds part of the license result is the app right: for example ret 100
                // gives 1 and ret 205 gives 2. Only 2 skips loading the logo.
                int appRight = ret/100;
                if (appRight != 2)
                {
                    InitLogo();
                }
            }

            // checkLicense dereferences both the recorder and the renderer without a null test;
            // both are guaranteed here because they were created above.
            checkLicense();
            checkFaceProcessExist();

        }
    }

    public void setRotation(int rotateDegree)
    {
        if (mArcRender != null)
        {
            mArcRender.setRotation(rotateDegree);
        }
    }


    /**
     *  录制时长
     */
    public long GetRecordTime()
    {
        // Requires validate first. Long.parseLong throws NumberFormatException when the recorder's
        // text is null or not a plain integer.
        String strValue = mMediaRecorder.jniGetConfig(CameraTypes.CFG_GET_RECORD_TIME);
        long time = Long.parseLong(strValue);

        return time;
    }

	/**
	 *  设置预览的surface对象
	 */
	public int setPreviewSurface(Surface surface, int previewWidth, int previewHeight)
	{
		if(mArcRender != null)
		{
			return mArcRender.setPreviewSurface(surface, previewWidth, previewHeight);
		}

		return -1;
	}

    public ArcRender getArcRender()
    {
        return mArcRender;
    }

	/**
	 *  设置摄像头朝向
	 */
	public void setFacingType(int facingType)
	{
		if(mArcRender != null)
		{
			mArcRender.setCameraFacingType(facingType);
		}
	}

	/**
	 *  设置预览源类型
	 */
    public void setSourceType(int sourceType)
    {
        if (mArcRender != null)
        {
            mArcRender.setSourceType(sourceType);
        }
    }


	/**
	 *  设置第一帧渲染回调
	 */
	public int setFirstFrameListener(ArcFirstFrameCallBack listener)
	{
		if(mArcRender != null)
		{
			mArcRender.setFirstFrameListener(listener);
			return  0;
		}
        return -1;
	}

	/**
     *  @param  previewEnable false - 不预览，true - 预览
	 */
	public void setPreviewEnable(boolean previewEnable)
	{
		if(mArcRender != null)
		{
			mArcRender.setPreviewEnable(previewEnable);
		}
	}

	public int sendVideoFrame(final ArcVFrame videoFrame)
	{
		if(mArcRender != null)
		{
			return mArcRender.sendVideoFrame(videoFrame);
		}

		return -1;
	}

	/**
	 * The value is computed by checkLicense from the two feature flags.
	 */
	private int getRecordMode()
    {
        /**
         * 0x00000000   -- nothing(不录制，不直播)
         * 0x00000001   --- record to mp4 file(录制)
         * 0x00000002   --- live streaming(直播)
         * 0x00000003   --- record to mp4 file and live streaming(录制并且直播)
         */
		return mConfigRecorderMP4Mode;
    }

    /**
     * Returns the live-stream flag.
     */
    private boolean isEnableRecorder()
    {
        return  mConfigLiveStreamEnabled;
    }

    private boolean isEnableSaveToFile()
    {
        return mConfigRecordFileEnabled;
    }
	
	private boolean isEnableFaceBeauty()
    {
        return  mConfigFaceBeautyEnabled;
    }
	
	private boolean isEnableFaceContour()
    {
        return  mConfigFaceContourEnabled;
    }
	
	private boolean isEnableSticker()
    {
        return  mConfigStickerEnabled;
    }
	
	private boolean isEnableEyeFilter()
    {
        return  mConfigEyeFilterEnabled;
    }
	
	private boolean isEnableFaceDeformFilter()
    {
        return  mConfigFaceDeformFilterEnabled;
    }

	public ArcFiltersControllerEx getFiltersController()
	{
		return mFilterController;
	}


	private void enableMirrorFramePreview(int cameraType, boolean flag)
	{
		if(mArcRender != null)
		{
			mArcRender.enableMirrorFramePreview(cameraType, flag);
		}
	}

	/**
	 *  编码尺寸
	 */
	public ArrayList<ArcSize> getSupportEncodeResolutions()
	{
		if(mArcRender != null)
		{
			return mArcRender.getLiveRecordEncodeResolutions();
		}

		return null;
	}

	private int initEncoder()
	{
		if(mArcRender != null)
		{
		   return mArcRender.initEncoder();
		}

		return -1;
	}

	private void uninitEncoder()
	{
		if(mArcRender != null)
		{
			mArcRender.uninitEncoder();
		}
	}



	/**
	 * Passes every argument to the recorder unchanged and returns its code, or -1 when there is no
	 * recorder.
	 */
	public int setClipInfo(int dwFileType, int dwDuration, int dwWidth, int dwHeight, int dwBitrate, int dwIntervalTime, boolean bHasAudio, boolean bHasVideo)
	{
		if(mMediaRecorder != null)
        {
            return mMediaRecorder.jniSetClipInfo( dwFileType,  dwDuration,  dwWidth,  dwHeight, dwBitrate, dwIntervalTime,  bHasAudio,   bHasVideo);

        }
		return -1;
	}

	public int setAudioInfo(int dwAudioType, int dwDuration, int dwChannel, int dwBitsPerSample, int dwBlockAlign, int dwSamplingRate, int dwBitrate)
	{
		if(mMediaRecorder != null)
        {
            return mMediaRecorder.jniSetAudioInfo(dwAudioType,  dwDuration,  dwChannel,  dwBitsPerSample, dwBlockAlign, dwSamplingRate,  dwBitrate);
        }

		return -1;
	}

	public int setVideoInfo(int dwVideoType, int dwDuration, int dwPicWidth, int dwPicHeight, int iFPS, int dwBitrate, int dwRotationDegree)
	{
        int ret = -1;
		if(mArcRender != null)
		{
			// The renderer's encoder parameters are set before the recorder's. Any renderer result
			// other than 0 or 0x1001 returns at once and the recorder is never configured.
			ret = mArcRender.setLiveRecordEncodeParams( dwPicWidth,  dwPicHeight,  iFPS,  dwBitrate);
			if (ret != 0 &&  ret != 0x1001)
            {
                return ret;
            }
		}

        // Without a renderer the recorder is still configured. The method's result is always the
        // recorder's code, or -1 when there is no recorder.
        if(mMediaRecorder != null)
        {
            ret = mMediaRecorder.jniSetVideoInfo( dwVideoType,  dwDuration,  dwPicWidth, dwPicHeight,  iFPS,  dwBitrate, dwRotationDegree);
        }
        else
        {
            ret = -1;
        }

		return ret;
	}
    public void bringToBackground()
    {
        if(mMediaRecorder != null)
        {
            mMediaRecorder.jniSetConfig(RECORDER_APPLICATION_TO_BACKGROUND, 1);
        }
    }
    public void bringToFront()
    {
        if(mMediaRecorder != null)
        {
            mMediaRecorder.jniSetConfig(RECORDER_APPLICATION_TO_BACKGROUND, 0);
        }
    }





	/**
     * 设置水印
     */
	public void setWaterMark(final Bitmap logoImage,final Rect rect)
	{
		if(mArcRender != null)
		{
			mArcRender.setWaterMark(logoImage, rect);
		}
	}

    // 设置水印
    public void setWaterMark(final Bitmap logoImage, int pos) {
	    // pos is passed to the renderer unchanged.
	    if (mArcRender != null) {
	        mArcRender.setWaterMark(logoImage, pos);
        }
    }

    private boolean isScreenLandScape()
    {
        // Requires validate to have set the context. Any orientation other than landscape,
        // including undefined, counts as portrait.
        Configuration configuration = mContext.getResources().getConfiguration();
        int ori = configuration.orientation;
        if (ori == Configuration.ORIENTATION_LANDSCAPE)
        {
            return true;
        }
        else if (ori == Configuration.ORIENTATION_PORTRAIT)
        {
            return false;
        }
        return false;
    }
    private void InitLogo()
    {
        // Passes a fixed-size buffer to the recorder and decodes its full length as an image.
        // BitmapFactory returns null for undecodable bytes, and that result goes to the renderer
        // as-is. Whether the logo is drawn is decided later in initMediaSource through
        // enableWaterMarkLogo.
        if(mMediaRecorder != null && mArcRender != null)
        {
            byte[] logoInfo = new byte[3849];
            mMediaRecorder.jniGetLogoData(logoInfo);
            Log.d(TAG, "[android] logo 1547 InitLogo");

            Bitmap bitmap = BitmapFactory.decodeByteArray(logoInfo, 0, logoInfo.length);

            mArcRender.setWaterMarkLogo(bitmap, 5);
        }
    }

    // 证书检查
    private void checkLicense()
    {
        // All eight values are read before any flag changes. A feature is enabled only when its
        // text is exactly "1"; null, empty or any other text leaves the flag as it was.
        String localHasRecorderFun = mMediaRecorder.jniGetConfig(0x00002BC2);
        String localVerCheck = mMediaRecorder.jniGetConfig(0x00002BC1);
        String localLiveChat = mMediaRecorder.jniGetConfig(0x00002B61);
        String enableBeauty = mMediaRecorder.jniGetConfig(0x00002C25);
        String enableFaceContour = mMediaRecorder.jniGetConfig(0x00002C26);
        String enableSticker = mMediaRecorder.jniGetConfig(0x00002C27);
        String enableEyeFilter = mMediaRecorder.jniGetConfig(0x00002C89);
        String enableFaceDeformFilter = mMediaRecorder.jniGetConfig(0x00002C8A);

        if (!TextUtils.isEmpty(localHasRecorderFun) && localHasRecorderFun != null && localHasRecorderFun.equals("1"))
        {
            mConfigLiveStreamEnabled = true;
        }
        if (!TextUtils.isEmpty(localVerCheck) && localVerCheck != null && localVerCheck.equals("1"))
        {
            mConfigRecordFileEnabled = true;
        }
	
	   if(!TextUtils.isEmpty(enableBeauty) && enableBeauty != null && enableBeauty.equals("1"))
        {
            mConfigFaceBeautyEnabled = true;
        }
		if(!TextUtils.isEmpty(enableFaceContour) && enableFaceContour != null && enableFaceContour.equals("1"))
        {
            mConfigFaceContourEnabled = true;
        }
		if(!TextUtils.isEmpty(enableSticker) && enableSticker != null && enableSticker.equals("1"))
        {
            mConfigStickerEnabled = true;
        }
		if(!TextUtils.isEmpty(enableEyeFilter) && enableEyeFilter != null && enableEyeFilter.equals("1"))
        {
            mConfigEyeFilterEnabled = true;
        }
		if(!TextUtils.isEmpty(enableFaceDeformFilter) && enableFaceDeformFilter != null && enableFaceDeformFilter.equals("1"))
        {
            mConfigFaceDeformFilterEnabled = true;
        }

        // "0", "1" and "2" map to the same numbers, and one further recognized text maps to 3; any
        // other non-empty text is ignored.
        if (!TextUtils.isEmpty(localLiveChat))
        {
            if (localLiveChat.equals("0"))
            {
                mConfigLiveChatMode = 0;
            }
            else if (localLiveChat.equals("1"))
            {
                mConfigLiveChatMode = 1;
            }
            else if (localLiveChat.equals("2"))
            {
                mConfigLiveChatMode = 2;
            }
            else if (localLiveChat.equals("agora"))
            {
                mConfigLiveChatMode = 3;
            }
        }

        // The four branches cover every combination of the two flags, so the mode is always
        // reassigned. For example, file on and stream off gives 1.
        if (mConfigRecordFileEnabled && mConfigLiveStreamEnabled)
        {
            mConfigRecorderMP4Mode = 3; //"直播+录制";
        }
        else if (mConfigRecordFileEnabled && !mConfigLiveStreamEnabled )
        {
            mConfigRecorderMP4Mode = 1;  //"仅录制";
        }
        else if(!mConfigRecordFileEnabled && mConfigLiveStreamEnabled)
        {
            mConfigRecorderMP4Mode = 2;  //仅直播
        }
        else if(!mConfigRecordFileEnabled && !mConfigLiveStreamEnabled)
        {
            mConfigRecorderMP4Mode = 0;  // "nothing";
        }

        // The renderer is certain to exist here because validate creates it before calling this
        // method.
        mArcRender.setEnableRecorder(mConfigLiveStreamEnabled);
        mArcRender.setEnableSaveToMP4(mConfigRecordFileEnabled);
        mArcRender.setEnableFaceBeauty(mConfigFaceBeautyEnabled);
		mArcRender.setEnableFaceContour(mConfigFaceContourEnabled);
        mArcRender.setEnableSticker(mConfigStickerEnabled);
        mArcRender.setEnableEyeFilter(mConfigEyeFilterEnabled);
		mArcRender.setEnableFaceDeformFilter(mConfigFaceDeformFilterEnabled);
    }
	
	
	public int initMediaSource()
	{
        Log.d(TAG, "[android] init");
		int result = -1;

		if(mArcRender != null)
		{
            // The encoder is initialized first; any nonzero code returns before the recorder is
            // touched, so no license or native init happens.
            result = mArcRender.initEncoder();
			if(result != 0)
			{
				return result;
			}
		}

        if(mMediaRecorder != null && mArcRender != null)
        {
            // Gives the recorder the renderer's codec object before the native media source is
            // initialized.
            mMediaRecorder.jniSetMediaCodec(mArcRender.getArcMediaCodec());

            // The path is built as files dir, a slash if missing, then the plugin file name, for
            // example "<filesDir>/RecordPlugin.ini".
            String  pluginsDirString = mContext.getFilesDir().getAbsolutePath();
            if (!pluginsDirString.endsWith("/"))
            {
                pluginsDirString += "/";
            }
            pluginsDirString += mPluginFileNameString;

            int ret = 0;
            ret = mMediaRecorder.jniLicense();

            // The license result is split into an app right and a local code. For ret 205:
            // appRight 2 and localRet 5, so result becomes 40005. For ret 200, result stays 0.
            int appRight = ret/100;
            int localRet = ret % 100;
            result = 0;
            if(localRet != 0)
            {
               result = 40000 + localRet;
            }
            Log.d(TAG, "[android]ret = " + ret + " appRight = " + appRight + "result = " + result);
            // With app right 1 the method only logs; no native init runs, and result keeps its
            // license-derived value. For example, ret 100 returns 0.
            if(appRight == 1)
            {
                Log.d(TAG, "[android] 禁止运行");
            }
            else if (mConfigLiveStreamEnabled == false &&  mConfigRecordFileEnabled == false)
            {
                // With both features off, the result is the same 40041 that startRecord and
                // startLiveStreaming return.
                result = 40041;
            }
            else
            {
                // Native init runs only with an app right other than 1 and at least one feature
                // enabled.
                int recorderRet =  mMediaRecorder.jniInitMediaSource(pluginsDirString);
                if(recorderRet == 0)
                {
                    // The logo is removed only when native init succeeded and the app right is 2.
                    // A nonzero local code still comes back: for ret 205 a successful init returns
                    // 40005 with no logo.
                    if (appRight == 2)
                    {
                        Log.d(TAG, "[android] logo 去水印");
                        mArcRender.enableWaterMarkLogo(false);
                    }
                    else
                    {
                        Log.d(TAG, "[android] logo 加水印");
                        mArcRender.enableWaterMarkLogo(true);
                    }
                }
                else
                {
                    // A failed native init replaces the license-derived result with the recorder's
                    // code.
                    result = recorderRet;
                }
            }
        }
        else
        {
            result = -1;
        }
		return result;
	}
	
	public int startRecord(String folder, String fileName)
	{
		int result = 0;

        // The license flag is tested first, so 40041 is returned even when validate never ran.
        if (!mConfigRecordFileEnabled)
        {
            result = 40041;
        }
        else if(mMediaRecorder != null && mArcRender != null)
        {
            // folder must be non-null, because endsWith runs before checkMP4FilePath tests for
            // null.
            if (!folder.endsWith("/"))
            {
                folder += "/";
            }

            // checkMP4FilePath returns 2 for an empty folder and 4098 when the MP4 already exists.
            // The recorder starts only on 0, and the renderer starts only when the recorder
            // accepted.
            result = checkMP4FilePath(folder, fileName);
            if(result == 0)
            {
               result = mMediaRecorder.jniStartRecord(folder, fileName);
            }

            if(result == 0)
            {
                mArcRender.startRecord();
            }
        }

		return  result;
	}
	
	/**
	 * Stops only the recorder and always returns 0; the renderer is stopped in deInitMediaSource
	 * and releaseStreaming.
	 */
	public int stopRecord()
	{
        if(mMediaRecorder != null)
        {
            mMediaRecorder.jniStopRecord();
        }

		return 0;
	}

	public int startLiveStreaming(String url)
	{
		int result = 0;
        if (!mConfigLiveStreamEnabled)
        {
            result = 40041;
        }
        else if (mMediaRecorder != null && mArcRender != null)
        {
            // The URL goes to the recorder unchanged, and the renderer starts only when the
            // recorder returns 0.
            result = mMediaRecorder.jniStartLiveStreaming(url );
            if(result == 0)
            {
                mArcRender.startRecord();
            }

        }
		   
		return  result;
	}
	
	public int stopLiveStreaming()
	{
        if(mMediaRecorder != null)
        {
            mMediaRecorder.jniStopLiveStreaming();
        }

		return 0;
	}
	
	public int deInitMediaSource()
	{
        // The recorder is deinitialized before the renderer stops and releases its encoder; the
        // method always returns 0.
        if(mMediaRecorder != null )
        {
            mMediaRecorder.jniDeInitMediaSource();
        }

        if(mArcRender != null)
        {
            mArcRender.stopRecord();
            mArcRender.uninitEncoder();
        }

		return 0;
	}

	public void pauseRecord()
	{
        // Both objects must exist, or nothing is paused. The renderer is paused before the
        // recorder.
        if(mArcRender != null && mMediaRecorder != null)
        {
            mArcRender.pauseRecord();
            mMediaRecorder.jniPause();
        }
	}

	public void resumeRecord()
	{
		// Resumes in the same order as pauseRecord: renderer first, then recorder.
		if(mArcRender != null && mMediaRecorder != null)
		{
			mArcRender.resumeRecord();
            mMediaRecorder.jniResume();
		}
	}
	
	public boolean  releaseStreaming()
	{
		// 跟startRecord的顺序刚好相反

        if(mMediaRecorder != null)
        {
           stopRecord();

           stopLiveStreaming();

           deInitMediaSource();
        }

        boolean  result = true;
        // The renderer is stopped before releaseRecord, so it is released even without a recorder.
        // The result is true when there is no renderer; otherwise it is releaseRecord's value.
        if(mArcRender != null)
        {
            mArcRender.stopRecord();
           result =  mArcRender.releaseRecord();
        }

		return result;
	}

	public void setNotifyListener(NotifyListener notifyListener)
	{
		// No null test here, so validate must run first.
		mMediaRecorder.setNotifyListener(notifyListener);
	}

	public void enableBlackFrame(boolean enable)
	{
        if(mArcRender != null)
        {
            mArcRender.enableBlackFrame(enable);
        }
	}

    public int enableAudioMute(boolean bMute)
    {
        if(mMediaRecorder != null)
        {
            // Returns the recorder's code for the mute change, or -1 when there is no recorder.
            return mMediaRecorder.jniSetAudioState(bMute);
        }

        return -1;
    }


    public int enableFaceBeauty(boolean enable)
    {
        if(mArcRender != null)
        {
           // Returns the renderer's code, or -1 when there is no renderer.
           return mArcRender.enableFaceBeauty(enable);

        }

        return -1;
    }
	
	public int enableFaceContour(boolean enable, String strInitPath)
    {
        if(mArcRender != null)
        {
           return mArcRender.enableFaceContour(enable, strInitPath);

        }

        return -1;
    }

    public int getFaceBrightLevel()
    {
        // Reports 0 when there is no renderer, which matches a level of zero.
        if(mArcRender != null)
        {
            return mArcRender.getFaceBrightLevel();
        }

        return 0;
    }

    public void setFaceBrightLevel(int level)
    {
        if(mArcRender != null)
        {
            mArcRender.setFaceBrightLevel(level);
        }
    }

    public int getFaceSkinSoftenLevel()
    {
        // Like the bright level, this reports 0 when there is no renderer.
        if(mArcRender != null)
        {
            return mArcRender.getFaceSkinSoftenLevel();

        }
        return 0;
    }

    public void setFaceSkinSoftenLevel(int softenLevel)
    {
        if(mArcRender != null)
        {
            mArcRender.setFaceSkinSoftenLevel(softenLevel);
        }
    }


	/**
	 *  获取检测到的人脸数量
	 */
	private int getDetectedFaceCount()
	{
		// Reports 0 faces when there is no renderer.
		if(mArcRender != null)
		{
			return mArcRender.getDetectedFaceCount();
		}

		return 0;
	}


	/**
	 *  获取检测到的人脸方向值
	 */
	private int[] getFaceOrientationValues()
	{
		if(mArcRender != null)
		{
			return mArcRender.getFaceOrientationValues();
		}

		return null;
	}

	private boolean supportFaceProcess()
	{
        return false;
	}

	public void surfaceChanged(int surfaceWidth, int surfaceHeight)
	{
		if(mArcRender != null)
		{
			mArcRender.surfaceChanged(surfaceWidth, surfaceHeight);
		}
	}

	public void surfaceDestory()
	{
		if(mArcRender != null)
		{
			mArcRender.surfaceDestory();
		}
	}


	private void checkFaceProcessExist()
	{
		// Builds the library path from the app data directory. For example, data dir "/d" gives
		// "/d/lib/libArcSoftSpotlight.so".
		String strLibsDir = mContext.getApplicationInfo().dataDir;
		if(!strLibsDir.endsWith("/"))
		{
			strLibsDir += "/";
		}
		strLibsDir += "lib/";

		if(!strLibsDir.endsWith("/"))
		{
			strLibsDir += "/";
		}

		String libArcSoftSpotlightPath = strLibsDir + "libArcSoftSpotlight.so";
		boolean ret = fileIsExists(libArcSoftSpotlightPath);
		if(!ret)
		{
		}
	}


	private boolean fileIsExists(String pathString)
	{
		// Any exception, including a null path rejected by the File constructor or a denied
		// existence check, is reported as false.
		try
		{
			File f = new File(pathString);
			if (!f.exists())
			{
				return false;
			}
		}
		catch (Exception e)
		{
			return false;
		}
		return true;
	}

	private int checkMP4FilePath(String folder, String fileName)
	{
		int result = 0;

		// Code 2 covers both a null and an empty folder.
		if (folder == null || folder.isEmpty())
		{
			result = 2;
		}
		else
		{
			boolean bExist = true;
			File file = new File(folder);
			// File.mkdir creates only the last path level, and its result is ignored; a failure
			// shows up later through the recorder's start code.
			if(!file.exists() )
			{
				if(!file.isDirectory())
				{
					file.mkdir();
				}
			}
			else
			{
				if(!file.isDirectory())
				{
					file.mkdir();
				}
			}

			// The name gets ".mp4" added. For example, folder "rec/" and name "clip" give
			// "rec/clip.mp4", which yields 4098 when that file exists.
			String fileAbPathString = folder ;
			if(!folder.endsWith("/"))
			{
				fileAbPathString +=  "/" ;
			}
			fileAbPathString += fileName + ".mp4" ;

			bExist = fileIsExists(fileAbPathString);

			// the target mp4 file already exists
			if (bExist)
			{
				result = 4098;
			}
		}

		return result;
	}


	public int setFrameSink(ArcFrameSinkBase frameSink)
	{
		// Returns 0 once the sink is handed to the renderer, or -1 when there is no renderer.
		if(mArcRender != null)
		{
			mArcRender.setFrameSink(frameSink);
            return  0;
		}

        return -1;
	}


    /**
     * 设置发布延时时间
     */
    public void setPublishDelayedTime(int timeDelayed) {
        // Does nothing before validate has created the recorder.
        if (mMediaRecorder != null) {
            mMediaRecorder.jniSetConfig(CFG_PUBLISH_DELAYED_TIME, timeDelayed);
        }
    }
}
