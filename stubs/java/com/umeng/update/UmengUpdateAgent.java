/*
 * forceUpdate only shows a toast; unlike Umeng's, it never checks a server.
 */
package com.umeng.update;

import android.content.Context;
import android.widget.Toast;

/**
 * Stand-in for the Umeng update SDK's UmengUpdateAgent (the update service). There is no newer
 * version to offer, so a check answers "已是最新版本".
 */
public class UmengUpdateAgent {

	private static boolean updateOnlyWifi = true;

	public static void setUpdateOnlyWifi(boolean onlyWifi) {
		updateOnlyWifi = onlyWifi;
	}

	/** Checks for an update now, whatever the network. */
	public static void forceUpdate(Context context) {
		Toast.makeText(context, "已是最新版本", Toast.LENGTH_SHORT).show();
	}
}
