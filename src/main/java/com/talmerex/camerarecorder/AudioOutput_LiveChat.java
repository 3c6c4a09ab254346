/*
 * Wraps an AudioTrack for streaming PCM playback from one reusable byte buffer. Create builds the
 * track and the buffer and destroys both if either step fails. The caller then fills
 * GetDataBuffer(), calls Write with the byte count and drives playback with Start, Pause and Stop,
 * and Destroy releases everything. The last successful format and buffer size are kept, so Write
 * can rebuild the track once through ReStart when a write returns an error. Methods signal success
 * with 0 and failure with -1.
 */
package com.talmerex.camerarecorder;

import android.annotation.SuppressLint;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Build;
import android.util.Log;

public class AudioOutput_LiveChat {
	private static final String TAG = "AudioOutput_LiveChat";
	private static boolean mbNeedPrintLog = true; // 是否打印调试日志
	/**
	 * Static and shared by all instances; it holds whatever the last getMinBufferSize call
	 * computed.
	 */
	private static int m_minBufferSize = 0; // 最小buffer大小
	private AudioTrack mAudioTrack = null;
	private byte[] mAudioBuffer = null;
	/**
	 * Length of mAudioBuffer; ReStart also reuses it as the AudioTrack buffer size.
	 */
	private int m_nBufferSize = 0;
	private int m_nSampleRateInHz = 0; // 采样率(Hz)
	private int m_nChannelNumber = 0; // 通道数
	private int m_nBitsPerSample = 0; // 每个采样点的位数

	private static void printLogs(String strReporter) {
		if (mbNeedPrintLog) {
			Log.d(TAG, strReporter);
		}
	}

	/**
	 * Keeps the current array when its length already matches, otherwise allocates a new
	 * zero-filled one and records its size.
	 */
	private int initAudioBuffer(int nBuffSize) {
		if (mAudioBuffer != null && mAudioBuffer.length != nBuffSize) {
			mAudioBuffer = null;
		}
		if (null == mAudioBuffer) {
			mAudioBuffer = new byte[nBuffSize];
		}
		if (mAudioBuffer == null) {
			Log.e(TAG, "AudioTrack, memory alloc failed");
			return -1;
		} else {
			m_nBufferSize = nBuffSize;
			return 0;
		}
	}

	/**
	 * Only ever grows the buffer: with 4096 allocated, a request for 2048 returns 0 and keeps the
	 * data, while 8192 replaces the array and drops its contents.
	 */
	public int reallocAudioBuffer(int nBufferSize) {
		if (nBufferSize <= m_nBufferSize) {
			return 0;
		}
		return initAudioBuffer(nBufferSize);
	}

	/**
	 * Create audio output
	 * 
	 * @param nSampleRateInHz
	 *            sample rate in hz.
	 * @param nChannelNumber
	 *            channel number.
	 * @param nBitsPerSample
	 *            bit per sample.
	 * @param nBuffSize
	 *            audio output buffer size.
	 * @return 0 if successful or an error code.
	 */
	public int Create(int nSampleRateInHz, int nChannelNumber, int nBitsPerSample, int nBuffSize) {
		printLogs("Create in \n");
		int res = initAudioOutput(nSampleRateInHz, nChannelNumber, nBitsPerSample, nBuffSize);
		printLogs("Create: call initAudioOutput res = " + res + "nSampleRateInHz = "
				+ nSampleRateInHz + "nChannelNumber = " + nChannelNumber + "nBitsPerSample = "
				+ nBitsPerSample + "nBuffSize = " + nBuffSize);
		// The buffer is allocated only after the track succeeds; any failure calls Destroy, so the
		// object is never left half built.
		if (res == 0) {
			res = initAudioBuffer(nBuffSize);
		}
		if (res != 0) {
			Destroy();
		}
		return res;
	}

	/**
	 * Returns -1 for channel counts other than 1 or 2 and for sample sizes other than 8 or 16
	 * bits; otherwise it returns AudioTrack.getMinBufferSize, which is negative when the platform
	 * rejects the combination.
	 */
	public static int getMinBufferSize(int nSampleRateInHz, int nChannelNumber, int nBitsPerSample) {
		int iChannelConfig;
		if (1 == nChannelNumber) { // mono
			iChannelConfig = AudioFormat.CHANNEL_OUT_MONO;
		} else if (2 == nChannelNumber) { // stereo
			iChannelConfig = AudioFormat.CHANNEL_OUT_STEREO;
		} else {
			return -1;
		}

		int iAudioFormat;
		if (8 == nBitsPerSample) {
			iAudioFormat = AudioFormat.ENCODING_PCM_8BIT;
		} else if (16 == nBitsPerSample) {
			iAudioFormat = AudioFormat.ENCODING_PCM_16BIT;
		} else {
			return -1;
		}

		m_minBufferSize = AudioTrack.getMinBufferSize(nSampleRateInHz, iChannelConfig,
				iAudioFormat);
		printLogs("getMinBufferSize m_minBufferSize = " + m_minBufferSize + ", iChannelConfig = "
				+ iChannelConfig);

		return m_minBufferSize;
	}

	/**
	 * Any existing track is released before a new STREAM_MUSIC stream-mode track is created with
	 * nBuffSize bytes. The format is stored only on success, and ReStart depends on that stored
	 * format.
	 */
	public int initAudioOutput(int nSampleRateInHz, int nChannelNumber, int nBitsPerSample,
			int nBuffSize) {
		printLogs("initAudioOutput: nSampleRateInHz = " + nSampleRateInHz + ", nChannelNumber ="
				+ nChannelNumber + ", nBitsPerSample = " + nBitsPerSample);
		int iChannelConfig;
		if (1 == nChannelNumber) { // mono
			iChannelConfig = AudioFormat.CHANNEL_OUT_MONO;
		} else if (2 == nChannelNumber) { // stereo
			iChannelConfig = AudioFormat.CHANNEL_OUT_STEREO;
		} else {
			return -1;
		}

		int iAudioFormat;
		if (8 == nBitsPerSample) {
			iAudioFormat = AudioFormat.ENCODING_PCM_8BIT;
		} else if (16 == nBitsPerSample) {
			iAudioFormat = AudioFormat.ENCODING_PCM_16BIT;
		} else {
			return -1;
		}

		if (mAudioTrack != null) {
			printLogs("initAudioOutput: mAudioTrack.release() \n");
			mAudioTrack.release();
			mAudioTrack = null;
		}
		printLogs("initAudioOutput: mAudioTrack create instance \n");
		mAudioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, nSampleRateInHz, iChannelConfig,
				iAudioFormat, nBuffSize, AudioTrack.MODE_STREAM);
		if (mAudioTrack == null) {
			printLogs("initAudioOutput: mAudioTrack create instance failed \n");
			return -1;
		}

		// A track whose native setup failed reports STATE_UNINITIALIZED; it stays assigned here,
		// and Create's Destroy releases it.
		if (mAudioTrack.getState() == AudioTrack.STATE_UNINITIALIZED) {
			Log.e(TAG, "initAudioOutput: AudioTrack initialize failed! "
					+ "check if there're too many processes using audio track");
			return -1;
		}

		m_nSampleRateInHz = nSampleRateInHz;
		m_nChannelNumber = nChannelNumber;
		m_nBitsPerSample = nBitsPerSample;
		return 0;
	}

	@SuppressLint("NewApi")
	public int SetVolume(float fLeft, float fRight) {
		if (mAudioTrack != null) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				mAudioTrack.setVolume((fLeft + fRight) / 2.0f);
			} else {
				mAudioTrack.setStereoVolume(fLeft, fRight);
			}
		}
		return 0;
	}

	/**
	 * The caller writes PCM here and then passes the byte count to Write; after Destroy this
	 * returns null.
	 */
	public byte[] GetDataBuffer() {
		return mAudioBuffer;
	}

	/**
	 * Needs a live track: after Destroy or a failed Create the track field is null.
	 */
	public int GetPlayState() {
		return mAudioTrack.getPlayState();
	}

	/**
	 * Writes nDataLen bytes from the start of the shared buffer, so nDataLen must not exceed its
	 * length. A negative result, including the -1 used when there is no track, triggers one
	 * ReStart and one retry; the second result is returned as is.
	 */
	public int Write(int nDataLen) {
		int pos = -1;
		if (mAudioTrack != null) {
			pos = mAudioTrack.write(mAudioBuffer, 0, nDataLen);
		}
		if (pos < 0) {
			Log.e(TAG, "some error happened in AudioTrack, "
					+ "error code = " + pos + " restart AudioTrack ");
			ReStart();
			if (mAudioTrack != null) {
				pos = mAudioTrack.write(mAudioBuffer, 0, nDataLen);
			}
			Log.e(TAG, "After AudioTrack restart, pos = " + pos);
		}
		return pos;
	}

	public void Flush() {
		if (mAudioTrack != null) {
			printLogs("Flush() mAudioTrack before flush \n");
			mAudioTrack.flush();
			printLogs("Flush() mAudioTrack after flush \n");
		}
	}

	public void Start() {
		if (mAudioTrack != null) {
			printLogs("Start() mAudioTrack before start \n");
			mAudioTrack.play();
			printLogs("Start() mAudioTrack after start \n");
		}
	}

	public void Pause() {
		if (mAudioTrack != null) {
			printLogs("Pause() mAudioTrack after pause \n");
			mAudioTrack.pause();
			printLogs("Pause() mAudioTrack after pause \n");
		}
	}

	public void Stop() {
		if (mAudioTrack != null) {
			printLogs("Stop() mAudioTrack before stop \n");
			mAudioTrack.stop();
			printLogs("Stop() mAudioTrack after stop \n");
		}
		// Stop followed by flush discards data that was queued but not yet played.
		Flush();
	}

	public void Resume() {
		if (mAudioTrack != null) {
		}
	}

	/**
	 * Releases the native track and the buffer; Create must run again before any further Write.
	 */
	public void Destroy() {
		if (mAudioTrack != null) {
			printLogs("Destroy() mAudioTrack before close \n");
			mAudioTrack.release();
			mAudioTrack = null;
			printLogs("Destroy() mAudioTrack after close \n");
		}
		mAudioBuffer = null;
	}

	/**
	 * Playback head position in frames, or 0 when there is no track.
	 */
	public int GetPosition() {
		int Pos = 0;
		if (mAudioTrack != null) {
			Pos = mAudioTrack.getPlaybackHeadPosition();
		}

		return Pos;
	}

	/**
	 * Rebuilds the track from the last stored format and buffer size and starts playing it. If
	 * Create never succeeded, those values are zero, initialization fails and the result is -1,
	 * which Write ignores.
	 */
	private int ReStart() {
		Stop();
		if (mAudioTrack != null) {
			mAudioTrack.release();
			mAudioTrack = null;
		}

		if (initAudioOutput(m_nSampleRateInHz, m_nChannelNumber, m_nBitsPerSample, m_nBufferSize) == 0) {
			Start();
		} else {
			return -1;
		}

		return 0;
	}

}
