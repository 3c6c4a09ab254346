/*
 * Exercises ArcRender, the ArcCameraEx singleton and the hand-off to the encoder under
 * Robolectric, with drawing done on the render's own thread. setUp builds a fresh render, gives it
 * a frame sink that queues every frame it receives, and sets a 480x640 preview surface. Tests push
 * NV21 frames either straight into the render or through the camera's preview callback, then read
 * what reached the sink. Because frames cross threads, the helpers poll the queue with time
 * limits. tearDown releases the render, and tests that open the shared camera release it in a
 * finally block.
 */
package com.talmerex.camerarecorder_v2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.media.MediaCodec;
import android.view.Surface;

import com.talmerex.camerarecorder.encoder.CircularEncoder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** The GL calls are Robolectric's no-ops: these tests follow which textures the pipeline hands on. */
@RunWith(RobolectricTestRunner.class)
public class ArcRenderTest {
    /**
     * W by H is the camera-sized frame; the preview surface is given H by W, the same frame
     * upright.
     */
    private static final int W = 640;
    private static final int H = 480;

    /**
     * Filled from the render's thread and read from the test thread, hence a blocking queue.
     */
    private final LinkedBlockingQueue<ArcVFrame> mSinkFrames = new LinkedBlockingQueue<ArcVFrame>();
    private ArcRender mRender;

    @Before
    public void setUp() {
        mRender = new ArcRender(RuntimeEnvironment.getApplication());
        ArcFrameSinkBase sink = new ArcFrameSinkBase() {
            @Override
            public int onFrame(ArcVFrame frame) {
                mSinkFrames.add(frame);
                return 0;
            }
        };
        // The sink asks for format 4097, which cameraFrameReachesRenderAndFrameSink checks on the
        // frames it receives.
        sink.setPixelFormat(4097);
        mRender.setFrameSink(sink);
        mRender.setPreviewSurface(new Surface(new SurfaceTexture(1)), H, W);
    }

    @After
    public void tearDown() {
        mRender.releaseRecord();
    }

    /** Sends a camera-sized NV21 frame and returns what the frame sink got from drawing it. */
    private ArcVFrame drawOneFrame() throws InterruptedException {
        return drawOneFrame(W, H);
    }

    private ArcVFrame drawOneFrame(int width, int height) throws InterruptedException {
        // Cleared first, so a frame left over from an earlier draw is not taken as this one's.
        mSinkFrames.clear();
        // A sent frame need not reach the sink, so each try sends a fresh one and waits up to 500
        // ms; after 20 tries (10 s) the test fails.
        for (int i = 0; i < 20; i++) {
            // Each frame is width*height*3/2 bytes of NV21, with the loop counter as its last
            // argument.
            mRender.sendVideoFrame(new ArcVFrame(new byte[width * height * 3 / 2], -1, width, height, width, 4099, 90, i));
            ArcVFrame frame = mSinkFrames.poll(500, TimeUnit.MILLISECONDS);
            if (frame != null) {
                return frame;
            }
        }
        throw new AssertionError("no frame reached the frame sink");
    }

    /** The back camera (0) and the front one (1), the back one opened and previewing into mRender. */
    private ArcCameraEx openBackCamera() {
        for (int facing = 0; facing < 2; facing++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            info.facing = facing;
            // Ids 0 and 1 are registered with facing 0 and 1 and the same orientation.
            info.orientation = 90;
            ShadowCamera.addCameraInfo(facing, info);
        }
        ArcCameraEx camera = ArcCameraEx.getInstance(RuntimeEnvironment.getApplication());
        // Facing 0 is chosen before opening, so openCamera opens the back camera.
        camera.SetCameraFacingType(0);
        camera.setRender(mRender);
        // 640x480 at 30; 0 means the open succeeded.
        assertEquals(0, camera.openCamera(W, H, 30));
        camera.openPreview(0);
        return camera;
    }

    /** Like drawOneFrame, through the camera's preview callback; null when no frame got through. */
    private ArcVFrame previewFrame(ArcCameraEx camera) throws InterruptedException {
        Camera device = ReflectionHelpers.getField(camera, "mCamera");
        ArcVFrame frame = null;
        // Makes up to 10 preview callbacks, waiting up to 500 ms after each. When none gets
        // through it returns null, and the callers assert on that.
        for (int i = 0; i < 10 && frame == null; i++) {
            Shadows.shadowOf(device).invokePreviewCallback(new byte[W * H * 3 / 2]);
            frame = mSinkFrames.poll(500, TimeUnit.MILLISECONDS);
        }
        return frame;
    }

    @Test
    public void cameraFrameReachesRenderAndFrameSink() throws Exception {
        ArcCameraEx camera = openBackCamera();
        try {
            ArcVFrame frame = previewFrame(camera);
            assertNotNull(frame);
            // The frame arrives in the pixel format the sink asked for, at the camera's width and
            // height, carrying a drawn texture.
            assertEquals(4097, frame.mColorFormat);
            assertEquals(W, frame.mFrameWidth);
            assertEquals(H, frame.mFrameHeight);
            assertTrue(frame.mFrameTextureId > 0);
        } finally {
            camera.releaseCamera();
        }
    }

    @Test
    public void brightnessFilterJoinsAndLeavesTheChain() throws Exception {
        ArcFiltersControllerEx filters = new ArcFiltersControllerEx(mRender);
        // Before the first frame there is no pipeline yet: the app keeps retrying.
        assertEquals(-1, filters.addFilter(257));
        // The first frame builds the pipeline, and its texture is the unfiltered source.
        int sourceTexture = drawOneFrame().mFrameTextureId;

        assertEquals(0, filters.addFilter(257));
        filters.setBrightnessLevel(80);
        int filteredTexture = drawOneFrame().mFrameTextureId;
        // With brightness on, the sink gets the filter's texture, and the same texture again on
        // the next frame.
        assertNotEquals(sourceTexture, filteredTexture);
        assertEquals(filteredTexture, drawOneFrame().mFrameTextureId);
        // The face filters wait for their licence flags.
        assertEquals(-1, filters.addFilter(259));

        filters.removeFilter(257);
        // Once the filter is removed, the source texture is handed on again.
        assertEquals(sourceTexture, drawOneFrame().mFrameTextureId);
    }

    @Test
    public void waterMarkIsPlacedAndCleared() throws Exception {
        drawOneFrame();
        // The frame is 640x480 turned upright, so the watermark is placed on 480x640.
        mRender.setWaterMark(Bitmap.createBitmap(90, 90, Bitmap.Config.ARGB_8888), new Rect(45, 45, 135, 135));
        drawOneFrame();
        // Worked: x 45..135 of 480 gives 45/480*2-1 = -0.8125 and 135/480*2-1 = -0.4375. y 45..135
        // down from the top of 640 gives 1-2*135/640 = 0.578125 and 1-2*45/640 = 0.859375.
        assertArrayEquals(new float[] { -0.8125f, 0.578125f, -0.4375f, 0.578125f, -0.8125f, 0.859375f, -0.4375f, 0.859375f },
                ArcRender.mWaterMarkVertices, 1e-6f);

        // Clearing, as the app does: a transparent pixel at the corner.
        mRender.setWaterMark(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888), new Rect(0, 0, 1, 1));
        drawOneFrame();
        // The 1x1 rect covers one corner pixel: x runs from -1 to -1+2/480, and y from 1-2/640 =
        // 0.996875 to 1.
        assertArrayEquals(new float[] { -1f, 0.996875f, -1f + 2f / 480, 0.996875f, -1f, 1f, -1f + 2f / 480, 1f },
                ArcRender.mWaterMarkVertices, 1e-6f);
    }

    // ---- camera ----

    @Test
    public void switchedCameraStillFeedsTheRender() throws Exception {
        ArcCameraEx camera = openBackCamera();
        try {
            // Switching moves from facing 0 to 1, and the new camera still feeds frames to the
            // render.
            camera.switchCamera();
            assertEquals(1, camera.getCameraFacingType());
            assertNotNull(previewFrame(camera));
        } finally {
            camera.releaseCamera();
        }
    }

    @Test
    public void exposureLevelReadsBackAsSet() {
        ArcCameraEx camera = openBackCamera();
        try {
            // Levels 100 and 0, the two ends of the range, both read back unchanged.
            camera.setExposure(100);
            assertEquals(100, camera.getCurrentExposureLevel());
            camera.setExposure(0);
            assertEquals(0, camera.getCurrentExposureLevel());
        } finally {
            camera.releaseCamera();
        }
    }

    @Test
    public void zoomStaysAtItsMaximum() {
        ArcCameraEx camera = openBackCamera();
        try {
            Camera.Parameters parameters = ReflectionHelpers.<Camera>getField(camera, "mCamera").getParameters();
            parameters.set("zoom-supported", "true");
            parameters.set("max-zoom", 2);
            // The camera already sits at its maximum zoom step 2; zooming in still returns true
            // and leaves it at 2.
            parameters.set("zoom", 2);
            assertTrue(camera.setZoom(true));
            assertEquals(2, parameters.getZoom());
        } finally {
            camera.releaseCamera();
        }
    }

    @Test
    public void sameRatioSizesPickTheLarger() {
        ArcCameraEx camera = ArcCameraEx.getInstance(RuntimeEnvironment.getApplication());
        List<ArcSize> sizes = Arrays.asList(new ArcSize(1280, 720), new ArcSize(1920, 1080));
        // getOptimalPreviewSizeEx is private and is called by reflection with a 720x1280 target.
        // Both sizes are 16:9, and 1920x1080 is chosen.
        ArcSize size = ReflectionHelpers.callInstanceMethod(camera, "getOptimalPreviewSizeEx",
                ClassParameter.from(List.class, sizes), ClassParameter.from(int.class, 720),
                ClassParameter.from(int.class, 1280));
        assertEquals(new ArcSize(1920, 1080), size);
    }

    @Test
    public void equalSizesAreOneKey() {
        // Two ArcSize objects with the same width and height count as one set entry, which needs
        // equals and hashCode to agree.
        Set<ArcSize> sizes = new HashSet<ArcSize>(Arrays.asList(new ArcSize(640, 480), new ArcSize(640, 480)));
        assertEquals(1, sizes.size());
    }

    // ---- render ----

    /** A codec that, like a device's, hands each encoder its own input surface. */
    @Implements(MediaCodec.class)
    public static class ShadowSurfaceCodec extends ShadowMediaCodec {
        @Implementation
        protected Surface createInputSurface() {
            // Each call gives a new Surface, so a reinitialised encoder cannot end up with the
            // surface of the one before it.
            return new Surface(new SurfaceTexture(3));
        }
    }

    @Test
    @Config(shadows = ShadowSurfaceCodec.class)
    public void reinitialisedEncoderGetsItsOwnSurface() throws Exception {
        // A frame is drawn first, so the render is set up before the encoder is.
        drawOneFrame();
        assertEquals(0, mRender.setLiveRecordEncodeParams(W, H, 30, 1000000));
        assertEquals(0, mRender.initEncoder());
        mRender.uninitEncoder();
        assertEquals(0, mRender.setLiveRecordEncodeParams(W, H, 30, 1000000));
        assertEquals(0, mRender.initEncoder());
        CircularEncoder encoder = ReflectionHelpers.getField(mRender, "mCircEncoder");
        // After the second init, the render holds the current encoder's input surface, not the
        // first encoder's.
        assertSame(encoder.getInputSurface(), ReflectionHelpers.getField(mRender, "mInputSurface"));
    }

    @Test
    public void contourTrackingFollowsAFrameSizeChange() throws Exception {
        mRender.setEnableFaceContour(true);
        // enableFaceContour returns 0 once the contour flag is set.
        assertEquals(0, mRender.enableFaceContour(true, null));
        drawOneFrame();
        drawOneFrame(1280, 720);
        ByteBuffer y = ReflectionHelpers.getField(mRender, "mFrame_Y");
        // After a 1280x720 frame the Y buffer holds 921600 bytes, one per pixel.
        assertEquals(1280 * 720, y.capacity());
    }

    @Test
    public void logoSetAfterEglInitIsDrawn() throws Exception {
        // The logo bitmap is static, so it is cleared before and after the test to keep tests
        // apart.
        ReflectionHelpers.setStaticField(ArcRender.class, "mWaterMarkBitmapLogo", null);
        drawOneFrame();
        // The logo is set after the first frame, once the render's drawing state exists; the next
        // frame must still build the logo program.
        mRender.setWaterMarkLogo(Bitmap.createBitmap(90, 90, Bitmap.Config.ARGB_8888), 5);
        drawOneFrame();
        assertNotNull(ReflectionHelpers.getField(mRender, "mWaterMarkProgramLogo"));
        ReflectionHelpers.setStaticField(ArcRender.class, "mWaterMarkBitmapLogo", null);
    }

    @Test
    public void filtersSwitchedOffBeforeTheFirstFrameStayOff() throws Exception {
        // Filters are switched off before any frame; a filter added later must leave the handed-on
        // texture unchanged.
        mRender.enableFilter(false);
        int sourceTexture = drawOneFrame().mFrameTextureId;
        ArcFiltersControllerEx filters = new ArcFiltersControllerEx(mRender);
        assertEquals(0, filters.addFilter(257));
        filters.setBrightnessLevel(80);
        assertEquals(sourceTexture, drawOneFrame().mFrameTextureId);
    }

    /**
     * Finds the render's draw threads as the live threads whose class is nested in ArcRender.
     */
    private static Set<Thread> drawThreads() {
        Set<Thread> threads = new HashSet<Thread>();
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t.getClass().getName().startsWith(ArcRender.class.getName() + "$")) {
                threads.add(t);
            }
        }
        return threads;
    }

    @Test
    public void previewSurfaceSetTwiceStartsOneDrawThread() throws Exception {
        Set<Thread> before = drawThreads();
        ArcRender render = new ArcRender(RuntimeEnvironment.getApplication());
        render.setPreviewSurface(new Surface(new SurfaceTexture(2)), H, W);
        render.setPreviewSurface(new Surface(new SurfaceTexture(2)), H, W);
        Set<Thread> started = drawThreads();
        // Only threads that appeared since the snapshot are counted, so threads from earlier
        // renders are left out.
        started.removeAll(before);
        render.releaseRecord();
        // Each new thread must end within 5 s of the release.
        for (Thread t : started) {
            t.join(5000);
            assertFalse(t.isAlive());
        }
        // Two setPreviewSurface calls start exactly one draw thread.
        assertEquals(1, started.size());
    }
}
