/*
 * Lets the user pick a school and confirm it before entering the main screen. Tapping the school
 * label opens SelectProvinceActivity for a result, and onActivityResult copies the returned
 * school, city, area and province ids and names into fields. The enter button refuses while
 * school_id is still 0; otherwise it shows a confirmation dialog. Confirming stores a new UserInfo
 * in the application, starts MainActivity and closes this screen.
 */
package com.mc.xianyun.ui.sub;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.mc.xianyun.R;
import com.mc.xianyun.XYApplication;
import com.mc.xianyun.domain.UserInfo;
import com.mc.xianyun.ui.BaseActivity;
import com.mc.xianyun.ui.MainActivity;
import com.mc.xianyun.utils.Utils;
import com.mc.xianyun.widget.CacheHelper;

public class EnterActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Request code that onActivityResult matches to recognise the picker's result.
	 */
	private static final int SELECT_FINISH = 1001;
	Button btnEnter;
	Context mContext;
	TextView tvSchool;
	String school_name = "";
	String city_name = "";
	String area_name = "";
	/**
	 * 0 means no school has been picked yet, and it blocks the enter button.
	 */
	int school_id = 0;
	int city_id = 0;
	int pr_id = 0;
	int area_id = 0;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_enter_now);
		initView();
	}

	private void initView() {
		mContext = this;
		CacheHelper.init(mContext);
		tvSchool = (TextView) findViewById(R.id.tv_school);
		btnEnter = (Button) findViewById(R.id.btn_enter);
		tvSchool.setOnTouchListener(Utils.TouchDark);
		tvSchool.setOnClickListener(this);
		btnEnter.setOnTouchListener(Utils.TouchDark);
		btnEnter.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_school:
			startActivityForResult(new Intent(mContext,
					SelectProvinceActivity.class), SELECT_FINISH);
			break;
		case R.id.btn_enter:
			if (school_id==0) {
				Utils.showToast(mContext,R.string.school_not_select);
			} else {
				AlertDialog.Builder builder = new AlertDialog.Builder(mContext,
						AlertDialog.THEME_HOLO_LIGHT);
				// The message names the chosen school and warns that it cannot be changed after
				// confirming.
				builder.setMessage("您的学校是" + school_name + ",确定后就不可以修改了~");
				builder.setPositiveButton(R.string.sure,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								// A fresh UserInfo holding only the school, area and city fields
								// replaces the one stored in the application.
								UserInfo loginInfo = new UserInfo();
								loginInfo.setSchool_id(school_id);
								loginInfo.setSchool_name(school_name);
								loginInfo.setArea_id(area_id);
								loginInfo.setArea_name(area_name);
								loginInfo.setCity_id(city_id);
								XYApplication.getInstance().setUserInfo(loginInfo);
								startActivity(new Intent(mContext,MainActivity.class));
								// Finishing removes this screen, so Back from MainActivity does
								// not return to it.
								finish();
							}
						});
				builder.setNegativeButton(R.string.cancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
							}
						});
				builder.show();
			}
			break;

		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled picker leaves the earlier choice in place.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case SELECT_FINISH:
				tvSchool.setText(data.getStringExtra("school_name"));
				// A missing id reads as 0, so a result without school_id keeps the enter button
				// blocked.
				school_id = data.getIntExtra("school_id", 0);
				school_name = data.getStringExtra("school_name");
				city_id = data.getIntExtra("city_id", 0);
				city_name = data.getStringExtra("city_name");
				area_id = data.getIntExtra("area_id", 0);
				area_name = data.getStringExtra("area_name");
				pr_id = data.getIntExtra("pr_id", 0);
				break;
			default:
				break;
			}
		}
	}

}
