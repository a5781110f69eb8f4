/*
 * Shows the account page: the user's avatar and nickname, plus rows that lead to profile,
 * published items, collections, orders, the team page, settings and feedback. updateUi runs on
 * every resume and reads the current user info and the cached team flag, so changes made on other
 * screens show up on return. Every row click must first pass checkLogin(0, ""). Settings is
 * started for a result, and when it returns RESULT_OK the user is logged out locally, from push
 * and from chat, so the next resume redraws the page as signed out.
 */
package com.mc.xianyun.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.mc.xianyun.R;
import com.mc.xianyun.XYApplication;
import com.mc.xianyun.domain.UserInfo;
import com.mc.xianyun.ui.sub.FeedbackActivity;
import com.mc.xianyun.ui.sub.MyCollectActivity;
import com.mc.xianyun.ui.sub.MyPublishActivity;
import com.mc.xianyun.ui.sub.OrderActivity;
import com.mc.xianyun.ui.sub.PageActivity;
import com.mc.xianyun.ui.sub.SettingActivity;
import com.mc.xianyun.utils.Utils;
import com.mc.xianyun.widget.CacheHelper;
import com.mc.xianyun.widget.CircularImageView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.tencent.android.tpush.XGPushManager;

public class MyActivity extends BaseActivity implements View.OnClickListener {

	Context mContext;
	ImageLoader imageLoader = ImageLoader.getInstance();
	UserInfo loginInfo;
	RelativeLayout profileWrap, pulishWrap, collectWrap, orderWrap, teamWrap, settingWrap, feedbackWrap;
	CircularImageView imagePortrait;
	TextView tvUsername;
	View teamLine;
	/**
	 * Passed as the request code when SettingActivity is started, and matched against requestCode
	 * in onActivityResult.
	 */
	private static final int RESULT_LOGOUT = 2001;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my);
		initView();
	}
	
	@Override
    protected void onResume() {
        super.onResume();
        updateUi();
    }

	private void initView() {
		mContext = this;
		CacheHelper.init(mContext);
		
		imagePortrait = (CircularImageView) findViewById(R.id.image_portrait);
		// Sets up the shared ImageLoader singleton with default settings before updateUi first
		// displays an avatar.
		imageLoader.init(ImageLoaderConfiguration.createDefault(mContext));
		
		profileWrap = (RelativeLayout) findViewById(R.id.profile_wrap);
		profileWrap.setOnTouchListener(Utils.TouchDark);
		profileWrap.setOnClickListener(this);
		settingWrap = (RelativeLayout) findViewById(R.id.setting_wrap);
		settingWrap.setOnTouchListener(Utils.TouchDark);
		settingWrap.setOnClickListener(this);
		feedbackWrap = (RelativeLayout) findViewById(R.id.feedback_wrap);
		feedbackWrap.setOnTouchListener(Utils.TouchDark);
		feedbackWrap.setOnClickListener(this);
		orderWrap = (RelativeLayout) findViewById(R.id.order_wrap);
		orderWrap.setOnTouchListener(Utils.TouchDark);
		orderWrap.setOnClickListener(this);
		pulishWrap = (RelativeLayout) findViewById(R.id.publish_wrap);
		pulishWrap.setOnTouchListener(Utils.TouchDark);
		pulishWrap.setOnClickListener(this);
		collectWrap = (RelativeLayout) findViewById(R.id.collect_wrap);
		collectWrap.setOnTouchListener(Utils.TouchDark);
		collectWrap.setOnClickListener(this);
		teamWrap = (RelativeLayout) findViewById(R.id.team_wrap);
		teamWrap.setOnTouchListener(Utils.TouchDark);
		teamWrap.setOnClickListener(this);
		tvUsername = (TextView) findViewById(R.id.my_username);
		teamLine = findViewById(R.id.team_line);
	}
	
	private void updateUi() {
		loginInfo = XYApplication.getInstance().getUserInfo();
		imageLoader.displayImage(Utils.getAvatarUrl(loginInfo.getUid()), imagePortrait, XYApplication.options);
		// A uid of 0 marks the signed-out state and shows 未登录 in place of a nickname; the avatar
		// is still requested for that uid.
		if (loginInfo.getUid() == 0) {
			tvUsername.setText("未登录");
		} else {
			tvUsername.setText(loginInfo.getNickname());
		}
		// The team row and its divider line are shown together only when the cached is_team flag
		// equals 1; any other value hides both.
		if (CacheHelper.getInstance().getIs_team() == 1) {
			teamWrap.setVisibility(View.VISIBLE);
			teamLine.setVisibility(View.VISIBLE);
		} else {
			teamWrap.setVisibility(View.GONE);
			teamLine.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		// Every row, settings included, is gated by checkLogin(0, ""); when it returns false, no
		// screen opens.
		if (checkLogin(0, "")) {
	        switch (v.getId()) {
	        case R.id.profile_wrap:
				startActivity(new Intent(mContext, ProfileMyActivity.class));
				break;
	        case R.id.publish_wrap:
				startActivity(new Intent(mContext, MyPublishActivity.class));
				break;
	        case R.id.collect_wrap:
				startActivity(new Intent(mContext, MyCollectActivity.class));
				break;
	        case R.id.order_wrap:
				startActivity(new Intent(mContext, OrderActivity.class));
				break;
	        case R.id.feedback_wrap:
				startActivity(new Intent(mContext, FeedbackActivity.class));
				break;
	        case R.id.team_wrap:
				// PageActivity receives type 2 as an extra for the team row.
				startActivity(new Intent(mContext, PageActivity.class).putExtra("type", 2));
				break;
	        case R.id.setting_wrap:
				Intent intent = new Intent(mContext, SettingActivity.class);
				startActivityForResult(intent, RESULT_LOGOUT);
				break;
				
	        default:
	        	break;
	        }
		}
	}

	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK triggers logout, so leaving settings any other way keeps the session.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
            case RESULT_LOGOUT:
            	// The shared user info is reset to uid 0 with zero cart and notification counts
            	// and stored back before the app leaves push and chat, so every screen that reads
            	// it sees the signed-out state.
            	loginInfo.setUid(0);
            	loginInfo.setCart_num(0);
            	loginInfo.setNoti_num(0);
				XYApplication.getInstance().setUserInfo(loginInfo);
				XGPushManager.unregisterPush(mContext);
				EMChatManager.getInstance().logout();	// 退出环信
                break;
            default:
                break;
            }
        }
	}
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is reported as unhandled and super is skipped, so this activity's default back
		// handling never runs.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return false; 
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
}
