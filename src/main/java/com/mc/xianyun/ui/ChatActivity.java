/*
 * Shows a one-to-one chat with the user passed as to_username and sends text messages to that
 * user. initView looks up the conversation once and binds MessageAdapter, which reads the
 * conversation's message list on every call, so refreshList only has to notify the adapter and
 * scroll. While the page is in front, a priority-5 ordered-broadcast receiver takes new messages
 * from this peer, clears their unread count and stops the broadcast. After a successful send, the
 * list is refreshed on the UI thread from the send callback.
 */
package com.mc.xianyun.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.mc.xianyun.R;
import com.mc.xianyun.XYApplication;
import com.mc.xianyun.utils.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 单聊：与 to_username 的消息，发出的在右、收到的在左；发送文字消息，
 * 消息带 from_nickname（自己的昵称）和 to_nickname（对方昵称），会话列表由此显示昵称。
 */
public class ChatActivity extends BaseActivity {

	Context mContext;
	TextView tvPageTitle;
	ListView listView;
	EditText etMsg;
	Button btnSend;
	/**
	 * Both come from the launching intent. getView parses everything after the first five
	 * characters of toUsername as an int uid, so user_42 gives 42.
	 */
	String toUsername, toNickname;
	/**
	 * Shared by the adapter and the receiver. The adapter keeps no copy of the messages, so any
	 * change in the conversation shows after notifyDataSetChanged.
	 */
	EMConversation conversation;
	MessageAdapter adapter;
	NewMessageBroadcastReceiver msgReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat);
		initView();
	}

	private void initView() {
		mContext = this;
		toUsername = getIntent().getStringExtra("to_username");
		toNickname = getIntent().getStringExtra("to_nickname");
		tvPageTitle = (TextView) findViewById(R.id.tv_page_title);
		tvPageTitle.setText(toNickname);

		conversation = EMChatManager.getInstance().getConversation(toUsername);
		listView = (ListView) findViewById(R.id.listView);
		adapter = new MessageAdapter();
		listView.setAdapter(adapter);

		etMsg = (EditText) findViewById(R.id.et_msg);
		btnSend = (Button) findViewById(R.id.btn_send);
		btnSend.setOnTouchListener(Utils.TouchDark);
		btnSend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendText(etMsg.getText().toString());
			}
		});
	}

	/**
	 * 发送文字消息，空内容不发送
	 */
	private void sendText(String content) {
		// Empty input is dropped without a request, but whitespace-only text is sent as it is.
		if (content.length() == 0) {
			return;
		}
		EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
		message.addBody(new TextMessageBody(content));
		message.setReceipt(toUsername);
		// from_nickname is read from the current user info at send time, so a later nickname
		// change does not alter messages already sent.
		message.setAttribute("from_nickname", XYApplication.getInstance().getUserInfo().getNickname());
		message.setAttribute("to_nickname", toNickname);
		EMChatManager.getInstance().sendMessage(message, new EMCallBack() {
			@Override
			public void onSuccess() {
				// The list is touched only on the UI thread, so the callback posts the refresh
				// there; the error toast is posted the same way.
				runOnUiThread(new Runnable() {
					public void run() {
						refreshList();
					}
				});
			}

			@Override
			public void onError(int code, String error) {
				runOnUiThread(new Runnable() {
					public void run() {
						Utils.showToast(mContext, R.string.send_fail);
					}
				});
			}

			@Override
			public void onProgress(int progress, String status) {
			}
		});
		// The box is cleared as soon as the message is handed off, before the callback reports
		// success or failure.
		etMsg.setText("");
	}

	private void refreshList() {
		adapter.notifyDataSetChanged();
		// Scrolls to the newest message, which is last in the conversation's list.
		listView.setSelection(adapter.getCount() - 1);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 显示期间接收新消息，优先于主页的接收者
		msgReceiver = new NewMessageBroadcastReceiver();
		IntentFilter filter = new IntentFilter(EMChatManager.getInstance().getNewMessageBroadcastAction());
		// Priority 5 is above the 3 that MainActivity registers, so this receiver sees each
		// ordered broadcast first and can abort it for its own peer.
		filter.setPriority(5);
		registerReceiver(msgReceiver, filter);
		// 显示即已读
		conversation.resetUnreadMsgCount();
		// Also picks up messages that arrived while the page was paused, because MainActivity's
		// receiver handled those.
		refreshList();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Registered in onResume, so register and unregister stay paired. While this page is
		// paused, MainActivity's receiver handles the same broadcast.
		unregisterReceiver(msgReceiver);
	}

	/**
	 * 本会话的新消息：显示、标为已读，且不再交给主页提醒
	 */
	private class NewMessageBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only messages whose from extra matches this peer are consumed. Others pass on to
			// lower-priority receivers such as MainActivity's.
			if (toUsername.equals(intent.getStringExtra("from"))) {
				// Aborting keeps MainActivity's receiver from posting a notification for a message
				// that is already on screen.
				abortBroadcast();
				conversation.resetUnreadMsgCount();
				refreshList();
			}
		}
	}

	/**
	 * 消息列表：收到的用 row_received_message，发出的用 row_sent_message
	 */
	private class MessageAdapter extends BaseAdapter {
		LayoutInflater mInflater = LayoutInflater.from(mContext);
		ImageLoader imageLoader = ImageLoader.getInstance();

		@Override
		public int getCount() {
			return conversation.getAllMessages().size();
		}

		@Override
		public EMMessage getItem(int position) {
			return conversation.getAllMessages().get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getViewTypeCount() {
			// There are two row layouts, received and sent. getItemViewType returns 0 or 1 to
			// match, so a recycled view is only reused for a row of the same direction.
			return 2;
		}

		@Override
		public int getItemViewType(int position) {
			return getItem(position).direct == EMMessage.Direct.RECEIVE ? 0 : 1;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			EMMessage message = getItem(position);
			boolean received = message.direct == EMMessage.Direct.RECEIVE;
			if (convertView == null) {
				convertView = mInflater.inflate(received ? R.layout.row_received_message : R.layout.row_sent_message, parent, false);
			}
			TextView timestamp = (TextView) convertView.findViewById(R.id.timestamp);
			ImageView avatar = (ImageView) convertView.findViewById(R.id.iv_userhead);
			TextView content = (TextView) convertView.findViewById(R.id.tv_chatcontent);

			content.setText(Utils.getMessageDigest(message, mContext));
			// 第一条及与上一条相隔五分钟以上时显示时间
			if (position == 0 || message.getMsgTime() - getItem(position - 1).getMsgTime() > 5 * 60 * 1000) {
				// getMsgTime is in milliseconds. It is divided by 1000 and passed to transTime as
				// a string of seconds.
				timestamp.setText(Utils.transTime(String.valueOf(message.getMsgTime() / 1000)));
				timestamp.setVisibility(View.VISIBLE);
			} else {
				timestamp.setVisibility(View.GONE);
			}
			// 用户名为 "user_" + uid
			int uid = received ? Integer.parseInt(toUsername.substring(5)) : XYApplication.getInstance().getUserInfo().getUid();
			imageLoader.displayImage(Utils.getAvatarUrl(uid), avatar, XYApplication.options);
			return convertView;
		}
	}
}
