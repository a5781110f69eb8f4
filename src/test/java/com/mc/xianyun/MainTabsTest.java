/*
 * Tests MainActivity, the tab host holding the home, Youpin, message and my screens. setUp leaves
 * a visitor with only an area chosen, which is the state that lets the activity open. The tests
 * switch tabs through the bottom bar and send publish to login until a user signs in. They drive
 * the unread badge from the user's notice count plus unread chats. They route push extras given at
 * launch or through a new intent, and check that a quick second back press exits. tab() reads the
 * current tab's intent through Robolectric shadows.
 */
package com.mc.xianyun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.KeyEvent;
import android.widget.TabHost;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.mc.xianyun.domain.UserInfo;
import com.mc.xianyun.ui.HomeActivity;
import com.mc.xianyun.ui.LoginActivity;
import com.mc.xianyun.ui.MainActivity;
import com.mc.xianyun.ui.MessageActivity;
import com.mc.xianyun.ui.MyActivity;
import com.mc.xianyun.ui.ProductDetailActivity;
import com.mc.xianyun.ui.PublishActivity;
import com.mc.xianyun.ui.YouActivity;
import com.mc.xianyun.widget.CacheHelper;

import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowTabHost;
import org.robolectric.shadows.ShadowToast;

/** MainActivity's tabs, publish, unread badge, push extras and exit. */
@RunWith(RobolectricTestRunner.class)
public class MainTabsTest {

	@Before
	public void setUp() {
		TestSupport.startServer();
		UserInfo visitor = new UserInfo(); // MainActivity opens once a school is picked
		visitor.setArea_id(1);
		XYApplication.getInstance().setUserInfo(visitor);
	}

	@Test
	public void barSwitchesTabsAndPublishNeedsLogin() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals(HomeActivity.class.getName(), tab(main));
		int[] wraps = { R.id.main_tab_cate_wrap, R.id.main_tab_message_wrap, R.id.main_tab_my_wrap, R.id.main_tab_home_wrap };
		Class<?>[] tabs = { YouActivity.class, MessageActivity.class, MyActivity.class, HomeActivity.class };
		// Each wrap is clicked in turn, and (i + 3) % 4 names the one clicked before it, which
		// must lose its selection. For i = 0 that is index 3, the home wrap that was selected at
		// start.
		for (int i = 0; i < wraps.length; i++) {
			TestSupport.click(main, wraps[i]);
			assertEquals(tabs[i].getName(), tab(main));
			assertTrue(main.findViewById(wraps[i]).isSelected());
			assertFalse(main.findViewById(wraps[(i + 3) % 4]).isSelected());
		}

		TestSupport.click(main, R.id.main_tab_publish_wrap);
		assertEquals(LoginActivity.class.getName(), TestSupport.started(main).getComponent().getClassName());
		// Login page 2 records that login was asked for by publish, and LoginTest shows that page
		// 2 leads to PublishActivity after login.
		assertEquals(2, CacheHelper.getInstance().getLoginPage());
		TestSupport.signIn(1, "发布者");
		TestSupport.click(main, R.id.main_tab_publish_wrap);
		assertEquals(PublishActivity.class.getName(), TestSupport.started(main).getComponent().getClassName());
	}

	@Test
	public void badgeAddsUnreadChatsToNoticesAndHidesAtZero() {
		UserInfo me = TestSupport.signIn(1, "收信人");
		EMChatManager.getInstance().login("user_" + me.getUid(), "x", null);
		me.setNoti_num(2);
		XYApplication.getInstance().setUserInfo(me);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		TextView badge = (TextView) main.findViewById(R.id.unread_msg_number);
		// With no unread chats, the badge shows the noti_num of 2 alone.
		assertEquals("2", badge.getText().toString());

		me.setNoti_num(0);
		XYApplication.getInstance().setUserInfo(me);
		// Message 0 makes the activity recount the badge, and idling the looper runs the handler.
		main.msgHandler.sendEmptyMessage(0);
		ShadowLooper.idleMainLooper();
		assertFalse(badge.isShown());

		// The chat server delivers a message; MainActivity's receiver counts it
		EMMessage msg = EMMessage.createReceiveMessage(EMMessage.Type.TXT);
		msg.setFrom("user_999999");
		msg.addBody(new TextMessageBody("还在吗"));
		EMChatManager.getInstance().receiveMessage(main, msg);
		ShadowLooper.idleMainLooper();
		// 0 notices plus 1 unread chat gives a badge of 1.
		assertEquals("1", badge.getText().toString());
		assertTrue(badge.isShown());
	}

	@Test
	public void pushExtrasAreRoutedAndBackTwiceExits() {
		Intent push = new Intent().putExtra("toPdDetail", true).putExtra("pid", 5);
		MainActivity main = Robolectric.buildActivity(MainActivity.class, push).setup().get();
		Intent detail = TestSupport.started(main);
		assertEquals(ProductDetailActivity.class.getName() + " 5", detail.getComponent().getClassName() + " " + detail.getIntExtra("pid", 0));

		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		main = c.get();
		// newIntent on a running activity goes through the new-intent path rather than through the
		// launch extras.
		c.newIntent(new Intent().putExtra("msgCenter", true));
		assertEquals(MessageActivity.class.getName(), tab(main));
		c.newIntent(new Intent().putExtra("toPdDetail", true).putExtra("pid", 7));
		assertEquals(7, TestSupport.started(main).getIntExtra("pid", 0));

		// The exit flag starts false, so the final check shows that exiting set it.
		CacheHelper.getInstance().setIsExit(false);
		back(main);
		assertEquals(main.getString(R.string.click_exit), ShadowToast.getTextOfLatestToast());
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS); // too late for a second press
		back(main);
		// The press after the pause counts as a first press again, so only the third, quick press
		// finishes the activity.
		assertFalse(main.isFinishing());
		back(main);
		assertTrue(main.isFinishing());
		assertTrue(CacheHelper.getInstance().getIsExit());
	}

	/**
	 * Sends a down and an up event, the pair a real key press produces.
	 */
	private static void back(MainActivity main) {
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	/** The activity class the current tab holds. */
	private static String tab(MainActivity main) {
		// The shadows expose the current tab spec's content intent, whose component names the
		// tab's activity.
		ShadowTabHost host = Shadow.extract((TabHost) main.findViewById(android.R.id.tabhost));
		ShadowTabHost.ShadowTabSpec spec = Shadow.extract(host.getCurrentTabSpec());
		return spec.getContentAsIntent().getComponent().getClassName();
	}
}
