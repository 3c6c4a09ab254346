/*
 * A fixed pool of audio frame slots for one remote live-chat user: a LiveChatAudioInfo array plus
 * two index lists, one for empty slots and one for filled slots, each guarded by its own lock
 * object. The sizing constructor gives every slot a byte buffer and puts every index on the empty
 * list; the fill list starts empty.
 */
package com.talmerex.camerarecorder;

import android.annotation.SuppressLint;

import java.util.ArrayList;

/**
 * Suppresses the lint warning for the new Integer(...) calls used to fill the empty list.
 */
@SuppressLint("UseValueOf")
public class LiveChatReceivedAudioData {
	public long userId = -1;                              //observer id
	public LiveChatAudioInfo[ ] auidoDataList = null;    //all audio data
	public AudioInfo audioInfo = null;
	public ArrayList<Integer> audioFillList = null;      //list of audio
	public ArrayList<Integer> audioEmptyList = null;      //list of audio
	/**audioFillLock 和 audioEmptyLock在ArrayList<Integer> 的 get 和 add 操作时必须加锁
 	* 否则可能引起数组下标越界以及 java_lang_IndexOutOfBoundsException 异常
 	*/
	public Object audioFillLock = null;            //lock of audioFillList
	public Object audioEmptyLock = null;           //lock of audioEmptyList
	public int audioMaxSize = 0;                   //max size of auidoDataList
	public int mAudioSize = 0;
	
	
	/**
	 * Leaves every reference null and every size 0; the array, lists and locks must be set through
	 * the setters before use.
	 */
	public LiveChatReceivedAudioData() {
		
	}
	public LiveChatReceivedAudioData(int audioSize,long userid,AudioInfo audioInfo) {
		this.userId = userid;
		this.audioMaxSize = audioSize;
		this.audioInfo = audioInfo;
		auidoDataList = new LiveChatAudioInfo[audioSize];
		audioFillList = new ArrayList<Integer>();
		audioEmptyList = new ArrayList<Integer>();
		audioFillLock = new Object();
		audioEmptyLock = new Object();
		
		// mAudioSize is three minimum buffers for the given format, or for 44100 Hz stereo 16-bit
		// when audioInfo is null.
		if(null == audioInfo){
			mAudioSize = AudioOutput_LiveChat.getMinBufferSize(44100, 2, 16) * 3;
		
		}else{
			mAudioSize =  AudioOutput_LiveChat.getMinBufferSize((int)audioInfo.lSamplingRate,(int)audioInfo.lChannel, (int)audioInfo.lBitsPerSample) * 3;  
		}
		
		// Slot buffers are always sized for 44100 Hz stereo 16-bit, whatever audioInfo says. An
		// audioSize of 0 gives no slots, and a negative one makes the array allocation throw
		// NegativeArraySizeException.
		int buffSize = AudioOutput_LiveChat.getMinBufferSize(44100, 2, 16) * 3;
		for(int i = 0; i < audioSize; i++){
			LiveChatAudioInfo info = new LiveChatAudioInfo();
			info.audioData = new byte[buffSize];
			auidoDataList[i] = info;
			audioEmptyList.add(new Integer(i));
		}
	}

	public long getUserId() {
		return userId;
	}
	public void setUserId(long userId) {
		this.userId = userId;
	}
	public LiveChatAudioInfo[] getAuidoDataList() {
		return auidoDataList;
	}
	public void setAuidoDataList(LiveChatAudioInfo[] auidoDataList) {
		this.auidoDataList = auidoDataList;
	}
	public AudioInfo getAudioInfo() {
		return audioInfo;
	}
	public void setAudioInfo(AudioInfo audioInfo) {
		this.audioInfo = audioInfo;
	}
	public ArrayList<Integer> getAudioFillList() {
		return audioFillList;
	}
	public void setAudioFillList(ArrayList<Integer> audioFillList) {
		this.audioFillList = audioFillList;
	}
	public ArrayList<Integer> getAudioEmptyList() {
		return audioEmptyList;
	}
	public void setAudioEmptyList(ArrayList<Integer> audioEmptyList) {
		this.audioEmptyList = audioEmptyList;
	}
	public Object getAudioFillLock() {
		return audioFillLock;
	}
	public void setAudioFillLock(Object audioFillLock) {
		this.audioFillLock = audioFillLock;
	}
	public Object getAudioEmptyLock() {
		return audioEmptyLock;
	}
	public void setAudioEmptyLock(Object audioEmptyLock) {
		this.audioEmptyLock = audioEmptyLock;
	}
	public int getAudioMaxSize() {
		return audioMaxSize;
	}
	public void setAudioMaxSize(int audioMaxSize) {
		this.audioMaxSize = audioMaxSize;
	}
	public int getmAudioSize() {
		return mAudioSize;
	}
	public void setmAudioSize(int mAudioSize) {
		this.mAudioSize = mAudioSize;
	}

}
