/*
 * Holds a set of float adjustment levels for color, tone and sharpness, plus a width and height,
 * as a plain mutable object with one getter and setter per field. No setter checks or clamps its
 * argument, so negative, NaN or infinite values are stored as given.
 */
package com.talmerex.camerarecorder.gles;

/**
 * Package-private, so only code in the same package can create or read these parameters.
 */
class FilterParams {

	/**
	 * Every level starts at 0 until its setter is called; this class gives 0 no special meaning.
	 */
	private float redLevel = 0;
	private float greenLevel = 0;
	private float blueLevel = 0;

	private float saturationLevel = 0;

	private float contrastLevel = 0;
	private float exposureLevel = 0;
	private float temperatureLevel = 0;
	private float tintLevel = 0;

	private float brightnessLevel = 0;

	private float gammaLevel = 0;

	private float sharpnessLevel = 0;

	/**
	 * Width and height are floats, not ints, so fractional sizes are kept; both also start at 0.
	 */
	private float width = 0;
	private float height = 0;

	public FilterParams() {
		super();
	}

	public float getRedLevel() {
		return redLevel;
	}

	public void setRedLevel(float redLevel) {
		this.redLevel = redLevel;
	}

	public float getGreenLevel() {
		return greenLevel;
	}

	public void setGreenLevel(float greenLevel) {
		this.greenLevel = greenLevel;
	}

	public float getBlueLevel() {
		return blueLevel;
	}

	public void setBlueLevel(float blueLevel) {
		this.blueLevel = blueLevel;
	}

	public float getSaturationLevel() {
		return saturationLevel;
	}

	public void setSaturationLevel(float saturationLevel) {
		this.saturationLevel = saturationLevel;
	}

	public float getContrastLevel() {
		return contrastLevel;
	}

	public void setContrastLevel(float contrastLevel) {
		this.contrastLevel = contrastLevel;
	}

	public float getExposureLevel() {
		return exposureLevel;
	}

	public void setExposureLevel(float exposureLevel) {
		this.exposureLevel = exposureLevel;
	}

	public float getTemperatureLevel() {
		return temperatureLevel;
	}

	public void setTemperatureLevel(float temperatureLevel) {
		this.temperatureLevel = temperatureLevel;
	}

	public float getTintLevel() {
		return tintLevel;
	}

	public void setTintLevel(float tintLevel) {
		this.tintLevel = tintLevel;
	}

	public float getBrightnessLevel() {
		return brightnessLevel;
	}

	public void setBrightnessLevel(float brightnessLevel) {
		this.brightnessLevel = brightnessLevel;
	}

	public float getGammaLevel() {
		return gammaLevel;
	}

	public void setGammaLevel(float gammaLevel) {
		this.gammaLevel = gammaLevel;
	}

	public float getSharpnessLevel() {
		return sharpnessLevel;
	}

	public void setSharpnessLevel(float sharpnessLevel) {
		this.sharpnessLevel = sharpnessLevel;
	}

	public float getWidth() {
		return width;
	}

	/**
	 * Each setter changes only its own field, so setting width leaves height and every level
	 * untouched.
	 */
	public void setWidth(float width) {
		this.width = width;
	}

	public float getHeight() {
		return height;
	}

	public void setHeight(float height) {
		this.height = height;
	}

}
