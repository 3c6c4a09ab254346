/*
 * Holds the video capture settings: frame rate, bit rate, width and height. They are set together
 * in the constructor and can be changed one at a time through the setters, with no validation of
 * any value.
 */
package com.talmerex.camerarecorder;

public class CameraConfig {
	private int mVideoFrameRate;
	private int mVideoBitRate;
	private int mVideoWidth;
	private int mVideoHeight;
	
	/**
	 * All four arguments are ints in the order rate, bit rate, width, height, so swapping any two
	 * still compiles.
	 */
	public CameraConfig(int videoFrameRate, int videoBitRate, 
			int videoWidth, int videoHeight) {
		mVideoFrameRate = videoFrameRate;
		mVideoBitRate = videoBitRate;
		mVideoWidth = videoWidth;
		mVideoHeight = videoHeight;
	}
	
	public int getVideoFrameRate() {
		return mVideoFrameRate;
	}

	public void setVideoFrameRate(int videoFrameRate) {
		this.mVideoFrameRate = videoFrameRate;
	}

	public int getVideoWidth() {
		return mVideoWidth;
	}

	public void setVideoWidth(int videoWidth) {
		this.mVideoWidth = videoWidth;
	}

	public int getVideoHeight() {
		return mVideoHeight;
	}

	public void setVideoHeight(int videoHeight) {
		this.mVideoHeight = videoHeight;
	}
	
	public int getVideoBitRate() {
		return mVideoBitRate;
	}
	
	public void setVideoBitRate(int videoBitRate) {
		this.mVideoBitRate = videoBitRate;
	}
}
