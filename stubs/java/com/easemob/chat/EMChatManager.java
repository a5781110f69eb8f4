package com.easemob.chat;

import java.util.Hashtable;

import android.content.Context;
import android.content.Intent;

import com.easemob.EMCallBack;

/**
 * Stand-in for the Easemob chat SDK's EMChatManager (the chat service, sign-in included).
 * No network: conversations live in memory, one set per signed-in user; login accepts any
 * password; sending appends to the receiver's conversation; receiveMessage is the way in for
 * the chat server's side and announces the message with the new-message broadcast.
 */
public class EMChatManager {

	private static final String NEW_MESSAGE_ACTION = "easemob.newmsg.xianyun";

	private static EMChatManager instance;

	/** user name -> (other user name -> conversation); "" holds the conversations without a user. */
	private final Hashtable<String, Hashtable<String, EMConversation>> userConversations = new Hashtable<String, Hashtable<String, EMConversation>>();
	private String currentUser;
	private EMChatOptions chatOptions = new EMChatOptions();

	private EMChatManager() {
	}

	public static synchronized EMChatManager getInstance() {
		if (instance == null) {
			instance = new EMChatManager();
		}
		return instance;
	}

	/** Signs the user in (any password) and answers onSuccess. */
	public void login(String username, String password, EMCallBack callback) {
		// Any name and password are accepted and onSuccess runs at once on the caller's thread,
		// while the Easemob SDK checks the credentials with its server and answers later.
		currentUser = username;
		if (callback != null) {
			callback.onSuccess();
		}
	}

	public void logout() {
		currentUser = null;
	}

	public String getCurrentUser() {
		return currentUser;
	}

	private Hashtable<String, EMConversation> conversations() {
		String key = currentUser == null ? "" : currentUser;
		Hashtable<String, EMConversation> conversations = userConversations.get(key);
		if (conversations == null) {
			conversations = new Hashtable<String, EMConversation>();
			userConversations.put(key, conversations);
		}
		return conversations;
	}

	/** The conversations that hold messages, keyed by the other user's name. */
	public Hashtable<String, EMConversation> getAllConversations() {
		Hashtable<String, EMConversation> result = new Hashtable<String, EMConversation>();
		for (EMConversation conversation : conversations().values()) {
			if (conversation.getMsgCount() > 0) {
				result.put(conversation.getUserName(), conversation);
			}
		}
		return result;
	}

	/** The conversation with this user, created when absent. */
	public synchronized EMConversation getConversation(String username) {
		Hashtable<String, EMConversation> conversations = conversations();
		EMConversation conversation = conversations.get(username);
		if (conversation == null) {
			conversation = new EMConversation(username);
			conversations.put(username, conversation);
		}
		return conversation;
	}

	public boolean deleteConversation(String username, boolean isGroup) {
		return conversations().remove(username) != null;
	}

	public boolean deleteConversation(String username) {
		return deleteConversation(username, false);
	}

	public int getUnreadMsgsCount() {
		int count = 0;
		for (EMConversation conversation : conversations().values()) {
			count += conversation.getUnreadMsgCount();
		}
		return count;
	}

	public EMChatOptions getChatOptions() {
		return chatOptions;
	}

	public void setChatOptions(EMChatOptions options) {
		chatOptions = options;
	}

	/**
	 * Sends a message: stamps its time and sender (the current user), appends it to the
	 * conversation with its receiver and answers onSuccess (onError without a receiver).
	 */
	public void sendMessage(EMMessage message, EMCallBack callback) {
		if (message.getTo() == null) {
			if (callback != null) {
				callback.onError(-1, "message has no receiver");
			}
			return;
		}
		// Nothing goes over the network here: the message is only appended to the local
		// conversation and onSuccess follows at once, while the SDK delivers it through its server
		// before it answers.
		message.direct = EMMessage.Direct.SEND;
		message.setFrom(currentUser);
		message.setMsgTime(System.currentTimeMillis());
		getConversation(message.getTo()).addMessage(message);
		if (callback != null) {
			callback.onSuccess();
		}
	}

	public String getNewMessageBroadcastAction() {
		return NEW_MESSAGE_ACTION;
	}

	/** A message of the current user's conversations by its id, or null. */
	public EMMessage getMessage(String msgId) {
		for (EMConversation conversation : conversations().values()) {
			for (EMMessage message : conversation.getAllMessages()) {
				if (message.getMsgId().equals(msgId)) {
					return message;
				}
			}
		}
		return null;
	}

	/**
	 * The chat server's side: a message from getFrom() arrives for the current user. It is
	 * marked received and unread, appended to the conversation with its sender, and announced
	 * by an ordered broadcast with action getNewMessageBroadcastAction() and the extras "msgid"
	 * and "from".
	 */
	public void receiveMessage(Context context, EMMessage message) {
		message.direct = EMMessage.Direct.RECEIVE;
		message.setUnread(true);
		if (message.getTo() == null) {
			message.setReceipt(currentUser);
		}
		getConversation(message.getFrom()).addMessage(message);

		Intent intent = new Intent(getNewMessageBroadcastAction());
		intent.putExtra("msgid", message.getMsgId());
		intent.putExtra("from", message.getFrom());
		context.sendOrderedBroadcast(intent, null);
	}
}
