/*
 * Turns camera frames given as separate YUV planes into RGB on screen with OpenGL ES 2.0. A caller
 * builds one program with buildProgram on the GL thread, uploads each frame's planes with the
 * buildTextures overload that matches that program, then calls drawFrame with two angles; release
 * frees the textures and the program. Program, sampler locations, textures and vertex slots
 * persist between frames, so per frame only glTexImage2D reruns. bindCoordsBuffer chooses which
 * vertex and texture-coordinate slot the next drawFrame reads.
 */
package com.talmerex.camerarecorder.gles;

import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * Uploads YUV planes to textures and draws them as RGB on a quad turned about Y and Z. Program type
 * 0 takes NV21 (Y plus interleaved VU), type 2 takes I420 (Y, U and V planes). Coordinate slots
 * follow the rules of Drawable2d, except that initCoordsBuffers may replace slot 0's vertices.
 */
public class YuvRenderTool {
	/**
	 * Four corners in triangle-strip order (bottom-left, bottom-right, top-left, top-right)
	 * covering all of clip space; the constructor seeds vertex slot 0 from these.
	 */
	public static float[] squareVertices = { -1.0f, -1.0f, 1.0f, -1.0f, -1.0f, 1.0f, 1.0f, 1.0f };
	/** Texture coordinates for squareVertices: row 0 of the image is its top. */
	public static float[] coordVertices = { 0.0f, 1.0f, 1.0f, 1.0f, 0.0f, 0.0f, 1.0f, 0.0f };

	/**
	 * Passes the texture coordinate through and places each vertex by uMVPMatrix, which drawFrame
	 * fills with the rotation on every draw.
	 */
	private static final String VERTEX_SHADER =
			"uniform mat4 uMVPMatrix;\n" +
			"attribute vec4 aPosition;\n" +
			"attribute vec2 aTextureCoord;\n" +
			"varying vec2 vTextureCoord;\n" +
			"void main() {\n" +
			"    gl_Position = uMVPMatrix * aPosition;\n" +
			"    vTextureCoord = aTextureCoord;\n" +
			"}\n";

	/**
	 * GL_LUMINANCE_ALPHA puts the first byte of each VU pair in r (V) and the second in alpha (U).
	 * Both chroma values are centred by subtracting 0.5, so a byte of 128 becomes about 0.002, and
	 * a Y of 0.5 with neutral chroma comes out as grey (0.5, 0.5, 0.5).
	 */
	private static final String FRAGMENT_SHADER_NV21 =
			"precision mediump float;\n" +
			"varying vec2 vTextureCoord;\n" +
			"uniform sampler2D tex_y;\n" +
			"uniform sampler2D tex_u;\n" +
			"void main() {\n" +
			"    float y = texture2D(tex_y, vTextureCoord).r;\n" +
			"    vec4 vu = texture2D(tex_u, vTextureCoord);\n" +
			"    float v = vu.r - 0.5;\n" +
			"    float u = vu.a - 0.5;\n" +
			"    gl_FragColor = vec4(y + 1.402 * v, y - 0.344 * u - 0.714 * v, y + 1.772 * u, 1.0);\n" +
			"}\n";

	/**
	 * Same conversion as the NV21 shader, but U and V each come from the r channel of their own
	 * single-byte texture.
	 */
	private static final String FRAGMENT_SHADER_I420 =
			"precision mediump float;\n" +
			"varying vec2 vTextureCoord;\n" +
			"uniform sampler2D tex_y;\n" +
			"uniform sampler2D tex_u;\n" +
			"uniform sampler2D tex_v;\n" +
			"void main() {\n" +
			"    float y = texture2D(tex_y, vTextureCoord).r;\n" +
			"    float u = texture2D(tex_u, vTextureCoord).r - 0.5;\n" +
			"    float v = texture2D(tex_v, vTextureCoord).r - 0.5;\n" +
			"    gl_FragColor = vec4(y + 1.402 * v, y - 0.344 * u - 0.714 * v, y + 1.772 * u, 1.0);\n" +
			"}\n";

	/**
	 * Stays -1 until buildProgram runs. A value of 2 makes drawFrame bind three plane textures;
	 * any other value binds two.
	 */
	private int mType = -1;
	private int mProgram = 0;
	private int maPositionLoc;
	private int maTextureCoordLoc;
	private int muMVPMatrixLoc;
	/**
	 * Indexed by plane: 0 is Y, 1 is U or the interleaved VU, 2 is V. tex_v is absent from the
	 * NV21 shader, so its location there is -1.
	 */
	private final int[] mSamplerLocs = new int[3];
	/**
	 * Texture ids per plane, where 0 means not yet created; uploadPlane creates them on first use
	 * and release resets them to 0.
	 */
	private final int[] mTextures = new int[3];
	private final float[] mMvp = new float[16];

	/**
	 * Parallel slot lists. Slot 0 exists from the constructor on and is never removed, callers add
	 * slots 1 and up, and mCurrentIndex picks one slot from each list.
	 */
	private final List<FloatBuffer> mVertexList = new ArrayList<FloatBuffer>();
	private final List<FloatBuffer> mTexCoordList = new ArrayList<FloatBuffer>();
	private int mCurrentIndex = 0;

	/**
	 * index is the caller's number for the program (0 for the camera, 1 and up for live chat
	 * users); nothing here depends on it.
	 */
	public YuvRenderTool(int index) {
		mVertexList.add(GlUtil.createFloatBuffer(squareVertices));
		mTexCoordList.add(GlUtil.createFloatBuffer(coordVertices));
	}

	public boolean isProgramBuilt() {
		// A program id of 0 counts as not built; release sets it back to 0.
		return mProgram > 0;
	}

	public void buildProgram(int type) {
		mType = type;
		// Any type other than 2 gets the NV21 shader.
		mProgram = GlUtil.createProgram(VERTEX_SHADER, type == 2 ? FRAGMENT_SHADER_I420 : FRAGMENT_SHADER_NV21);
		// Locations are looked up once here and reused by every drawFrame until the program is
		// rebuilt.
		maPositionLoc = GLES20.glGetAttribLocation(mProgram, "aPosition");
		maTextureCoordLoc = GLES20.glGetAttribLocation(mProgram, "aTextureCoord");
		muMVPMatrixLoc = GLES20.glGetUniformLocation(mProgram, "uMVPMatrix");
		mSamplerLocs[0] = GLES20.glGetUniformLocation(mProgram, "tex_y");
		mSamplerLocs[1] = GLES20.glGetUniformLocation(mProgram, "tex_u");
		mSamplerLocs[2] = GLES20.glGetUniformLocation(mProgram, "tex_v");
	}

	public void initCoordsBuffers(float[] vertices) {
		// Replaces only slot 0's vertices; slot 0's texture coordinates stay coordVertices.
		mVertexList.set(0, GlUtil.createFloatBuffer(vertices));
	}

	public int addVertexCorrds(float[] vert, int index) {
		return putSlot(mVertexList, vert, index);
	}

	public int addTextureCoords(float[] vert, int index) {
		return putSlot(mTexCoordList, vert, index);
	}

	public void bindCoordsBuffer(int index) {
		// Non-positive or out-of-range indexes fall back to slot 0. For example, the -1 that
		// putSlot returns on refusal draws the default quad.
		mCurrentIndex = (index > 0 && index < mVertexList.size()) ? index : 0;
	}

	/**
	 * Slot 0 is reserved and refused with -1. An existing slot is replaced, and any index past the
	 * end appends, so the returned index is the one to pass to bindCoordsBuffer. For example, with
	 * only slot 0 present, index 5 is stored and returned as 1.
	 */
	private static int putSlot(List<FloatBuffer> list, float[] vert, int index) {
		if (index < 1) {
			return -1;
		}
		if (index < list.size()) {
			list.set(index, GlUtil.createFloatBuffer(vert));
			return index;
		}
		list.add(GlUtil.createFloatBuffer(vert));
		return list.size() - 1;
	}

	/** NV21: y holds w*h bytes, vu holds w*h/2 bytes of interleaved V and U. */
	public void buildTextures(ByteBuffer y, ByteBuffer vu, int width, int height) {
		uploadPlane(0, GLES20.GL_LUMINANCE, y, width, height);
		// Half width and height at two bytes per texel: a 640x480 frame gives a 320x240
		// luminance-alpha texture reading 320*240*2 = 153600 bytes, which is the w*h/2 the comment
		// above asks for.
		uploadPlane(1, GLES20.GL_LUMINANCE_ALPHA, vu, width / 2, height / 2);
	}

	/** I420: three planes, U and V each a quarter of Y. */
	public void buildTextures(ByteBuffer y, ByteBuffer u, ByteBuffer v, int width, int height) {
		uploadPlane(0, GLES20.GL_LUMINANCE, y, width, height);
		// Each chroma plane of a 640x480 frame becomes a 320x240 texture of 76800 bytes.
		uploadPlane(1, GLES20.GL_LUMINANCE, u, width / 2, height / 2);
		uploadPlane(2, GLES20.GL_LUMINANCE, v, width / 2, height / 2);
	}

	private void uploadPlane(int plane, int format, ByteBuffer data, int width, int height) {
		// Each plane's texture is created once; later frames reuse it and only reload its
		// contents.
		if (mTextures[plane] == 0) {
			mTextures[plane] = GlUtil.createTexture(GLES20.GL_TEXTURE_2D);
		}
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTextures[plane]);
		// Rows are read with no padding. At the default alignment of 4, a 202-wide frame's
		// 101-byte chroma rows would be read as if each were 104 bytes.
		GLES20.glPixelStorei(GLES20.GL_UNPACK_ALIGNMENT, 1);
		GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, format, width, height, 0, format,
				GLES20.GL_UNSIGNED_BYTE, data);
	}

	public void drawFrame(float rotY, float rotZ) {
		// Nothing is drawn until a program exists and plane 0 has been uploaded at least once.
		if (mProgram <= 0 || mTextures[0] == 0) {
			return;
		}
		GLES20.glUseProgram(mProgram);
		int planes = mType == 2 ? 3 : 2;
		for (int i = 0; i < planes; i++) {
			GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + i);
			GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTextures[i]);
			GLES20.glUniform1i(mSamplerLocs[i], i);
		}
		GlUtil.rotationMatrix(mMvp, rotY, rotZ);
		GLES20.glUniformMatrix4fv(muMVPMatrixLoc, 1, false, mMvp, 0);
		GLES20.glEnableVertexAttribArray(maPositionLoc);
		// Two floats per vertex at an 8-byte stride.
		GLES20.glVertexAttribPointer(maPositionLoc, 2, GLES20.GL_FLOAT, false, 8, mVertexList.get(mCurrentIndex));
		GLES20.glEnableVertexAttribArray(maTextureCoordLoc);
		GLES20.glVertexAttribPointer(maTextureCoordLoc, 2, GLES20.GL_FLOAT, false, 8,
				mTexCoordList.get(mCurrentIndex < mTexCoordList.size() ? mCurrentIndex : 0));
		// Four vertices drawn as one triangle strip form the quad.
		GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
		GLES20.glDisableVertexAttribArray(maPositionLoc);
		GLES20.glDisableVertexAttribArray(maTextureCoordLoc);
		// Leaves texture unit 0 active and no program in use, so GL code that runs after this
		// starts from that state.
		GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
		GLES20.glUseProgram(0);
	}

	public void release() {
		// glDeleteTextures ignores zero entries, so calling this before any upload deletes
		// nothing.
		GLES20.glDeleteTextures(3, mTextures, 0);
		mTextures[0] = mTextures[1] = mTextures[2] = 0;
		if (mProgram > 0) {
			GLES20.glDeleteProgram(mProgram);
			mProgram = 0;
		}
	}
}
