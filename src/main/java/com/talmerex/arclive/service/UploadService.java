/*
 * Android service, both started and bound, that owns one upload engine and keeps the upload state
 * so a screen can read progress after binding again. onStartCommand creates the engine, first
 * releasing the old one when the start intent asks for it. startUpload and stopUpload only forward
 * to the engine and do nothing until it exists, so the service must be started before an upload
 * can begin. Engine events arrive through mUploadInterface, which caches progress, speed and the
 * uploading flag and then forwards each event to the one registered listener. Clients reach the
 * instance through UploadBinder.
 */
package com.talmerex.arclive.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import com.talmerex.arclive.app.UserDataCenter;
import com.talmerex.upload.TalmeRexUpload;
import com.talmerex.upload.TalmeRexUploadInterface;

public class UploadService extends Service {

    private static final String TAG = UploadService.class.getSimpleName();

    /**
     * Boolean extra read in onStartCommand; when true, an existing engine is released and created
     * again.
     */
    public static final String NEED_RELEASE = "NEED_RELEASE";
    public static final String PATH = "PATH";

    private TalmeRexUpload mUploadEngine; //上传对象
    private boolean mIsUploading; //是否正在上传
    /**
     * Only one listener is held: setting another replaces it, and with null the cached state still
     * updates but nothing is forwarded.
     */
    private OnUploadListener mOnUploadListener;

    private String mPath; //上传视频路径
    private String mThumbnail;  //视频封面
    private String mTitle; //视频标题
    private int mProcess; //上传进度
    private int mSpeed;  //上传速度

    @Override
    public IBinder onBind(Intent intent) {
        Log.d(TAG, "onBind()");
        // Each bind gets a new binder, and every binder returns this same service instance.
        return new UploadBinder();
    }

    /**
     * Destroying the service clears the uploading flag and releases the engine. Clients that
     * unbind leave a running upload going, so a screen that binds again picks it up.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        mIsUploading = false;
        if (mUploadEngine != null) {
            mUploadEngine.release();
            mUploadEngine = null;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(TAG, "onCreate()");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(TAG, "onStartCommand()");
        // A null intent counts as no release request.
        boolean needRelease = false;
        if (intent != null) {
            needRelease = intent.getBooleanExtra(NEED_RELEASE, false);
        }
        initUploadEngine(needRelease);
        return super.onStartCommand(intent, flags, startId);
    }

    public void setOnUploadListener(OnUploadListener onUploadListener) {
        mOnUploadListener = onUploadListener;
    }

    public boolean isUploading() {
        return mIsUploading;
    }

    public void setThumbnail(String thumbnail) {
        mThumbnail = thumbnail;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public String getPath() {
        return mPath;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getThumbnail() {
        return mThumbnail;
    }

    public int getProcess() {
        return mProcess;
    }

    public int getSpeed() {
        return mSpeed;
    }

    /**
     * The path is stored even when no engine exists yet, in which case nothing starts;
     * mIsUploading turns true only when the engine reports progress.
     */
    public void startUpload(String path) {
        mPath = path;
        if (mUploadEngine != null) {
            mUploadEngine.start(path);
        }
    }

    public void stopUpload() {
        if (mUploadEngine != null) {
            mUploadEngine.stop();
        }
    }

    /**
     * The old engine is released only on request and only if one exists; a new one is created only
     * when none is held, so repeated starts without the flag keep the running engine and its
     * upload. Credentials are read from UserDataCenter at creation, so a changed account takes
     * effect only after a release.
     */
    private void initUploadEngine(boolean needRelease) {
        if (needRelease && mUploadEngine != null) {
            mUploadEngine.release();
            mUploadEngine = null;
        }
        if (mUploadEngine == null) {
            mUploadEngine = TalmeRexUpload.getInstance();
            String customerId = UserDataCenter.getInstance().getAccessKey();
            String secret = UserDataCenter.getInstance().getSecret();
            Log.d(TAG, "initUploadEngine accessKey=" + customerId);
            mUploadEngine.create(this, customerId, secret);
            mUploadEngine.setUploadInterface(mUploadInterface);
        }
    }

    /**
     * Each callback updates the cached fields before forwarding, so isUploading, getProcess and
     * getSpeed match the last event even with no listener set; every callback returns 0.
     */
    private TalmeRexUploadInterface mUploadInterface = new TalmeRexUploadInterface() {

        @Override
        public int OnProcess(int process, int speed) {
            mProcess = process;
            mSpeed = speed;
            // Progress events are the only place the flag turns true.
            mIsUploading = true;
            if (mOnUploadListener != null) {
                mOnUploadListener.onProcess(process, speed);
            }
            return 0;
        }
        @Override
        public int OnInfo(int type, String info) {
            // 202: upload finished, 203: upload stopped; other info types leave the flag as it is.
            if (TalmeRexUpload.INFO_UPLOAD_SUCCESS == type || TalmeRexUpload.INFO_UPLOAD_NORMAL_STOP == type) {
                mIsUploading = false;
            }
            Log.d(TAG, "OnInfo() infoId=" + type + ", infoValue=" + info);
            if (mOnUploadListener != null) {
                mOnUploadListener.onInfo(type, info);
            }
            return 0;
        }

        @Override
        public int OnError(int errorId, String errorValue) {
            // Any error ends the uploading state, whatever its id.
            mIsUploading = false;
            Log.d(TAG, "OnError() errorId=" + errorId + ", errorValue=" + errorValue);
            if (mOnUploadListener != null) {
                // Only ERR_UPLOAD_FAIL has its text replaced, with a message asking the user to
                // check the network; other errors pass the engine's text through unchanged.
                switch (errorId) {
                    // 106: network disconnected
                    case TalmeRexUpload.ERR_UPLOAD_FAIL:
                        errorValue = "上传失败，请检查网络";
                        break;
                }
                mOnUploadListener.onError(errorId, errorValue);
            }
            return 0;
        }
    };

    /**
     * Returned from onBind; a bound client casts the IBinder to this type to call the service
     * directly.
     */
    public class UploadBinder extends Binder {
        public UploadService getService() {
            return UploadService.this;
        }
    }

    public interface OnUploadListener {
        int onProcess(int process, int speed);
        int onInfo(int event, String info);
        int onError(int errorId, String errorValue);
    }
}
