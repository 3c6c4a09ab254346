/*
 * Wraps a UVC camera behind a USB monitor so callers can find, open and preview an attached USB
 * video device and receive its frames. Device events from the monitor are checked, recorded in a
 * device map, and then posted to a handler, which runs status changes, permission requests and
 * listener callbacks on one thread. A device must be selected, automatically or through
 * setSelectedDevice, before its permission is requested; a granted connection then opens the
 * camera, collects its supported sizes and can start preview. Each preview frame is copied into a
 * reused byte array and handed either to the frame callback or to the render.
 */
package com.talmerex.usbcamera;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbInterface;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.talmerex.camerarecorder_v2.ArcFrameDataCallBack;
import com.talmerex.camerarecorder_v2.ArcRender;
import com.talmerex.camerarecorder_v2.ArcSize;
import com.talmerex.camerarecorder_v2.ArcVFrame;
import com.serenegiant.usb.IButtonCallback;
import com.serenegiant.usb.IFrameCallback;
import com.serenegiant.usb.IStatusCallback;
import com.serenegiant.usb.Size;
import com.serenegiant.usb.USBMonitor;
import com.serenegiant.usb.UVCCamera;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The usual call order is constructor, optional listener, callback, render and format setters,
 * then initDevice, and closeDevice when finished; most state lives in instance fields shared
 * between the handler thread and the camera's frame thread.
 */
public class ArcUsbCamera {
	public static final int CAMERA_PREVIEW_MODE_YUYV = 0x0; 
	public static final int CAMERA_PREVIEW_MODE_MJPEG = 0x1;
	private static final String TAG = "ArcUsbCamera";
	private static int mAndroidAPILevel = Build.VERSION.SDK_INT;
	/**
	 * USB interface class codes; onAttach compares the class of a device's first interface against
	 * the video and vendor-specific values only.
	 */
	protected static final int LIBUSB_CLASS_PER_INTERFACE = 0x00;
	protected static final int LIBUSB_CLASS_AUDIO = 0x01;
	protected static final int LIBUSB_CLASS_COMM = 0x02;
	protected static final int LIBUSB_CLASS_HID = 0x03;
	protected static final int LIBUSB_CLASS_PHYSICAL = 0x05;
	protected static final int LIBUSB_CLASS_PTP = 0x06;
	protected static final int LIBUSB_CLASS_IMAGE = 0x06;
	protected static final int LIBUSB_CLASS_PRINTER = 0x07;
	protected static final int LIBUSB_CLASS_MASS_STORAGE = 0x08;
	protected static final int LIBUSB_CLASS_HUB = 0x09;
	protected static final int LIBUSB_CLASS_DATA = 0x0a;
	protected static final int LIBUSB_CLASS_SMART_CARD = 0x0b;
	protected static final int LIBUSB_CLASS_CONTENT_SECURITY = 0x0d;
	protected static final int LIBUSB_CLASS_VIDEO = 0x0e;
	protected static final int LIBUSB_CLASS_PERSONAL_HEALTHCARE = 0x0f;
	protected static final int LIBUSB_CLASS_DIAGNOSTIC_DEVICE = 0xdc;
	protected static final int LIBUSB_CLASS_WIRELESS = 0xe0;
	protected static final int LIBUSB_CLASS_APPLICATION = 0xfe;
	protected static final int LIBUSB_CLASS_VENDOR_SPEC = 0xff;// for specified vendor(TIS vendor: 0x199E,product id: 0x8101)
	/**
	 * This vendor and product pair is the one device for which a vendor-specific interface class
	 * with subclass 1 is accepted in onAttach.
	 */
	private static final int LIBUSB_TIS_CAMERA_VENDORID = 0X199E;
	private static final int LIBUSB_TIS_CAMERA_PRODUCTID = 0X8101;
	
	private ArcRender mArcRender = null;
	/**
	 * Guards hand-over and release of the camera object between openCamera, releaseCamera and
	 * closeDevice.
	 */
	private final Object mSync = new Object();
	/**
	 * Guards mDevicesList, which is written from USB monitor callbacks and read by getDeviceList
	 * and setSelectedDevice.
	 */
	private final Object mDeviceListSyncObject = new Object();
	private USBMonitor mUSBMonitor = null;
	private UVCCamera mUVCCamera = null;
	private SurfaceTexture mCameraTexture = null;
	private UsbDevice mUsbDevice = null;
	private Context mContext;
	/**
	 * Requested preview size, 640x480 until setPreviewSize changes it; it is also written into
	 * every outgoing frame.
	 */
	private int mPreivewWidth = 640;
	private int mPreviewHeight = 480;
	/**
	 * Frame format actually configured on the camera by the last startPreview, as opposed to
	 * mCurrentPreviewMode, which is the mode asked for.
	 */
	private int mPreviewFrameFormat = CAMERA_PREVIEW_MODE_MJPEG;
	/**
	 * Pixel format the camera delivers to the frame callback; startPreview resolves it from the
	 * user's choice and the frame format.
	 */
	private int mOutPixelFormat_UVC = UVCCamera.PIXEL_FORMAT_RGB565;
	private boolean mbInitialized = false;
	private ArcVFrame mArcVFrame = null;
	private long mBaseRefNanoTime = 0;
	/**
	 * Copy buffer reused across frames and reallocated only when the frame size changes.
	 */
	private byte[] mFrameBytes = null;
	private int mFrameSize = 0;
	/**
	 * Attached devices keyed by device id; filled by onAttach, emptied by onDettach and
	 * closeDevice.
	 */
	private HashMap<Integer, UsbDevice> mDevicesList = new HashMap<Integer, UsbDevice>();
	/**
	 * When true, the first accepted device to attach is selected without a call to
	 * setSelectedDevice.
	 */
	private boolean mUseDefaultDevice = false;
	private boolean mPreviewStarted = false;
	private deviceStatus mDeviceStatus = deviceStatus.DEVICE_STATUS_DETTACHED;
	/**
	 * One entry per preview mode the camera reports, built in createUvcCamera and cleared whenever
	 * the camera is released.
	 */
	private List<PreviewSizes> mSupportedPreviewSizes = null;
	/**
	 * Message codes for mRefrHandler; every device event is routed through these so state changes
	 * happen on the handler's thread.
	 */
	private static final int MSG_USB_CAMERA_ATTACHED = 100;
	private static final int MSG_USB_CAMERA_SELECTED = 101;
	private static final int MSG_USB_CAMERA_CONNECT = 102;
	private static final int MSG_USB_CAMERA_DISCONNECT = 103;
	private static final int MSG_USB_CAMERA_DETTACHED = 104;
	private static final int MSG_USB_CAMERA_PREVIEWSIZE_UNSUPPORTED = 105;
	private static final int MSG_USB_CAMERA_NODEVICE_FOUND = 106;
	private static final int MSG_USB_CAMERA_ONERROR = 107;
	private static final int MSG_USB_CAMERA_STARTPREVIEW = 108;
	/**
	 * Values of Size.type in the camera's parsed size list, used to sort sizes into the YUYV and
	 * MJPEG lists.
	 */
	private static final int UVC_VS_INTERNAL_FORMAT_UNCOMPRESSED = 0x04;
	private static final int UVC_VS_INTERNAL_FORMAT_MJPEG = 0x06;
	private OnDeviceStatusListener mDevStatusLinstener = null;
	private ArcFrameDataCallBack mFrameCallBack = null;
	/**
	 * Guards mFrameCallBack so a callback swap cannot happen in the middle of frame delivery.
	 */
	private Object mFrameCallBackLock = new Object();
	private Toast mToast = null;
	/**
	 * Changed by startPreview(int) and also switched to YUYV by the automatic MJPEG fallback in
	 * startPreview.
	 */
	private int mCurrentPreviewMode = CAMERA_PREVIEW_MODE_MJPEG;
	/**
	 * When true, a fresh connection starts preview at once and MJPEG is tried first with YUYV as
	 * the fallback; when false, the caller picks the mode with startPreview(int).
	 */
	private boolean mbAutoSelectPreviewMode = true;
	/**
	 * PIXELFORMAT_DEFAULT lets the frame format decide: MJPEG yields RGB565 output and YUYV yields
	 * NV21.
	 */
	private OutImagePixelFormat mOutImagePixelFormat_User = OutImagePixelFormat.PIXELFORMAT_DEFAULT;
	/**
	 * Static switch for every toast this class shows, including attach, detach, size and timing
	 * messages.
	 */
	public static boolean mShowKeyInfoToast = false;
	/**
	 * Error ids passed as mainErrorId to OnDeviceStatusListener.onError; mapUVCErrors converts raw
	 * open results into these.
	 */
	public static final int USB_CAMERA_ERROR_NONE 				=  	0x0000;
	public static final int USB_CAMERA_ERROR_UNKNOW 			= 	0x1000;
	public static final int USB_CAMERA_ERROR_ACCESS_DENIED 		= 	0x1001;
	public static final int USB_CAMERA_ERROR_DEVICE_NOTFOUND 	= 	0x1002;
	public static final int USB_CAMERA_ERROR_OPEN_TIMEOUT 		= 	0x1003;
	public static final int USB_CAMERA_ERROR_DEVICE_INTERRUPT 	= 	0x1004;
	public static final int USB_CAMERA_ERROR_NO_MEMORY 			= 	0x1005;
	public static final int USB_CAMERA_ERROR_DEVICE_UNSUPPORT 	= 	0x1006;
	public static final int USB_CAMERA_ERROR_UNSUPPORT_PREVIEWMODE 	= 	0x1007;
	/**
	 * Pairs a preview mode constant with the filtered sizes the camera reports for it.
	 */
	public class PreviewSizes {
		public int mPreviewMode;
		public List<ArcSize> mSupportedSizes;
		
		public PreviewSizes(int mode, List<ArcSize> supportedSizes) {
			mPreviewMode = mode;
			mSupportedSizes = supportedSizes;
		}
	}
	
	public enum OutImagePixelFormat
	{
		PIXELFORMAT_RGB565,
		PIXELFORMAT_NV21,
		PIXELFORMAT_DEFAULT
	}
	
	protected enum deviceStatus {
		DEVICE_STATUS_ATTACHED,
		DEVICE_STATUS_CONNECTED,
		DEVICE_STATUS_DISCONNECTED,
		DEVICE_STATUS_DETTACHED,
	}
	
	/**
	 * device status event callback listener 
	 */
	public interface OnDeviceStatusListener {
		/**
		 * Called on the handler thread for each accepted device, before any selection or
		 * permission request.
		 */
		public void onAttach(int deviceId);
		
		public void onConnect(int deviceId);
		
		public void onDisconnect(int deviceId);
		
		public void onDettach(int deviceId);
		
		public void onNoDeviceFound();
		
		/**
		 * Reports the size held at the time the handler runs, which is the size that failed in
		 * startPreview.
		 */
		public void onPreviewSizeUnsupported(int deviceId, int previewWidth, int previewHeight);
		
		/**
		 * mainErrorId is a USB_CAMERA_ERROR_* value and subErrorId the raw result; deviceId is -1
		 * when no device is selected.
		 */
		public void onError(int deviceId, int mainErrorId, int subErrorId);
	}
	
	/**
	 * dialog result callback, does nothing
	 * @param canceled
	 */
	public void onDialogResult(boolean canceled) {
		
	}
	
	/**
	 * handler for device status events
	 */
	protected Handler mRefrHandler = new Handler(Looper.myLooper()==null?Looper.getMainLooper():Looper.myLooper()){
		// Runs on the looper of the thread that built this object, or on the main looper if that
		// thread has none, so listener callbacks arrive there.
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what) {
			case MSG_USB_CAMERA_ATTACHED:
            {
            	// Each case first drops any queued messages of the same kind, so a burst of one
            	// event is acted on only once.
            	mRefrHandler.removeMessages(MSG_USB_CAMERA_ATTACHED);
            	int deviceId = msg.arg1;
            	if (mDevStatusLinstener != null) {
            		mDevStatusLinstener.onAttach(deviceId);
            	}
            	break;
            }
			case MSG_USB_CAMERA_SELECTED:
			{
				mRefrHandler.removeMessages(MSG_USB_CAMERA_SELECTED);
            	// Asks the monitor for access to mUsbDevice; a grant comes back through onConnect
            	// on the listener below.
            	requestPermissions();
            	mDeviceStatus = deviceStatus.DEVICE_STATUS_ATTACHED;
            	break;
			}
			case MSG_USB_CAMERA_CONNECT:
            {
            	mRefrHandler.removeMessages(MSG_USB_CAMERA_CONNECT);
            	USBMonitor.UsbControlBlock ctrlBlock = (USBMonitor.UsbControlBlock)msg.obj;
            	// arg1 carries the createNew flag from onConnect: 1 opens a new camera, 0 reopens
            	// the existing one.
            	boolean bCreateNewCamera = msg.arg1 == 1;
            	 createUvcCamera(ctrlBlock, bCreateNewCamera);
            	 mDeviceStatus = deviceStatus.DEVICE_STATUS_CONNECTED;
            	 if (mDevStatusLinstener != null && mUsbDevice != null) {
            		 mDevStatusLinstener.onConnect(mUsbDevice.getDeviceId());
            	 }
            	 break;
            }
			case MSG_USB_CAMERA_DISCONNECT:
            {
            	// A disconnect keeps mUsbDevice, so the same device can connect again without
            	// being reselected.
            	mRefrHandler.removeMessages(MSG_USB_CAMERA_DISCONNECT);
                releaseCamera();
                mDeviceStatus= deviceStatus.DEVICE_STATUS_DISCONNECTED;
                if (mDevStatusLinstener != null && mUsbDevice != null) {
           		 	mDevStatusLinstener.onDisconnect(mUsbDevice.getDeviceId());
           	 	}
            	break;
            }
			case MSG_USB_CAMERA_DETTACHED:
			{
				mRefrHandler.removeMessages(MSG_USB_CAMERA_DETTACHED);
				releaseCamera();
				mDeviceStatus = deviceStatus.DEVICE_STATUS_DETTACHED;
				if (mDevStatusLinstener != null && mUsbDevice != null) {
           		 	mDevStatusLinstener.onDettach(mUsbDevice.getDeviceId());
           	 	}
				// Cleared only after the listener has read its id, so a later attach can select a
				// device again.
				mUsbDevice = null;
				break;
			}
			case MSG_USB_CAMERA_PREVIEWSIZE_UNSUPPORTED:
			{
				mRefrHandler.removeMessages(MSG_USB_CAMERA_PREVIEWSIZE_UNSUPPORTED);
				if (mDevStatusLinstener != null && mUsbDevice != null) {
					mDevStatusLinstener.onPreviewSizeUnsupported(mUsbDevice.getDeviceId(), mPreivewWidth, mPreviewHeight);
	           	}
				String showContentString = "preview size " + mPreivewWidth + "x" + mPreviewHeight + " unsupport";
	            showToast(showContentString, false);
				break;
			}
			case MSG_USB_CAMERA_NODEVICE_FOUND:
			{
				mRefrHandler.removeMessages(MSG_USB_CAMERA_NODEVICE_FOUND);
				// Sent two seconds after initDevice; the listener hears of it only if no accepted
				// device has attached by then.
				if (mDevStatusLinstener != null && mDevicesList.isEmpty()) {
					mDevStatusLinstener.onNoDeviceFound();
				}
				break;
			}
			case MSG_USB_CAMERA_ONERROR:
			{
				mRefrHandler.removeMessages(MSG_USB_CAMERA_ONERROR);
				int mainErrorId = msg.arg1;
				int subErrorId = msg.arg2;
				if (mDevStatusLinstener != null) {
					int deviceId = -1;
					if (mUsbDevice != null) {
						deviceId = mUsbDevice.getDeviceId();
					}
					mDevStatusLinstener.onError(deviceId, mainErrorId, subErrorId);
				}
				break;
			}
			case MSG_USB_CAMERA_STARTPREVIEW:
				mRefrHandler.removeMessages(MSG_USB_CAMERA_STARTPREVIEW);
				// Calls the private overload, which uses mCurrentPreviewMode as set by
				// startPreview(int).
				startPreview();
				break;
			default:break;				
			}
		}
	};
	
	/**
	 * constructor
	 * @param contxt
	 */
	public ArcUsbCamera(Context contxt) {
		// Only stores the context; nothing touches USB until initDevice.
		mContext = contxt;
		mDevicesList.clear();
		Log.i(TAG, "ArcUsbCamera");
	}
	
	/**
	 * set device status event listener
	 * @param listener
	 */
	public void setDeviceStatusListener(OnDeviceStatusListener listener) {
		// Read from the handler thread without a lock, so it is best set before initDevice.
		mDevStatusLinstener = listener;
	}
	
	/**
	 * set frame data callback
	 * @param callBack
	 */
	public void setFrameDataCallBack(ArcFrameDataCallBack callBack) {
		// A non-null callback takes precedence over the render for every frame.
		synchronized(mFrameCallBackLock) {
			mFrameCallBack = callBack;
		}
	}
	
	/**
	 * callback for UVCCamera frame event
	 */
	private final IFrameCallback mIFrameCallback = new IFrameCallback() {
		// These three fields only measure frame timing for the log and toast; mStartTime of -1
		// means a new timing window starts on the next frame.
		private boolean mFirstFrame = true;
		private int mFrameCount = 0;
		private long mStartTime = -1;
		@Override
		public void onFrame(ByteBuffer frame) {
			Log.i(TAG, "onFrame buffer position = " + frame.position() + ", buffer limit = "+frame.limit());
			// The frame that opens a window is not counted, so mFrameCount counts frames after the
			// window's start time.
			if (mStartTime == -1) {
				mStartTime = System.currentTimeMillis();
			} else {
				mFrameCount++;
			}
			// clear sets position to 0 and limit to the capacity, so the size read below and the
			// copy cover the whole buffer.
			frame.clear();
			if (mBaseRefNanoTime == 0) {
				mBaseRefNanoTime = System.nanoTime();
			}
			
			// The log line above shows the limit before clear; this value is the buffer's
			// capacity.
			int frameSize = frame.limit();
			Log.i(TAG, "onFrame frameSize = "+frameSize);
			// The frame object is built once per preview, since stopPreview and releaseCamera null
			// it, so its pixel format code follows the output format of each restart.
			if (mArcVFrame == null) {
				if (mOutPixelFormat_UVC == UVCCamera.PIXEL_FORMAT_RGB565) {
					mArcVFrame = new ArcVFrame(null, -1, 0, 0, 0, 4101, 0, 0L);
				} else if (mOutPixelFormat_UVC == UVCCamera.PIXEL_FORMAT_NV21) {
					mArcVFrame = new ArcVFrame(null, -1, 0, 0, 0, 4099, 0, 0L);
				}
			}
			mArcVFrame.mFrameWidth = mPreivewWidth;
			mArcVFrame.mFrameHeight = mPreviewHeight;
			mArcVFrame.mTimeStmp = System.nanoTime();
			
			// Reallocates only on a size change, e.g. going from 640x480 to 1280x720 output;
			// otherwise each frame overwrites the same array.
			if (mFrameBytes == null) {
				mFrameBytes = new byte[frameSize];
				mFrameSize = frameSize;
			} else if (mFrameSize != frameSize) {
				mFrameBytes = new byte[frameSize];
				mFrameSize = frameSize;
			}
			// The same array and frame object are passed on every frame, so a receiver that keeps
			// them past the call sees them overwritten by the next frame.
			frame.get(mFrameBytes, 0, frameSize);
			mArcVFrame.mFrameBuffer = mFrameBytes;
			if (mFirstFrame){
				mFirstFrame = false;
			
			}
			// Delivery happens on the camera's frame thread while holding mFrameCallBackLock, so a
			// slow receiver delays setFrameDataCallBack.
			synchronized(mFrameCallBackLock) {
				if (mFrameCallBack != null) {
					mFrameCallBack.onFrame(mArcVFrame);
				} else if (mArcRender != null) {
					mArcRender.sendVideoFrame(mArcVFrame);
				}
			}
			if (mFrameCount > 0) {
				if (mFrameCount%250 == 0) {
					// Average milliseconds per frame over 250 counted frames, e.g. 10000 ms
					// elapsed gives 10000 / 250 = 40, after which the window restarts.
					long avgTime = (System.currentTimeMillis()-mStartTime)/mFrameCount;
					Log.i(TAG, "onFrame avg frame cost time = " + avgTime);
					showToast("avgTime = " + avgTime, false);
					mStartTime = -1;
					mFrameCount = 0;
				}
			}
			
		}
	};
	
	/**
	 * callback for USBMonitor events
	 */
	private final USBMonitor.OnDeviceConnectListener mOnDeviceConnectListener
			= new USBMonitor.OnDeviceConnectListener() {
		// Accepts a device only if its first interface is video class with subclass 1, or
		// vendor-specific with subclass 1 on the listed vendor and product ids.
		@Override
		public void onAttach(final UsbDevice device) {
			
			if (device != null) {
				Log.i(TAG, "onAttach USB_DEVICE_ATTACHED" + " deviceId = " + device.getDeviceId() 
						+ ", vendorId = " + device.getVendorId() + ", productId = " + device.getProductId()
						+ ", productName = " + device.getDeviceName() + "interfacecount = " + device.getInterfaceCount());
				// Below Android P a device with no interfaces is dropped; from P on such a device
				// skips the loop below and is accepted.
				if (device.getInterfaceCount() == 0
						&& mAndroidAPILevel < Build.VERSION_CODES.P) {
					Log.i(TAG, "onAttach invalid device");
					return;
				}
				// The loop either breaks or returns on its first pass, so later interfaces are
				// never examined.
				for (int ifNum = 0; ifNum < device.getInterfaceCount(); ifNum++) {
					UsbInterface usbInterface = device.getInterface(ifNum);
					int interfaceClass = usbInterface.getInterfaceClass();
					int interfaceSubClass = usbInterface.getInterfaceSubclass();
					Log.i(TAG, "device interface class = " + interfaceClass + ", interface subclass = " + interfaceSubClass);
                    if ((interfaceClass == LIBUSB_CLASS_VIDEO && interfaceSubClass == 1)
                    		||(interfaceClass == LIBUSB_CLASS_VENDOR_SPEC && interfaceSubClass == 1 && 
                    				device.getVendorId() == LIBUSB_TIS_CAMERA_VENDORID && device.getProductId() == LIBUSB_TIS_CAMERA_PRODUCTID)) {
                    	// only the first interface decides whether the device is accepted
                    	break;
                    } else {
                    	return;		
                    }
				}
				// Only accepted devices reach the device map, the attach message and
				// auto-selection.
				showToast("USB_DEVICE_ATTACHED:" + device.getDeviceId(), false);
				addToDeviceList(device);
				// notify attach
				Message msg = new Message();
				// arg1 holds the device id that the handler passes to onAttach.
				msg.what = MSG_USB_CAMERA_ATTACHED;
				msg.arg1 = device.getDeviceId();
				mRefrHandler.sendMessage(msg);
				// select this device when the default device is used and none is selected yet
        		if (mUseDefaultDevice && mUsbDevice == null) {
        			mUsbDevice = device;
        			mRefrHandler.sendEmptyMessageDelayed(MSG_USB_CAMERA_SELECTED, 100);
        		}
        		
			}
		}
		// Only the selected device is handled; the connect is posted with a 200 ms delay and the
		// control block travels in msg.obj.
		@Override
		public void onConnect(final UsbDevice device, final USBMonitor.UsbControlBlock ctrlBlock, final boolean createNew) {
			Log.i(TAG, "onConnect 0000000000000");
        	// Other devices' connections are ignored here, so a device that was not selected is
        	// never opened.
        	if (device != null && mUsbDevice != null && device.equals(mUsbDevice)) {
        		Message msg = new Message();
        		msg.what = MSG_USB_CAMERA_CONNECT;
            	msg.obj = ctrlBlock;
            	if (createNew) {
            		msg.arg1 = 1;
            	} else{
            		msg.arg1 = 0;
            	}
            	mRefrHandler.sendMessageDelayed(msg, 200);
            }
        }
		// The disconnect is acted on only for the selected device; others are ignored.
		@Override
        public void onDisconnect(final UsbDevice device, final USBMonitor.UsbControlBlock ctrlBlock) {
			Log.i(TAG, "onDisconnect 0000000000000");
			if (device != null && mUsbDevice != null && device.equals(mUsbDevice)) {
				mRefrHandler.sendEmptyMessage(MSG_USB_CAMERA_DISCONNECT);
				
			}
		}
        @Override
        public void onDettach(final UsbDevice device) {
        	showToast("USB_DEVICE_DETACHED:" + device.getDeviceId(), false);
        	Log.i(TAG, "onDettach 0000000000000");
        	// The device leaves the map even when it is not the selected one; release and the
        	// listener call happen only for the selected one.
        	removeFromDeviceList(device);
        	if (device != null && mUsbDevice != null && device.equals(mUsbDevice)) {
        		mRefrHandler.sendEmptyMessage(MSG_USB_CAMERA_DETTACHED);
			}
        }
		// A cancelled permission request only logs, leaving the device selected with no further
		// action.
		@Override
		public void onCancel(final UsbDevice device) {
			Log.i(TAG, "onCancel");
			
		}
	};
	
	/**
	 * Opens the camera, builds the supported size lists and a new texture, then starts preview
	 * when auto preview is on; an open failure becomes an onError message instead.
	 */
	private void createUvcCamera (USBMonitor.UsbControlBlock ctrlBlock, boolean createNew){
		int result = openCamera(ctrlBlock, createNew);
		if (result != 0) {
			Log.e(TAG, "openCamera failed, throw error");
			//on error
			Message msg = new Message();
			msg.what = MSG_USB_CAMERA_ONERROR;
			// arg1 is the mapped USB_CAMERA_ERROR_* id and arg2 the raw result, e.g. -3 becomes
			// 0x1001 with -3 kept in arg2.
			msg.arg1 = mapUVCErrors(result);
			msg.arg2 = result;
			mRefrHandler.sendMessage(msg);
		}
		else {
			// Guards the success path in case no camera object was stored.
			if (mUVCCamera == null) {
				return;
			}
			String strSizeString = mUVCCamera.getSupportedSize();
			Log.i(TAG, "strSizeString = " + strSizeString);
			// The size string reported by the camera is parsed into Size entries, each tagged with
			// its format type.
			List<Size> sizes = UVCCamera.getSupportedSize(-1, strSizeString);
			if (sizes != null && sizes.size() > 0) {
				if (mSupportedPreviewSizes == null) {
					mSupportedPreviewSizes = new ArrayList<PreviewSizes>();
				}
				// Sizes are rebuilt from scratch on every connect so they reflect the camera just
				// opened.
				mSupportedPreviewSizes.clear();
				List<ArcSize> filterSize_uncompressed = new ArrayList<ArcSize>();
				List<ArcSize> filterSize_mjpeg = new ArrayList<ArcSize>();
				// Keeps only the seven listed resolutions and sorts them by format, e.g. 640x480
				// reported as type 6 and as type 4 lands in both lists, while 800x600 is dropped.
				for (int index = 0; index < sizes.size(); index ++) {
					Size tmpSize = sizes.get(index);
					Log.i(TAG, "width = "+tmpSize.width+",height = "+tmpSize.height+ ", type = "+tmpSize.type);
					// only standard camera resolutions are kept
					if ((tmpSize.width == 320 && tmpSize.height == 240)
							|| (tmpSize.width == 480 && tmpSize.height == 360)
							|| (tmpSize.width == 640 && tmpSize.height == 360)
							|| (tmpSize.width == 640 && tmpSize.height == 480)
							|| (tmpSize.width == 720 && tmpSize.height == 480)
							|| (tmpSize.width == 1280 && tmpSize.height == 720)
							|| (tmpSize.width == 1920 && tmpSize.height == 1080)) {
						ArcSize tmpArcSize = new ArcSize(tmpSize.width, tmpSize.height);
						// Sizes of any other format type are dropped; duplicates, as judged by
						// ArcSize equality, are added once.
						if (tmpSize.type == UVC_VS_INTERNAL_FORMAT_UNCOMPRESSED) {
							if (!filterSize_uncompressed.contains(tmpArcSize)) {
								filterSize_uncompressed.add(tmpArcSize);
							}
						} else if (tmpSize.type == UVC_VS_INTERNAL_FORMAT_MJPEG){
							if (!filterSize_mjpeg.contains(tmpArcSize)) {
								filterSize_mjpeg.add(tmpArcSize);
							}
						}
					}
				}
				// The YUYV entry, if any, is added before the MJPEG entry, and a mode with no kept
				// sizes gets no entry at all.
				if (!filterSize_uncompressed.isEmpty()) {
					mSupportedPreviewSizes.add(new PreviewSizes(CAMERA_PREVIEW_MODE_YUYV, filterSize_uncompressed));
				}
				if (!filterSize_mjpeg.isEmpty()) {
					mSupportedPreviewSizes.add(new PreviewSizes(CAMERA_PREVIEW_MODE_MJPEG, filterSize_mjpeg));
				}
			}
			// Any texture from an earlier connection is released and a new one made, so the camera
			// always previews into a fresh texture.
			if (mCameraTexture != null) {
				mCameraTexture.release();
				mCameraTexture = null;
			}
			if (mCameraTexture == null) {
				mCameraTexture = new SurfaceTexture(11);
			}
            // Without auto preview nothing starts until startPreview(int) posts a start message.
            if (mbAutoSelectPreviewMode) {
            	startPreview();
            }
		}
	}
	
	/**
	 * for UVCCamera open
	 * @param ctrlBlock
	 * @param createNew
	 * @return
	 */
	private int openCamera(final USBMonitor.UsbControlBlock ctrlBlock, boolean createNew) {
		// Returns 0 on success, a raw open result on failure, or USB_CAMERA_ERROR_DEVICE_NOTFOUND
		// when reuse is asked for with no camera.
		UVCCamera camera;
		// A new camera first releases the old one, which also drops the texture and sizes before
		// fresh ones are built.
		if (createNew) {
			releaseCamera();
			camera = new UVCCamera();
		} else {
			if (mUVCCamera == null) {
				return USB_CAMERA_ERROR_DEVICE_NOTFOUND;
			}
			camera = mUVCCamera;
		}
		int result = 0;
		try {
			// On failure the camera reports the result code inside the exception message, which
			// the catch below extracts.
			camera.open(ctrlBlock);
			
		} catch (UnsupportedOperationException e) {
			String exString = e.getMessage();
			String checkString = "open failed:result=";
			int index0 = exString.lastIndexOf(checkString);
			// Takes the text after the last "open failed:result=" marker, e.g. a message ending in
			// "open failed:result=-4" yields -4.
			String errorString = exString.substring(index0+checkString.length());
			result = -1;
			try{
				// If the extracted text is not an integer, result stays -1, which mapUVCErrors
				// maps to USB_CAMERA_ERROR_UNKNOW.
				result = Integer.valueOf(errorString);
			} catch (NumberFormatException ex) {
				ex.printStackTrace();
			}
			
			Log.e(TAG, "createUvcCamera open failed:result = " + result);
			e.printStackTrace();
			// A failed open destroys the camera and clears mUVCCamera, so later control calls such
			// as setZoom do nothing.
			camera.destroy();
			mUVCCamera = null;
			return result;
		}
		
		// Status and button events from the camera are only logged.
		camera.setStatusCallback(new IStatusCallback() {
            @Override
            public void onStatus(final int statusClass, final int event, final int selector,
                final int statusAttribute, final ByteBuffer data) {
                Log.i(TAG,"onStatus statusClass = " + statusClass);
            }
        });
		camera.setButtonCallback(new IButtonCallback() {
            @Override
            public void onButton(final int button, final int state) {
                Log.i(TAG,"onButton state = " + state);
            }
        });
		// The camera is published under mSync only after it opened, so releaseCamera never sees a
		// half-opened camera.
		synchronized (mSync) {
			mUVCCamera = camera;
		}
		return 0;
	}
	
	/**
	 * set out image pixel format from ArcUsbCamera
	 * @param format
	 */
	public void setOutImagePixelFormat(OutImagePixelFormat format) {
		// Takes effect at the next preview start, where it overrides the format-based default.
		mOutImagePixelFormat_User = format;
	}
	
	/**
	 * set render which will render the frame image
	 */
	public void setRender(ArcRender render) {
		// Frames go to the render only while no frame callback is set.
		mArcRender = render;
	}
	
	/**
	 *	init USB device interface
	 */
	public void initDevice() {
    	// Without a context nothing is registered and mbInitialized stays false.
    	if (mContext != null) {
    		Log.i(TAG, "initDevice");
    		// The monitor is created once and reused; registering it is what makes attach events
    		// arrive at mOnDeviceConnectListener.
    		if (mUSBMonitor == null) {
    			mUSBMonitor = new USBMonitor(mContext, mOnDeviceConnectListener);
    		}
    		if (!mUSBMonitor.isRegistered()) {
    			mUSBMonitor.register();
    		}
    		//when after 2 second,notify no device found
    		mRefrHandler.sendEmptyMessageDelayed(MSG_USB_CAMERA_NODEVICE_FOUND, 2000);
            // The no-device check is queued on every call, so each call may produce its own
            // onNoDeviceFound.
            mbInitialized = true;
    	}
    }
	
	/**
	 * set preview mode
	 * @param bAutoPreview
	 */
	public void setAutoPreview(boolean bAutoPreview) {
		// Read when a connection completes and in every startPreview, so a change applies to the
		// next start.
		mbAutoSelectPreviewMode = bAutoPreview;
	}
	
	/**
	 * return auto preview mode
	 * @return bauto
	 */
	public boolean isAutoPreview() {	
		return mbAutoSelectPreviewMode;
	}
	/**
	 * set preview width and preview height
	 * @param width
	 * @param height
	 */
	public void setPreviewSize(int width, int height) {
		// Non-positive sizes are ignored; a changed size restarts preview at once when a camera is
		// open.
		Log.i(TAG,"setPreviewSize width = " + width + ", height = " + height);
		boolean previewSizeChanged = false;
		if (width > 0 && height > 0) {
			if (mPreivewWidth != width || mPreviewHeight != height) {
				mPreivewWidth = width;
				mPreviewHeight = height;
				previewSizeChanged = true;
			}
		}
		// This path calls startPreview directly on the caller's thread rather than through the
		// handler, and starts preview even if it was not running.
		if (previewSizeChanged && mUVCCamera != null) {
            if (mPreviewStarted) {
            	stopPreview();
            }
            startPreview();
    	}
	}
	
	/**
	 * use default device
	 * @param bUse
	 */
	public void useDefaultDevice(boolean bUse) {
		// Must be set before devices attach to take effect for them.
		mUseDefaultDevice = bUse;
	}
	
	/**
	 * return UsbDevice list
	 * @return UsbDevice list
	 */
	public HashMap<Integer, UsbDevice> getDeviceList(){
		synchronized(mDeviceListSyncObject) {
			// Returns a copy taken under the list lock, so callers cannot change the internal map.
			return new HashMap<Integer, UsbDevice>(mDevicesList);
		}
	}
	
	/**
	 * set selected UsbDevice
	 * @param selectDevice
	 */
	public void setSelectedDevice(UsbDevice selectDevice) {
		// Ignored while a device is already selected; the device must be one that onAttach
		// accepted, and the permission request follows 100 ms later on the handler.
		if (selectDevice != null && mUsbDevice == null) {
			synchronized(mDeviceListSyncObject) {
				int deviceId = selectDevice.getDeviceId();
				Log.i(TAG, "setSelectedDevice deviceId = " + deviceId);
				if (mDevicesList.containsKey(deviceId)) {
					mUsbDevice = selectDevice;
					mRefrHandler.sendEmptyMessageDelayed(MSG_USB_CAMERA_SELECTED, 100);
				}
			}
		}
	}
	/**
	 * return supported preview size object list
	 * @return preview size object list
	 */
	public List<ArcSize> getSupportPreviewSize(int previewMode) {
		// Sizes exist only after a connection, so calling this in any other state throws
		// IllegalStateException.
		if (mDeviceStatus != deviceStatus.DEVICE_STATUS_CONNECTED) {
			throw new IllegalStateException("device not connected yet!!");
		}
		if (mSupportedPreviewSizes != null) {
			for (int index = 0; index < mSupportedPreviewSizes.size(); index ++) {
				if (mSupportedPreviewSizes.get(index).mPreviewMode == previewMode) {
					// Returns the stored list itself, not a copy; it belongs to this object and is
					// dropped when the camera is released.
					return mSupportedPreviewSizes.get(index).mSupportedSizes;
				}
			}
			// null also means the camera reported no kept sizes for that mode.
			return null;
		} else {
			return null;
		}
	}
	
	/**
	 * return USBMonitor object
	 * @return USBMontor object
	 */
	public USBMonitor getUSBMonitor() {
		Log.i(TAG, "getUSBMonitor");
		return mUSBMonitor;
	}
	
	/**
	 * start preview with preview mode
	 * @param previewMode
	 */
	public void startPreview(int previewMode) {
		// Any other mode value is ignored; a valid one is saved and the start runs later on the
		// handler thread.
		if (previewMode == CAMERA_PREVIEW_MODE_YUYV
				|| previewMode == CAMERA_PREVIEW_MODE_MJPEG) {
			mCurrentPreviewMode = previewMode;
			mRefrHandler.sendEmptyMessage(MSG_USB_CAMERA_STARTPREVIEW);
		}
	}
	
	/**
	 * Reflects the automatic switch to YUYV after an MJPEG failure, not only what the caller asked
	 * for.
	 */
	public int getCurrentPreviewMode() {
		return mCurrentPreviewMode;
	}
	
	/**
	 * set auto focus
	 * @param bAutoFocus
	 */
	public void setAutoFocus(boolean bAutoFocus) {
		// Does nothing while no camera is open; startPreview turns auto focus back on at every
		// start.
		if (mUVCCamera != null) {
			mUVCCamera.setAutoFocus(bAutoFocus);
		}
	}
	
	/**
	 * set auto white balance
	 * @param bAutoWhiteBalance true to enable auto white balance
	 */
	public void setAutoWhiteBlance(boolean bAutoWhiteBalance) {
	    if (mUVCCamera != null) {
	        mUVCCamera.setAutoWhiteBlance(bAutoWhiteBalance);
	    }
	}
	
	/**
	 * set zoom
	 * @param zoom
	 */
	public void setZoom(int zoom) {
		if (mUVCCamera != null) {
			mUVCCamera.setZoom(zoom);
		}
	}

	/**
	 * release UVCCamera and SurfaceTexture
	 */
	public synchronized void releaseCamera() {
		// Holds both this object's lock and mSync, so it cannot overlap openCamera's publish step
		// or closeDevice.
		synchronized (mSync) {
	        if (mUVCCamera != null) {
	            // Errors while closing are ignored so the fields below are always reset.
	            try {
	                mUVCCamera.setStatusCallback(null);
	                mUVCCamera.setButtonCallback(null);
	                mUVCCamera.close();
	                mUVCCamera.destroy();
	            } catch (final Exception e) {
	            }
	            // Supported sizes go with the camera, so getSupportPreviewSize returns null until
	            // the next connect.
	            mUVCCamera = null;
	            mSupportedPreviewSizes = null;
	        }
	        if (mCameraTexture != null) {
	        	mCameraTexture.release();
	        	mCameraTexture = null;
	        }
	        mArcVFrame = null;
	    }
	    // Set to DISCONNECTED here; handler cases that call this may then overwrite the status
	    // with their own value.
	    mPreviewStarted = false;
	    mDeviceStatus = deviceStatus.DEVICE_STATUS_DISCONNECTED;
	}
	
	/**
	 * unregister USBMonitor and release UVCCamera
	 */
	public void closeDevice() {
		// The render is dropped before release so no further frames reach it from this object.
		synchronized (mSync) {
			mArcRender = null;
			releaseCamera();
			if (mUSBMonitor != null) {
				mUSBMonitor.unregister();
				mUSBMonitor.destroy();
				mUSBMonitor = null;
			}
			mbInitialized = false;
		}
		mDeviceStatus = deviceStatus.DEVICE_STATUS_DETTACHED;
		// The next initDevice selects the device anew from the devices it reports.
		mUsbDevice = null;
		// Clearing the map means a NODEVICE message still queued from initDevice now reports no
		// device found.
		synchronized(mDeviceListSyncObject) {
			mDevicesList.clear();
		}
		if (mToast != null) {
			mToast.cancel();
		}
	}
	
    //*****************************private methods**************************
    
    /**
     * request permission for using UsbDevice
     */
    private void requestPermissions() {
		// Does nothing before initDevice or after closeDevice, since the monitor is then null.
		if (mUsbDevice != null && mUSBMonitor != null) {
			Log.i(TAG,"requestPermissions()");
			mUSBMonitor.requestPermission(mUsbDevice);
		}	
	}

    /**
     * A device whose id is already present is not replaced, so the first entry for an id wins.
     */
    private void addToDeviceList(UsbDevice device) {
    	if (device != null) {
    		synchronized(mDeviceListSyncObject) {
    			int deviceId = device.getDeviceId();
    			if (mDevicesList.isEmpty() || !mDevicesList.containsKey(deviceId)) {
    				mDevicesList.put(deviceId, device);
    			}
    		}
    	}
    }
    
    /**
     * Unknown devices and null are ignored.
     */
    private void removeFromDeviceList(UsbDevice device) {
    	if (device != null) {
    		synchronized(mDeviceListSyncObject) {
    			int deviceId = device.getDeviceId();
    			if (mDevicesList.containsKey(deviceId)) {
    				mDevicesList.remove(deviceId);
    			}
    		}
    	}
    }
    
    /**
     * True only when the current mode has an entry and that entry lists the exact width and
     * height, e.g. 1280x720 in YUYV fails if only MJPEG offers 1280x720.
     */
    private boolean checkPreviewSize() {
    	if (mSupportedPreviewSizes == null || mSupportedPreviewSizes.isEmpty()) {
    		return false;
    	}
    	for (int index = 0; index < mSupportedPreviewSizes.size(); index++) {
    		if (mCurrentPreviewMode == mSupportedPreviewSizes.get(index).mPreviewMode) {
    			for(int sizeIndex = 0; sizeIndex < mSupportedPreviewSizes.get(index).mSupportedSizes.size(); sizeIndex++) {
    				ArcSize tmpSize = mSupportedPreviewSizes.get(index).mSupportedSizes.get(sizeIndex);
    				if (tmpSize.getWidth() == mPreivewWidth && tmpSize.getHeight() == mPreviewHeight) {
    					return true;
    				}
    			}
    		}
    	}
    	return false;
    }
    
    /**
     * configure preview size and frame format, then start preview on the UVCCamera
     */
    private void startPreview() {
    	// Runs only with an open camera; the texture check further down decides whether frames
    	// actually start.
    	if (mUVCCamera != null) {
    		// Auto mode tries MJPEG at the current size and falls back to YUYV when the camera
    		// rejects it with IllegalArgumentException.
    		if (mbAutoSelectPreviewMode) {
        		try {
        			Log.i(TAG,"startPreview setPreviewSize width = " + mPreivewWidth + ", height = " + mPreviewHeight + ", PIXEL_FORMAT_RGB565");
                	mUVCCamera.setPreviewSize(mPreivewWidth, mPreviewHeight, UVCCamera.FRAME_FORMAT_MJPEG);
                	mPreviewFrameFormat = CAMERA_PREVIEW_MODE_MJPEG;
    			} catch (final IllegalArgumentException e) {
    				try {
    					Log.w(TAG,"startPreview current previewsize not support fo FRAME_FORMAT_MJPEG, try FRAME_FORMAT_YUYV format");
    					// The fallback sets the requested mode to YUYV, so getCurrentPreviewMode
    					// and checkPreviewSize both use YUYV from here on.
    					mCurrentPreviewMode = CAMERA_PREVIEW_MODE_YUYV;
    					//when resolution not support
    					if (mSupportedPreviewSizes != null
    							&& !checkPreviewSize()) {
    						// When sizes are known and YUYV lacks this size, the size is reported
    						// unsupported without trying YUYV on the camera.
    						Log.i(TAG,"startPreview preview size unsupported width = " + mPreivewWidth + ", height = " + mPreviewHeight + ", previewMode = " + mCurrentPreviewMode);
    						mRefrHandler.sendEmptyMessage(MSG_USB_CAMERA_PREVIEWSIZE_UNSUPPORTED);
    						return;
    					}
    					// When sizes are unknown, YUYV is attempted anyway and its own failure
    					// decides.
    					mUVCCamera.setPreviewSize(mPreivewWidth, mPreviewHeight, UVCCamera.FRAME_FORMAT_YUYV);
    					mPreviewFrameFormat = CAMERA_PREVIEW_MODE_YUYV;
    				} catch (final IllegalArgumentException e1) {
    					// A rejected size in both formats destroys and clears the camera, so a new
    					// connection is needed before preview can start again.
    					mUVCCamera.destroy();
    					mUVCCamera = null;
    					e1.printStackTrace();
    					Log.e(TAG,"startPreview setPreviewSize failed");
    					mRefrHandler.sendEmptyMessage(MSG_USB_CAMERA_PREVIEWSIZE_UNSUPPORTED);
    					return;
    				}
    			}
        	} else {
        		try {
        			// Manual mode checks the requested mode against the stored sizes before
        			// touching the camera.
        			if (mSupportedPreviewSizes != null
        					&& !checkPreviewSize()) {
        				Log.i(TAG,"startPreview 01 preview size unsupported width = " + mPreivewWidth + ", height = " + mPreviewHeight + ", previewMode = " + mCurrentPreviewMode);
        				// Distinguishes a mode the camera lacks, reported through onError, from a
        				// mode it has at another size, reported as an unsupported size.
        				boolean bHasMode = false;
        				for(int index = 0; index < mSupportedPreviewSizes.size(); index++) {
        					if (mCurrentPreviewMode == mSupportedPreviewSizes.get(index).mPreviewMode) {
        						bHasMode = true;
        						break;
        					}
        				}
        				if (bHasMode) {
        					mRefrHandler.sendEmptyMessage(MSG_USB_CAMERA_PREVIEWSIZE_UNSUPPORTED);
        				} else {
        					// arg2 is 0 because this error comes from the stored size lists rather
        					// than from the camera.
        					Message msg = new Message();
							msg.what = MSG_USB_CAMERA_ONERROR;
							msg.arg1 = USB_CAMERA_ERROR_UNSUPPORT_PREVIEWMODE;
							msg.arg2 = 0;
							mRefrHandler.sendMessage(msg);  
        				}
        				return;
        			}
        			Log.i(TAG,"startPreview 01 setPreviewSize width = " + mPreivewWidth + ", height = " + mPreviewHeight);
        			// The chosen mode constant is both recorded and passed as the frame format for
        			// the size call.
        			if (mCurrentPreviewMode == CAMERA_PREVIEW_MODE_MJPEG) {
        				mPreviewFrameFormat = CAMERA_PREVIEW_MODE_MJPEG;
        			} else if (mCurrentPreviewMode == CAMERA_PREVIEW_MODE_YUYV){
        				mPreviewFrameFormat = CAMERA_PREVIEW_MODE_YUYV;
        			}
        			mUVCCamera.setPreviewSize(mPreivewWidth, mPreviewHeight, mPreviewFrameFormat);
                    
        		} catch (final IllegalArgumentException e) {
        			mUVCCamera.destroy();
        			mUVCCamera = null;
        			e.printStackTrace();
        			Log.e(TAG,"startPreview 01 setPreviewSize failed");
        			mRefrHandler.sendEmptyMessage(MSG_USB_CAMERA_PREVIEWSIZE_UNSUPPORTED);
        			return;
        		}
        	}
        	// Without a texture the size is set but preview and frame delivery do not start.
        	if (mCameraTexture != null) {
        		Log.i(TAG, "startPreview setPreviewTexture ");
            	mUVCCamera.setPreviewTexture(mCameraTexture);
            	// An explicit user format wins; only PIXELFORMAT_DEFAULT follows the frame format
            	// chosen above.
            	if (OutImagePixelFormat.PIXELFORMAT_RGB565 == mOutImagePixelFormat_User) {
            		mOutPixelFormat_UVC = UVCCamera.PIXEL_FORMAT_RGB565;
            	} else if (OutImagePixelFormat.PIXELFORMAT_NV21 == mOutImagePixelFormat_User) {
            		mOutPixelFormat_UVC = UVCCamera.PIXEL_FORMAT_NV21;
            	} else {
            		if (mPreviewFrameFormat == CAMERA_PREVIEW_MODE_MJPEG) {
            			mOutPixelFormat_UVC = UVCCamera.PIXEL_FORMAT_RGB565;
            		} else if (mPreviewFrameFormat == CAMERA_PREVIEW_MODE_YUYV) {
            			mOutPixelFormat_UVC = UVCCamera.PIXEL_FORMAT_NV21;
            		}
            	}
            	// The frame callback is bound before preview starts, so the first frame already
            	// uses the resolved pixel format.
            	mUVCCamera.setFrameCallback(mIFrameCallback, mOutPixelFormat_UVC);
            	Log.i(TAG, "startPreview startPreview");
            	// Reset so the frame callback takes a new base time from the first frame of this
            	// preview.
            	mBaseRefNanoTime = 0;
            	mUVCCamera.startPreview();
            	mPreviewStarted = true;
            	// Auto white balance and auto focus are enabled on each preview start, overriding
            	// earlier calls to setAutoWhiteBlance or setAutoFocus.
            	mUVCCamera.setAutoWhiteBlance(true);
            	mUVCCamera.setAutoFocus(true);
        	}
    	}
    }

    /**
     * Clearing the frame object makes the next frame build a new one whose format code follows the
     * next start's output format.
     */
    private void stopPreview() {
    	if(mUVCCamera != null) {
    		mUVCCamera.stopPreview();
	        mPreviewStarted = false;
	        mArcVFrame = null;
    	}
    }
    
    /**
     * map libuvc error codes to USB_CAMERA_ERROR_* values
     */
    private int mapUVCErrors(int result) {
    	// Unlisted results map to USB_CAMERA_ERROR_NONE, e.g. -3 gives 0x1001 while -7 gives 0.
    	int errorID = USB_CAMERA_ERROR_NONE;
    	switch(result) {
    	// -1 is also what openCamera returns when the result text in the exception cannot be
    	// parsed.
    	case -1:
    	case -99:
    		errorID = USB_CAMERA_ERROR_UNKNOW;
    		break;
    	case -3:
    		errorID = USB_CAMERA_ERROR_ACCESS_DENIED;
    		break;
    	case -4:
    		errorID = USB_CAMERA_ERROR_DEVICE_NOTFOUND;
    		break;
    	case -10:
    		errorID = USB_CAMERA_ERROR_DEVICE_INTERRUPT;
    		break;
    	case -11:
    		errorID = USB_CAMERA_ERROR_NO_MEMORY;
    		break;
    	case -50:
    		errorID = USB_CAMERA_ERROR_DEVICE_UNSUPPORT;
    		break;
		default:
    		break;
    	}
    	return errorID;
    }
	
	/**
	 * Null or empty text and a cleared mShowKeyInfoToast both suppress the toast.
	 */
	private void showToast(String showString, boolean isLong) {
        if (showString == null || showString.isEmpty()) {
            return;
        }
        if (!mShowKeyInfoToast) {
        	return;
        }
        int showDuration = Toast.LENGTH_SHORT;
        if (isLong) {
            showDuration = Toast.LENGTH_LONG;
        }
        // One toast is reused, so a new message replaces the text and duration of the one showing.
        if (mToast == null) {
            mToast = Toast.makeText(mContext, showString, showDuration);
        } else {
            mToast.setDuration(showDuration);
            mToast.setText(showString);
        }
        mToast.show();
    }
	
	/**
	 * Writes the first len bytes of data to a fixed path, replacing any earlier file.
	 */
	private void dumpToFile(byte[] data, int len) {
		String filePathString = "/sdcard/usbcamera.yuv";
		File dFile = new File(filePathString);
		if (dFile.exists()) {
			dFile.delete();
		}
		if(!dFile.exists()) {
			try {
				dFile.createNewFile();
				FileOutputStream os = new FileOutputStream(dFile);
				// A zero or negative length leaves an empty file behind.
				if (len > 0) {
					os.write(data, 0, len);
				}
				os.flush();
				os.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
