package com.arcsoft.livebroadcast;

/**
 * Stand-in for the closed face engine: its per-image tracking state, opaque to Java.
 */
public class ArcSpotlightFaceStatus {
}
