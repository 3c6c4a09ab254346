package com.talmerex.camerarecorder.gles;

import android.graphics.SurfaceTexture;
import android.opengl.EGLSurface;
import android.view.Surface;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * An EGL window surface on a Surface (preview or encoder input) or on a SurfaceTexture.
 */
public class WindowSurface {
	/**
	 * Held by callers while they create or release EGL objects that other threads may use.
	 */
	public static Lock mEglContextLock = new ReentrantLock();

	private EglCore mEglCore;
	private EGLSurface mEGLSurface;
	private Surface mSurface;
	private boolean mReleaseSurface;

	/**
	 * With releaseSurface true, release() also releases the Surface.
	 */
	public WindowSurface(EglCore eglCore, Surface surface, boolean releaseSurface) {
		mEglCore = eglCore;
		mEGLSurface = eglCore.createWindowSurface(surface);
		mSurface = surface;
		mReleaseSurface = releaseSurface;
	}

	public WindowSurface(EglCore eglCore, SurfaceTexture surfaceTexture) {
		mEglCore = eglCore;
		mEGLSurface = eglCore.createWindowSurface(surfaceTexture);
	}

	public void makeCurrent() {
		mEglCore.makeCurrent(mEGLSurface);
	}

	public boolean isCurrent() {
		return mEGLSurface != null && mEglCore.isCurrent(mEGLSurface);
	}

	public boolean swapBuffers() {
		return mEglCore.swapBuffers(mEGLSurface);
	}

	/**
	 * The time stamp, in nanoseconds, the encoder gives the next frame.
	 */
	public void setPresentationTime(long nsecs) {
		mEglCore.setPresentationTime(mEGLSurface, nsecs);
	}

	public void release() {
		if (mEGLSurface != null) {
			mEglCore.releaseSurface(mEGLSurface);
			mEGLSurface = null;
		}
		if (mSurface != null) {
			if (mReleaseSurface) {
				mSurface.release();
			}
			mSurface = null;
		}
	}
}
