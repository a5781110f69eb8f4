package com.mc.xianyun;

import static com.mc.xianyun.TestSupport.*;
import static org.junit.Assert.*;

import android.widget.EditText;
import android.widget.ToggleButton;

import com.easemob.chat.EMChatManager;
import com.mc.xianyun.applib.HXSDKHelper;
import com.mc.xianyun.ui.sub.FeedbackActivity;
import com.mc.xianyun.ui.sub.SettingActivity;
import com.mc.xianyun.widget.CacheHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** J12 settings, J13 feedback. */
@RunWith(RobolectricTestRunner.class)
public class SettingTest {

	@Before
	public void setUp() {
		startServer();
	}

	static boolean on(SettingActivity s, int id) {
		return ((ToggleButton) s.findViewById(id)).isChecked();
	}

	@Test
	public void togglesAreKeptAndShownOnReopenVersionAndUpdate() {
		SettingActivity s = Robolectric.buildActivity(SettingActivity.class).setup().get();
		boolean flow = on(s, R.id.save_flow_mode);
		assertTrue(on(s, R.id.shake_mode) && on(s, R.id.sound_mode));
		click(s, R.id.save_flow_mode);
		click(s, R.id.shake_mode);
		click(s, R.id.sound_mode);
		assertEquals(!flow, CacheHelper.getInstance().getFlowMode());
		assertFalse(EMChatManager.getInstance().getChatOptions().getNoticedByVibrate());
		assertFalse(EMChatManager.getInstance().getChatOptions().getNoticedBySound());
		assertFalse(HXSDKHelper.getInstance().getModel().getSettingMsgVibrate());
		assertFalse(HXSDKHelper.getInstance().getModel().getSettingMsgSound());

		s = Robolectric.buildActivity(SettingActivity.class).setup().get();
		assertEquals(!flow, on(s, R.id.save_flow_mode));
		assertFalse(on(s, R.id.shake_mode) || on(s, R.id.sound_mode));
		assertEquals("1.0", text(s.getWindow().getDecorView(), R.id.app_version));
		click(s, R.id.version_wrap);
		assertEquals("已是最新版本", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void feedbackNeedsTextThenIsSentAndCloses() {
		signIn(1, "反馈人");
		FeedbackActivity f = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
		click(f, R.id.btn_send);
		assertEquals(f.getString(R.string.feedback_not_empty), ShadowToast.getTextOfLatestToast());
		assertFalse(f.isFinishing());
		((EditText) f.findViewById(R.id.et_feedback)).setText("希望增加夜间模式");
		click(f, R.id.btn_send);
		waitForToast(f.getString(R.string.feedback_success));
		assertTrue(f.isFinishing());
	}
}
