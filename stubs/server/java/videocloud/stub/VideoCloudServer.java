/*
 * Stand-in for the video cloud's servers, run on this machine:
 *  - the app's REST API (http://api.videocloud.example/rest: login, liveGetChannelsByPage,
 *    liveGetChannelById), answering {code: "200" or the error's code, message, data}, and HTTP 401
 *    to a bad signature;
 *  - live_session's live chat API (https://api.stg.videocloud.example/rest: liveCreateLiveChat,
 *    liveJoinLiveChat, liveLeaveLiveChat, liveKickOffLiveChat, liveCloseLiveChat,
 *    liveCreateAgoraLiveChat), answering {code: 0 or the error's code, message, result}, over TLS
 *    with the key build.sh makes for that host name (target/videocloud-tls.p12);
 *  - live_session's TCP live-room signalling (the code's 172.28.100.255:2233): enter, leave and
 *    heartbeat frames, and the notices sent to a room's members.
 * Accounts and their channels come from stubs/server/data.json. Every call but login is signed:
 * HMAC-SHA256, keyed by the account's secret, of the secret followed by the other parameters as
 * name=value in key order, in lower-case hex.
 * Run: VideoCloudServer [httpPort, default 80] [tcpPort, default 2233] [httpsPort, default 443]
 */
package videocloud.stub;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class VideoCloudServer {

    public static final String DATA_FILE = "stubs/server/data.json";
    public static final String KEY_FILE = "target/videocloud-tls.p12";
    public static final String KEY_PASSWORD = "videocloud";

    /** A room member silent for this long (no frame, not even a heartbeat) is dropped. */
    private static final long MEMBER_TIMEOUT = 30000;

    private static class Account {
        String account;
        String password;
        long userId;
        String accessKey;
        String accessSecret;
        boolean forbidden;
        List<JsonObject> channels;
    }

    private static class Data {
        List<Account> accounts;
    }

    private static class Chat {
        String id;
        String channelId;
        Account owner;
        String address;
        Map<String, JsonObject> members = new LinkedHashMap<>();
    }

    private static class Member {
        final Socket socket;
        String room;
        String userId;
        boolean anchor;
        volatile long lastSeen = System.currentTimeMillis();

        Member(Socket socket) {
            this.socket = socket;
        }
    }

    private static class Refusal extends Exception {
        final int code;
        final int status;

        Refusal(int code, String message) {
            this(code, 200, message);
        }

        Refusal(int code, int status, String message) {
            super(message);
            this.code = code;
            this.status = status;
        }
    }

    private final List<Account> mAccounts;
    private final Map<String, Chat> mChats = new HashMap<>();
    private final List<Member> mMembers = new ArrayList<>();
    private final Random mRandom = new Random();
    private final HttpServer mHttpServer;
    private final HttpsServer mHttpsServer;
    private final ServerSocket mRoomSocket;
    private final Timer mTimer = new Timer(true);
    private int mNextChatId = 1;
    private long mNextSeq = 1;

    private VideoCloudServer(int httpPort, int tcpPort, int httpsPort) throws IOException {
        try (InputStreamReader reader = new InputStreamReader(
                Files.newInputStream(Paths.get(DATA_FILE)), StandardCharsets.UTF_8)) {
            mAccounts = new Gson().fromJson(reader, Data.class).accounts;
        }
        mHttpServer = HttpServer.create(new InetSocketAddress(httpPort), 0);
        mHttpServer.createContext("/rest", this::handle);
        mHttpsServer = HttpsServer.create(new InetSocketAddress(httpsPort), 0);
        mHttpsServer.setHttpsConfigurator(new HttpsConfigurator(tlsContext()));
        mHttpsServer.createContext("/rest", this::handle);
        mRoomSocket = new ServerSocket(tcpPort);
    }

    private static SSLContext tlsContext() throws IOException {
        try (InputStream in = Files.newInputStream(Paths.get(KEY_FILE))) {
            KeyStore keys = KeyStore.getInstance("PKCS12");
            keys.load(in, KEY_PASSWORD.toCharArray());
            KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            factory.init(keys, KEY_PASSWORD.toCharArray());
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(factory.getKeyManagers(), null, null);
            return context;
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    /** Starts the servers, HTTPS on a free port; a port of 0 takes a free one (see get*Port). */
    public static VideoCloudServer start(int httpPort, int tcpPort) throws IOException {
        return start(httpPort, tcpPort, 0);
    }

    public static VideoCloudServer start(int httpPort, int tcpPort, int httpsPort) throws IOException {
        final VideoCloudServer server = new VideoCloudServer(httpPort, tcpPort, httpsPort);
        server.mHttpServer.start();
        server.mHttpsServer.start();
        Thread accept = new Thread(() -> {
            while (!server.mRoomSocket.isClosed()) {
                try {
                    Socket socket = server.mRoomSocket.accept();
                    new Thread(() -> server.serve(socket), "live-room-member").start();
                } catch (IOException e) {
                    // closed by stop()
                }
            }
        }, "live-room");
        accept.setDaemon(true);
        accept.start();
        server.mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                server.dropSilentMembers();
            }
        }, 5000, 5000);
        return server;
    }

    public int getHttpPort() {
        return mHttpServer.getAddress().getPort();
    }

    public int getHttpsPort() {
        return mHttpsServer.getAddress().getPort();
    }

    public int getTcpPort() {
        return mRoomSocket.getLocalPort();
    }

    public void stop() throws IOException {
        mHttpServer.stop(0);
        mHttpsServer.stop(0);
        mRoomSocket.close();
        mTimer.cancel();
        synchronized (this) {
            for (Member m : mMembers) {
                m.socket.close();
            }
        }
    }

    public static void main(String[] args) throws IOException {
        VideoCloudServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 80,
                args.length > 1 ? Integer.parseInt(args[1]) : 2233,
                args.length > 2 ? Integer.parseInt(args[2]) : 443);
        System.out.println("video cloud stand-in: http " + server.getHttpPort() + ", https " + server.getHttpsPort()
                + ", live room tcp " + server.getTcpPort());
    }

    // ---- HTTP: /rest ----

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> p = new HashMap<>();
        parseForm(exchange.getRequestURI().getRawQuery(), p);
        parseForm(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8), p);
        String action = p.containsKey("action") ? p.get("action") : "";
        boolean app = action.equals("login") || action.startsWith("liveGetChannel");

        JsonElement data = null;
        int code = app ? 200 : 0;
        int status = 200;
        String msg = "成功";
        try {
            synchronized (this) {
                data = dispatch(action, p);
            }
        } catch (Refusal r) {
            code = r.code;
            status = r.status;
            msg = r.getMessage();
        }
        JsonObject answer = new JsonObject();
        answer.add("code", app ? new JsonPrimitive(String.valueOf(code)) : new JsonPrimitive(code));
        answer.addProperty("message", msg);
        if (data != null) {
            answer.add(app ? "data" : "result", data);
        }
        byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(body);
        }
    }

    private JsonElement dispatch(String action, Map<String, String> p) throws Refusal {
        if (action.equals("login")) {
            return login(p.get("account"), p.get("password"));
        }
        Account a = signer(p);
        switch (action) {
            case "liveGetChannelsByPage": {
                long number = toLong(p.get("number"), 10);
                long from = (toLong(p.get("page"), 1) - 1) * number;
                JsonArray list = new JsonArray();
                for (long i = Math.max(from, 0); i < a.channels.size() && i < from + number; i++) {
                    list.add(a.channels.get((int) i));
                }
                return list;
            }
            case "liveGetChannelById":
                return channel(a, p.get("id"));
            case "liveCreateLiveChat": {
                channel(a, p.get("channelId"));
                Chat chat = new Chat();
                chat.id = "lc" + mNextChatId++;
                chat.channelId = p.get("channelId");
                chat.owner = a;
                chat.address = "rtmp://api.stg.videocloud.example/livechat/" + chat.id;
                chat.members.put(p.get("uid"), member(p.get("uid")));
                mChats.put(chat.id, chat);
                JsonObject result = new JsonObject();
                result.addProperty("id", chat.id);
                result.addProperty("address", chat.address);
                return result;
            }
            case "liveJoinLiveChat": {
                Chat chat = chat(p.get("id"));
                JsonObject m = chat.members.get(p.get("uid"));
                if (m == null) {
                    m = member(p.get("uid"));
                    chat.members.put(p.get("uid"), m);
                }
                notifyChat(chat, 0, p.get("uid"), m);
                JsonObject result = new JsonObject();
                result.addProperty("address", chat.address);
                result.add("members", members(chat.members.values()));
                return result;
            }
            case "liveLeaveLiveChat":
            case "liveKickOffLiveChat": {
                Chat chat = chat(p.get("id"));
                boolean kick = action.equals("liveKickOffLiveChat");
                if (kick && chat.owner != a) {
                    throw new Refusal(10004, "无权操作该语音任务");
                }
                JsonObject m = chat.members.remove(p.get("uid"));
                if (m == null) {
                    throw new Refusal(10003, "该用户不在语音任务中");
                }
                notifyChat(chat, kick ? 2 : 1, kick ? null : p.get("uid"), m);
                return null;
            }
            case "liveCloseLiveChat": {
                Chat chat = chat(p.get("id"));
                if (chat.owner != a) {
                    throw new Refusal(10004, "无权操作该语音任务");
                }
                mChats.remove(chat.id);
                notifyChat(chat, 3, p.get("uid"), chat.members.values().toArray(new JsonObject[0]));
                return null;
            }
            case "liveCreateAgoraLiveChat": {
                String appId = p.get("appid");
                if (appId == null || appId.isEmpty() || p.get("channel") == null || p.get("channel").isEmpty()) {
                    throw new Refusal(1000, "缺少appid或channel");
                }
                JsonObject result = new JsonObject();
                result.addProperty("agoraAppID", appId);
                result.addProperty("ChannelKey", hmac(appId + p.get("channel") + p.get("keyType") + p.get("timestamp"), a.accessSecret));
                result.addProperty("agoraAppCertificate", hmac(appId, a.accessSecret).substring(0, 32));
                return result;
            }
            default:
                throw new Refusal(999, "未知的action: " + action);
        }
    }

    private JsonObject login(String account, String password) throws Refusal {
        for (Account a : mAccounts) {
            if (a.account.equals(account)) {
                if (a.forbidden) {
                    throw new Refusal(10070, "账号已被禁用");
                }
                if (!a.password.equals(password)) {
                    throw new Refusal(1013, "密码错误");
                }
                JsonObject user = new JsonObject();
                user.addProperty("userId", a.userId);
                user.addProperty("account", a.account);
                user.addProperty("accessKey", a.accessKey);
                user.addProperty("accessSecret", a.accessSecret);
                return user;
            }
        }
        throw new Refusal(1001, "用户不存在");
    }

    /** The account whose key signed the request; refuses an unknown key or a wrong signature. */
    private Account signer(Map<String, String> p) throws Refusal {
        String signature = p.containsKey("signature") ? p.get("signature") : p.get("sign");
        for (Account a : mAccounts) {
            if (a.accessKey.equals(p.get("accessKey")) && !a.forbidden && sign(p, a.accessSecret).equals(signature)) {
                return a;
            }
        }
        throw new Refusal(401, 401, "签名错误");
    }

    private JsonObject channel(Account a, String id) throws Refusal {
        for (JsonObject c : a.channels) {
            if (c.get("id").getAsString().equals(id)) {
                return c;
            }
        }
        throw new Refusal(10001, "频道不存在");
    }

    private Chat chat(String id) throws Refusal {
        Chat chat = mChats.get(id);
        if (chat == null) {
            throw new Refusal(10002, "语音任务不存在");
        }
        return chat;
    }

    private JsonObject member(String uid) {
        JsonObject m = new JsonObject();
        m.addProperty("uId", uid);
        m.addProperty("seq", mNextSeq++);
        m.addProperty("token", mRandom.nextInt(Integer.MAX_VALUE));
        return m;
    }

    /** Tells the chat's room, all but the member who acted, that members joined (0), left (1), were kicked (2) or the chat closed (3). */
    private void notifyChat(Chat chat, int type, String actor, JsonObject... members) {
        JsonObject notice = new JsonObject();
        notice.addProperty("action", 2101);
        notice.addProperty("type", type);
        notice.addProperty("lmId", chat.id);
        notice.addProperty("id", chat.channelId);
        notice.addProperty("address", chat.address);
        notice.add("members", members(Arrays.asList(members)));
        notifyRoom(chat.channelId, actor, notice);
    }

    private static JsonArray members(Iterable<JsonObject> members) {
        JsonArray list = new JsonArray();
        for (JsonObject m : members) {
            list.add(m);
        }
        return list;
    }

    // ---- TCP: live rooms ----

    private void serve(Socket socket) {
        Member m = new Member(socket);
        synchronized (this) {
            mMembers.add(m);
        }
        try {
            DataInputStream in = new DataInputStream(socket.getInputStream());
            while (true) {
                int length = in.readInt();
                if (length < 0 || length > 65536) {
                    break;
                }
                byte[] payload = new byte[length];
                in.readFully(payload);
                m.lastSeen = System.currentTimeMillis();
                JsonObject frame = JsonParser.parseString(new String(payload, StandardCharsets.UTF_8)).getAsJsonObject();
                synchronized (this) {
                    onFrame(m, frame);
                }
            }
        } catch (Exception e) {
            // the member hung up, or was dropped
        }
        synchronized (this) {
            quit(m);
            mMembers.remove(m);
        }
        close(socket);
    }

    private void onFrame(Member m, JsonObject frame) {
        switch (frame.get("action").getAsInt()) {
            case 1:
                enter(m, frame);
                break;
            case 2: {
                boolean inRoom = m.room != null && frame.has("id") && m.room.equals(frame.get("id").getAsString());
                quit(m);
                send(m, reply(2, inRoom ? 0 : 1, inRoom ? "离开直播间成功" : "不在该直播间"));
                close(m.socket);
                break;
            }
            default:
                // 3 is the heartbeat: being heard is all it does
                break;
        }
    }

    private void enter(Member m, JsonObject frame) {
        Map<String, String> p = new HashMap<>();
        for (Map.Entry<String, JsonElement> e : frame.entrySet()) {
            p.put(e.getKey(), e.getValue().isJsonNull() ? "null" : e.getValue().getAsString());
        }
        Account signer;
        try {
            signer = signer(p);
        } catch (Refusal r) {
            send(m, reply(1, r.code, r.getMessage()));
            return;
        }
        Account owner = null;
        for (Account a : mAccounts) {
            for (JsonObject c : a.channels) {
                if (c.get("id").getAsString().equals(p.get("id"))) {
                    owner = a;
                }
            }
        }
        if (owner == null) {
            send(m, reply(1, 10001, "频道不存在"));
            return;
        }
        quit(m);
        m.room = p.get("id");
        m.userId = p.get("userId");
        m.anchor = owner == signer;
        send(m, reply(1, 0, "进入直播间成功"));
        if (!m.anchor) {
            int amount = 0;
            for (Member other : mMembers) {
                if (m.room.equals(other.room)) {
                    amount++;
                }
            }
            JsonObject alert = reply(101, 0, "新粉丝进入直播间");
            alert.addProperty("type", 0);
            alert.addProperty("userId", m.userId);
            alert.addProperty("amount", amount);
            notifyRoom(m.room, m.userId, alert);
        }
    }

    /** Takes the member out of its room; when the anchor goes, the others hear the broadcast ended. */
    private void quit(Member m) {
        String room = m.room;
        m.room = null;
        if (room != null && m.anchor) {
            JsonObject ended = reply(102, 0, "主播已停止直播");
            ended.addProperty("type", 0);
            notifyRoom(room, m.userId, ended);
        }
    }

    private void notifyRoom(String room, String except, JsonObject notice) {
        for (Member m : new ArrayList<>(mMembers)) {
            if (room.equals(m.room) && !m.userId.equals(except)) {
                send(m, notice);
            }
        }
    }

    private synchronized void dropSilentMembers() {
        for (Member m : mMembers) {
            if (System.currentTimeMillis() - m.lastSeen > MEMBER_TIMEOUT) {
                close(m.socket);
            }
        }
    }

    private static JsonObject reply(int action, int code, String message) {
        JsonObject reply = new JsonObject();
        reply.addProperty("action", action);
        reply.addProperty("code", code);
        reply.addProperty("message", message);
        return reply;
    }

    /** One frame: the payload's length in bytes (four bytes, most significant first), then the payload. */
    private static void send(Member m, JsonObject message) {
        byte[] payload = message.toString().getBytes(StandardCharsets.UTF_8);
        try {
            OutputStream os = m.socket.getOutputStream();
            os.write(ByteBuffer.allocate(payload.length + 4).putInt(payload.length).put(payload).array());
            os.flush();
        } catch (IOException e) {
            // the reader thread cleans up a dead member
        }
    }

    private static void close(Socket socket) {
        try {
            socket.close();
        } catch (IOException e) {
            // already closed
        }
    }

    // ---- helpers ----

    static String sign(Map<String, String> params, String secret) {
        StringBuilder text = new StringBuilder(secret);
        for (Map.Entry<String, String> e : new TreeMap<>(params).entrySet()) {
            if (!e.getKey().equals("signature") && !e.getKey().equals("sign")) {
                text.append(e.getKey()).append('=').append(e.getValue());
            }
        }
        return hmac(text.toString(), secret);
    }

    private static String hmac(String text, String key) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            StringBuilder hex = new StringBuilder();
            for (byte b : mac.doFinal(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static void parseForm(String form, Map<String, String> into) throws IOException {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            into.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static long toLong(String value, long fallback) {
        try {
            return Long.parseLong(value);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }
}
