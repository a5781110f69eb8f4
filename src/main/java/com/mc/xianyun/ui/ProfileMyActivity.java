/*
 * Fetches the current user's profile from the server, stores it as the application-wide user info,
 * then shows the avatar, nickname, gender, entry year and school. The store happens before the
 * views update, so other pages that read the user info see the fresh copy.
 */
package com.mc.xianyun.ui;

import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.mc.xianyun.R;
import com.mc.xianyun.XYApplication;
import com.mc.xianyun.domain.UserInfo;
import com.mc.xianyun.http.AbstractHttpRequestCallBack;
import com.mc.xianyun.http.HttpRequest;
import com.mc.xianyun.utils.Utils;
import com.mc.xianyun.widget.CircularImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 我的资料：显示服务器返回的自己的信息，并保存为当前用户
 */
public class ProfileMyActivity extends BaseActivity {
	Context mContext;
	ImageLoader imageLoader = ImageLoader.getInstance();
	CircularImageView imagePortrait;
	TextView tvNickname, tvGender, tvRuxue, tvSchool;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_profile_my);
		initView();
		initData();
	}

	private void initView() {
		mContext = this;
		imagePortrait = (CircularImageView) findViewById(R.id.image_portrait);
		tvNickname = (TextView) findViewById(R.id.tv_nickname);
		tvGender = (TextView) findViewById(R.id.tv_gender);
		tvRuxue = (TextView) findViewById(R.id.tv_ruxue);
		tvSchool = (TextView) findViewById(R.id.tv_school);
	}

	private void initData() {
		HttpRequest.userInfoMy(mContext, new AbstractHttpRequestCallBack<UserInfo>(mContext) {
			@Override
			public void onSuccess(UserInfo userInfo) {
				// Replaces the cached user whose nickname and uid ChatActivity and MainActivity
				// read.
				XYApplication.getInstance().setUserInfo(userInfo);
				updateUI(userInfo);
			}
		});
	}

	private void updateUI(UserInfo userInfo) {
		imageLoader.displayImage(Utils.getAvatarUrl(userInfo.getUid()), imagePortrait, XYApplication.options);
		tvNickname.setText(userInfo.getNickname());
		// Gender is used as an index into array_gender, so the array's order has to match the
		// gender codes the server sends.
		tvGender.setText(getResources().getStringArray(R.array.array_gender)[userInfo.getGender()]);
		// The year is shown with the 年 suffix appended.
		tvRuxue.setText(userInfo.getRuxue_year() + "年");
		tvSchool.setText(userInfo.getSchool_name());
	}
}
