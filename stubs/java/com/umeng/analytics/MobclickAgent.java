/*
 * Both calls have empty bodies here, unlike Umeng's, which record the session.
 */
package com.umeng.analytics;

import android.content.Context;

/**
 * Stand-in for the Umeng analytics SDK's MobclickAgent: page-time reports, which are not sent
 * anywhere here.
 */
public class MobclickAgent {

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
