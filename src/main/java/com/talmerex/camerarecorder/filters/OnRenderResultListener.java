package com.talmerex.camerarecorder.filters;

/**
 * Told, on the GL thread, of each frame the filter chain has finished.
 */
public interface OnRenderResultListener {
	/**
	 * @param textureId GL_TEXTURE_2D texture holding the result, valid on the GL thread only
	 */
	void onRenderResult(int textureId, int width, int height);
}
