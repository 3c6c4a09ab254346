/*
 * Keeps one lazily created instance that forwards recorder commands and incoming frame data to
 * native code. Each wrapper logs under the tag JNI first and then drops the int the native call
 * returns.
 */
package com.talmerex.camerarecorder;

import android.util.Log;

public class CameraJNI {
	private native int _SetConfig(int type,Object config);
	private native int _GetConfig(int type,Object config);
	private native int _Record();
	private native int _Pause();
	private native int _Resume();
	private native int _Stop();
	private native int _NoticeDataReady(int state);
	private native int _NoticeData(Object data,int size,long timestamp);

	/**
	 * Created by the first getInstance call and reused after that.
	 */
	private static CameraJNI mCameraJNI = null;
	private CameraJNI() {

	}
	public static CameraJNI getInstance() {
		if (mCameraJNI == null) {
			mCameraJNI = new CameraJNI();			
		}
		return mCameraJNI;
	}

	/**
	 * Record, pause, resume and stop are private wrappers, so from Java only this class can call
	 * them.
	 */
	private void jniRecord(){
		Log.d("JNI","Start call jniRecord");
		_Record();
	}

	private void jniPause(){
		Log.d("JNI","Start call jniPause");

		_Pause();
	}

	private void jniResume(){
		Log.d("JNI","Start call jniResume");

		_Resume();
	}

	private void jniStop(){
		Log.d("JNI","Start call jniStop");

		_Stop();
	}

	public void jniNoticeDataReady(int state){
		Log.d("JNI","Start call jniNoticeDataReady state = "+state);
		_NoticeDataReady(state);
	}

	/**
	 * Passes the data object, its size and its timestamp to native code unchanged; only the size
	 * is logged.
	 */
	public void jniNoticeData(Object data,int size,long timestamp){
		Log.d("JNI","Start call jniNoticeData size = "+size);
		_NoticeData(data,size,timestamp);
	}
}
