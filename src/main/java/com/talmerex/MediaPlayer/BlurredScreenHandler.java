/*
 * Stores the given Handler in a static field shared by all instances, alongside message codes 100
 * and 101 for blurred-screen start and end.
 */
package com.talmerex.MediaPlayer;

import android.os.Handler;

import java.io.Serializable;

public class BlurredScreenHandler implements Serializable{
	public static final int ANDROID_MEDIA_CODEC_BLURRED_SCREEN_START_MESSAGE	= 100;
	public static final int ANDROID_MEDIA_CODEC_BLURRED_SCREEN_END_MESSAGE	 	= 101;
	public static Handler mBlurredScreenHandler = null;
	private static final long serialVersionUID = 1L;
	/**
	 * Each new instance overwrites the static Handler.
	 */
	public BlurredScreenHandler(Handler handler){
		mBlurredScreenHandler = handler;
	}

}
