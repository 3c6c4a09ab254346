/*
 * Manages one client's connection to a live-room message server and its voice-chat tasks. Room
 * traffic goes through a bound LiveSessionService: outbound JSON is sent over its binder, or held
 * in a queue until the binder and socket are up, and inbound events come back as local broadcasts.
 * mReceiver parses those broadcasts and forwards them to a single LiveSessionInterface listener.
 * Voice-chat tasks (create, join, leave, kick off, close) are separate signed HTTP requests whose
 * results reach the same listener asynchronously. Callers must use start() before entering a room,
 * and stop() tears down the heartbeat, receiver, binding and HTTP client in that order.
 */
package com.talmerex.live_session;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.talmerex.live_session.httprequest.BaseHttpRequest;
import com.talmerex.live_session.httprequest.CloseLiveChatRequest;
import com.talmerex.live_session.httprequest.CreateAgoraLiveChatRequest;
import com.talmerex.live_session.httprequest.CreateLiveChatRequest;
import com.talmerex.live_session.httprequest.HttpResponeCode;
import com.talmerex.live_session.httprequest.JoinLiveChatRequest;
import com.talmerex.live_session.httprequest.LeaveLiveChatRequest;
import com.talmerex.live_session.model.AgoraLiveChatInfo;
import com.talmerex.live_session.model.BaseNotice;
import com.talmerex.live_session.model.CloseLiveChatInfo;
import com.talmerex.live_session.model.CreateAgoraLiveChatInfo;
import com.talmerex.live_session.model.CreateLiveChatBaseInfo;
import com.talmerex.live_session.model.CreateLiveChatInfo;
import com.talmerex.live_session.model.JoinLiveChatInfo;
import com.talmerex.live_session.model.LeaveLiveChatInfo;
import com.talmerex.live_session.model.LiveBroadcastEnd;
import com.talmerex.live_session.model.LiveChatMember;
import com.talmerex.live_session.model.LiveChatNotice;
import com.talmerex.live_session.model.MessageAlert;
import com.talmerex.live_session.model.SystemNotice;
import com.talmerex.live_session.util.EncryptUtil;
import com.talmerex.live_session.util.JsonUtil;
import com.talmerex.live_session.util.LogUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shared singleton reached through getInstance; the constructor stays public but throws
 * SecurityException when the expiry check fails.
 */
public class LiveSession {

    private static final String TAG = LiveSession.class.getSimpleName();

    /**
     * Created lazily by getInstance(Context); stays null until that overload has run once.
     */
    private static LiveSession mLiveSession = null;

    /**
     * Used to register the receiver, bind the service and build the service intent.
     */
    private Context mContext = null;

    private String mServerAddress = "172.28.100.255";
    /**
     * Pushed to LiveSessionService in start(), so changing it afterwards has no effect until the
     * next stop()/start() cycle.
     */
    private int mServerPort = 2233;

    /**
     * Handed to LiveSessionService.setConnectTimeOut in start(); this class applies no unit or
     * limit to it.
     */
    private int mConnectTimeout = 10000;

    /**
     * Time of the last outbound message of any kind. The heartbeat loop compares against it, so an
     * enter, leave or queued send also postpones the next heartbeat.
     */
    private long sendTime = 0;

    public int mAction = 0;
    /**
     * Session identity filled by setParams and packed into the enter and leave room messages; a
     * null value is passed through as null.
     */
    private int mType = 0;
    private String mId = null;
    private String mUserId = null;
    public String mAccessKey = null;
    private String mAccessSecret = null;

    /**
     * Built once in the constructor and reused by every bindService call in start().
     */
    private Intent mServiceIntent = null;
    /**
     * Binder proxy to the service: null until onServiceConnected and set back to null on
     * onServiceDisconnected. Every use is guarded by a null check or by a branch that queues the
     * message instead.
     */
    private ILiveSessionService mILiveSessionService = null;
    /**
     * The one listener for room events and voice-chat results; a later setLiveSessionInterface
     * call replaces it.
     */
    private LiveSessionInterface mLiveSessionInterface = null;
    /**
     * Starts as LIVESESSIONSTATUS_NULL. Only enter-room responses set it to connected, while
     * failed enter or leave responses set it to disconnected. The heartbeat loop runs only while
     * it is connected.
     */
    private int mLiveSessionStatus = LiveSessionTypes.LIVESESSIONSTATUS_NULL;

    /**
     * True only after a connect-success broadcast. It is cleared on connect failure and at the
     * start of each enter or leave, which decides whether enterLiveRoom sends at once or queues.
     */
    private boolean mIsConnectSocket = false;
    /**
     * Set by leaveLiveRoom and cleared by enterLiveRoom or a queued reconnect, so a socket failure
     * caused by leaving does not start the retry loop.
     */
    private boolean mIsLeavingRoom = false;
    /**
     * Guards start() and stop() so that repeated calls neither register the receiver nor bind
     * twice.
     */
    private boolean mIsServiceStarted = false;

    /**
     * Not changed anywhere in this class, so the retry loop in the connect-failure handler is
     * always entered.
     */
    private boolean mbNeedReConnetServer = true;
    /**
     * Counts reconnect attempts in one connect-failure episode. It is reset to 0 on success and
     * after giving up, so each failure broadcast gets up to RETRY_COUNT_MAX attempts.
     */
    private int mRetryCount = 0;
    private int RETRY_COUNT_MAX = 3;

    /**
     * FIFO queue of encoded messages waiting for a binder or a connected socket. It is drained
     * from index 0 both when the service connects and on a connect-success broadcast.
     */
    private ArrayList<byte[]> mSendMessageList = new ArrayList<byte[]>();

    /**
     * Created lazily by getHttpClient or start(), and set back to null by shutdownHttpClient so
     * that the next start() builds a fresh one.
     */
    private HttpClient mHttpClient = null;

    /**
     * Receives the binder asynchronously after bindService in start(); messages queued before this
     * point are flushed here.
     */
    private ServiceConnection conn = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.w(TAG, "ServiceConnection : onServiceDisconnected");
            // Clearing the proxy makes later sends take their null branches instead of calling a
            // dead binder.
            mILiveSessionService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.w(TAG, "ServiceConnection : onServiceConnected mSendMessageList.size = " + mSendMessageList.size());

            // Converts the raw IBinder into the AIDL proxy so that reconnect and sendMessage can
            // be called on it.
            mILiveSessionService = ILiveSessionService.Stub.asInterface(service);

            // When messages waited for the binder, the flags are reset and a reconnect is
            // requested first, so the socket is (re)opened for the enter message being flushed.
            if (mSendMessageList.size() > 0) {
                try {
                    mIsConnectSocket = false;
                    mIsLeavingRoom = false;
                    mILiveSessionService.reconnect();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Each message is removed after its send attempt whether or not it threw, so a failing
            // message is dropped rather than retried. For example, with two queued messages the
            // loop runs twice and leaves the list empty.
            while (mSendMessageList.size() > 0) {
                byte[] message = mSendMessageList.get(0);
                try {
                    // Stamping sendTime here delays the next heartbeat, because the flushed
                    // message already counts as traffic.
                    sendTime = System.currentTimeMillis();
                    if (mILiveSessionService != null) {
                        mILiveSessionService.sendMessage(message);
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                mSendMessageList.remove(0);
            }
        }
    };
    /**
     * Created with the no-argument constructor, so it posts to the Looper of the thread that
     * constructed this object; heartbeat runs happen there.
     */
    private Handler mHandler = new Handler();
    /**
     * Self-rescheduling heartbeat loop, started on a successful enter-room response and removed in
     * stop().
     */
    private Runnable heartBeatRunnable = new Runnable() {

        @Override
        public void run() {
            // When the status is no longer connected the runnable returns without reposting
            // itself, which ends the loop until the next successful enter.
            if (mLiveSessionStatus == LiveSessionTypes.LIVESESSIONSTATUS_CONNECTTED) {// 进入直播间
                // A heartbeat is sent only if nothing went out for a full HEART_BEAT_RATE. For
                // example, if an enter message went out half a period ago, this tick sends nothing
                // and only reschedules.
                if (System.currentTimeMillis() - sendTime >= LiveSessionService.HEART_BEAT_RATE) {
                    boolean isSuccess = heartbeat();
                    // A failed heartbeat send (no binder, remote error or false from the service)
                    // triggers a reconnect request, but the loop keeps running.
                    if (!isSuccess) {
                        try {
                            Log.w(TAG, "heartBeatRunnable : mILiveSessionService.reconnect() !");
                            if (mILiveSessionService != null) {
                                mILiveSessionService.reconnect();
                            }
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    }
                }
                // The next check always runs one full HEART_BEAT_RATE later, so a heartbeat can go
                // out up to almost two periods after the last message.
                mHandler.postDelayed(this, LiveSessionService.HEART_BEAT_RATE);
            }
        }
    };

    /**
     * Handles the four actions registered in registerReceiver: server messages, heartbeats,
     * connect failure and connect success.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            LogUtil.d(TAG, "mLiveSessionInterface = " + mLiveSessionInterface);

            // Server messages arrive as a JSON string in the "message" extra and are routed by the
            // action field of the parsed notice.
            if (action.equals(LiveSessionService.MESSAGE_ACTION)) {
                String strResult = intent.getStringExtra("message");

                // The generic parse is read only for mAction, mResCode and mResMsg; message types
                // that carry more fields are parsed again with a specific JsonUtil method.
                BaseNotice baseResult = JsonUtil.parseMessage(strResult);

                switch (baseResult.mAction) {
                    case LiveSessionTypes.MESSAGETYPE_ENTERROOM:
                        // An enter-room response decides the room status: a non-success code marks
                        // the room disconnected, and success marks it connected and starts the
                        // heartbeat loop.
                        if (baseResult.mResCode != LiveSessionTypes.SUCCESS) {//进入房间失败
                            mLiveSessionStatus = LiveSessionTypes.LIVESESSIONSTATUS_DISCONNECTTED;
                        } else {//进入房间成功
                            // The heartbeat runnable checks this status, so the status is set
                            // before the runnable is posted.
                            mLiveSessionStatus = LiveSessionTypes.LIVESESSIONSTATUS_CONNECTTED;
                            // 加入房间成功！开始心跳
                            mHandler.post(heartBeatRunnable);
                        }
                        // The listener is told the server's message on both success and failure;
                        // it has to tell them apart from that text, because the code is not passed
                        // on.
                        if (baseResult != null && mLiveSessionInterface != null) {
                            mLiveSessionInterface.enterLiveRoomWithReason(baseResult.mResMsg);
                        }
                        break;

                    case LiveSessionTypes.MESSAGETYPE_LEAVEROOM:// 离开直播间响应
                        // A failed leave marks the room disconnected, while a successful leave
                        // leaves mLiveSessionStatus unchanged.
                        if (baseResult.mResCode != LiveSessionTypes.SUCCESS) {
                            mLiveSessionStatus = LiveSessionTypes.LIVESESSIONSTATUS_DISCONNECTTED;
                        }

                        if (baseResult != null && mLiveSessionInterface != null) {
                            mLiveSessionInterface.leaveLiveRoomWithReason(baseResult.mResMsg);
                        }
                        break;
                    case LiveSessionTypes.MESSAGETYPE_MESSSAGE_ALERT: {// 消息提醒
                        // The alert is repackaged into a map with the keys action, type, message,
                        // userId and amount before it is handed to the listener.
                        MessageAlert messageAlert = JsonUtil.parseMessageAlert(strResult);
                        HashMap<String, Object> info = new HashMap<String, Object>();
                        info.put("action", messageAlert.mAction);
                        info.put("type", messageAlert.mType);
                        info.put("message", messageAlert.mResMsg);
                        info.put("userId", messageAlert.mUserId);
                        info.put("amount", messageAlert.mAmount);

                        if (messageAlert != null && mLiveSessionInterface != null) {
                            // 回调消息提醒
                            mLiveSessionInterface.notificationsSentWithInfo(info);
                        }

                    }
                    break;
                    case LiveSessionTypes.MESSAGETYPE_BROADCAST_ENDED: {// 直播结束
                        // Forwards the end-of-broadcast message together with its end type;
                        // nothing in this class's state changes.
                        LiveBroadcastEnd liveBroadcaseEnd = JsonUtil.parseLiveBroadcastEnd(strResult);
                        if (liveBroadcaseEnd != null && mLiveSessionInterface != null) {
                            // 回调直播结束
                            mLiveSessionInterface.liveBroadcastEndedWithReason(
                                    liveBroadcaseEnd.mResMsg, liveBroadcaseEnd.mEndType);
                        }
                    }
                    break;
                    case LiveSessionTypes.MESSAGETYPE_SYSTEM_NOTICE: {// 系统消息
                        // Only the message text of a system notice reaches the listener.
                        SystemNotice systemNotice = JsonUtil.parseSystemNotice(strResult);

                        if (systemNotice != null && mLiveSessionInterface != null) {
                            // 回调系统消息
                            mLiveSessionInterface.systemNoticeSentWithMessage(systemNotice.mResMsg);
                        }
                    }
                    break;
                    case LiveSessionTypes.MESSAGETYPE_LIVECHAT: {// 语音任务消息通知
                        // Voice-chat notices are parsed separately and dispatched on mType 0 to 4;
                        // any other type value is ignored silently.
                        LiveChatNotice liveChatNotice = JsonUtil.parseLiveChatNotice(strResult);

                        switch (liveChatNotice.mType) {
                            case 0:// 加入语音任务消息通知
                                // For a join notice, the same JoinLiveChatInfo used by the HTTP
                                // join path is filled, so the listener receives one shape from
                                // both sources.
                                JoinLiveChatInfo joinLiveChatInfo = new JoinLiveChatInfo();

                                joinLiveChatInfo.code = liveChatNotice.mResCode;
                                joinLiveChatInfo.message = liveChatNotice.mResMsg;
                                joinLiveChatInfo.address = liveChatNotice.mAddress;
                                joinLiveChatInfo.result = liveChatNotice.mMembers;
                                joinLiveChatInfo.channelId = liveChatNotice.mChannelId;
                                joinLiveChatInfo.livechatId = liveChatNotice.mLiveChatId;


                                if (liveChatNotice != null && mLiveSessionInterface != null) {
                                    mLiveSessionInterface.joinLiveChatWithReason(
                                            liveChatNotice.mResCode,
                                            liveChatNotice.mResMsg,
                                            joinLiveChatInfo);
                                }
                                break;
                            // Leave, kick-off and close notices pass the member list straight
                            // through instead of a wrapped info object.
                            case 1:// 离开语音任务消息通知
                                if (liveChatNotice != null && mLiveSessionInterface != null) {
                                    mLiveSessionInterface.leaveLiveChatWithReason(
                                            liveChatNotice.mResCode,
                                            liveChatNotice.mResMsg,
                                            liveChatNotice.mMembers);
                                }
                                break;
                            // The server-pushed kick notice goes to the same callback that
                            // kickOffLiveChat's HTTP result uses.
                            case 2:// 踢人消息通知
                                if (liveChatNotice != null && mLiveSessionInterface != null) {
                                    mLiveSessionInterface.kickOffLiveChatWithReason(
                                            liveChatNotice.mResCode,
                                            liveChatNotice.mResMsg,
                                            liveChatNotice.mMembers);
                                }
                                break;
                            // A close notice reaches endLiveChatWithReason, the callback that
                            // closeLiveChat's HTTP result also uses.
                            case 3:// 关闭任务
                                if (liveChatNotice != null && mLiveSessionInterface != null) {
                                    mLiveSessionInterface.endLiveChatWithReason(
                                            liveChatNotice.mResCode,
                                            liveChatNotice.mResMsg,
                                            liveChatNotice.mMembers);
                                }
                                break;
                            // Reports the new service address that the voice-chat task should use;
                            // this class does not act on it itself.
                            case 4:// 语音任务的服务地址已变更
                                if (liveChatNotice != null && mLiveSessionInterface != null) {
                                    mLiveSessionInterface.liveChatServiceChanged(
                                            liveChatNotice.mResCode,
                                            liveChatNotice.mResMsg,
                                            liveChatNotice.mAddress);
                                }
                                break;
                        }
                    }
                    break;
                }
            } else if (action.equals(LiveSessionService.HEART_BEAT_ACTION)) {
                // 心跳广播无需处理
            } else if (action.equals(LiveSessionService.HEART_CONNECT_FAIL_ACTION)) {//webSocket连接失败

                // Socket failures while leaving are expected, so they neither retry nor report
                // lost connection.
                if (mIsLeavingRoom) {
                    return;
                }

                if (mbNeedReConnetServer) {//需要重连服务器，最多重连RETRY_COUNT_MAX次
                    // Tries at most RETRY_COUNT_MAX reconnects within this single broadcast. For
                    // example, three failed heartbeats take mRetryCount from 0 to 3 and the loop
                    // ends; a success on the second try resets it to 0 and returns.
                    while (mRetryCount < RETRY_COUNT_MAX) {
                        try {
                            Log.w(TAG, "OnReceive : HEART_CONNECT_FAIL_ACTION  mILiveSessionService.reconnect();!");
                            if (mILiveSessionService != null) {
                                mILiveSessionService.reconnect();
                            }

                            // The heartbeat result stands for whether the reconnect worked; it is
                            // true only if the service accepted the send.
                            if (heartbeat()) {
                                mRetryCount = 0;
                                return;
                            } else {
                                mRetryCount++;
                            }
                        } catch (RemoteException e) {
                            e.printStackTrace();
                            mRetryCount++;
                        }
                    }
                }

                // Reached only after every retry failed; the listener hears of the loss once per
                // failure broadcast.
                if (mLiveSessionInterface != null) {
                    mLiveSessionInterface.lostConnectionToServer();
                }

                // Resetting here gives the next failure broadcast a fresh set of attempts.
                mRetryCount = 0;

                mIsConnectSocket = false;
            } else if (action.equals(LiveSessionService.HEART_CONNECT_SUCESS_ACTION)) {
                // A connected socket lets the queued messages go out at once, in the order they
                // were added, each removed whether or not its send threw.
                mIsConnectSocket = true;
                while (mSendMessageList.size() > 0) {
                    byte[] message = mSendMessageList.get(0);
                    try {
                        sendTime = System.currentTimeMillis();
                        if (mILiveSessionService != null) {
                            mILiveSessionService.sendMessage(message);
                        }
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                    mSendMessageList.remove(0);
                }
            }
        }
    };

    /**
     * Runs the expiry check before touching any state, so a rejected construction leaves nothing
     * registered or allocated.
     */
    public LiveSession(Context context) {
        boolean bHasAuthority = checkAuthority();

        if (!bHasAuthority) {
            throw new SecurityException("TalmeRex: your license has already expired! please contact us for renewing!");
        }

        mContext = context;

        // Prepares shared HTTP request state before any voice-chat request can be executed.
        BaseHttpRequest.initBaseHttpRequest();

        // Builds the pooled client eagerly; start() builds it again only if stop() has shut it
        // down.
        getHttpClient();

        // The intent names LiveSessionService explicitly, so bindService targets that class
        // directly.
        mServiceIntent = new Intent(mContext, LiveSessionService.class);

        checkOpenLog();
    }

    /**
     * Builds an Apache HttpClient for HTTP/1.1 in UTF-8 over a thread-safe connection pool, with
     * plain and TLS sockets.
     */
    private HttpClient createHttpClient() {

        // Sets up the http part of the service.
        final int CONNECTION_TIMEOUT = 10 * 1000;
        final int SO_TIMEOUT = 10 * 1000;
        // Connect and read each wait up to 10 s, and waiting for a free pooled connection is
        // capped at 5 s.
        final int CONNECTION_MANAGER_TIMEOUT = 5 * 1000;

        final HttpParams httpParams = new BasicHttpParams();

        HttpProtocolParams.setVersion(httpParams, HttpVersion.HTTP_1_1);
        HttpProtocolParams.setContentCharset(httpParams, "UTF-8");
        // With expect-continue on, request bodies are sent only after the server answers the
        // initial headers.
        HttpProtocolParams.setUseExpectContinue(httpParams, true);

        ConnManagerParams.setTimeout(httpParams, CONNECTION_MANAGER_TIMEOUT);

        HttpConnectionParams.setConnectionTimeout(httpParams, CONNECTION_TIMEOUT);
        HttpConnectionParams.setSoTimeout(httpParams, SO_TIMEOUT);

        final SchemeRegistry supportedSchemes = new SchemeRegistry();

        // Register the "http" and "https" protocol scheme, they are
        // required by the default operator to look up socket factories.
        supportedSchemes.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
        // Ports 80 and 443 are the defaults used when a URL gives no explicit port.
        supportedSchemes.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));

        // A thread-safe manager lets concurrent requests on the request pool share this one
        // client.
        final ClientConnectionManager cm = new ThreadSafeClientConnManager(httpParams, supportedSchemes);

        HttpClient client = new DefaultHttpClient(cm, httpParams);

        return client;
    }

    /**
     * Shutting down the manager closes pooled connections. Nulling the field makes getHttpClient
     * create a new client on its next call.
     */
    private void shutdownHttpClient() {
        if (mHttpClient != null && mHttpClient.getConnectionManager() != null) {
            mHttpClient.getConnectionManager().shutdown();
            mHttpClient = null;
        }
    }

    /**
     * Lazily creates the client and then returns the same instance until shutdownHttpClient runs.
     */
    public HttpClient getHttpClient() {
        if (mHttpClient == null) {
            mHttpClient = createHttpClient();
        }

        return mHttpClient;
    }

    /**
     * 获取LiveSession单例
     *
     * @param context 上下文
     */
    public static LiveSession getInstance(Context context) {
        // Only the first call's context is used; later calls return the existing instance and
        // ignore their argument.
        if (mLiveSession == null) {
            mLiveSession = new LiveSession(context);
        }

        LogUtil.d(TAG, "mLiveSession = " + mLiveSession);

        return mLiveSession;
    }

    /**
     * 获取LiveSession单例
     */
    public static LiveSession getInstance() {

        // Returns null if getInstance(Context) has not been called yet.
        LogUtil.d(TAG, "mLiveSession = " + mLiveSession);

        return mLiveSession;
    }

    /**
     * Returns true when expiry is disabled in LessionCustomCfg or when the current time is before
     * the configured expiry date.
     */
    @SuppressLint("SimpleDateFormat")
    private boolean checkAuthority() {
        //1.确定授权状态
        boolean bNotExpire = false;

        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");//设置日期格式
        // With expiry switched off, the date fields are never read.
        if (!LessionCustomCfg.bExpires) {
            bNotExpire = true;
        } else {
            try {
                // iExpireDate is an eight-digit integer split by arithmetic: dividing by 10000
                // gives the leading four digits (year), (value / 100) % 100 the middle two
                // (month), and value % 100 the last two (day), joined with dashes for the
                // yyyy-MM-dd parser.
                Date nextDate = df.parse(String.valueOf(LessionCustomCfg.iExpireDate / 10000) + "-" + (LessionCustomCfg.iExpireDate / 100) % 100 + "-" + LessionCustomCfg.iExpireDate % 100);
                Date curDate = new Date(System.currentTimeMillis());
                // The parsed date is midnight at its start, so access ends when that day begins.
                bNotExpire = curDate.before(nextDate);

                if (bNotExpire) {
                    Log.d(TAG, "have authority");
                } else {
                    Log.d(TAG, "did not  have authority");
                }
            } catch (ParseException e) {
                // A date that cannot be parsed leaves bNotExpire false, so the constructor throws.
                e.printStackTrace();
            }
        }

        return bNotExpire;
    }

    /**
     * 注册广播接收器
     */
    private void registerReceiver() {
        // The filter covers exactly the four actions handled in mReceiver.onReceive.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(LiveSessionService.HEART_BEAT_ACTION);
        intentFilter.addAction(LiveSessionService.MESSAGE_ACTION);
        intentFilter.addAction(LiveSessionService.HEART_CONNECT_SUCESS_ACTION);
        intentFilter.addAction(LiveSessionService.HEART_CONNECT_FAIL_ACTION);


        // On API 33 and later the receiver is registered with RECEIVER_NOT_EXPORTED, so only this
        // app's broadcasts reach it. Older releases do not have that flag and use the two-argument
        // form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            mContext.registerReceiver(mReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            mContext.registerReceiver(mReceiver, intentFilter);
        }
    }

    /**
     * 反注册广播接收器
     */
    private void unRegisterReceiver() {
        // unregisterReceiver throws IllegalArgumentException if the receiver is not registered;
        // catching it lets stop() continue with the rest of its teardown.
        try {
            mContext.unregisterReceiver(mReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The listener is read whenever an event is delivered, so it can be swapped at any time.
     */
    public void setLiveSessionInterface(LiveSessionInterface liveSessionInterface) {
        mLiveSessionInterface = liveSessionInterface;
    }

    /**
     * 设置服务器地址
     *
     * @param serverAddress
     */
    public void setServerAddress(String serverAddress) {
        // Read only in start(), so the new value applies from the next start().
        mServerAddress = serverAddress;
    }

    /**
     * 设置服务器端口
     *
     * @param serverPort
     */
    public void setServerPort(int serverPort) {
        // Like the address, this applies only when start() next pushes it to the service.
        mServerPort = serverPort;
    }

    /**
     * 设置连接服务器的超时时间
     *
     * @param connectTimeout
     */
    public void setConnectTimeout(int connectTimeout) {
        // Applied on the next start() through LiveSessionService.setConnectTimeOut.
        mConnectTimeout = connectTimeout;
    }

    /**
     * @param info
     *        type
     *        id
     *        accessKey
     *        accessSecret
     *        userId
     */
    public void setParams(HashMap<String, Object> info) {
        // Each key sits in its own try block, so one bad value never prevents the others from
        // being read. Absent keys leave their fields unchanged.
        try {
            if (info.containsKey("type")) {
                // A null "type" becomes parseInt(""), which throws NumberFormatException; it is
                // caught and mType keeps its previous value. A non-numeric string does the same.
                mType = Integer.parseInt(info.get("type") == null ? "" : info.get(
                        "type").toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            if (info.containsKey("id")) {
                // A key present with a null value throws NullPointerException on toString; it is
                // caught and the field stays as it was.
                mId = info.get("id").toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            if (info.containsKey("accessKey")) {
                mAccessKey = info.get("accessKey").toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            if (info.containsKey("accessSecret")) {
                mAccessSecret = info.get("accessSecret").toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            if (info.containsKey("userId")) {
                mUserId = info.get("userId").toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 开始连接服务器 连接状态的监控
     */
    public void start() {
        // Registers the receiver before binding, so broadcasts from the newly bound service are
        // not missed. Does nothing if already started.
        if (!mIsServiceStarted) {
            // Register broadcast
            registerReceiver();

            // Host, port and timeout are given to the service through static setters just before
            // it is bound.
            LiveSessionService.setHost(mServerAddress);
            LiveSessionService.setPort(mServerPort);
            LiveSessionService.setConnectTimeOut(mConnectTimeout);
            // Bind service
            mContext.bindService(mServiceIntent, conn, Context.BIND_AUTO_CREATE);

            // Recreates the client after a previous stop() has shut it down.
            if (mHttpClient == null) {
                mHttpClient = createHttpClient();
            }

            LogUtil.d(TAG, "start");

            // Set last, after registration and binding have been requested.
            mIsServiceStarted = true;
        }
    }

    /**
     * 断开服务器的连接
     */
    public void stop() {
        // Does nothing unless start() ran. Teardown stops the heartbeat first, so it cannot fire
        // into a released service.
        if (mIsServiceStarted) {

            mHandler.removeMessages(5000);
            // Removes any pending heartbeat post; the loop otherwise keeps reposting itself while
            // the room is connected.
            mHandler.removeCallbacks(heartBeatRunnable);

            // Unregister broadcast, release and unbind service
            unRegisterReceiver();

            try {
                if (mILiveSessionService != null) {
                    // Asks the service to release its resources before the binding is dropped.
                    mILiveSessionService.release();
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }

            try {
                // unbindService does not invoke onServiceDisconnected, so mILiveSessionService
                // keeps its last value after this call.
                mContext.unbindService(conn);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Closes pooled HTTP connections; voice-chat requests made after stop() and before the
            // next start() go through getHttpClient's lazy path.
            shutdownHttpClient();

            LogUtil.d(TAG, "stop");

            mIsServiceStarted = false;
        }
    }

    /**
     * 进入房间
     *
     * @return 消息是否已发送
     */
    public boolean enterLiveRoom() {
        // Returns true only when the message was sent directly and the service reported success; a
        // queued message returns false even though it will be sent later.
        boolean result = false;

        // Before the binder arrives the message is only queued, and onServiceConnected later
        // reconnects and flushes it.
        if (mILiveSessionService == null) {
            LogUtil.e(TAG, "enterLiveRoom mILiveSessionService = " + mILiveSessionService + "!");

            byte[] message = JsonUtil.getEnterLiveRoomJson(mId, mUserId, mType, mAccessKey, mAccessSecret);
            mSendMessageList.add(message);
        } else {
            try {
                // Clearing both flags before reconnecting means that a later socket failure is
                // retried, and that a success broadcast will flush the queue.
                mIsConnectSocket = false;
                mIsLeavingRoom = false;
                mILiveSessionService.reconnect();
                LogUtil.i(TAG, "enterLiveRoom reconnect !");
            } catch (Exception e) {
                e.printStackTrace();

                LogUtil.e(TAG, "enterLiveRoom reconnect error :  " + e.toString() + "!");
            }
            // The message is built from the fields set by setParams at the moment of this call,
            // not at flush time.
            byte[] message = JsonUtil.getEnterLiveRoomJson(mId, mUserId, mType, mAccessKey, mAccessSecret);

            //如果已经连接成功，直接发消息，如失败，则保存到列表里，等待发送
            if (mIsConnectSocket) {
                // The flag was cleared just above, so the message is sent directly only if a
                // connect-success broadcast has set it again in between; otherwise it waits in the
                // queue.
                try {
                    sendTime = System.currentTimeMillis();
                    result = mILiveSessionService.sendMessage(message);
                } catch (RemoteException e) {
                    e.printStackTrace();

                    LogUtil.e(TAG, "enterLiveRoom send message error :  " + e.toString() + "!");
                }
            } else {
                // Queued messages are sent on the next connect-success broadcast.
                mSendMessageList.add(message);
            }
        }
        return result;
    }

    /**
     * 离开直播间
     *
     * @return
     */
    public boolean leaveLiveRoom() {
        // With no binder the leave message is neither sent nor queued, and the method returns
        // false.
        boolean result = false;

        if (mILiveSessionService == null) {
            LogUtil.e(TAG, "leaveLiveRoom mILiveSessionService = " + mILiveSessionService + "!");
        } else {
            byte[] message = JsonUtil.getLeaveLiveRoom(mId, mUserId);

            try {
                mIsConnectSocket = false;
                // Marking the leave first makes the connect-failure handler ignore the socket
                // closing during the leave.
                mIsLeavingRoom = true;
                sendTime = System.currentTimeMillis();
                LogUtil.i(TAG, "leaveLiveRoom send message sendTime :  " + sendTime);
                result = mILiveSessionService.sendMessage(message);
            } catch (RemoteException e) {
                e.printStackTrace();

                LogUtil.e(TAG, "leaveLiveRoom send message error :  " + e.toString() + "!");
            }
        }
        return result;
    }

    /**
     * 发送心跳信息
     *
     * @return
     */
    private boolean heartbeat() {
        // Returns the service's send result; false means no binder or a remote failure, and
        // callers treat it as a dead connection.
        boolean result = false;

        if (mILiveSessionService == null) {
            LogUtil.e(TAG, "heartbeat mILiveSessionService = " + mILiveSessionService + "!");
        } else {
            byte[] message = JsonUtil.getHeartBeat();

            try {
                sendTime = System.currentTimeMillis();
                LogUtil.i(TAG, "heartbeat send message time :  " + sendTime);
                result = mILiveSessionService.sendMessage(message);
            } catch (RemoteException e) {
                e.printStackTrace();

                LogUtil.e(TAG, "heartbeat send message error :  " + e.toString() + "!");
            }
        }
        return result;
    }


    /**
     * 创建语音任务
     *
     * @param info accessKey,accessSecret,action,version,signature,timestamp,id,uId
     */
    public boolean createLiveChat(HashMap<String, Object> info) {
        // Reads the credentials and task parameters from info, signs them, and fires an
        // asynchronous create request. The outcome reaches createLiveChatWithReason.
        String accessKey = null;
        String accessSecret = null;
        String action = null;
        String version = null;
        String signature = null;
        String timestamp = null;
        String channelId = null;
        String uid = null;

        if (info.containsKey("accessKey")) {
            accessKey = info.get("accessKey").toString();
        }

        if (info.containsKey("accessSecret")) {
            accessSecret = info.get("accessSecret").toString();
        }

        if (info.containsKey("action")) {
            action = info.get("action").toString();
        }
        if (info.containsKey("version")) {
            version = info.get("version").toString();
        }

        if (info.containsKey("accessKey")) {
            accessKey = info.get("accessKey").toString();
        }

        if (info.containsKey("signature")) {
            signature = info.get("signature").toString();
        }

        if (info.containsKey("timestamp")) {
            timestamp = info.get("timestamp").toString();
        }
        if (info.containsKey("id")) {
            // The channel id for creation comes from the "id" key, and the uid from "uId".
            channelId = info.get("id").toString();
        }

        if (info.containsKey("uId")) {
            uid = info.get("uId").toString();
        }

        // The signing text is the secret followed by key=value pairs in alphabetical key order,
        // with no separators. For example, with secret s, accessKey k, action a, id c, timestamp
        // t, uId u and version v it is "saccessKey=kaction=achannelId=ctimestamp=tuid=uversion=v".
        // Missing values appear as "null".
        String encryptText = accessSecret + "accessKey=" + accessKey + "action=" + action + "channelId=" + channelId + "timestamp=" + timestamp + "uid=" + uid + "version=" + version;

        // When a secret is given, the HMAC-SHA256 result replaces any "signature" the caller
        // supplied. Without a secret the caller's signature is sent unchanged.
        if (accessSecret != null) {
            try {
                signature = EncryptUtil.hmacSHA256Encrypt(encryptText, accessSecret);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        CreateLiveChatRequest createLiveChatRequest = new CreateLiveChatRequest();

        // Runs when the request finishes and turns the HTTP outcome and JSON body into a single
        // createLiveChatWithReason call.
        createLiveChatRequest.setHttpRequestCallback(new BaseHttpRequest.HttpRequestCallback() {

            @Override
            public void OnRequestReturn(BaseHttpRequest request, Object data) {
                LogUtil.i(TAG, "createLiveChat createLiveChatRequest OnRequestReturn data = " + data);

                CreateLiveChatInfo createLiveChatInfo = new CreateLiveChatInfo();

                HttpResponeCode responeCode = request.getResponeCode();

                // Only an OK transport response has its body read; a body that is not a JSONObject
                // produces no callback on this path.
                if (responeCode == HttpResponeCode.HTTPRESPONE_OK) {
                    if (data != null && data instanceof JSONObject) {
                        JSONObject object = (JSONObject) data;
                        createLiveChatInfo.code = object.optInt("code");
                        createLiveChatInfo.message = object.optString("message");

                        // On a success code the result object's id and address are passed on; any
                        // other server code reports the server's message with a null result.
                        if (createLiveChatInfo.code == LiveSessionTypes.SUCCESS) {
                            JSONObject resultObject = object.optJSONObject("result");
                            createLiveChatInfo.result = new CreateLiveChatBaseInfo();
                            createLiveChatInfo.result.id = resultObject.optString("id");
                            createLiveChatInfo.result.address = resultObject.optString("address");

                            mLiveSessionInterface.createLiveChatWithReason(
                                    createLiveChatInfo.code,
                                    createLiveChatInfo.message,
                                    createLiveChatInfo.result);
                        } else {
                            mLiveSessionInterface.createLiveChatWithReason(
                                    createLiveChatInfo.code,
                                    createLiveChatInfo.message,
                                    null);
                        }
                    }
                } else {
                    // Transport failures are mapped from HttpResponeCode to the matching
                    // LiveSessionTypes code and reported with a null message and result.
                    if (responeCode == HttpResponeCode.HTTPRESPONE_FAILURE) {
                        createLiveChatInfo.code = LiveSessionTypes.HTTPRESPONE_FAILURE;
                    } else if (responeCode == HttpResponeCode.HTTPRESPONE_TIMEOUT) {
                        createLiveChatInfo.code = LiveSessionTypes.HTTPRESPONE_TIMEOUT;
                    } else if (responeCode == HttpResponeCode.HTTPRESPONE_UNKNOWN) {
                        createLiveChatInfo.code = LiveSessionTypes.HTTPRESPONE_UNKNOWN;
                    }

                    mLiveSessionInterface.createLiveChatWithReason(
                            createLiveChatInfo.code,
                            null,
                            null);
                }
            }
        });
        // The request runs on a pool executor, so this method returns before the server answers.
        createLiveChatRequest.executeOnPoolExecutor(accessKey, action, version, signature, timestamp, channelId, uid);
        LogUtil.i(TAG, "createLiveChat createLiveChatRequest excute ");
        // Returns false in every case; the real outcome comes only through the listener.
        return false;
    }

    /**
     * 创建 Agora 语音任务
     *
     * @param apiAddress 语音任务 API 地址
     * @param info       accessKey,accessSecret,action,version,signature,timestamp,appid,channel,keyType
     */
    public boolean createAgroaLiveChat(String apiAddress, HashMap<String, Object> info) {
        // Same flow as createLiveChat but sent to apiAddress, with appid, channel and keyType in
        // place of id and uId. The result arrives through createAgoraLiveChatWithReason.
        String accessKey = null;
        String accessSecret = null;
        String action = null;
        String version = null;
        String signature = null;
        String timestamp = null;
        String channelId = null;
        String appId = null;
        String keyType = null;

        if (info.containsKey("accessKey")) {
            accessKey = info.get("accessKey").toString();
        }

        if (info.containsKey("accessSecret")) {
            accessSecret = info.get("accessSecret").toString();
        }

        if (info.containsKey("action")) {
            action = info.get("action").toString();
        }
        if (info.containsKey("version")) {
            version = info.get("version").toString();
        }

        if (info.containsKey("accessKey")) {
            accessKey = info.get("accessKey").toString();
        }

        if (info.containsKey("signature")) {
            signature = info.get("signature").toString();
        }

        if (info.containsKey("timestamp")) {
            timestamp = info.get("timestamp").toString();
        }
        if (info.containsKey("appid")) {
            appId = info.get("appid").toString();
        }
        if (info.containsKey("channel")) {
            channelId = info.get("channel").toString();
        }
        if (info.containsKey("keyType")) {
            keyType = info.get("keyType").toString();
        }

        String encryptText = accessSecret + "accessKey=" + accessKey + "action=" + action + "appid=" + appId + "channel=" + channelId + "keyType=" + keyType + "timestamp=" + timestamp + "version=" + version;

        if (accessSecret != null) {
            try {
                // The signature is computed by EncryptUtil.generateSignature from the whole info
                // map and the secret, not from the concatenated text above.
                signature = EncryptUtil.generateSignature(info,accessSecret);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // The target endpoint is the caller's apiAddress rather than a fixed one.
        CreateAgoraLiveChatRequest createAgoraLiveChatRequest = new CreateAgoraLiveChatRequest(apiAddress);

        createAgoraLiveChatRequest.setHttpRequestCallback(new BaseHttpRequest.HttpRequestCallback() {

            @Override
            public void OnRequestReturn(BaseHttpRequest request, Object data) {
                LogUtil.i(TAG, "createLiveChat createLiveChatRequest OnRequestReturn data = " + data);

                CreateAgoraLiveChatInfo createAgoraLiveChatInfo = new CreateAgoraLiveChatInfo();

                HttpResponeCode responeCode = request.getResponeCode();

                // Whatever the branch, exactly one callback follows after the if/else.
                if (responeCode == HttpResponeCode.HTTPRESPONE_OK) {
                    if (data != null && data instanceof JSONObject) {
                        JSONObject object = (JSONObject) data;
                        createAgoraLiveChatInfo.code = object.optInt("code");
                        createAgoraLiveChatInfo.message = object.optString("message");

                        // On success three credential fields are read from "result"; otherwise
                        // result stays unset.
                        if (createAgoraLiveChatInfo.code == LiveSessionTypes.SUCCESS) {
                            JSONObject resultObject = object.optJSONObject("result");
                            createAgoraLiveChatInfo.result = new AgoraLiveChatInfo();
                            createAgoraLiveChatInfo.result.agoraAppID = resultObject.optString("agoraAppID");
                            createAgoraLiveChatInfo.result.agoraChannelKey = resultObject.optString("ChannelKey");
                            createAgoraLiveChatInfo.result.agoraAppCertificate = resultObject.optString("agoraAppCertificate");
                        }
                    }
                } else {
                    // Transport failures set only the code, so the callback gets whatever message
                    // and result the new info object already holds.
                    if (responeCode == HttpResponeCode.HTTPRESPONE_FAILURE) {
                        createAgoraLiveChatInfo.code = LiveSessionTypes.HTTPRESPONE_FAILURE;
                    } else if (responeCode == HttpResponeCode.HTTPRESPONE_TIMEOUT) {
                        createAgoraLiveChatInfo.code = LiveSessionTypes.HTTPRESPONE_TIMEOUT;
                    } else if (responeCode == HttpResponeCode.HTTPRESPONE_UNKNOWN) {
                        createAgoraLiveChatInfo.code = LiveSessionTypes.HTTPRESPONE_UNKNOWN;
                    }
                }
                mLiveSessionInterface.createAgoraLiveChatWithReason(
                        createAgoraLiveChatInfo.code,
                        createAgoraLiveChatInfo.message,
                        createAgoraLiveChatInfo.result);
            }
        });
        createAgoraLiveChatRequest.executeOnPoolExecutor(accessKey, action, version, signature, timestamp, appId, channelId, keyType);
        LogUtil.i(TAG, "createLiveChat createAgoraLiveChatRequest excute ");
        return false;
    }

    /**
     * 加入语音任务
     *
     * @param info id
     */
    public boolean joinLiveChat(HashMap<String, Object> info) {
        // Signs and sends a join request for the task given by "id" and "uId". The member list
        // from the response is delivered through joinLiveChatWithReason.
        String accessKey = null;
        String accessSecret = null;
        String action = null;
        String version = null;
        String signature = null;
        String timestamp = null;
        String id = null;
        String uid = null;

        if (info.containsKey("accessKey")) {
            accessKey = info.get("accessKey").toString();
        }

        if (info.containsKey("accessSecret")) {
            accessSecret = info.get("accessSecret").toString();
        }

        if (info.containsKey("action")) {
            action = info.get("action").toString();
        }
        if (info.containsKey("version")) {
            version = info.get("version").toString();
        }

        if (info.containsKey("accessKey")) {
            accessKey = info.get("accessKey").toString();
        }

        if (info.containsKey("signature")) {
            signature = info.get("signature").toString();
        }

        if (info.containsKey("timestamp")) {
            timestamp = info.get("timestamp").toString();
        }
        if (info.containsKey("id")) {
            id = info.get("id").toString();
        }

        if (info.containsKey("uId")) {
            uid = info.get("uId").toString();
        }

        // Same signing layout as the other task requests, with "id=" in place of "channelId=". For
        // example, secret s, id c and uId u give
        // "saccessKey=...action=...id=ctimestamp=...uid=uversion=...".
        String encryptText = accessSecret + "accessKey=" + accessKey + "action=" + action + "id=" + id + "timestamp=" + timestamp + "uid=" + uid + "version=" + version;
        if (accessSecret != null) {
            try {
                signature = EncryptUtil.hmacSHA256Encrypt(encryptText, accessSecret);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        JoinLiveChatRequest joinLiveChatRequest = new JoinLiveChatRequest();

        joinLiveChatRequest.setHttpRequestCallback(new BaseHttpRequest.HttpRequestCallback() {

            @Override
            public void OnRequestReturn(BaseHttpRequest request, Object data) {
                LogUtil.i(TAG, "joinLiveChat joinLiveChatRequest OnRequestReturn data = " + data);

                JoinLiveChatInfo joinLiveChatInfo = new JoinLiveChatInfo();

                HttpResponeCode responeCode = request.getResponeCode();

                if (responeCode == HttpResponeCode.HTTPRESPONE_OK) {
                    if (data != null && data instanceof JSONObject) {
                        JSONObject object = (JSONObject) data;
                        joinLiveChatInfo.code = object.optInt("code");
                        joinLiveChatInfo.message = object.optString("message");
                        if (joinLiveChatInfo.code == LiveSessionTypes.SUCCESS) {

                            // On a success code the join address and the member array are read
                            // from the "result" object.
                            JSONObject resultObject = object.optJSONObject("result");
                            joinLiveChatInfo.address = resultObject.optString("address");

                            JSONArray memberArray = resultObject.optJSONArray("members");

                            // Each member keeps uId, seq and token; a missing field falls back to
                            // optString's or optLong's or optInt's default.
                            for (int i = 0; i < memberArray.length(); i++) {
                                try {
                                    JSONObject baseObject = memberArray.getJSONObject(i);

                                    LiveChatMember member = new LiveChatMember();
                                    member.uid = baseObject.optString("uId");
                                    member.seq = baseObject.optLong("seq");
                                    member.token = baseObject.optInt("token");

                                    joinLiveChatInfo.result.add(member);
                                } catch (JSONException e) {
                                    // An element that is not a JSON object is skipped, and the
                                    // remaining members are still added.
                                    e.printStackTrace();
                                }
                            }

                            mLiveSessionInterface.joinLiveChatWithReason(
                                    joinLiveChatInfo.code,
                                    joinLiveChatInfo.message,
                                    joinLiveChatInfo);
                        } else {
                            mLiveSessionInterface.joinLiveChatWithReason(
                                    joinLiveChatInfo.code,
                                    joinLiveChatInfo.message,
                                    null);
                        }
                    } else {
                        // An OK response whose body is not a JSONObject reports code 0 with no
                        // message or info.
                        joinLiveChatInfo.code = 0;
                        mLiveSessionInterface.joinLiveChatWithReason(
                                joinLiveChatInfo.code,
                                null,
                                null);
                    }
                } else {
                    // Transport failures map onto the LiveSessionTypes HTTP codes and are reported
                    // with null message and info.
                    if (responeCode == HttpResponeCode.HTTPRESPONE_FAILURE) {
                        joinLiveChatInfo.code = LiveSessionTypes.HTTPRESPONE_FAILURE;
                    } else if (responeCode == HttpResponeCode.HTTPRESPONE_TIMEOUT) {
                        joinLiveChatInfo.code = LiveSessionTypes.HTTPRESPONE_TIMEOUT;
                    } else if (responeCode == HttpResponeCode.HTTPRESPONE_UNKNOWN) {
                        joinLiveChatInfo.code = LiveSessionTypes.HTTPRESPONE_UNKNOWN;
                    }

                    mLiveSessionInterface.joinLiveChatWithReason(
                            joinLiveChatInfo.code,
                            null,
                            null);
                }

            }
        });


        joinLiveChatRequest.executeOnPoolExecutor(accessKey, action, version, signature, timestamp, id, uid);
        LogUtil.i(TAG, "joinLiveChat joinLiveChatRequest excute ");
        // Always false; the join outcome arrives only through the callback.
        return false;
    }

    /**
     * 离开语音任务
     *
     * @param info id
     */
    public boolean leaveLiveChat(HashMap<String, Object> info) {
        // Signs and sends a leave request; the listener gets the server's code and message but
        // never a member list from this path.
        String accessKey = null;
        String accessSecret = null;
        String action = null;
        String version = null;
        String signature = null;
        String timestamp = null;
        String id = null;
        String uid = null;

        if (info.containsKey("accessKey")) {
            accessKey = info.get("accessKey").toString();
        }

        if (info.containsKey("accessSecret")) {
            accessSecret = info.get("accessSecret").toString();
        }

        if (info.containsKey("action")) {
            action = info.get("action").toString();
        }
        if (info.containsKey("version")) {
            version = info.get("version").toString();
        }

        if (info.containsKey("accessKey")) {
            accessKey = info.get("accessKey").toString();
        }

        if (info.containsKey("signature")) {
            signature = info.get("signature").toString();
        }

        if (info.containsKey("timestamp")) {
            timestamp = info.get("timestamp").toString();
        }
        if (info.containsKey("id")) {
            id = info.get("id").toString();
        }

        if (info.containsKey("uId")) {
            uid = info.get("uId").toString();
        }

        String encryptText = accessSecret + "accessKey=" + accessKey + "action=" + action + "id=" + id + "timestamp=" + timestamp + "uid=" + uid + "version=" + version;
        if (accessSecret != null) {
            try {
                signature = EncryptUtil.hmacSHA256Encrypt(encryptText, accessSecret);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        LeaveLiveChatRequest leaveLiveChatRequest = new LeaveLiveChatRequest();

        leaveLiveChatRequest.setHttpRequestCallback(new BaseHttpRequest.HttpRequestCallback() {

            @Override
            public void OnRequestReturn(BaseHttpRequest request, Object data) {
                LogUtil.i(TAG, "leaveLiveChat leaveLiveChatRequest OnRequestReturn data = " + data);

                LeaveLiveChatInfo leaveLiveChatInfo = new LeaveLiveChatInfo();

                HttpResponeCode responeCode = request.getResponeCode();

                if (responeCode == HttpResponeCode.HTTPRESPONE_OK) {
                    if (data != null && data instanceof JSONObject) {
                        JSONObject object = (JSONObject) data;
                        leaveLiveChatInfo.code = object.optInt("code");
                        leaveLiveChatInfo.message = object.optString("message");
                        // Any server code, success or not, is forwarded with its message, because
                        // the response has no result to parse.
                        mLiveSessionInterface.leaveLiveChatWithReason(
                                leaveLiveChatInfo.code,
                                leaveLiveChatInfo.message,
                                null);
                    } else {
                        // A non-JSON OK body is reported as code 0 with no message.
                        leaveLiveChatInfo.code = 0;
                        mLiveSessionInterface.leaveLiveChatWithReason(
                                leaveLiveChatInfo.code,
                                null,
                                null);
                    }
                } else {
                    if (responeCode == HttpResponeCode.HTTPRESPONE_FAILURE) {
                        leaveLiveChatInfo.code = LiveSessionTypes.HTTPRESPONE_FAILURE;
                    } else if (responeCode == HttpResponeCode.HTTPRESPONE_TIMEOUT) {
                        leaveLiveChatInfo.code = LiveSessionTypes.HTTPRESPONE_TIMEOUT;
                    } else if (responeCode == HttpResponeCode.HTTPRESPONE_UNKNOWN) {
                        leaveLiveChatInfo.code = LiveSessionTypes.HTTPRESPONE_UNKNOWN;
                    }

                    mLiveSessionInterface.leaveLiveChatWithReason(
                            leaveLiveChatInfo.code,
                            null,
                            null);
                }

            }
        });


        leaveLiveChatRequest.executeOnPoolExecutor(accessKey,
                action, version, signature, timestamp, id, uid);
        LogUtil.i(TAG, "leaveLiveChat leaveLiveChatRequest excute ");
        // Always false; the listener receives the result.
        return false;
    }

    /**
     * 将成员踢出语音任务
     *
     * @param info id,uId
     */
    public boolean kickOffLiveChat(HashMap<String, Object> info) {
        // Builds and signs the same way as leaveLiveChat, with the target member given by "uId".
        String accessKey = null;
        String accessSecret = null;
        String action = null;
        String version = null;
        String signature = null;
        String timestamp = null;
        String id = null;
        String uid = null;

        if (info.containsKey("accessKey")) {
            accessKey = info.get("accessKey").toString();
        }

        if (info.containsKey("accessSecret")) {
            accessSecret = info.get("accessSecret").toString();
        }

        if (info.containsKey("action")) {
            action = info.get("action").toString();
        }
        if (info.containsKey("version")) {
            version = info.get("version").toString();
        }

        if (info.containsKey("accessKey")) {
            accessKey = info.get("accessKey").toString();
        }

        if (info.containsKey("signature")) {
            signature = info.get("signature").toString();
        }

        if (info.containsKey("timestamp")) {
            timestamp = info.get("timestamp").toString();
        }
        if (info.containsKey("id")) {
            id = info.get("id").toString();
        }

        if (info.containsKey("uId")) {
            uid = info.get("uId").toString();
        }

        String encryptText = accessSecret + "accessKey=" + accessKey + "action=" + action + "id=" + id + "timestamp=" + timestamp + "uid=" + uid + "version=" + version;
        if (accessSecret != null) {
            try {
                signature = EncryptUtil.hmacSHA256Encrypt(encryptText, accessSecret);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Kicking reuses the leave request type; only the listener callback
        // (kickOffLiveChatWithReason) sets it apart from leaveLiveChat.
        LeaveLiveChatRequest leaveLiveChatRequest = new LeaveLiveChatRequest();

        leaveLiveChatRequest.setHttpRequestCallback(new BaseHttpRequest.HttpRequestCallback() {

            @Override
            public void OnRequestReturn(BaseHttpRequest request, Object data) {
                LogUtil.i(TAG, "kickOffLiveChat leaveLiveChatRequest OnRequestReturn data = " + data);

                LeaveLiveChatInfo leaveLiveChatInfo = new LeaveLiveChatInfo();

                HttpResponeCode responeCode = request.getResponeCode();

                if (responeCode == HttpResponeCode.HTTPRESPONE_OK) {
                    if (data != null && data instanceof JSONObject) {
                        JSONObject object = (JSONObject) data;
                        leaveLiveChatInfo.code = object.optInt("code");
                        leaveLiveChatInfo.message = object.optString("message");
                        // Server code and message are forwarded whatever the code; a null member
                        // list is passed.
                        mLiveSessionInterface.kickOffLiveChatWithReason(
                                leaveLiveChatInfo.code,
                                leaveLiveChatInfo.message,
                                null);
                    } else {
                        leaveLiveChatInfo.code = 0;
                        mLiveSessionInterface.kickOffLiveChatWithReason(
                                leaveLiveChatInfo.code,
                                null,
                                null);
                    }
                } else {
                    if (responeCode == HttpResponeCode.HTTPRESPONE_FAILURE) {
                        leaveLiveChatInfo.code = LiveSessionTypes.HTTPRESPONE_FAILURE;
                    } else if (responeCode == HttpResponeCode.HTTPRESPONE_TIMEOUT) {
                        leaveLiveChatInfo.code = LiveSessionTypes.HTTPRESPONE_TIMEOUT;
                    } else if (responeCode == HttpResponeCode.HTTPRESPONE_UNKNOWN) {
                        leaveLiveChatInfo.code = LiveSessionTypes.HTTPRESPONE_UNKNOWN;
                    }

                    mLiveSessionInterface.kickOffLiveChatWithReason(
                            leaveLiveChatInfo.code,
                            null,
                            null);
                }

            }
        });


        leaveLiveChatRequest.executeOnPoolExecutor(accessKey,
                action, version, signature, timestamp, id, uid);
        LogUtil.i(TAG, "kickOffLiveChat leaveLiveChatRequest excute ");
        // Always false; the kick result arrives through the listener.
        return false;
    }


    /**
     * 关闭语音信息通道
     *
     * @param info id
     */
    public boolean closeLiveChat(HashMap<String, Object> info) {
        // Signs and sends a close request for the task "id". The result comes back through
        // endLiveChatWithReason, the same callback as a pushed close notice.
        String accessKey = null;
        String accessSecret = null;
        String action = null;
        String version = null;
        String signature = null;
        String timestamp = null;
        String id = null;
        String uid = null;

        if (info.containsKey("accessKey")) {
            accessKey = info.get("accessKey").toString();
        }

        if (info.containsKey("accessSecret")) {
            accessSecret = info.get("accessSecret").toString();
        }

        if (info.containsKey("action")) {
            action = info.get("action").toString();
        }
        if (info.containsKey("version")) {
            version = info.get("version").toString();
        }

        if (info.containsKey("accessKey")) {
            accessKey = info.get("accessKey").toString();
        }

        if (info.containsKey("signature")) {
            signature = info.get("signature").toString();
        }

        if (info.containsKey("timestamp")) {
            timestamp = info.get("timestamp").toString();
        }
        if (info.containsKey("id")) {
            id = info.get("id").toString();
        }

        if (info.containsKey("uId")) {
            uid = info.get("uId").toString();
        }

        String encryptText = accessSecret + "accessKey=" + accessKey + "action=" + action + "id=" + id + "timestamp=" + timestamp + "uid=" + uid + "version=" + version;
        if (accessSecret != null) {
            try {
                signature = EncryptUtil.hmacSHA256Encrypt(encryptText, accessSecret);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        CloseLiveChatRequest closeLiveChatRequest = new CloseLiveChatRequest();

        closeLiveChatRequest.setHttpRequestCallback(new BaseHttpRequest.HttpRequestCallback() {

            @Override
            public void OnRequestReturn(BaseHttpRequest request, Object data) {
                LogUtil.i(TAG, "closeLiveChat closeLiveChatRequest OnRequestReturn data = " + data);

                CloseLiveChatInfo closeLiveChatInfo = new CloseLiveChatInfo();

                HttpResponeCode responeCode = request.getResponeCode();

                if (responeCode == HttpResponeCode.HTTPRESPONE_OK) {
                    if (data != null && data instanceof JSONObject) {
                        JSONObject object = (JSONObject) data;
                        closeLiveChatInfo.code = object.optInt("code");
                        closeLiveChatInfo.message = object.optString("message");
                        // Forwards the server's code and message for any code; the response body
                        // is not inspected further.
                        mLiveSessionInterface.endLiveChatWithReason(
                                closeLiveChatInfo.code,
                                closeLiveChatInfo.message,
                                null);
                    } else {
                        // A non-JSON OK body becomes code 0 with null message.
                        closeLiveChatInfo.code = 0;
                        mLiveSessionInterface.endLiveChatWithReason(
                                closeLiveChatInfo.code,
                                null,
                                null);
                    }
                } else {
                    if (responeCode == HttpResponeCode.HTTPRESPONE_FAILURE) {
                        closeLiveChatInfo.code = LiveSessionTypes.HTTPRESPONE_FAILURE;
                    } else if (responeCode == HttpResponeCode.HTTPRESPONE_TIMEOUT) {
                        closeLiveChatInfo.code = LiveSessionTypes.HTTPRESPONE_TIMEOUT;
                    } else if (responeCode == HttpResponeCode.HTTPRESPONE_UNKNOWN) {
                        closeLiveChatInfo.code = LiveSessionTypes.HTTPRESPONE_UNKNOWN;
                    }

                    mLiveSessionInterface.endLiveChatWithReason(
                            closeLiveChatInfo.code,
                            null,
                            null);
                }

            }
        });


        closeLiveChatRequest.executeOnPoolExecutor(accessKey, action, version, signature, timestamp, id, uid);
        LogUtil.i(TAG, "closeLiveChat closeLiveChatRequest execute ! ");
        // Always false; completion is reported only through endLiveChatWithReason.
        return false;
    }


    /**
     * Sets LogUtil's level from the build-time log switch: Log.ERROR when bOpenLog is on, 0
     * otherwise.
     */
    private void checkOpenLog() {
        if (LessionCustomCfg.bOpenLog) {
            LogUtil.setLoglevel(Log.ERROR);
        } else {
            LogUtil.setLoglevel(0);
        }
    }

}
