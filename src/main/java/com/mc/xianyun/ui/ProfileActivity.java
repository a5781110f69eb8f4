/*
 * Shows another user's profile page: a header with avatar, nickname, year and gender icon, above
 * that user's products, plus a chat button. initData fetches the profile for the p_uid extra. Its
 * callback parses user_info and product_list into userInfo and mList, then updateUI fills the
 * views, and each pull-to-refresh repeats this. TouchListenerImpl switches the header between
 * transparent and coloured as the scroll passes 175dp, tracking the current state in isTop.
 * initChat relies on userInfo, so the chat button does nothing until a load has succeeded.
 */
package com.mc.xianyun.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.loopj.android.http.RequestParams;
import com.mc.xianyun.R;
import com.mc.xianyun.XYApplication;
import com.mc.xianyun.adapter.ProfilePdAdapter;
import com.mc.xianyun.domain.Product;
import com.mc.xianyun.domain.UserInfo;
import com.mc.xianyun.http.AbstractHttpRequestCallBack;
import com.mc.xianyun.http.HttpRequest;
import com.mc.xianyun.utils.DensityUtil;
import com.mc.xianyun.utils.Utils;
import com.mc.xianyun.widget.CacheHelper;
import com.mc.xianyun.widget.CircularImageView;
import com.mc.xianyun.widget.ExpandableHeightListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人主页: shows a user's header and product list, and opens a chat with that user.
 */
public class ProfileActivity extends BaseActivity{
	
	Context mContext;
	ImageLoader imageLoader=ImageLoader.getInstance();
	CircularImageView imagePortrait;
	ImageView imageBg;
	TextView tvUsername,tvRuxue,titleUsername;
	ImageView imgGender;
	Button btnChat;
	int p_uid=0;
	List<Product> mList=new ArrayList<Product>();
	ExpandableHeightListView listView;
	ProfilePdAdapter adapter;
	PullToRefreshScrollView scrollWrap;
	UserInfo userInfo,loginInfo;
	RelativeLayout headerWrap;
	/**
	 * True while the header is transparent, so the touch listener changes colours only when the
	 * threshold is crossed, not on every move event.
	 */
	boolean isTop=true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_profile);
		initView();
		initData();
	}

	private void initView() {
		mContext=this;
		CacheHelper.init(mContext);
		imagePortrait=(CircularImageView) findViewById(R.id.image_portrait);
		imageLoader.init(ImageLoaderConfiguration.createDefault(mContext));
		imageBg=(ImageView) findViewById(R.id.image_bg);
		imageBg.setImageResource(R.drawable.bg_header_1);
		tvUsername=(TextView) findViewById(R.id.tv_nickname);
		titleUsername=(TextView) findViewById(R.id.title_username);
		tvRuxue=(TextView) findViewById(R.id.tv_ruxue);
		imgGender=(ImageView) findViewById(R.id.img_gender);
		
		listView=(ExpandableHeightListView) findViewById(R.id.listView);
		listView.setExpanded(true);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				startActivity(new Intent(mContext, ProductDetailActivity.class)
					.putExtra("pid", mList.get(position).getPid()));
			}
		});
		
		scrollWrap=(PullToRefreshScrollView) findViewById(R.id.scroll_wrap);
		headerWrap=(RelativeLayout) findViewById(R.id.header_wrap);
		headerWrap.setBackgroundColor(getResources().getColor(R.color.transparent));
		scrollWrap.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
				initData();
			}
		});
		// The listener goes on the inner ScrollView, whose getScrollY is the offset the listener
		// compares.
		scrollWrap.getRefreshableView().setOnTouchListener(new TouchListenerImpl());
		
		btnChat=(Button) findViewById(R.id.btn_chat);
		btnChat.setOnTouchListener(Utils.TouchDark);
		btnChat.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(userInfo!=null) initChat();	// the profile has not loaded (yet)
			}
		});
	}
	
	/**
	 * Shows the coloured header with the title once the view is scrolled past the cover image.
	 */
	private class TouchListenerImpl implements View.OnTouchListener{

		@Override
		public boolean onTouch(View view, MotionEvent motionEvent) {
			switch(motionEvent.getAction()){
				case MotionEvent.ACTION_MOVE: 
					int scrollY=view.getScrollY();
					// The threshold is converted to pixels for the screen density; at density 2
					// the header switches at a 350px scroll.
					if(scrollY<DensityUtil.dip2px(mContext, 175)){
						if(!isTop){
							headerWrap.setBackgroundColor(getResources().getColor(R.color.transparent));
							titleUsername.setVisibility(View.GONE);
							isTop=true;
						}
					}else{
						if(isTop){
							headerWrap.setBackgroundColor(getResources().getColor(R.color.main));
							titleUsername.setVisibility(View.VISIBLE);
							isTop=false;
						}
					}
					break;
			}
			// Returning false leaves the event to the ScrollView, so scrolling itself still works.
			return false;
		}
		
	}

	private void initData() {
		// Re-read on every refresh. It falls back to 1 when the extra is missing, and loginInfo is
		// captured here for later use by initChat.
		p_uid=getIntent().getIntExtra("p_uid", 1);
		loginInfo=XYApplication.getInstance().getUserInfo();
		RequestParams params=new RequestParams();
		params.put("p_uid", String.valueOf(p_uid));
		HttpRequest.objAction(mContext, params, "http://xianyun.example/index.php?r=userInfo/profile",
				new AbstractHttpRequestCallBack<JSONObject>(mContext) {
					@Override
					public void onSuccess(JSONObject jsonObj) {
						try {
							// If either key is missing, JSONException skips the update, so the old
							// data and views stay, and the server's return_info text is shown.
							userInfo=(UserInfo) Utils.readJson2Entity(jsonObj.getString("user_info"), new UserInfo());
							List<Product> pTrans=Utils.readJson2EntityList(jsonObj.getString("product_list"), new Product());
							mList.clear();
							mList.addAll(pTrans);
							updateUI();
						} catch (JSONException e) {
							e.printStackTrace();
							Utils.showToast(mContext, jsonObj.optString("return_info"));
						}
						scrollWrap.onRefreshComplete();
						// After every load, success or parse error, the view scrolls to 20px from
						// the top.
						scrollWrap.getRefreshableView().smoothScrollTo(0, 20);
					}
					@Override
					public void onFailure(String errorMsg) {
						scrollWrap.onRefreshComplete();
					}
		});
	}

	private void updateUI() {
		imageLoader.displayImage(Utils.getAvatarUrl(userInfo.getUid()), imagePortrait, XYApplication.options);
		tvUsername.setText(userInfo.getNickname());
		titleUsername.setText(userInfo.getNickname());
		tvRuxue.setText(userInfo.getRuxue_year() + "年");
		// Gender 1 gets the male icon and any other value the female one; both branches set the
		// same background.
		if(userInfo.getGender()==1){
			imageBg.setImageResource(R.drawable.bg_header_1);
			imgGender.setImageResource(R.drawable.icon_item_male);
		}else{
			imageBg.setImageResource(R.drawable.bg_header_1);
			imgGender.setImageResource(R.drawable.icon_item_female);
		}
		// A new adapter is built on each load, but it always wraps the same mList instance.
		adapter=new ProfilePdAdapter(mContext, mList);
		listView.setAdapter(adapter);
	}

	/**
	 * 创建新聊天对话
	 */
	private void initChat() {
		// 首先检查是否登陆过，如果没登陆就去登陆
		if(checkLogin(1, userInfo.getUid() + ";" + userInfo.getNickname())){
			// The chat peer is named "user_" plus the uid, so uid 42 gives "user_42". Opening a
			// chat with one's own uid is refused with a toast.
			if(loginInfo.getUid()!=userInfo.getUid()	){
				Intent t = new Intent(mContext, ChatActivity.class);
				t.putExtra("to_username", "user_" + userInfo.getUid());
				t.putExtra("to_nickname", userInfo.getNickname());
				startActivity(t);
			}else{
				Utils.showToast(mContext, R.string.can_not_chat_self);
			}
		}
	}
	
}
