/*
 * Collects nickname, gender, entry year and education level to complete a new account. Clicks on
 * the gender wraps, the entry-year row and the submit button all go to onClick. The year dialog
 * fills ruxue_year and xueli from one semicolon-separated choice. submit checks each field in turn
 * and posts the form. On success, the returned user becomes the application-wide user, pageDirect
 * moves on, and this page closes.
 */
package com.mc.xianyun.ui.sub;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.mc.xianyun.R;
import com.mc.xianyun.XYApplication;
import com.mc.xianyun.domain.UserInfo;
import com.mc.xianyun.http.AbstractHttpRequestCallBack;
import com.mc.xianyun.http.HttpRequest;
import com.mc.xianyun.ui.BaseActivity;
import com.mc.xianyun.utils.Utils;
import com.mc.xianyun.widget.CustomDialog;
import com.mc.xianyun.widget.DialogListener;

import java.util.Calendar;

/**
 * 完善资料：昵称、性别、入学年份和学历，提交后保存用户并跳转到登录前要去的页面
 */
public class RegInfoActivity extends BaseActivity implements View.OnClickListener {
	Context mContext;
	EditText etNickname;
	LinearLayout boyWrap, girlWrap;
	RelativeLayout ruxueWrap;
	TextView tvRuxue;
	Button btnSubmit;
	/** 1:男 2:女，0 为未选 */
	int gender = 0;
	/** 入学年份和学历（array_xueli 的下标），0 为未选 */
	int ruxue_year = 0, xueli = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reg_info);
		initView();
	}

	private void initView() {
		mContext = this;
		etNickname = (EditText) findViewById(R.id.et_nickname);
		tvRuxue = (TextView) findViewById(R.id.tv_ruxue);

		boyWrap = (LinearLayout) findViewById(R.id.boy_wrap);
		boyWrap.setOnTouchListener(Utils.TouchDark);
		boyWrap.setOnClickListener(this);
		girlWrap = (LinearLayout) findViewById(R.id.girl_wrap);
		girlWrap.setOnTouchListener(Utils.TouchDark);
		girlWrap.setOnClickListener(this);
		ruxueWrap = (RelativeLayout) findViewById(R.id.ruxue_wrap);
		ruxueWrap.setOnTouchListener(Utils.TouchDark);
		ruxueWrap.setOnClickListener(this);
		btnSubmit = (Button) findViewById(R.id.btn_submit);
		btnSubmit.setOnTouchListener(Utils.TouchDark);
		btnSubmit.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.boy_wrap:
			setGender(1);
			break;
		case R.id.girl_wrap:
			setGender(2);
			break;
		case R.id.ruxue_wrap:
			// The dialog is given the current year, and its listener receives the choice as one
			// string.
			CustomDialog.createRuxueSelectDialog(mContext, Calendar.getInstance().get(Calendar.YEAR), new DialogListener() {
				@Override
				public void showDialog(Object str) {
					// "<入学年份>;<学历下标>"
					String[] choice = ((String) str).split(";");
					// Example: a choice ending in ;1 sets xueli to 1 and shows entry 1 of
					// array_xueli after the year.
					ruxue_year = Integer.valueOf(choice[0]);
					xueli = Integer.valueOf(choice[1]);
					tvRuxue.setText(ruxue_year + "年 " + getResources().getStringArray(R.array.array_xueli)[xueli]);
				}
			}).show();
			break;
		case R.id.btn_submit:
			submit();
			break;
		default:
			break;
		}
	}

	/** 选中的性别图标变为选中状态 */
	private void setGender(int g) {
		gender = g;
		// Both wraps are set on every call, so selecting one clears the other.
		boyWrap.setSelected(g == 1);
		girlWrap.setSelected(g == 2);
	}

	private void submit() {
		String nickname = etNickname.getText().toString();
		if (nickname.equals("")) {
			Utils.showToast(mContext, R.string.nickname_not_empty);
		} else if (gender == 0) {
			Utils.showToast(mContext, R.string.gender_not_empty);
		} else if (ruxue_year == 0 || xueli == 0) {
			Utils.showToast(mContext, R.string.ruxue_not_empty);
		} else {
			RequestParams params = new RequestParams();
			params.put("nickname", nickname);
			params.put("gender", String.valueOf(gender));
			params.put("ruxue_year", String.valueOf(ruxue_year));
			params.put("xueli", String.valueOf(xueli));
			HttpRequest.regInfo(mContext, params, new AbstractHttpRequestCallBack<UserInfo>(mContext) {
				@Override
				public void onSuccess(UserInfo userInfo) {
					// Stored before pageDirect, so the next page reads the new nickname and uid.
					XYApplication.getInstance().setUserInfo(userInfo);
					pageDirect();
					// finish follows pageDirect so this page leaves the back stack.
					finish();
				}
			});
		}
	}
}
