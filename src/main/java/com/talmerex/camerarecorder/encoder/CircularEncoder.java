/*
 * Wraps an ArcMediaCodec H.264 encoder that takes frames through an input Surface, and keeps a
 * recording state that decides when native code is told a frame is coming. The constructor only
 * stores the size, bit rate and frame rate. initEncoder then builds the format, starts the codec
 * and launches a looper thread, blocking until that thread's handler exists. Callers change the
 * state with startRecord, pauseRecord, resumeRecord and stopRecord, while frameAvailableSoon posts
 * a message that the looper thread turns into a native notice only while the state is START or
 * RESUME. closeRecord or shutdown posts a shutdown message and joins the thread, and shutdown also
 * stops the codec.
 */
package com.talmerex.camerarecorder.encoder;

import android.annotation.SuppressLint;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.Surface;

import com.talmerex.camerarecorder.CameraJNI;
import com.talmerex.camerarecorder_v2.ArcTypes;

import java.io.IOException;
import java.lang.ref.WeakReference;

@SuppressLint("NewApi")
public class CircularEncoder {

    private static final String TAG = "CircularEncoder";
    private static final boolean VERBOSE = false;

    private static final String MIME_TYPE = "video/avc";    // H.264 Advanced Video Coding
    private static final int IFRAME_INTERVAL = 3;           // 3 seconds between I-frames
    /**
     * Holds a MediaCodecInfo bitrate-mode constant that initEncoder and setEncoderBitrate read, so
     * setEncoderBitrateMode must run before initEncoder for the mode to reach the codec format.
     */
    private int mEncoderBitrateMode = MediaCodecInfo.EncoderCapabilities.BITRATE_MODE_CBR;

    /**
     * RecorderState
     */
    public static final int RECORDER_STATE_START = 0x1001;
    public static final int RECORDER_STATE_PAUSE = 0x1002;
    public static final int RECORDER_STATE_RESUME = 0x1003;
    public static final int RECORDER_STATE_STOP = 0x1004;
    /**
     * Static, so every CircularEncoder shares one state; it is written from caller threads and
     * read on the encoder thread.
     */
    private static int mRecorderState = RECORDER_STATE_STOP;

    private ArcMediaCodec mEncoder;
    private Surface mInputSurface;
    private int mFrameRate;
    private int mVideoWidth;
    private int mVideoHeight;
    private int mBitRate;
    private EncoderThread mEncoderThread;

    public static int getRecorderState() {
        return mRecorderState;
    }

    /**
     * Writes the shared state directly, skipping the getInited check that startRecord and
     * resumeRecord apply.
     */
    public static void setRecorderState(int recorderState) {
        CircularEncoder.mRecorderState = recorderState;
    }

    public ArcMediaCodec getArcMediaCodec() {
        return mEncoder;
    }

    /**
     * Set encoder BitrateMode.
     */
    public void setEncoderBitrateMode(ArcTypes.Encoder_BitrateMode bitrateMode) {
        // Any other value, including null, falls through to CBR.
        if (bitrateMode == ArcTypes.Encoder_BitrateMode.BITRATE_MODE_CQ) {
            mEncoderBitrateMode = MediaCodecInfo.EncoderCapabilities.BITRATE_MODE_CQ;
        } else if (bitrateMode == ArcTypes.Encoder_BitrateMode.BITRATE_MODE_VBR) {
            mEncoderBitrateMode = MediaCodecInfo.EncoderCapabilities.BITRATE_MODE_VBR;
        } else {
            mEncoderBitrateMode = MediaCodecInfo.EncoderCapabilities.BITRATE_MODE_CBR;
        }
    }

    /**
     * Looper thread that runs every posted message; run publishes its handler under mLock so that
     * waitUntilReady can block until the handler exists.
     */
    private static class EncoderThread extends Thread {
        private final Object mLock = new Object();
        private volatile boolean mReady = false;
        private EncoderHandler mHandler;
        public EncoderThread() {
        }

        @Override
        public void run() {
            Looper.prepare();
            mHandler = new EncoderHandler(this);
            Log.d(TAG, "encoder thread ready");
            synchronized (mLock) {
                mReady = true;
                mLock.notify();
            }

            // Handles messages until shutdown quits this looper; the block after it then clears
            // the handler, so getHandler throws from then on.
            Looper.loop();

            synchronized (mLock) {
                mReady = false;
                mHandler = null;
            }
            Log.d(TAG, "looper quit");
        }

        public void waitUntilReady() {
            synchronized (mLock) {
                // Loops on mReady so a spurious wakeup cannot end the wait early; an interrupt is
                // swallowed and the waiting goes on.
                while (!mReady) {
                    try {
                        mLock.wait();
                    } catch (InterruptedException ie) { }
                }
            }
        }

        public EncoderHandler getHandler() {
            synchronized (mLock) {
                // Throws before run has created the handler, and again once the looper has quit.
                if (!mReady) {
                    throw new RuntimeException("not ready");
                }
            }
            return mHandler;
        }

        void frameAvailableSoon() {
            // Only START and RESUME pass the state to native code, so frames announced while
            // paused or stopped produce no notice.
            if (mRecorderState == RECORDER_STATE_START || mRecorderState == RECORDER_STATE_RESUME) {
                CameraJNI.getInstance().jniNoticeDataReady(mRecorderState);
            }
        }

        void startRecorder() {
            CameraJNI.getInstance().jniNoticeDataReady(RECORDER_STATE_START);
        }

        void stopRecorder() {
            CameraJNI.getInstance().jniNoticeDataReady(RECORDER_STATE_STOP);
        }

        void shutdown() {
            // Sends a STOP notice only if recording was active, so a thread shut down while paused
            // or stopped sends none; quitting the looper then lets run return.
            if (mRecorderState == RECORDER_STATE_START || mRecorderState == RECORDER_STATE_RESUME) {
                mRecorderState = RECORDER_STATE_STOP;
                stopRecorder();
            }
            Looper.myLooper().quit();
        }

        private static class EncoderHandler extends Handler {
            public static final int MSG_FRAME_AVAILABLE_SOON = 1;
            public static final int MSG_START_RECORD = 2;
            public static final int MSG_STOP_RECORD = 3;
            public static final int MSG_SAVE_VIDEO = 4;
            public static final int MSG_SHUTDOWN = 5;

            /**
             * A weak reference, so a queued message does not keep the thread object reachable; if
             * it has been collected, the message is dropped with a warning.
             */
            private WeakReference<EncoderThread> mWeakEncoderThread;

            public EncoderHandler(EncoderThread et) {
                mWeakEncoderThread = new WeakReference<EncoderThread>(et);
            }

            @Override
            public void handleMessage(Message msg) {
                int what = msg.what;

                EncoderThread encoderThread = mWeakEncoderThread.get();
                if (encoderThread == null) {
                    Log.w(TAG, "EncoderHandler.handleMessage: weak ref is null");
                    return;
                }

                switch (what) {
                    case MSG_FRAME_AVAILABLE_SOON:
                        encoderThread.frameAvailableSoon();
                        break;
                    case MSG_START_RECORD:
                        encoderThread.startRecorder();
                        break;
                    case MSG_STOP_RECORD:
                        encoderThread.stopRecorder();
                        break;
                    case MSG_SHUTDOWN:
                        encoderThread.shutdown();
                        break;
                    default:
                        // Any other what value throws on the encoder thread.
                        throw new RuntimeException("unknown message " + what);
                }
            }
        }
    }

    public CircularEncoder(int width, int height, int bitRate, int frameRate)
            throws IOException {
        // A negative argument returns early and leaves mEncoder null, so isBitrateModeSupported
        // then returns false and setEncoderBitrate does nothing; zero values pass.
        if (width < 0 || height < 0 || bitRate < 0 || frameRate < 0) {
            return;
        }
        Log.i(TAG, "Camera config:  mFrameRate : " + frameRate + " mBitRate : "
                + bitRate + " mVideoWidth : " + width + " mVideoHeight : " + height);

        mFrameRate = frameRate;
        mVideoWidth = width;
        mVideoHeight = height;
        mBitRate = bitRate;
        mEncoder = new ArcMediaCodec();
    }

    public boolean isBitrateModeSupported(ArcTypes.Encoder_BitrateMode bitrateMode) {
        if (mEncoder == null) {
            return false;
        }
        // Uses the same mapping as setEncoderBitrateMode but only queries the codec, leaving
        // mEncoderBitrateMode unchanged.
        int encoderBitrateMode = 0;
        if (bitrateMode == ArcTypes.Encoder_BitrateMode.BITRATE_MODE_CQ) {
            encoderBitrateMode = MediaCodecInfo.EncoderCapabilities.BITRATE_MODE_CQ;
        } else if (bitrateMode == ArcTypes.Encoder_BitrateMode.BITRATE_MODE_VBR) {
            encoderBitrateMode = MediaCodecInfo.EncoderCapabilities.BITRATE_MODE_VBR;
        } else {
            encoderBitrateMode = MediaCodecInfo.EncoderCapabilities.BITRATE_MODE_CBR;
        }
        return mEncoder.isBitrateModeSupported(encoderBitrateMode);
    }

    public void setEncoderBitrate(int bitrate) {
        if (mEncoder != null) {
            // Forwards the new bit rate only when the configured mode is VBR; under CBR or CQ the
            // call is ignored.
            if (mEncoderBitrateMode == MediaCodecInfo.EncoderCapabilities.BITRATE_MODE_VBR) {
                mEncoder.setEncoderBitrate(bitrate);
            }
        }
    }

    /**
     * Configures and starts the encoder, prepares the input Surface and starts
     * the encoder thread.
     * <p>
     * Initializes mEncoder & mInputSurface.
     */
    public void initEncoder() throws Exception {
        MediaFormat format = MediaFormat.createVideoFormat(MIME_TYPE,
                mVideoWidth, mVideoHeight);

        // Set some properties.  Failing to specify some of these can cause the MediaCodec
        // configure() call to throw an unhelpful exception.
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT,
                MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
        format.setInteger(MediaFormat.KEY_BIT_RATE, mBitRate);
        format.setInteger(MediaFormat.KEY_FRAME_RATE, mFrameRate);
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, IFRAME_INTERVAL);
        // Zero is replaced only after KEY_FRAME_RATE has been set, so the format still carries 0
        // and the default of 30 only feeds the repeat interval below.
        if (mFrameRate == 0) {
            mFrameRate = 30;
        }
        // The repeat interval, in microseconds, is one frame period: 30 fps gives 1000000 / 30 =
        // 33333, and 25 fps gives 40000.
        format.setInteger(MediaFormat.KEY_REPEAT_PREVIOUS_FRAME_AFTER, 1000000 / mFrameRate);
        format.setInteger(MediaFormat.KEY_BITRATE_MODE, mEncoderBitrateMode);
        try {
            mEncoder.createCodecByType(MediaFormat.MIMETYPE_VIDEO_AVC, ArcMediaCodec.KEY_CODEC_TYPE_ENCODER);
            mEncoder.configure(format, null, null);
            mInputSurface = mEncoder.createInputSurface();
            mEncoder.mBufInfo = new MediaCodec.BufferInfo();
            mEncoder.start();
        } catch (Exception e) {
            // The original exception is not attached, so only this message reaches the caller.
            throw new Exception("TalmeRex: mediacodec start failed!!");
        }

        // The state is reset to STOP before the thread starts, so no native notice is sent until
        // startRecord or resumeRecord runs.
        mRecorderState = RECORDER_STATE_STOP;

        mEncoderThread = new EncoderThread();
        mEncoderThread.start();
        // Blocks until run has created the handler, so frameAvailableSoon and closeRecord can call
        // getHandler as soon as initEncoder returns.
        mEncoderThread.waitUntilReady();
    }

    public void startRecord() {
        // The state changes only when the codec wrapper reports inited as 1; otherwise it stays as
        // it was, although the log line below still prints.
        if (mEncoder.getInited() == 1) {
            mRecorderState = RECORDER_STATE_START;
        }
        Log.d(TAG, "startRecord  mRecorderState = RECORDER_STATE_START");
    }

    public void stopRecord() {
        // Setting the state sends no native notice itself; later frameAvailableSoon messages
        // simply stop producing notices, and a later thread shutdown sends no STOP notice.
        mRecorderState = RECORDER_STATE_STOP;
        Log.d(TAG, "stopRecord  mRecorderState = RECORDER_STATE_STOP");
    }

    public void resumeRecord() {
        if (mEncoder.getInited() == 1) {
            mRecorderState = RECORDER_STATE_RESUME;
        }
        Log.d(TAG, "resumeRecord  mRecorderState = RECORDER_STATE_RESUME");
    }

    public void pauseRecord() {
        mRecorderState = RECORDER_STATE_PAUSE;
        Log.d(TAG, "pauseRecord  mRecorderState = RECORDER_STATE_PAUSE");
    }

    public int getRecordState() {
        return mRecorderState;
    }
    /**
     * Asks the encoder thread to shut down and waits for it to finish.
     */

    public void closeRecord() {
        if (mEncoderThread != null) {
            try {
                // getHandler throws if the looper has already quit; the catch logs it and the join
                // below still runs.
                EncoderThread.EncoderHandler handler = mEncoderThread.getHandler();
                if (handler != null) {
                    handler.sendMessage(handler.obtainMessage(
                            EncoderThread.EncoderHandler.MSG_SHUTDOWN));
                }
            } catch (Exception e) {
                Log.e(TAG, "Encoder thread handler was null", e);
            }
            try {
                if (mEncoderThread != null) {
                    mEncoderThread.join();
                }
            } catch (InterruptedException ie) {
                Log.w(TAG, "Encoder thread join() was interrupted", ie);
            }
            // Clearing the reference makes frameAvailableSoon do nothing, and makes a later
            // shutdown take its first branch and only stop the codec.
            mEncoderThread = null;
        }
    }

    /**
     * Returns the encoder's input surface.
     */
    public Surface getInputSurface() {
        return mInputSurface;
    }

    /**
     * Shuts down the encoder thread, and releases encoder resources.
     * <p>
     * Does not return until the encoder thread has stopped.
     */
    public void shutdown() {
        // With no thread, because initEncoder never ran or closeRecord already joined it, only the
        // codec is stopped.
        if (mEncoderThread == null) {
            if (mEncoder != null) {
                mEncoder.StopCodec();
            }
            return;
        }
        EncoderThread.EncoderHandler handler = mEncoderThread.getHandler();
        if (handler != null) {
            handler.sendMessage(handler.obtainMessage(
                    EncoderThread.EncoderHandler.MSG_SHUTDOWN));
        }
        // The join waits for the encoder thread's shutdown handling, so any STOP notice it sends
        // comes before StopCodec.
        try {
            mEncoderThread.join();
        } catch (InterruptedException ie) {
            Log.w(TAG, "Encoder thread join() was interrupted", ie);
        }
        if (mEncoder != null) {
            mEncoder.StopCodec();
        }

    }

    /**
     * Notifies the encoder thread that a new frame will shortly be provided to the encoder.
     * <p>
     * This function sends a message and returns immediately.
     */
    public void frameAvailableSoon() {
        // Returns at once; the state check happens later on the encoder thread, so a state change
        // made before the message is handled decides whether native code is notified.
        if (mEncoderThread != null) {
            // Throws RuntimeException once shutdown has quit the encoder thread's looper.
            EncoderThread.EncoderHandler handler = mEncoderThread.getHandler();
            if (handler != null) {
                handler.sendMessage(handler.obtainMessage(
                        EncoderThread.EncoderHandler.MSG_FRAME_AVAILABLE_SOON));
            }
        }
    }
}
