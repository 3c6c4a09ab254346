package com.talmerex.camerarecorder.util;

import android.annotation.SuppressLint;
import android.hardware.Camera;
import android.util.Log;

import java.math.BigDecimal;
import java.util.List;

/**
 * Camera related helper functions.
 */
@SuppressLint("NewApi")
public class CameraUtils {
    private static final String TAG = "CameraUtils";

    /**
     * Picks the supported preview size that matches the provided width and height, or else
     * the one with the closest aspect ratio, and sets it on the parameters.
     */
    public static void choosePreviewSize(Camera.Parameters parms, List<Camera.Size> supportPreviewSize, int width, int height) {
        // Read only for logging; the chosen size comes from supportPreviewSize.
        Camera.Size ppsfv = parms.getPreferredPreviewSizeForVideo();
        if (ppsfv != null) {
            Log.i(TAG, "Camera preferred preview size for video is " +
                    ppsfv.width + "x" + ppsfv.height);
        }

        Log.i(TAG, "Camera supported Preview parms: " + parms);
        // Null when the list is null; the parameters then keep their current preview size.
        Camera.Size size = getOptimalPreviewSize(supportPreviewSize, width, height);
        
        if (size != null) {
            Log.i(TAG, "Camera supported Preview size: " + size.width + "x" + size.height);
            parms.setPreviewSize(size.width, size.height);
        }
    }

    /**
     * Attempts to find a supported preview fps range containing the desired frame rate.
     *
     * @return The expected frame rate, in thousands of frames per second.
     */
    public static int chooseFixedPreviewFps(Camera.Parameters parms, int desiredThousandFps) {
        // The first range in list order that contains the target wins, even if a tighter one
        // follows, and its lower bound is returned. With 15000-30000 listed first and a target of
        // 24000, it sets 15000-30000 and returns 15000.
        List<int[]> supported = parms.getSupportedPreviewFpsRange();

        for (int[] entry : supported) {
            Log.d(TAG, "SupportedPreviewFpsRange: " + entry[0] + " - " + entry[1]);
        	if ((entry[0] <= desiredThousandFps) && (entry[1] >= desiredThousandFps)) {
                parms.setPreviewFpsRange(entry[0], entry[1]);
                return entry[0];
            }
        }

        // No supported range matched; fall back to the current preview range.
        int thousandFps = -1;
        int[] tmp = new int[2];
        parms.getPreviewFpsRange(tmp);
        // A fixed range gives its own value; otherwise half the upper bound is used, but not less
        // than the lower bound, so 15000-30000 gives 15000 and 20000-30000 gives 20000.
        if (tmp[0] == tmp[1]) {
        	thousandFps = tmp[0];
        }else {
        	thousandFps = Math.max(tmp[0], tmp[1] / 2);
		}

        // If the current range contains the target, the lower bound is raised to the target.
        // Otherwise the upper bound becomes thousandFps.
        if ((tmp[0] <= desiredThousandFps) && (tmp[1] >= desiredThousandFps)) {
        	parms.setPreviewFpsRange(desiredThousandFps, tmp[1]);
		}else {
			parms.setPreviewFpsRange(tmp[0], thousandFps);
		}
        
        Log.d(TAG, "Couldn't find match for " + desiredThousandFps + ", using " + thousandFps);
        return thousandFps;
    }
    
    /**
     * @param parms
     * @param desiredThousandFps
     * @return set preview fps
     */
    public static int [] getFixedPreviewFps(Camera.Parameters parms, int desiredThousandFps) {
        List<int[]> supported = parms.getSupportedPreviewFpsRange();

        for (int[] entry : supported) {
            Log.d(TAG, "entry: " + entry[0] + " - " + entry[1]);
        }

        for (int[] entry : supported) {
        	Log.d(TAG, "entry: " + entry[0] + " - " + entry[1]);
            // Only fixed ranges (min equal to max) matching the target count. The returned array
            // is the list's own entry.
            if ((entry[0] == entry[1]) && (entry[0] == desiredThousandFps)) {
                parms.setPreviewFpsRange(entry[0], entry[1]);
                return entry;
            }
        }

        // No fixed range matched; return the current preview range.
        int[] tmp = new int[2];
        // Nothing is set in this case; the caller gets the current range.
        parms.getPreviewFpsRange(tmp);
                
        Log.d(TAG, "Couldn't find match for " + desiredThousandFps + ", using " + tmp[0]);
        return tmp;
    }
    
    
    /**
     * get the camera supported optimal size
     * @param cameraPreviewSizes camera supported sizes
     * @param targetWidth width i want ,maybe fullscreen width
     * @param targetHeight
     * @param isActivityPortrait
     * @return
     */
    public static Size getOptimalPreviewSize(List<Camera.Size> cameraPreviewSizes, int targetWidth, int targetHeight, boolean isActivityPortrait) {
        // MIN_VALUE marks that nothing fitted yet; if it survives the loop, null is returned.
        int optimalWidth = Integer.MIN_VALUE;
        int optimalHeight = Integer.MIN_VALUE;

        for (Camera.Size cameraPreviewSize : cameraPreviewSizes) {
            boolean isCameraPreviewHeightBigger = cameraPreviewSize.height > cameraPreviewSize.width;

            int actualCameraWidth = cameraPreviewSize.width;
            int actualCameraHeight = cameraPreviewSize.height;
            // Each size is turned to match the activity. In portrait the longer side becomes the
            // height, so 1920x1080 is read as 1080x1920.
            if (isActivityPortrait) {
                if (!isCameraPreviewHeightBigger) {
                    actualCameraWidth = cameraPreviewSize.height;
                    actualCameraHeight = cameraPreviewSize.width;
                }
            } else {
                if (isCameraPreviewHeightBigger) {
                    actualCameraWidth = cameraPreviewSize.height;
                    actualCameraHeight = cameraPreviewSize.width;
                }
            }

            // A size must fit inside the target on both sides and beat the best so far on both. A
            // size that is larger on only one side is passed over.
            if (actualCameraWidth <= targetWidth && actualCameraHeight <= targetHeight && actualCameraWidth > optimalWidth && actualCameraHeight > optimalHeight) {
                optimalWidth = actualCameraWidth;
                optimalHeight = actualCameraHeight;
            }
        }

        Size optimalSize = null;
        if (optimalHeight != Integer.MIN_VALUE && optimalWidth != Integer.MIN_VALUE) {
            optimalSize = new Size(optimalWidth, optimalHeight);
        }

        return optimalSize;
    }

    /**
     * Returns the size matching w x h exactly, or else the one with the closest aspect
     * ratio (the widest on ties).
     */
    public static Camera.Size getOptimalPreviewSize(List<Camera.Size> sizes, int w, int h) {
    	// Double division, so an h of 0 gives an infinite ratio rather than an exception.
    	double targetRatio = (double) w / h;
    	if (sizes == null) return null;
    	
    	Camera.Size optimalSize = null;
    	// -1 marks that there is no candidate yet. The first size is taken as it is, and later
    	// ones are compared with it.
    	double minDiff = -1;
    	
    	//look for an exact match first
    	for (Camera.Size size : sizes) {
    		if ((size.width == w) && (size.height == h)) {
    			optimalSize = size;
    			break;
			}
		}
    	
    	//get the fitted aspect size
    	if (optimalSize == null) {
    		minDiff = -1;
    		BigDecimal bDecimalx = new BigDecimal(minDiff);
    		for (Camera.Size size : sizes) {
    			double ratio = (double) size.width / size.height;
    			BigDecimal minBigD = new BigDecimal(minDiff);
    			
    			// -1 converts to BigDecimal exactly, so this compare detects the sentinel exactly.
    			if (minBigD.compareTo(bDecimalx) == 0) {
    				minDiff = Math.abs(targetRatio - ratio);
    				optimalSize = size;
    				continue;
				}
    			
    			double tmpMin = Math.abs(targetRatio - ratio);
    			BigDecimal tmpMinBigD = new BigDecimal(tmpMin);
    			int compResult = minBigD.compareTo(tmpMinBigD);
    			
    			// For an equal aspect difference, the wider size is kept.
    			if (compResult == 0) {
					//the same aspect ,so compare the size
					if (size.width > optimalSize.width) {
						optimalSize = size;
					}
				}else if (compResult > 0) {
					minDiff = tmpMin;
					optimalSize = size;
				}
			}
    	}
    	
    	return optimalSize;
    }
    
    /**
     * Simple width/height pair, similar to android.util.Size.
     */
    public static class Size {

        private int width;
        private int height;

        public Size(int width, int height) {
            this.width = width;
            this.height = height;
        }

        public int getHeight() {
            return this.height;
        }

        public int getWidth() {
            return this.width;
        }
    }
}
