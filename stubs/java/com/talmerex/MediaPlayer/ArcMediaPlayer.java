package com.talmerex.MediaPlayer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;

import java.io.IOException;

/**
 * Stand-in for the player engine. Its licence check, validate, always refuses, so a refused player
 * never plays: prepareAsync reports MEDIA_ERROR / ERROR_NOT_VALIDATED (40002, verification failed)
 * through OnErrorListener on the creating thread's looper, as the engine would. The other calls keep
 * what they are given and answer as an idle player.
 */
public class ArcMediaPlayer {
    private static final int MEDIA_ERROR = 1;
    private static final int ERROR_NOT_VALIDATED = 40002;

    private final Handler mHandler = new Handler(Looper.myLooper() == null ? Looper.getMainLooper() : Looper.myLooper());
    private boolean mValidated = false;
    private boolean mReleased = false;
    private String mConfigFile;
    private String mDataSource;
    private SurfaceHolder mDisplay;
    private OnCompletionListener mOnCompletionListener;
    private OnPreparedListener mOnPreparedListener;
    private OnVideoSizeChangedListener mOnVideoSizeChangedListener;
    private OnInfoListener mOnInfoListener;
    private OnErrorListener mOnErrorListener;
    private OnSeekCompleteListener mOnSeekCompleteListener;

    public interface OnCompletionListener {
        void onCompletion(ArcMediaPlayer mp);
    }

    public interface OnPreparedListener {
        void onPrepared(ArcMediaPlayer mp);
    }

    public interface OnVideoSizeChangedListener {
        void onVideoSizeChanged(ArcMediaPlayer mp, int width, int height);
    }

    public interface OnInfoListener {
        boolean onInfo(ArcMediaPlayer mp, int what, int extra);
    }

    public interface OnErrorListener {
        boolean onError(ArcMediaPlayer mp, int what, int extra);
    }

    public interface OnSeekCompleteListener {
        void onSeekComplete(ArcMediaPlayer mp);
    }

    public void setConfigFile(Context context, String configFile) {
        mConfigFile = configFile;
    }

    public void setConfig(int key, int value) {
    }

    public void validate(Context context, String appId, String appKey, String appSecret) {
        mValidated = false;
    }

    public void reset() {
        mDataSource = null;
    }

    public void release() {
        mReleased = true;
        mHandler.removeCallbacksAndMessages(null);
    }

    public void setDataSource(String path) throws IOException {
        if (path == null) {
            throw new IOException("null data source");
        }
        mDataSource = path;
    }

    public void prepareAsync() {
        if (mReleased || mDataSource == null) {
            throw new IllegalStateException("prepareAsync in wrong state");
        }
        if (!mValidated) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mOnErrorListener != null) {
                        mOnErrorListener.onError(ArcMediaPlayer.this, MEDIA_ERROR, ERROR_NOT_VALIDATED);
                    }
                }
            });
        }
    }

    public void start() {
    }

    public void pause() {
    }

    public void stop() {
    }

    public boolean isPlaying() {
        return false;
    }

    public void seekTo(int msec) {
    }

    public int getCurrentPosition() {
        return 0;
    }

    public int getDuration() {
        return 0;
    }

    public int getVideoWidth() {
        return 0;
    }

    public int getVideoHeight() {
        return 0;
    }

    public float getAspectRatio() {
        return 0.0f;
    }

    public void setDisplay(SurfaceHolder holder) {
        mDisplay = holder;
    }

    public void setDisplayRect(int x, int y, int width, int height) {
    }

    public void setOnCompletionListener(OnCompletionListener listener) {
        mOnCompletionListener = listener;
    }

    public void setOnPreparedListener(OnPreparedListener listener) {
        mOnPreparedListener = listener;
    }

    public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener) {
        mOnVideoSizeChangedListener = listener;
    }

    public void setOnInfoListener(OnInfoListener listener) {
        mOnInfoListener = listener;
    }

    public void setOnErrorListener(OnErrorListener listener) {
        mOnErrorListener = listener;
    }

    public void setOnSeekCompleteListener(OnSeekCompleteListener listener) {
        mOnSeekCompleteListener = listener;
    }
}
