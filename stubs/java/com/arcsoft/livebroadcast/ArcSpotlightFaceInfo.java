package com.arcsoft.livebroadcast;

import android.graphics.Point;
import android.graphics.Rect;

/**
 * Stand-in for the closed face engine: the faces found in one image. Outline points come 101 per
 * face, back to back; orientations are roll, yaw, pitch per face.
 */
public class ArcSpotlightFaceInfo {
	public int faceCount = 0;
	public float[] faceOrientations = null;
	public Point[] faceOutlinePoints = null;
	public Rect[] faceRects = null;
}
