package com.arcsoft.livebroadcast;

import android.util.Log;

/**
 * Stand-in for the closed face engine (libArcSoftSpotlight): the base of its Java wrappers. It
 * loads the engine library, whose natives the wrappers declare; where the library is absent, the
 * first native call throws UnsatisfiedLinkError, which the callers catch.
 */
public abstract class ArcSpotlightBase {
	static {
		try {
			System.loadLibrary("ArcSoftSpotlight");
		} catch (UnsatisfiedLinkError e) {
			Log.e("ArcSpotlightBase", "ArcSoftSpotlight not loaded: " + e.getMessage());
		}
	}

	protected long nativeObjectRef = 0;

	public abstract Object nativeGetVersion(long nEngineref);
}
