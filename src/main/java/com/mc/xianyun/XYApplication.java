/*
 * Sets up process-wide services when the app starts and keeps the signed-in user's profile and
 * token in one private preferences file. onCreate stores the instance first, then configures the
 * image loader, CacheHelper and the chat notice options, so getInstance returns null until the
 * platform has run onCreate. getUserInfo parses the saved JSON on its first call and caches the
 * object. setUserInfo updates the cache and the stored JSON together through toJson, whose
 * field-name keys mirror what Utils.readJson2Entity reads back.
 */
package com.mc.xianyun;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMChatOptions;
import com.mc.xianyun.applib.HXSDKHelper;
import com.mc.xianyun.domain.UserInfo;
import com.mc.xianyun.utils.Utils;
import com.mc.xianyun.widget.CacheHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * 应用入口：图片加载、本地缓存、聊天提醒设置的初始化；保存当前用户信息和 token。
 * 用户信息在选择学校之前为 null，之后以 JSON 形式存在 SharedPreferences 中，重启后仍在。
 */
public class XYApplication extends Application {

	/**
	 * Set in onCreate. HXSDKHelper opens its preferences through this field, so those calls work
	 * only after onCreate has run.
	 */
	private static XYApplication instance;

	private static final String PREFERENCE_NAME = "xianyun_user";
	private static final String KEY_USER_INFO = "user_info";
	private static final String KEY_TOKEN = "token";

	/** 列表图片的显示参数：内存和磁盘缓存，加载中和失败时显示默认图 */
	public static DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.default_image)
			.showImageForEmptyUri(R.drawable.default_image)
			.showImageOnFail(R.drawable.default_image)
			.cacheInMemory(true)
			.cacheOnDisk(true)
			.build();

	private UserInfo userInfo;

	public static XYApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
		CacheHelper.init(this);
		// CacheHelper is initialised on the line before because its flow-mode flag decides here
		// whether the image loader refuses network downloads.
		ImageLoader.getInstance().denyNetworkDownloads(CacheHelper.getInstance().getFlowMode());
		initChatOptions();
	}

	/**
	 * 把保存过的震动、声音提醒设置交给聊天服务，设置页打开时显示的就是上次的选择
	 */
	private void initChatOptions() {
		HXSDKHelper.HXSDKModel model = HXSDKHelper.getInstance().getModel();
		EMChatOptions chatOptions = EMChatManager.getInstance().getChatOptions();
		chatOptions.setNoticedByVibrate(model.getSettingMsgVibrate());
		chatOptions.setNoticeBySound(model.getSettingMsgSound());
		EMChatManager.getInstance().setChatOptions(chatOptions);
	}

	private SharedPreferences getPreferences() {
		return getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * 当前用户；未选择学校时为 null。返回的是同一个对象，修改后需 setUserInfo 保存。
	 */
	public UserInfo getUserInfo() {
		if (userInfo == null) {
			// After the first successful load, the cached object is returned and the preference is
			// not read again.
			String json = getPreferences().getString(KEY_USER_INFO, null);
			if (json != null) {
				userInfo = (UserInfo) Utils.readJson2Entity(json, new UserInfo());
			}
		}
		return userInfo;
	}

	public void setUserInfo(UserInfo info) {
		userInfo = info;
		SharedPreferences.Editor editor = getPreferences().edit();
		// Passing null deletes the stored profile, so the next getUserInfo finds no JSON and
		// returns null.
		if (info == null) {
			editor.remove(KEY_USER_INFO);
		} else {
			editor.putString(KEY_USER_INFO, toJson(info));
		}
		// commit writes synchronously, so the profile is on disk before this method returns.
		editor.commit();
	}

	public String getToken() {
		// Returns null when no token has been saved yet.
		return getPreferences().getString(KEY_TOKEN, null);
	}

	public void setToken(String token) {
		getPreferences().edit().putString(KEY_TOKEN, token).commit();
	}

	/**
	 * 按字段名把用户信息写成 JSON，与 Utils.readJson2Entity 的读取方式对应
	 */
	private static String toJson(Object entity) {
		JSONObject obj = new JSONObject();
		// Walks from the concrete class up through its superclasses and stops before Object, so
		// inherited fields are written too.
		for (Class<?> c = entity.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
			for (Field field : c.getDeclaredFields()) {
				int mod = field.getModifiers();
				// Static and final fields are skipped, so UserInfo's serialVersionUID never
				// appears in the JSON.
				if (Modifier.isStatic(mod) || Modifier.isFinal(mod) || field.isSynthetic()) {
					continue;
				}
				field.setAccessible(true);
				// A field that cannot be read or put is logged and skipped, and the rest of the
				// object is still written. A field holding null is left out and reads back as
				// absent.
				try {
					Object value = field.get(entity);
					if (value != null) {
						obj.put(field.getName(), value);
					}
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return obj.toString();
	}
}
