/*
 * Plays one remote user's live-chat audio. The constructor builds an AudioOutput_LiveChat for the
 * stream format and starts a thread. The thread pulls frames for the user id from LiveChatJNI,
 * copies each into the output's buffer, writes it and returns the slot index. Until setLiveChat
 * supplies LiveChatJNI, the thread idles in 10 ms sleeps.
 */
package com.talmerex.camerarecorder;

import android.util.Log;

public class LiveChatAudioPlayer {

	private static final String TAG = "LiveChatAudioPlayer";
	private AudioOutput_LiveChat mAudioPlayer = null;
	private int mAudioSize = 0;

	private boolean m_isPlayerInited = false;
	private boolean m_isPlayerStarted = false;

	private byte[] mAudioDataBuffer = null;

	private AudioPlayThread m_audioPlayThread = null;

	private LiveChatJNI mMeidaLiveChat = null;
	 public  int mUserId = -1;
	 
	 public LiveChatAudioPlayer(int userId,AudioInfo info)
	 {
		 mUserId = userId;
		 initAudioTrack(info);
		 startAudio();
	 }

	 public void setLiveChat(LiveChatJNI liveChat)
	 {
		 mMeidaLiveChat = liveChat;
	 }
	 
	 private void initAudioTrack(AudioInfo audioInfo)
	 {
		 if (!m_isPlayerInited)
		 {
			 if (mAudioPlayer != null)
			 {
				 mAudioPlayer.Destroy();
			 }
	
			 // With null audioInfo nothing is created, so startAudio does nothing and no thread
			 // starts.
			 if (audioInfo != null)
			 {
				 mAudioPlayer = new AudioOutput_LiveChat();
				 // The format's minimum buffer size is kept as the growth step for playOneFrame;
				 // the output is created with twice that size.
				 mAudioSize = AudioOutput_LiveChat.getMinBufferSize((int) audioInfo.lSamplingRate, (int) audioInfo.lChannel,(int) audioInfo.lBitsPerSample);
				 
				 mAudioPlayer.Create((int) audioInfo.lSamplingRate, (int) audioInfo.lChannel, (int) audioInfo.lBitsPerSample, mAudioSize * 2);
				 mAudioDataBuffer = mAudioPlayer.GetDataBuffer();
				 m_isPlayerInited = true;
			 }
		 }
	 }
	 
	 private void startAudio()
	 {
		 if (m_isPlayerInited && !m_isPlayerStarted)
		 {
			 if (mAudioPlayer != null)
			 {
				 Log.d(TAG, "startAudioPlayer  !");
				 
				 mAudioPlayer.Start();
				 m_isPlayerStarted = true;
			 }
			 
			 if (null == m_audioPlayThread)
			 {
				 m_audioPlayThread = new AudioPlayThread();
				 m_audioPlayThread.start();
			 }
		 }
	 }
	 
	 private boolean playOneFrame()
     {
		 boolean ret = false;
		 // the play thread is started in the constructor, before setLiveChat can be called
		 LiveChatJNI liveChat = mMeidaLiveChat;
		 if (null == liveChat)
		 {
			 return false;
		 }
	     LiveChatAudioInfo info = liveChat.getOneAudioData(mUserId);
	     if( null == info)
	     {
	          ret = false;
	     }
	     else
	     {
	         ret = true;
	         if( mAudioPlayer  != null)
	         {	
	        	 // The buffer grows when a frame is at least its length: by mAudioSize if that
	        	 // covers the excess, else to the frame length; e.g. buffer 4096, step 2048: frame
	        	 // 5000 gives 6144, frame 9000 gives 9000.
	        	 if (mAudioDataBuffer.length <= info.audioLenth)
	        	 {
	        		if ((info.audioLenth - mAudioDataBuffer.length) > mAudioSize)
	        		{
	        			mAudioPlayer.reallocAudioBuffer((int)info.audioLenth);
	        		}
	        		else
	        		{
	        			mAudioPlayer.reallocAudioBuffer(mAudioDataBuffer.length + mAudioSize);
	        		}
		        		
	        		// Re-fetched after reallocating so the copy targets the output's current
	        		// buffer.
	        		mAudioDataBuffer = mAudioPlayer.GetDataBuffer();
	        	}
        		
	        	System.arraycopy(info.audioData, 0, mAudioDataBuffer, 0, (int)info.audioLenth);
	        	Log.d(TAG, "playOneFrame begin : mAudioDataBuffer.len = " + mAudioDataBuffer.length + "; mAudioDataBuffer.length = " + mAudioDataBuffer.length + "; audioData.audioLenth = " + info.audioLenth);

	        	// A negative write result makes this call return false, which puts the thread into
	        	// a 10 ms sleep.
	        	int pos = mAudioPlayer.Write((int)info.audioLenth);
	        	if( pos < 0)
	        	{
	        	            ret = false;
	        	}
	        	Log.d(TAG, "playOneFrame after: pos = " + pos);
	        }
	        else
	        {
	        	ret = false;
	        }
	        
	       // Each frame taken is handed back by index, even with no output or a failed write.
	       liveChat.setAudioDataUsedIndex(info.index,mUserId);     
	     }	     
	     return ret;
	 }
	 
	 /**
	  * Does not wait for the thread to end; the loop sees the flag on its next check.
	  */
	 public void stopAudio()
	  {
		  if (null != m_audioPlayThread)
		  {
			  m_audioPlayThread.exitThread();
			  m_audioPlayThread = null;
		   }
		  if (mAudioPlayer != null)
		  {
			   mAudioPlayer.Stop();
			   m_isPlayerInited = false;
			   m_isPlayerStarted = false;
			   Log.d(TAG, "stopAudioPlayer  !");
		   }
	  }
	
	 private class AudioPlayThread extends Thread
	 {
		public void exitThread()
		{
			bNeedExit = true;
		}

		private volatile boolean bNeedExit = false;

		public AudioPlayThread()
		{
		}

		@Override
		public void run()
		{
			Log.d(TAG, "AudioPlayThread run \n");
			// Frames are drained back to back; the thread sleeps 10 ms only when playOneFrame
			// returns false.
			while (!bNeedExit)
			{
			   if(!bNeedExit)
			   {
				boolean ret = playOneFrame();
			    if( !ret )
			    {
				try {
					sleep(10);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			   }
			 }
			}
			Log.d(TAG, "AudioPlayThread exit \n");
		  } 
	  }
}
