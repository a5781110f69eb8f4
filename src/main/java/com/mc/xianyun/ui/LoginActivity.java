/*
 * Login screen that collects phone and password, posts them, then signs in to the chat service
 * before leaving. goLogin validates the input and sends the request. On success it stores the user
 * info and token in XYApplication, registers push under an alias built from the uid, and calls
 * loginChat, which reads the loginInfo field set just before. pd stays visible across both network
 * steps and is dismissed on each exit path. myHandler shows the success toast after the chat
 * login.
 */
package com.mc.xianyun.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.loopj.android.http.RequestParams;
import com.mc.xianyun.R;
import com.mc.xianyun.XYApplication;
import com.mc.xianyun.domain.UserInfo;
import com.mc.xianyun.http.AbstractHttpRequestCallBack;
import com.mc.xianyun.http.HttpRequest;
import com.mc.xianyun.utils.MD5;
import com.mc.xianyun.utils.Utils;
import com.mc.xianyun.widget.CacheHelper;
import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushConfig;
import com.tencent.android.tpush.XGPushManager;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity {
	Button btnLogin;
	TextView btnReg;
	EditText etTelphone,etPassword;
	Context mContext;
	ProgressDialog pd;
	UserInfo loginInfo;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		
		initView();
	}
	
	private void initView(){
		mContext = this;
		// CacheHelper is initialised here so later screens opened after login can use
		// getInstance().
		CacheHelper.init(mContext);
		etTelphone = (EditText) findViewById(R.id.et_telphone);
		etPassword = (EditText) findViewById(R.id.et_password);
		btnLogin = (Button) findViewById(R.id.btn_login);
		btnLogin.setOnTouchListener(Utils.TouchDark);
		btnLogin.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				goLogin();
			}
		});
		btnReg = (TextView) findViewById(R.id.btn_register);
		btnReg.setOnTouchListener(Utils.TouchDark);
		btnReg.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				startActivity(new Intent(mContext, RegisterActivity.class));
				// The login screen closes when registration opens, so it is not left beneath it.
				finish();
			}
		});
		
		pd = new ProgressDialog(mContext, AlertDialog.THEME_HOLO_LIGHT);
        pd.setMessage(getString(R.string.login_on));
	}
	
	private void goLogin(){
		String telphone = etTelphone.getText().toString();
		String password = etPassword.getText().toString();
		// Phone is checked before password, so with both empty only the phone message shows.
		if(telphone.equals("")){
			Utils.showToast(mContext, R.string.telphone_not_empty);
		}
		else if(password.equals("")){
			Utils.showToast(mContext, R.string.password_not_empty);
		}
		else{
			InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		    // The keyboard is hidden before the dialog appears over the form.
		    if(imm.isActive()){
		          imm.hideSoftInputFromWindow(getCurrentFocus()
		                    .getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
		    }
			pd.show();
			RequestParams params = new RequestParams();
			params.put("telphone", telphone);
			params.put("password", password);
			// device is always sent as 1.
			params.put("device", String.valueOf(1));
			HttpRequest.wpLogin(mContext, params, new AbstractHttpRequestCallBack<JSONObject>(mContext) {
				@Override
				public void onSuccess(JSONObject obj) {
					try {
						// loginInfo must be assigned before loginChat, which takes the uid from
						// this field.
						if (obj.getInt("return_code") == 1000) {
							loginInfo = (UserInfo) Utils.readJson2Entity(obj.getString("user_info"), new UserInfo());
							XYApplication.getInstance().setUserInfo(loginInfo);
							XYApplication.getInstance().setToken(obj.getString("token"));
							
							XGPushConfig.enableDebug(mContext, true);
							// The push alias is "u_" plus the uid, e.g. uid 42 registers as u_42;
							// the callbacks only log the result.
							XGPushManager.registerPush(mContext.getApplicationContext(), "u_"+String.valueOf(loginInfo.getUid()),
							new XGIOperateCallback() {
								@Override
								public void onSuccess(Object data, int arg1) {
									Log.e("xy","arg1="+arg1);
								}
								@Override
								public void onFail(Object data, int arg1,
										String s) {
									Log.e("xy","s="+s);
								}
								
							});
							
							loginChat();
						}
						else{
							// A rejected login dismisses the dialog and shows the server's
							// return_info; the screen stays open for another try.
							pd.dismiss();
							Utils.showToast(mContext, obj.getString("return_info"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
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
	
	private void loginChat(){
		// The chat account is "user_" plus the uid, e.g. uid 42 logs in as user_42, and the
		// password keeps the first ten characters of the MD5 string of "42".
		int uid = loginInfo.getUid();
		// Chat password is derived from the user id
		String password =  MD5.getMD5String(String.valueOf(uid)).substring(0, 10);
		EMChatManager.getInstance().login("user_"+uid, password, new EMCallBack(){
			@Override
			public void onError(int arg0, String arg1) {
				// The error path is posted to the UI thread and still dismisses the dialog, runs
				// pageDirect and closes this screen, so a failed chat login does not block entry.
				runOnUiThread(new Runnable() {
                    public void run() {
                    	pd.dismiss();
                    	pageDirect();
                    	finish();
                    }
                });
			}
			@Override
			public void onProgress(int arg0, String arg1) {
				
			}
			@Override
			public void onSuccess() {
				pd.dismiss();
				pageDirect();
				
				// A new Message has what 0, the value myHandler checks before it shows the success
				// toast.
				Message message = new Message();
                myHandler.sendMessage(message);
                
                finish();
			}
		});
	}
	
	Handler myHandler=new Handler(){
		@Override
        public void handleMessage(Message msg) {
            // Only what 0 shows the toast; other values just fall through to the default handling.
            if (msg.what == 0) {
            	Utils.showToast(mContext, R.string.login_success);
            }
            super.handleMessage(msg);
        }
	};
}
