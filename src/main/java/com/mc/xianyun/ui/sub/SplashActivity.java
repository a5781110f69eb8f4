/*
 * Shows the splash layout, then after SPLASH_TIME milliseconds starts MainActivity and finishes
 * itself, so Back from the main screen does not return here.
 */
package com.mc.xianyun.ui.sub;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.mc.xianyun.R;
import com.mc.xianyun.ui.MainActivity;

/**
 * 启动页：显示片刻后进入主页
 */
public class SplashActivity extends Activity {

	private static final long SPLASH_TIME = 1500;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
		// The Handler is created on the main thread in onCreate, so the delayed runnable runs on
		// that thread.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				startActivity(new Intent(SplashActivity.this, MainActivity.class));
				finish();
			}
		}, SPLASH_TIME);
	}
}
