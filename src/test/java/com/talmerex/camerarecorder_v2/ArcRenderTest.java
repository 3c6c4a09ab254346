package com.talmerex.camerarecorder_v2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.view.Surface;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** The GL calls are Robolectric's no-ops: these tests follow which textures the pipeline hands on. */
@RunWith(RobolectricTestRunner.class)
public class ArcRenderTest {
    private static final int W = 640;
    private static final int H = 480;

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
        mSinkFrames.clear();
        for (int i = 0; i < 20; i++) {
            mRender.sendVideoFrame(new ArcVFrame(new byte[W * H * 3 / 2], -1, W, H, W, 4099, 90, i));
            ArcVFrame frame = mSinkFrames.poll(500, TimeUnit.MILLISECONDS);
            if (frame != null) {
                return frame;
            }
        }
        throw new AssertionError("no frame reached the frame sink");
    }

    @Test
    public void cameraFrameReachesRenderAndFrameSink() throws Exception {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        info.orientation = 90;
        ShadowCamera.addCameraInfo(0, info);
        ArcCameraEx camera = ArcCameraEx.getInstance(RuntimeEnvironment.getApplication());
        camera.SetCameraFacingType(0);
        camera.setRender(mRender);
        assertEquals(0, camera.openCamera(W, H, 30));
        camera.openPreview(0);
        try {
            Camera device = ReflectionHelpers.getField(camera, "mCamera");
            Shadows.shadowOf(device).invokePreviewCallback(new byte[W * H * 3 / 2]);
            ArcVFrame frame = mSinkFrames.poll(5, TimeUnit.SECONDS);
            assertNotNull(frame);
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
        int sourceTexture = drawOneFrame().mFrameTextureId;

        assertEquals(0, filters.addFilter(257));
        filters.setBrightnessLevel(80);
        int filteredTexture = drawOneFrame().mFrameTextureId;
        assertNotEquals(sourceTexture, filteredTexture);
        assertEquals(filteredTexture, drawOneFrame().mFrameTextureId);
        // The face filters wait for their licence flags.
        assertEquals(-1, filters.addFilter(259));

        filters.removeFilter(257);
        assertEquals(sourceTexture, drawOneFrame().mFrameTextureId);
    }

    @Test
    public void waterMarkIsPlacedAndCleared() throws Exception {
        drawOneFrame();
        // The frame is 640x480 turned upright, so the watermark is placed on 480x640.
        mRender.setWaterMark(Bitmap.createBitmap(90, 90, Bitmap.Config.ARGB_8888), new Rect(45, 45, 135, 135));
        drawOneFrame();
        assertArrayEquals(new float[] { -0.8125f, 0.578125f, -0.4375f, 0.578125f, -0.8125f, 0.859375f, -0.4375f, 0.859375f },
                ArcRender.mWaterMarkVertices, 1e-6f);

        // Clearing, as the app does: a transparent pixel at the corner.
        mRender.setWaterMark(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888), new Rect(0, 0, 1, 1));
        drawOneFrame();
        assertArrayEquals(new float[] { -1f, 0.996875f, -1f + 2f / 480, 0.996875f, -1f, 1f, -1f + 2f / 480, 1f },
                ArcRender.mWaterMarkVertices, 1e-6f);
    }
}
