/*
 * Captures the screen through a MediaProjection into an ImageReader and hands each frame to a
 * frame callback or a renderer as an ArcVFrame. startScreenRecord sizes the capture to the current
 * orientation, builds the reader, its surface and a mirroring virtual display, and starts a
 * processing thread. The reader listener runs on a private Looper thread, copies each image's
 * pixel plane into a pooled byte array and queues it; the processing thread drains that queue,
 * optionally repacks the pixels natively, and delivers them. Rotation changes rebuild the display
 * at swapped size unless the image orientation is locked. A generation counter on the buffer pool
 * stops buffers from an older capture size from being reused.
 */
package com.talmerex.screenrecorder;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.Image;
import android.media.ImageReader;
import android.media.projection.MediaProjection;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.WindowManager;
import android.widget.Toast;

import com.talmerex.camerarecorder_v2.ArcFrameDataCallBack;
import com.talmerex.camerarecorder_v2.ArcRender;
import com.talmerex.camerarecorder_v2.ArcVFrame;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ArcScreenRecorder {
    private final static String SCREENCAP_NAME = "arcscreencap";
    private final static String TAG = "ArcScreenRecorder";
    /**
     * Passed to ImageReader.newInstance as the most images the reader lets the listener hold at
     * once.
     */
    private final static int MAX_IMAGE_NUMBER = 5;
    private final static int REQUEST_CODE = 65535;
    /**
     * Gates every printLog call; error logs go through Log.e and are not affected.
     */
    private static boolean mbPrintLog = true;
    public static boolean mShowKeyInfoToast = false;//调试用，显示时间开销

    private Context mContext = null;
    private MediaProjection mMediaProjection = null;
    private VirtualDisplay mVirtualDisplay = null;
    private Display mDisplay = null;
    private ImageReader mImageReader;
    private Surface mInputSurface;
    private int mDensity;
    private int mWidth;
    private int mHeight;
    /**
     * Created on the Looper thread started by the constructor; the virtual display, reader
     * listener and projection callbacks all run there.
     */
    private Handler mHandler;

    boolean mDeviceIsPhone = true;
    /**
     * -1 means no display rotation has been seen yet, so the first orientation event only records
     * the value instead of rebuilding the display.
     */
    private int mRotation = -1;

    private ImgDataContainer mImgDataContainer = null;
    /**
     * Guards mImgDataContainer, its pool and its sync index, which are shared by the listener
     * thread, the processing thread and stopScreenRecord.
     */
    private Object mImgContaLock = new Object();

    private List<ImageInfo> mList = null;
    private ProcessThread mProcThread = null;
    /**
     * Volatile because the processing thread polls it in its loop while stopScreenRecord sets it
     * from the caller's thread.
     */
    private volatile boolean mbThreadNeedExit = false;

    private ArcFrameDataCallBack mFrameCallBack = null;
    /**
     * Guards mFrameCallBack and mArcRender so a setter cannot swap them while the processing
     * thread is delivering a frame.
     */
    private Object mcbLockObject = new Object();
    private ArcVFrame mArcVFrame = null;
    private OrientationChangeCallback mOrientationChangeCallback;
    private ArcRender mArcRender = null;
    /**
     * Set when the display is rebuilt for a new rotation and cleared by the next image the
     * listener receives, which is dropped together with the queued frames.
     */
    private boolean mbOrientationChanging = false;
    /**
     * Held while the reader and display are torn down and rebuilt and while the listener copies an
     * image, so a copy never runs against a reader being replaced.
     */
    private Object mOrientChangeLock = new Object();
    private ArcPreProcessImgData mProcessImgData = null;

    /**
     * Map the four device orientations to Surface rotation values; startScreenRecord reassigns
     * them the first time it looks up the display, based on mDeviceIsPhone.
     */
    private int mNormalPortraitRotation = Surface.ROTATION_90;
    private int mRightLandscapeRotation = Surface.ROTATION_0;
    private int mUpDownPortraitRotation = Surface.ROTATION_270;
    private int mLeftLandscapeRotation = Surface.ROTATION_180;
    //锁定屏幕方向，使传给encoder的图像做到和点击开始录屏时横竖屏一致
    private boolean mbImgOrientationLocked = false;
    private Object mImgOrienLock = new Object();

    /**
     * The Looper thread is started here and loops for as long as the process runs; mHandler is
     * assigned on that thread, so it is set asynchronously after the constructor returns.
     */
    public ArcScreenRecorder(Context cntxt,MediaProjection mediaProjection) {
        mContext = cntxt;
        mMediaProjection = mediaProjection;
        new Thread(){
            @Override
            public void run() {
                Looper.prepare();
                mHandler= new Handler();
                Looper.loop();
            }
        }.start();
    }

    private static void printLog(String logString) {
        if (mbPrintLog) {
            Log.i(TAG, logString);
        }
    }

    public void setRender(ArcRender render) {
        synchronized (mcbLockObject) {
            mArcRender = render;
        }
    }

    public void setFrameDataCallBack(ArcFrameDataCallBack callBack) {
        synchronized (mcbLockObject) {
            mFrameCallBack = callBack;
        }
    }

    /**
     * Swaps the capture size when its aspect no longer matches the new rotation, then rebuilds
     * reader, surface and display. Example: 1080x1920 capture, rotation turns to a landscape
     * value, width < height so the size becomes 1920x1080.
     */
    private void orientationChanged(int rotation) {
        printLog("orientationChanged rotation = " + rotation + ", mRotation = " + mRotation);
        if (mRotation == -1) {
            mRotation = rotation;
        } else if (rotation != mRotation) {
            // The flag is raised before teardown so the listener discards the first frame from the
            // rebuilt reader and clears frames queued at the old size.
            synchronized (mOrientChangeLock) {
                mbOrientationChanging = true;
                mRotation = rotation;
                boolean needSwap = false;
                if (mRightLandscapeRotation == rotation || mLeftLandscapeRotation == rotation) {
                    if (mWidth < mHeight) {
                        needSwap = true;
                    }
                } else {
                    if (mWidth > mHeight) {
                        needSwap = true;
                    }
                }
                printLog("onOrientationChanged needSwap = " + needSwap);
                if (needSwap) {
                    int tmpWidth = mHeight;
                    mHeight = mWidth;
                    mWidth = tmpWidth;
                }

                try {
                    // 释放旧的显示与读取器，按新尺寸重建
                    if (mVirtualDisplay != null) {
                        mVirtualDisplay.release();
                        mVirtualDisplay = null;
                    }

                    if (mImageReader != null) {
                        mImageReader.setOnImageAvailableListener(null, null);
                        mImageReader.close();
                        mImageReader = null;
                    }

                    if (mInputSurface != null) {
                        mInputSurface.release();
                        mInputSurface = null;
                    }

                    createVirtualDisplay();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Reads the configuration orientation, not the display rotation; without a context it reports
     * portrait.
     */
    private boolean isScreenLandScape() {
        boolean landscape = false;
        if (mContext != null) {
            Configuration configuration = mContext.getResources().getConfiguration(); //获取设置的配置信息
            int orientation = configuration.orientation; //获取屏幕方向
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {//横屏
                landscape = true;
            }
        }
        return landscape;
    }

    /**
     * Returns 0 on start and -1 when there is no context or projection. The requested size is
     * turned to match the current orientation: asking for 1920x1080 while in portrait captures
     * 1080x1920.
     */
    public int startScreenRecord(int width, int height) {
        int retValue = 0;
        if (mContext != null && mMediaProjection != null) {
            printLog("startScreenRecord width = " + width + ", height = " + height);

            mWidth = width;
            mHeight = height;
            if (isScreenLandScape()) {
                if (width < height) {
                    mWidth = height;
                    mHeight = width;
                }
            } else {
                if (width > height) {
                    mWidth = height;
                    mHeight = width;
                }
            }

            if (mImgDataContainer == null) {
                // The pool list is synchronized because getBuffer removes from it on the listener
                // thread while the processing thread adds back under mImgContaLock.
                mImgDataContainer = new ImgDataContainer(0, Collections.synchronizedList(new ArrayList<ImgBuffer>()));
            } else {
                synchronized (mImgContaLock) {
                    // Clearing bumps the sync index, so buffers still tagged from an earlier
                    // session are dropped instead of pooled.
                    mImgDataContainer.clear();
                }
            }

            if (mList == null) {
                mList = Collections.synchronizedList(new ArrayList<ImageInfo>());
            }

            // start capture reader
            final DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();
            // Density comes from the display metrics read before getRealMetrics refills the same
            // object.
            mDensity = metrics.densityDpi;
            // The display and the rotation mapping are looked up only once per recorder instance;
            // later starts reuse them.
            if (mDisplay == null) {
                WindowManager windowManager = (WindowManager)mContext.getSystemService(Context.WINDOW_SERVICE);
                mDisplay = windowManager.getDefaultDisplay();

                mDisplay.getRealMetrics(metrics);

                if (mDeviceIsPhone) {
                    mNormalPortraitRotation = Surface.ROTATION_0;
                    mRightLandscapeRotation = Surface.ROTATION_90;
                    mUpDownPortraitRotation = Surface.ROTATION_180;
                    mLeftLandscapeRotation = Surface.ROTATION_270;
                } else {
                    mNormalPortraitRotation = Surface.ROTATION_90;
                    mRightLandscapeRotation = Surface.ROTATION_0;
                    mUpDownPortraitRotation = Surface.ROTATION_270;
                    mLeftLandscapeRotation = Surface.ROTATION_180;
                }
            }
            // Callbacks run on the handler thread so the stop cleanup is serialized with reader
            // and display work.
            mMediaProjection.registerCallback(new MediaProjectionStopCallback(), mHandler);
            createVirtualDisplay();
            mOrientationChangeCallback = new OrientationChangeCallback(mContext);
            // The listener is enabled only when the sensor can report orientation; otherwise the
            // capture keeps its starting size.
            if (mOrientationChangeCallback.canDetectOrientation()) {
                mOrientationChangeCallback.enable();
            }

            // A single processing thread is kept; the exit flag is reset before start so a thread
            // created after a stop does not exit at once.
            if (mProcThread == null) {
                mbThreadNeedExit = false;
                mProcThread = new ProcessThread();
                mProcThread.start();
            }
        } else {
            retValue = -1;
        }


        return retValue;
    }

    /**
     * While locked, orientation events are ignored and the capture keeps the size it had when
     * locking began.
     */
    public void lockImgOrientation(boolean bLock) {
        synchronized (mImgOrienLock) {
            mbImgOrientationLocked = bLock;
        }
    }

    public void stopScreenRecord() {
        // The exit flag goes up first. The join then waits for the processing thread before the
        // queue, the pool and mProcessImgData are torn down, so none is released while still in
        // use. The reader is closed under the listener's lock, so no copy reads a closed image.
        mbThreadNeedExit = true;
        synchronized (mOrientChangeLock) {
            if (mImageReader != null) {
                mImageReader.setOnImageAvailableListener(null, null);
                mImageReader.close();
                mImageReader = null;
            }
        }

        if (mInputSurface != null) {
            mInputSurface.release();
            mInputSurface = null;
        }

        try {
            if (mProcThread != null) {
                mProcThread.join();
                mProcThread = null;
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        if (mList != null) {
            mList.clear();
        }

        synchronized (mImgContaLock) {
            if (mImgDataContainer != null) {
                mImgDataContainer.clear();
            }
        }

        // Stopping the projection is posted to the handler thread, where it triggers
        // MediaProjectionStopCallback; that callback releases the virtual display, which this
        // method leaves alone.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mMediaProjection != null) {
                    mMediaProjection.stop();
                }
            }
        });

        if (mProcessImgData != null) {
            mProcessImgData.release();
            mProcessImgData = null;
        }
    }

    private class OrientationChangeCallback extends OrientationEventListener {

        OrientationChangeCallback(Context context) {
            super(context);
        }

        @Override
        public void onOrientationChanged(int orientation) {
            //添加锁定屏幕图像方向功能，使传给encoder的图像做到和点击开始录屏时横竖屏一致
            final int rotation = mDisplay.getRotation();
            printLog("onOrientationChanged rotation = " + rotation + ", mRotation = " + mRotation
                    + ", orientation = " + orientation);
            // Holding the lock across the change means lockImgOrientation cannot take effect
            // halfway through a rebuild.
            synchronized (mImgOrienLock) {
                if (!mbImgOrientationLocked) {
                    orientationChanged(rotation);
                }
            }

        }
    }

    private class MediaProjectionStopCallback extends MediaProjection.Callback {
        @Override
        public void onStop() {
            printLog("stopping projection.");
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mVirtualDisplay != null) {
                        mVirtualDisplay.release();
                    }
                    if (mImageReader != null) {
                        mImageReader.setOnImageAvailableListener(null, null);
                    }
                    if (mOrientationChangeCallback != null) {
                        mOrientationChangeCallback.disable();
                    }
                    mMediaProjection.unregisterCallback(MediaProjectionStopCallback.this);
                }
            });
        }
    }

    /**
     * Takes the oldest pooled array if there is one, otherwise allocates. A pooled array keeps its
     * old length, so it may differ from the requested length; the listener checks this before
     * copying.
     */
    private byte[] getBuffer(int length) {
        byte[] buffer = null;
        if (mImgDataContainer != null) {
            if (!mImgDataContainer.getResuableBuffers().isEmpty()) {
                buffer = mImgDataContainer.getResuableBuffers().remove(0).mData;
            }
        }
        if (null == buffer) {
            buffer = new byte[length];
        }
        return buffer;
    }

    /**
     * Overwrites a fixed file with the first len bytes of data; with len of zero or less the file
     * is left empty.
     */
    private void dumpToFile(byte[] data, int len) {
        String filePathString = "/sdcard/screen" + ".yuv";

        File dumpFile = new File(filePathString);
        if (dumpFile.exists()) {
            dumpFile.delete();
        }
        if (!dumpFile.exists()) {
            try {
                dumpFile.createNewFile();
                FileOutputStream of = new FileOutputStream(dumpFile);

                if (len > 0) {
                    of.write(data, 0, len);
                }
                of.flush();
                of.close();

            } catch (IOException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Each object is created only if null, so this works both on first start and after
     * orientationChanged has released all three.
     */
    private void createVirtualDisplay() {
        Point size = new Point();
        int width = mWidth;
        int height = mHeight;

        printLog("createVirtualDisplay width = " + width + ", height = " + height);
        if (mImageReader == null) {
            // RGBA_8888 makes each pixel four bytes, which the processing thread relies on when it
            // turns row padding into pixels.
            mImageReader = ImageReader.newInstance(width, height, PixelFormat.RGBA_8888, MAX_IMAGE_NUMBER);
        }

        if (mInputSurface == null) {
            if (mImageReader != null) {
                mInputSurface = mImageReader.getSurface();
            }
        }

        try {
            if (mVirtualDisplay == null) {
                mVirtualDisplay = mMediaProjection.createVirtualDisplay(SCREENCAP_NAME, width, height, mDensity,
                        DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR,
                        mInputSurface, null, mHandler);
            }
        } catch (SecurityException securityException) {//异常捕获，防止程序强制退出
            mVirtualDisplay = null;
            securityException.printStackTrace();
        }

        // Re-attached on every call because teardown detaches the listener from the old reader.
        mImageReader.setOnImageAvailableListener(mOnImageAvailableListener, mHandler);
    }

    /**
     * A queued copy of one image: the raw plane bytes plus the layout needed to read them. width
     * and height are the recorder's capture size at copy time, not values read from the image.
     */
    private static class ImageInfo{
        final ImgBuffer dataBuffer;
        final long timeStamp;
        final int pixelStride, rowPadding, width, height;

        ImageInfo (ImgBuffer data, long timestamp, int pixelStride, int rowPadding, int picWidth,
                   int picHeight) {
            this.dataBuffer = data;
            this.timeStamp = timestamp;
            this.pixelStride = pixelStride;
            this.rowPadding = rowPadding;
            width = picWidth;
            height = picHeight;
        }
    }

    private class ProcessThread extends Thread {
        @Override
        public void run() {
            // Polls with a 1 ms sleep while empty; the loop checks the exit flag only between
            // frames, so a frame in delivery is finished before the thread ends.
            while (!mbThreadNeedExit) {
                if (mList.isEmpty()) {
                    SystemClock.sleep(1);
                } else {

                    ImageInfo info;
                    long time1 = System.currentTimeMillis();
                    if (firstTime == 0) {
                        firstTime = time1;
                    }
                    info = mList.remove(0);
                    ImgBuffer buffer = info.dataBuffer;
                    int pixelStride = info.pixelStride;
                    int rowPadding = info.rowPadding;
                    long timeStamp = info.timeStamp;
                    // Padding bytes are turned into padding pixels to get the full row width.
                    // Example: width 1080, pixelStride 4, rowStride 4352 gives rowPadding 32,
                    // rowPixelcount 8, continusWidth 1088.
                    int rowPixelcount = rowPadding / pixelStride;
                    int continusWidth = rowPixelcount + info.width;
                    int continusHeight = info.height;
                    int extendWidth = info.width;
                    byte[] continusBuffer = null;
                    printLog("ProcessThread process imgdata on native" +
                            " thread-id = " + Thread.currentThread().getId());

                    // The native step gets the visible and padded widths and returns a buffer of
                    // frame width; the helper is created lazily on this thread and freed by
                    // stopScreenRecord after the join.
                    if (ArcPreProcessImgData.isSupport()) {
                        if (mProcessImgData == null) {
                            mProcessImgData = new ArcPreProcessImgData();
                        }

                        continusBuffer = mProcessImgData.processImgData(info.width,
                                info.height, continusWidth,  buffer.mData, 4100);
                    }
                    // Without a native result the padded buffer is sent as is, so the reported
                    // width becomes the padded width and the padding pixels show in the frame.
                    if (null == continusBuffer) {
                        continusBuffer = buffer.mData;
                        extendWidth = continusWidth;
                        printLog("ProcessThread continusBuffer equ with data ");
                    }

                    printLog("ProcessThread process imgdata on native success");

                    long time2 = System.currentTimeMillis();
                    // A single ArcVFrame is refilled for every frame, so a receiver sees its
                    // fields overwritten by the next frame.
                    if (mArcVFrame == null) {
                        mArcVFrame = new ArcVFrame(null, -1, 0, 0, 0, 4100, 0, 0L);
                    }
                    mArcVFrame.mTimeStmp = timeStamp;
                    mArcVFrame.mFrameBuffer = continusBuffer;
                    mArcVFrame.mFrameWidth = extendWidth;
                    mArcVFrame.mFrameHeight = continusHeight;
                    mArcVFrame.mFrameStride = continusWidth;
                    mArcVFrame.mRotation = 0;
                    printLog("ProcessThread mWidth = " + mWidth + ", mHeight = " + mHeight + ", mArcRender = " + mArcRender);

                    // The frame callback takes precedence; the renderer gets the frame only when
                    // no callback is set, and nothing is delivered when both are null.
                    synchronized (mcbLockObject) {
                        if (mFrameCallBack != null) {
                            mFrameCallBack.onFrame(mArcVFrame);
                        } else if (mArcRender != null) {
                            mArcRender.sendVideoFrame(mArcVFrame);
                        }
                    }

                    totalCount++;
                    long time3 = System.currentTimeMillis();
                    printLog("ProcessThread copyTime = " + (time2 - time1) + ", sendTime = " + (time3 - time2));
                    // Average time per frame is logged once more than 100 frames have passed, then
                    // the counters restart.
                    if (totalCount > 100) {
                        printLog("ProcessThread processtime_avg = " + (time3 - firstTime)/ totalCount);
                        totalCount = 0;
                        firstTime = System.currentTimeMillis();
                    }

                    // The array is pooled again only if it belongs to the current generation;
                    // after a rotation or restart its size may be stale, so it is left to be
                    // freed.
                    synchronized (mImgContaLock) {
                        if (buffer != null && buffer.getSyncIndex() == mImgDataContainer.getSyncIndex()) {
                            mImgDataContainer.getResuableBuffers().add(buffer);
                        } else {
                            Log.e(TAG,"drop current buffer syncIndex = " + buffer.getSyncIndex());
                        }
                    }
                }
            }

        }
    }

    /**
     * Timing counters for the listener thread, separate from the processing thread's counters
     * below.
     */
    long totalTime0 = 0;
    long totalCount0 = 0;
    long firstTime0 = 0;
    private ImageReader.OnImageAvailableListener mOnImageAvailableListener = new ImageReader.OnImageAvailableListener() {
        @Override
        public void onImageAvailable(ImageReader reader) {
            printLog("in onImageAvailable");
            Image image = null;
            try {
                // acquireNextImage throws once the reader's maximum of held images is reached;
                // such an event is skipped and the listener waits for the next one.
                image = reader.acquireNextImage();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }

            if (image != null) {
                synchronized (mOrientChangeLock) {
                    // The first image after a rebuild is thrown away with every queued frame and
                    // the pool, since those hold data laid out for the previous size.
                    if (mbOrientationChanging) {
                        // 方向切换中，丢弃当前图像并清空队列
                        image.close();
                        mbOrientationChanging = false;

                        if (mList != null) {
                            mList.clear();
                        }
                        synchronized (mImgContaLock) {
                            if (mImgDataContainer != null) {
                                mImgDataContainer.clear();
                            }
                        }
                        return;
                    }

                    if (firstTime0 == 0) {
                        firstTime0 = System.currentTimeMillis();
                    }
                    totalCount0++;
                    printLog("OnImageAvailableListener img count = " + mList.size() + ", totalCount0 = " + totalCount0);
                    // At most 50 frames are queued; past that, images are closed without copying,
                    // so frames are dropped rather than memory growing.
                    if (mList.size() < 50) {
                        long time1 = System.currentTimeMillis();
                        final Image.Plane[] planes = image.getPlanes();
                        final int width = image.getWidth();
                        final int height = image.getHeight();
                        final int pixelStride = planes[0].getPixelStride();
                        final int rowStride = planes[0].getRowStride();
                        final int rowPadding = rowStride - pixelStride * width;
                        final long timeStamp = image.getTimestamp();
                        // The copy holds the whole plane including row padding. Example: rowStride
                        // 4352 and height 1920 give 8,355,840 bytes.
                        int dataLen = rowStride * height;
                        byte[] data = getBuffer(dataLen);
                        printLog("OnImageAvailableListener width = " + width + ", height = " + height
                                + ", pixelStride = " + pixelStride + ",rowStride = " + rowStride + ", rowPadding = " + rowPadding + ", dataLen = " + data.length);
                        ByteBuffer buffer = planes[0].getBuffer();
                        // Copies only when the plane fills the array exactly; a pooled array of
                        // another size fails this check, the frame is dropped and the array is not
                        // pooled again.
                        if (buffer.limit() == data.length) {
                            buffer.get(data);
                            printLog("onImageAvailable getdata cost time = " + (System.currentTimeMillis() - time1) + ", thread-id = " + Thread.currentThread().getId());

                            mList.add(new ImageInfo(
                                    new ImgBuffer(mImgDataContainer.getSyncIndex(), data),
                                    timeStamp,
                                    pixelStride, rowPadding, mWidth, mHeight));
                        } else {
                            Log.e(TAG, "onImageAvailable buffer length changed buffer.limit = " + buffer.limit() + ", data.length = " + data.length);
                        }
                    }
                    // Closing frees the reader slot; with five slots, images held longer would
                    // stop new frames from arriving.
                    image.close();
                }
                // After more than 100 images the average interval is logged and, when enabled,
                // shown as a toast.
                if (totalCount0 > 100) {
                    String showString = "avg cost time = " + (System.currentTimeMillis() - firstTime0)/totalCount0;
                    printLog("onImageAvailable perimage cost time = " + (System.currentTimeMillis() - firstTime0)/totalCount0);
                    showToast(showString, false);
                    totalCount0 = 0;
                    firstTime0 = System.currentTimeMillis();
                }

            }
        }
    };


    /**
     * Pool of reusable frame arrays plus a generation number. clear empties the pool and advances
     * the generation, so arrays tagged earlier are recognised as stale when they come back.
     */
    private class ImgDataContainer {
        int syncIndex;
        List<ImgBuffer> mReusableBuffers;

        public ImgDataContainer(int sync, List<ImgBuffer> bufferList) {
            syncIndex = sync;
            mReusableBuffers = bufferList;
        }

        public int getSyncIndex() {
            return syncIndex;
        }

        public List<ImgBuffer> getResuableBuffers() {
            return mReusableBuffers;
        }

        public void clear() {
            mReusableBuffers.clear();
            syncIndex ++;
        }
    }

    /**
     * A frame array tagged with the pool generation it was taken under, so the processing thread
     * knows whether it may return it to the pool.
     */
    private class ImgBuffer {
        int syncIndex;
        byte[] mData;

        public ImgBuffer(int sync, byte[] data) {
            syncIndex = sync;
            mData = data;
        }

        public int getSyncIndex() {
            return syncIndex;
        }
    }

    long totalTime = 0;
    long totalCount = 0;
    long firstTime = 0;
    private Toast mToast = null;
    /**
     * Shows nothing for null or empty text, or unless mShowKeyInfoToast is set.
     */
    private void showToast(String showString, boolean isLong) {
        if (showString != null && !showString.isEmpty()) {
            if (mShowKeyInfoToast) {
                int showDuration = Toast.LENGTH_SHORT;
                // A single Toast is reused so a new message replaces the old one.
                if (isLong) {
                    showDuration = Toast.LENGTH_LONG;
                }
                if (mToast == null) {
                    mToast = Toast.makeText(mContext, showString, showDuration);
                } else {
                    mToast.setDuration(showDuration);
                    mToast.setText(showString);
                }
                mToast.show();
            }
        }
    }
}
