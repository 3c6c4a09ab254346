package com.talmerex.camerarecorder.gles;

import android.opengl.GLES20;
import android.opengl.Matrix;
import android.util.Log;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * GL helpers shared by the programs in this package and by the filters.
 */
public class GlUtil {
	private static final String TAG = "GlUtil";
	private static final int SIZEOF_FLOAT = 4;

	/**
	 * MVP used by STextureRenderTool. Callers reset it and may set a mirror on it before drawing.
	 */
	public static float[] IDENTITY_MATRIX = new float[16];

	static {
		Matrix.setIdentityM(IDENTITY_MATRIX, 0);
	}

	private GlUtil() {
	}

	public static FloatBuffer createFloatBuffer(float[] coords) {
		ByteBuffer bb = ByteBuffer.allocateDirect(coords.length * SIZEOF_FLOAT);
		bb.order(ByteOrder.nativeOrder());
		FloatBuffer fb = bb.asFloatBuffer();
		fb.put(coords);
		fb.position(0);
		return fb;
	}

	/**
	 * Returns the program handle, or 0 when a shader does not compile or the program does not link.
	 */
	public static int createProgram(String vertexSource, String fragmentSource) {
		int vertexShader = loadShader(GLES20.GL_VERTEX_SHADER, vertexSource);
		if (vertexShader == 0) {
			return 0;
		}
		int pixelShader = loadShader(GLES20.GL_FRAGMENT_SHADER, fragmentSource);
		if (pixelShader == 0) {
			return 0;
		}
		int program = GLES20.glCreateProgram();
		if (program == 0) {
			Log.e(TAG, "Could not create program");
			return 0;
		}
		GLES20.glAttachShader(program, vertexShader);
		GLES20.glAttachShader(program, pixelShader);
		GLES20.glLinkProgram(program);
		int[] linkStatus = new int[1];
		GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, linkStatus, 0);
		if (linkStatus[0] != GLES20.GL_TRUE) {
			Log.e(TAG, "Could not link program: " + GLES20.glGetProgramInfoLog(program));
			GLES20.glDeleteProgram(program);
			program = 0;
		}
		return program;
	}

	private static int loadShader(int shaderType, String source) {
		int shader = GLES20.glCreateShader(shaderType);
		GLES20.glShaderSource(shader, source);
		GLES20.glCompileShader(shader);
		int[] compiled = new int[1];
		GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compiled, 0);
		if (compiled[0] == 0) {
			Log.e(TAG, "Could not compile shader " + shaderType + ": " + GLES20.glGetShaderInfoLog(shader));
			GLES20.glDeleteShader(shader);
			shader = 0;
		}
		return shader;
	}

	/**
	 * Makes a texture of the given target with linear filtering and edge clamping, left bound.
	 */
	public static int createTexture(int target) {
		int[] textures = new int[1];
		GLES20.glGenTextures(1, textures, 0);
		GLES20.glBindTexture(target, textures[0]);
		GLES20.glTexParameterf(target, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
		GLES20.glTexParameterf(target, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
		GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
		GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
		return textures[0];
	}

	/**
	 * Makes a framebuffer with an RGBA texture of w x h as its colour attachment.
	 * out[0] gets the framebuffer, out[1] the texture.
	 */
	public static void createFrameBuffer(int w, int h, int[] out) {
		out[1] = createTexture(GLES20.GL_TEXTURE_2D);
		GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, w, h, 0, GLES20.GL_RGBA,
				GLES20.GL_UNSIGNED_BYTE, null);
		int[] fb = new int[1];
		GLES20.glGenFramebuffers(1, fb, 0);
		out[0] = fb[0];
		GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, out[0]);
		GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,
				GLES20.GL_TEXTURE_2D, out[1], 0);
		GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
	}

	/**
	 * Binds fbo = {framebuffer, texture, width, height} as the render target with a w x h viewport,
	 * building it first when it is missing or of another size.
	 */
	public static void bindFrameBuffer(int[] fbo, int w, int h) {
		if (fbo[0] == 0 || fbo[2] != w || fbo[3] != h) {
			deleteFrameBuffer(fbo);
			createFrameBuffer(w, h, fbo);
			fbo[2] = w;
			fbo[3] = h;
		}
		GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, fbo[0]);
		GLES20.glViewport(0, 0, w, h);
	}

	public static void deleteFrameBuffer(int[] fbo) {
		if (fbo[0] != 0) {
			GLES20.glDeleteFramebuffers(1, fbo, 0);
			GLES20.glDeleteTextures(1, fbo, 1);
			fbo[0] = 0;
			fbo[1] = 0;
		}
	}

	/**
	 * The MVP for a quad turned rotY degrees about Y (mirror at 180) after rotZ degrees about Z.
	 */
	public static void rotationMatrix(float[] m, float rotY, float rotZ) {
		Matrix.setRotateM(m, 0, rotY, 0f, 1f, 0f);
		Matrix.rotateM(m, 0, rotZ, 0f, 0f, 1f);
	}
}
