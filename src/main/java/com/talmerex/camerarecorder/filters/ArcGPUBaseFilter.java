/*
 * Compiles one shader program at construction and caches its attribute and uniform locations. The
 * uniform setters queue GL calls instead of making them. draw binds the output framebuffer when a
 * size is set, runs the queued calls with the program in use, samples the input through texture
 * unit 0 over a full-screen strip and unbinds everything again. release deletes the framebuffer
 * and the program.
 */
package com.talmerex.camerarecorder.filters;

import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.Matrix;

import com.talmerex.camerarecorder.gles.GlUtil;
import com.talmerex.camerarecorder.gles.Texture2dProgram;

import java.nio.FloatBuffer;
import java.util.LinkedList;

/**
 * A GL program that draws an input texture over a full quad, into its own framebuffer texture when
 * an output size is set, else into the current framebuffer. The program is built in the
 * constructor, so it needs a current GL context. Uniform setters may be called from any thread:
 * they run at the next draw.
 */
public class ArcGPUBaseFilter {
	/**
	 * Chooses the sampler target: EXT for an external OES texture such as a SurfaceTexture's, 2D
	 * for ordinary textures; it must match the sampler type in the fragment shader.
	 */
	public enum ProgramTextureType {
		TEXTURE_2D, TEXTURE_EXT
	}

	static final String VERTEX_SHADER = Texture2dProgram.VERTEX_SHADER;

	static final String FRAGMENT_SHADER_2D =
			"precision mediump float;\n" +
			"varying vec2 vTextureCoord;\n" +
			"uniform sampler2D sTexture;\n" +
			"void main() {\n" +
			"    gl_FragColor = texture2D(sTexture, vTextureCoord);\n" +
			"}\n";

	static final String FRAGMENT_SHADER_EXT =
			"#extension GL_OES_EGL_image_external : require\n" +
			"precision mediump float;\n" +
			"varying vec2 vTextureCoord;\n" +
			"uniform samplerExternalOES sTexture;\n" +
			"void main() {\n" +
			"    gl_FragColor = texture2D(sTexture, vTextureCoord);\n" +
			"}\n";

	/**
	 * A full-screen triangle strip with corners bottom-left, bottom-right, top-left and top-right,
	 * and texture coordinates 0..1 in the same order.
	 */
	private static final float FULL_VERTEX_COORDS[] = { -1.0f, -1.0f, 1.0f, -1.0f, -1.0f, 1.0f, 1.0f, 1.0f };
	private static final float FULL_TEX_COORDS[] = { 0.0f, 0.0f, 1.0f, 0.0f, 0.0f, 1.0f, 1.0f, 1.0f };
	/**
	 * Shared by every instance; draw reads them with a stride of 8 bytes, two floats per vertex.
	 */
	private static final FloatBuffer FULL_VERTEX_BUF = GlUtil.createFloatBuffer(FULL_VERTEX_COORDS);
	private static final FloatBuffer FULL_TEX_BUF = GlUtil.createFloatBuffer(FULL_TEX_COORDS);

	protected int mProgramHandle;
	protected boolean mbIsInitialized = false;

	private final int mTextureTarget;
	private final int maPositionLoc;
	private final int maTextureCoordLoc;
	private final int muMVPMatrixLoc;
	private final int muTexMatrixLoc;
	private final int muTextureLoc;
	private final float[] mMvp = new float[16];
	private final float[] mIdentity = new float[16];

	private int mOutputWidth = 0;
	private int mOutputHeight = 0;
	/**
	 * Filled by GlUtil.bindFrameBuffer; draw returns index 1 as the output texture.
	 */
	private final int[] mFrameBuffer = new int[4];
	/**
	 * Guarded by its own lock: setters add entries from any thread, and draw empties it.
	 */
	private final LinkedList<Runnable> mRunOnDraw = new LinkedList<Runnable>();

	public ArcGPUBaseFilter(ProgramTextureType programType, String vertexShader, String fragmentShader) {
		mTextureTarget = programType == ProgramTextureType.TEXTURE_EXT
				? GLES11Ext.GL_TEXTURE_EXTERNAL_OES : GLES20.GL_TEXTURE_2D;
		mProgramHandle = GlUtil.createProgram(vertexShader, fragmentShader);
		// Names absent from the shaders give location -1; draw checks this only for
		// muTexMatrixLoc.
		maPositionLoc = GLES20.glGetAttribLocation(mProgramHandle, "aPosition");
		maTextureCoordLoc = GLES20.glGetAttribLocation(mProgramHandle, "aTextureCoord");
		muMVPMatrixLoc = GLES20.glGetUniformLocation(mProgramHandle, "uMVPMatrix");
		muTexMatrixLoc = GLES20.glGetUniformLocation(mProgramHandle, "uTexMatrix");
		muTextureLoc = GLES20.glGetUniformLocation(mProgramHandle, "sTexture");
		Matrix.setIdentityM(mIdentity, 0);
	}

	/**
	 * Size of the texture draw renders into; 0 draws into the current framebuffer instead.
	 */
	void setOutputSize(int width, int height) {
		mOutputWidth = width;
		mOutputHeight = height;
	}

	/**
	 * Returns the output texture, or the input texture when drawing into the current framebuffer.
	 */
	public int draw(int textureId, float[] texMatrix, float fRotate_y, float fRotate_z) {
		// Both sizes must be positive; if either is 0, the quad goes to whatever framebuffer and
		// viewport are already bound.
		boolean toTexture = mOutputWidth > 0 && mOutputHeight > 0;
		if (toTexture) {
			GlUtil.bindFrameBuffer(mFrameBuffer, mOutputWidth, mOutputHeight);
			GLES20.glClearColor(0f, 0f, 0f, 1f);
			GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
		}
		GLES20.glUseProgram(mProgramHandle);
		// Queued uniform writes run after glUseProgram, because glUniform applies to the program
		// in use; they run in the order queued, so the last write to a location wins.
		synchronized (mRunOnDraw) {
			while (!mRunOnDraw.isEmpty()) {
				mRunOnDraw.removeFirst().run();
			}
		}
		// Texture unit 0 backs the sampler, matching the value 0 written to sTexture.
		GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
		GLES20.glBindTexture(mTextureTarget, textureId);
		GLES20.glUniform1i(muTextureLoc, 0);
		// mMvp is rebuilt from the two angles on every draw, so no rotation carries over between
		// calls.
		GlUtil.rotationMatrix(mMvp, fRotate_y, fRotate_z);
		GLES20.glUniformMatrix4fv(muMVPMatrixLoc, 1, false, mMvp, 0);
		// Shaders without uTexMatrix skip this; a null texMatrix uses the identity, so coordinates
		// pass through unchanged.
		if (muTexMatrixLoc >= 0) {
			GLES20.glUniformMatrix4fv(muTexMatrixLoc, 1, false, texMatrix != null ? texMatrix : mIdentity, 0);
		}
		GLES20.glEnableVertexAttribArray(maPositionLoc);
		GLES20.glVertexAttribPointer(maPositionLoc, 2, GLES20.GL_FLOAT, false, 8, FULL_VERTEX_BUF);
		GLES20.glEnableVertexAttribArray(maTextureCoordLoc);
		GLES20.glVertexAttribPointer(maTextureCoordLoc, 2, GLES20.GL_FLOAT, false, 8, FULL_TEX_BUF);
		// The four vertices make two triangles that cover the whole target.
		GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
		GLES20.glDisableVertexAttribArray(maPositionLoc);
		GLES20.glDisableVertexAttribArray(maTextureCoordLoc);
		// Unbinding the texture and the program keeps later GL code from drawing with this
		// filter's state.
		GLES20.glBindTexture(mTextureTarget, 0);
		GLES20.glUseProgram(0);
		if (toTexture) {
			// Binds the default framebuffer, not whichever one was bound before draw.
			GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
			return mFrameBuffer[1];
		}
		return textureId;
	}

	public void release() {
		GlUtil.deleteFrameBuffer(mFrameBuffer);
		// The handle is set to 0 so a second release skips the delete.
		if (mProgramHandle > 0) {
			GLES20.glDeleteProgram(mProgramHandle);
			mProgramHandle = 0;
		}
	}

	private void runOnDraw(Runnable r) {
		synchronized (mRunOnDraw) {
			mRunOnDraw.addLast(r);
		}
	}

	/**
	 * Each setter captures its arguments now; the write happens at the next draw, with this
	 * program bound.
	 */
	protected void setFloat(final int location, final float value) {
		runOnDraw(new Runnable() {
			@Override
			public void run() {
				GLES20.glUniform1f(location, value);
			}
		});
	}

	protected void setInteger(final int location, final int value) {
		runOnDraw(new Runnable() {
			@Override
			public void run() {
				GLES20.glUniform1i(location, value);
			}
		});
	}

	protected void setFloatVec2(final int location, final float[] value) {
		// Cloned so that later changes to the caller's array do not reach the queued write.
		final float[] copy = value.clone();
		runOnDraw(new Runnable() {
			@Override
			public void run() {
				GLES20.glUniform2fv(location, 1, copy, 0);
			}
		});
	}

	protected void setFloatArray(final int location, final float[] value) {
		final float[] copy = value.clone();
		runOnDraw(new Runnable() {
			@Override
			public void run() {
				// The array's length sets the count, so a uniform declared as float u[11] takes 11
				// values.
				GLES20.glUniform1fv(location, copy.length, copy, 0);
			}
		});
	}
}
