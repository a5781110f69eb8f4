package com.mc.xianyun;

import static com.mc.xianyun.TestSupport.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.app.Dialog;
import android.widget.EditText;

import com.easemob.chat.EMChatManager;
import com.mc.xianyun.domain.UserInfo;
import com.mc.xianyun.ui.CartActivity;
import com.mc.xianyun.ui.RegisterActivity;
import com.mc.xianyun.ui.sub.RegInfoActivity;
import com.mc.xianyun.widget.CacheHelper;
import com.tencent.android.tpush.XGPushManager;

import java.util.Calendar;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** Register, then complete the profile. */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest {

	@Before
	public void setUp() {
		startServer();
		UserInfo u = new UserInfo(); // school chosen, nobody signed in
		u.setArea_id(1);
		XYApplication.getInstance().setUserInfo(u);
	}

	/**
	 * The cast requires the id to name an EditText; any other view type throws ClassCastException.
	 */
	static void set(Activity a, int id, String s) {
		((EditText) a.findViewById(id)).setText(s);
	}

	static void toast(Activity a, int res) {
		// Only the latest toast is compared, so an earlier toast in the same step goes unchecked.
		assertEquals(a.getString(res), ShadowToast.getTextOfLatestToast());
	}

	/** Asks for a code for this phone; returns the code the SMS brings. */
	static String code(RegisterActivity a, String phone) {
		set(a, R.id.phone, phone);
		click(a, R.id.btn_code_send);
		// The code arrives from a worker thread, so the field is read only after the success toast
		// proves the answer has been handled.
		waitForToast("验证码已发送");
		return ReflectionHelpers.getField(a, "verify_code");
	}

	@Test
	public void registerWithSentCodeSignsInAndOpensRegInfo() throws Exception {
		RegisterActivity a = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		String c = code(a, newPhone());
		// After a send the button counts down, showing a text that ends in 秒, and it stays
		// unclickable while counting.
		waitFor(() -> text(a.getWindow().getDecorView(), R.id.btn_code_send).endsWith("秒"));
		assertFalse(a.findViewById(R.id.btn_code_send).isClickable());
		set(a, R.id.password, "pw1");
		set(a, R.id.verify_code, c);
		click(a, R.id.btn_register);
		waitFor(a::isFinishing);
		assertEquals(RegInfoActivity.class.getName(), started(a).getComponent().getClassName());
		UserInfo u = XYApplication.getInstance().getUserInfo();
		assertTrue(u.getUid() > 0);
		// The area_id of 1 installed in setUp survives sign-in, so registering keeps the chosen
		// school.
		assertEquals(1, u.getArea_id());
		String uid = String.valueOf(u.getUid());
		// A return_code of 1000 from myInfo shows the backend accepts the uid and token the app
		// stored.
		assertEquals(1000, api("userInfo/myInfo", "uid", uid, "token", XYApplication.getInstance().getToken()).getInt("return_code"));
		// The push account is read from a static field by reflection; it and the chat user are
		// both derived from the new uid.
		assertEquals("u_" + uid, ReflectionHelpers.getStaticField(XGPushManager.class, "account"));
		assertEquals("user_" + uid, EMChatManager.getInstance().getCurrentUser());
	}

	@Test
	public void registerChecksEachFieldAndShowsTakenPhone() {
		RegisterActivity a = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		set(a, R.id.phone, "1234567");
		click(a, R.id.btn_code_send);
		// Seven digits are rejected before any request is made, so the toast is already there and
		// no waiting is needed.
		assertEquals("手机号格式不正确", ShadowToast.getTextOfLatestToast());
		click(a, R.id.btn_register);
		// Register checks the phone first, before the empty password and the code.
		toast(a, R.string.telphone_not_match);
		String taken = newPhone();
		api("msgSend/send.php", "telphone", taken, "code", "1111");
		// The phone is registered behind the app's back, so the app's own attempt later hits the
		// duplicate answer from the server.
		api("user/register", "telphone", taken, "password", "x", "code", "1111", "device", "1");
		// Sending a code for a taken phone still succeeds; the duplicate is only caught at
		// register.
		String c = code(a, taken);
		click(a, R.id.btn_register);
		toast(a, R.string.password_not_empty);
		set(a, R.id.password, "pw2");
		click(a, R.id.btn_register);
		toast(a, R.string.verify_empty);
		set(a, R.id.verify_code, c + "0");
		click(a, R.id.btn_register);
		toast(a, R.string.verify_wrong);
		set(a, R.id.verify_code, c);
		click(a, R.id.btn_register);
		waitForToast("该手机号已注册");
		assertFalse(a.isFinishing());
		// A refused registration leaves the setUp user in place, whose uid is still 0.
		assertEquals(0, XYApplication.getInstance().getUserInfo().getUid());
	}

	static Dialog openRuxue(Activity a) {
		click(a, R.id.ruxue_wrap);
		// The ruxue dialog is not an AlertDialog, so it is fetched as the latest shown Dialog.
		return ShadowDialog.getLatestDialog();
	}

	/** Turns a picker of the dialog to this row, as a user's swipe does. */
	static void pick(Dialog d, int id, int row) {
		// setValueInternal is called by reflection, so the picker view must have a method with
		// that name taking (int, boolean).
		ReflectionHelpers.callInstanceMethod(d.findViewById(id), "setValueInternal",
				ClassParameter.from(int.class, row), ClassParameter.from(boolean.class, true));
	}

	@Test
	public void regInfoChecksPicksAndSavesThenPageDirect() throws Exception {
		String phone = newPhone();
		api("msgSend/send.php", "telphone", phone, "code", "2222");
		JSONObject reg = api("user/register", "telphone", phone, "password", "x", "code", "2222", "device", "1");
		UserInfo u = XYApplication.getInstance().getUserInfo();
		u.setUid(reg.getJSONObject("user_info").getInt("uid"));
		XYApplication.getInstance().setUserInfo(u);
		XYApplication.getInstance().setToken(reg.getString("token"));
		// Login page 3 selects where RegInfoActivity goes after a successful submit; here that is
		// CartActivity.
		CacheHelper.getInstance().setLoginPage(3);

		RegInfoActivity a = Robolectric.buildActivity(RegInfoActivity.class).setup().get();
		click(a, R.id.btn_submit);
		toast(a, R.string.nickname_not_empty);
		set(a, R.id.et_nickname, "小云");
		click(a, R.id.btn_submit);
		toast(a, R.string.gender_not_empty);
		click(a, R.id.boy_wrap);
		assertTrue(a.findViewById(R.id.boy_wrap).isSelected());
		// Boy and girl are exclusive, and girl is clicked last, so the saved gender is 2.
		click(a, R.id.girl_wrap);
		assertTrue(a.findViewById(R.id.girl_wrap).isSelected());
		assertFalse(a.findViewById(R.id.boy_wrap).isSelected());
		click(a, R.id.btn_submit);
		toast(a, R.string.ruxue_not_empty);

		int year = Calendar.getInstance().get(Calendar.YEAR);
		Dialog d = openRuxue(a);
		// On the education picker row 2 is 本科 and row 3 is 硕士; on the year picker row 1 is this
		// year and row 2 is last year, so rows 2 and 2 give (year - 1)年 本科.
		pick(d, R.id.xueli_picker, 2);
		d.findViewById(R.id.btn_ok).performClick();
		toast(a, R.string.no_select); // no year
		pick(d, R.id.ruxue_picker, 2);
		d.findViewById(R.id.btn_ok).performClick();
		assertFalse(d.isShowing());
		assertEquals((year - 1) + "年 本科", text(a.getWindow().getDecorView(), R.id.tv_ruxue));
		d = openRuxue(a); // a new dialog starts unpicked
		pick(d, R.id.ruxue_picker, 1);
		d.findViewById(R.id.btn_ok).performClick();
		toast(a, R.string.no_select); // no education
		// A missing pick keeps the dialog open, so the second pick goes into the same dialog.
		assertTrue(d.isShowing());
		pick(d, R.id.xueli_picker, 3);
		d.findViewById(R.id.btn_ok).performClick();
		assertEquals(year + "年 硕士", text(a.getWindow().getDecorView(), R.id.tv_ruxue));

		click(a, R.id.btn_submit);
		waitFor(a::isFinishing);
		assertEquals(CartActivity.class.getName(), started(a).getComponent().getClassName());
		u = XYApplication.getInstance().getUserInfo();
		assertEquals("小云", u.getNickname());
		assertEquals(2, u.getGender());
		assertEquals(year, u.getRuxue_year());
	}
}
