/*
 * Exercises screen capture. ArcProjectionActivity asks for consent and passes the MediaProjection
 * to its callback. ArcScreenRecorder draws the projection into a virtual display and hands
 * ImageReader frames to ArcFrameDataCallBack as ArcVFrame objects. Fake projection tokens count
 * down mProjectionStopped when stopped, which shows that stopping a recording let go of the
 * projection. ShadowPaddedImage gives each image one red plane with padded rows and can run a hook
 * just before the planes are read; that hook is how a stop that races a frame copy is staged. The
 * recorder's fields are reached by reflection in order to draw into them and inspect them.
 */
package com.talmerex.screenrecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.hardware.display.VirtualDisplay;
import android.media.Image;
import android.media.ImageReader;
import android.media.projection.IMediaProjection;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Binder;
import android.view.Surface;

import com.talmerex.camerarecorder_v2.ArcFrameDataCallBack;
import com.talmerex.camerarecorder_v2.ArcVFrame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowImageReader;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.nio.ByteBuffer;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ArcScreenRecorderTest.ShadowPaddedImage.class)
public class ArcScreenRecorderTest {
    /**
     * These are extra bytes at the end of each row. For a 240-pixel width the row stride is 240 *
     * 4 + 64 = 1024 bytes.
     */
    private static final int PADDING = 64;
    /** Set by a test: runs once inside the image listener, just before it reads the planes. */
    private static volatile Runnable sBeforePlanes;

    /** Robolectric's images have no planes: this gives them one, opaque red rows with 64 bytes of row padding. */
    @Implements(className = "android.media.ImageReader$SurfaceImage", isInAndroidSdk = false)
    public static class ShadowPaddedImage extends ShadowImageReader.ShadowSurfaceImage {
        /**
         * The real image behind this shadow, used to find the reader it came from.
         */
        @RealObject
        private Image mImage;

        @Implementation
        protected Image.Plane[] getPlanes() {
            // The hook is taken and cleared before it runs, so it fires once even if more frames
            // arrive.
            Runnable before = sBeforePlanes;
            sBeforePlanes = null;
            if (before != null) {
                before.run();
            }
            // As on a device, closing the reader takes its images' planes away.
            Object reader = ReflectionHelpers.callInstanceMethod(mImage, "getReader");
            // readerValid is ShadowImageReader's own flag, and it is false once the reader is
            // closed.
            if (!ReflectionHelpers.<AtomicBoolean>getField(Shadow.extract(reader), "readerValid").get()) {
                throw new IllegalStateException("Image is already closed");
            }
            final int rowStride = getWidth() * 4 + PADDING;
            // Padding bytes are left at zero.
            final ByteBuffer pixels = ByteBuffer.allocate(rowStride * getHeight());
            for (int y = 0; y < getHeight(); y++) {
                for (int x = 0; x < getWidth(); x++) {
                    // ByteBuffer writes big-endian, so each pixel is the bytes ff 00 00 ff. Read
                    // as RGBA, that is red at offset 0 and alpha at offset 3, both 0xff.
                    pixels.putInt(y * rowStride + x * 4, 0xff0000ff);
                }
            }
            return new Image.Plane[] { new Image.Plane() {
                @Override
                public int getRowStride() {
                    return rowStride;
                }

                @Override
                public int getPixelStride() {
                    return 4;
                }

                @Override
                public ByteBuffer getBuffer() {
                    return pixels;
                }
            } };
        }
    }

    private final CountDownLatch mProjectionStopped = new CountDownLatch(1);

    /** What the system's consent screen hands back: a projection token. */
    private Intent consentResult() {
        // attachInterface makes the binder return this object when its local interface is queried,
        // so the manager gets the fake in-process. isValid returning true lets it be used.
        Binder token = new Binder();
        token.attachInterface(new IMediaProjection.Default() {
            @Override
            public boolean isValid() {
                return true;
            }

            @Override
            public void stop() {
                mProjectionStopped.countDown();
            }
        }, "android.media.projection.IMediaProjection");
        Intent data = new Intent();
        // The manager reads the token from this extra.
        data.putExtra("android.media.projection.extra.EXTRA_MEDIA_PROJECTION", token);
        return data;
    }

    private ArcScreenRecorder newRecorder() throws InterruptedException {
        MediaProjectionManager manager = RuntimeEnvironment.getApplication().getSystemService(MediaProjectionManager.class);
        ArcScreenRecorder recorder = new ArcScreenRecorder(RuntimeEnvironment.getApplication(),
                manager.getMediaProjection(Activity.RESULT_OK, consentResult()));
        // Its handler thread starts up.
        Thread.sleep(100);
        return recorder;
    }

    private final MediaProjection[] mGot = new MediaProjection[1];
    /**
     * This stays at its start value until the callback runs.
     */
    private final int[] mStatus = { 99 };

    /** The projection activity, started as a caller starts it, once it has asked for the capture. */
    private ActivityController<ArcProjectionActivity> projectionActivity() {
        // A host activity that is already running starts the projection activity the way a caller
        // would.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ArcProjectionActivity.startProjectionActivity(host, new ArcProjectionActivity.MediaProjectionCreatedCallBack() {
            @Override
            public void onMediaProjectionCreated(MediaProjection mp, int st) {
                mGot[0] = mp;
                mStatus[0] = st;
            }
        });
        Intent started = Shadows.shadowOf(host).getNextStartedActivityForResult().intent;
        assertEquals(ArcProjectionActivity.class.getName(), started.getComponent().getClassName());

        // The activity is built from the exact intent that was started, so it sees the extras it
        // was given.
        ActivityController<ArcProjectionActivity> controller = Robolectric.buildActivity(ArcProjectionActivity.class, started).setup();
        // The looper is run so the activity starts its request for consent before the tests look
        // for it.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        return controller;
    }

    /** Draws a red screen into what the capture reads. */
    private static void drawRed(Surface screen) {
        // Passing null locks the whole surface.
        Canvas canvas = screen.lockCanvas(null);
        canvas.drawColor(Color.RED);
        screen.unlockCanvasAndPost(canvas);
    }

    @Test
    public void projectionActivityHandsTheProjectionToItsCallback() {
        ActivityController<ArcProjectionActivity> controller = projectionActivity();
        ShadowActivity shadow = Shadows.shadowOf(controller.get());
        ShadowActivity.IntentForResult ask = shadow.getNextStartedActivityForResult();
        assertNotNull(ask);
        // This answers the consent request with RESULT_OK and a fake token.
        shadow.receiveResult(ask.intent, Activity.RESULT_OK, consentResult());
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);

        assertEquals(ArcProjectionActivity.PROJECTION_CREATE_SUCCESS, mStatus[0]);
        assertNotNull(mGot[0]);
        // As on a device, the finished activity is destroyed.
        controller.destroy();
    }

    @Test
    public void aDeniedCaptureIsReportedAndNotAskedForAgain() {
        ActivityController<ArcProjectionActivity> controller = projectionActivity();
        ShadowActivity shadow = Shadows.shadowOf(controller.get());
        ShadowActivity.IntentForResult ask = shadow.getNextStartedActivityForResult();
        // The consent dialog covers the activity; the denial comes back before it resumes.
        controller.pause();
        shadow.receiveResult(ask.intent, Activity.RESULT_CANCELED, null);
        controller.resume();
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);

        assertEquals(ArcProjectionActivity.PROJECTION_CREATE_FAILED, mStatus[0]);
        assertTrue(controller.get().isFinishing());
        // No second request follows the denial, even after the resume.
        assertNull(shadow.getNextStartedActivityForResult());
    }

    @Test
    public void screenFramesReachTheFrameCallbackAsRgbaUntilStopped() throws Exception {
        final LinkedBlockingQueue<int[]> frames = new LinkedBlockingQueue<int[]>();
        ArcScreenRecorder recorder = newRecorder();
        recorder.setFrameDataCallBack(new ArcFrameDataCallBack() {
            @Override
            public void onFrame(ArcVFrame frame) {
                // Offset 240 * 4 = 960 is the first pixel of row two only if the rows are packed.
                // With 1024-byte padded rows it would fall in row one's zero padding instead.
                frames.add(new int[] { frame.mColorFormat, frame.mFrameWidth, frame.mFrameHeight, frame.mFrameStride,
                        frame.mFrameBuffer[240 * 4] & 0xff, frame.mFrameBuffer[240 * 4 + 3] & 0xff });
            }
        });
        // Landscape numbers on a portrait screen: the capture is turned upright.
        assertEquals(0, recorder.startScreenRecord(320, 240));
        VirtualDisplay display = ReflectionHelpers.getField(recorder, "mVirtualDisplay");
        drawRed(display.getSurface());
        int[] frame = frames.poll(5, TimeUnit.SECONDS);
        recorder.stopScreenRecord();
        assertNotNull(frame);
        // The color format value the frame reports.
        assertEquals(4100, frame[0]);
        assertEquals(240, frame[1]);
        assertEquals(320, frame[2]);
        // 1024 bytes of padded row divided by 4 bytes per pixel gives 256, that is 240 + 16.
        assertEquals(240 + PADDING / 4, frame[3]);
        // The row padding is gone: the second row starts right after the first.
        assertEquals(0xff, frame[4]);
        assertEquals(0xff, frame[5]);
        // Stopping the recording must also stop the projection.
        assertTrue(mProjectionStopped.await(5, TimeUnit.SECONDS));
    }

    @Test
    @Config(qualifiers = "land")
    public void onALandscapeScreenTheCaptureIsWiderThanHigh() throws Exception {
        ArcScreenRecorder recorder = newRecorder();
        assertEquals(0, recorder.startScreenRecord(240, 320));
        ImageReader reader = ReflectionHelpers.getField(recorder, "mImageReader");
        assertEquals(320, reader.getWidth());
        assertEquals(240, reader.getHeight());
        recorder.stopScreenRecord();
    }

    @Test
    public void withoutAProjectionNothingStarts() {
        // With a null projection, start returns -1.
        assertEquals(-1, new ArcScreenRecorder(RuntimeEnvironment.getApplication(), null).startScreenRecord(320, 240));
    }

    @Test
    public void stoppingWhileAFrameIsCopiedWaitsForTheCopy() throws Exception {
        final ArcScreenRecorder recorder = newRecorder();
        // Calls stop from a second thread while the image listener sits inside getPlanes.
        final Thread stopper = new Thread() {
            @Override
            public void run() {
                recorder.stopScreenRecord();
            }
        };
        sBeforePlanes = new Runnable() {
            @Override
            public void run() {
                stopper.start();
                try {
                    // The join is bounded. If stop waits for the copy in progress, it cannot end
                    // while the listener is held here, so the join times out and the copy goes on.
                    // getPlanes would throw if stop had already closed the reader.
                    stopper.join(300);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
        };
        assertEquals(0, recorder.startScreenRecord(320, 240));
        drawRed(ReflectionHelpers.<VirtualDisplay>getField(recorder, "mVirtualDisplay").getSurface());
        // The capture thread lives on and stops the projection.
        assertTrue(mProjectionStopped.await(5, TimeUnit.SECONDS));
        // The hook is static, and a hook that never ran would otherwise reach later tests.
        sBeforePlanes = null;
    }

    @Test
    public void aRecordingStartedAgainDeliversFrames() throws Exception {
        final LinkedBlockingQueue<ArcVFrame> frames = new LinkedBlockingQueue<ArcVFrame>();
        ArcScreenRecorder recorder = newRecorder();
        recorder.setFrameDataCallBack(new ArcFrameDataCallBack() {
            @Override
            public void onFrame(ArcVFrame frame) {
                frames.add(frame);
            }
        });
        assertEquals(0, recorder.startScreenRecord(320, 240));
        recorder.stopScreenRecord();
        assertEquals(0, recorder.startScreenRecord(320, 240));
        // After a restart, drawing into the new input surface must still reach the callback.
        drawRed(ReflectionHelpers.<Surface>getField(recorder, "mInputSurface"));
        assertNotNull(frames.poll(5, TimeUnit.SECONDS));
        recorder.stopScreenRecord();
    }
}
