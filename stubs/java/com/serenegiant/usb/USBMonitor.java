package com.serenegiant.usb;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

/**
 * Stand-in for the UVC library's USB monitor. It sees only the devices Android's UsbManager lists,
 * so on these machines it finds none. A test attaches the stand-in device through Robolectric's
 * UsbManager shadow: ShadowUsbManager.addOrUpdateUsbDevice(device, hasPermission) before register()
 * (register reports every listed device through onAttach), or afterwards followed by a
 * UsbManager.ACTION_USB_DEVICE_ATTACHED broadcast carrying the device (DETACHED and removeUsbDevice
 * to take it away). requestPermission shows no dialog: it connects when UsbManager already grants
 * the permission and cancels otherwise. Callbacks run on the main looper.
 */
public final class USBMonitor {

    public interface OnDeviceConnectListener {
        void onAttach(UsbDevice device);

        void onDettach(UsbDevice device);

        void onConnect(UsbDevice device, UsbControlBlock ctrlBlock, boolean createNew);

        void onDisconnect(UsbDevice device, UsbControlBlock ctrlBlock);

        void onCancel(UsbDevice device);
    }

    private final Context mContext;
    private final OnDeviceConnectListener mOnDeviceConnectListener;
    private final UsbManager mUsbManager;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final HashMap<String, UsbControlBlock> mCtrlBlocks = new HashMap<String, UsbControlBlock>();
    private boolean mRegistered;
    private boolean mDestroyed;

    private final BroadcastReceiver mUsbReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
            if (device == null) {
                return;
            }
            if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(intent.getAction())) {
                mOnDeviceConnectListener.onAttach(device);
            } else if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(intent.getAction())) {
                UsbControlBlock ctrlBlock = mCtrlBlocks.remove(device.getDeviceName());
                if (ctrlBlock != null) {
                    mOnDeviceConnectListener.onDisconnect(device, ctrlBlock);
                }
                mOnDeviceConnectListener.onDettach(device);
            }
        }
    };

    public USBMonitor(Context context, OnDeviceConnectListener listener) {
        mContext = context;
        mOnDeviceConnectListener = listener;
        mUsbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
    }

    public synchronized void register() {
        if (mDestroyed) {
            throw new IllegalStateException("already destroyed");
        }
        if (mRegistered) {
            return;
        }
        IntentFilter filter = new IntentFilter(UsbManager.ACTION_USB_DEVICE_ATTACHED);
        filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
        if (Build.VERSION.SDK_INT >= 33) {
            mContext.registerReceiver(mUsbReceiver, filter, Context.RECEIVER_EXPORTED);
        } else {
            mContext.registerReceiver(mUsbReceiver, filter);
        }
        mRegistered = true;
        // The library's monitor keeps re-reading the device list on a timer and reports attaches
        // it finds; this one reads it once, so a device listed later needs an ATTACHED broadcast.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                for (UsbDevice device : mUsbManager.getDeviceList().values()) {
                    mOnDeviceConnectListener.onAttach(device);
                }
            }
        });
    }

    public synchronized void unregister() {
        if (mRegistered) {
            mContext.unregisterReceiver(mUsbReceiver);
            mRegistered = false;
            mHandler.removeCallbacksAndMessages(null);
        }
    }

    public synchronized boolean isRegistered() {
        return mRegistered;
    }

    /**
     * @return true when the permission could not be asked for
     */
    public synchronized boolean requestPermission(final UsbDevice device) {
        final boolean fail = device == null || !mRegistered;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!fail && mUsbManager.hasPermission(device)) {
                    UsbControlBlock ctrlBlock = mCtrlBlocks.get(device.getDeviceName());
                    boolean createNew = ctrlBlock == null;
                    if (createNew) {
                        ctrlBlock = new UsbControlBlock(USBMonitor.this, device);
                        mCtrlBlocks.put(device.getDeviceName(), ctrlBlock);
                    }
                    mOnDeviceConnectListener.onConnect(device, ctrlBlock, createNew);
                } else {
                    mOnDeviceConnectListener.onCancel(device);
                }
            }
        });
        return fail;
    }

    public synchronized void destroy() {
        unregister();
        mCtrlBlocks.clear();
        mDestroyed = true;
    }

    public static final class UsbControlBlock {
        private final USBMonitor mMonitor;
        private final UsbDevice mDevice;

        /**
         * The library's control block opens a UsbDeviceConnection to the device when it is made;
         * this one only keeps the monitor and device.
         */
        private UsbControlBlock(USBMonitor monitor, UsbDevice device) {
            mMonitor = monitor;
            mDevice = device;
        }

        public UsbDevice getDevice() {
            return mDevice;
        }

        boolean isAttached() {
            return !mMonitor.mDestroyed && mMonitor.mUsbManager.getDeviceList().containsKey(mDevice.getDeviceName());
        }
    }
}
