/*
 * Builds one GL program from the shared vertex shader and one of two fragment shaders, chosen by
 * ProgramType, and looks up its attribute and uniform locations. draw binds the external texture
 * on unit 0, loads both matrices, points the attributes at the caller's buffers, draws a triangle
 * strip and then unbinds everything. It must be built and used on a thread where a GLES 2.0
 * context is current.
 */
package com.talmerex.camerarecorder.gles;

import android.opengl.GLES11Ext;
import android.opengl.GLES20;

import java.nio.FloatBuffer;

/**
 * GL program that draws an external (camera) texture, or plain black.
 */
public class Texture2dProgram {
	public enum ProgramType {
		TEXTURE_EXT, TEXTURE_EXT_BLACK
	}

	/**
	 * uTexMatrix turns the incoming texture coordinates, such as a SurfaceTexture transform,
	 * before .xy is taken. Two-float coordinates arrive with z = 0 and w = 1, so a translation in
	 * the matrix takes effect.
	 */
	public static final String VERTEX_SHADER =
			"uniform mat4 uMVPMatrix;\n" +
			"uniform mat4 uTexMatrix;\n" +
			"attribute vec4 aPosition;\n" +
			"attribute vec4 aTextureCoord;\n" +
			"varying vec2 vTextureCoord;\n" +
			"void main() {\n" +
			"    gl_Position = uMVPMatrix * aPosition;\n" +
			"    vTextureCoord = (uTexMatrix * aTextureCoord).xy;\n" +
			"}\n";

	private static final String FRAGMENT_SHADER_EXT =
			"#extension GL_OES_EGL_image_external : require\n" +
			"precision mediump float;\n" +
			"varying vec2 vTextureCoord;\n" +
			"uniform samplerExternalOES sTexture;\n" +
			"void main() {\n" +
			"    gl_FragColor = texture2D(sTexture, vTextureCoord);\n" +
			"}\n";

	/**
	 * This shader still declares sTexture but ignores the texture and coordinates, so every
	 * fragment comes out opaque black.
	 */
	private static final String FRAGMENT_SHADER_EXT_BLACK =
			"#extension GL_OES_EGL_image_external : require\n" +
			"precision mediump float;\n" +
			"varying vec2 vTextureCoord;\n" +
			"uniform samplerExternalOES sTexture;\n" +
			"void main() {\n" +
			"    gl_FragColor = vec4(0.0, 0.0, 0.0, 1.0);\n" +
			"}\n";

	private int mProgramHandle;
	private int muMVPMatrixLoc;
	private int muTexMatrixLoc;
	private int maPositionLoc;
	private int maTextureCoordLoc;

	public Texture2dProgram(ProgramType programType) {
		mProgramHandle = GlUtil.createProgram(VERTEX_SHADER,
				programType == ProgramType.TEXTURE_EXT_BLACK ? FRAGMENT_SHADER_EXT_BLACK : FRAGMENT_SHADER_EXT);
		// These lookups depend on the names used in VERTEX_SHADER.
		maPositionLoc = GLES20.glGetAttribLocation(mProgramHandle, "aPosition");
		maTextureCoordLoc = GLES20.glGetAttribLocation(mProgramHandle, "aTextureCoord");
		muMVPMatrixLoc = GLES20.glGetUniformLocation(mProgramHandle, "uMVPMatrix");
		muTexMatrixLoc = GLES20.glGetUniformLocation(mProgramHandle, "uTexMatrix");
	}

	public void release() {
		GLES20.glDeleteProgram(mProgramHandle);
		mProgramHandle = -1;
	}

	/**
	 * Creates a texture object for the given target (e.g. GL_TEXTURE_EXTERNAL_OES).
	 */
	public static int createTextureObject(int target) {
		// createTexture leaves the texture bound, so it is unbound here so that no later call sees
		// a stray binding.
		int texId = GlUtil.createTexture(target);
		GLES20.glBindTexture(target, 0);
		return texId;
	}

	/**
	 * The vertexCount vertices form a triangle strip. texBuffer supplies 2 floats per vertex,
	 * texStride bytes apart.
	 */
	void draw(float[] mvpMatrix, FloatBuffer vertexBuffer, int vertexCount, int coordsPerVertex,
			int vertexStride, float[] texMatrix, FloatBuffer texBuffer, int textureId, int texStride) {
		// The program must be in use before glUniform* runs, because those calls act on the
		// current program.
		GLES20.glUseProgram(mProgramHandle);
		// sTexture is never set, so it keeps its default of 0 and samples unit 0, the unit
		// activated here.
		GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
		GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId);
		GLES20.glUniformMatrix4fv(muMVPMatrixLoc, 1, false, mvpMatrix, 0);
		GLES20.glUniformMatrix4fv(muTexMatrixLoc, 1, false, texMatrix, 0);
		GLES20.glEnableVertexAttribArray(maPositionLoc);
		GLES20.glVertexAttribPointer(maPositionLoc, coordsPerVertex, GLES20.GL_FLOAT, false,
				vertexStride, vertexBuffer);
		GLES20.glEnableVertexAttribArray(maTextureCoordLoc);
		GLES20.glVertexAttribPointer(maTextureCoordLoc, 2, GLES20.GL_FLOAT, false, texStride,
				texBuffer);
		GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, vertexCount);
		// The arrays are disabled again so that later programs do not inherit enabled attributes.
		GLES20.glDisableVertexAttribArray(maPositionLoc);
		GLES20.glDisableVertexAttribArray(maTextureCoordLoc);
		GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, 0);
		GLES20.glUseProgram(0);
	}
}
