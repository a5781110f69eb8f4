/*
 * Shows one product, identified by the pid extra. initData posts pid to the detail endpoint,
 * copies the product, its content rows, the is_cart and is_collect flags and a chat id into
 * fields, then updateUi renders them. Pulling the scroll view down repeats the same request. Click
 * handlers toggle the collect state, add the product to the cart, open a chat link or open
 * CartActivity. The collect and cart calls update the local flags and counters from the server
 * reply instead of reloading the page.
 */
package com.mc.xianyun.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.loopj.android.http.RequestParams;
import com.mc.xianyun.R;
import com.mc.xianyun.XYApplication;
import com.mc.xianyun.adapter.YoupinConAdapter;
import com.mc.xianyun.domain.SimpleReturn;
import com.mc.xianyun.domain.UserInfo;
import com.mc.xianyun.domain.Youpin;
import com.mc.xianyun.domain.YoupinCon;
import com.mc.xianyun.http.AbstractHttpRequestCallBack;
import com.mc.xianyun.http.HttpRequest;
import com.mc.xianyun.utils.Utils;
import com.mc.xianyun.widget.CacheHelper;
import com.mc.xianyun.widget.ExpandableHeightListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class YouDetailActivity extends BaseActivity implements View.OnClickListener{

	LinearLayout  collectWrap;
	ImageView ivBanner,ivCollect;
	TextView tvPriceFull,tvCollectNum ,tvPrice,tvTitle,tvSellNum,tvParamOne,tvParamTwo;
	RelativeLayout actionWrap,cartWrap;
	TextView  btnChat,btnCart,cartMsg;
	
	ExpandableHeightListView cListView;YoupinConAdapter cAdapter;List<YoupinCon> cList = new ArrayList<YoupinCon>();
	
	ImageLoader imageLoader = ImageLoader.getInstance();
	PullToRefreshScrollView scrollWrap;
	UserInfo loginInfo;Context mContext;
	/**
	 * pid defaults to 0 when the intent carries no pid extra; product stays null until the first
	 * successful load.
	 */
	Youpin product;int pid;String qq;
	/**
	 * Flags sent by the server, where 1 means the product is already collected or already in the
	 * cart; any other value is treated as not.
	 */
	int is_collect=0,is_cart=0;	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_you_detail);
		initView();
		initData();
		
	}

	private void initView(){
		mContext=this;
		CacheHelper.init(mContext);
		loginInfo=XYApplication.getInstance().getUserInfo();
		// The shared ImageLoader is configured here, before updateUi calls displayImage on it.
		ImageLoaderConfiguration config=ImageLoaderConfiguration.createDefault(mContext);
		imageLoader.init(config);
		pid=getIntent().getIntExtra("pid", 0);
		
		scrollWrap=(PullToRefreshScrollView) findViewById(R.id.scroll_wrap);
		scrollWrap.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
			@Override
			public void onRefresh(
					PullToRefreshBase<ScrollView> refreshView) {
				initData();
			}
		});
		tvPriceFull=(TextView) findViewById(R.id.tv_price_full);
		tvCollectNum=(TextView) findViewById(R.id.tv_collect_num);
		tvPrice=(TextView) findViewById(R.id.tv_price);
		ivCollect=(ImageView) findViewById(R.id.iv_collect);
		ivBanner=(ImageView) findViewById(R.id.iv_banner);
		tvTitle=(TextView) findViewById(R.id.tv_title);
		tvSellNum=(TextView) findViewById(R.id.tv_sell_num);
		tvParamOne=(TextView) findViewById(R.id.tv_param_one);
		tvParamTwo=(TextView) findViewById(R.id.tv_param_two);
		
		collectWrap=(LinearLayout) findViewById(R.id.collect_wrap);
		collectWrap.setOnTouchListener(Utils.TouchDark);collectWrap.setOnClickListener(this);
		
		btnChat=(TextView) findViewById(R.id.btn_chat);
		btnChat.setOnTouchListener(Utils.TouchDark);btnChat.setOnClickListener(this);
		btnCart=(TextView) findViewById(R.id.btn_cart);
		btnCart.setOnTouchListener(Utils.TouchDark);btnCart.setOnClickListener(this);
		//内容列表加载
		cListView=(ExpandableHeightListView) findViewById(R.id.c_listView);
		cListView.setExpanded(true);//没有滚动条
		cAdapter=new YoupinConAdapter(mContext, cList);
		cListView.setAdapter(cAdapter);
		
		cartWrap=(RelativeLayout) findViewById(R.id.cart_wrap);
		cartMsg=(TextView) findViewById(R.id.cart_msg);
		
		actionWrap=(RelativeLayout) findViewById(R.id.action_wrap);
	}
	
	
	private void initData(){
		RequestParams params = new RequestParams();
		params.put("pid", String.valueOf(pid));
		HttpRequest.objAction(mContext, params, "http://api.shop.example/index.php?r=youpin/detail", new AbstractHttpRequestCallBack<JSONObject>(mContext) {
			@Override
			public void onSuccess(JSONObject obj) {
				try {
					//虽然有产品种类之差，但是基本上是一样的
					product=(Youpin) Utils.readJson2Entity(obj.getString("product"), new Youpin());
					List<YoupinCon> pTrans=Utils.readJson2EntityList(obj.getString("content"), new YoupinCon());
					// cList is the list handed to the adapter in initView, so it is refilled in
					// place rather than replaced; updateUi then calls notifyDataSetChanged.
					cList.clear();cList.addAll(pTrans);		
					is_cart=obj.getInt("is_cart");
					is_collect=obj.getInt("is_collect");
					qq=obj.getString("qq");
					// A missing or mistyped key throws JSONException before updateUi runs, leaving
					// the previous display, but the refresh animation below is still stopped.
					updateUi();
					
				} catch (JSONException e) {
					e.printStackTrace();
				}		
				scrollWrap.onRefreshComplete(); //停止刷新动画
				// After each load the inner ScrollView is scrolled to 20 pixels from the top.
				scrollWrap.getRefreshableView().smoothScrollTo(0, 20);
			}
			
			//请求失败也要取消刷新
			@Override
			public void onFailure(String error) {
				scrollWrap.onRefreshComplete(); //停止刷新动画	
			}
		});
	}
	
	/**
	 * 更新界面
	 */
	private void updateUi(){
		//更新值
		tvPriceFull.setText("原价："+"￥"+product.getPrice_full());tvPriceFull.getPaint().setFlags(tvPriceFull.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
		tvPrice.setText("优品价："+"￥"+product.getPrice());
		imageLoader.displayImage(Utils.getYoupinUrl(product.getPid()), ivBanner, XYApplication.options);
		cAdapter.notifyDataSetChanged();
		// Only the selected icon is set here; a value of 0 leaves whatever icon the view already
		// shows.
		if(is_collect==1){ivCollect.setImageResource(R.drawable.icon_collect_select);}
		tvCollectNum.setText(""+product.getCollect_num());tvTitle.setText(product.getTitle());tvSellNum.setText("已售："+product.getSell_num());

		// cid picks which parameter rows apply: 1 shows ISBN and publisher, 2 shows channel and
		// capacity, 3 shows only the old rate, and any other cid hides both rows.
		if(product.getCid()==1){
			tvParamOne.setText("ISBN："+product.getIsbn());tvParamTwo.setText("出版社："+product.getPublisher());
		}else if(product.getCid()==2){
			tvParamOne.setText("渠道："+product.getChannel());tvParamTwo.setText("容量："+product.getCapacity());
		}else if(product.getCid()==3){
			tvParamOne.setText("新旧："+product.getOldrate());tvParamTwo.setVisibility(View.GONE);
		}else{
			tvParamOne.setVisibility(View.GONE);tvParamTwo.setVisibility(View.GONE);
		}
		
		//最后刷新
		actionWrap.setVisibility(View.VISIBLE);
		// The add-to-cart reply also calls updateCartBtn on its own, without redrawing the rest of
		// the page.
		updateCartBtn();
		
	}
	
    //只更新购物车状态
	private void updateCartBtn(){
		//购物车状态
		if(is_cart==1){
			// Once is_cart is 1, the button is greyed, relabelled and set unclickable; no branch
			// here restores it.
			btnCart.setBackgroundColor(getResources().getColor(R.color.list_line));
			btnCart.setText("已在购物车");btnCart.setClickable(false);
		}
		if(loginInfo.getCart_num()>0){
			cartWrap.setVisibility(View.VISIBLE); 
			cartMsg.setText(""+loginInfo.getCart_num());
			// The badge gets its touch and click listeners here, once the count is above 0, and
			// they are attached again on every later call.
			cartWrap.setOnTouchListener(Utils.TouchDark);cartWrap.setOnClickListener(this);		
		}
	}
	

	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case(R.id.collect_wrap):
			//需要判断是否登录
			if (checkLogin(0,"")) {
				RequestParams params = new RequestParams();
				params.put("pid", String.valueOf(product.getPid()));
				String url="http://api.shop.example/index.php?r=collectYoupin/create";
				// The endpoint follows the current flag: 0 creates a collect record, 1 deletes it.
				if (is_collect==1) {
					url="http://api.shop.example/index.php?r=collectYoupin/delete";
				}
				HttpRequest.simpleAction(mContext, params, url, new AbstractHttpRequestCallBack<SimpleReturn>(mContext) {
					@Override
					public void onSuccess(SimpleReturn obj) {
						// Any code other than 1000 only shows the server's message. On 1000 the
						// count and icon are flipped locally: 5 with is_collect 0 becomes 6 with
						// is_collect 1, and a second tap takes it back to 5 and 0.
						if (obj.getReturn_code()!=1000) {
							Utils.showToast(mContext, obj.getReturn_info());
						}else{
							//加减量自处理
							if (is_collect==1) {
								product.setCollect_num(product.getCollect_num()-1);
								is_collect=0;
								ivCollect.setImageResource(R.drawable.icon_collect);
							}else{
								product.setCollect_num(product.getCollect_num()+1);
								is_collect=1;
								ivCollect.setImageResource(R.drawable.icon_collect_select);
							}
							tvCollectNum.setText(""+product.getCollect_num());						
						}
					}
				});
			}
			
			break;
		case(R.id.btn_chat):
			// The chat URI is built from the server-supplied qq value. When no installed app
			// handles it, startActivity throws ActivityNotFoundException; the catch turns that,
			// and any other exception, into the no_qq toast.
			try{
				//对话窗口
		        String url = "mqqwpa://im/chat?chat_type=wpa&uin="+qq;   
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
			}catch(Exception e1){
				Utils.showToast(mContext,R.string.no_qq);
			}
	         
			break;
		case(R.id.cart_wrap):
			if (checkLogin(3,"")) {
				startActivity(new Intent(mContext, CartActivity.class));
			}
			break;
		case(R.id.btn_cart):
			if (checkLogin(0,"")) {
				//加入购物车
				RequestParams param= new RequestParams();
				param.put("pid", String.valueOf(product.getPid()));
				HttpRequest.objAction(mContext, param, "http://api.shop.example/index.php?r=cart/create", new AbstractHttpRequestCallBack<JSONObject>(mContext) {
					@Override
					public void onSuccess(JSONObject obj) {
						try {
							if(obj.getInt("return_code")==1000){
								// The server's cart_num replaces the local count rather than
								// adding 1 to it, so the badge shows the server's total.
								loginInfo.setCart_num(obj.getInt("cart_num"));
								is_cart=1;
								updateCartBtn();
							}else{
								Utils.showToast(mContext, obj.getString("return_info"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}	
						
					}
				});
			}
			break;
		}
	}
}
