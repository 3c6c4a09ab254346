/*
 * Java front end for the native recorder and live streamer. Each public jni method logs and
 * forwards its arguments to a private native method, returning the native result. Native code
 * reports events back through PushCallBack, which hands them to the registered NotifyListener.
 * NativeInit runs at the start of both jniInitMediaSource and jniLicense. m_licenseHandle is
 * passed to license, GetConfig and DeInitMediaSource. The no-argument jniLicense depends on
 * validate having stored credentials first.
 */
package com.talmerex.camerarecorder;

import android.content.Context;
import android.util.Log;

public class RecordJNI {
    /**
     * This stays null until setNotifyListener is called; while it is null, PushCallBack drops
     * every event.
     */
    private NotifyListener mNotifyListener = null;

    private static int MV2_FILE_TYPE_TCP = 1;
    private static int MV2_CODEC_TYPE_H264 = 0x0101;
    private static int MV2_CODEC_TYPE_AAC = 0x1001;
    private byte mLogo[];

    public void setNotifyListener(NotifyListener listener) {
        mNotifyListener = listener;
    }



    /**
     * mLogo is allocated on the first call only; native code then fills the caller's array.
     */
    public void jniGetLogoData(byte[] data)
    {
        Log.d("JNI", "jniGetLogoData 1641");
        if (mLogo == null) {
            mLogo = new byte[3849];
        }
        getLogoData(data);
    }

    // Called from native code with recorder info, error and extended info events
    public void PushCallBack(int what, int mainInfoId, int subInfoId, int info, long pts, float level)
    {
        // The listener's boolean result is ignored.
        if (mNotifyListener != null) {
            // what selects the callback. For INFO and ERROR only the two ids are forwarded, so
            // info, pts and level go unused; any other value is ignored.
            switch(what)
            {
             case CameraTypes.MEDIA_RECORDER_INFO:
                 Log.d("JNI", "PushCallBack  CameraTypes.MEDIA_RECORDER_INFO mainInfoId = " + mainInfoId + "; subInfoId = "+ subInfoId);
                  mNotifyListener.onInfo(mainInfoId, subInfoId);
                  break;

             case CameraTypes.MEDIA_RECORDER_ERROR:
                 Log.d("JNI", "PushCallBack  CameraTypes.MEDIA_RECORDER_ERROR mainErrorId = " + mainInfoId + "; subErrorId = "+ subInfoId);
                  mNotifyListener.onError(mainInfoId, subInfoId);
                  break;

             case CameraTypes.MEDIA_RECORDER_INFO_EX:
                 Log.d("JNI", "PushCallBack  CameraTypes.MEDIA_RECORDER_INFO EX mainInfoId = " + mainInfoId + "; subInfoId = "+ subInfoId);
                  mNotifyListener.onInfoEx(mainInfoId, subInfoId, info, pts, level);
                  break;
            default: break;
            }
        }
        return;
    }    
    
    public int jniSetClipInfo(int iFileType, int dwDuration,
            int iVideoWidth, int iVideoHeight, int iVideoBitrate,
            int iIntervalTime, boolean bHasAudio, boolean bHasVideo) {
        Log.d("JNI", "Start call SetClipInfo");
        return SetClipInfo(iFileType, dwDuration, iVideoWidth,
                    iVideoHeight, iVideoBitrate, iIntervalTime, bHasAudio, bHasVideo);
    }
    public int jniSetAudioInfo(int iAudioType, int dwDuration, int dwChannel,
            int dwBitsPerSample, int dwBlockAlign, int dwSamplingRate, int dwBitrate) {
        Log.d("JNI", "Start call SetAudioInfo");
        return SetAudioInfo(iAudioType, dwDuration, dwChannel, dwBitsPerSample,
                dwBlockAlign, dwSamplingRate, dwBitrate);
    }

    public int jniSetVideoInfo(int iVideoType, int dwDuration,
            int dwPicWidth, int dwPicHeight, int fFPS, int dwBitrate, int iRotationDegree) {
        Log.d("JNI", "Start call SetVideoInfo");
        return SetVideoInfo(iVideoType, dwDuration, dwPicWidth,
                dwPicHeight, fFPS, dwBitrate, iRotationDegree);
    }


    public  int jniInitMediaSource(String pluginPath)
    {
        // NativeInit always runs before InitMediaSource, and its result is discarded.
        NativeInit();
        return InitMediaSource(pluginPath);
    }

    public  int jniStartRecord(String path, String key)
    {
        return StartRecord(path, key);
    }

    public  int jniStopRecord() {
        return StopRecord();
    }


    public int jniStartLiveStreaming(String serverUrl) {
        return StartLiveStreaming(serverUrl);
    }
    
    public int jniStopLiveStreaming() {
        return StopLiveStreaming();
    }

    /**
     * Always returns 0 whatever DeInitMediaSource reports. It also clears m_licenseHandle, so
     * later GetConfig and license calls pass 0.
     */
    public  int jniDeInitMediaSource()
    {
        DeInitMediaSource(m_licenseHandle);
        m_licenseHandle = 0;
        return 0;
    }
    private String accessKey = null;
    private String accessSecret = null;
    private String appKey = null;
    private String appName = null;
    private String path = null;
    private Context context = null;
    /**
     * Stores credentials for the no-argument jniLicense. appName is the last path segment of the
     * app's data directory, so /data/data/pkg gives pkg. path is the files directory with a
     * trailing slash.
     */
    public void validate(Context con,String ak,String as,String key){
    	this.context = con;
    	accessKey = ak;
    	accessSecret = as;
    	appKey = key;
    	String[] dir = con.getApplicationInfo().dataDir.split("/");
    	appName = dir[dir.length-1];
        path = con.getFilesDir().getAbsolutePath() + "/";
    }
    
    /**
     * Returns -1 without touching native code until every value passed below is non-null, which in
     * practice means validate must run first with non-null keys.
     */
    public int jniLicense() {
    	if(accessKey == null || accessSecret == null || appKey == null || appName == null || path == null)
    		return -1;
        NativeInit();
        return  license(this.m_licenseHandle,this.accessKey,this.accessSecret,this.appKey,this.appName,this.path);
    }
    /**
     * Makes the same native license call as the no-argument form, but derives appName and path
     * from the given Context and stores none of the values.
     */
    public int jniLicense(Context con,String ak,String as,String key) {
        Log.d("JNI", "Start call InitRecorder 1512");
        NativeInit();
        String[] dir = con.getApplicationInfo().dataDir.split("/");
        String path = con.getFilesDir().getAbsolutePath() + "/";
        return  license(this.m_licenseHandle,ak,as,key,dir[dir.length-1],path);
    }

    public void jniPause()
    {
        Log.d("JNI", "Start call jniPause");
        Pause();       
    }

    public void jniResume()
    {
        Log.d("JNI", "Start call jniResume");
        Resume();  
    }
    
    public int jniSetAudioState(boolean bEnable)
    {
        Log.d("JNI", "Start call jniSetAudioState");
        return SetAudioState(bEnable);
    }
    
    public int jniSetVideoState(boolean bEnable){
        Log.d("JNI", "Start call jniSetVideoState");
        return SetVideoState(bEnable);
    }

    public int jniSetMediaCodec(Object obj)
    {
        Log.d("JNI", "Start call jniForceReconnect");
        return SetMediaCodec(obj);
    }
    
    /**
     * GetConfig receives m_licenseHandle, whereas SetConfig takes no handle.
     */
    public String jniGetConfig(int iType)
    {
        Log.d("JNI", "Start call  jniGetConfig");

        return GetConfig(m_licenseHandle,iType);
    }

    public int jniSetConfig(int iType,int iValue)
    {
        Log.d("JNI", "Start call  jniSetRecordFilePath");
        
        return SetConfig(iType,iValue);
    }
    /**
     * Starts at 0; within this class only jniDeInitMediaSource writes it, and again only to 0.
     */
    private int  m_licenseHandle = 0;
    /**
     * These declarations are bound to a native library at run time. Calling one before that
     * library is loaded makes the JVM throw UnsatisfiedLinkError.
     */
    private native int NativeInit();
    private native int InitMediaSource(String pluginPath);
    private native int StartRecord(String path, String key);
    private native int StopRecord();
    private native int StopLiveStreaming();
    private native int StartLiveStreaming(String serverUrl);
    private native void getLogoData(byte[] data);
    private native int DeInitMediaSource(int iHandle);
    private native int SetClipInfo(int iFileType, int dwDuration,
            int iVideoWidth, int iVideoHeight, int iVideoBitrate,int iIntervalTime, boolean hasAudio, boolean hasVideo);
    private native int SetAudioInfo(int iAudioType,int i, int dwChannel,
            int dwBitsPerSample, int dwBlockAlign, int dwSamplingRate, int dwBitrate);
    private native int SetVideoInfo(int iVideoType,int i, int dwPicWidth,
            int dwPicHeight, int fFPS, int dwBitrate,int iRotationDegree);
    private native void Pause();
    private native void Resume();        
    private native int SetAudioState(boolean bEnable);
    private native int SetVideoState(boolean bEnable);
    private native int SetMediaCodec(Object object);
    private native int license(int handle,String ak,String as,String key,String appName ,String cfgPath);
    private native String GetConfig(int iHandle,int iType);
    private native int SetConfig(int iType,int iValue);
}
