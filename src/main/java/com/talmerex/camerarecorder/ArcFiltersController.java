package com.talmerex.camerarecorder;

import com.talmerex.camerarecorder.filters.OnRenderResultListener;

/**
 * Description Filters' params control
 *
*/
public class ArcFiltersController {
	/**
	 * Every setter is a no-op and each add returns -1 while this is null.
	 */
	private CameraManager mCameraManager = null;

	/**
	 * Package-private: instances are created by code in this package that owns the CameraManager.
	 */
	ArcFiltersController(CameraManager camManager) {
		mCameraManager = camManager;
	}

	public void enableFilter(boolean enable) {
		if (mCameraManager != null) {
			mCameraManager.enableFilter(enable);
		}
	}

	/***
	 * Add a filter in video pipeline
	 * 
	 * @param filterType
	 *            Filter type
	 * @return Filter id in video pipeline if successfully. Return -1,
	 *         otherwise.
	 */
	public int addFilter(int filterType) {
		// Returns the id assigned by the pipeline, or -1 if there is no manager or the add fails.
		return (mCameraManager != null) ? mCameraManager.addFilter(filterType) : -1;
	}

	/***
	 * remove a filter in video pipeline
	 * 
	 * @param filterType
	 *            Filter type
	 */
	public void removeFilter(int filterType) {
		if (mCameraManager != null) {
			// Removal is keyed by filter type, not by the id that addFilter returned.
			mCameraManager.removeFilter(filterType);
		}
	}

	/***
	 * add plugin to video pipe line
	 *
	 * @param pluginFilter
	 * @return the plugin id
	 */
	public int addPluginFilter(Object pluginFilter) {
		// -1 when there is no manager; otherwise whatever id the manager assigns to the plugin.
		return (mCameraManager != null) ? mCameraManager.addPluginFilter(pluginFilter) : -1;
	}

	/***
	 * remove plugin in video pipe line
	 *
	 * @param pluginFilter
	 */
	public void removePluginFilter(Object pluginFilter) {
		if (mCameraManager != null) {
			// Pass the same object that was added.
			mCameraManager.removePluginFilter(pluginFilter);
		}
	}

	/***
	 * set the render result listener, listen the render result
	 *
	 * @param listener
	 */
	public void setRenderResultListener(OnRenderResultListener listener) {
		if (mCameraManager != null) {
			mCameraManager.setRenderResultListener(listener);
		}
	}

	/**
	 * Each value is passed through unchanged; this class applies no ranges or clamping.
	 */
	public void setWhiteBalanceGainsWithRed(int red, int green, int blue) {
		if (mCameraManager != null) {
			mCameraManager.setWhiteBalanceGainsWithRed(red, green, blue);
		}
	}

	public void setRedEffectLevel(int redLevel) {
		if (mCameraManager != null) {
			mCameraManager.setRedEffectLevel(redLevel);
		}
	}

	public void setSaturationLevel(int saturation) {
		if (mCameraManager != null) {
			mCameraManager.setSaturation(saturation);
		}
	}

	public void setContrastLevel(int contrast) {
		if (mCameraManager != null) {
			mCameraManager.setContrast(contrast);
		}
	}

	public void setExposureExLevel(int exposure) {
		if (mCameraManager != null) {
			mCameraManager.setExposureEx(exposure);
		}
	}

	public void setTemperatureLevel(int temperature) {
		if (mCameraManager != null) {
			mCameraManager.setTemperature(temperature);
		}
	}

	public void setTintLevel(int tint) {
		if (mCameraManager != null) {
			mCameraManager.setTint(tint);
		}
	}

	public void setBrightnessLevel(int brightness) {
		if (mCameraManager != null) {
			mCameraManager.setBrightness(brightness);
		}
	}

	public void setSharpnessLevel(int sharpness) {
		if (mCameraManager != null) {
			mCameraManager.setSharpness(sharpness);
		}
	}

	public void setRedColorLevel(int colorLevel) {
		if (mCameraManager != null) {
			mCameraManager.setRedColorLevel(colorLevel);
		}
	}

	public void setGreenColorLevel(int colorLevel) {
		if (mCameraManager != null) {
			mCameraManager.setGreenColorLevel(colorLevel);
		}
	}

	public void setBlueColorLevel(int colorLevel) {
		if (mCameraManager != null) {
			mCameraManager.setBlueColorLevel(colorLevel);
		}
	}

	/**
	 * set color level adjustment
	 * @param colorLevel
	 */
	public void setColorLevelAdjust(int colorLevel) {
		if (mCameraManager != null) {
			mCameraManager.setColorLevelAdjust(colorLevel);
		}
	}
	
	/**
	 * set eye scale
	 * @param scale
	 */
	public void setEyeScale(int scale) {
		if (mCameraManager != null) {
			mCameraManager.setEyeScale(scale);
		}
	}
	
	/**
	 * set face scale
	 * @param scale
	 */
	public void setFaceScale(int scale) {
		if (mCameraManager != null) {
			mCameraManager.setFaceScale(scale);
		}
	}
	
	/**
	 * Set Res Path of 2D sticker
	 * @param resPathString
	 */
	public void set2DStickerResPath(String resPathString) {
		if (mCameraManager != null) {
			mCameraManager.set2DStickerResPath(resPathString);
		}
	}
}
