/*
 * Tests LoginActivity against the test server. setUp registers a fresh phone number with a sent
 * code and fills in the profile. It then installs a user with only an area chosen, so each test
 * starts signed out. One test logs in three times, each time with a different stored login page.
 * It checks the screen opened next, that the page is reset, and that the user, the chat login and
 * the toast are saved. The other test checks empty fields, a wrong password and the register
 * button.
 */
package com.mc.xianyun;

import static com.mc.xianyun.TestSupport.*;
import static org.junit.Assert.*;

import android.content.Intent;
import android.widget.EditText;

import com.easemob.chat.EMChatManager;
import com.mc.xianyun.domain.UserInfo;
import com.mc.xianyun.ui.CartActivity;
import com.mc.xianyun.ui.ChatActivity;
import com.mc.xianyun.ui.LoginActivity;
import com.mc.xianyun.ui.PublishActivity;
import com.mc.xianyun.ui.RegisterActivity;
import com.mc.xianyun.widget.CacheHelper;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Log in. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
	/**
	 * Each test instance gets its own number from newPhone, and setUp registers that number.
	 */
	String phone = newPhone();
	int uid;

	@Before
	public void setUp() throws Exception {
		startServer();
		// The code sent here is the same code that register receives on the next line.
		api("msgSend/send.php", "telphone", phone, "code", "3333");
		JSONObject reg = api("user/register", "telphone", phone, "password", "pw9", "code", "3333", "device", "1");
		uid = reg.getJSONObject("user_info").getInt("uid");
		// Sets the nickname that the login test later expects on the saved user.
		api("user/regInfo", "uid", "" + uid, "token", reg.getString("token"), "nickname", "阿登", "gender", "1", "ruxue_year", "2021");
		UserInfo u = new UserInfo(); // school chosen, nobody signed in
		u.setArea_id(1);
		XYApplication.getInstance().setUserInfo(u);
	}

	/**
	 * Builds a new LoginActivity on each call, so every attempt starts from a fresh screen. The
	 * caller then reads the toast or waits for the screen to finish.
	 */
	static LoginActivity login(String phone, String pwd) {
		LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) a.findViewById(R.id.et_telphone)).setText(phone);
		((EditText) a.findViewById(R.id.et_password)).setText(pwd);
		a.findViewById(R.id.et_password).requestFocus();
		click(a, R.id.btn_login);
		return a;
	}

	@Test
	public void loginSavesUserThenOpensThePageCheckLoginSaved() throws Exception {
		String[] targets = { ChatActivity.class.getName(), PublishActivity.class.getName(), CartActivity.class.getName() };
		for (int page = 1; page <= 3; page++) {
			CacheHelper.getInstance().setLoginPage(page);
			// Page 1 is chat, and its parameter is the other user's uid and nickname joined by a
			// semicolon. With uid 40 the parameter is "41;卖家", which the chat intent must turn
			// into the username user_41.
			CacheHelper.getInstance().setLoginParam(page == 1 ? (uid + 1) + ";卖家" : "");
			LoginActivity a = login(phone, "pw9");
			waitFor(a::isFinishing);
			Intent next = started(a);
			assertEquals(targets[page - 1], next.getComponent().getClassName());
			if (page == 1) {
				assertEquals("user_" + (uid + 1), next.getStringExtra("to_username"));
				assertEquals("卖家", next.getStringExtra("to_nickname"));
			}
			// The stored page is cleared once login has used it.
			assertEquals(0, CacheHelper.getInstance().getLoginPage());
		}
		UserInfo u = XYApplication.getInstance().getUserInfo();
		assertEquals(uid, u.getUid());
		assertEquals("阿登", u.getNickname());
		assertEquals(1000, api("userInfo/myInfo", "uid", "" + uid, "token", XYApplication.getInstance().getToken()).getInt("return_code"));
		assertEquals("user_" + uid, EMChatManager.getInstance().getCurrentUser());
		assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void emptyFieldsAndWrongPasswordKeepTheScreen() {
		LoginActivity a = login("", "");
		assertEquals(a.getString(R.string.telphone_not_empty), ShadowToast.getTextOfLatestToast());
		a = login(phone, "");
		assertEquals(a.getString(R.string.password_not_empty), ShadowToast.getTextOfLatestToast());
		LoginActivity b = login(phone, "wrong");
		waitForToast("密码错误");
		assertFalse(b.isFinishing());
		// The failed attempt leaves setUp's signed-out user, whose uid is 0.
		assertEquals(0, XYApplication.getInstance().getUserInfo().getUid());
		click(b, R.id.btn_register);
		assertEquals(RegisterActivity.class.getName(), started(b).getComponent().getClassName());
	}
}
