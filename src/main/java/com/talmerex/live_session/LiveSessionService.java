/*
 * Runs a TCP client inside an Android bound service and exposes it to other processes through the
 * ILiveSessionService binder. reconnect closes any current socket and opens a new one on a
 * background thread. That thread then starts ReadThread, which pulls length-prefixed messages off
 * the stream. Incoming messages and connection outcomes reach the rest of the app only as
 * broadcast Intents, never as return values. Outgoing bytes are written asynchronously on a
 * two-thread pool, and the static connection settings take effect at the next connect.
 */
package com.talmerex.live_session;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;

import com.talmerex.live_session.util.LogUtil;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.UnknownHostException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class LiveSessionService extends Service {
    private static final String TAG = LiveSessionService.class.getSimpleName();

    /**
     * Host and port are static, so a change through the setters affects every instance and is only
     * used by the next initSocket.
     */
    private static String HOST = "172.28.100.255";
    public static int PORT = 2233;

    public static final String HEART_BEAT_ACTION = "com.talmerex.action.heartbeat";
    public static final String MESSAGE_ACTION = "com.talmerex.action.message";
    public static final String HEART_CONNECT_FAIL_ACTION = "com.talmerex.action.connect.failed";
    public static final String HEART_CONNECT_SUCESS_ACTION = "com.talmerex.action.connect.sucess";

    /**
     * Connect timeout in milliseconds, 10 000 by default. connect throws if the server does not
     * accept within it.
     */
    private static int CONNECT_TIME_OUT = 10 * 1000;

    /**
     * Only a weak reference is kept here. While connected, ReadThread's run method holds the
     * socket in a local variable, which keeps it reachable.
     */
    private WeakReference<Socket> mSocket;
    private ReadThread mReadThread;

    /**
     * Heartbeat period in milliseconds. heartBeatRunnable compares it against the time since
     * sendTime, the last successful write.
     */
    public static final int HEART_BEAT_RATE = 5 * 1000;
    private long sendTime = 0;

    /**
     * Starts as LIVESESSIONSTATUS_NULL. The service reads it only in heartBeatRunnable, and
     * changes come only through setLiveSessionStatus.
     */
    private int mLiveSessionStatus =  LiveSessionTypes.LIVESESSIONSTATUS_NULL;

    public ExecutorService sendThreadPool = Executors.newFixedThreadPool(2);

    public LiveSessionService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Every client receives the same stub, so all bound clients share one socket.
        return iLiveSessionService;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }


    @Override
    public void onDestroy() {
        // Closing the socket first means any send still queued in the pool finds it closed and
        // skips the write. shutdown lets those tasks finish but accepts no new ones.
        resetSocket();
        sendThreadPool.shutdown();
        super.onDestroy();
    }

    public static void setHost(String host) {
        HOST = host;
    }

    public static String getHost() {
        return HOST;
    }

    public static void setPort(int port) {
        PORT = port;
    }

    public static int getPort() {
        return PORT;
    }

    public static int getConnectTimeOut() {
        return CONNECT_TIME_OUT;
    }

    public static void setConnectTimeOut(int connectTimeOut) {
        CONNECT_TIME_OUT = connectTimeOut;
    }

    /**
     * Binder calls arrive here on binder threads and forward to the service methods. Each one
     * returns true without waiting for the network outcome.
     */
    private ILiveSessionService.Stub iLiveSessionService = new ILiveSessionService.Stub() {

        @Override
        public boolean sendMessage(byte[] msg) throws RemoteException {
            return sendMsg(msg);
        }

        @Override
        public boolean reconnect() throws RemoteException {
            return reConnetSocket();
        }

        @Override
        public boolean release() throws RemoteException {
            return resetSocket();
        }

    };

    /**
     * Returns true as soon as the write is queued, and the result of the write is never reported.
     * A null or collected reference, or a closed socket, drops the message silently, and an
     * exception is only printed.
     */
    public boolean sendMsg(final byte[] msg) {
        Runnable sendRunnable = new Runnable() {
            @Override
            public void run() {
                if(mSocket != null && mSocket.get() != null){
                    Socket soc = mSocket.get();
                    try {
                        if (!soc.isClosed() && !soc.isOutputShutdown()) {
                            OutputStream os = soc.getOutputStream();
                            os.write(msg);
                            os.flush();
                            // Set only after flush succeeds, so a failed write leaves the
                            // heartbeat timing unchanged.
                            sendTime = System.currentTimeMillis();
                            LogUtil.i(TAG,"sendMsg: 发送成功的时间："+ sendTime);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }
        };
        this.sendThreadPool.execute(sendRunnable);
        return true;
    }

    private void initSocket() throws UnknownHostException, IOException {
        Socket socket = new Socket();
        SocketAddress socketAddress = new InetSocketAddress(HOST, PORT);
        // Blocks for up to CONNECT_TIME_OUT. On failure it throws before any field is set, so the
        // previous mSocket reference stays and no success broadcast is sent.
        socket.connect(socketAddress, CONNECT_TIME_OUT);
        mSocket = new WeakReference<>(socket);
        mReadThread = new ReadThread(socket);
        mReadThread.start();
        // Sent only after the reader has started, so MESSAGE_ACTION broadcasts can follow it.
        Intent intent = new Intent(HEART_CONNECT_SUCESS_ACTION);
        this.sendBroadcast(intent);
        LogUtil.d(TAG, "initSocket  HOST = "+HOST + "; PORT =  "+ PORT);
    }


    private Handler mHandler = new Handler();

    private Runnable heartBeatRunnable = new Runnable() {

        @Override
        public void run() {
            // Acts only while the status is CONNECTTED. Once the status changes, the runnable
            // stops reposting itself.
            if (mLiveSessionStatus == LiveSessionTypes.LIVESESSIONSTATUS_CONNECTTED) {
                if(System.currentTimeMillis() - sendTime >= HEART_BEAT_RATE){
                    boolean isSuccess = true;
                    if (!isSuccess) {
                        mHandler.removeCallbacks(heartBeatRunnable);
                        mReadThread.release();
                        releaseLastSocket(mSocket);
                        new InitSocketThread().start();
                    }
                }
                // Reposts itself every HEART_BEAT_RATE milliseconds on the handler's thread.
                mHandler.postDelayed(this, HEART_BEAT_RATE);
            }
        }
    };

    /**
     * Reads frames made of a 4-byte big-endian length followed by that many bytes. Each payload is
     * broadcast as a MESSAGE_ACTION Intent with a string extra named message.
     */
    public class ReadThread extends Thread {
        private WeakReference<Socket> mWeakSocket;
        /**
         * release clears this flag to stop the loop. resetSocket also reads it to decide whether
         * the thread still needs releasing.
         */
        private boolean isStart = true;

        public ReadThread(Socket socket) {
            mWeakSocket = new WeakReference<>(socket);
        }

        public void release() {
            isStart = false;
            // Closing the socket also unblocks a read that is waiting, which then throws or
            // returns -1 and ends the loop.
            releaseLastSocket(mWeakSocket);
        }

        @SuppressLint("NewApi")
        @Override
        public void run() {
            super.run();
            Socket socket = mWeakSocket.get();
            if (null != socket) {
                try {
                    DataInputStream is = new DataInputStream(socket.getInputStream());
                    byte[] buffer = new byte[1024 * 4];
                    int length = 0;
                    while (!socket.isClosed() && !socket.isInputShutdown()
                            && isStart && ((length = is.read(buffer, 0, 4)) != -1)) {

                        // the first four bytes hold the big-endian payload length; one read may
                        // hold part of a message or more than one
                        is.readFully(buffer, length, 4 - length);
                        // Example: header bytes 00 00 01 02 give (1 << 8) | 2 = 258, so the next
                        // 258 bytes form one message.
                        int stringLen = (buffer[3] & 0xff) | ((buffer[2] & 0xff) << 8) | ((buffer[1] & 0xff) << 16) | ((buffer[0] & 0xff) << 24);
                        LogUtil.i(TAG,"收到服务器发送来的消息 length："+ stringLen);
                        // A negative length reads no payload. This happens when the top bit of the
                        // first header byte is set.
                        if (stringLen >= 0) {
                            byte[] payload = new byte[stringLen];
                            is.readFully(payload);
                            // Decodes with the platform default charset and trims surrounding
                            // whitespace. A zero length yields an empty message that is still
                            // broadcast.
                            String message = new String(payload).trim();
                            LogUtil.i(TAG,"收到服务器发送来的消息："+ message);
                            Intent intent = new Intent(MESSAGE_ACTION);
                            intent.putExtra("message", message);
                            sendBroadcast(intent);
                        }
                    }
                    LogUtil.i(TAG,"收到服务器发送来的消息出错："
                            + "socket.isClosed() = "+ socket.isClosed()
                            + "; socket.isInputShutdown() = "+ socket.isInputShutdown()
                            + "; isStart = "+ isStart
                            + "; length = "+ length);
                    // Sent whenever the loop ends without an exception, whether through end of
                    // stream, a closed socket or release. An IOException skips this broadcast.
                    Intent intent = new Intent(HEART_CONNECT_FAIL_ACTION);
                    sendBroadcast(intent);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // Closes the socket whether the loop ended normally or through an IOException.
                releaseLastSocket(mWeakSocket);
            }
        }
    }

    /**
     * Connecting on its own thread keeps the caller from blocking for up to the connect timeout.
     * Failures are only printed, and no broadcast is sent for them.
     */
    class InitSocketThread extends Thread {
        @Override
        public void run() {
            super.run();
            try {
                initSocket();
            } catch (UnknownHostException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Tears down the old connection first, so its reader and socket are closed before a new one
     * opens. The returned true only means the attempt has started.
     */
    private boolean reConnetSocket() {
        resetSocket();
        new InitSocketThread().start();
        LogUtil.d(TAG, "reConnetSocket start !");
        return true;
    }

    private boolean resetSocket() {
        mHandler.removeCallbacks(heartBeatRunnable);
        // Skips release when the reader has already been released. The socket close below covers
        // both cases.
        if(mReadThread != null && mReadThread.isStart){
            mReadThread.release();
        }
        releaseLastSocket(mSocket);
        return true;
    }

    private void releaseLastSocket(WeakReference<Socket> socketRef) {
        // Accepts a null reference, a collected socket or one that is already closed, so it can be
        // called repeatedly.
        if (socketRef != null) {
            Socket sk = socketRef.get();
            try {
                if (sk != null && !sk.isClosed()) {
                    sk.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public int getLiveSessionStatus() {
        return mLiveSessionStatus;
    }

    public void setLiveSessionStatus(int liveSessionStatus) {
        this.mLiveSessionStatus = liveSessionStatus;
    }

}
