package com.easemob.util;

import java.util.List;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;

/**
 * Stand-in for the Easemob chat SDK's EasyUtils (only isAppRunningForeground is used).
 */
public class EasyUtils {

	/**
	 * True when this app's task is the top running task, that is the top activity of
	 * getRunningTasks(1) belongs to the context's package; false otherwise or without a task.
	 */
	public static boolean isAppRunningForeground(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		if (am == null) {
			return false;
		}
		List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
		if (tasks == null || tasks.isEmpty()) {
			return false;
		}
		ComponentName top = tasks.get(0).topActivity;
		return top != null && context.getPackageName().equals(top.getPackageName());
	}
}
