package com.talmerex.upload;

/**
 * Callbacks run on the thread of TalmeRexUpload's handler. Return values are ignored.
 */
public interface TalmeRexUploadInterface {
	public int OnProcess(int process, int speed);
	public int OnInfo(int infoCode, String infoMsg);
	public int OnError(int errorCode, String errorMsg);
}
