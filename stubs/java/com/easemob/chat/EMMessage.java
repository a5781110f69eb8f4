/*
 * Messages are built only through the two factories, which stamp each with a process-unique
 * clock-based id and the current time and mark received ones unread; getStringAttribute(name)
 * throws EaseMobException for an absent name, while the two-argument form returns the default.
 */
package com.easemob.chat;

import java.util.Hashtable;

import com.easemob.exceptions.EaseMobException;

/**
 * Stand-in for the Easemob chat SDK's EMMessage: one chat message with its body, sender,
 * receiver, time and string attributes (the app puts from_nickname / to_nickname there).
 */
public class EMMessage {

	public enum Type {
		TXT, IMAGE, VIDEO, LOCATION, VOICE, FILE
	}

	public enum ChatType {
		Chat, GroupChat
	}

	public enum Direct {
		SEND, RECEIVE
	}

	private static long lastMsgId;

	public Direct direct;

	private Type type;
	private ChatType chatType = ChatType.Chat;
	private String msgId;
	private String from;
	private String to;
	private long msgTime;
	private boolean unread;
	private MessageBody body;
	private final Hashtable<String, String> attributes = new Hashtable<String, String>();

	private EMMessage(Type type, Direct direct) {
		this.type = type;
		this.direct = direct;
		this.msgId = newMsgId();
		this.msgTime = System.currentTimeMillis();
	}

	/** Ids are increasing numbers taken from the clock, unique in this process. */
	private static synchronized String newMsgId() {
		long id = System.currentTimeMillis();
		if (id <= lastMsgId) {
			id = lastMsgId + 1;
		}
		lastMsgId = id;
		return String.valueOf(id);
	}

	public static EMMessage createSendMessage(Type type) {
		return new EMMessage(type, Direct.SEND);
	}

	public static EMMessage createReceiveMessage(Type type) {
		EMMessage message = new EMMessage(type, Direct.RECEIVE);
		message.unread = true;
		return message;
	}

	public String getMsgId() {
		return msgId;
	}

	public Type getType() {
		return type;
	}

	public ChatType getChatType() {
		return chatType;
	}

	/** Sets the receiver (a user name). */
	public void setReceipt(String to) {
		this.to = to;
	}

	public String getTo() {
		return to;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public String getFrom() {
		return from;
	}

	public long getMsgTime() {
		return msgTime;
	}

	public void setMsgTime(long msgTime) {
		this.msgTime = msgTime;
	}

	public boolean isUnread() {
		return unread;
	}

	public void setUnread(boolean unread) {
		this.unread = unread;
	}

	public void addBody(MessageBody body) {
		this.body = body;
	}

	public MessageBody getBody() {
		return body;
	}

	public void setAttribute(String name, String value) {
		attributes.put(name, value);
	}

	public String getStringAttribute(String name) throws EaseMobException {
		String value = attributes.get(name);
		if (value == null) {
			throw new EaseMobException("attribute " + name + " not found");
		}
		return value;
	}

	public String getStringAttribute(String name, String defaultValue) {
		String value = attributes.get(name);
		return value == null ? defaultValue : value;
	}
}
