/*
 * Tests the My tab and the user's own profile screen against the test server. With a signed-in
 * user, the tab shows the name and the team row and opens the team page and the profile. Logging
 * out through settings clears the user, the push account and the chat login once the settings
 * result is passed back. Signed out, the tab shows no name and no team row, and settings leads to
 * login. The profile test checks that the server's user replaces a stale local nickname.
 */
package com.mc.xianyun;

import static com.mc.xianyun.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.easemob.chat.EMChatManager;
import com.mc.xianyun.domain.UserInfo;
import com.mc.xianyun.ui.LoginActivity;
import com.mc.xianyun.ui.MyActivity;
import com.mc.xianyun.ui.ProfileMyActivity;
import com.mc.xianyun.ui.sub.PageActivity;
import com.mc.xianyun.ui.sub.SettingActivity;
import com.mc.xianyun.widget.CacheHelper;
import com.tencent.android.tpush.XGPushManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/** The My tab and my profile. */
@RunWith(RobolectricTestRunner.class)
public class MyTest {

	@Before
	public void setUp() {
		startServer();
	}

	/**
	 * Returns a view's visibility constant, for comparison with VISIBLE or GONE.
	 */
	static int shown(MyActivity a, int id) {
		return a.findViewById(id).getVisibility();
	}

	@Test
	public void myTabShowsUserOpensRowsAndLogsOutThroughSettings() {
		UserInfo u = signIn(1, "小明");
		u.setCart_num(2);
		u.setNoti_num(3);
		XYApplication.getInstance().setUserInfo(u);
		XGPushManager.registerPush(XYApplication.getInstance(), "u_" + u.getUid(), null);
		EMChatManager.getInstance().login("user_" + u.getUid(), "", null);
		// Team flag 1 is the setting under which the team row and its divider line must show.
		CacheHelper.getInstance().setIs_team(1);
		MyActivity my = Robolectric.buildActivity(MyActivity.class).setup().get();
		assertEquals("小明", text(my.getWindow().getDecorView(), R.id.my_username));
		assertEquals(View.VISIBLE, shown(my, R.id.team_wrap));
		assertEquals(View.VISIBLE, shown(my, R.id.team_line));
		click(my, R.id.team_wrap);
		Intent team = started(my);
		assertEquals(PageActivity.class.getName(), team.getComponent().getClassName());
		// The team row asks for page type 2, while HomeTest's advert image asks for type 1.
		assertEquals(2, team.getIntExtra("type", 0));
		click(my, R.id.profile_wrap);
		assertEquals(ProfileMyActivity.class.getName(), started(my).getComponent().getClassName());

		click(my, R.id.setting_wrap);
		Intent settings = started(my);
		SettingActivity s = Robolectric.buildActivity(SettingActivity.class, settings).setup().get();
		click(s, R.id.btn_logout);
		assertTrue(s.isFinishing());
		// The settings screen's result code and intent are passed back to MyActivity by hand, and
		// the checks that follow expect the user, the push account and the chat login to be
		// cleared after it.
		shadowOf(my).receiveResult(settings, shadowOf(s).getResultCode(), shadowOf(s).getResultIntent());
		UserInfo after = XYApplication.getInstance().getUserInfo();
		assertEquals(0, after.getUid());
		assertEquals(0, after.getCart_num());
		assertEquals(0, after.getNoti_num());
		// Reads XGPushManager's static account field directly and expects it to be null after
		// logout.
		assertNull(ReflectionHelpers.getStaticField(XGPushManager.class, "account"));
		assertNull(EMChatManager.getInstance().getCurrentUser());
	}

	@Test
	public void signedOutShowsNoNameNoTeamAndRowsAskForLogin() {
		UserInfo u = new UserInfo();
		u.setArea_id(4);
		XYApplication.getInstance().setUserInfo(u);
		CacheHelper.getInstance().setIs_team(0);
		MyActivity my = Robolectric.buildActivity(MyActivity.class).setup().get();
		assertEquals("未登录", text(my.getWindow().getDecorView(), R.id.my_username));
		assertEquals(View.GONE, shown(my, R.id.team_wrap));
		assertEquals(View.GONE, shown(my, R.id.team_line));
		click(my, R.id.setting_wrap);
		assertEquals(LoginActivity.class.getName(), started(my).getComponent().getClassName());
	}

	@Test
	public void profileMyShowsAndSavesTheServersUser() {
		UserInfo u = signIn(1, "小红");
		// The stale local nickname must give way to the server's 小红, both on screen and in the
		// stored user.
		u.setNickname("旧名");
		XYApplication.getInstance().setUserInfo(u);
		ProfileMyActivity p = Robolectric.buildActivity(ProfileMyActivity.class).setup().get();
		View v = p.getWindow().getDecorView();
		waitFor(() -> "小红".equals(text(v, R.id.tv_nickname)));
		assertEquals("男", text(v, R.id.tv_gender));
		assertEquals("2020年", text(v, R.id.tv_ruxue));
		assertEquals("北京大学", text(v, R.id.tv_school));
		assertEquals("小红", XYApplication.getInstance().getUserInfo().getNickname());
	}
}
