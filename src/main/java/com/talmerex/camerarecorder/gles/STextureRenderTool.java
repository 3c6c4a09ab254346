/*
 * Draws an external texture with one full-rectangle Drawable2d and a Texture2dProgram passed in by
 * the caller. Callers register more coordinate sets with addVertexCorrds and addTextureCoords,
 * choose one with bindCoordsBuffer, then call drawFrame on the GL thread. drawFrame hands the
 * drawable's current buffers and the caller's texture matrix to the program.
 */
package com.talmerex.camerarecorder.gles;

/**
 * Draws an external texture over a full-frame quad with GlUtil.IDENTITY_MATRIX as MVP. The quad's
 * coordinates come from the Drawable2d slot bound last.
 */
public class STextureRenderTool {
	private final Drawable2d mRectDrawable = new Drawable2d(Drawable2d.Prefab.FULL_RECTANGLE);
	private Texture2dProgram mProgram;

	public STextureRenderTool(Texture2dProgram program) {
		mProgram = program;
	}

	/**
	 * With doEglCleanup false, only the reference is dropped and the GL program is left as it is.
	 * After either form of release, drawFrame has no program.
	 */
	public void release(boolean doEglCleanup) {
		if (mProgram != null) {
			if (doEglCleanup) {
				mProgram.release();
			}
			mProgram = null;
		}
	}

	public int addVertexCorrds(float[] vert, int index) {
		return mRectDrawable.addVertexCorrds(vert, index);
	}

	public int addTextureCoords(float[] vert, int index) {
		return mRectDrawable.addTextureCoords(vert, index);
	}

	public void bindCoordsBuffer(int index) {
		mRectDrawable.bindCoordsBuffer(index);
	}

	/**
	 * The MVP is the shared static matrix, so any mirror set on it by another caller shows up
	 * here.
	 */
	public void drawFrame(int textureId, float[] texMatrix) {
		mProgram.draw(GlUtil.IDENTITY_MATRIX, mRectDrawable.getVertexArray(),
				mRectDrawable.getVertexCount(), mRectDrawable.getCoordsPerVertex(),
				mRectDrawable.getVertexStride(), texMatrix, mRectDrawable.getTexCoordArray(),
				textureId, mRectDrawable.getTexCoordStride());
	}
}
