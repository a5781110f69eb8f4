package com.tencent.android.tpush;

import java.util.UUID;

import android.content.Context;

/**
 * Stand-in for the Xinge push SDK's XGPushManager (the push service). Registration records
 * the account and answers with a device token made here; unregistering forgets both. Pushes
 * reach the app as broadcasts handled by XGPushBaseReceiver.
 */
public class XGPushManager {

	private static String account;
	private static String token;

	/** Registers this device for pushes to the given account. */
	public static void registerPush(Context context, String account, XGIOperateCallback callback) {
		XGPushManager.account = account;
		if (token == null) {
			// The token is made on the device and the answer comes at once, while Xinge's service
			// issues the token after registering over the network.
			token = UUID.randomUUID().toString().replace("-", "");
		}
		if (callback != null) {
			callback.onSuccess(token, 0);
		}
	}

	/** Registers this device without an account. */
	public static void registerPush(Context context, XGIOperateCallback callback) {
		registerPush(context, null, callback);
	}

	public static void unregisterPush(Context context) {
		account = null;
		token = null;
	}
}
