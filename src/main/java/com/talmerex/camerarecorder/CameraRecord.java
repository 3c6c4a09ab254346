/*
 * Ties a camera manager, a native recorder and an optional live-chat session together behind one
 * object. Most public methods forward to one of these parts and do nothing, or return a fixed
 * fallback, when the needed part is missing. The constructor refuses to build once the configured
 * expiry has passed, then creates the camera manager, the recorder and the filter controller; none
 * of them is reassigned afterwards. validate() licenses the recorder and reads its feature
 * switches into the mConfig fields, which later gate initRecorder() and the live-chat calls. A
 * surface view must be handed in through setCameraSurfaceView() before configuration, facing and
 * watermark calls have any effect. Recording uses SetMP4Path() or a port before initRecorder(),
 * then startRecord() and stopRecord(), and stopRecord() clears the stored path.
 */
package com.talmerex.camerarecorder;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.hardware.Camera;
import android.text.TextUtils;
import android.util.Log;
import android.view.SurfaceView;

import com.talmerex.camerarecorder.util.ModuleManager;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CameraRecord {
    private final static String FileName = "AcmeRecordMP4";

    /**
     * Native config key that bringToBackground() sets to 1 and bringToFront() sets back to 0;
     * initRecorder() uses the key one below it to pass the live-chat mode.
     */
    private static final int RECORDER_APPLICATION_TO_BACKGROUND = -1879048190;
    private static final String TAG = "CameraRecord";
    /**
     * Name of the plugin config file that validate() has the module manager generate, and that
     * initRecorder() joins onto the app's files directory.
     */
    private final String mPluginFileNameString = "RecordPlugin.ini";


    /**
     * Starts as the constructor's context and may be replaced by validate(); it builds new
     * live-chat objects and resolves the data and files directories.
     */
    private Context                 mContext = null;
    private CameraManager           mCameraManager = null;
    private ModuleManager           mModuleMgr = null;
    /**
     * Native recorder; every recording, license and native configuration call goes through it.
     */
    private RecordJNI               mMediaRecorder = null;
    /**
     * Created on demand by createLiveChat() or an audience joinLiveChat(). stopLiveChat() and
     * leaveLiveChat() set it back to null, so each new session gets a fresh object.
     */
    private LiveChatJNI             mMediaLiveChat = null;
    private CameraSurfaceView       mCameraSurfaceView = null;
    /**
     * Listener supplied by the app. Live-chat events reach it only through
     * mCameraRecordLiveChatListener, which forwards to whatever this field holds at the time.
     */
    private LiveChatListener        mLiveChatListener = null;
    private ArcFiltersController    mFilterController = null;

    /**
     * Kept by validate() only when no live-chat object exists yet, so that a session created later
     * can be validated with them.
     */
    private String                  mAccessKey = null;
    private String                  mAccessSecret = null;
    private String                  mAppKey = null;

    /**
     * Derived in checkLicense(): 0 none, 1 save to file only, 2 recording only, 3 both.
     */
    private int                     mConfigRecorderMP4Mode = 0;
    /**
     * Switches filled by checkLicense(). Code here only ever sets them to true, so a later
     * validate() cannot turn one off.
     */
    private boolean                 mConfigRecorderEnabled = false;
    private boolean                 mConfigSaveToMp4Enabled = false;
    /**
     * 0 means live chat is off and makes createLiveChat() and joinLiveChat() return 40043; the
     * other values 1 to 3 come from checkLicense().
     */
    private int                     mConfigLiveChatMode = 0;
    private boolean                 mConfigFaceBeautyEnabled = false;
    private boolean                 mConfigFaceContourEnabled = false;
    private boolean                 mConfigStickerEnabled = false;
    private boolean                 mConfigEyeFilterEnabled = false;
    private boolean                 mConfigFaceDeformFilterEnabled = false;
    
    /**
     * Bitrate last passed to setVideoInfo() while the recorder existed.
     */
    private long             mdwBitrate = 0;
    
    
    /**
     * Folder set by SetMP4Path(), always ending in a slash; the bare file name goes in
     * m_strFileName, and stopRecord() clears both.
     */
    private String m_strMP4Path = null;
    private String m_strFileName = null;

    public CameraRecord(Context context){
        // The expiry check runs first, so an expired build throws before any camera or native
        // object is created.
        boolean bHasAuthority = checkAuthority();
        if (!bHasAuthority) {
            throw new SecurityException("Acme: your license has already expired! please contact us for renewing!");
        }

        mCameraManager = new CameraManager(context);
        mMediaRecorder = new RecordJNI();
        // The filter controller is built on this camera manager, so the manager has to be created
        // before it.
        mFilterController = new ArcFiltersController(mCameraManager);
        // The context must be stored before checkFaceProcessExist(), which reads the application
        // data directory through it.
        mContext = context;

        checkFaceProcessExist();
    }

    /**
     * Returns true when expiry is turned off, or when now is before the configured day. The day is
     * packed as an integer YYYYMMDD and split into year, month and day with /10000, (/100)%100 and
     * %100. A parse failure leaves the result false, so the constructor then throws.
     */
    @SuppressLint("SimpleDateFormat")
    private  boolean checkAuthority() {
        boolean bNotExpire = false;
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");

        if (!CustomCfg.bExpires)
            bNotExpire = true;
        else {
            try {
                Date nextDate = df.parse(String.valueOf(CustomCfg.iExpireDate / 10000) + "-"
                        + (CustomCfg.iExpireDate / 100) % 100 + "-" + CustomCfg.iExpireDate % 100);

                Date curDate = new Date(System.currentTimeMillis());

                // before() is strict and the parsed day starts at midnight, so on the expiry day
                // itself the check already fails.
                bNotExpire = curDate.before(nextDate);
                if (bNotExpire) {
                    Log.d(TAG, "have authority");
                } else {
                    Log.d(TAG, "did not  have authority");
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        return bNotExpire;
    }

    // Disables face processing when the native face library is not installed
    private void checkFaceProcessExist(){
        // Builds the path to a lib folder under the app's data directory, adding a slash only
        // where one is missing. A missing library turns off the shared static switch in CustomCfg;
        // nothing here turns it back on.
        String strLibsDir = mContext.getApplicationInfo().dataDir;
        if(!strLibsDir.endsWith("/")){
            strLibsDir += "/";
        }

        strLibsDir += "lib/";
        if(!strLibsDir.endsWith("/")){
            strLibsDir += "/";
        }
        
        String libArcSoftSpotlightPath = strLibsDir + "libArcSoftSpotlight.so";
        if (!fileIsExists(libArcSoftSpotlightPath)) {
            CustomCfg.bEnableFaceProcess = false;
        }
    }
    
    /**
     * Returns true only when the path exists, whether it is a file or a folder; any exception from
     * File, such as a null path, gives false.
     */
    public boolean fileIsExists(String strFile){
        try{
            File f=new File(strFile);
            if(f.exists()){
                return true;
            }
        }catch (Exception e) {
            return false;
        }
        return false;
    }

    /**
     * Return values cached by checkLicense(); before validate() they are all false or 0.
     */
    public int getRecordMode(){
        return mConfigRecorderMP4Mode;
    }

    public boolean isEnableRecorder(){
        return mConfigRecorderEnabled;
    }

    public boolean isEnableSaveToFile(){
        return mConfigSaveToMp4Enabled;
    }

    public boolean isEnableFaceBeauty(){
        return mConfigFaceBeautyEnabled;
    }
    
    public boolean isEnableFaceContour(){
        return mConfigFaceContourEnabled;
    }
    
    public boolean isEnableSticker(){
        return mConfigStickerEnabled;
    }
    
    public boolean isEnableEyeFilter(){
        return mConfigEyeFilterEnabled;
    }
    
    public boolean isEnableFaceDeformFilter(){
        return mConfigFaceDeformFilterEnabled;
    }

    public int getLiveChatMode(){
        return mConfigLiveChatMode;
    }
    /**
     * @param strFolderPath MP4文件保存的路径
     * @param strFileName   MP4文件的名称
     * @return int 0: 成功，2: 目录路径为空，4098: 文件已存在。
     */
    public int SetMP4Path(String strFolderPath, String strFileName) {
        // A null or empty folder is rejected before anything touches the file system.
        if (strFolderPath == null || strFolderPath.isEmpty()) {
            return CameraTypes.MEDIA_ERR_INVALID_PARAM;
        } else {
            int result = 0;
            File file = new File(strFolderPath);
            // mkdir() is tried when the folder is missing or the path is not a directory. It
            // creates one level only, and its result is not checked.
            if (!file.exists()) {
                if (!file.isDirectory()) {
                    file.mkdir();
                }
            } else if (!file.isDirectory()) {
                file.mkdir();
            }

            // The stored folder always ends in a slash. For example "/data/rec" and "clip" give
            // "/data/rec/clip.mp4" for the existence check.
            if (!strFolderPath.endsWith("/")) {
                m_strMP4Path = strFolderPath + "/";
            } else {
                m_strMP4Path = strFolderPath;
            }

            String fileAbPathString = m_strMP4Path + strFileName + ".mp4";
            // An existing file is only a warning: the folder and name are still stored, and the
            // warning code is returned instead of 0.
            if (fileIsExists(fileAbPathString)) {
                result = CameraTypes.MEDIA_RECORDER_WARN_FILE_EXIST;
            }

            m_strFileName = strFileName;
            return result;
        }
    }


    public CameraManager getCameraManager(){
        return mCameraManager;
    }
    
    public ArcFiltersController getFiltersController(){
        return mFilterController;
    }
    
    public RecordJNI getMediaRecorder(){
        return mMediaRecorder;
    }
    
    /**
     * The config reaches the surface view and manager first, but only when a surface view is set;
     * it is passed to openCamera() either way.
     */
    public int openCamera(CameraConfig cameraConfig){
        if(mCameraManager != null){
            setCameraConfig(cameraConfig);
            return mCameraManager.openCamera(cameraConfig);
        }
        
        return -1;
    }
    
    public boolean releaseRecord(){
        // Without a manager this reports false instead of calling anything.
        return mCameraManager != null ? mCameraManager.releaseRecord() : false;
    }
    
    /**
     * Needs both the manager and a surface view. The view learns the new facing before the camera
     * switches, and the result comes from the manager.
     */
    public boolean switchCameraFacing(int iFacingType){
        if(mCameraManager == null || mCameraSurfaceView == null){
            return false;
        } else {
            mCameraSurfaceView.setCameraFacingType(iFacingType);
            return mCameraManager.switchCameraFacing(iFacingType);
        }
    }
    
    public boolean setTorchState(boolean enable){
        return mCameraManager != null ? mCameraManager.setTorchState(enable) : false;
    }
    
    public void openPreview(int rotation, SurfaceView preview){
        if(null != mCameraManager){
            mCameraManager.openPreview(rotation, preview);
        }
    }
    
    public void closePreview(){
        if(null != mCameraManager){
            mCameraManager.closePreview();
        }
    }
    
    public void releaseCamera(){
        if(null != mCameraManager){
            mCameraManager.releaseCamera();
        }
    }

    public void lockOrientation(){
        if(null != mCameraManager){
            mCameraManager.lockOrientation();
        }
    }
    
    public void unlockOrientation(){
        if(null != mCameraManager){
            mCameraManager.unlockOrientation();
        }
    }
    
    private void setCameraDisplayOrientation(int orientation){
        if(null != mCameraManager){
            mCameraManager.setCameraDisplayOrientation(orientation);
        }
    }
    
    public void updateCameraOrientation(int orientaition){
        if(null != mCameraManager){
            mCameraManager.updateCameraOrientation(orientaition);
        }
    }


    /**
     * Changing the display mode reloads the built-in logo onto the surface view; nothing happens
     * without a view.
     */
    public void setCameraDisplayMode(int cameraDisplayMode){
        if(null != mCameraSurfaceView){
            mCameraSurfaceView.setCameraDisplayMode(cameraDisplayMode);

            InitLogo();
        }
    }
    
    private int getCameraDisplayMode(){
        // Without a view the mode reads as FILL_IN.
        return mCameraSurfaceView != null ? mCameraSurfaceView.getCameraDisplayMode() : CameraTypes.FILL_IN;
    }
    
    public void setCameraSurfaceViewSize(int windowWidth, int windowHeight){
        if(null != mCameraSurfaceView){
            mCameraSurfaceView.setSurfaceViewSize(windowWidth, windowHeight);
        }
    }
    
    /**
     * The surface view is updated when present, but the returned value comes from the manager
     * alone.
     */
    public boolean enableAutoFoucs(boolean bEnable){
        if(null != mCameraManager) {
            if(null != mCameraSurfaceView) {
                mCameraSurfaceView.enableAutoFoucs(bEnable);
            }
            return mCameraManager.enableAutoFoucs(bEnable);
        } else {
            return false;
        }
    }
    
    /**
     * Each call asks the manager for one zoom step in or out; false without a manager.
     */
    private boolean setZoom(boolean isZoomIn){
        return mCameraManager != null ?  mCameraManager.setZoom(isZoomIn) : false;
    }
    
    public void enableZoom(boolean bEnable){
        if(null != mCameraManager){
            mCameraManager.setEnableZoom(bEnable);
        }
    }

    public void enableMirrorFramePreview(int iFacingType, boolean bEnable){
        if(null != mCameraManager){
            mCameraManager.enableMirrorFramePreview(iFacingType, bEnable);
        }
    }

    public CameraSurfaceView getCameraSurfaceView(){
        return mCameraSurfaceView;
    }

    public void setCameraSurfaceView(CameraSurfaceView cameraSurfaceView){
        mCameraSurfaceView = cameraSurfaceView;
    }

    /**
     * Unlike switchCameraFacing(), this returns nothing, and it needs both the manager and a view.
     */
    public void SetCameraFacingType(int iFacingType){
        if(null != mCameraManager && null != mCameraSurfaceView){
            mCameraSurfaceView.setCameraFacingType(iFacingType);
            mCameraManager.setCameraFacingType(iFacingType);
        }
    }

    public void setMirrorFrameOutput(boolean bEnableMirror){
        if(null != mCameraManager){
            mCameraManager.setMirrorFrameOutput(bEnableMirror);
        }
    }
    
    public int getCameraFacingType(){
        return mCameraManager != null ? mCameraManager.getCameraFacingType() : -1;
    }
    
    /**
     * Does nothing unless both a manager and a surface view exist, so calls made before
     * setCameraSurfaceView() are lost.
     */
    public void setCameraConfig(CameraConfig cameraConfig){
        if(null != mCameraManager && null != mCameraSurfaceView){
            mCameraSurfaceView.setCameraConfig(cameraConfig);
            mCameraManager.setCameraConfig(cameraConfig);
        }
    }
    
    /**
     * These capability queries return null when there is no manager.
     */
    public List<Camera.Size> getSupportVideoSizes(){
        return mCameraManager != null ? mCameraManager.getSupportVideoSizes() : null;
    }

    public List<Camera.Size> getSupportPreviewSize(){
        return mCameraManager != null ? mCameraManager.getSupportPreviewSize() : null;
    }

    public int[] getSupportPreviewFps(){
        return mCameraManager != null ? mCameraManager.getSupportPreviewFps() : null;
    }

    public boolean isEncoderEnable(){
        return mCameraManager != null ? mCameraManager.isEncoderEnable() : false;
    }
    
    public int setLiveRecordEncodeResolution(int iEncodeWidth, int iEncodeHeight, int iEncodeBitRate){
        // Reports MEDIA_ERR_NOT_INIT rather than -1 when there is no manager.
        return mCameraManager != null ? mCameraManager.setLiveRecordEncodeResolution(iEncodeWidth, iEncodeHeight, iEncodeBitRate) : CameraTypes.MEDIA_ERR_NOT_INIT;
    }
    
    public ArrayList<Camera.Size> getSupportEncodeResolutions(){
        return mCameraManager != null ? mCameraManager.getLiveRecordEncodeResolutions() : null;
    }
    
    public int initEncoder(){
        return mCameraManager != null ? mCameraManager.initEncoder() : -1;
    }
    
    public void uninitEncoder(){
        if(mCameraManager != null){
            mCameraManager.uninitEncoder();
        }
    }

    public int setClipInfo(int dwFileType, 
                               int dwDuration, 
                               int dwWidth,
                               int dwHeight,
                               int dwBitrate, 
                               int dwIntervalTime, 
                               boolean bHasAudio, 
                               boolean bHasVideo){
        // Clip settings go straight to the native recorder; -1 only when there is none.
        return mMediaRecorder != null ? mMediaRecorder.jniSetClipInfo(dwFileType, dwDuration, dwWidth, dwHeight, dwBitrate, dwIntervalTime, bHasAudio, bHasVideo) : -1;
    }

    public int setAudioInfo(int dwAudioType, 
                                int dwDuration, 
                                int dwChannel, 
                                int dwBitsPerSample, 
                                int dwBlockAlign, 
                                int dwSamplingRate, 
                                int dwBitrate){
        
        // An existing live-chat session gets the same audio settings, minus duration and with
        // block align moved last. A session created afterwards does not receive them from here.
        if(null != mMediaLiveChat){
            mMediaLiveChat.setAudioInfo(dwAudioType, dwChannel, dwBitsPerSample, dwSamplingRate, dwBitrate, dwBlockAlign);
        }
        
        return mMediaRecorder != null ? mMediaRecorder.jniSetAudioInfo(dwAudioType, dwDuration, dwChannel, dwBitsPerSample, dwBlockAlign, dwSamplingRate, dwBitrate) : -1;
    }

    public int setVideoInfo(int dwVideoType, 
                                int dwDuration, 
                                int dwPicWidth, 
                                int dwPicHeight, 
                                int fFPS, 
                                int dwBitrate, 
                                int dwRotationDegree){
        
        
        
        // The live-chat session, if any, gets the settings first, without duration.
        if(null != mMediaLiveChat){
            mMediaLiveChat.setVideoInfo(dwVideoType, dwPicWidth, dwPicHeight, fFPS, dwBitrate, dwRotationDegree);
        }
        
        if(mMediaRecorder != null){
            // The bitrate is cached only when the recorder exists.
            mdwBitrate = dwBitrate;
            return mMediaRecorder.jniSetVideoInfo(dwVideoType, dwDuration, dwPicWidth, dwPicHeight, fFPS, dwBitrate, dwRotationDegree);
        } else {
            return -1;
        }
    }

    /**
     * Landscape gives true; portrait and any other or undefined orientation give false.
     */
    private boolean isScreenLandScape() {
        Configuration mConfiguration = mContext.getResources().getConfiguration(); //获取设置的配置信息
        int ori = mConfiguration.orientation; //获取屏幕方向
        if (ori == Configuration.ORIENTATION_LANDSCAPE) {
            return true;
        } else if (ori == Configuration.ORIENTATION_PORTRAIT) {
            return false;
        }

        return false;
    }

    /**
     * Fills a fixed 3849-byte buffer from the native recorder, decodes it as a bitmap and places
     * it at the top left of the surface view. The manager's own watermark logo is then switched
     * off. It needs a surface view, which setCameraDisplayMode() checks before calling.
     */
    public void InitLogo() {
        byte[] logo1 = new byte[3849];
        mMediaRecorder.jniGetLogoData(logo1);

        Log.d(TAG, "[android] logo 1547 InitLogo");
        // BitmapFactory returns null when the bytes do not form a decodable image.
        Bitmap bitmap = BitmapFactory.decodeByteArray(logo1, 0, logo1.length);


        mCameraSurfaceView.setWaterMarkLogo(bitmap, CameraTypes.LEFT_TOP);
        mCameraManager.enableWaterMarkLogo(false);
    }

    public void validate(Context context,String accessKey, String accessSecret, String appKey){
        // A null context makes the whole call do nothing.
        if(context == null) {
            return;
        }

        // The module manager and its config file are created on the first call only.
        if(mModuleMgr == null) {
        	mModuleMgr = new ModuleManager();
        	mModuleMgr.GenerateConfigFile(context, mPluginFileNameString);
        }

        // The recorder is validated and licensed before checkLicense() reads its switches through
        // jniGetConfig().
        if(mMediaRecorder!= null) {
        	mMediaRecorder.validate(context, accessKey, accessSecret, appKey);
            mMediaRecorder.jniLicense();
        }

        // If a live-chat session already exists, the credentials go straight to it and are not
        // stored. Otherwise the context and keys are kept for lazy creation in createLiveChat() or
        // joinLiveChat().
        if(mMediaLiveChat!= null) {
            mMediaLiveChat.validate(context, accessKey, accessSecret, appKey);
        }else {
            mContext = context;
            mAccessKey = accessKey;
            mAccessSecret = accessSecret;
            mAppKey = appKey;
        }

        checkLicense();


    }
    

    public long GetRecordTime(){
        // Long.parseLong throws NumberFormatException when the native string is null, empty or not
        // a whole number.
        String strRecordTime = mMediaRecorder.jniGetConfig(CameraTypes.CFG_GET_RECORD_TIME);
        long recordTime = Long.parseLong(strRecordTime);
        return recordTime;
    }

    /**
     * A switch is on only when its native value is exactly "1"; empty and other values leave the
     * field unchanged. For example, save-to-file "1" with recorder "0" gives mode 1. All results
     * are pushed into the camera manager at the end.
     */
    private void checkLicense(){

        String bEnableRecorder = mMediaRecorder.jniGetConfig(11202);
        String bEnableSaveToMp4 = mMediaRecorder.jniGetConfig(11201);
        String liveChatMode = mMediaRecorder.jniGetConfig(11105);
        String bEnableBeauty = mMediaRecorder.jniGetConfig(11301);
        String bEnableFaceContour = mMediaRecorder.jniGetConfig(11302);
        String bEnableSticker = mMediaRecorder.jniGetConfig(11303);
        String bEnableEyeFilter = mMediaRecorder.jniGetConfig(11401);
        String bEnableFaceFilter = mMediaRecorder.jniGetConfig(11402);
        
        if (!TextUtils.isEmpty(bEnableRecorder)) {
            if (bEnableRecorder.equals("1")) {
                mConfigRecorderEnabled = true;
             }

         }

         if (!TextUtils.isEmpty(bEnableSaveToMp4)) {
             if (bEnableSaveToMp4.equals("1")) {
                 mConfigSaveToMp4Enabled = true;
             }
         }

        if (!TextUtils.isEmpty(bEnableBeauty)) {
            if (bEnableBeauty.equals("1")) {
                mConfigFaceBeautyEnabled = true;
            }
        }
        
        if(!TextUtils.isEmpty(bEnableFaceContour)){
            if(bEnableFaceContour.equals("1")){
                mConfigFaceContourEnabled = true;
            }
        }
        
        if(!TextUtils.isEmpty(bEnableSticker)){
            if(bEnableSticker.equals("1")) {
                mConfigStickerEnabled = true;
            }
        }
        
        if(!TextUtils.isEmpty(bEnableEyeFilter)){
            if(bEnableEyeFilter.equals("1")) {
                mConfigEyeFilterEnabled = true;
            }
        }
        
        if(!TextUtils.isEmpty(bEnableFaceFilter)){
            if(bEnableFaceFilter.equals("1")) {
                mConfigFaceDeformFilterEnabled = true;
            }
        }

        // The three numeric strings keep their value, the one named value maps to mode 3, and
        // anything else keeps the previous mode.
        if (!TextUtils.isEmpty(liveChatMode)) {
            if (liveChatMode.equals("0")) {
                mConfigLiveChatMode = 0;
            } else if (liveChatMode.equals("1")) {
                mConfigLiveChatMode = 1;
            } else if (liveChatMode.equals("2")) {
                mConfigLiveChatMode = 2;
            } else if (liveChatMode.equals("agora")) {
                mConfigLiveChatMode = 3;
            }
        }

        // The mode works like two bits, with save-to-file worth 1 and recording worth 2.
        if (mConfigSaveToMp4Enabled && mConfigRecorderEnabled) {
            mConfigRecorderMP4Mode = 3;
        } else if (mConfigSaveToMp4Enabled && !mConfigRecorderEnabled) {
            mConfigRecorderMP4Mode = 1;
        } else if (!mConfigSaveToMp4Enabled && mConfigRecorderEnabled) {
            mConfigRecorderMP4Mode = 2;
        } else if (!mConfigSaveToMp4Enabled && !mConfigRecorderEnabled) {
            mConfigRecorderMP4Mode = 0;
        }

        mCameraManager.setEnableRecorder(mConfigRecorderEnabled);
        mCameraManager.setEnableSaveToMP4(mConfigSaveToMp4Enabled);
        mCameraManager.setLiveChatMode(mConfigLiveChatMode);
        mCameraManager.setEnableFaceBeauty(mConfigFaceBeautyEnabled);
        mCameraManager.setEnableFaceContour(mConfigFaceContourEnabled);
        mCameraManager.setEnableSticker(mConfigStickerEnabled);
        mCameraManager.setEnableEyeFilter(mConfigEyeFilterEnabled);
        mCameraManager.setEnableFaceDeformFilter(mConfigFaceDeformFilterEnabled);
    }

    /**
     * The result is the license remainder: 0 on success, otherwise 40000 plus it. For example, a
     * native value of 203 gives appRight 2 and result 3, so the watermark logo is turned off and
     * 40003 is returned. A value of 100 gives appRight 1, which only logs and returns 0.
     */
    public int initRecorder(String strPort){
        Log.d(TAG, "[android] logo 1534");
        /**
         * 先检测参数的正确性
         */
        if(strPort == null && m_strMP4Path == null){
            // Returns 2 when neither a port nor a folder from SetMP4Path() is available;
            // stopRecord() clears the folder, so it must be set again.
            return 2;
        }
        
        if(mMediaRecorder == null || mCameraManager == null){
            return -1;
        }

        // The manager's media codec is handed to the recorder before licensing.
        mMediaRecorder.jniSetMediaCodec(mCameraManager.getArcMediaCodec());

        String arcPluginPath = mContext.getFilesDir().getAbsolutePath();
        if (!arcPluginPath.endsWith("/")) {
            arcPluginPath += "/";
        }

        String pluginFilePath = arcPluginPath + mPluginFileNameString;
        // jniLicense() runs again here even though validate() already called it. Its value packs a
        // right code in the hundreds and a result in the last two digits. Java division truncates
        // toward zero, so -5 gives appRight 0 and result -5, returned as 39995.
        int ret = mMediaRecorder.jniLicense();

        int appRight = ret / 100;
        int result = ret % 100;

        // The live-chat mode is then sent to the recorder under the key one below
        // RECORDER_APPLICATION_TO_BACKGROUND, whatever the right code is.
        if(result != 0){
            result += 40000;
        }

        Log.d(TAG, "[android]ret = "+ret+" appRight = "+appRight+"result = "+result);

        // livechat
        mMediaRecorder.jniSetConfig(RECORDER_APPLICATION_TO_BACKGROUND - 1, mConfigLiveChatMode);

        // appRight 1 only logs; every other code goes on to the license and watermark checks.
        if(appRight == 1){
            Log.d(TAG, "[android] \u7981\u6b62\u8fd0\u884c");
        } else {
            /* 
             * 权限不做录制，并且不做保存文件，就禁止运行
             */
            if(!mConfigRecorderEnabled && !mConfigSaveToMp4Enabled){
                // With neither recording nor saving licensed, the call stops here with 40041,
                // before the watermark is set.
                return 40041;
            }
            
            int recorderRet = 0;

            if(recorderRet == 0){
                // appRight 2 turns the watermark logo off; every other code that reaches here
                // turns it on.
                if(appRight == 2){
                    Log.d(TAG, "[android] logo \u53bb\u6c34\u5370");
                    mCameraManager.enableWaterMarkLogo(false);
                } else {
                    Log.d(TAG, "[android] logo \u52a0\u6c34\u5370");
                    mCameraManager.enableWaterMarkLogo(true);
                }
            } else {
                return recorderRet;
            }
        }

        return result;
    }
    
    /**
     * Returns 0 on every path; the manager's recording starts only when both parts exist.
     */
    public int startRecord(){
        if(mMediaRecorder == null || mCameraManager == null){
            return 0;
        }
        
        int res = 0;
        if(res == 0){
            mCameraManager.startRecord();
        }
        return res;
    }
    
    public void stopRecord(){
        if(mMediaRecorder == null || mCameraManager == null){
            return;
        }

        // 结束直播互动
        if(mMediaLiveChat != null && mMediaLiveChat.isInit()){
            stopLiveChat();
        }

        // 结束录制
        mCameraManager.stopRecord();

        // With the path and name cleared, the next initRecorder() needs SetMP4Path() again unless
        // a port is given.
        m_strMP4Path = null;
        m_strFileName = null;
    }

    public void pauseRecord(){
        if(mCameraManager == null || mMediaRecorder == null || mCameraSurfaceView == null){
            return;
        }
        
        // The view's surface is torn down before the manager and native recorder pause;
        // resumeRecord() mirrors this and rebuilds the surface first.
        mCameraSurfaceView.surfaceDestroyed(mCameraSurfaceView.getSurfaceHolder());
        mCameraManager.pauseRecord();
        mMediaRecorder.jniPause();
    }

    public void resumeRecord(){
        if(mCameraManager == null || mMediaRecorder == null || mCameraSurfaceView == null){
            return;
        }
        
        mCameraSurfaceView.surfaceCreated(mCameraSurfaceView.getSurfaceHolder());
        mCameraManager.resumeRecord();
        mMediaRecorder.jniResume();
    }

    /**
     * Unlike pauseRecord(), this leaves the surface up: the manager pauses, and the native side is
     * told through the background key set to 1.
     */
    public void bringToBackground(){
        if(mCameraManager != null){
            mCameraManager.pauseRecord();
        }

        if(mMediaRecorder != null) {
            mMediaRecorder.jniSetConfig(RECORDER_APPLICATION_TO_BACKGROUND, 1);
        }
    }

    /**
     * Reverses bringToBackground(): the manager resumes and the background key is reset to 0.
     */
    public void bringToFront(){
        if(mCameraManager != null){
            mCameraManager.resumeRecord();
        }

        if(mMediaRecorder != null) {
            mMediaRecorder.jniSetConfig(RECORDER_APPLICATION_TO_BACKGROUND, 0);
        }
    }
    
    public void startPlay(){
        if(mMediaRecorder == null){
            return;
        }
    }
    
    public int resetContent(){
        // resetContent(), enableAutoConnect() and forceReconnect() only report whether the
        // recorder exists: 0 if so, -1 if not.
        return mMediaRecorder == null ? -1 : 0;
    }
    
    public void setNotifyListener(NotifyListener notifyListener){
        // No null check; the recorder is created in the constructor and never reassigned.
        mMediaRecorder.setNotifyListener(notifyListener);
    }
    
    public void enableBlackFrame(boolean bEnable){
        if(mCameraManager != null){
            mCameraManager.enableBlackFrame(bEnable);
        }
    }
    
    public int enableAudioMute(boolean bMute){
        // Returns the native result, or -1 without a recorder.
        return mMediaRecorder != null ? mMediaRecorder.jniSetAudioState(bMute) : -1;
    }
    
    public int enableAutoConnect(){
        return mMediaRecorder != null ? 0 : -1;
    }
    
    public int forceReconnect(){
        return mMediaRecorder != null ? 0 : -1;
    }
    
    public boolean setExposure(int new_exposure){
        return mCameraManager != null ? mCameraManager.setExposure(new_exposure) : false;
    }
    
    public int getCurrentExposureLevel(){
        return mCameraManager != null ? mCameraManager.getCurrentExposureLevel() : 0;
    }
    
    public void enableFaceBeauty(boolean enable){
        if(mCameraManager != null){
            mCameraManager.enableFaceBeauty(enable);
        }
    }
    
    public void enableFaceContour(boolean enable, String trackDataPath){
        if(mCameraManager != null){
            mCameraManager.enableFaceContour(enable, trackDataPath);
        }
    }
    
    public int getFaceBrightLevel(){
        return mCameraManager != null ? mCameraManager.getFaceBrightLevel() : 0;
    }

    public void setFaceBrightLevel(int brightLevel) {
        if (mCameraManager != null) {
            mCameraManager.setFaceBrightLevel(brightLevel);
        }
    }

    public int getFaceSkinSoftenLevel() {
        return mCameraManager != null ? mCameraManager.getFaceSkinSoftenLevel() : 0;
    }

    public void setFaceSkinSoftenLevel(int softenLevel) {
        if (mCameraManager != null) {
            mCameraManager.setFaceSkinSoftenLevel(softenLevel);
        }
    }
    
    public int getDetectedFaceCount() {
        return mCameraManager != null ? mCameraManager.getDetectedFaceCount() : 0;
    }

    public int[] getFaceOrientationValues() {
        return mCameraManager != null ? mCameraManager.getFaceOrientationValues() : null;
    }

    public boolean supportFaceProcess() {
        return mCameraManager != null ? mCameraManager.supportFaceProcess() : false;
    }
    
    public boolean isCameraSurfaceCreated(){
        return mCameraSurfaceView != null ? mCameraSurfaceView.isCameraSurfaceCreated() : false;
    }
    
    /**
     * 设置展示图片
     * @param waterMark
     * @param rect
     */
    public void setWaterMark(Bitmap waterMark, Rect rect){
        // Both overloads need a manager and a view, but only the view receives the image.
        if(mCameraManager != null && mCameraSurfaceView != null){
            mCameraSurfaceView.setWaterMark(waterMark, rect);
        }
    }

    public void setWaterMark(Bitmap waterMark, int type){
        if(mCameraManager != null && mCameraSurfaceView != null){
            mCameraSurfaceView.setWaterMark(waterMark, type);
        }
    }
    
    /**
     * 使能水印绘制
     * @param bEnable
     */
    public void enableWaterMark(boolean bEnable){
        // Watermark drawing is switched in the manager, not in the view that holds the image.
        if(mCameraManager != null){
            mCameraManager.enableWaterMark(bEnable);
        }
    }
    
    /**
     * Mode 0 refuses with 40043. The first call builds a session from the context and credentials
     * kept by validate(), then wires it both ways. The manager treats the local user as anchor and
     * gets a link to the session; the session gets the manager, the recorder and the internal
     * listener.
     */
    public int createLiveChat(String channelId, String userId){
        if(mConfigLiveChatMode == 0){
            return 40043;
        } else {
            if(mMediaLiveChat == null){
                mMediaLiveChat = new LiveChatJNI(mContext);
                mMediaLiveChat.validate(mContext, mAccessKey, mAccessSecret, mAppKey);
            }

            if(mMediaLiveChat != null && mCameraManager != null){
                mMediaLiveChat.setLiveChatMode(mConfigLiveChatMode);

                mCameraManager.setCurrentUserType(CameraTypes.ACCESS_ANCHOR);
                mMediaLiveChat.setCameraManager(mCameraManager);
                mMediaLiveChat.setRecordJni(mMediaRecorder);
                mMediaLiveChat.setLiveChatListener(mCameraRecordLiveChatListener);
                mCameraManager.setLiveChat(mMediaLiveChat);
                return mMediaLiveChat.createLiveChat(channelId, userId);
            } else {
                return CameraTypes.MEDIA_ERR_NOT_INIT;
            }
        }
    }
    
    /**
     * An anchor can join only a session already made by createLiveChat(). An audience member
     * builds and wires one the same way createLiveChat() does but keeps its own user type. Any
     * other user type returns 0.
     */
    public int joinLiveChat(String channelId, String sessionId, String userId, int userType){
        if(mConfigLiveChatMode == 0){
            return 40043;
        } else {
            if (userType == CameraTypes.ACCESS_ANCHOR) {
                return mMediaLiveChat == null ? CameraTypes.MEDIA_ERR_NOT_INIT : mMediaLiveChat.joinLiveChat(channelId, sessionId, userId, userType);
            } else if (userType == CameraTypes.ACCESS_AUDIENCE) {

                if(mMediaLiveChat == null){
                    mMediaLiveChat = new LiveChatJNI(mContext);
                    mMediaLiveChat.validate(mContext, mAccessKey, mAccessSecret, mAppKey);
                }

                if(mMediaLiveChat != null && mCameraManager != null){
                    mMediaLiveChat.setLiveChatMode(mConfigLiveChatMode);

                    mCameraManager.setCurrentUserType(userType);
                    mMediaLiveChat.setCameraManager(mCameraManager);
                    mMediaLiveChat.setRecordJni(mMediaRecorder);
                    mMediaLiveChat.setLiveChatListener(mCameraRecordLiveChatListener);
                    mCameraManager.setLiveChat(mMediaLiveChat);
                    return mMediaLiveChat.joinLiveChat(channelId, sessionId, userId, userType);
                } else {
                    return CameraTypes.MEDIA_ERR_NOT_INIT;
                }
            }

        }

        return 0;
    }

    public int startLiveChat(){
        // Without a session, start, kick-off and the private pause and resume calls return 0
        // rather than an error.
        return mMediaLiveChat != null ? mMediaLiveChat.startLiveChat() : 0;
    }

    /**
     * The manager stops drawing into the live-chat encoder surface, the session stops, and the
     * manager's live-chat side is stopped. The reference is then cleared so that the next create
     * or join builds a new session. Returns 0 when there is nothing to stop.
     */
    public int stopLiveChat() {
        int stopLiveChat;
        if(mMediaLiveChat != null && mCameraManager != null){
            mCameraManager.StopDrawLiveChatEncoderSurface();
            stopLiveChat = mMediaLiveChat.stopLiveChat();
            mCameraManager.stopLiveChat();
            mMediaLiveChat = null;
        } else {
            stopLiveChat = 0;
        }
        
        return stopLiveChat;
    }
    
    /**
     * Same teardown order as stopLiveChat(), but the session is left through leaveLiveChat()
     * instead of stopped.
     */
    public int leaveLiveChat(){
        int leaveLiveChat;
        if(mMediaLiveChat != null && mCameraManager != null){
            mCameraManager.StopDrawLiveChatEncoderSurface();
            leaveLiveChat = mMediaLiveChat.leaveLiveChat();
            mCameraManager.stopLiveChat();
            mMediaLiveChat = null;
        } else {
            leaveLiveChat = 0;
        }
        
        return leaveLiveChat;
    }
    
    public int kickOffLiveChat(String userId){
        return mMediaLiveChat != null ? mMediaLiveChat.kickOffLiveChat(userId) : 0;
    }
    
    /**
     * Internal listener given to every session. When a user has left or the session has ended,
     * that user is removed from the manager and session before the event is forwarded to the app
     * listener; it always returns false.
     */
    private LiveChatListener mCameraRecordLiveChatListener = new LiveChatListener() {
        @Override
        public boolean onLiveChatInfoCallback(int mainInfoId, String subInfo) {
            switch(mainInfoId){
                case CameraTypes.MEDIA_LIVECHAT_INFO_SESSION_LEFT:
                    removeLiveChatUser(subInfo);
                    break;
                case CameraTypes.MEDIA_LIVECHAT_INFO_SESSION_END:
                    removeLiveChatUser(subInfo);
                    break;
                default:
                    break;
            }

            if(mLiveChatListener != null){
                mLiveChatListener.onLiveChatInfoCallback(mainInfoId, subInfo);
            }

            return false;
        }

        // Errors are only forwarded; nothing is cleaned up here.
        @Override
        public boolean onLiveChatErrorCallback(int mainErrorId, int subErrorId) {
            if(mLiveChatListener != null){
                mLiveChatListener.onLiveChatErrorCallback(mainErrorId, subErrorId);
            }
            return false;
        }
    };
    
    private int removeLiveChatUser(String userId){
        // The manager drops the user before the session does; returns 0 without a session.
        if(mMediaLiveChat != null && mCameraManager != null){
            mCameraManager.removeLiveChatUser(userId);
            return mMediaLiveChat.removeLiveChatUser(userId);
        }
        return 0;
    }
    
    private int pauseLiveChat(){
        return mMediaLiveChat != null ? mMediaLiveChat.pauseLiveChat() : 0;
    }
    
    private int resumeLiveChat(){
        return mMediaLiveChat != null ? mMediaLiveChat.resumeLiveChat() : 0;
    }

    public void setLiveChatListener(LiveChatListener liveChatListener){
        // Only stores the app listener. The session keeps the internal listener, which reads this
        // field on each event, so a new listener takes effect at once.
        mLiveChatListener = liveChatListener;
        if(mMediaLiveChat != null){
            mMediaLiveChat.setLiveChatListener(mCameraRecordLiveChatListener);
        }
    }
    
    public int setLiveChatPosition(Rect rect, String userIdString, int userType){
        // These layout calls return 0 without a manager.
        return mCameraManager != null ? mCameraManager.setLiveChatPosition(rect, userIdString, userType) : 0;
    }

    public int setLiveChatAudiencePreview(Rect rect){
        return mCameraManager != null ? mCameraManager.setLiveChatAudiencePreview(rect) : 0;
    }

    public ArrayList<LiveChatInfo> getLiveChatList(){
        // null when no session exists, including after stopLiveChat() or leaveLiveChat().
        return mMediaLiveChat != null ? mMediaLiveChat.getLiveChatList() : null;
    }
}
