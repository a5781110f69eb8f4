/*
 * Robolectric tests of the chat screen and the message tab using the shared EMChatManager. Each
 * test starts the test server, signs in, and logs the manager in as "user_" plus the uid. Incoming
 * text messages are built by incoming and fed through receiveMessage. The message tab is built as
 * a child of a MainActivity through messageTab, so it can reach its parent and update the unread
 * badge there.
 */
package com.mc.xianyun;

import static com.mc.xianyun.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.mc.xianyun.domain.UserInfo;
import com.mc.xianyun.ui.ChatActivity;
import com.mc.xianyun.ui.MainActivity;
import com.mc.xianyun.ui.MessageActivity;
import com.mc.xianyun.ui.NotificationActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** Chat and the message tab. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {
	UserInfo me;
	String peer;
	EMChatManager cm = EMChatManager.getInstance();
	Context app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		startServer();
		me = signIn(1, "小红");
		cm.login("user_" + me.getUid(), "x", null);
		// The peer name adds 100000 to the own uid, e.g. uid 1 gives "user_100001".
		peer = "user_" + (me.getUid() + 100000);
	}

	static EMMessage incoming(String from, String nick, String text) {
		// The screens read the sender's nickname from the from_nickname attribute.
		EMMessage m = EMMessage.createReceiveMessage(EMMessage.Type.TXT);
		m.setFrom(from);
		m.addBody(new TextMessageBody(text));
		m.setAttribute("from_nickname", nick);
		return m;
	}

	String row(ListView list, int i, int id) {
		// getChildAt counts visible children, so i must be a row on screen.
		return text(list.getChildAt(i), id);
	}

	@Test
	public void chatShowsSendsAndTakesIncoming() throws Exception {
		// One incoming message exists before the chat opens, so the conversation starts with one
		// message.
		cm.receiveMessage(app, incoming(peer, "小明", "还在吗"));
		ChatActivity a = Robolectric.buildActivity(ChatActivity.class, new Intent(app, ChatActivity.class)
				.putExtra("to_username", peer).putExtra("to_nickname", "小明")).setup().get();
		assertEquals("小明", text(a.getWindow().getDecorView(), R.id.tv_page_title));
		click(a, R.id.btn_send); // 空内容不发送
		// Still one message, so the empty send was not sent.
		assertEquals(1, cm.getConversation(peer).getMsgCount());
		EditText et = a.findViewById(R.id.et_msg);
		et.setText("在的");
		click(a, R.id.btn_send);
		EMMessage sent = cm.getConversation(peer).getLastMessage();
		assertEquals(peer, sent.getTo());
		// A sent message carries both nicknames: the own one from the signed-in user and the
		// peer's from the intent.
		assertEquals("小红", sent.getStringAttribute("from_nickname"));
		assertEquals("小明", sent.getStringAttribute("to_nickname"));
		assertEquals("", et.getText().toString());

		// This message arrives while the chat is open and must appear without reopening it.
		cm.receiveMessage(a, incoming(peer, "小明", "好的"));
		ListView list = a.findViewById(R.id.listView);
		waitFor(() -> list.getChildCount() == 3);
		assertEquals("还在吗", row(list, 0, R.id.tv_chatcontent));
		assertEquals("在的", row(list, 1, R.id.tv_chatcontent));
		assertEquals("好的", row(list, 2, R.id.tv_chatcontent));
		// 收到的在左，发出的在右
		int left = list.getChildAt(0).findViewById(R.id.tv_chatcontent).getLeft();
		// Position tells direction: the sent bubble's text starts further right than the received
		// ones.
		assertTrue(list.getChildAt(1).findViewById(R.id.tv_chatcontent).getLeft() > left);
		assertEquals(left, list.getChildAt(2).findViewById(R.id.tv_chatcontent).getLeft());
		// Opening the chat marks every message read.
		assertEquals(0, cm.getConversation(peer).getUnreadMsgCount());
	}

	MessageActivity messageTab(ActivityController<MessageActivity> c) {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The parent is set before setup so the tab can reach MainActivity during its own
		// lifecycle calls.
		shadowOf(c.get()).setParent(main);
		return c.setup().get();
	}

	@Test
	public void messageTabListsNewestFirstAndOpens() {
		EMMessage old = incoming("user_" + (me.getUid() + 200000), "老王", "旧消息");
		// One hour older, so this conversation sorts after the one sent below.
		old.setMsgTime(System.currentTimeMillis() - 3600000);
		cm.receiveMessage(app, old);
		EMMessage s = EMMessage.createSendMessage(EMMessage.Type.TXT);
		s.addBody(new TextMessageBody("新消息"));
		s.setReceipt(peer);
		s.setAttribute("to_nickname", "小明");
		cm.sendMessage(s, null);

		MessageActivity a = messageTab(Robolectric.buildActivity(MessageActivity.class));
		ListView list = a.findViewById(R.id.listView);
		waitFor(() -> list.getChildCount() == 2);
		// The newer conversation comes first, named by its to_nickname.
		assertEquals("小明", row(list, 0, R.id.name));
		assertEquals("新消息", row(list, 0, R.id.message));
		assertEquals("老王", row(list, 1, R.id.name));
		assertEquals("旧消息", row(list, 1, R.id.message));

		list.performItemClick(list.getChildAt(0), 0, 0);
		Intent chat = started(a);
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals(peer, chat.getStringExtra("to_username"));
		assertEquals("小明", chat.getStringExtra("to_nickname"));
		click(a, R.id.noti_wrap);
		assertEquals(NotificationActivity.class.getName(), started(a).getComponent().getClassName());
	}

	@Test
	public void notiBadgeAndDelete() {
		cm.receiveMessage(app, incoming(peer, "小明", "你好"));
		ActivityController<MessageActivity> c = Robolectric.buildActivity(MessageActivity.class);
		MessageActivity a = messageTab(c);
		// waitFor with a condition that is always true just lets pending main-thread work run.
		waitFor(() -> true);
		// With no notifications, the count is hidden and the arrow is shown.
		assertEquals(View.GONE, a.findViewById(R.id.noti_msg).getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(R.id.noti_arrow).getVisibility());

		me.setNoti_num(2);
		XYApplication.getInstance().setUserInfo(me);
		// pause then resume makes the tab read noti_num again.
		c.pause().resume();
		waitFor(() -> true);
		assertEquals("2", text(a.getWindow().getDecorView(), R.id.noti_msg));
		assertEquals(View.VISIBLE, a.findViewById(R.id.noti_msg).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.noti_arrow).getVisibility());
		// 每次 resume 通知主页刷新未读数：1 条聊天 + 2 条通知
		MainActivity main = (MainActivity) a.getParent();
		assertEquals("3", text(main.getWindow().getDecorView(), R.id.unread_msg_number));

		ListView list = a.findViewById(R.id.listView);
		// Long-pressing the first row asks for confirmation; the positive button deletes the
		// conversation.
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> list.getChildCount() == 0);
		// The delete also removes the conversation from the manager, not just from the list.
		assertTrue(cm.getAllConversations().isEmpty());
	}
}
