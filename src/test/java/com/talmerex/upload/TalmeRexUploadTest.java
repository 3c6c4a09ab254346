/*
 * Robolectric tests of TalmeRexUpload covering four cases: a full upload into a local folder, a
 * speed limit that is kept, how notify ids map to info or error, and refusal of missing
 * credentials. The upload tests point the upload.dir system property at a fresh temporary folder
 * and call upload(). That helper writes rec.mp4, creates and starts the instance from
 * getInstance(), then pumps the main looper until the shared listener has logged an event or ten
 * seconds pass. The listener records events as strings in mEvents and asserts that progress never
 * falls.
 */
package com.talmerex.upload;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TalmeRexUploadTest {

  @Rule public TemporaryFolder mFolder = new TemporaryFolder();

  private final List<String> mEvents = new ArrayList<>();
  /**
   * Starts at -1 so any first progress, 0 included, passes the check in OnProcess; after a
   * finished upload it holds the last value, which the first test expects to be 100.
   */
  private int mLastProcess = -1;

  private final TalmeRexUploadInterface mListener = new TalmeRexUploadInterface() {
    @Override
    public int OnProcess(int process, int speed) {
      assertTrue(process >= mLastProcess);
      mLastProcess = process;
      return 0;
    }

    @Override
    public int OnInfo(int infoCode, String infoMsg) {
      mEvents.add("info " + infoCode);
      return 0;
    }

    @Override
    public int OnError(int errorCode, String errorMsg) {
      mEvents.add("error " + errorCode + " " + errorMsg);
      return 0;
    }
  };

  @Test
  public void uploadReportsProgressAndSuccess() throws Exception {
    File server = mFolder.newFolder("server");
    System.setProperty("upload.dir", server.getPath());
    byte[] video = new byte[300 * 1024];
    for (int i = 0; i < video.length; i++) {
      // (byte) i wraps every 256 bytes, so a shifted or truncated copy fails the byte comparison
      // at the end.
      video[i] = (byte) i;
    }
    upload(video);

    assertEquals("[info 202]", mEvents.toString());
    assertEquals(100, mLastProcess);
    assertArrayEquals(video, Files.readAllBytes(new File(server, "rec.mp4").toPath()));
  }

  @Test
  public void aLimitOf512IsKept() throws Exception {
    System.setProperty("upload.dir", mFolder.newFolder("server").getPath());
    TalmeRexUpload.getInstance().limitSpeed(512);
    long took = upload(new byte[256 * 1024]);
    // The instance from getInstance() outlives this test, so the limit is lifted again before
    // asserting.
    TalmeRexUpload.getInstance().limitSpeed(999999);

    assertEquals("[info 202]", mEvents.toString());
    // 256 KB at 512 KB/s takes 500 ms; 450 leaves 50 ms of slack.
    assertTrue("256 KB at 512 KB/s took " + took + " ms", took >= 450);
  }

  /** Uploads the bytes as a file, waits for the first info or error, and returns the time taken. */
  private long upload(byte[] video) throws Exception {
    File file = mFolder.newFile("rec.mp4");
    Files.write(file.toPath(), video);
    Context context = RuntimeEnvironment.getApplication();

    TalmeRexUpload.loadLibrary();
    TalmeRexUpload upload = TalmeRexUpload.getInstance();
    assertEquals(0, upload.create(context, "ak", "secret"));
    upload.setUploadInterface(mListener);
    long start = System.currentTimeMillis();
    upload.start(file.getPath());
    // Ends on the first info or error. Idling the main looper runs what the upload posted there,
    // which the notify test below also depends on.
    for (long end = System.currentTimeMillis() + 10000; mEvents.isEmpty() && System.currentTimeMillis() < end; ) {
      Thread.sleep(20);
      shadowOf(Looper.getMainLooper()).idle();
    }
    long took = System.currentTimeMillis() - start;
    upload.release();
    System.clearProperty("upload.dir");
    return took;
  }

  @Test
  public void notifyIdsGoToInfoOrErrorAndOthersBecomeUnknown() {
    TalmeRexUpload upload = TalmeRexUpload.getInstance();
    upload.setUploadInterface(mListener);
    upload.UploadNotifyCallBack(203, "stop");
    upload.UploadNotifyCallBack(198, "x");
    upload.UploadNotifyCallBack(200, "begin");
    upload.UploadNotifyCallBack(0, "none");
    shadowOf(Looper.getMainLooper()).idle();

    assertEquals("[info 203, error 198 x, error 1 unknow err, error 1 unknow err]", mEvents.toString());
  }

  @Test
  public void createWithoutCredentialsIsRejected() {
    Context context = RuntimeEnvironment.getApplication();
    assertEquals(TalmeRexUpload.ERR_UPLOAD_INVALID_PARAM, TalmeRexUpload.getInstance().create(context, null, "secret"));
  }
}
