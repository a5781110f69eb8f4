/*
 * Tests the app's push receiver and the chat badge on MainActivity. setUp stores a user with uid 1
 * before each test. onTop fakes which activity tops the running task, push broadcasts a
 * push-service action to the app and idles the main looper, and notiNum reads the count saved in
 * shared preferences. Expected behavior: a notice with a pid posts notification 102 leading toward
 * the product without touching noti_num. A notice without one raises noti_num and posts
 * notification 101 only when the app's MainActivity is not on top. A clicked notice starts
 * MainActivity with the same extras.
 */
package com.mc.xianyun;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.mc.xianyun.domain.UserInfo;
import com.mc.xianyun.ui.MainActivity;
import com.tencent.android.tpush.XGPushBaseReceiver;

import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

/** Push notices (NotificationReceiver), and a new chat message on MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
	/**
	 * Created with the test instance, so each test gets the application's current notification
	 * shadow.
	 */
	Application app = RuntimeEnvironment.getApplication();
	ShadowNotificationManager nm = shadowOf((NotificationManager) app.getSystemService(NotificationManager.class));

	@Before
	public void setUp() {
		TestSupport.startServer();
		UserInfo u = new UserInfo();
		u.setUid(1);
		// The receiver saves noti_num into this stored user.
		XYApplication.getInstance().setUserInfo(u);
	}

	/** The running task's top activity: this app's MainActivity, or another app's. */
	void onTop(boolean ours) {
		// Replaces the task list with a single task whose top activity is either MainActivity or a
		// launcher activity.
		ActivityManager.RunningTaskInfo t = new ActivityManager.RunningTaskInfo();
		t.topActivity = ours ? new ComponentName(app, MainActivity.class) : new ComponentName("com.android.launcher", "com.android.launcher.Launcher");
		shadowOf((ActivityManager) app.getSystemService(ActivityManager.class)).setTasks(Arrays.asList(t));
	}

	/** The push service's broadcast (a text message, or a clicked notice). */
	void push(String action, String custom) {
		// Limited to the app's package, so the app's own receiver gets it; custom_content carries
		// the JSON with or without a pid.
		app.sendBroadcast(new Intent(action).setPackage(app.getPackageName()).putExtra("type", "click")
				.putExtra("title", "闲云").putExtra("content", "有人评论了你的商品").putExtra("custom_content", custom));
		// Idling the main looper runs the receiver before the method returns.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The noti_num of the user as saved. */
	int notiNum() {
		try {
			// The user is saved as JSON under user_info in the xianyun_user preferences.
			return new JSONObject(app.getSharedPreferences("xianyun_user", 0).getString("user_info", null)).getInt("noti_num");
		} catch (JSONException e) {
			throw new AssertionError(e);
		}
	}

	@Test
	public void productNoticeWhenNotOnTopOpensMainTowardProduct() {
		onTop(false);
		push(XGPushBaseReceiver.ACTION_PUSH_MESSAGE, "{\"pid\":\"7\"}");
		// A product notice uses notification id 102.
		Notification n = nm.getNotification(102);
		assertEquals("有人评论了你的商品", n.extras.getString(Notification.EXTRA_TEXT));
		Intent to = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(MainActivity.class.getName(), to.getComponent().getClassName());
		// The pid arrives as the string "7" and is read back as the int 7.
		assertEquals(7, to.getIntExtra("pid", 0));
		assertTrue(to.getBooleanExtra("toPdDetail", false));
		// A product notice leaves noti_num at 0.
		assertEquals(0, notiNum());

		push(XGPushBaseReceiver.ACTION_FEEDBACK, "{\"pid\":\"7\"}");
		// The click action starts MainActivity at once with the same extras as the notice's
		// intent.
		Intent main = shadowOf(app).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		assertEquals(7, main.getIntExtra("pid", 0));
		assertTrue(main.getBooleanExtra("toPdDetail", false));
	}

	@Test
	public void noticeWithoutPidRaisesNotiNumAndShowsOnlyWhenNotOnTop() {
		push(XGPushBaseReceiver.ACTION_PUSH_MESSAGE, "{}"); // no running task: none of the app's screens is open
		assertEquals(1, notiNum());
		// Without a pid, noti_num rises to 1 and notification 101 is posted.
		assertNotNull(nm.getNotification(101));

		onTop(true);
		push(XGPushBaseReceiver.ACTION_PUSH_MESSAGE, "{}");
		// With MainActivity on top, noti_num still rises, but no second notification is added.
		assertEquals(2, notiNum());
		assertEquals(1, nm.size());

		// a later product notice leaves the first notice leading to the message tab
		onTop(false);
		push(XGPushBaseReceiver.ACTION_PUSH_MESSAGE, "{\"pid\":\"7\"}");
		Intent first = shadowOf(nm.getNotification(101).contentIntent).getSavedIntent();
		assertTrue(first.getBooleanExtra("msgCenter", false));
		assertFalse(first.hasExtra("toPdDetail"));

		push(XGPushBaseReceiver.ACTION_FEEDBACK, "{}");
		// A clicked notice without a pid starts MainActivity without toPdDetail.
		assertFalse(shadowOf(app).getNextStartedActivity().hasExtra("toPdDetail"));
	}

	@Test
	public void newChatMessageNotifiesAndRefreshesBadge() {
		EMChatManager cm = EMChatManager.getInstance();
		cm.login("user_" + System.nanoTime(), "x", null); // 新的聊天用户，未读数从 0 开始
		onTop(true);
		// MainActivity is built after the login, so its badge starts from the new user's zero
		// unread count.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		TextView badge = main.findViewById(R.id.unread_msg_number);
		// No unread messages, so the badge is not visible.
		assertNotEquals(View.VISIBLE, badge.getVisibility());

		cm.receiveMessage(main, ChatTest.incoming("user_5", "小明", "在吗"));
		// Idling the looper lets the message listener refresh the badge.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, badge.getVisibility());
		// One received message makes the badge visible with count 1.
		assertEquals("1", badge.getText().toString());
		// notifyNewMessage 在前台时发出指向主页的提醒
		assertNotNull(PendingIntent.getActivity(main, 11, new Intent(main, MainActivity.class),
				PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_ONE_SHOT));
	}
}
