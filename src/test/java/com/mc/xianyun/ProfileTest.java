/*
 * Tests ProfileActivity, opened by p_uid with a user signed in through TestSupport. The first test
 * gives the profile owner gender 2 and an entry year through user/regInfo, publishes a product and
 * views the profile as another user. It then checks the header, the product list and the intents
 * the screen starts. The other tests cover a profile of oneself and one that fails to load, where
 * the chat button must start nothing.
 */
package com.mc.xianyun;

import static com.mc.xianyun.ProductDetailTest.icon;
import static com.mc.xianyun.ProductDetailTest.item;
import static com.mc.xianyun.ProductDetailTest.next;
import static com.mc.xianyun.ProductDetailTest.product;
import static com.mc.xianyun.ProductDetailTest.t;
import static com.mc.xianyun.TestSupport.api;
import static com.mc.xianyun.TestSupport.click;
import static com.mc.xianyun.TestSupport.signIn;
import static com.mc.xianyun.TestSupport.started;
import static com.mc.xianyun.TestSupport.text;
import static com.mc.xianyun.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.widget.ListView;

import com.mc.xianyun.domain.UserInfo;
import com.mc.xianyun.ui.ChatActivity;
import com.mc.xianyun.ui.ProductDetailActivity;
import com.mc.xianyun.ui.ProfileActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The user profile, against the backend stand-in (area 2002). */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

	/**
	 * Runs before every test, so each test starts with the server up.
	 */
	@Before
	public void setUp() {
		TestSupport.startServer();
	}

	/** Another user's header (a gender other than 1 shows the female icon) and products; chat opens with that user. */
	@Test
	public void profileShowsUserAndProductsAndOpensChat() {
		UserInfo seller = signIn(2002, "主页卖家");
		// Sets gender 2 and entry year 2019 through the API before the visitor opens the profile.
		api("user/regInfo", "uid", "" + seller.getUid(), "token", XYApplication.getInstance().getToken(),
				"nickname", "主页卖家", "gender", "2", "ruxue_year", "2019");
		int pid = product("主页书桌", 5, 41);
		signIn(2002, "访客");
		ProfileActivity a = open(seller.getUid());
		// The nickname appearing marks the end of the asynchronous load.
		waitFor(() -> "主页卖家".equals(t(a, R.id.tv_nickname)));
		// The year is shown with a 年 suffix.
		assertEquals("2019年", t(a, R.id.tv_ruxue));
		assertEquals(R.drawable.icon_item_female, icon(a.findViewById(R.id.img_gender)));
		ListView list = a.findViewById(R.id.listView);
		// The list holds the one product the seller published.
		assertEquals(1, list.getCount());
		assertEquals("主页书桌", text(item(list, 0), R.id.tv_title));
		list.performItemClick(null, 0, 0);
		assertEquals(pid, next(a, ProductDetailActivity.class).getIntExtra("pid", 0));

		click(a, R.id.btn_chat);
		Intent chat = next(a, ChatActivity.class);
		// The chat intent carries "user_" plus the uid and the nickname, joined for one assertion.
		assertEquals("user_" + seller.getUid() + " 主页卖家", chat.getStringExtra("to_username") + " " + chat.getStringExtra("to_nickname"));
	}

	/** One's own profile refuses the chat. */
	@Test
	public void chatWithOneselfIsRefused() {
		UserInfo me = signIn(2002, "自己");
		// Opening one's own uid makes the chat button show a toast instead of starting
		// ChatActivity.
		ProfileActivity a = open(me.getUid());
		waitFor(() -> "自己".equals(t(a, R.id.tv_nickname)));
		click(a, R.id.btn_chat);
		assertEquals("不能和自己聊天", ShadowToast.getTextOfLatestToast());
		assertNull(started(a));
	}

	/** A profile that fails to load (no such user) says why, and its chat waits. */
	@Test
	public void unknownUserSaysWhyAndChatWaits() {
		signIn(2002, "访客");
		// Integer.MAX_VALUE is used as a uid no user has; the failed load shows the reason as a
		// toast.
		ProfileActivity a = open(Integer.MAX_VALUE);
		TestSupport.waitForToast("用户不存在");
		click(a, R.id.btn_chat);
		// The chat button did nothing after the failed load.
		assertNull(started(a));
	}

	static ProfileActivity open(int uid) {
		// setup() resumes the activity, so the profile load starts at once.
		return Robolectric.buildActivity(ProfileActivity.class, new Intent().putExtra("p_uid", uid)).setup().get();
	}
}
