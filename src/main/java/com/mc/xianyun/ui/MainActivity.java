/*
 * Hosts the four main tabs as embedded activities in a TabHost run by this activity's own
 * LocalActivityManager. Every lifecycle step and the saved state are forwarded to that manager, so
 * the tab pages follow this activity. A bottom bar of four wraps picks the tab, and a fifth wrap
 * opens PublishActivity once checkLogin passes. A priority-3 ordered-broadcast receiver,
 * registered for the activity's whole life, turns each new chat message that ChatActivity did not
 * consume into a notification and refreshes the unread badge. Intents from notifications are
 * routed through handleIntent, both at launch and in onNewIntent.
 */
package com.mc.xianyun.ui;

import android.app.LocalActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.mc.xianyun.R;
import com.mc.xianyun.XYApplication;
import com.mc.xianyun.utils.Utils;
import com.mc.xianyun.widget.CacheHelper;

/**
 * 主界面：TabHost 装着首页、优品、消息、我的四个标签页（由本页的 LocalActivityManager 启动，
 * 各标签页的 getParent() 即本页），底部栏切换标签，中间按钮发布商品
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Key under which the embedded activities' saved states are nested inside this activity's
	 * bundle.
	 */
	private static final String STATES_KEY = "android:states";
	/**
	 * Index of the message tab. It matches the tab's position in the addTab order and in tabWraps.
	 */
	private static final int TAB_MESSAGE = 2;

	TabHost tabHost;
	LocalActivityManager mLocalActivityManager;
	View[] tabWraps;
	TextView unreadLabel;
	Context mContext;
	/**
	 * Stays true for two seconds after the first back press.
	 */
	private boolean isExit = false;
	private NewMessageBroadcastReceiver msgReceiver;

	/** 标签页（消息页）刷新后发来消息：更新未读数 */
	public Handler msgHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			updateUnreadLabel();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// With singleMode set to true, only the current tab's activity is resumed; the others are
		// paused when the tab changes.
		mLocalActivityManager = new LocalActivityManager(this, true);
		// On recreation, the embedded states saved under STATES_KEY are handed back before any tab
		// is added.
		mLocalActivityManager.dispatchCreate(savedInstanceState != null ? savedInstanceState.getBundle(STATES_KEY) : null);
		initView();

		// 新聊天消息的广播（有序广播，处理后终止）
		msgReceiver = new NewMessageBroadcastReceiver();
		IntentFilter intentFilter = new IntentFilter(EMChatManager.getInstance().getNewMessageBroadcastAction());
		// Priority 3 is below ChatActivity's 5, so a message from the open chat is aborted there
		// and never reaches this receiver.
		intentFilter.setPriority(3);
		// Registered in onCreate and released in onDestroy, so it keeps working while other
		// activities cover this one.
		registerReceiver(msgReceiver, intentFilter);

		// Runs after initView, because switching to the message tab needs tabHost and tabWraps.
		handleIntent(getIntent());
	}

	private void initView() {
		mContext = this;
		CacheHelper.init(mContext);
		tabHost = (TabHost) findViewById(android.R.id.tabhost);
		tabHost.setup(mLocalActivityManager);
		tabHost.addTab(tabHost.newTabSpec("home").setIndicator("home").setContent(new Intent(mContext, HomeActivity.class)));
		tabHost.addTab(tabHost.newTabSpec("you").setIndicator("you").setContent(new Intent(mContext, YouActivity.class)));
		tabHost.addTab(tabHost.newTabSpec("message").setIndicator("message").setContent(new Intent(mContext, MessageActivity.class)));
		tabHost.addTab(tabHost.newTabSpec("my").setIndicator("my").setContent(new Intent(mContext, MyActivity.class)));

		// 顺序与标签页一致
		tabWraps = new View[] { findViewById(R.id.main_tab_home_wrap), findViewById(R.id.main_tab_cate_wrap),
				findViewById(R.id.main_tab_message_wrap), findViewById(R.id.main_tab_my_wrap) };
		for (View wrap : tabWraps) {
			wrap.setOnClickListener(this);
		}
		View publishWrap = findViewById(R.id.main_tab_publish_wrap);
		publishWrap.setOnTouchListener(Utils.TouchDark);
		publishWrap.setOnClickListener(this);
		unreadLabel = (TextView) findViewById(R.id.unread_msg_number);
		// Starts on the home tab; handleIntent may then switch to the message tab.
		showTab(0);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.main_tab_home_wrap:
			showTab(0);
			break;
		case R.id.main_tab_cate_wrap:
			showTab(1);
			break;
		case R.id.main_tab_message_wrap:
			showTab(TAB_MESSAGE);
			break;
		case R.id.main_tab_my_wrap:
			showTab(3);
			break;
		case R.id.main_tab_publish_wrap:
			// PublishActivity is opened only when checkLogin returns true.
			if (checkLogin(2, "")) {
				startActivity(new Intent(mContext, PublishActivity.class));
			}
			break;
		default:
			break;
		}
	}

	/** 切换标签页，底部栏对应项选中 */
	private void showTab(int index) {
		tabHost.setCurrentTab(index);
		for (int i = 0; i < tabWraps.length; i++) {
			// Only the wrap at the given index is marked selected, so the bar mirrors the current
			// tab.
			tabWraps[i].setSelected(i == index);
		}
	}

	/** 推送点开：toPdDetail 打开商品详情，msgCenter 切到消息页 */
	private void handleIntent(Intent intent) {
		// toPdDetail wins when both flags are set. A missing pid is sent as 0.
		if (intent.getBooleanExtra("toPdDetail", false)) {
			startActivity(new Intent(mContext, ProductDetailActivity.class).putExtra("pid", intent.getIntExtra("pid", 0)));
		} else if (intent.getBooleanExtra("msgCenter", false)) {
			showTab(TAB_MESSAGE);
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent keeps getIntent in step with the latest notification intent.
		setIntent(intent);
		handleIntent(intent);
	}

	/** 未读数 = 未读聊天消息 + 未读通知，为 0 时隐藏 */
	private void updateUnreadLabel() {
		// Example: 3 unread chat messages and 2 notifications show 5.
		int count = EMChatManager.getInstance().getUnreadMsgsCount() + XYApplication.getInstance().getUserInfo().getNoti_num();
		if (count > 0) {
			unreadLabel.setText(String.valueOf(count));
			unreadLabel.setVisibility(View.VISIBLE);
		} else {
			// INVISIBLE keeps the label's space in the layout.
			unreadLabel.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Each lifecycle call is passed on to the manager, so the current tab's activity resumes,
		// pauses, stops and is destroyed together with this one.
		mLocalActivityManager.dispatchResume();
		// Refreshed on every resume because ChatActivity may have cleared unread messages in the
		// meantime.
		updateUnreadLabel();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mLocalActivityManager.dispatchPause(isFinishing());
	}

	@Override
	protected void onStop() {
		super.onStop();
		mLocalActivityManager.dispatchStop();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		Bundle state = mLocalActivityManager.saveInstanceState();
		if (state != null) {
			outState.putBundle(STATES_KEY, state);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(msgReceiver);
		mLocalActivityManager.dispatchDestroy(isFinishing());
	}

	/** 按两次返回键退出：第一次提示，两秒内再按一次退出 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the back key's key-down is handled here; every other key goes to the default
		// handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			if (!isExit) {
				isExit = true;
				Utils.showToast(mContext, R.string.click_exit);
				// msgHandler also serves as the timer. After 2000 ms the flag resets, and the next
				// back press shows the hint again.
				msgHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						isExit = false;
					}
				}, 2000);
			} else {
				// WelcomeActivity 回到前台时看到此标记就结束
				CacheHelper.getInstance().setIsExit(true);
				finish();
			}
			// Back is consumed in both branches, so the first press never triggers the default
			// finish.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/** 新聊天消息：发通知并刷新未读数 */
	private class NewMessageBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The broadcast carries only the message id; the message itself is fetched from the
			// chat manager.
			String msgId = intent.getStringExtra("msgid");
			EMMessage message = EMChatManager.getInstance().getMessage(msgId);
			notifyNewMessage(message);
			updateUnreadLabel();
			// Aborting ends the ordered broadcast, so no lower-priority receiver handles it again.
			abortBroadcast();
		}
	}
}
