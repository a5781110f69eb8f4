/*
 * Handles push callbacks from the XG push SDK. For a text message, its custom JSON decides whether
 * it points at a product (a "pid" key) or at the message center; for the message center, the
 * unread notice count on the shared UserInfo is raised. A system notification is posted only when
 * the top running activity is not in this app's package. Clicking a notification that the SDK
 * showed opens MainActivity, with product-detail extras when the custom content carries a pid. The
 * registration, tag and showed callbacks do nothing.
 */
package com.mc.xianyun.receiver;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.mc.xianyun.R;
import com.mc.xianyun.XYApplication;
import com.mc.xianyun.domain.UserInfo;
import com.mc.xianyun.ui.MainActivity;
import com.tencent.android.tpush.XGPushBaseReceiver;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushRegisterResult;
import com.tencent.android.tpush.XGPushShowedResult;
import com.tencent.android.tpush.XGPushTextMessage;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationReceiver extends XGPushBaseReceiver {

	public void onRegisterResult(Context arg0, int arg1,
			XGPushRegisterResult arg2) {
		
	}

	public void onUnregisterResult(Context arg0, int arg1) {
		
	}

	public void onSetTagResult(Context arg0, int arg1, String arg2) {
		
	}

	public void onDeleteTagResult(Context arg0, int arg1, String arg2) {
		
	}

	public void onTextMessage(Context context, XGPushTextMessage msg) {
		UserInfo mInfo = XYApplication.getInstance().getUserInfo();
		// 101 marks a message-center notice and 102 a product message. The same value is used as
		// the notification id and the PendingIntent request code, so a new message of the same
		// kind replaces the earlier notification, and FLAG_UPDATE_CURRENT swaps in the new extras.
		int msgId = 101;
		Intent resultIntent = new Intent(context, MainActivity.class);
		try {
			JSONObject json = new JSONObject(msg.getCustomContent());
			if(json.has("pid")){
				String pid = json.getString("pid");
				msgId = 102;
				// The pid arrives as a string and is stored as an Integer extra for MainActivity
				// to read.
				resultIntent.putExtra("pid", Integer.valueOf(pid));
				resultIntent.putExtra("toPdDetail", true);
			}else{
				// The counter is raised on the UserInfo object fetched above, and that object is
				// written back at the end of the method.
				mInfo.setNoti_num(mInfo.getNoti_num() + 1);
				resultIntent.putExtra("msgCenter", true);
			}
		} catch (JSONException e) {	// empty or not JSON: no pid, so a plain notice
			mInfo.setNoti_num(mInfo.getNoti_num() + 1);
			resultIntent.putExtra("msgCenter", true);
		} catch (Exception e) {
		}
		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// Only the top task is requested. A null list skips the notification entirely, but the
		// count change is still saved.
		List<ActivityManager.RunningTaskInfo> ar = activityManager.getRunningTasks(1);
		if(ar != null){
			ComponentName topActivity = ar.isEmpty() ? null : ar.get(0).topActivity;
			// Only the first 14 characters of the class name are compared with the package prefix.
			// For example, a top activity of com.mc.xianyun.ui.MainActivity matches, so no
			// notification is posted while the app is in front.
			if (topActivity == null || !topActivity.getClassName().substring(0, 14).equals("com.mc.xianyun")) {
				NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
	            // 定义Notification的各种属性   
		        PendingIntent contentIntent = PendingIntent.getActivity(context, msgId, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
				Notification n = new Notification.Builder(context)
						.setSmallIcon(R.drawable.ic_launcher)
						.setWhen(System.currentTimeMillis())
						.setAutoCancel(true)
						.setDefaults(Notification.DEFAULT_VIBRATE)// 新消息震动
						.setContentTitle(msg.getTitle())
						.setContentText(msg.getContent())
						.setContentIntent(contentIntent)
						.build();
	    		  // 用mNotificationManager的notify方法通知用户生成标题栏消息通知   
	    		  mNotificationManager.notify(msgId, n);
			}
		}
		// Runs whether or not a notification was shown, so the notice count is kept either way.
		XYApplication.getInstance().setUserInfo(mInfo);
	}

	/**
	 * Content that fails to parse, or that has no pid, opens plain MainActivity. NEW_TASK is set
	 * because the context here is not an activity.
	 */
	public void onNotifactionClickedResult(Context context,
			XGPushClickedResult result) {
		boolean isPd = false;
		String pid = "";
		try {
			JSONObject json = new JSONObject(result.getCustomContent());
			if(json.has("pid")){
				pid = json.getString("pid");
				isPd = true;
			}
		} catch (Exception e) {
		}
		Intent resultIntent = new Intent(context, MainActivity.class);
		if(isPd){
			resultIntent.putExtra("pid", Integer.valueOf(pid));
			resultIntent.putExtra("toPdDetail", true);
		}
		resultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(resultIntent);
	}

	public void onNotifactionShowedResult(Context arg0,
			XGPushShowedResult arg1) {
		
	}

}
