/*
 * Builds outgoing socket frames and parses incoming server JSON into notice objects. The
 * enter-room, leave-room and heartbeat builders each serialize a JSONObject and put a 4-byte
 * big-endian length in front of the body bytes. The parsers each create a fresh model object and
 * copy fields from a JSON string. On a JSONException they log it and return the object as filled
 * so far, so fields after the first bad or missing key keep their defaults. The two read helpers
 * turn an HTTP response entity or a stream into one string.
 */
package com.talmerex.live_session.util;

import android.util.Log;

import com.talmerex.live_session.LiveSessionTypes;
import com.talmerex.live_session.model.BaseNotice;
import com.talmerex.live_session.model.LiveBroadcastEnd;
import com.talmerex.live_session.model.LiveChatMember;
import com.talmerex.live_session.model.LiveChatNotice;
import com.talmerex.live_session.model.MessageAlert;
import com.talmerex.live_session.model.SystemNotice;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

import org.apache.http.HttpResponse;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtil {
    private static final String TAG = JsonUtil.class.getSimpleName();

    /**
     * Passes the entity stream to getJsonStringFromInputStream, which already closes it. Any
     * exception, including a response without an entity, is printed and leaves the result null.
     */
    public static String getJsonStringFromHttpResponse(HttpResponse resp) {
        String jsonStr = null;
        try {
            InputStream iStream = resp.getEntity().getContent();
            // change the stream to JsonString
            jsonStr = JsonUtil.getJsonStringFromInputStream(iStream);
            iStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonStr;
    }

    /**
     * Decodes the stream as UTF-8 and adds "\n" after every line, so any non-empty result ends in
     * a newline and an empty stream gives "". An IOException while reading makes it return null.
     */
    public static String getJsonStringFromInputStream(InputStream iStream) {
        BufferedReader reader = null;
        try {
            // 1024 * 512 = 524288 chars of read buffer.
            reader = new BufferedReader(new InputStreamReader(iStream, "UTF-8"), 1024 * 512);
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
        String line;
        StringBuilder sb = new StringBuilder();

        try {
            // use BufferedReader to read the stream per line.
            while ((line = reader.readLine()) != null) {
                // readLine strips "\r\n", "\r" or "\n", so every line ending in the result becomes
                // a single "\n".
                sb.append(line + "\n");
            }
        } catch (IOException e) {
            return null;
        } finally {
            try {
                iStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return sb.toString();
    }

    /**
     * Returns a length-prefixed enter-room frame carrying action, type, id, userId, accessKey and
     * an HMAC-SHA256 sign.
     */
    public static byte[] getEnterLiveRoomJson(String id,
                                              String userId,
                                              int type,
                                              String accessKey,
                                              String accessSecret) {
        JSONObject jRequest = new JSONObject();
        try {
            jRequest.put("action", LiveSessionTypes.MESSAGETYPE_ENTERROOM);
            jRequest.put("type", type);
            jRequest.put("id", id);
            jRequest.put("userId", userId);
            jRequest.put("accessKey", accessKey);

            // The signed text is the secret followed by key=value pairs in alphabetical key order,
            // with no separators. For example, secret "s", accessKey "k", id "r", type 0 and
            // userId "u" give "saccessKey=kaction=1id=rtype=0userId=u". The action here is the
            // literal 1, independent of the constant put in the action field.
            String str4Sign = accessSecret
                    + "accessKey=" + accessKey
                    + "action=1"
                    + "id=" + id
                    + "type=" + type
                    + "userId=" + userId;

            // The secret is used both as the text prefix and as the HMAC key. If signing throws,
            // the catch below leaves the frame without a "sign" field, but the fields already put
            // are kept.
            String strSign = EncryptUtil.hmacSHA256Encrypt(str4Sign, accessSecret);
            jRequest.put("sign", strSign);

        } catch (Exception e) {
            e.printStackTrace();
        }

        // The prefix counts encoded bytes in the platform default charset, not characters. For
        // example, a 300-byte body gives the prefix bytes 0, 0, 1, 44 and a 304-byte array.
        int bufferLenth = jRequest.toString().getBytes().length;
        int jRequestLen = jRequest.toString().getBytes().length;
        LogUtil.d(TAG, "getEnterRoomJson buffer length =  " + bufferLenth);
        byte[] jSonBytes = new byte[jRequestLen + 4];
        // Each shift followed by the byte cast keeps 8 bits, highest byte first, which makes the
        // prefix big-endian.
        jSonBytes[0] = (byte) (bufferLenth >> 24);
        jSonBytes[1] = (byte) (bufferLenth >> 16);
        jSonBytes[2] = (byte) (bufferLenth >> 8);
        jSonBytes[3] = (byte) bufferLenth;
        System.arraycopy(jRequest.toString().getBytes(), 0, jSonBytes, 4, jRequestLen);
        LogUtil.d(TAG, "getEnterRoomJson buffer info:  " + jRequest.toString());

        return jSonBytes;
    }

    /**
     * Builds the same frame layout with only action, id and userId, and no sign.
     */
    public static byte[] getLeaveLiveRoom(String id, String userId) {

        JSONObject jRequest = new JSONObject();
        try {
            jRequest.put("action", LiveSessionTypes.MESSAGETYPE_LEAVEROOM);
            jRequest.put("id", id);
            jRequest.put("userId", userId);
        } catch (Exception e) {
            e.printStackTrace();
        }

        int bufferLenth = jRequest.toString().getBytes().length;
        int jRequestLen = jRequest.toString().getBytes().length;
        LogUtil.d(TAG, "getLeaveLiveRoom buffer length =  " + bufferLenth);
        byte[] jSonBytes = new byte[jRequestLen + 4];
        jSonBytes[0] = (byte) (bufferLenth >> 24);
        jSonBytes[1] = (byte) (bufferLenth >> 16);
        jSonBytes[2] = (byte) (bufferLenth >> 8);
        jSonBytes[3] = (byte) bufferLenth;
        System.arraycopy(jRequest.toString().getBytes(), 0, jSonBytes, 4, jRequestLen);
        LogUtil.d(TAG, "getLeaveLiveRoom buffer info:  " + jRequest.toString());

        return jSonBytes;
    }

    /**
     * Builds a frame whose body has only the action field.
     */
    public static byte[] getHeartBeat() {
        JSONObject jRequest = new JSONObject();
        try {
            jRequest.put("action", LiveSessionTypes.MESSAGETYPE_HEARTBEAT);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // This prefix uses the character count while the array size uses the byte count. The two
        // agree only when every character encodes to one byte.
        int bufferLenth = jRequest.toString().length();
        int jRequestLen = jRequest.toString().getBytes().length;
        LogUtil.d(TAG, "getHeartBeat buffer length =  " + bufferLenth);
        byte[] jSonBytes = new byte[jRequestLen + 4];
        jSonBytes[0] = (byte) (bufferLenth >> 24);
        jSonBytes[1] = (byte) (bufferLenth >> 16);
        jSonBytes[2] = (byte) (bufferLenth >> 8);
        jSonBytes[3] = (byte) bufferLenth;
        System.arraycopy(jRequest.toString().getBytes(), 0, jSonBytes, 4, jRequestLen);

        return jSonBytes;
    }

    /*******************************************
     * parse the baseNotice
     */
    public static BaseNotice parseMessage(String strResult) {
        // The returned BaseNotice starts as action 0, code 0 and message null. If "action" is read
        // but "code" is missing, mResCode stays 0 and mResMsg stays null.
        BaseNotice baseResult = new BaseNotice();

        try {
            JSONObject jparser = new JSONObject(strResult);

            // getInt throws for a missing key or a non-numeric value, which ends parsing with the
            // defaults above.
            baseResult.mAction = jparser.getInt("action");
            // action 2101 carries no code or message
            if (baseResult.mAction != LiveSessionTypes.MESSAGETYPE_LIVECHAT) {
                baseResult.mResCode = jparser.getInt("code");
                baseResult.mResMsg = jparser.getString("message");
            }
        } catch (JSONException e) {
            Log.e(TAG, " parseMessage  error !");
            e.printStackTrace();
        }

        return baseResult;
    }

    /*******************************************
     * parse the alert notify from server
     * when the server need to alert some event
     */
    public static MessageAlert parseMessageAlert(String strResult) {
        // Reads action, type, message, userId and amount in that order, all as required keys. If
        // "userId" is missing, action, type and message are set, while mUserId stays null and
        // mAmount stays 0.
        MessageAlert messageAlert = new MessageAlert();
        try {
            JSONObject jparser = new JSONObject(strResult);

            messageAlert.mAction = jparser.getInt("action");

            messageAlert.mType = jparser.getInt("type");

            messageAlert.mResMsg = jparser.getString("message");
            messageAlert.mUserId = jparser.getString("userId");
            messageAlert.mAmount = jparser.getInt("amount");
        } catch (JSONException e) {
            Log.e(TAG, " parseMessageAlert  error !");
            e.printStackTrace();
        }

        return messageAlert;
    }

    /*******************************************
     * parse the live broadcast
     * when end the live broadcast
     * server will inform client the event
     */
    public static LiveBroadcastEnd parseLiveBroadcastEnd(String strResult) {
        // Reads action, message and type, copying type into mEndType.
        LiveBroadcastEnd liveBroadcastEnd = new LiveBroadcastEnd();
        try {
            JSONObject jparser = new JSONObject(strResult);

            liveBroadcastEnd.mAction = jparser.getInt("action");
            liveBroadcastEnd.mResMsg = jparser.getString("message");
            // there are two kind of end type
            // if +60s there is no anchor come back ,the livebroadcast auto finish
            // if anchor call APIstop  liveBroadcastEnd.mEndType = 0;
            liveBroadcastEnd.mEndType = jparser.getInt("type");
        } catch (JSONException e) {
            Log.e(TAG, " parseLiveBroadcastEnd  error !");
            e.printStackTrace();
        }

        return liveBroadcastEnd;
    }

    /*******************************************
     * parse the system notice
     */
    public static SystemNotice parseSystemNotice(String strResult) {
        // Reads only action and message, so mResCode always stays 0 here.
        SystemNotice systemNotice = new SystemNotice();
        try {
            JSONObject jparser = new JSONObject(strResult);

            systemNotice.mAction = jparser.getInt("action");
            systemNotice.mResMsg = jparser.getString("message");

        } catch (JSONException e) {
            Log.e(TAG, " parseSystemNotice  error !");
            e.printStackTrace();
        }

        return systemNotice;
    }

    /*******************************************
     * parse the live chat notice with its members
     */
    public static LiveChatNotice parseLiveChatNotice(String strResult) {
        // Fills in the header fields first, then the message's type decides how members are read.
        // The list keeps members in array order, duplicates included.
        LiveChatNotice liveChatNotice = new LiveChatNotice();
        try {
            JSONObject jparser = new JSONObject(strResult);

            liveChatNotice.mAction = jparser.getInt("action");
            liveChatNotice.mType = jparser.getInt("type");
            // The JSON key lmId goes into mLiveChatId, and the key id goes into mChannelId.
            liveChatNotice.mLiveChatId = jparser.getString("lmId");
            liveChatNotice.mChannelId = jparser.getString("id");

            switch (liveChatNotice.mType) {
                //{enterliveroom:0,leaveliveroom:1,liveChatBlack:3,create:2,end:4}
                case 0:
                case 1:
                case 2:
                case 4:
                    // Types 0, 1, 2 and 4 require both address and members. A missing key ends
                    // parsing with mMembers still empty.
                    liveChatNotice.mAddress = jparser.getString("address");
                    JSONArray jsonArray = jparser.getJSONArray("members");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jbean = jsonArray.getJSONObject(i);
                        LiveChatMember livechatMember = new LiveChatMember();
                        // The opt getters do not throw, so a member missing uId, seq or token gets
                        // "", 0 or 0. groupId is never set here, so it stays 0.
                        livechatMember.uid = jbean.optString("uId");
                        livechatMember.seq = jbean.optLong("seq");
                        livechatMember.token = jbean.optInt("token");
                        // If a later array element is not an object, getJSONObject throws and the
                        // members added so far remain in the list.
                        liveChatNotice.mMembers.add(livechatMember);
                    }
                    break;
                // Type 3 requires members but not address, and each member gets only a uid.
                // mAddress stays null.
                case 3:
                    // only the member ids are sent
                    JSONArray jsBeans = jparser.getJSONArray("members");
                    for (int i = 0; i < jsBeans.length(); i++) {
                        JSONObject jbean = jsBeans.getJSONObject(i);
                        LiveChatMember livechatMember = new LiveChatMember();
                        livechatMember.uid = jbean.optString("uId");
                        liveChatNotice.mMembers.add(livechatMember);
                    }
                    break;
                // Any other type leaves the list empty and mAddress null.
                default:
                    break;
            }


        } catch (JSONException e) {
            Log.e(TAG, " parseCreateLiveChatNotice  error !");
            e.printStackTrace();
        }

        return liveChatNotice;
    }

    /*******************************************
     * parse the create live chat response
     */
    public static LiveChatNotice parseCreateLiveChatNotice(String strResult) {
        // Reads only action and message. mType stays -1, and the channel, address and live-chat id
        // stay null.
        LiveChatNotice liveChatNotice = new LiveChatNotice();
        try {
            JSONObject jparser = new JSONObject(strResult);

            liveChatNotice.mAction = jparser.getInt("action");
            liveChatNotice.mResMsg = jparser.getString("message");

        } catch (JSONException e) {
            Log.e(TAG, " parseCreateLiveChatNotice  error !");
            e.printStackTrace();
        }

        return liveChatNotice;
    }

    /*******************************************
     * parse the join live chat response
     */
    public static LiveChatNotice parseJoinLiveChatNotice(String strResult) {
        // Reads only action and message, the same as the create parser. mType stays -1 and the
        // member list stays empty.
        LiveChatNotice liveChatNotice = new LiveChatNotice();
        try {
            JSONObject jparser = new JSONObject(strResult);

            liveChatNotice.mAction = jparser.getInt("action");
            liveChatNotice.mResMsg = jparser.getString("message");

        } catch (JSONException e) {
            Log.e(TAG, " parseCreateLiveChatNotice  error !");
            e.printStackTrace();
        }

        return liveChatNotice;
    }

    /*******************************************
     * parse the leave live chat response
     */
    public static LiveChatNotice parseLeaveLiveChatNotice(String strResult) {
        // Reads only action and message. mType stays -1 and the member list stays empty.
        LiveChatNotice liveChatNotice = new LiveChatNotice();
        try {
            JSONObject jparser = new JSONObject(strResult);

            liveChatNotice.mAction = jparser.getInt("action");
            liveChatNotice.mResMsg = jparser.getString("message");

        } catch (JSONException e) {
            Log.e(TAG, " parseCreateLiveChatNotice  error !");
            e.printStackTrace();
        }

        return liveChatNotice;
    }

    /*******************************************
     * parse the end live chat response
     */
    public static LiveChatNotice parseEndLiveChatNotice(String strResult) {
        // Reads only action and message. mType stays -1 and the member list stays empty.
        LiveChatNotice liveChatNotice = new LiveChatNotice();
        try {
            JSONObject jparser = new JSONObject(strResult);

            liveChatNotice.mAction = jparser.getInt("action");
            liveChatNotice.mResMsg = jparser.getString("message");

        } catch (JSONException e) {
            Log.e(TAG, " parseCreateLiveChatNotice  error !");
            e.printStackTrace();
        }

        return liveChatNotice;
    }
}
