/*
 * Stand-in for com.hyphenate.chat.EMMessage of the Easemob chat SDK (io.hyphenate:hyphenate-chat).
 * The served AAR holds only Android-native libraries and needs its vendor's cloud, so it cannot
 * run here; this in-memory stand-in (see EMClient) has only the members the app calls, written
 * from those calls.
 */
package com.hyphenate.chat;

import com.hyphenate.EMCallBack;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

/**
 * One message. The create* factories make a one-to-one message from the signed-in account;
 * callers change the chat type before sending.
 */
public class EMMessage {

    public enum Type {TXT, IMAGE, VIDEO, LOCATION, VOICE, FILE, CMD}

    public enum ChatType {Chat, GroupChat, ChatRoom}

    public enum Direct {SEND, RECEIVE}

    public enum Status {SUCCESS, FAIL, INPROGRESS, CREATE}

    private static final AtomicLong ids = new AtomicLong(System.currentTimeMillis() * 1000);

    private final String msgId;
    private final Type type;
    private final EMMessageBody body;
    private final String from;
    private final String to;
    private final long msgTime;
    private ChatType chatType = ChatType.Chat;
    private Direct direct = Direct.SEND;
    private Status status = Status.CREATE;
    private final Map<String, Object> attributes = new HashMap<>();
    private EMCallBack callback;
    /** Only received messages are ever unread. */
    boolean unread;

    private EMMessage(String msgId, Type type, EMMessageBody body, String from, String to, long msgTime) {
        this.msgId = msgId;
        this.type = type;
        this.body = body;
        this.from = from;
        this.to = to;
        this.msgTime = msgTime;
    }

    private static EMMessage send(Type type, EMMessageBody body, String to) {
        String from = EMClient.getInstance().getCurrentUser();
        return new EMMessage(String.valueOf(ids.incrementAndGet()), type, body, from == null ? "" : from, to,
                System.currentTimeMillis());
    }

    public static EMMessage createTxtSendMessage(String content, String to) {
        return send(Type.TXT, new EMTextMessageBody(content), to);
    }

    public static EMMessage createVoiceSendMessage(String filePath, int timeLength, String to) {
        return send(Type.VOICE, new EMVoiceMessageBody(filePath, timeLength), to);
    }

    /**
     * sendOriginal has no effect here: the image is never compressed on this device.
     */
    public static EMMessage createImageSendMessage(String filePath, boolean sendOriginal, String to) {
        return send(Type.IMAGE, new EMImageMessageBody(filePath), to);
    }

    public static EMMessage createVideoSendMessage(String videoPath, String thumbPath, int timeLength, String to) {
        return send(Type.VIDEO, new EMVideoMessageBody(videoPath, thumbPath, timeLength), to);
    }

    public static EMMessage createLocationSendMessage(double latitude, double longitude, String locationAddress, String to) {
        return send(Type.LOCATION, new EMLocationMessageBody(latitude, longitude, locationAddress), to);
    }

    public static EMMessage createFileSendMessage(String filePath, String to) {
        return send(Type.FILE, new EMNormalFileMessageBody(filePath), to);
    }

    /**
     * The copy that reaches a recipient: same id, content, time and attributes, received and
     * unread.
     */
    EMMessage receivedCopy() {
        EMMessage copy = new EMMessage(msgId, type, body, from, to, msgTime);
        copy.chatType = chatType;
        copy.direct = Direct.RECEIVE;
        copy.status = Status.SUCCESS;
        copy.attributes.putAll(attributes);
        copy.unread = true;
        return copy;
    }

    public ChatType getChatType() {
        return chatType;
    }

    public void setChatType(ChatType chatType) {
        this.chatType = chatType;
    }

    public String getFrom() {
        return from;
    }

    public String getTo() {
        return to;
    }

    /**
     * The peer for a one-to-one message, the group or room otherwise.
     */
    public String conversationId() {
        if (chatType == ChatType.Chat && direct == Direct.RECEIVE) {
            return from;
        }
        return to;
    }

    public String getMsgId() {
        return msgId;
    }

    public Type getType() {
        return type;
    }

    public EMMessageBody getBody() {
        return body;
    }

    public void setStatus(Status status) {
        this.status = status;
    }

    public Status status() {
        return status;
    }

    public Direct direct() {
        return direct;
    }

    public long getMsgTime() {
        return msgTime;
    }

    public boolean getBooleanAttribute(String attribute, boolean defaultValue) {
        Object value = attributes.get(attribute);
        return value instanceof Boolean ? (Boolean) value : defaultValue;
    }

    public String getStringAttribute(String attribute, String defaultValue) {
        Object value = attributes.get(attribute);
        return value instanceof String ? (String) value : defaultValue;
    }

    public void setAttribute(String attribute, boolean value) {
        attributes.put(attribute, value);
    }

    public void setAttribute(String attribute, String value) {
        attributes.put(attribute, value);
    }

    public void setMessageStatusCallback(EMCallBack callback) {
        this.callback = callback;
    }

    EMCallBack getMessageStatusCallback() {
        return callback;
    }
}
