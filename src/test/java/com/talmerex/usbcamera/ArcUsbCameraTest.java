/*
 * Robolectric tests of ArcUsbCamera. Each test builds a UsbDevice, lists it in the shadow
 * UsbManager, calls initDevice() and idles the main looper so the attach and connect callbacks
 * run. The status listener logs each callback as a word in mEvents, and the frame callback queues
 * each frame's colour format, size and buffer length in mFrames. Frames arrive asynchronously, so
 * nextFrame() waits up to five seconds. The tests cover which devices are taken, the sizes offered
 * per mode, the pixel format of YUYV and MJPEG previews, refused sizes, reconnecting after
 * closeDevice(), and frames going to an ArcRender when no callback is set.
 */
package com.talmerex.usbcamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Parcelable;
import android.view.Surface;

import com.talmerex.camerarecorder_v2.ArcFrameDataCallBack;
import com.talmerex.camerarecorder_v2.ArcFrameSinkBase;
import com.talmerex.camerarecorder_v2.ArcRender;
import com.talmerex.camerarecorder_v2.ArcSize;
import com.talmerex.camerarecorder_v2.ArcVFrame;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ArcUsbCameraTest {
    private final Context mContext = RuntimeEnvironment.getApplication();
    private final List<String> mEvents = new ArrayList<String>();
    /**
     * A blocking queue because frames may be added off the test thread; each entry is {colour
     * format, width, height, buffer length}, or only the first three in the render test.
     */
    private final LinkedBlockingQueue<int[]> mFrames = new LinkedBlockingQueue<int[]>();
    private ArcUsbCamera mCamera;

    @After
    public void tearDown() {
        if (mCamera != null) {
            mCamera.closeDevice();
        }
    }

    /** A USB device whose first interface has the given class and subclass. */
    private static UsbDevice device(String name, int vendorId, int productId, int interfaceClass, int subclass) {
        // One configuration holding a single interface; only its class and subclass vary between
        // tests, and together with the vendor id they decide whether the camera takes the device.
        UsbConfiguration configuration = new UsbConfiguration(1, "config", 0, 100);
        configuration.setInterfaces(new Parcelable[] { new UsbInterface(0, 0, "if0", interfaceClass, subclass, 0) });
        return new UsbDevice.Builder(name, vendorId, productId, 0xEF, 2, 1, "maker", "camera", "1.0",
                new UsbConfiguration[] { configuration }, "0001", false, false, false, false, true)
                .build(new IUsbSerialReader.Default());
    }

    private void plugIn(UsbDevice device) {
        // true grants permission up front, so a connect can follow the attach with no user step.
        Shadows.shadowOf(mContext.getSystemService(UsbManager.class)).addOrUpdateUsbDevice(device, true);
    }

    private ArcUsbCamera newCamera() {
        mCamera = new ArcUsbCamera(mContext);
        mCamera.setDeviceStatusListener(new ArcUsbCamera.OnDeviceStatusListener() {
            public void onAttach(int deviceId) { mEvents.add("attach"); }
            public void onConnect(int deviceId) { mEvents.add("connect"); }
            public void onDisconnect(int deviceId) { mEvents.add("disconnect"); }
            public void onDettach(int deviceId) { mEvents.add("dettach"); }
            public void onNoDeviceFound() { mEvents.add("none"); }
            public void onPreviewSizeUnsupported(int deviceId, int w, int h) { mEvents.add("unsupported " + w + "x" + h); }
            public void onError(int deviceId, int mainErrorId, int subErrorId) { mEvents.add("error " + mainErrorId); }
        });
        mCamera.setFrameDataCallBack(new ArcFrameDataCallBack() {
            @Override
            public void onFrame(ArcVFrame frame) {
                mFrames.add(new int[] { frame.mColorFormat, frame.mFrameWidth, frame.mFrameHeight, frame.mFrameBuffer.length });
            }
        });
        mCamera.useDefaultDevice(true);
        return mCamera;
    }

    /** A new camera, connected to the plain video camera that is plugged in. */
    private ArcUsbCamera connectedCamera() {
        // Interface class 0x0E is USB video and subclass 1 is video control, the combination the
        // camera takes; the second test shows subclass 2 refused.
        plugIn(device("/dev/bus/usb/001/002", 0x046D, 0x0825, 0x0E, 1));
        ArcUsbCamera camera = newCamera();
        camera.initDevice();
        // One second of looper time lets the posted attach and connect callbacks run.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        return camera;
    }

    private int[] nextFrame() throws InterruptedException {
        int[] frame = mFrames.poll(5, TimeUnit.SECONDS);
        assertNotNull("no frame from the USB camera", frame);
        return frame;
    }

    @Test
    public void usbCameraConnectsReportsSizesAndDeliversFrames() throws Exception {
        ArcUsbCamera camera = connectedCamera();
        assertEquals(Arrays.asList("attach", "connect"), mEvents);
        assertEquals(Arrays.asList(new ArcSize(320, 240), new ArcSize(640, 480)),
                camera.getSupportPreviewSize(ArcUsbCamera.CAMERA_PREVIEW_MODE_YUYV));
        assertEquals(Arrays.asList(new ArcSize(320, 240), new ArcSize(640, 480), new ArcSize(1280, 720)),
                camera.getSupportPreviewSize(ArcUsbCamera.CAMERA_PREVIEW_MODE_MJPEG));
        // 640x480 MJPEG decodes to RGB565.
        assertTrue(Arrays.equals(new int[] { 4101, 640, 480, 640 * 480 * 2 }, nextFrame()));
        // Closed here and mCamera cleared so tearDown does not close it a second time.
        camera.closeDevice();
        mCamera = null;
    }

    @Test
    public void onlyVideoInterfacesOrTheListedVendorCameraAreTaken() {
        // Refused in turn: an audio interface (class 0x01), a video interface with subclass 2, and
        // a vendor-specific interface (0xFF) from a vendor the camera does not list.
        plugIn(device("/dev/bus/usb/001/003", 0x046D, 0x0A44, 0x01, 1));
        plugIn(device("/dev/bus/usb/001/004", 0x046D, 0x0825, 0x0E, 2));
        plugIn(device("/dev/bus/usb/001/005", 0x1234, 0x8101, 0xFF, 1));
        ArcUsbCamera camera = newCamera();
        camera.initDevice();
        // Three seconds gives every attach time to be tried; none is accepted, so the listener
        // hears onNoDeviceFound once.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertEquals(Arrays.asList("none"), mEvents);
        assertTrue(camera.getDeviceList().isEmpty());

        // The same vendor-specific interface as above, but from vendor 0x199E, which the camera
        // accepts.
        UsbDevice listed = device("/dev/bus/usb/001/006", 0x199E, 0x8101, 0xFF, 1);
        plugIn(listed);
        // Once initDevice has run, a new device is announced by this ATTACHED broadcast, which the
        // monitor's receiver turns into an attach.
        mContext.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED).putExtra(UsbManager.EXTRA_DEVICE, listed));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(Arrays.asList("none", "attach", "connect"), mEvents);
        assertEquals(1, camera.getDeviceList().size());
    }

    @Test
    public void yuyvPreviewGivesNv21AndASizeNoFormatHasIsRefused() throws Exception {
        plugIn(device("/dev/bus/usb/001/002", 0x046D, 0x0825, 0x0E, 1));
        ArcUsbCamera camera = newCamera();
        // Auto preview is off so the mode comes from the explicit startPreview call below.
        camera.setAutoPreview(false);
        camera.setPreviewSize(320, 240);
        camera.initDevice();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        camera.startPreview(ArcUsbCamera.CAMERA_PREVIEW_MODE_YUYV);
        ShadowLooper.idleMainLooper();
        // NV21 is 4099; 320*240*3/2 = 115200 bytes, the 76800-byte luma plane plus half as many
        // interleaved chroma bytes.
        assertTrue(Arrays.equals(new int[] { 4099, 320, 240, 320 * 240 * 3 / 2 }, nextFrame()));

        // Automatic mode tries MJPEG, then YUYV; 720x480 is in neither.
        camera.setAutoPreview(true);
        camera.setPreviewSize(720, 480);
        ShadowLooper.idleMainLooper();
        // Only the last event is checked, since attach and connect came before it.
        assertEquals("unsupported 720x480", mEvents.get(mEvents.size() - 1));
    }

    @Test
    public void aRestartInYuyvLabelsItsFramesNv21() throws Exception {
        ArcUsbCamera camera = connectedCamera();
        // The first preview after connect is MJPEG decoded to RGB565 (4101).
        assertEquals(4101, nextFrame()[0]);
        camera.setAutoPreview(false);
        camera.startPreview(ArcUsbCamera.CAMERA_PREVIEW_MODE_YUYV);
        ShadowLooper.idleMainLooper();
        // The new size restarts the preview, now in YUYV.
        camera.setPreviewSize(320, 240);
        // Drops the RGB565 frames already queued from the earlier preview before waiting for a
        // YUYV one.
        mFrames.clear();
        assertTrue(Arrays.equals(new int[] { 4099, 320, 240, 320 * 240 * 3 / 2 }, nextFrame()));
    }

    @Test
    public void aClosedCameraConnectsAgainOnTheNextInit() throws Exception {
        ArcUsbCamera camera = connectedCamera();
        camera.closeDevice();
        // Old frames are dropped so the frame checked below comes from the new connection.
        mFrames.clear();
        camera.initDevice();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(Arrays.asList("attach", "connect", "attach", "connect"), mEvents);
        assertEquals(4101, nextFrame()[0]);
    }

    @Test
    public void withoutAFrameCallbackFramesGoToTheRender() throws Exception {
        plugIn(device("/dev/bus/usb/001/002", 0x046D, 0x0825, 0x0E, 1));
        ArcRender render = new ArcRender(mContext);
        ArcFrameSinkBase sink = new ArcFrameSinkBase() {
            @Override
            public int onFrame(ArcVFrame frame) {
                mFrames.add(new int[] { frame.mColorFormat, frame.mFrameWidth, frame.mFrameHeight });
                return 0;
            }
        };
        // 4097 is the format this sink asks the render for; the test expects frames of that format
        // at 640x480.
        sink.setPixelFormat(4097);
        render.setFrameSink(sink);
        render.setPreviewSurface(new Surface(new SurfaceTexture(1)), 640, 480);
        ArcUsbCamera camera = newCamera();
        // Clearing the frame callback is what sends frames to the render set next.
        camera.setFrameDataCallBack(null);
        camera.setRender(render);
        camera.initDevice();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        try {
            // The render draws the RGB565 frame and hands on a texture.
            assertTrue(Arrays.equals(new int[] { 4097, 640, 480 }, nextFrame()));
        } finally {
            camera.closeDevice();
            mCamera = null;
            // Released after the camera is closed, inside finally so a failed assertion still
            // frees the render.
            render.releaseRecord();
        }
    }
}
