/*
 * Drives CameraRecord and its camera, filter, encoder and live-chat parts under Robolectric, with
 * the native engine library loaded once for the class. setUp registers a back camera as id 0 and a
 * front one as id 1, attaches a CameraSurfaceView to a plain activity and validates the recorder.
 * startPreview then opens the camera and raises the view's surface, and deliverFrame pushes one
 * camera image through and collects the sizes the filter chain reports. Several tests write
 * private fields through reflection to set what a granting licence would set. tearDown releases
 * the recorder and restores the static face flag so that every test starts alike.
 */
package com.talmerex.camerarecorder;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import com.talmerex.camerarecorder.encoder.ArcMediaCodec;
import com.talmerex.camerarecorder.encoder.CircularEncoder;
import com.talmerex.camerarecorder.filters.OnRenderResultListener;
import com.talmerex.camerarecorder.gles.Drawable2d;
import com.talmerex.camerarecorder.util.CameraUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The GL calls are Robolectric's no-ops: these tests follow what the camera pipeline hands on. */
@RunWith(RobolectricTestRunner.class)
public class CameraRecordTest {
    private Activity mActivity;
    /**
     * Built fresh in setUp for each test and released in tearDown.
     */
    private CameraRecord mRecord;
    private CameraSurfaceView mView;
    private CameraConfig mConfig;

    @BeforeClass
    public static void loadEngine() {
        System.loadLibrary("mv3_jni");
    }

    @Before
    public void setUp() {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        // Back at 90 degrees and front at 270: with these, the tests expect the 640x480 capture to
        // come out upright as 480x640.
        back.orientation = 90;
        ShadowCamera.addCameraInfo(0, back);
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        front.orientation = 270;
        ShadowCamera.addCameraInfo(1, front);

        mActivity = Robolectric.buildActivity(Activity.class).setup().get();
        mRecord = new CameraRecord(mActivity);
        mView = new CameraSurfaceView(mActivity);
        mActivity.setContentView(mView);
        mRecord.setCameraSurfaceView(mView);
        // validate runs for every test, and thePluginConfigCountsTheSectionsItWrites reads the ini
        // file it writes.
        mRecord.validate(mActivity, "YOUR_ID", "YOUR_KEY", "YOUR_SECRET");
        // A 640x480 capture; startPreview gives the view 480x640, the same frame turned upright.
        mConfig = new CameraConfig(30, 500000, 640, 480);
    }

    @After
    public void tearDown() {
        // Releasing the recorder gives the cameras back, so the next test can open them again.
        mRecord.releaseRecord();
        // The face flag is static, so a value set by one test would otherwise carry into the next.
        CustomCfg.bEnableFaceProcess = true;
    }

    /** Opens the camera and lets the view's surface come up, as the window does. */
    private void startPreview() {
        // 0 means the camera opened.
        assertEquals(0, mRecord.openCamera(mConfig));
        mView.init(mActivity, mRecord.getCameraManager(), mConfig, 480, 640);
        SurfaceHolder holder = mView.getSurfaceView().getHolder();
        // Calling surfaceCreated on every callback the fake holder has does what the window would
        // do when the surface appears.
        for (SurfaceHolder.Callback callback : Shadows.shadowOf(mView.getSurfaceView()).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(holder);
        }
    }

    /** The camera has a new image: returns the sizes the filter chain reported for it. */
    private List<int[]> deliverFrame() {
        final List<int[]> results = new ArrayList<int[]>();
        // Replaces any earlier listener, so results holds only what this one frame produces.
        mRecord.getFiltersController().setRenderResultListener(new OnRenderResultListener() {
            @Override
            public void onRenderResult(int textureId, int width, int height) {
                results.add(new int[] { textureId, width, height });
            }
        });
        // Reaches the frame-available listener the camera registered and calls it with the
        // camera's own texture, as the camera does when a new image arrives.
        ArcCamera camera = ReflectionHelpers.getField(mRecord.getCameraManager(), "mCamera");
        SurfaceTexture.OnFrameAvailableListener listener = ReflectionHelpers.getField(camera, "mFrameAvailableListener");
        listener.onFrameAvailable((SurfaceTexture) ReflectionHelpers.getField(camera, "mCameraTexture"));
        // Idling runs the work the frame posted to the main looper, so results is complete when it
        // is returned.
        ShadowLooper.idleMainLooper();
        return results;
    }

    @Test
    public void previewDrawsCameraFramesThroughTheFilterChain() {
        startPreview();
        Camera device = mRecord.getCameraManager().getCamera();
        assertTrue(Shadows.shadowOf(device).isPreviewing());
        // The front camera is what the recorder opens by default.
        assertEquals(Camera.CameraInfo.CAMERA_FACING_FRONT, mRecord.getCameraFacingType());
        List<int[]> results = deliverFrame();
        // One frame gives exactly one render result, and a texture id above 0 shows a real texture
        // was handed on.
        assertEquals(1, results.size());
        assertTrue(results.get(0)[0] > 0);
        // Portrait screen: the 640x480 capture is drawn upright.
        assertEquals(480, results.get(0)[1]);
        assertEquals(640, results.get(0)[2]);
    }

    @Test
    public void switchTorchFocusZoomAndExposure() {
        startPreview();
        Camera front = mRecord.getCameraManager().getCamera();
        // The front camera has no torch.
        assertFalse(mRecord.setTorchState(true));

        // Switching releases the front camera, opens id 0 (the back one) and restarts its preview.
        assertTrue(mRecord.switchCameraFacing(Camera.CameraInfo.CAMERA_FACING_BACK));
        assertTrue(Shadows.shadowOf(front).isReleased());
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        Camera back = mRecord.getCameraManager().getCamera();
        assertTrue(Shadows.shadowOf(back).isPreviewing());
        assertEquals(1, deliverFrame().size());

        // The back camera accepts the torch mode the front one refused.
        assertTrue(mRecord.setTorchState(true));
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, back.getParameters().getFlashMode());

        Camera.Parameters parameters = back.getParameters();
        // Before using them, the test gives the back camera two focus modes, zoom up to step 4 and
        // an exposure range of -12 to 12.
        Shadows.shadowOf(parameters).setSupportedFocusModes(Camera.Parameters.FOCUS_MODE_AUTO,
                Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
        parameters.set("zoom-supported", "true");
        parameters.set("max-zoom", 4);
        parameters.set("max-exposure-compensation", 12);
        parameters.set("min-exposure-compensation", -12);
        back.setParameters(parameters);
        // Turning auto focus on selects continuous-video focus, and turning it off falls back to
        // plain auto.
        assertTrue(mRecord.enableAutoFoucs(true));
        assertEquals(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO, back.getParameters().getFocusMode());
        assertTrue(mRecord.enableAutoFoucs(false));
        assertEquals(Camera.Parameters.FOCUS_MODE_AUTO, back.getParameters().getFocusMode());

        // A pinch opening its fingers zooms in one step.
        assertTrue(mRecord.getCameraManager().setZoom(true));
        // Zoom starts at step 0, so one step in lands on step 1.
        assertEquals(1, back.getParameters().getZoom());

        // 75 % of the -12..12 range.
        assertTrue(mRecord.setExposure(75));
        // Worked: -12 + 0.75 * 24 = 6.
        assertEquals(6, back.getParameters().getExposureCompensation());
        assertEquals(25, mRecord.getCurrentExposureLevel());
    }

    @Test
    public void waterMarkAndLicenceLogoKeepTheirOwnPlaces() {
        startPreview();
        // The vertex arrays are fields of the recorder's ArcCamera and are read straight from it.
        ArcCamera camera = ReflectionHelpers.getField(mRecord.getCameraManager(), "mCamera");
        // Top right of the upright 480x640 frame: a 60-pixel square 30 pixels in.
        mRecord.setWaterMark(Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888), 2);
        // Worked for x: the square spans 390..450 of 480, so 390/480*2-1 = 0.625 and 450/480*2-1 =
        // 0.875. For y it spans 30..90 down from the top of 640, so 1-2*90/640 = 0.71875 and
        // 1-2*30/640 = 0.90625.
        float[] topRight = { 0.625f, 0.71875f, 0.875f, 0.71875f, 0.625f, 0.90625f, 0.875f, 0.90625f };
        assertArrayEquals(topRight, camera.mWaterMarkVertices, 1e-6f);

        // The display mode re-applies the licence logo, top left.
        mRecord.setCameraDisplayMode(1);
        // The watermark's vertices are unchanged by the mode change.
        assertArrayEquals(topRight, camera.mWaterMarkVertices, 1e-6f);
        // The logo mirrors the watermark on the left: x 30..90 gives -0.875 and -0.625, with the
        // same y values.
        assertArrayEquals(new float[] { -0.875f, 0.71875f, -0.625f, 0.71875f, -0.875f, 0.90625f, -0.625f, 0.90625f },
                camera.mWaterMarkVerticesLogo, 1e-6f);
    }

    @Test
    public void theRefusingLicenceTurnsTheGatedFeaturesOff() {
        // 102: no right to run (1), status 2.
        assertEquals(40002, mRecord.initRecorder("rtmp://127.0.0.1/live/test"));
        // While the licence refuses them, both live-chat calls return 40043.
        assertEquals(40043, mRecord.createLiveChat("channel", "anchor"));
        assertEquals(40043, mRecord.joinLiveChat("channel", "session", "guest", 1));
        startPreview();
        // No face library under the app's lib folder either.
        assertFalse(mRecord.supportFaceProcess());
        mRecord.enableFaceBeauty(true);
        mRecord.enableFaceContour(true, null);
        ArcFiltersController filters = mRecord.getFiltersController();
        // Each of the face filters 259, 260 and 266 is refused with -1 once face processing is
        // unsupported.
        assertEquals(-1, filters.addFilter(259));
        assertEquals(-1, filters.addFilter(260));
        assertEquals(-1, filters.addFilter(266));
        // Frames still come straight from the camera texture.
        assertEquals(1, deliverFrame().size());
    }

    @Test
    public void faceFeaturesRunBehindTheirGates() {
        // What validate and the face library check set when they grant everything.
        CustomCfg.bEnableFaceProcess = true;
        // Each feature is also switched on in the camera manager before startPreview, so the
        // preview opens with them already on.
        CameraManager manager = mRecord.getCameraManager();
        manager.setEnableFaceBeauty(true);
        manager.setEnableFaceContour(true);
        manager.setEnableSticker(true);
        manager.setEnableEyeFilter(true);
        manager.setEnableFaceDeformFilter(true);
        startPreview();
        assertTrue(mRecord.supportFaceProcess());

        ArcFiltersController filters = mRecord.getFiltersController();
        // The sticker filter gets the app's files folder as its resource path.
        filters.set2DStickerResPath(mActivity.getFilesDir().getAbsolutePath());
        assertEquals(0, filters.addFilter(259));
        assertEquals(0, filters.addFilter(260));
        assertEquals(0, filters.addFilter(266));
        filters.setEyeScale(60);
        filters.setFaceScale(40);
        mRecord.enableFaceBeauty(true);
        mRecord.enableFaceContour(true, null);

        // Frames now come through the preview callback, through the face engines, as NV21.
        assertEquals(0, deliverFrame().size());
        // The listener is set again here because deliverFrame replaced it with one of its own.
        final List<int[]> results = new ArrayList<int[]>();
        filters.setRenderResultListener(new OnRenderResultListener() {
            @Override
            public void onRenderResult(int textureId, int width, int height) {
                results.add(new int[] { textureId, width, height });
            }
        });
        // One 640x480 NV21 buffer (460800 bytes) given to the preview callback yields one upright
        // 480x640 result.
        Shadows.shadowOf(manager.getCamera()).invokePreviewCallback(new byte[640 * 480 * 3 / 2]);
        assertEquals(1, results.size());
        assertEquals(480, results.get(0)[1]);
        assertEquals(640, results.get(0)[2]);

        mRecord.enableFaceBeauty(false);
        mRecord.enableFaceContour(false, null);
        // With both face features off, frames take the texture path again and deliverFrame sees
        // one result.
        assertEquals(1, deliverFrame().size());
    }

    @Test
    public void liveChatJoinsStartsStopsAndLeavesBehindItsLicence() {
        // The mode validate sets when the licence grants live chat.
        ReflectionHelpers.setField(mRecord, "mConfigLiveChatMode", 1);
        // The camera manager keeps its own copy of the mode, set apart from the recorder's field.
        mRecord.getCameraManager().setLiveChatMode(1);
        startPreview();
        final List<String> heard = new ArrayList<String>();
        // Each callback records its arguments as text, "id:text" for info and "main/sub" for
        // errors, so the order of the calls can be checked in one string.
        mRecord.setLiveChatListener(new LiveChatListener() {
            @Override
            public boolean onLiveChatInfoCallback(int mainInfoId, String subInfo) {
                heard.add(mainInfoId + ":" + subInfo);
                return true;
            }

            @Override
            public boolean onLiveChatErrorCallback(int mainErrorId, int subErrorId) {
                heard.add(mainErrorId + "/" + subErrorId);
                return true;
            }
        });

        // The anchor creates the channel, then joins it with role 0.
        assertEquals(0, mRecord.createLiveChat("channel", "anchor"));
        assertEquals(0, mRecord.joinLiveChat("channel", "session", "anchor", 0));
        assertEquals(0, mRecord.startLiveChat());
        assertNotNull(mRecord.getLiveChatList());
        // The engine tells of a guest leaving: the chat drops them, then the caller hears of it.
        LiveChatJNI chat = ReflectionHelpers.getField(mRecord, "mMediaLiveChat");
        // A first argument of 0 reaches the info callback, here with 12291 and "guest".
        chat.LiveChatCallBack(0, 12291, 0, "guest");
        // A first argument of 1 reaches the error callback with 40 as the main id and 5 as the sub
        // id, which gives "40/5".
        chat.LiveChatCallBack(1, 5, 40, null);
        assertEquals("[12291:guest, 40/5]", heard.toString());
        assertEquals(0, mRecord.stopLiveChat());
        // After the chat stops, each frame again reaches the filter chain once.
        assertEquals(1, deliverFrame().size());

        // A guest joins without creating, and leaving takes its pipeline down.
        assertEquals(0, mRecord.joinLiveChat("channel", "session", "guest", 1));
        assertEquals(0, mRecord.startLiveChat());
        // Leaving takes the chat list down, and it then reads back as null.
        assertEquals(0, mRecord.leaveLiveChat());
        assertNull(mRecord.getLiveChatList());
    }

    /** Another app holds every camera: opening one fails as Android's does. */
    @Implements(Camera.class)
    public static class ShadowBusyCamera extends ShadowCamera {
        /**
         * Every open call throws, so any code that opens a camera under this shadow sees the
         * failure.
         */
        @Implementation
        protected static Camera open(int cameraId) {
            throw new RuntimeException("Fail to connect to camera service");
        }
    }

    @Test
    public void tapFocusesOnTheSpotOfTheViewTapped() {
        startPreview();
        // Focus areas are checked on the back camera, which the test gives auto focus and room for
        // one focus area.
        assertTrue(mRecord.switchCameraFacing(Camera.CameraInfo.CAMERA_FACING_BACK));
        Camera back = mRecord.getCameraManager().getCamera();
        Camera.Parameters parameters = back.getParameters();
        Shadows.shadowOf(parameters).setSupportedFocusModes(Camera.Parameters.FOCUS_MODE_AUTO);
        Shadows.shadowOf(parameters).setMaxNumFocusAreas(1);
        back.setParameters(parameters);
        // Idles so the work the switch posted is done before the taps.
        ShadowLooper.idleMainLooper();
        // A tap at (100, 200) in the view sets the reference focus rectangle.
        mView.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 200, 0));
        Rect atTop = back.getParameters().getFocusAreas().get(0).rect;
        // The same spot of the view, with the view 50 pixels down the screen.
        MotionEvent belowABar = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 250, 0);
        // Offsetting by -50 brings the event from (100, 250) back to (100, 200). The equal rect
        // shows that the focus area follows that location.
        belowABar.offsetLocation(0, -50);
        mView.onTouchEvent(belowABar);
        assertEquals(atTop, back.getParameters().getFocusAreas().get(0).rect);
    }

    @Test
    public void aCameraWithoutExposureCompensationReportsItsLevel() {
        startPreview();
        Camera front = mRecord.getCameraManager().getCamera();
        Camera.Parameters parameters = front.getParameters();
        // A 0..0 range means the camera offers no exposure compensation.
        parameters.set("max-exposure-compensation", 0);
        parameters.set("min-exposure-compensation", 0);
        front.setParameters(parameters);
        // The recorder refuses the change, and the level reads 0.
        assertFalse(mRecord.setExposure(75));
        assertEquals(0, mRecord.getCurrentExposureLevel());
    }

    @Test
    @Config(shadows = ShadowBusyCamera.class)
    public void supportedFpsWhileAnotherAppHoldsTheCamera() {
        // When opening the camera throws, both queries return null instead of letting the
        // exception out.
        assertNull(mRecord.getSupportPreviewSize());
        assertNull(mRecord.getSupportPreviewFps());
    }

    @Test
    public void audienceFindsTheAnchorAfterAGuestListedBeforeItLeaves() {
        ReflectionHelpers.setField(mRecord, "mConfigLiveChatMode", 1);
        mRecord.getCameraManager().setLiveChatMode(1);
        startPreview();
        // This user joins with role 1, not as the anchor.
        assertEquals(0, mRecord.joinLiveChat("channel", "session", "me", 1));
        // The guest is listed first with role 1 and the anchor second with role 0, so after a
        // frame the anchor's index is 1.
        assertEquals(0, mRecord.setLiveChatPosition(new Rect(0, 0, 120, 160), "guest", 1));
        assertEquals(0, mRecord.setLiveChatPosition(new Rect(), "anchor", 0));
        deliverFrame();
        ArcCamera camera = ReflectionHelpers.getField(mRecord.getCameraManager(), "mCamera");
        assertEquals(1, (int) ReflectionHelpers.getField(camera, "mAnchor_index"));
        // Removing the guest moves the anchor to index 0, which the next frame records.
        mRecord.getCameraManager().removeLiveChatUser("guest");
        deliverFrame();
        assertEquals(0, (int) ReflectionHelpers.getField(camera, "mAnchor_index"));
    }

    /** Robolectric's codec hands each input buffer back as output. */
    private static ArcMediaCodec startEncoder(ArcMediaCodec codec) throws Exception {
        // Creates an AVC encoder for 640x480 with no surface and no crypto, then starts it.
        codec.createCodecByType(MediaFormat.MIMETYPE_VIDEO_AVC, ArcMediaCodec.KEY_CODEC_TYPE_ENCODER);
        codec.configure(MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 640, 480), null, null);
        codec.start();
        return codec;
    }

    /** Queues one sample (a negative size ends the input) and returns the output buffer's index. */
    private static int encode(ArcMediaCodec codec, byte[] sample, int size) {
        // Takes an input slot, writes the sample through the codec's current input buffer and
        // queues it with the given size. queueInputBuffer returns the index it queued.
        int in = codec.dequeueInputBuffer(10000);
        codec.mCurInputByteBuffer.put(sample);
        assertEquals(in, codec.queueInputBuffer(in, size, 0));
        int out;
        // Statuses for a format change or a buffer change are skipped until a real output index,
        // or another negative status such as a timeout, comes back.
        do {
            out = codec.dequeueOutputBuffer(10000);
        } while (out == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED || out == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED);
        return out;
    }

    @Test
    public void theSharedCodecDeliversOutputAfterARestart() throws Exception {
        // getInstance returns one shared codec, which is started, stopped and started again before
        // it encodes.
        ArcMediaCodec codec = startEncoder(ArcMediaCodec.getInstance());
        codec.StopCodec();
        startEncoder(codec);
        assertTrue(encode(codec, new byte[] { 1, 2 }, 2) >= 0);
        codec.StopCodec();
    }

    @Test
    public void anOutputBufferIsCopiedFromItsPosition() throws Exception {
        ArcMediaCodec codec = startEncoder(new ArcMediaCodec());
        int out = encode(codec, new byte[] { 1, 2, 3, 4, 5, 6 }, 6);
        // The codec wrote the frame two bytes in.
        codec.mCodecOutputBuffers[out].position(2);
        // The copy starts at the buffer's position, so bytes 3 to 6 come first.
        assertArrayEquals(new byte[] { 3, 4, 5, 6 }, Arrays.copyOf(codec.getOutputBuffer(out), 4));
        codec.StopCodec();
    }

    @Test
    public void aNegativeSampleSizeEndsTheStream() throws Exception {
        ArcMediaCodec codec = startEncoder(new ArcMediaCodec());
        // A size of -1 queues no data but still yields an output buffer whose flags carry end of
        // stream.
        assertTrue(encode(codec, new byte[0], -1) >= 0);
        assertTrue((codec.mBufInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0);
        codec.StopCodec();
    }

    @Test
    public void shutdownAfterCloseRecordReleasesTheCodec() throws Exception {
        CircularEncoder encoder = new CircularEncoder(640, 480, 500000, 30);
        encoder.initEncoder();
        encoder.closeRecord();
        encoder.shutdown();
        // Closing the record before shutdown still leaves the codec uninitialised, with getInited
        // reading 0.
        assertEquals(0, encoder.getArcMediaCodec().getInited());
    }

    @Test
    public void aVertexSlotWithoutTextureCoordinatesDrawsThePrefabTexture() {
        Drawable2d drawable = new Drawable2d(Drawable2d.Prefab.RECTANGLE);
        // Slot 1 gets eight vertex values and no texture coordinates, and the call returns the
        // slot index.
        assertEquals(1, drawable.addVertexCorrds(new float[] { -1, -1, 0, -1, -1, 0, 0, 0 }, 1));
        drawable.bindCoordsBuffer(1);
        // The second texture value reads 1, the prefab rectangle's own value, not one taken from
        // the slot.
        assertEquals(1f, drawable.getTexCoordArray().get(1), 0f);
    }

    @Test
    public void theFull2dRectangleUsesItsTextureCoordinates() {
        Drawable2d drawable = new Drawable2d(Drawable2d.Prefab.FULL_2D_RECTANGLE);
        // The full 2D rectangle's texture array matches its FULL_2DTEX_COORDS constant.
        assertEquals(Drawable2d.FULL_2DTEX_COORDS[1], drawable.getTexCoordArray().get(1), 0f);
    }

    @Test
    public void anUnmatchedFrameRateKeepsTheRangeInOrder() {
        Camera camera = Camera.open(0);
        Camera.Parameters parameters = camera.getParameters();
        // The supported ranges are 15000..15000 and 20000..30000, and the requested 60000 matches
        // neither.
        parameters.set("preview-fps-range-values", "(15000,15000),(20000,30000)");
        parameters.setPreviewFpsRange(20000, 30000);
        // The chosen rate is 20000, and the range left in the parameters must still have its low
        // end first.
        assertEquals(20000, CameraUtils.chooseFixedPreviewFps(parameters, 60000));
        int[] range = new int[2];
        parameters.getPreviewFpsRange(range);
        assertTrue(range[0] <= range[1]);
        camera.release();
    }

    @Test
    public void thePluginConfigCountsTheSectionsItWrites() throws Exception {
        // validate wrote it; no codec library lies in the app's lib folder.
        String ini = new String(Files.readAllBytes(new File(mActivity.getFilesDir(), "RecordPlugin.ini").toPath()), "UTF-8");
        // Worked: two "[Plugin" sections split the text into three pieces, so the file must start
        // with "[Common]\nPluginCount=2\n". With no sections the count is 0.
        assertTrue(ini.startsWith("[Common]\nPluginCount=" + (ini.split("\\[Plugin").length - 1) + "\n"));
    }
}
