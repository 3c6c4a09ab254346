package com.serenegiant.usb;

import android.graphics.SurfaceTexture;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for the UVC library's camera: the plain USB camera device these machines lack. It opens
 * only a device that USBMonitor connected and UsbManager still lists, offers YUYV 320x240/640x480
 * and MJPEG 320x240/640x480/1280x720, and once previewing delivers frames of the size and pixel
 * format asked for (RGB565 or NV21, one flat grey) through IFrameCallback, about 30 a second, on its
 * own thread.
 */
public class UVCCamera {
    public static final int FRAME_FORMAT_YUYV = 0;
    public static final int FRAME_FORMAT_MJPEG = 1;
    public static final int PIXEL_FORMAT_RGB565 = 2;
    public static final int PIXEL_FORMAT_NV21 = 5;

    /**
     * A fixed list, where the library reads the sizes from the camera's descriptors; every device
     * opened here reports these sizes.
     */
    private static final String SUPPORTED_SIZE = "{\"formats\":["
            + "{\"index\":1,\"type\":4,\"default\":1,\"size\":[\"320x240\",\"640x480\"]},"
            + "{\"index\":2,\"type\":6,\"default\":1,\"size\":[\"320x240\",\"640x480\",\"1280x720\"]}]}";

    private USBMonitor.UsbControlBlock mCtrlBlock;
    private int mWidth = 640;
    private int mHeight = 480;
    private int mFrameFormat = FRAME_FORMAT_MJPEG;
    private int mPixelFormat = PIXEL_FORMAT_RGB565;
    private SurfaceTexture mPreviewTexture;
    private IFrameCallback mFrameCallback;
    private IStatusCallback mStatusCallback;
    private IButtonCallback mButtonCallback;
    private boolean mAutoFocus;
    private boolean mAutoWhiteBalance;
    private int mZoom;
    private Thread mPreviewThread;
    private volatile boolean mPreviewing;

    public synchronized void open(USBMonitor.UsbControlBlock ctrlBlock) {
        if (ctrlBlock == null || !ctrlBlock.isAttached()) {
            throw new UnsupportedOperationException("open failed:result=-4");
        }
        mCtrlBlock = ctrlBlock;
    }

    public synchronized String getSupportedSize() {
        return mCtrlBlock != null ? SUPPORTED_SIZE : null;
    }

    public static List<Size> getSupportedSize(int type, String supportedSize) {
        List<Size> result = new ArrayList<Size>();
        if (supportedSize == null) {
            return result;
        }
        try {
            JSONArray formats = new JSONObject(supportedSize).getJSONArray("formats");
            for (int i = 0; i < formats.length(); i++) {
                JSONObject format = formats.getJSONObject(i);
                int formatType = format.getInt("type");
                if (type != -1 && type != formatType) {
                    continue;
                }
                JSONArray sizes = format.getJSONArray("size");
                for (int j = 0; j < sizes.length(); j++) {
                    String[] wh = sizes.getString(j).split("x");
                    result.add(new Size(formatType, Integer.parseInt(wh[0]), Integer.parseInt(wh[1])));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    public synchronized void setPreviewSize(int width, int height, int frameFormat) {
        int type = frameFormat == FRAME_FORMAT_MJPEG ? 6 : 4;
        for (Size size : getSupportedSize(type, getSupportedSize())) {
            if (size.width == width && size.height == height) {
                mWidth = width;
                mHeight = height;
                mFrameFormat = frameFormat;
                return;
            }
        }
        throw new IllegalArgumentException("unsupported preview size " + width + "x" + height);
    }

    public synchronized void setPreviewTexture(SurfaceTexture texture) {
        mPreviewTexture = texture;
    }

    public synchronized void setFrameCallback(IFrameCallback callback, int pixelFormat) {
        mFrameCallback = callback;
        mPixelFormat = pixelFormat;
    }

    public synchronized void setStatusCallback(IStatusCallback callback) {
        mStatusCallback = callback;
    }

    public synchronized void setButtonCallback(IButtonCallback callback) {
        mButtonCallback = callback;
    }

    public synchronized void startPreview() {
        if (mCtrlBlock == null || mPreviewing) {
            return;
        }
        final IFrameCallback callback = mFrameCallback;
        // The library fills each frame from the camera's stream; here one buffer of constant bytes
        // is built once and handed out again about every 33 ms.
        final ByteBuffer frame;
        if (mPixelFormat == PIXEL_FORMAT_NV21) {
            frame = ByteBuffer.allocateDirect(mWidth * mHeight * 3 / 2);
            byte[] grey = new byte[frame.capacity()];
            Arrays.fill(grey, (byte) 0x80);
            frame.put(grey);
        } else {
            frame = ByteBuffer.allocateDirect(mWidth * mHeight * 2);
            while (frame.hasRemaining()) {
                frame.put((byte) 0x10).put((byte) 0x84);
            }
        }
        final USBMonitor.UsbControlBlock ctrlBlock = mCtrlBlock;
        mPreviewing = true;
        mPreviewThread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (mPreviewing && ctrlBlock.isAttached()) {
                    if (callback != null) {
                        frame.clear();
                        callback.onFrame(frame);
                    }
                    try {
                        Thread.sleep(33);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        }, "UVCCamera-preview");
        mPreviewThread.start();
    }

    public void stopPreview() {
        Thread thread;
        synchronized (this) {
            mPreviewing = false;
            thread = mPreviewThread;
            mPreviewThread = null;
        }
        if (thread != null && thread != Thread.currentThread()) {
            try {
                thread.join(1000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /**
     * The library passes focus, white balance and zoom settings to the camera; these three setters
     * only store the value.
     */
    public void setAutoFocus(boolean autoFocus) {
        mAutoFocus = autoFocus;
    }

    public void setAutoWhiteBlance(boolean autoWhiteBalance) {
        mAutoWhiteBalance = autoWhiteBalance;
    }

    public void setZoom(int zoom) {
        mZoom = zoom;
    }

    public void close() {
        stopPreview();
        synchronized (this) {
            mCtrlBlock = null;
        }
    }

    public void destroy() {
        close();
    }
}
