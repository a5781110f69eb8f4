/*
 * Holds a lazily created singleton whose model reads and writes the chat notice switches. Nothing
 * is cached in memory. Every getter and setter opens the preferences file through
 * XYApplication.getInstance, so the model works only after the application's onCreate has run.
 * XYApplication.initChatOptions reads these values at start-up.
 */
package com.mc.xianyun.applib;

import android.content.Context;
import android.content.SharedPreferences;

import com.mc.xianyun.XYApplication;

/**
 * 环信相关的本地设置。getModel() 给出的模型把新消息震动、声音提醒保存在 SharedPreferences 中。
 */
public class HXSDKHelper {

	private static HXSDKHelper instance;
	private HXSDKModel model;

	/**
	 * synchronized, so concurrent first calls still create a single helper.
	 */
	public static synchronized HXSDKHelper getInstance() {
		if (instance == null) {
			instance = new HXSDKHelper();
		}
		return instance;
	}

	public HXSDKModel getModel() {
		if (model == null) {
			model = new HXSDKModel();
		}
		return model;
	}

	/**
	 * 每次读写都取当前 Application 的 SharedPreferences，两项默认都开启。
	 */
	public static class HXSDKModel {
		private static final String PREFERENCE_NAME = "hx_setting";
		private static final String KEY_MSG_VIBRATE = "setting_msg_vibrate";
		private static final String KEY_MSG_SOUND = "setting_msg_sound";

		private SharedPreferences getPreferences() {
			return XYApplication.getInstance().getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
		}

		public void setSettingMsgVibrate(boolean vibrate) {
			// commit writes synchronously, so the next read sees the new value.
			getPreferences().edit().putBoolean(KEY_MSG_VIBRATE, vibrate).commit();
		}

		public boolean getSettingMsgVibrate() {
			return getPreferences().getBoolean(KEY_MSG_VIBRATE, true);
		}

		public void setSettingMsgSound(boolean sound) {
			getPreferences().edit().putBoolean(KEY_MSG_SOUND, sound).commit();
		}

		public boolean getSettingMsgSound() {
			return getPreferences().getBoolean(KEY_MSG_SOUND, true);
		}
	}
}
