/*
 * Drives LiveSession end to end against a local VideoCloudServer that is started fresh for each
 * test. setUp sends the shared singleton's HTTPS traffic to the server's TLS port, and
 * startSession builds separate LiveSession objects that reach the server over TCP through a
 * LiveSessionService binder or a supplied one. Events turns each session callback into a short
 * string on mEvents. waitFor then runs the main looper while polling that queue for one exact
 * string, so every assertion rests on the text and order of callbacks. Some tests also act as a
 * second party on a raw socket, reading and writing the same length-prefixed JSON frames.
 */
package com.talmerex.live_session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;

import com.talmerex.live_session.model.AgoraLiveChatInfo;
import com.talmerex.live_session.model.CreateLiveChatBaseInfo;
import com.talmerex.live_session.model.JoinLiveChatInfo;
import com.talmerex.live_session.model.LiveChatMember;
import com.talmerex.live_session.util.JsonUtil;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.params.HttpParams;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import videocloud.stub.VideoCloudServer;

/** Live rooms and live chats against the video cloud stand-in (accounts from stubs/server/data.json). */
@RunWith(RobolectricTestRunner.class)
public class LiveSessionTest {

    /**
     * Key and secret pairs the server accepts. Signing with VIEWER_SECRET under ANCHOR_KEY is how
     * requestsSignedWithAWrongSecretAreRefused gets a bad signature.
     */
    private static final String ANCHOR_KEY = "AKdemo10001", ANCHOR_SECRET = "SKdemo10001";
    private static final String AGORA_API = "http://api.stg.videocloud.example/rest";
    private static final String VIEWER_KEY = "AKviewer10002", VIEWER_SECRET = "SKviewer10002";

    private VideoCloudServer mServer;
    private Application mApp;
    /**
     * Callbacks may fire off the test thread, so events go through a blocking queue that waitFor
     * can poll with a timeout.
     */
    private final BlockingQueue<String> mEvents = new LinkedBlockingQueue<>();
    /**
     * Only sessions made by startSession are tracked here for tearDown; the singleton from
     * getInstance is not.
     */
    private final List<LiveSession> mSessions = new ArrayList<>();
    /**
     * Set from the info argument of the matching callback, even when that argument is null. JUnit
     * makes a new test object per test, so each field starts out null.
     */
    private CreateLiveChatBaseInfo mCreated;
    private JoinLiveChatInfo mJoined;
    private AgoraLiveChatInfo mAgora;

    @Before
    public void setUp() throws Exception {
        // The actual ports are read back later through getTcpPort and getHttpsPort rather than
        // fixed here.
        mServer = VideoCloudServer.start(0, 0);
        mApp = RuntimeEnvironment.getApplication();
        // The live chat API's host is fixed in the code (stubs/hosts maps it to this machine); its
        // HTTPS client connects to the stand-in's TLS port and trusts the stand-in's key.
        LiveSession session = LiveSession.getInstance(mApp);
        // The chat tests use this singleton through getInstance(), so its callbacks must feed
        // mEvents too.
        session.setLiveSessionInterface(new Events());
        // Only the server's certificate is needed for trust, so it is taken out of the server's
        // PKCS12 key file.
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(VideoCloudServer.KEY_FILE)) {
            keys.load(in, VideoCloudServer.KEY_PASSWORD.toCharArray());
        }
        KeyStore trusted = KeyStore.getInstance("PKCS12");
        // load(null, null) sets up an empty key store; setCertificateEntry on a store that was
        // never loaded throws KeyStoreException.
        trusted.load(null, null);
        trusted.setCertificateEntry("videocloud", keys.getCertificate("videocloud"));
        // Registering a scheme named "https" replaces the client's existing one, so every https
        // request made by this client goes through this factory. The value 443 is only the default
        // port for URLs that give none.
        session.getHttpClient().getConnectionManager().getSchemeRegistry().register(
                new Scheme("https", new SSLSocketFactory(trusted) {
                    @Override
                    public Socket connectSocket(Socket socket, String host, int port, InetAddress local,
                            int localPort, HttpParams params) throws IOException {
                        // The host name is passed on unchanged, but the port is always swapped for
                        // the server's TLS port, whatever port the URL named.
                        return super.connectSocket(socket, host, mServer.getHttpsPort(), local, localPort, params);
                    }
                }, 443));
    }

    @After
    public void tearDown() throws Exception {
        // The sessions are stopped before the server they are connected to.
        for (LiveSession session : mSessions) {
            session.stop();
        }
        mServer.stop();
    }

    @Test
    public void enterAndLeaveLiveRoomNotifyTheOtherMembers() throws Exception {
        LiveSession anchor = startSession(ANCHOR_KEY, ANCHOR_SECRET, "10001");
        anchor.enterLiveRoom();
        waitFor("enter:进入直播间成功");

        // The viewer is a bare socket that writes the frame JsonUtil builds. The 10 s read timeout
        // makes a missing reply fail readFrame instead of hanging the test.
        Socket viewer = new Socket("127.0.0.1", mServer.getTcpPort());
        viewer.setSoTimeout(10000);
        viewer.getOutputStream().write(JsonUtil.getEnterLiveRoomJson("ch1001", "10002", 0, VIEWER_KEY, VIEWER_SECRET));
        // The first frame back is the viewer's own enter reply.
        assertEquals(0, readFrame(viewer).getInt("code"));
        // The anchor should hear of the viewer as action 101, type 0, user 10002 and amount 2.
        waitFor("notice:101:0:新粉丝进入直播间:10002:2");

        anchor.leaveLiveRoom();
        waitFor("leave:离开直播间成功");
        // Once the anchor leaves, the viewer's next frame is an action-102 broadcast with the stop
        // type.
        JSONObject ended = readFrame(viewer);
        assertEquals(102, ended.getInt("action"));
        assertEquals(LiveSessionTypes.BROADCAST_MESSAGE_TYPE_STOP, ended.getInt("type"));
        viewer.close();
    }

    @Test
    public void createJoinLeaveAndCloseLiveChat() throws Exception {
        // These chat calls travel over the singleton's HTTP client set up in setUp, so no TCP
        // session is started.
        LiveSession session = LiveSession.getInstance();
        session.createLiveChat(chatParams("liveCreateLiveChat", ANCHOR_KEY, ANCHOR_SECRET, "ch1001", "10001"));
        waitFor("create:0:成功");
        // The id returned by create addresses every later call on this chat.
        String chatId = mCreated.id;

        session.joinLiveChat(chatParams("liveJoinLiveChat", VIEWER_KEY, VIEWER_SECRET, chatId, "10002"));
        waitFor("join:0:成功");
        assertEquals(mCreated.address, mJoined.address);
        // Members are listed creator first, then the joiner.
        assertEquals("10001,10002", uids(mJoined.result));

        session.leaveLiveChat(chatParams("liveLeaveLiveChat", VIEWER_KEY, VIEWER_SECRET, chatId, "10002"));
        waitFor("leaveChat:0:成功");
        session.closeLiveChat(chatParams("liveCloseLiveChat", ANCHOR_KEY, ANCHOR_SECRET, chatId, "10001"));
        waitFor("end:0:成功");
        // a closed chat is gone
        session.leaveLiveChat(chatParams("liveLeaveLiveChat", ANCHOR_KEY, ANCHOR_SECRET, chatId, "10001"));
        // After the close, leave and join both fail with result code 10002 and the same message,
        // whoever sends them.
        waitFor("leaveChat:10002:语音任务不存在");
        session.joinLiveChat(chatParams("liveJoinLiveChat", VIEWER_KEY, VIEWER_SECRET, chatId, "10002"));
        waitFor("join:10002:语音任务不存在");
    }

    @Test
    public void createAgoraLiveChatGetsChannelKey() throws Exception {
        // Unlike the chat calls, this call is given the API address explicitly, and its URL is
        // plain http.
        LiveSession.getInstance().createAgroaLiveChat(AGORA_API, agoraParams(ANCHOR_SECRET));
        waitFor("agora:0:成功");
        assertEquals("agora-app-1", mAgora.agoraAppID);
        assertFalse(mAgora.agoraChannelKey.isEmpty());
        // Only the length of the certificate is checked, not its value.
        assertEquals(32, mAgora.agoraAppCertificate.length());
    }

    @Test
    public void requestsSignedWithAWrongSecretAreRefused() throws Exception {
        // The anchor's key is paired with the viewer's secret. The TCP enter reports a signature
        // error as its text, and both HTTP calls report 401.
        LiveSession session = startSession(ANCHOR_KEY, VIEWER_SECRET, "10001");
        session.enterLiveRoom();
        waitFor("enter:签名错误");

        session.createLiveChat(chatParams("liveCreateLiveChat", ANCHOR_KEY, VIEWER_SECRET, "ch1001", "10001"));
        waitFor("create:401:签名错误");
        // The refused call still fires its callback, but with a null info.
        assertEquals(null, mCreated);

        session.createAgroaLiveChat(AGORA_API, agoraParams(VIEWER_SECRET));
        waitFor("agora:401:签名错误");
        assertEquals(null, mAgora);
    }

    @Test
    public void enterAndLeaveWithANonAsciiUserId() throws Exception {
        // Two of this id's 7 chars take 3 bytes each in UTF-8, so it is 11 bytes long. Any length
        // counted in chars would then disagree with the bytes sent.
        LiveSession session = startSession(ANCHOR_KEY, ANCHOR_SECRET, "主播10001");
        session.enterLiveRoom();
        waitFor("enter:进入直播间成功");
        session.leaveLiveRoom();
        waitFor("leave:离开直播间成功");
    }

    @Test
    public void messagesMergedOrSplitAcrossReadsAreAllDelivered() throws Exception {
        // The test plays the server on a free port so it controls exactly how the bytes are split
        // between writes.
        ServerSocket server = new ServerSocket(0);
        LiveSession session = startSession(ANCHOR_KEY, ANCHOR_SECRET, "10001");
        // server.accept below blocks until the session connects to this port, not to the
        // VideoCloudServer port given in startSession.
        LiveSessionService.setPort(server.getLocalPort());
        session.enterLiveRoom();
        Socket socket = server.accept();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        // Each message is framed as a 4-byte big-endian length (writeInt) of its UTF-8 bytes, then
        // those bytes.
        for (String message : new String[] {"{\"action\":1,\"code\":0,\"message\":\"进入直播间成功\"}",
                "{\"action\":103,\"code\":0,\"message\":\"系统维护\"}"}) {
            out.writeInt(message.getBytes("UTF-8").length);
            out.write(message.getBytes("UTF-8"));
        }
        // the first message and most of the second in one write, the rest in another
        OutputStream os = socket.getOutputStream();
        // The last 8 bytes are held back. The first write therefore carries message one whole,
        // message two's length, and all of message two's payload but its last 8 bytes.
        os.write(bytes.toByteArray(), 0, bytes.size() - 8);
        os.flush();
        // The pause lets the first part be read on its own, so the reader must keep a partial
        // payload until the rest arrives.
        Thread.sleep(200);
        os.write(bytes.toByteArray(), bytes.size() - 8, 8);
        // Both messages must come out whole and in order.
        waitFor("enter:进入直播间成功");
        waitFor("system:系统维护");
        socket.close();
        server.close();
    }

    @Test
    public void connectFailureWithADeadServiceEndsInLostConnection() throws Exception {
        // This is an array so the anonymous stub can change the count.
        final int[] reconnects = {0};
        // Every send and every reconnect on this binder fails with RemoteException, while release
        // succeeds.
        startSession(new ILiveSessionService.Stub() {
            @Override
            public boolean sendMessage(byte[] msg) throws RemoteException {
                throw new RemoteException();
            }

            @Override
            public boolean reconnect() throws RemoteException {
                // This cap turns a reconnect loop that never ends into an exception after 100
                // attempts, instead of a hung test.
                if (++reconnects[0] > 100) {
                    throw new IllegalStateException("reconnect retried without end");
                }
                throw new RemoteException();
            }

            @Override
            public boolean release() {
                return true;
            }
        }, ANCHOR_KEY, ANCHOR_SECRET, "10001");
        // This broadcast reports the failure that sets off the reconnect attempts.
        mApp.sendBroadcast(new Intent(LiveSessionService.HEART_CONNECT_FAIL_ACTION));
        waitFor("lost");
        // Exactly three reconnects are tried before the loss is reported.
        assertEquals(3, reconnects[0]);
    }

    private LiveSession startSession(String accessKey, String secret, String userId) {
        // The binder comes from a real LiveSessionService built by Robolectric.
        return startSession(Robolectric.setupService(LiveSessionService.class).onBind(null), accessKey, secret, userId);
    }

    private LiveSession startSession(IBinder service, String accessKey, String secret, String userId) {
        // Binding to the LiveSessionService component now yields the given binder.
        shadowOf(mApp).setComponentNameAndServiceForBindService(
                new ComponentName(mApp, LiveSessionService.class), service);
        // A fresh instance, not the singleton, so these sessions share no state across tests.
        LiveSession session = new LiveSession(mApp);
        mSessions.add(session);
        session.setLiveSessionInterface(new Events());
        session.setServerAddress("127.0.0.1");
        session.setServerPort(mServer.getTcpPort());
        HashMap<String, Object> params = new HashMap<>();
        params.put("type", 0);
        params.put("id", "ch1001");
        params.put("accessKey", accessKey);
        params.put("accessSecret", secret);
        params.put("userId", userId);
        // The room is ch1001 with type 0, and the user and credentials come from the caller.
        session.setParams(params);
        session.start();
        // The main looper is run so that queued work, such as the service-connection callback,
        // happens before the session is handed back.
        shadowOf(Looper.getMainLooper()).idle();
        return session;
    }

    /**
     * The map is built anew on each call, so the timestamp is the time of the request.
     */
    private static HashMap<String, Object> agoraParams(String secret) {
        HashMap<String, Object> info = new HashMap<>();
        info.put("accessKey", ANCHOR_KEY);
        info.put("accessSecret", secret);
        info.put("action", "liveCreateAgoraLiveChat");
        info.put("version", "2.0");
        info.put("timestamp", String.valueOf(System.currentTimeMillis()));
        info.put("appid", "agora-app-1");
        info.put("channel", "ch1001");
        info.put("keyType", "1");
        return info;
    }

    /**
     * The chat id goes under "id" and the user under "uId".
     */
    private static HashMap<String, Object> chatParams(String action, String key, String secret, String id, String uid) {
        HashMap<String, Object> info = new HashMap<>();
        info.put("accessKey", key);
        info.put("accessSecret", secret);
        info.put("action", action);
        info.put("version", "2.0");
        info.put("timestamp", String.valueOf(System.currentTimeMillis()));
        info.put("id", id);
        info.put("uId", uid);
        return info;
    }

    /**
     * This makes up to 200 polls of 50 ms each, about 10 s in all. Each round first runs the main
     * looper so that posted callbacks fire. Events that do not match are consumed and lost to
     * later waits, and they are listed if the wait fails.
     */
    private void waitFor(String expected) throws InterruptedException {
        List<String> seen = new ArrayList<>();
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            String event = mEvents.poll(50, TimeUnit.MILLISECONDS);
            if (expected.equals(event)) {
                return;
            }
            if (event != null) {
                seen.add(event);
            }
        }
        fail("no " + expected + ", saw " + seen);
    }

    /**
     * This reads one frame: a 4-byte big-endian length, then readFully blocks until the whole
     * payload is in.
     */
    private static JSONObject readFrame(Socket socket) throws Exception {
        DataInputStream in = new DataInputStream(socket.getInputStream());
        byte[] payload = new byte[in.readInt()];
        in.readFully(payload);
        return new JSONObject(new String(payload, "UTF-8"));
    }

    /**
     * This joins the uids with commas, for example "10001" and "10002" become "10001,10002".
     */
    private static String uids(List<LiveChatMember> members) {
        StringBuilder sb = new StringBuilder();
        for (LiveChatMember m : members) {
            sb.append(sb.length() > 0 ? "," : "").append(m.uid);
        }
        return sb.toString();
    }

    /**
     * Callbacks that carry info store it before adding their event, so a test that has seen the
     * event can read the field.
     */
    private class Events implements LiveSessionInterface {
        @Override
        public void lostConnectionToServer() {
            mEvents.add("lost");
        }

        @Override
        public void enterLiveRoomWithReason(String result) {
            mEvents.add("enter:" + result);
        }

        @Override
        public void leaveLiveRoomWithReason(String result) {
            mEvents.add("leave:" + result);
        }

        @Override
        public void systemNoticeSentWithMessage(String result) {
            mEvents.add("system:" + result);
        }

        @Override
        public void liveChatServiceChanged(int statusCode, String accessKey, String description) {
            // Only the status code is recorded.
            mEvents.add("changed:" + statusCode);
        }

        @Override
        public void createLiveChatWithReason(int resultCode, String description, CreateLiveChatBaseInfo info) {
            mCreated = info;
            mEvents.add("create:" + resultCode + ":" + description);
        }

        @Override
        public void createAgoraLiveChatWithReason(int resultCode, String description, AgoraLiveChatInfo info) {
            mAgora = info;
            mEvents.add("agora:" + resultCode + ":" + description);
        }

        @Override
        public void joinLiveChatWithReason(int resultCode, String description, JoinLiveChatInfo joinInfo) {
            mJoined = joinInfo;
            mEvents.add("join:" + resultCode + ":" + description);
        }

        @Override
        public void leaveLiveChatWithReason(int resultCode, String description, ArrayList<LiveChatMember> members) {
            mEvents.add("leaveChat:" + resultCode + ":" + description);
        }

        @Override
        public void endLiveChatWithReason(int resultCode, String description, ArrayList<LiveChatMember> members) {
            mEvents.add("end:" + resultCode + ":" + description);
        }

        @Override
        public void notificationsSentWithInfo(HashMap info) {
            // A key missing from info shows up as "null" in the event string.
            mEvents.add("notice:" + info.get("action") + ":" + info.get("type") + ":" + info.get("message")
                    + ":" + info.get("userId") + ":" + info.get("amount"));
        }

        @Override
        public void liveBroadcastEndedWithReason(String liveInfo, int type) {
            mEvents.add("ended:" + liveInfo + ":" + type);
        }

        @Override
        public void kickOffLiveChatWithReason(int resultCode, String description, ArrayList<LiveChatMember> members) {
            mEvents.add("kick:" + resultCode + ":" + description);
        }
    }
}
