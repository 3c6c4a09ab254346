/*
 * Compiles a sampler2D program, uploads a bitmap into a 2D texture and draws it over a quad given
 * by the caller, with premultiplied-alpha blending and a rotation MVP. The expected order is:
 * construct on the GL thread, call buildTexture if no bitmap was given, call createBuffers, then
 * call drawFrame each frame. drawFrame does nothing until the program, texture and vertex buffer
 * all exist. release deletes the texture and program, and a later buildTexture makes a new
 * texture.
 */
package com.talmerex.camerarecorder.gles;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import java.nio.FloatBuffer;

/**
 * Draws a bitmap, alpha blended, over the current framebuffer on the quad given to createBuffers.
 * The logo variant carries the licence logo; both map the bitmap upright.
 */
public class WaterMarkRenderProgram {
	private static final String VERTEX_SHADER =
			"attribute vec4 aPosition;\n" +
			"attribute vec2 aTextureCoord;\n" +
			"uniform mat4 uMVPMatrix;\n" +
			"varying vec2 vTextureCoord;\n" +
			"void main() {\n" +
			"    gl_Position = uMVPMatrix * aPosition;\n" +
			"    vTextureCoord = aTextureCoord;\n" +
			"}\n";

	private static final String FRAGMENT_SHADER =
			"precision mediump float;\n" +
			"varying vec2 vTextureCoord;\n" +
			"uniform sampler2D sTexture;\n" +
			"void main() {\n" +
			"    gl_FragColor = texture2D(sTexture, vTextureCoord);\n" +
			"}\n";

	/** Bottom-left, bottom-right, top-left, top-right, as the vertices; bitmap row 0 at the top. */
	private static final float TEXTURE_COORDS[] = { 0.0f, 1.0f, 1.0f, 1.0f, 0.0f, 0.0f, 1.0f, 0.0f };

	private int mProgram;
	private int maPositionLoc;
	private int maTextureCoordLoc;
	private int muMVPMatrixLoc;
	private int muTextureLoc;
	private int mTextureId = 0;
	private FloatBuffer mVertexBuffer = null;
	/**
	 * The texture coordinates are fixed, and only the vertex positions change through
	 * createBuffers.
	 */
	private final FloatBuffer mTexCoordBuffer = GlUtil.createFloatBuffer(TEXTURE_COORDS);
	private final float[] mMvp = new float[16];

	public WaterMarkRenderProgram(Bitmap bitmap, boolean logo) {
		mProgram = GlUtil.createProgram(VERTEX_SHADER, FRAGMENT_SHADER);
		maPositionLoc = GLES20.glGetAttribLocation(mProgram, "aPosition");
		maTextureCoordLoc = GLES20.glGetAttribLocation(mProgram, "aTextureCoord");
		muMVPMatrixLoc = GLES20.glGetUniformLocation(mProgram, "uMVPMatrix");
		muTextureLoc = GLES20.glGetUniformLocation(mProgram, "sTexture");
		if (bitmap != null) {
			buildTexture(bitmap);
		}
	}

	/**
	 * createProgram returns 0 on failure, so a positive handle means compile and link worked.
	 */
	public boolean isProgramBuilt() {
		return mProgram > 0;
	}

	/**
	 * vertices: 8 floats in clip space, bottom-left, bottom-right, top-left, top-right.
	 */
	public void createBuffers(float[] vertices) {
		// Each call allocates a new direct buffer and replaces the old one. The buffer needs 8
		// floats, which is 4 vertices of x, y.
		mVertexBuffer = GlUtil.createFloatBuffer(vertices);
	}

	public void buildTexture(Bitmap bitmap) {
		// The texture id is reused, so a new bitmap replaces the image in place. Level 0 takes the
		// bitmap's size, so a 256x64 bitmap gives a 256x64 texture.
		if (mTextureId == 0) {
			mTextureId = GlUtil.createTexture(GLES20.GL_TEXTURE_2D);
		}
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTextureId);
		GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
	}

	public void drawFrame(float rotY, float rotZ) {
		if (mProgram <= 0 || mTextureId == 0 || mVertexBuffer == null) {
			return;
		}
		// Blending is enabled only around this draw and disabled at the end so that later draws
		// are not affected.
		GLES20.glEnable(GLES20.GL_BLEND);
		// Bitmaps are uploaded with premultiplied alpha.
		GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);
		GLES20.glUseProgram(mProgram);
		GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTextureId);
		GLES20.glUniform1i(muTextureLoc, 0);
		// The rotation is applied in clip space, so on a viewport that is not square a 90-degree
		// rotZ also stretches the quad.
		GlUtil.rotationMatrix(mMvp, rotY, rotZ);
		GLES20.glUniformMatrix4fv(muMVPMatrixLoc, 1, false, mMvp, 0);
		GLES20.glEnableVertexAttribArray(maPositionLoc);
		// A stride of 8 bytes means 2 floats per vertex packed tightly. Positions carry x, y only,
		// so z = 0 and w = 1.
		GLES20.glVertexAttribPointer(maPositionLoc, 2, GLES20.GL_FLOAT, false, 8, mVertexBuffer);
		GLES20.glEnableVertexAttribArray(maTextureCoordLoc);
		GLES20.glVertexAttribPointer(maTextureCoordLoc, 2, GLES20.GL_FLOAT, false, 8, mTexCoordBuffer);
		// Four strip vertices make two triangles. This needs the vertices in the same bottom-left,
		// bottom-right, top-left, top-right order as TEXTURE_COORDS.
		GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
		GLES20.glDisableVertexAttribArray(maPositionLoc);
		GLES20.glDisableVertexAttribArray(maTextureCoordLoc);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
		GLES20.glUseProgram(0);
		GLES20.glDisable(GLES20.GL_BLEND);
	}

	public void release() {
		if (mTextureId != 0) {
			GLES20.glDeleteTextures(1, new int[] { mTextureId }, 0);
			// Zeroing the fields makes drawFrame skip and makes a repeated release do nothing.
			mTextureId = 0;
		}
		if (mProgram > 0) {
			GLES20.glDeleteProgram(mProgram);
			mProgram = 0;
		}
	}
}
