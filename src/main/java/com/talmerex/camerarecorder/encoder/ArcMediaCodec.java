/*
 * Wraps one Android MediaCodec encoder or decoder behind integer status codes for a caller that
 * drives it step by step. The caller sets the codec type (setInteger or querySupportCodec),
 * creates the codec (createCodecByType or createByCodecName), then configures it, which sets
 * mbInited. Next it may create an input surface, then calls start(), which caches the buffer
 * arrays and sizes reusable byte arrays from them. It then cycles
 * dequeueInputBuffer/queueInputBuffer and dequeueOutputBuffer/getOutputBuffer/releaseOutputBuffer.
 * The instance shares mbInited, the cached buffer arrays, mBufInfo and the input/output EOS
 * latches across these calls; flush() clears the latches and StopCodec() tears everything down.
 */
package com.talmerex.camerarecorder.encoder;

import android.annotation.SuppressLint;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaCrypto;
import android.media.MediaFormat;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Surface;

import java.nio.ByteBuffer;

/**
 * Lint's NewApi check is silenced for the whole class; the only runtime SDK checks are in
 * isBitrateModeSupported and setEncoderBitrate.
 */
@SuppressLint("NewApi")
public class ArcMediaCodec {

    private static final String TAG = "ArcMediaCodec";
    /**
     * These type values are matched by setInteger, createCodecByType, configure and
     * querySupportCodec; any other value selects neither path.
     */
    public  static final int KEY_CODEC_TYPE_DECODER = 1;
    public  static final int KEY_CODEC_TYPE_ENCODER = 2;
    public  static final String PARAMETER_KEY_CODEC_TYPE = "codec-type";
    private static final int TIMEOUT_US = 1000;
    /**
     * Shared error return; it cannot clash with MediaCodec's INFO codes (-1 try again later, -2
     * format changed, -3 buffers changed), so callers can tell the cases apart.
     */
    private static final int ANDROID_INFO_BUFFER_INVALID_PARAM = -100;

    /**
     * Filled on the first getInstance() call and reused afterwards; the public constructor can
     * still make separate instances that share nothing with it.
     */
    private static ArcMediaCodec mMediaCodec;

    public ArcMediaCodec() {
        outputLog(TAG, "Max Memory = " + Runtime.getRuntime().maxMemory() + ", Runtime.getRuntime().totalMemory() = " + Runtime.getRuntime().totalMemory());
    }
    /**
     * Buffer arrays come from the array-based MediaCodec API. They are fetched in start(),
     * refetched lazily when null and on INFO_OUTPUT_BUFFERS_CHANGED, and nulled by StopCodec.
     */
    public ByteBuffer[] mCodecInputBuffers = null;
    public ByteBuffer[] mCodecOutputBuffers = null;
    public ByteBuffer   mCurInputByteBuffer = null;
    public byte[]       mInputBuffer = null;
    public byte[]       mOutputBuffer = null;
    /**
     * One BufferInfo is reused by every output dequeue, so its offset, size, flags and timestamp
     * describe only the most recently dequeued buffer.
     */
    public MediaCodec.BufferInfo mBufInfo = new MediaCodec.BufferInfo();

    private String      mComponentName = null;
    private Surface     mSurface = null;
    /**
     * Holds 0 or 1 rather than a boolean. configure() sets it to 1 only when the codec accepts the
     * format, and StopCodec clears it. start(), the create methods and the bitrate methods all
     * check it.
     */
    private int         mbInited = 0;
    private boolean     mbCodecStarted = false;
    /**
     * Stays -1 until setInteger or createCodecByType sets it. configure() reads it to decide on
     * the encode flag, and querySupportCodec matches nothing while it is -1.
     */
    private int         mCodecType = -1;
    private MediaFormat mFormat = null;
    private String      mMime   = null;
    private MediaCodec  mCodec = null;
    private int         miWidth = 0;
    private int         miHeight = 0;
    private boolean     mbInputEOS = false;
    private boolean     mbOutputEOS = false;
    /**
     * Numbers the csd-N keys that addConfigData writes into mFormat: the first call uses csd-0,
     * the second csd-1.
     */
    private int         miCsdIndex = 0;
    private int         miOutTimeStamp = 0;
    private int         miColorFormat = 0;
    private boolean     m_bOutputLog = false;

    private int     miCurrentInputBufIndex = -1;
    private int     miCurOutputBufIndex = -1;
    private int     mRecorderState = 0;

    /**
     * Latched true by the first dequeueOutputBuffer(int) call made with a live codec, and never
     * cleared here.
     */
    private boolean mNativeWriterStarted = false;

    /**
     * Debug output is gated by m_bOutputLog, which starts false. The constructor's memory message
     * goes through this same gate.
     */
    private void outputLog(String TAG, String szMessage) {
        if (m_bOutputLog) {
            Log.d(TAG, szMessage);
        }
    }


    public static ArcMediaCodec getInstance(){
        if (null == mMediaCodec)
            mMediaCodec = new ArcMediaCodec();
        return mMediaCodec;
    }


    /**
     * Only the codec-type key is recognised; any other key is accepted and ignored.
     */
    public final void setInteger(String keyName, int keyValue) {
        outputLog(TAG, "setInteger keyName = " +keyName + "key value = " + keyValue );

        if (keyName.equals(PARAMETER_KEY_CODEC_TYPE))
            mCodecType = keyValue;
    }

    /**
     * Requires mFormat to be non-null. It is assigned here only from getOutputFormat in the
     * no-argument dequeueOutputBuffer, and StopCodec clears it. The buffer wraps the caller's
     * array instead of copying it, so later changes to byCsd show through.
     */
    public void addConfigData (byte[] byCsd) {
        outputLog(TAG, "AddCsdData in");
        ByteBuffer bytebuffer = ByteBuffer.wrap(byCsd);
        String strCsdTag = "csd-" + miCsdIndex;
        outputLog(TAG, "AddCsdData in strCsdTag " + strCsdTag);

        mFormat.setByteBuffer(strCsdTag, bytebuffer);
        miCsdIndex++;
        outputLog(TAG, "AddCsdData out");
    }

    /**
     * Does nothing and reports success once configured, so a second call after configure() keeps
     * the existing codec. Creation errors are only printed. Success is judged by mCodec being
     * non-null afterwards, so with an unrecognised type the result depends on whether a codec
     * already exists.
     */
    public int createCodecByType(String mimeType, int type) {

        outputLog(TAG, "createCodecByType in bInited = " + mbInited + "; mCodec = " + mCodec);
        if (1 == mbInited) {
            return 0;
        }
        try {
            if (type == KEY_CODEC_TYPE_ENCODER) {
                mCodec = MediaCodec.createEncoderByType(mimeType);
                outputLog(TAG, "createCodecByType codec is Encoder");
            } else if (type == KEY_CODEC_TYPE_DECODER) {
                mCodec = MediaCodec.createDecoderByType(mimeType);
                outputLog(TAG, "createCodecByType codec is Decoder");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        outputLog(TAG, "createCodecByType out mCodec = " + mCodec);
        if (null == mCodec) {

            outputLog(TAG, "createCodecByType null == mCodec");
            return -1;
        }
        // The MIME and type are recorded only on success; configure() needs the type to add the
        // encode flag.
        mMime = mimeType;
        mCodecType = type;
        outputLog(TAG, "createCodecByType success");
        return 0;

    }

    /**
     * Unlike createCodecByType, this returns -1 when already configured. It records neither the
     * type nor the MIME, so for an encoder the caller must set codec-type with setInteger before
     * configure().
     */
    public int createByCodecName (String name) {

        outputLog(TAG, "createByCodecName in bInited = " + mbInited);
        if (1 == mbInited) {
            return -1;
        }
        try {
            mCodec = MediaCodec.createByCodecName(name);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (null == mCodec) {
            outputLog(TAG, "createByCodecName null == mCodec");
            return -1;
        }
        outputLog(TAG, "createByCodecName success ");
        return 0;
    }

    /**
     * MediaCodec allows this only between configure and start. Storing the surface changes later
     * behaviour: dequeueOutputBuffer(int) sets buffer windows and fills in zero timestamps, and
     * releaseOutputBuffer honours bDraw.
     */
    public Surface createInputSurface() {
        mSurface = mCodec.createInputSurface();
        return mSurface;

   }

    /**
     * Non-null only after querySupportCodec found a matching codec.
     */
    public String getComponentName () {
        return mComponentName;
    }

    /**
     * The format and surface passed in are handed to the codec only; neither is stored in mFormat
     * or mSurface. With no codec created, mbInited is left unchanged.
     */
    public void configure(MediaFormat format, Surface surface, MediaCrypto crypto) {

        int flag = 0;
        if (mCodecType == KEY_CODEC_TYPE_ENCODER)
            flag = MediaCodec.CONFIGURE_FLAG_ENCODE;
        try {
            if (null != mCodec) {
                mCodec.configure(format, surface, crypto, flag);
                mbInited = 1;
            }
        } catch (Exception e) {
            e.printStackTrace();
            mbInited = 0;
        }
    }


    /**
     * Returns quietly when not configured, so the caller cannot tell an unconfigured codec from a
     * started one except through getInited().
     */
    public void start() throws Exception {
        if (0 == mbInited) {
            return;
        }
        try {
                mCodec.start();
                mCodecInputBuffers =  mCodec.getInputBuffers();
                outputLog(TAG, "decodeFrame mCodecInputBuffers " +  mCodecInputBuffers.length);
                mCodecOutputBuffers =  mCodec.getOutputBuffers();
                outputLog(TAG, "decodeFrame mCodecOutputBuffers length =  " + mCodecOutputBuffers.length);
                if (null != mCodecInputBuffers) {
                    if (mCodecInputBuffers.length > 0) {

                        // Both reusable byte arrays are sized from the capacity of buffer 0, on
                        // the assumption that every buffer in the array has that capacity; for a
                        // capacity of 65536, mInputBuffer becomes 65536 bytes.
                        int iBuffSize = mCodecInputBuffers[0].capacity();
                        if (iBuffSize > 0) {
                            mInputBuffer = new byte[iBuffSize];
                        }
                    }
                }

                if (null != mCodecOutputBuffers) {
                    if (mCodecOutputBuffers.length > 0) {

                        int iBuffSize = mCodecOutputBuffers[0].capacity();
                        if (iBuffSize > 0) {
                            mOutputBuffer = new byte[iBuffSize];
                        }
                    }
                }
                // Set only after every step succeeds. On an exception the flag stays false and the
                // error is rethrown, so StopCodec will skip stop() and only release.
                mbCodecStarted = true;
            } catch (Exception e) {
                e.printStackTrace();
                throw e;
            }
    }

    /**
     * Call only after start() or an input dequeue has filled the array. It returns -1 only when
     * the codec reports zero buffers.
     */
    public int getInputBufferSize() {
        if(mCodecInputBuffers.length> 0)
            return mCodecInputBuffers[0].capacity();
        return -1;

    }

    /**
     * Same rule as getInputBufferSize, applied to the output array.
     */
    public int getOutputBufferSize() {
        if(mCodecOutputBuffers.length> 0)
            return mCodecOutputBuffers[0].capacity();
        return -1;

    }



    /**
     * Drains output with a zero timeout, discarding data. Each ready buffer has its window set and
     * is released unread, and codec-config buffers are zeroed first. The loop returns when nothing
     * is ready and breaks on the end-of-stream flag. It is the only place mFormat is refreshed
     * from the codec.
     */
    public void dequeueOutputBuffer () {

        int encoderStatus;

        mCodecOutputBuffers = mCodec.getOutputBuffers();
        while (true) {
            encoderStatus = mCodec.dequeueOutputBuffer(mBufInfo, 0);
            if (MediaCodec.INFO_TRY_AGAIN_LATER == encoderStatus) {
                return;
            } else if (MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED == encoderStatus) {
                mCodecOutputBuffers = mCodec.getOutputBuffers();
            } else if (MediaCodec.INFO_OUTPUT_FORMAT_CHANGED == encoderStatus) {
                mFormat = mCodec.getOutputFormat();
                Log.d(TAG, "encoder output format changed: " + mFormat);
            } else if (encoderStatus < 0) {
                Log.w(TAG, "unexpected result from encoder.dequeueOutputBuffer: " +
                        encoderStatus);
            } else { // encoderStatus >= 0
                // The status doubles as the buffer index here, so it must fall inside the array
                // refetched on INFO_OUTPUT_BUFFERS_CHANGED.
                ByteBuffer encodedData = mCodecOutputBuffers[encoderStatus];
                if (encodedData == null) {
                    throw new RuntimeException("encoderOutputBuffer " + encoderStatus +
                            " was null");
                }
                if ((mBufInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                    // Codec config data is ignored here.
                    Log.d(TAG, "ignoring BUFFER_FLAG_CODEC_CONFIG");
                    mBufInfo.size = 0;
                }

                if (mBufInfo.size != 0) {
                    // adjust the ByteBuffer values to match BufferInfo

                    encodedData.position(mBufInfo.offset);
                    encodedData.limit(mBufInfo.offset + mBufInfo.size);

                    Log.d(TAG, "sent " + mBufInfo.size + " bytes to muxer, ts=" +
                            mBufInfo.presentationTimeUs);
                }

                mCodec.releaseOutputBuffer(encoderStatus, false);

                if ((mBufInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    break;
                }
            }
        }
        Log.w(TAG, "reached end of stream unexpectedly");
    }



    /**
     * Expects an index from dequeueInputBuffer whose buffer the caller filled from offset 0. A
     * size of zero or less latches input EOS and queues an empty buffer flagged end-of-stream. For
     * example, queueInputBuffer(3, 0, t) queues 0 bytes with EOS and returns 3, and every later
     * call returns -1 until flush(). Timestamps are int microseconds, so they range up to
     * 2147483647, about 35.8 minutes.
     */
    public int queueInputBuffer(int iInputBufIndex, int iSampleSize, int iSampleTime) {

        int inputBufferIndex = -1;
        int iFlags = 0;
        outputLog(TAG, "queueInputBuffer in++, iinputBufIndex:" + iInputBufIndex + ", iSampleSize:" + iSampleSize + ", iSampleTime:" + iSampleTime+ " mbOutputEOS: "+mbOutputEOS+", mbInputEOS:"+mbInputEOS);
        inputBufferIndex= iInputBufIndex;
        if (inputBufferIndex < 0) {
            return ANDROID_INFO_BUFFER_INVALID_PARAM;
        }
        if (mCodec == null) {
            return ANDROID_INFO_BUFFER_INVALID_PARAM;
        }

        if (mCodecInputBuffers == null) {
            mCodecInputBuffers = mCodec.getInputBuffers();
        }
        if ((mCodecInputBuffers == null)) {

            return ANDROID_INFO_BUFFER_INVALID_PARAM;
        }
        if (inputBufferIndex >= mCodecInputBuffers.length) {
            return ANDROID_INFO_BUFFER_INVALID_PARAM;
        }

        // The parameter checks come first, so an invalid index still returns -100 after EOS rather
        // than -1.
        if (mbInputEOS) {
            return -1;
        }
        if (iSampleSize <= 0) {
            mbInputEOS = true;
        }

        outputLog(TAG, "queueInputBuffer inputBufIndex = " + inputBufferIndex);
        if (inputBufferIndex >= 0) {
            try {

                if (mbInputEOS)
                    iFlags = MediaCodec.BUFFER_FLAG_END_OF_STREAM;
                // A negative size is clamped to 0, because the EOS buffer carries no data.
                mCodec.queueInputBuffer(inputBufferIndex, 0,
                        Math.max(iSampleSize, 0), iSampleTime, iFlags);
                outputLog(TAG, "queueInputBuffer queueInputBuffer  = " + inputBufferIndex);
            } catch (Exception e) {
                e.printStackTrace();
                inputBufferIndex = ANDROID_INFO_BUFFER_INVALID_PARAM;
            }
        }
        return inputBufferIndex;

    }

    /**
     * Returns a buffer index, a MediaCodec INFO code such as -1 on timeout, or -100. It returns
     * -100 for no codec, latched input EOS, an exception, or an index beyond the cached array. For
     * a valid index, mCurInputByteBuffer is pointed at the buffer the caller should fill before
     * queueInputBuffer.
     */
    public int dequeueInputBuffer(int timeoutUs) {
        outputLog(TAG, "dequeueInputBuffer in++, mbOutputEOS: "+mbOutputEOS+", mbInputEOS:"+mbInputEOS);
        if (mCodec != null) {
            if (mCodecInputBuffers == null) {
                mCodecInputBuffers = mCodec.getInputBuffers();
                if (mCodecInputBuffers == null)
                    return ANDROID_INFO_BUFFER_INVALID_PARAM;
            }

            if (!mbInputEOS) {
                try {
                    miCurrentInputBufIndex = mCodec.dequeueInputBuffer(timeoutUs);
                } catch (Exception e) {
                    e.printStackTrace();
                    miCurrentInputBufIndex = ANDROID_INFO_BUFFER_INVALID_PARAM;
                }
                outputLog(TAG, "dequeueInputBuffer miCurrentInputBufIndex = " + miCurrentInputBufIndex);
                if (miCurrentInputBufIndex >= mCodecInputBuffers.length)
                    return ANDROID_INFO_BUFFER_INVALID_PARAM;
                if (miCurrentInputBufIndex >= 0)
                    mCurInputByteBuffer = mCodecInputBuffers[miCurrentInputBufIndex];

                return miCurrentInputBufIndex;
            }
        }
        return ANDROID_INFO_BUFFER_INVALID_PARAM;


    }

    

    /**
     * Returns a buffer index, an INFO code (-1, -2, -3) or -100. Once output EOS is latched it
     * returns -100 without asking the codec, until flush(). An IllegalStateException is reported
     * as -1, like a timeout, while other exceptions become -100. The caller should call again
     * after -3, because the array has been refreshed; after -2 nothing but a log happens, and
     * mFormat is left untouched.
     */
    public int dequeueOutputBuffer(int timeoutUs) {

        int outputBufIndex = ANDROID_INFO_BUFFER_INVALID_PARAM;
        outputLog(TAG, "dequeueOutputBuffer in++, mbOutputEOS: "+mbOutputEOS+", mbInputEOS:"+mbInputEOS);
        if (mCodec != null) {

            if (mNativeWriterStarted== false) {

                mNativeWriterStarted = true;
            }
            try {
                if (null == mCodecOutputBuffers) {
                    mCodecOutputBuffers = mCodec.getOutputBuffers();
                }
            } catch (Exception e){
                e.printStackTrace();
            }

            if (mCodecOutputBuffers == null) {
                outputLog(TAG, "dequeueOutputBuffer,  mCodecOutputBuffers:" + ANDROID_INFO_BUFFER_INVALID_PARAM);
                return ANDROID_INFO_BUFFER_INVALID_PARAM;
            } else {
                outputLog(TAG, "dequeueOutputBuffer,  mCodecOutputBuffers:" + mCodecOutputBuffers.length);
            }

            if (mbOutputEOS) {
                outputLog(TAG, "dequeueOutputBuffer,  mbOutputEOS: true");
                return outputBufIndex;
            } else {
                miCurOutputBufIndex = -1;

                outputLog(TAG, "dequeueOutputBuffer,  mCodec:" + mCodec +",  mBufInfo : " + mBufInfo);
                try {

                    miCurOutputBufIndex = mCodec.dequeueOutputBuffer(mBufInfo, timeoutUs);
                } catch (IllegalStateException e) {
                    miCurOutputBufIndex = -1;
                } catch (Exception e) {
                    e.printStackTrace();
                    miCurOutputBufIndex = ANDROID_INFO_BUFFER_INVALID_PARAM;
                }

                outputLog(TAG, "dequeueOutputBuffer outputBufIndex: " + miCurOutputBufIndex);
                // An index past the cached array is reported as -100 and not handed to the caller.
                if ((mCodecOutputBuffers != null) && (miCurOutputBufIndex >= mCodecOutputBuffers.length)) {
                    return ANDROID_INFO_BUFFER_INVALID_PARAM;
                }
                if ((mCodecOutputBuffers != null) && (miCurOutputBufIndex >= 0)) {
                    outputLog(TAG, "dequeueOutputBuffer mSurface = " + mSurface);
                    outputLog(TAG, "dequeueOutputBuffer outputBufIndex: mBufInfo.flags = " + mBufInfo.flags);
                    // Only in input-surface mode is the buffer window set from mBufInfo. In that
                    // mode a zero timestamp on a non-config buffer is replaced by wall-clock time
                    // in microseconds: currentTimeMillis 1500 gives 1500000. The comparison tests
                    // flags for equality, so it only exempts buffers flagged as config and nothing
                    // else.
                    if (mSurface != null) {
                        outputLog(TAG, "dequeueOutputBuffer mCodecOutputBuffers mBufInfo.offset = " + mBufInfo.offset + "; mBufInfo.size = "+ mBufInfo.size);
                        mCodecOutputBuffers[miCurOutputBufIndex].position(mBufInfo.offset);
                        mCodecOutputBuffers[miCurOutputBufIndex].limit(mBufInfo.offset + mBufInfo.size);
                        if ((mBufInfo.presentationTimeUs == 0) && (mBufInfo.flags != MediaCodec.BUFFER_FLAG_CODEC_CONFIG)) {
                            mBufInfo.presentationTimeUs = System.currentTimeMillis() * 1000;
                            outputLog(TAG, "dequeueOutputBuffer outputBufIndex: SYSTEM timeStamp  :" + mBufInfo.presentationTimeUs);
                        }
                    }

                    // The EOS buffer is still returned as a valid index, so the caller must copy
                    // and release it; the latch only affects later calls.
                    if ((mBufInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                        Log.d(TAG, "saw output EOS.");
                        mbOutputEOS = true;
                    }
                } else if (miCurOutputBufIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                    mCodecOutputBuffers = mCodec.getOutputBuffers();
                    outputLog(TAG, "output buffers have changed." + "mCodecOutputBuffers " + mCodecOutputBuffers.length);
                } else if (miCurOutputBufIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    outputLog(TAG, "output format has changed 000000");

                }
                outputLog(TAG, "output buffer index = " + miCurOutputBufIndex);
                return miCurOutputBufIndex;
            }
        } else {

            return ANDROID_INFO_BUFFER_INVALID_PARAM;
        }
    }

    /**
     * Buffer arrays are cleared first, so later calls re-fetch them or return -100. stop() runs
     * only after a successful start(), and its errors are swallowed; release() always runs.
     * Resetting mbInited lets create* and configure run again. EOS flags and the csd index are not reset
     * here; flush() resets the EOS flags.
     */
    public void StopCodec () {
        outputLog(TAG, "StopCodec in");

        mCodecInputBuffers = null;
        mCodecOutputBuffers = null;
        mBufInfo = new MediaCodec.BufferInfo();
        if (null != mCodec) {

           try {
               if (mbCodecStarted) {

                    mCodec.stop();
                    mbCodecStarted = false;

               }
          } catch (Exception e) {
               e.printStackTrace();
          } finally {
               mCodec.release();
               mCodec = null;
          }
        }
        mSurface  = null;
        mFormat   = null;
        mInputBuffer   = null;
        mOutputBuffer =  null;
        mbInited = 0;
        outputLog(TAG, "StopCodec out");
    }

    /**
     * Copies the buffer's remaining bytes into the reusable array starting at index 0, and returns
     * the whole array. The valid length is mBufInfo.size, not the array length; with a 65536-byte
     * array and a size of 500, only bytes 0 to 499 are data. Outside input-surface mode the window
     * is whatever the codec left, because dequeueOutputBuffer(int) does not set it. The copy
     * advances the buffer's position, so a second call for the same index copies nothing.
     */
    public byte[] getOutputBuffer(int iOutputBuffIdx) {

        if (null == mCodecOutputBuffers)
            return null;
        ByteBuffer buf = mCodecOutputBuffers[iOutputBuffIdx];
        outputLog(TAG, "dequeueOutputBuffer, buf.limit())" + buf.limit() + ", buf.position() " + buf.position());

        // The array is allocated here only if start() did not size it; it then fits this first
        // buffer exactly.
        if (mOutputBuffer == null) {
            mOutputBuffer = new byte[buf.limit() - buf.position()];
        }

        buf.get(mOutputBuffer, 0, buf.remaining());

        return mOutputBuffer;
    }

    /**
     * Returns 0 before the array is fetched, or after StopCodec has cleared it.
     */
    public int getOutputBuffersCnt() {
        if (null == mCodecOutputBuffers)
            return 0;
        outputLog(TAG,  "getOutputBuffersCnt mCodecOutputBuffers.length =" + mCodecOutputBuffers.length);
        return mCodecOutputBuffers.length;

    }

    /**
     * Returns 0 before the array is fetched, or after StopCodec has cleared it.
     */
    public int getInputBuffersCnt() {
        if (null == mCodecInputBuffers)
            return 0;
        outputLog(TAG,  "getInputBuffersCnt mCodecInputBuffers.length =" + mCodecInputBuffers.length);
        return mCodecInputBuffers.length;

    }

    /**
     * Clearing both latches lets dequeue and queue calls work again after EOS. Indices held from
     * before the flush no longer refer to owned buffers.
     */
    public void flush() {
        if (mCodec != null) {
            mCodec.flush();
        }
        mbOutputEOS = false;
        mbInputEOS = false;
    }


    /**
     * Negative indices, including INFO codes passed straight through, are ignored. Rendering is
     * requested only when an input surface exists; otherwise bDraw is forced to false. Errors are
     * printed, not rethrown.
     */
    public void releaseOutputBuffer(int iOutputBuffIdx, boolean bDraw) {
        outputLog(TAG, "releaseOutputBuffer in, iOutputBuffIdx :" + iOutputBuffIdx + ", bDraw:" + bDraw);

        if(mCodec != null && iOutputBuffIdx >= 0){
            try{
                mCodec.releaseOutputBuffer(iOutputBuffIdx, (mSurface != null) ? bDraw : false);
            } catch (Exception e) {
                e.printStackTrace();
            }
            outputLog(TAG, "releaseOutputBuffer out");
        }

    }

    /**
     * Scans the platform codec list in order and stops at the first codec of the current
     * mCodecType that passes the check, recording its MIME and name for getComponentName. With
     * mCodecType still -1, no branch runs and the result is false. bSupport is only reassigned
     * inside a branch, but a true value returns at once, so it never carries over to another
     * codec.
     */
    public boolean querySupportCodec(String sDstMimeType, int iDstProfile, int iDstLevel) {

        boolean bSupport = false;

        String[] strSupportTypes = new String[1];
        strSupportTypes[0] = null;
        for(int i = 0; i < MediaCodecList.getCodecCount(); i++ )
        {
            MediaCodecInfo codecInfo = android.media.MediaCodecList.getCodecInfoAt(i);

            // Software codecs are skipped
            if (codecInfo.getName().contains("OMX.google.")) {
                continue;
            }
            if (mCodecType == KEY_CODEC_TYPE_DECODER && !codecInfo.isEncoder()) {

                strSupportTypes = codecInfo.getSupportedTypes();

                bSupport = querySupportDecoder(sDstMimeType, iDstProfile, iDstLevel, strSupportTypes, codecInfo);
            }
            else if (mCodecType == KEY_CODEC_TYPE_ENCODER && codecInfo.isEncoder()) {

                strSupportTypes = codecInfo.getSupportedTypes();
                bSupport = querySupportEncoder(sDstMimeType, iDstProfile, iDstLevel, strSupportTypes);
            }
            if(bSupport) {
                mMime = sDstMimeType;
                mComponentName = codecInfo.getName();
                outputLog(TAG, "querySupportCodec out mComponentName = " + mComponentName );
                return bSupport;
            }
       }
        Log.d(TAG, "querySupportCodecInfo Out");
        return false;
    }

    /**
     * Walks the codec's types and stops at the first non-video type, so types listed after it are
     * never examined. For the five named MIME types, it needs a profile-level entry whose profile
     * and level are numerically at least the requested ones. Requesting profile 8, level 512
     * against an entry with profile 8, level 2048 passes. Other matching video types pass only
     * when both requested values are 0.
     */
    private boolean querySupportDecoder(String sDstMimeType, int iDstProfile, int iDstLevel, String[] strSupportTypes, MediaCodecInfo codecInfo) {

        MediaCodecInfo.CodecCapabilities codecCap;
        MediaCodecInfo.CodecProfileLevel[] profileLevels;
        String codecName;
        for (int j = 0; j < strSupportTypes.length; j++) {

            if (strSupportTypes[j].startsWith("video/") == false) {
                break;
            }
            if (strSupportTypes[j].compareTo(sDstMimeType) == 0) {
                if (strSupportTypes[j].contentEquals(MediaFormat.MIMETYPE_VIDEO_AVC) ||
                        strSupportTypes[j].contentEquals(MediaFormat.MIMETYPE_VIDEO_H263) ||
                        strSupportTypes[j].contentEquals("video/sorenson") ||
                        strSupportTypes[j].contentEquals(MediaFormat.MIMETYPE_VIDEO_MPEG4) ||
                        strSupportTypes[j].contentEquals(MediaFormat.MIMETYPE_VIDEO_MPEG2)
                ) {
                    try {
                        codecCap = codecInfo.getCapabilitiesForType(strSupportTypes[j]);
                        if (null == codecCap)
                            continue;
                        profileLevels = codecCap.profileLevels;

                        if (null == profileLevels) {

                            continue;

                        }
                        for (int k = 0; k < profileLevels.length; k++) {
                            if (iDstProfile > profileLevels[k].profile || iDstLevel > profileLevels[k].level)
                                continue;
                            else {

                                // The existing comment explains the rejection; the match is by
                                // name prefix combined with the AVC MIME type, and it ends the
                                // search with false instead of trying further entries.
                                codecName = codecInfo.getName();
                                // MTK AVC decoders are rejected
                                if (codecName.contains("OMX.MTK") && strSupportTypes[j].contentEquals(MediaFormat.MIMETYPE_VIDEO_AVC)) {
                                    return false;
                                }
                                return true;
                            }
                        }
                    } catch (Exception e) {
                        // A capabilities error only skips this type; the outer loop goes on with
                        // the next one.
                        e.printStackTrace();
                    }
                }
                else {
                    if ((iDstProfile == 0) && (iDstLevel == 0)) {
                        return true;
                    } else
                        continue;
                }
            }
        }
        return false;
    }

    /**
     * Matches on the exact MIME string alone; the requested profile and level are not checked for
     * encoders. Each type is logged at debug level whatever the log flag is set to.
     */
    private boolean querySupportEncoder(String sDstMimeType, int iDstProfile, int iDstLevel, String[] strSupportTypes) {
        for (int j = 0; j < strSupportTypes.length; j++) {

            Log.d(TAG, "querySupportEncoder type = " + strSupportTypes[j] +"dstType = " + sDstMimeType );
            if (strSupportTypes[j].compareTo(sDstMimeType) == 0) {
                return true;
            }

        }
        return false;
    }

    public int getRecorderState() {
        return mRecorderState;
    }

    /**
     * Stored for the caller only; nothing in this class reads it apart from the getter.
     */
    public void setRecorderState(int recorderState) {
        mRecorderState = recorderState;
    }

    public int getInited() {
        return mbInited;
    }

    /**
     * Overrides the flag that configure() and StopCodec manage. Setting 1 without a configured
     * codec lets start() and the bitrate methods run against whatever mCodec holds.
     */
    public void setInited(int bInited) {
        mbInited = bInited;
    }

    public boolean isNativeWritterStarted() {
        return mNativeWriterStarted;
    }

    /**
     * Always asks about the AVC type, whatever MIME was created. mode is one of
     * MediaCodecInfo.EncoderCapabilities' BITRATE_MODE values. It returns false when not
     * configured or below API 21.
     */
    public boolean isBitrateModeSupported(int mode) {
        boolean ret = false;

        if (mbInited != 0) {
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                ret = mCodec.getCodecInfo()
                        .getCapabilitiesForType("video/avc").getEncoderCapabilities().isBitrateModeSupported(mode);
            }
        }
        return ret;
    }

    /**
     * Changes the target bitrate on the configured codec through setParameters. It is silently
     * ignored when not configured or below API 21.
     */
    public void setEncoderBitrate(int bitrate) {
        if (mbInited != 0) {
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Bundle param = new Bundle();

                Log.e(TAG, "set encoder bitrate bitrate = " + bitrate);
                param.putInt(MediaCodec.PARAMETER_KEY_VIDEO_BITRATE, bitrate);
                mCodec.setParameters(param);
            }
        }
    }
}
