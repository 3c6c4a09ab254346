/*
 * Holds the parameters of an audio stream: type, channel count, sampling rate and bits per sample.
 * The constructor takes ints and widens them into public long fields, which can also be changed
 * through the setters.
 */
package com.talmerex.camerarecorder;

public class AudioInfo {
	public long lAudioType = 0;
	public long lChannel = 0;
	public long lSamplingRate = 0;
	public long lBitsPerSample = 0;

	/**
	 * Each int argument is widened to long with no range checks, so negative or zero values are
	 * stored as given.
	 */
	public AudioInfo(int audioType,
			int channel,
			int sampleingRate,
			int bitsPreSample) {
		lAudioType = audioType;
		lChannel = channel;
		lSamplingRate = sampleingRate;
		lBitsPerSample = bitsPreSample;
	}

	public long getAudioType() {
		return lAudioType;
	}

	public void setAudioType(long lAudioType) {
		this.lAudioType = lAudioType;
	}

	public long getChannel() {
		return lChannel;
	}

	public void setChannel(long lChannel) {
		this.lChannel = lChannel;
	}

	public long getSamplingRate() {
		return lSamplingRate;
	}

	public void setSamplingRate(long lSamplingRate) {
		this.lSamplingRate = lSamplingRate;
	}

	public long getlBitsPerSample() {
		return lBitsPerSample;
	}

	public void setlBitsPerSample(long lBitsPerSample) {
		this.lBitsPerSample = lBitsPerSample;
	}

}
