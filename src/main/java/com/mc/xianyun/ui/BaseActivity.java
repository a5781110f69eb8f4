/*
 * Base class for the app's screens. It fetches the NotificationManager in onCreate and reports
 * resume and pause to Umeng analytics. It also provides a login gate: checkLogin sends users with
 * no uid to LoginActivity, or users with no gender to RegInfoActivity, and records in CacheHelper
 * the page they wanted plus its parameters. pageDirect, called after login, reads those values
 * back to open chat, publish or cart, then clears them. notifyNewMessage raises a ticker for chat
 * messages.
 */
package com.mc.xianyun.ui;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.NotificationCompat;
import android.view.View;

import com.easemob.chat.EMMessage;
import com.easemob.exceptions.EaseMobException;
import com.easemob.util.EasyUtils;
import com.mc.xianyun.R;
import com.mc.xianyun.XYApplication;
import com.mc.xianyun.domain.UserInfo;
import com.mc.xianyun.ui.sub.RegInfoActivity;
import com.mc.xianyun.utils.Utils;
import com.mc.xianyun.widget.CacheHelper;
import com.umeng.analytics.MobclickAgent;

public class BaseActivity extends FragmentActivity {
	
	protected NotificationManager notificationManager;
	/**
	 * Serves as both the notification id and the PendingIntent request code for chat tickers.
	 */
	private static final int notifiId = 11;
	private Context mContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		mContext = this;
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	/**
	 * 检查登录
	 * @param page 0:不跳转 1:聊天 2:发布 3:购物车
	 * @param params 参数
	 * @return 是否已登录并完善资料
	 */
	protected boolean checkLogin(int page, String params){
		boolean isLogined = false;
		UserInfo mInfo = XYApplication.getInstance().getUserInfo();
		// A uid of 0 means not logged in, and a gender of 0 means the profile is unfinished. The
		// method returns true only when both are set.
		if(mInfo.getUid() == 0){
			startActivity(new Intent(this, LoginActivity.class));
		}else if(mInfo.getGender() == 0){
			startActivity(new Intent(this, RegInfoActivity.class));
		}else{
			isLogined = true;
		}
		if(!isLogined){
			// CacheHelper is initialised with this activity's context before getInstance is used.
			CacheHelper.init(mContext);
			CacheHelper.getInstance().setLoginPage(page);
			CacheHelper.getInstance().setLoginParam(params);
		}
		return isLogined;
	}

	/**
	 * 登录后根据不同页面跳转到不同页面
	 */
	protected void pageDirect() {
		CacheHelper.init(mContext);
		UserInfo mInfo = XYApplication.getInstance().getUserInfo();
		// While gender is still 0, the stored page is left untouched so that a call after
		// registration can still use it.
		if(mInfo.getGender() == 0){
			startActivity(new Intent(BaseActivity.this, RegInfoActivity.class));
		}else{
			int loginPage = CacheHelper.getInstance().getLoginPage();
			switch(loginPage){
			case 1://聊天
				Intent intent = new Intent(mContext, ChatActivity.class);
				// The parameter has the form "uid;nickname". For example, "25;Tom" gives
				// to_username "user_25" and to_nickname "Tom". The chat is not opened when that
				// uid is the user's own.
				String[] param = CacheHelper.getInstance().getLoginParam().split(";");
				intent.putExtra("", "");
				intent.putExtra("to_username", "user_" + param[0]);
				intent.putExtra("to_nickname", param[1]);
				if(mInfo.getUid() != Integer.valueOf(param[0])){
					mContext.startActivity(intent);
				}
				break;
			case 2://发布
				mContext.startActivity(new Intent(mContext, PublishActivity.class));
				break;
			case 3://购物车
				mContext.startActivity(new Intent(mContext, CartActivity.class));
				break;
			default:
				break;
			}
			// Resetting the page and parameters makes the redirect happen only once. The reset
			// also runs in the chat case when the chat was skipped.
			CacheHelper.getInstance().setLoginPage(0);
			CacheHelper.getInstance().setLoginParam("");
		}
	}

	protected void notifyNewMessage(EMMessage message) {
		//判断app是否在前台运行
		if(EasyUtils.isAppRunningForeground(this)){
			NotificationCompat.Builder builder = new NotificationCompat.Builder(
					this);
			builder.setSmallIcon(this.getApplicationInfo().icon)
					.setWhen(System.currentTimeMillis()).setAutoCancel(true);

			String ticker = Utils.getMessageDigest(message, this);
			String prefix = getResources().getString(R.string.location_prefix);
			if (message.getType() == EMMessage.Type.TXT)
				ticker = ticker.replaceAll("\\[.{2,3}\\]", prefix);
			try {
				// Received messages show from_nickname and sent ones show to_nickname. A missing
				// attribute falls back to the fixed "闲友" label.
				String nickName = message.direct == EMMessage.Direct.RECEIVE ? message
						.getStringAttribute("from_nickname") : message
						.getStringAttribute("to_nickname");
				builder.setTicker(nickName + ": " + ticker);
			} catch (EaseMobException e) {
				builder.setTicker("闲友" + ": " + ticker);
			}

			Intent intent = new Intent(this, MainActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			PendingIntent pendingIntent = PendingIntent.getActivity(this,
					notifiId, intent, PendingIntent.FLAG_ONE_SHOT);
			builder.setContentIntent(pendingIntent);
			Notification notification = builder.getNotification();
			// The notification is posted and then cancelled at once, so no entry stays in the
			// notification list.
			notificationManager.notify(notifiId, notification);
			notificationManager.cancel(notifiId);
		}
	}
	
	public void back(View v){
		finish();
	}
}
