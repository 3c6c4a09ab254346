package com.arcsoft.livebroadcast;

import android.content.Context;

/**
 * Stand-in for the closed face engine's face tracker: it initialises and finds no face.
 */
public class ArcSpotlightFaceAlignment {
	public ArcSpotlightFaceAlignment(Context context) {
	}

	public int initialize(String trackDataPath, int maxFaceCount) {
		return 0;
	}

	public void uninitialize() {
	}

	public int process(ArcSpotlightOffscreen image, int orientation, ArcSpotlightFaceInfo faceInfo,
			ArcSpotlightFaceStatus faceStatus) {
		faceInfo.faceCount = 0;
		return 0;
	}
}
