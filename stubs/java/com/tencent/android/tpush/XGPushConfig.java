package com.tencent.android.tpush;

import android.content.Context;

/**
 * Stand-in for the Xinge push SDK's XGPushConfig (only enableDebug is used); the flag is
 * only kept.
 */
public class XGPushConfig {

	private static boolean debug;

	public static void enableDebug(Context context, boolean enable) {
		// The flag is only stored here, while the Xinge SDK turns on its debug logging with it.
		debug = enable;
	}
}
