package com.tencent.android.tpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for the Xinge push SDK's XGPushBaseReceiver: turns the push service's broadcasts
 * into the callbacks an app receiver overrides. ACTION_PUSH_MESSAGE with the extras "title",
 * "content" and "custom_content" is a text message; ACTION_FEEDBACK with "type" = "click" (and
 * the same extras) is a clicked notice.
 */
public abstract class XGPushBaseReceiver extends BroadcastReceiver {

	public static final String ACTION_PUSH_MESSAGE = "com.tencent.android.tpush.action.PUSH_MESSAGE";
	public static final String ACTION_FEEDBACK = "com.tencent.android.tpush.action.FEEDBACK";

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		String title = intent.getStringExtra("title");
		String content = intent.getStringExtra("content");
		String customContent = intent.getStringExtra("custom_content");
		// Only text messages and clicks are dispatched here. Xinge's receiver also reports
		// registration, unregistration, tag and shown-notice results, but this receiver never
		// calls those callbacks.
		if (ACTION_PUSH_MESSAGE.equals(action)) {
			onTextMessage(context, new XGPushTextMessage(title, content, customContent));
		} else if (ACTION_FEEDBACK.equals(action) && "click".equals(intent.getStringExtra("type"))) {
			onNotifactionClickedResult(context, new XGPushClickedResult(title, content, customContent));
		}
	}

	public abstract void onRegisterResult(Context context, int errorCode, XGPushRegisterResult result);

	public abstract void onUnregisterResult(Context context, int errorCode);

	public abstract void onSetTagResult(Context context, int errorCode, String tagName);

	public abstract void onDeleteTagResult(Context context, int errorCode, String tagName);

	public abstract void onTextMessage(Context context, XGPushTextMessage message);

	public abstract void onNotifactionClickedResult(Context context, XGPushClickedResult result);

	public abstract void onNotifactionShowedResult(Context context, XGPushShowedResult result);
}
