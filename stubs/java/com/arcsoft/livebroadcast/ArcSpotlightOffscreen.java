package com.arcsoft.livebroadcast;

/**
 * Stand-in for the closed face engine: an image buffer it reads and writes. Formats: 2050 NV21,
 * 1537 I420 (width*height*3/2 bytes), 773 RGBA (width*height*4 bytes).
 */
public class ArcSpotlightOffscreen {
	public int mWidth;
	public int mHeight;
	public int mFormat;
	public byte[] mData;

	public ArcSpotlightOffscreen(int width, int height, int format) {
		mWidth = width;
		mHeight = height;
		mFormat = format;
		mData = new byte[format == 773 ? width * height * 4 : width * height * 3 / 2];
	}

	public void setData(byte[] data) {
		System.arraycopy(data, 0, mData, 0, Math.min(data.length, mData.length));
	}

	public byte[] getData() {
		return mData;
	}
}
