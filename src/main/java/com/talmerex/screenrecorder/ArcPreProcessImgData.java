/*
 * Loads a native image-processing library once and wraps its per-frame processing. Each
 * processImgData call passes a frame to native code, which fills a Java output array that is
 * reused between calls, and release resets everything so the next frame reallocates.
 */
package com.talmerex.screenrecorder;

public class ArcPreProcessImgData {
	public byte[] mProcessedImgData = null;
	private int mImgWidth = 0;
	private int mImgHeight = 0;
	private int mImgStride = 0;
	private int mPixelFormat=4100;
	/**
	 * Static, so a successful load is remembered for all instances and later calls skip loading.
	 */
	private static boolean mbSupprot = false;

	// Loads the native library on first call and reports whether it is available
	public static boolean isSupport() {
		if (!mbSupprot) {
			try {
				System.loadLibrary("mv3_imgdataprocess");
				mbSupprot = true;
			} catch (UnsatisfiedLinkError e) {
				e.printStackTrace();
				mbSupprot = false;
			}
		}
		return mbSupprot;
	}

	public ArcPreProcessImgData() {
		nInit();
	}

	public byte[] processImgData(int width, int height, int stride, byte[] data, int pixelformat) {
		if (width * height <= 0) {
			return null;
		}

		// The output grows only when the frame area exceeds the stored one, at 4 bytes per pixel:
		// a 100x50 frame allocates 20000 bytes, and a later 50x50 frame reuses that array.
		if (width * height > mImgWidth * mImgHeight && width > 0 && height > 0) {
			mImgWidth = width;
			mImgHeight = height;
			mImgStride = stride;
			mProcessedImgData = new byte[mImgHeight * mImgWidth * 4];
			nUpdateDataBuffer();
		}
		nProcessData(width, height, stride, data, pixelformat);
		return mProcessedImgData;
	}

	public void release() {
		nRelease();
		mProcessedImgData = null;
		mImgWidth = 0;
		mImgHeight = 0;
		mImgStride = 0;
	}

	private native void nInit();

	private native void nUpdateDataBuffer();

	private native void nProcessData(int width, int height, int stride, byte[] inimgdata, int pixelformat);

	private native void nRelease();
}
