/*
 * Configures and starts an ArcMediaCodec H.264 encoder that takes frames through an input Surface,
 * with no encoder thread or recording state. The constructor stores the size, bit rate and frame
 * rate. initEncoder, called after any setEncoderBitrateMode, builds the format and starts the
 * codec, after which getInputSurface and getArcMediaCodec expose it. Stop stops the codec and
 * drops the reference, after which the null checks in the query and bitrate methods make them
 * return false or do nothing.
 */
package com.talmerex.camerarecorder.encoder;

import android.annotation.SuppressLint;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.util.Log;
import android.view.Surface;

import com.talmerex.camerarecorder_v2.ArcTypes;

import java.io.FileOutputStream;
import java.io.IOException;

@SuppressLint("NewApi")
public class LiveChatEncoder {
	private static final String TAG = "LiveChatEncoder";
	private static final boolean VERBOSE = false;
	private static final String MIME_TYPE = "video/avc"; // H.264 Advanced Video
															// Coding
	private static final int IFRAME_INTERVAL = 3; // 3 seconds between
													// I-frames
	private int mEncoderBitrateMode = MediaCodecInfo.EncoderCapabilities.BITRATE_MODE_CBR;
	/**
	 * Opened by writeToFile on its first call and kept open; later calls append to it whatever
	 * path they pass.
	 */
	private FileOutputStream fos = null;

	private ArcMediaCodec mEncoder;
	private Surface mInputSurface;
	private int mFrameRate;
	private int mVideoWidth;
	private int mVideoHeight;
	private int mBitRate;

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

	public LiveChatEncoder(int width, int height, int bitRate, int frameRate)
			throws IOException {
		// A negative argument returns early and leaves mEncoder null, so isNativeWritterStarted
		// and isBitrateModeSupported then return false; zero values pass.
		if (width < 0 || height < 0 || bitRate < 0 || frameRate < 0) {
			return;
		}
		Log.i(TAG, "Encode config:  mFrameRate : " + frameRate + " mBitRate : "
				+ bitRate + " mVideoWidth : " + width + " mVideoHeight : "
				+ height);

		mFrameRate = frameRate;
		mVideoWidth = width;
		mVideoHeight = height;
		mBitRate = bitRate;
		mEncoder = new ArcMediaCodec();
	}

	/**
	 * Configures and starts the encoder and prepares the input Surface.
	 * <p>
	 * Initializes mEncoder & mInputSurface.
	 */
	public void initEncoder() throws Exception {
		MediaFormat format = MediaFormat.createVideoFormat(MIME_TYPE,
				mVideoWidth, mVideoHeight);

		// Set some properties. Failing to specify some of these can cause the
		// MediaCodec
		// configure() call to throw an unhelpful exception.
		format.setInteger(MediaFormat.KEY_COLOR_FORMAT,
				MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
		format.setInteger(MediaFormat.KEY_BIT_RATE, mBitRate);
		format.setInteger(MediaFormat.KEY_FRAME_RATE, mFrameRate);
		format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, IFRAME_INTERVAL);
		// Zero is replaced only after KEY_FRAME_RATE has been set, so the format keeps 0 and the
		// default of 30 only feeds the repeat interval.
		if (mFrameRate == 0) {
			mFrameRate = 30;
		}
		// One frame period in microseconds: 30 fps gives 1000000 / 30 = 33333.
		format.setInteger(MediaFormat.KEY_REPEAT_PREVIOUS_FRAME_AFTER,
				1000000 / mFrameRate);
		format.setInteger(MediaFormat.KEY_BITRATE_MODE, mEncoderBitrateMode);
		try {
			mEncoder.createCodecByType(MediaFormat.MIMETYPE_VIDEO_AVC, ArcMediaCodec.KEY_CODEC_TYPE_ENCODER);
			mEncoder.configure(format, null, null);
			mInputSurface = mEncoder.createInputSurface();
			mEncoder.mBufInfo = new MediaCodec.BufferInfo();
			mEncoder.start();
		} catch (Exception e) {
			// The original exception is not attached, so only this message reaches the caller.
			throw new Exception("TalmeRex: encoder start failed!!");
		}
	}

	public ArcMediaCodec getArcMediaCodec() {
		return mEncoder;
	}

	/**
	 * Returns the encoder's input surface.
	 */
	public Surface getInputSurface() {
		return mInputSurface;
	}

	public boolean isNativeWritterStarted() {
		if (mEncoder == null) {
			return false;
		} else {
			return mEncoder.isNativeWritterStarted();
		}
	}

	public boolean isBitrateModeSupported(ArcTypes.Encoder_BitrateMode bitrateMode) {
		if (mEncoder == null) {
			return false;
		}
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
			// Forwards the bit rate only in VBR mode; under CBR or CQ the call is ignored.
			if (mEncoderBitrateMode == MediaCodecInfo.EncoderCapabilities.BITRATE_MODE_VBR) {
				mEncoder.setEncoderBitrate(bitrate);
			}
		}
	}

	public void Stop() {
		Log.d(TAG, "stop encoder and release objects");
		if (mEncoder != null) {
			mEncoder.StopCodec();
			// Nulling the field makes the query methods return false and a second Stop do nothing.
			mEncoder = null;
		}
	}

	private void writeToFile(byte[] outBuffer, String filePaht) {
		try {
			// The path is used only when the stream is first opened; an IOException is printed and
			// that buffer is not written.
			if (fos == null) {
				fos = new FileOutputStream(filePaht);
			}
			Log.d(TAG, "encoder Data size = " + outBuffer.length + "mencoder = "
					+ mEncoder);
			fos.write(outBuffer);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
