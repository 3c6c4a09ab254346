/*
 * Defines a Binder IPC contract with three calls: send a byte array, reconnect and release, each
 * returning a boolean. Stub is the receiving side: a service subclasses it, and onTransact unpacks
 * each incoming Parcel, calls the matching method and writes the reply. Proxy is the calling side:
 * it packs the arguments behind the interface token, makes a blocking transact call and reads the
 * reply back. asInterface picks between the two, so a caller sees the same interface whether the
 * service lives in its own process or another.
 */
package com.talmerex.live_session;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ILiveSessionService extends IInterface {

    boolean sendMessage(byte[] msg) throws RemoteException;

    boolean reconnect() throws RemoteException;

    boolean release() throws RemoteException;


    abstract class Stub extends Binder implements ILiveSessionService {
        /**
         * Proxy writes this interface token and Stub checks it. Both sides must use the same
         * string, or enforceInterface throws and the call fails.
         */
        private static final String DESCRIPTOR = "com.talmerex.live_session.ILiveSessionService";
        /**
         * Transaction codes count up from FIRST_CALL_TRANSACTION and must pair one-to-one between
         * Proxy and onTransact. Renumbering only one side would route calls to the wrong method.
         */
        static final int TRANSACTION_sendMessage = (IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_reconnect = (IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_release = (IBinder.FIRST_CALL_TRANSACTION + 2);

        public Stub() {
            // Registering the descriptor lets queryLocalInterface find this object when its binder
            // is used inside the same process.
            attachInterface(this, DESCRIPTOR);
        }

        public static ILiveSessionService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            } else {
                // A non-null local interface means the binder lives in this process, so the object
                // is returned directly and calls skip parceling. Otherwise a Proxy wraps the
                // remote binder.
                IInterface iInterface = obj.queryLocalInterface(DESCRIPTOR);
                if (iInterface != null && iInterface instanceof ILiveSessionService) {
                    return (ILiveSessionService) iInterface;
                }
                return new Stub.Proxy(obj);
            }
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            boolean result = false;
            switch (code) {
                // Answers the framework's descriptor query with the interface token.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    result = true;
                    break;
                case TRANSACTION_sendMessage:
                    data.enforceInterface(DESCRIPTOR);
                    byte[] msg = data.createByteArray();
                    boolean sendResult = sendMessage(msg);
                    // The reply is an exception header followed by one int, 1 for true and 0 for
                    // false. Proxy reads them in that same order, so both sides must change
                    // together.
                    reply.writeNoException();
                    reply.writeInt(sendResult ? 1 : 0);
                    result = true;
                    break;
                case TRANSACTION_reconnect:
                    data.enforceInterface(DESCRIPTOR);
                    boolean reconnectResult = reconnect();
                    reply.writeNoException();
                    reply.writeInt(reconnectResult ? 1 : 0);
                    result = true;
                    break;
                case TRANSACTION_release:
                    data.enforceInterface(DESCRIPTOR);
                    boolean releaseResult = release();
                    reply.writeNoException();
                    reply.writeInt(releaseResult ? 1 : 0);
                    result = true;
                    break;
                default:
                    // Codes not handled here fall through to Binder's own handling.
                    result = super.onTransact(code, data, reply, flags);
            }
            return result;
        }


        private static class Proxy implements ILiveSessionService {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            public IBinder asBinder() {
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }


            @Override
            public boolean sendMessage(byte[] msg) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                boolean result = false;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeByteArray(msg);
                    // Flags 0 makes this a synchronous call that blocks until the service has
                    // written the reply.
                    mRemote.transact(TRANSACTION_sendMessage, _data, _reply, 0);
                    // Rethrows any exception the service side recorded in the reply header, before
                    // the result int is read.
                    _reply.readException();
                    int result_int = _reply.readInt();
                    result = result_int != 0;
                } finally {
                    // Both parcels come from a shared pool and are returned in finally, even when
                    // transact or readException throws.
                    _reply.recycle();
                    _data.recycle();
                }
                return result;
            }

            @Override
            public boolean reconnect() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                boolean result = false;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_reconnect, _data, _reply, 0);
                    _reply.readException();
                    int result_int = _reply.readInt();
                    result = result_int != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return result;
            }


            @Override
            public boolean release() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                boolean result = false;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_release, _data, _reply, 0);
                    _reply.readException();
                    int result_int = _reply.readInt();
                    result = result_int != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return result;
            }
        }
    }
}
