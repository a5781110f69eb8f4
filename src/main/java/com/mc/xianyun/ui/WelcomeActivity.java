/*
 * Entry screen that records the screen size and opens SplashActivity at once when XYApplication
 * already holds user info. Otherwise it waits for the enter button to open EnterActivity.
 * CacheHelper is initialized in onCreate, before onResume reads its exit flag to close this
 * screen.
 */
package com.mc.xianyun.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;

import com.mc.xianyun.R;
import com.mc.xianyun.XYApplication;
import com.mc.xianyun.ui.sub.EnterActivity;
import com.mc.xianyun.ui.sub.SplashActivity;
import com.mc.xianyun.utils.Utils;
import com.mc.xianyun.widget.CacheHelper;

public class WelcomeActivity extends Activity {
	Context mContext;
	
	Button enterNow;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs before the layout is set, so Utils.SCREENHEIGHT and SCREENWIDTH hold the display
		// size for later readers.
		initScreen();
		mContext = this;
		setContentView(R.layout.activity_welcome);
		// This screen is not finished here, so it stays beneath SplashActivity and still builds
		// its own view.
		if(XYApplication.getInstance().getUserInfo() != null){
			startActivity(new Intent(mContext, SplashActivity.class));
		}
		initView();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if (CacheHelper.getInstance().getIsExit()) {
			// The flag is cleared before finishing, so it closes this screen only once.
			CacheHelper.getInstance().setIsExit(false);
			finish();
		}
	}
	
	private void initScreen() {
		DisplayMetrics displaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		Utils.SCREENHEIGHT = displaymetrics.heightPixels;
		Utils.SCREENWIDTH = displaymetrics.widthPixels;
	}
	
	private void initView(){
		CacheHelper.init(mContext);
		
		enterNow = (Button) findViewById(R.id.enter_now);
		enterNow.setOnTouchListener(Utils.TouchDark);
		enterNow.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent t = new Intent(mContext, EnterActivity.class);
				startActivity(t);
			}
		});
	}
	
}
