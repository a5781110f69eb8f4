package com.easemob.chat;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Easemob chat SDK's EMConversation: the messages exchanged with one user,
 * oldest first, kept in memory.
 */
public class EMConversation {

	private final String username;
	private final List<EMMessage> messages = new ArrayList<EMMessage>();

	public EMConversation(String username) {
		this.username = username;
	}

	public String getUserName() {
		return username;
	}

	public void addMessage(EMMessage message) {
		messages.add(message);
	}

	/** The newest message, or null when there is none. */
	public EMMessage getLastMessage() {
		return messages.isEmpty() ? null : messages.get(messages.size() - 1);
	}

	/** The conversation's own list, oldest first. */
	public List<EMMessage> getAllMessages() {
		return messages;
	}

	public int getMsgCount() {
		return messages.size();
	}

	public int getUnreadMsgCount() {
		int count = 0;
		for (EMMessage message : messages) {
			if (message.isUnread()) {
				count++;
			}
		}
		return count;
	}

	public void resetUnreadMsgCount() {
		for (EMMessage message : messages) {
			message.setUnread(false);
		}
	}
}
