/*
 * Registers a new account by phone number. A six-digit code is generated locally and sent with the
 * number to the SMS endpoint, and what the user types is compared with it before the register
 * request goes out. The send button starts a Timer whose ticks reach mHandler on the UI thread and
 * drive a countdown label, while the shared field verify_code links doVerify to the register
 * check. A successful register response stores the new uid and token in XYApplication, binds a
 * push alias, then logs into the chat service. Either chat outcome dismisses the progress dialog
 * and moves on to RegInfoActivity.
 */
package com.mc.xianyun.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.mc.xianyun.R;
import com.mc.xianyun.XYApplication;
import com.mc.xianyun.domain.SimpleReturn;
import com.mc.xianyun.domain.UserInfo;
import com.mc.xianyun.http.AbstractHttpRequestCallBack;
import com.mc.xianyun.http.HttpAPI;
import com.mc.xianyun.http.HttpRequest;
import com.mc.xianyun.ui.sub.RegInfoActivity;
import com.mc.xianyun.utils.MD5;
import com.mc.xianyun.utils.Utils;
import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushManager;

import java.security.SecureRandom;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends BaseActivity implements View.OnClickListener {

	Button btnRegister,btnBack,btnSend;
	EditText phoneEdit,PwdEdit,verifyEdit;
	Context mContext;
	/**
	 * Code last sent by doVerify; it stays empty until one is requested, and the register check
	 * compares the typed code against it.
	 */
	String verify_code = "";
	ProgressDialog pd,progressDialog;
	/**
	 * Replaced by doSendTimer on every send, because a cancelled Timer cannot schedule tasks
	 * again.
	 */
	Timer timer = new Timer();
	/**
	 * Seconds left in the countdown, read and decremented only inside mHandler on the UI thread.
	 */
	int seconds = 0;
	UserInfo loginInfo;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		initView();
	}
	
	private void initView(){
		mContext = this;
		// progressDialog covers the code request and pd covers registration, so each is dismissed
		// by its own callbacks.
		progressDialog = new ProgressDialog(mContext, ProgressDialog.THEME_HOLO_LIGHT);
		progressDialog.setMessage(getString(R.string.verify_code_getting));
		
		phoneEdit = (EditText) findViewById(R.id.phone);
		PwdEdit = (EditText) findViewById(R.id.password);
		verifyEdit = (EditText) findViewById(R.id.verify_code);
		
		btnRegister = (Button) findViewById(R.id.btn_register);
		btnSend = (Button) findViewById(R.id.btn_code_send);
		
		pd = new ProgressDialog(mContext, ProgressDialog.THEME_HOLO_LIGHT);
		pd.setMessage(getString(R.string.register_on));
		
		btnSend.setOnTouchListener(Utils.TouchDark);
		btnSend.setOnClickListener(this);
		
		btnRegister.setOnTouchListener(Utils.TouchDark);
		btnRegister.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				final String phoneNum = phoneEdit.getText().toString();
				final String pwdNum = PwdEdit.getText().toString();
				String verifyNum = verifyEdit.getText().toString();
				// Checks run in order and stop at the first failure. The empty check comes before
				// the comparison, so while verify_code is still empty no input can match it.
				if(!Utils.isMobileNO(phoneNum)){
					Utils.showToast(mContext, R.string.telphone_not_match);
				}else if(pwdNum.equals("")){
					Utils.showToast(mContext, R.string.password_not_empty);
				}else if(verifyNum.equals("")){
					Utils.showToast(mContext, R.string.verify_empty);
				}else if(!verifyNum.equals(verify_code)){
					Utils.showToast(mContext, R.string.verify_wrong);
				}else{
					pd.show();
					RequestParams params = new RequestParams();
					params.put("telphone", phoneNum);
					params.put("password", pwdNum);
					params.put("code", verifyNum);
					params.put("device", String.valueOf(1));
					HttpRequest.register(mContext, params, new AbstractHttpRequestCallBack<JSONObject>(mContext) {

						@Override
						public void onSuccess(JSONObject obj) {
							try {
								// 1000 is the success code. Only the uid is taken from user_info
								// and written into the UserInfo that XYApplication already holds,
								// together with the returned token.
								if(obj.getInt("return_code") == 1000){
									UserInfo userInfo = (UserInfo) Utils.readJson2Entity(obj.getString("user_info"), new UserInfo());
									loginInfo = XYApplication.getInstance().getUserInfo();
									loginInfo.setUid(userInfo.getUid());
									XYApplication.getInstance().setUserInfo(loginInfo);	
									XYApplication.getInstance().setToken(obj.getString("token"));
									
									// Binds push to the alias u_ plus the uid, e.g. u_42; a
									// failure is only logged and does not stop the chat login.
									XGPushManager.registerPush(mContext.getApplicationContext(),
						        			  "u_"+String.valueOf(loginInfo.getUid()),
						        			  new XGIOperateCallback() {
						        		 @Override
						        		 public void onSuccess(Object data, int flag) {
						        		 }
						        		 @Override
						        		 public void onFail(Object data, int errCode, String msg) {
						        		     Log.e("xy", "s=" + msg);
						        		 }
						        	});
									// pd stays showing here; loginChat dismisses it once the chat
									// login ends either way.
									loginChat();
								}else{
									pd.dismiss();
									Utils.showToast(mContext, obj.getString("return_info"));
								}
							} catch (JSONException e) {
								e.printStackTrace();
								// A malformed response only closes the dialog, with no message to
								// the user.
								pd.dismiss();
							}
						}

						@Override
						public void onFailure(String errMsg) {
							super.onFailure(errMsg);
							pd.dismiss();
						}
					});
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btn_code_send:
			if(!Utils.isMobileNO(phoneEdit.getText().toString())){
				Utils.showToast(mContext, "手机号格式不正确");
			}else{
				doVerify();
			}
			break;
		}
		
	}
	
	private void doVerify(){
		// The code is stored before the request is sent, so the register check has it even while
		// the send is still in flight.
		verify_code = getVerifyCode();
		RequestParams params = new RequestParams();
		params.put("telphone", phoneEdit.getText().toString());
		params.put("code", verify_code);
		progressDialog.show();
		HttpAPI.getAsyncHttpClient(mContext).post("http://api.example/msgSend/send.php", params,new AsyncHttpResponseHandler(){

			@Override
			public void onFailure(Throwable error, String content) {
				Log.e("danshen", "onFailure="+content);
				// A toast appears only when no response body came back; otherwise the dialog just
				// closes.
				if(content == null){
					Utils.showToast(mContext, R.string.connect_error);
				}
				progressDialog.cancel();
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				SimpleReturn obj=(SimpleReturn) Utils.readJson2Entity(content, new SimpleReturn());
				
				// The countdown and the disabled button follow only a 1000 reply, but the server's
				// return_info is shown in every case.
				if(obj.getReturn_code() == 1000){
					doSendTimer();
					btnSend.setClickable(false);
				}
				Utils.showToast(mContext,obj.getReturn_info());
				progressDialog.cancel();
			}
		});
	}
	
	private void doSendTimer(){
		// 100 ticks one second apart. The first tick, at delay 0, shows 100秒 and leaves 99, so the
		// label reaches 1秒 at the 99th second and the tick at 100 seconds re-enables the button.
		seconds = 100;
		timer.cancel(); timer = new Timer();	// 再次发送时停掉上一次的计时，否则倒计时成倍加快
		TimerTask task = new TimerTask() {
			@Override
			public void run() {
				Message msg = mHandler.obtainMessage();
				msg.what = 1;
				mHandler.sendMessage(msg);
			}
		};
		timer.schedule(task, 0,1000);
	}
	
	@Override
	protected void onDestroy() {
		// Stops the ticks so no more messages reach mHandler once the activity is gone.
		timer.cancel();
		super.onDestroy();
	}

	/**
	 * Receives the TimerTask's messages on the main thread, where the button may be changed. Ticks
	 * after zero keep taking the reset branch until doSendTimer or onDestroy cancels the timer.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				if(seconds == 0){
					btnSend.setClickable(true);
					btnSend.setText("获取验证码");
				}else{
					btnSend.setText(seconds +"秒");
					--seconds;
				}
				break;
			}
		}

	};

	private void loginChat(){
		final int uid = XYApplication.getInstance().getUserInfo().getUid();
		// The chat user name is user_ plus the uid and the password is the first 10 characters of
		// the MD5 string of the uid, so both can be rebuilt from the uid alone.
		final String password = MD5.getMD5String(String.valueOf(uid)).substring(0, 10);
		EMChatManager.getInstance().login("user_"+uid,password, new EMCallBack() {
	        @Override
	        public void onSuccess() {
	        	
	        	// Success and error end the same way, dismissing pd and opening RegInfoActivity;
	        	// the error path posts to the UI thread first.
	        	pd.dismiss();
	    		startActivity(new Intent(mContext, RegInfoActivity.class));
	    		finish();
	        }
	        @Override
	        public void onProgress(int progress, String status) {
	        }

	        @Override
	        public void onError(int code, String message) {
	        	runOnUiThread(new Runnable() {
	    			public void run() {
	    				pd.dismiss();
	    				startActivity(new Intent(mContext, RegInfoActivity.class));
	    				finish();
	    			}
	    		});
	        }
	    });
	}
	
	/**
	 * 获取验证码: a random six-digit number
	 */
	private String getVerifyCode(){
		// nextInt(900000) returns 0 to 899999, giving 100000 to 999999, so the code never starts
		// with a zero.
		int verify = 100000 + new SecureRandom().nextInt(900000);
		return String.valueOf(verify);
	}
}
