/*
 * Shows four category images that each open YouListActivity with a fixed cid, plus a cart badge. A
 * Timer polls the application's UserInfo once a second on a background thread. Only when the cart
 * count differs from the last one seen does it post CART_NUM_REFRESH to mHandler, which updates
 * the badge on the main thread. onDestroy cancels the timer so polling stops with the activity.
 */
package com.mc.xianyun.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mc.xianyun.R;
import com.mc.xianyun.XYApplication;
import com.mc.xianyun.domain.UserInfo;
import com.mc.xianyun.utils.Utils;

import java.util.Timer;
import java.util.TimerTask;

public class YouActivity extends BaseActivity implements View.OnClickListener {

	ImageView ivBook, ivPhone, ivShechi, ivDiamond;
	
	/**
	 * Polls the cart count once per second once initTimer schedules it, until the activity is
	 * destroyed.
	 */
	Timer timer = new Timer();
	UserInfo loginInfo;
	RelativeLayout cartWrap;
	TextView cartMsg;
    Context mContext;
    //购物车数量刷新的消息
	public static final int CART_NUM_REFRESH=10005;
    /**
     * Last cart count seen by the poller. Because it starts at 0, a count of 0 never triggers a
     * refresh; a change from 0 to 3 sends one message, and later polls that still read 3 send
     * none.
     */
    int cartNum=0;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_you);
		initView();
		initTimer();
	}
	private void initView(){
		mContext=this;
		ivBook=(ImageView) findViewById(R.id.iv_book);
		ivPhone=(ImageView) findViewById(R.id.iv_phone);
		ivShechi=(ImageView) findViewById(R.id.iv_shechi);
		ivDiamond=(ImageView) findViewById(R.id.iv_diamond);
		
		ivBook.setOnClickListener(this);ivPhone.setOnClickListener(this);
		ivShechi.setOnClickListener(this);ivDiamond.setOnClickListener(this);
		
		//购物车相关设置
		cartWrap=(RelativeLayout) findViewById(R.id.cart_wrap);
		cartMsg=(TextView) findViewById(R.id.cart_msg);
		cartWrap.setOnTouchListener(Utils.TouchDark);cartWrap.setOnClickListener(this);
		
	}
	
    //获得购物车信息，当有修改数值的时候才触发handler
	private void initTimer(){
	    TimerTask task=new TimerTask() {
			@Override
			public void run() {
				loginInfo=XYApplication.getInstance().getUserInfo();
				if(loginInfo!=null && loginInfo.getCart_num()!=cartNum){
				    cartNum=loginInfo.getCart_num();
				    // Views may only be touched on the main thread, so the timer thread hands the
				    // update off through mHandler instead of calling updateCartNum directly.
				    Message msg=mHandler.obtainMessage();
				    msg.what=CART_NUM_REFRESH;
				    mHandler.sendMessage(msg);
				}
			}
		};
		timer.schedule(task, 0, 1000);
	}

	@Override
	protected void onDestroy() {
		timer.cancel();
		super.onDestroy();
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case(R.id.iv_book):
			// Each category image passes its own cid, 1 to 4, to YouListActivity.
			startActivity(new Intent(mContext, YouListActivity.class).putExtra("cid", 1));
			break;
		case(R.id.iv_phone):
			startActivity(new Intent(mContext, YouListActivity.class).putExtra("cid", 2));
			break;
		case(R.id.iv_shechi):
			startActivity(new Intent(mContext, YouListActivity.class).putExtra("cid", 3));
			break;
		case(R.id.iv_diamond):
			startActivity(new Intent(mContext, YouListActivity.class).putExtra("cid", 4));
			break;
		case(R.id.cart_wrap):
			if (checkLogin(3,"")) {
				startActivity(new Intent(mContext, CartActivity.class));	
			}
			break;
		}
	}

    //更新购物车数量
    private void updateCartNum(){
        loginInfo=XYApplication.getInstance().getUserInfo();
        // A count above 0 shows the badge with the number; 0 or less hides it entirely.
        if(loginInfo.getCart_num()>0){
            cartWrap.setVisibility(View.VISIBLE);
            cartMsg.setText(""+loginInfo.getCart_num());
        }else{
            cartWrap.setVisibility(View.GONE);
        }
    }
	
    /**
     * Built while the activity object is constructed on the main thread, so it exists before
     * initTimer schedules the task, and its messages are handled on that thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            super.handleMessage(msg);
            switch (msg.what) {
	            case CART_NUM_REFRESH:
	                updateCartNum();
	                break;
            }
        }
    };

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key skips the superclass handling and is reported as not consumed.
		if(keyCode==KeyEvent.KEYCODE_BACK){
			return false;
		}else{
			return super.onKeyDown(keyCode, event);
		}
	}

}
