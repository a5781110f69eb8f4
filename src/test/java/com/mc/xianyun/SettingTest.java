/*
 * Checks the settings toggles, where each setting is written, and that the setting survives a
 * reopen. It also checks the version row and the feedback form. The flow-saving toggle is tested
 * through its effect: a product picture in the detail list stays on the placeholder while the
 * toggle is on, and loads once it is off. Picture checks reuse ProductDetailTest's helpers to
 * create a product, open its detail and read an item's icon.
 */
package com.mc.xianyun;

import static com.mc.xianyun.TestSupport.*;
import static org.junit.Assert.*;

import android.graphics.drawable.Drawable;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ToggleButton;

import com.easemob.chat.EMChatManager;
import com.mc.xianyun.applib.HXSDKHelper;
import com.mc.xianyun.ui.sub.FeedbackActivity;
import com.mc.xianyun.ui.sub.SettingActivity;
import com.mc.xianyun.utils.Utils;
import com.mc.xianyun.widget.CacheHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Settings and feedback. */
@RunWith(RobolectricTestRunner.class)
public class SettingTest {

	@Before
	public void setUp() {
		startServer();
	}

	static boolean on(SettingActivity s, int id) {
		// The cast requires the id to name a ToggleButton.
		return ((ToggleButton) s.findViewById(id)).isChecked();
	}

	@Test
	public void togglesAreKeptAndShownOnReopenVersionAndUpdate() {
		SettingActivity s = Robolectric.buildActivity(SettingActivity.class).setup().get();
		// Defaults: flow saving off, vibrate and sound on.
		assertFalse(on(s, R.id.save_flow_mode));
		assertTrue(on(s, R.id.shake_mode) && on(s, R.id.sound_mode));
		click(s, R.id.save_flow_mode);
		click(s, R.id.shake_mode);
		click(s, R.id.sound_mode);
		// Each toggle writes through at once, to the cache, the chat options and the HX model, so
		// no save step is needed.
		assertTrue(CacheHelper.getInstance().getFlowMode());
		assertFalse(EMChatManager.getInstance().getChatOptions().getNoticedByVibrate());
		assertFalse(EMChatManager.getInstance().getChatOptions().getNoticedBySound());
		assertFalse(HXSDKHelper.getInstance().getModel().getSettingMsgVibrate());
		assertFalse(HXSDKHelper.getInstance().getModel().getSettingMsgSound());

		// A new SettingActivity reads the stored values back, so the toggles show the flipped
		// state.
		s = Robolectric.buildActivity(SettingActivity.class).setup().get();
		assertTrue(on(s, R.id.save_flow_mode));
		assertFalse(on(s, R.id.shake_mode) || on(s, R.id.sound_mode));
		assertEquals("1.0", text(s.getWindow().getDecorView(), R.id.app_version));
		click(s, R.id.version_wrap);
		// The update check answers with a toast when the version is current.
		assertEquals("已是最新版本", ShadowToast.getTextOfLatestToast());

		// saving flow on: a product picture is not downloaded, the placeholder stays; off: it loads
		signIn(2002, "省流量");
		int pid = ProductDetailTest.product("省流台灯", 5, 41, 40, 30);
		// The screen width is set before the detail opens, so the picture list has a width to lay
		// out against.
		Utils.SCREENWIDTH = 340;
		ImageView denied = firstPicture(pid);
		Drawable loading = denied.getDrawable();
		// Waiting for any change from the loading drawable separates a finished load from one
		// still running.
		waitFor(() -> denied.getDrawable() != loading); // the load has ended, as a failure
		assertEquals(R.drawable.default_image, ProductDetailTest.icon(denied));
		// The toggle is switched off on the first SettingActivity, which is still alive, and the
		// change applies to a detail opened afterwards.
		click(s, R.id.save_flow_mode);
		ImageView loaded = firstPicture(pid);
		waitFor(() -> ProductDetailTest.icon(loaded) != R.drawable.default_image);
	}

	/** The product's first picture in its detail, as the list shows it. */
	static ImageView firstPicture(int pid) {
		// Each call opens a new detail activity, so the second picture comes from a load started
		// with the new setting.
		ListView pics = ProductDetailTest.open(pid).findViewById(R.id.listView);
		waitFor(() -> pics.getCount() > 0);
		return ProductDetailTest.item(pics, 0).findViewById(R.id.item);
	}

	@Test
	public void feedbackNeedsTextThenIsSentAndCloses() {
		signIn(1, "反馈人");
		FeedbackActivity f = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
		click(f, R.id.btn_send);
		// Empty feedback is refused locally with a toast, and the screen stays open.
		assertEquals(f.getString(R.string.feedback_not_empty), ShadowToast.getTextOfLatestToast());
		assertFalse(f.isFinishing());
		((EditText) f.findViewById(R.id.et_feedback)).setText("希望增加夜间模式");
		click(f, R.id.btn_send);
		waitForToast(f.getString(R.string.feedback_success));
		assertTrue(f.isFinishing());
	}
}
