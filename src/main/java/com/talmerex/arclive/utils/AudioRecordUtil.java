/*
 * Measures microphone loudness on a background thread and hands a 0 to 100 level to a listener on
 * the main thread. startRecord opens an AudioRecord and starts the reader; stopRecord only clears
 * the run flag, after which the reader finishes its pass, then stops and releases the recorder
 * itself. Levels travel as a "volume" Bundle entry through a main-looper Handler.
 */
package com.talmerex.arclive.utils;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public class AudioRecordUtil {

  private static final String TAG = "AudioRecord";

  AudioRecord mAudioRecord;
  boolean isGetVoiceRun;
  static final int SAMPLE_RATE_IN_HZ = 8000;
  static final int BUFFER_SIZE = AudioRecord.getMinBufferSize(SAMPLE_RATE_IN_HZ,
      AudioFormat.CHANNEL_IN_DEFAULT, AudioFormat.ENCODING_PCM_16BIT);
  Object mLock;
  private OnVolumeListener mListener;

  private Handler mMainHandler = new Handler(Looper.getMainLooper()) {
    @Override
    public void handleMessage(Message msg) {
      super.handleMessage(msg);
      Bundle bundle;
      if (msg != null && (bundle = msg.getData()) != null) {
        int volume = bundle.getInt("volume");
        // A full-scale 16-bit sample squared is about 1.07e9, whose 10·log10 is about 90, so a
        // volume of 90 maps to 100 and 45 maps to 50.
        int progress = volume * 100 / 90;
        // Levels still queued when stopRecord runs are dropped.
        if (mListener != null && isGetVoiceRun) {
          mListener.onVolume(progress);
        }
      }
    }
  };

  public AudioRecordUtil() {
    mLock = new Object();
  }

  public void setListener(OnVolumeListener listener) {
    mListener = listener;
  }

  public void startRecord() {
    if (isGetVoiceRun) {
      return;
    }
    // The final local lets the reader thread stop and release exactly the recorder it started,
    // whatever mAudioRecord later holds.
    final AudioRecord record = mAudioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE_IN_HZ,
        AudioFormat.CHANNEL_IN_DEFAULT, AudioFormat.ENCODING_PCM_16BIT, BUFFER_SIZE);
    isGetVoiceRun = true;
    new Thread(new Runnable() {
      @Override
      public void run() {
        record.startRecording();
        short[] buffer = new short[BUFFER_SIZE];
        // A restart within one pass hands the microphone to a new reader: this one ends.
        while (isGetVoiceRun && mAudioRecord == record) {
          int r = record.read(buffer, 0, BUFFER_SIZE);
          long v = 0;
          for (int i = 0; i < r; i++) {
            // Each square is at most 32768², 1,073,741,824, which still fits an int; only the
            // running sum needs the long.
            v += buffer[i] * buffer[i];
          }
          // Decibels of the mean power; silence gives 0.
          double mean = r > 0 ? v / (double) r : 0;
          int volume = mean > 1 ? (int) (10 * Math.log10(mean)) : 0;
          Message msg = Message.obtain();
          Bundle bundle = new Bundle();
          bundle.putInt("volume", volume);
          msg.setData(bundle);
          mMainHandler.sendMessage(msg);
          synchronized (mLock) {
            try {
              // Nothing here notifies mLock, so each pass waits the full 100 ms, giving at most
              // about ten levels a second.
              mLock.wait(100);
            } catch (InterruptedException e) {
              e.printStackTrace();
            }
          }
        }
        record.stop();
        record.release();
      }
    }).start();
  }

  public void stopRecord() {
    isGetVoiceRun = false;
  }

  public interface OnVolumeListener{
    void onVolume(int volume);
  }
}
