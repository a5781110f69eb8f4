/*
 * Keeps one lazily built AsyncHttpClient shared by all requests. It is configured once with a
 * timeout, no retries, a Refer header and a user agent built from the app's package info and the
 * device. Cancelling goes through that same client.
 */
package com.mc.xianyun.http;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.loopj.android.http.AsyncHttpClient;

/**
 * 通过异步请求库Asynchttpclient 来请求网络
 */
public class HttpAPI {

	private static AsyncHttpClient ahc = null;
	private static String appUserAgent = null;

	/** 得到异步请求对像 */
	public static AsyncHttpClient getAsyncHttpClient(Context context) {
		// The client is built on first use only. The Context of that first call fixes the user
		// agent, and later contexts are ignored.
		if (ahc == null) {
			ahc = new AsyncHttpClient();
			ahc.setTimeout(15000);
			// With zero retries, a timed-out request fails once after the 15000 ms timeout.
			ahc.setMaxRetriesAndTimeout(0, 0);// 不重试请求
			ahc.addHeader("Refer", "http://api.example/index.php?r=");
			ahc.setUserAgent(getUserAgent(context));
		}
		return ahc;
	}
	
	/**
	 * 取得UA信息
	 * 
	 * @return 应用User-Agent
	 */
	private static String getUserAgent(Context context) {
		if (appUserAgent == null || appUserAgent == "") {
			StringBuilder ua = new StringBuilder("DAHE.CN");
			// 应用版本 版本号
			ua.append('/' + getPackageInfo(context).versionName + '_'
					+ getPackageInfo(context).versionCode);// 应用版本
			ua.append("/Android"+ "/" + Build.VERSION.RELEASE);// 手机系统版本
			ua.append("/" + Build.MODEL); // 手机型号
			// The cached result has the form prefix/versionName_versionCode/Android/release/model.
			appUserAgent = ua.toString();
		}
		return appUserAgent;
	}
	
	/**
	 * 获取App安装包信息
	 */
	public static PackageInfo getPackageInfo(Context context) {
		PackageInfo info = null;
		try {
			info = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace(System.err);
		}
		// A failed lookup yields an empty PackageInfo, whose null versionName shows up as the text
		// null in the user agent.
		if (info == null) {
			info = new PackageInfo();
		}
		return info;
	}
	
	/**取消网络请求
	 */
	public static void cancelRequest(Context context) {
		getAsyncHttpClient(context).cancelRequests(context, true);
	}


}
