/*
 * Loads the user's cart from the server into a pull-to-refresh list. Rows can be deleted through a
 * server call, or have their counts changed locally. Total and postage are recomputed after every
 * change, and all rows are submitted as one order. mList is shared with CartAdapter, so each
 * change is followed by notifyDataSetChanged and updatePrice. The totalPrice and mailPrice values
 * that updatePrice leaves behind are what goOrder sends. A pull to refresh reloads the list
 * through initData, which replaces any local count changes.
 */
package com.mc.xianyun.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.loopj.android.http.RequestParams;
import com.mc.xianyun.R;
import com.mc.xianyun.XYApplication;
import com.mc.xianyun.adapter.CartAdapter;
import com.mc.xianyun.domain.Cart;
import com.mc.xianyun.domain.SimpleReturn;
import com.mc.xianyun.domain.UserInfo;
import com.mc.xianyun.http.AbstractHttpRequestCallBack;
import com.mc.xianyun.http.HttpRequest;
import com.mc.xianyun.utils.Utils;
import com.mc.xianyun.widget.CartActionListener;
import com.mc.xianyun.widget.ExpandableHeightListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CartActivity extends BaseActivity {
	
	Context mContext;
	PullToRefreshScrollView scrollWrap;
	ExpandableHeightListView listView;
	CartAdapter adapter;
	List<Cart> mList = new ArrayList<Cart>();
	TextView btnOrder;
	RelativeLayout mailWrap;
	TextView tvMailPrice, tvPrice;
	UserInfo mInfo;
	CartActionListener actionListener;
	/**
	 * Sum of price times count over all rows. It is set only by updatePrice.
	 */
	int totalPrice;
	/**
	 * Holds 10 until the first updatePrice; it is then 0 for totals of 19 or more or for an empty
	 * cart.
	 */
	int mailPrice = 10;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cart);
		initView();
		initData();
	}

	/**
	 * Must run before initData, because the request callbacks use mContext, scrollWrap and
	 * adapter, which are assigned here.
	 */
	private void initView() {
		mContext = this;
		mInfo = XYApplication.getInstance().getUserInfo();
		
		actionListener = new CartActionListener() {
			@Override
			public void delete(final int position) {
				final Cart cart = mList.get(position);	// the row may move before the answer comes
				RequestParams params = new RequestParams();
				params.put("pid", String.valueOf(cart.getPid()));
				HttpRequest.simpleAction(mContext, params, "http://shop.example/index.php?r=cart/delete", new AbstractHttpRequestCallBack<SimpleReturn>(mContext) {
					@Override
					public void onSuccess(SimpleReturn obj) {
						if(obj.getReturn_code() == 1000){
							mList.remove(cart);
							adapter.notifyDataSetChanged();
							// The local cart count drops by one to match the successful server
							// delete and is saved in the shared UserInfo.
							mInfo.setCart_num(mInfo.getCart_num() - 1);
							XYApplication.getInstance().setUserInfo(mInfo);
							updatePrice();
						}else{
							Utils.showToast(mContext, obj.getReturn_info());
						}
					}
				});
			}

			@Override
			public void increase(int position) {
				// Count changes have no upper bound and are not sent to the server. They reach it
				// only as the counts list in goOrder.
				mList.get(position).setCount(mList.get(position).getCount() + 1);
				adapter.notifyDataSetChanged();
				updatePrice();
			}

			@Override
			public void decrease(int position) {
				// A row's count never goes below 1; deletion is the only way to drop a row.
				if(mList.get(position).getCount() == 1){
					Utils.showToast(mContext, R.string.at_least_one);
				}else{
					mList.get(position).setCount(mList.get(position).getCount() - 1);
					adapter.notifyDataSetChanged();
					updatePrice();
				}
			}
		};
		
		
		
		tvPrice = (TextView) findViewById(R.id.tv_price);
		btnOrder = (TextView) findViewById(R.id.btn_order);
		tvMailPrice = (TextView) findViewById(R.id.tv_mail_price);
		listView = (ExpandableHeightListView) findViewById(R.id.listView);
		listView.setExpanded(true);
		adapter = new CartAdapter(mContext, mList, actionListener);
		listView.setAdapter(adapter);

		// 拉动刷新购物车
		scrollWrap = (PullToRefreshScrollView) findViewById(R.id.scroll_wrap);
		scrollWrap.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
				initData();
			}
		});
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Opens the product detail screen for the tapped row's pid.
				startActivity(new Intent(mContext, YouDetailActivity.class).putExtra("pid", mList.get(position).getPid()));
			}
		});
		
		btnOrder.setOnTouchListener(Utils.TouchDark);
		btnOrder.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				goOrder();
			}
		});
		
		mailWrap = (RelativeLayout) findViewById(R.id.mail_wrap);
	}
	
	/**
	 * 初始化购物车
	 */
	private void initData() {
		HttpRequest.getCartList(mContext, new AbstractHttpRequestCallBack<List<Cart>>(mContext) {
			@Override
			public void onSuccess(List<Cart> carts) {
				// An empty cart shows a toast but still clears the list and resets the prices.
				// Both the success and failure paths end the refresh spinner.
				if(carts.size() == 0){
					Utils.showToast(mContext, R.string.no_cart);
				}
				scrollWrap.onRefreshComplete();
				mList.clear();
				mList.addAll(carts);
				adapter.notifyDataSetChanged();
				updatePrice();
			}
			@Override
			public void onFailure(String error) {
				scrollWrap.onRefreshComplete();
			}
		});
	}
	
	
	/**
	 * 生成订单
	 */
	private void goOrder() {
		// Builds parallel lists joined by semicolons, one entry per row in the same order. For
		// example, rows (pid 5, count 2) and (pid 8, count 1) give pids "5;8" and counts "2;1".
		// The list is known to be non-empty here, so trimming the last character removes exactly
		// the trailing semicolon.
		if(mList.size() != 0){
			String pids = "";
			String counts = "";
			String prices = "";
			String titles = "";
			String cids = "";
			for(int i = 0; i < mList.size(); i ++){
				pids += mList.get(i).getPid() + ";";
				counts += mList.get(i).getCount() + ";";
				prices += mList.get(i).getPrice() + ";";
				titles += mList.get(i).getTitle() + ";";
				cids += mList.get(i).getCid() + ";";
			}
			pids = pids.substring(0, pids.length() - 1);
			counts = counts.substring(0, counts.length() - 1);
			prices = prices.substring(0, prices.length() - 1);
			titles = titles.substring(0, titles.length() - 1);
			cids = cids.substring(0, cids.length() - 1);
			RequestParams params = new RequestParams();
			params.put("pids", pids);
			params.put("counts", counts);
			params.put("titles", titles);
			params.put("prices", prices);
			params.put("cids", cids);
			// Both prices come from the last updatePrice and are not recomputed here.
			params.put("product_price", String.valueOf(totalPrice));
			params.put("mail_price", String.valueOf(mailPrice));
			HttpRequest.objAction(mContext, params, "http://shop.example/index.php?r=order/create", new AbstractHttpRequestCallBack<JSONObject>(mContext) {
				@Override
				public void onSuccess(JSONObject obj) {
					try {
						// A return_code of 1000 means the order exists. The cart count is zeroed,
						// the returned oid opens OrderDetailActivity, and this screen closes. A
						// malformed reply is only logged.
						if(obj.getInt("return_code") == 1000){
							mInfo.setCart_num(0);
							XYApplication.getInstance().setUserInfo(mInfo);
							startActivity(new Intent(mContext, OrderDetailActivity.class).putExtra("oid", obj.getInt("oid")));
							finish();
						}else{
							Utils.showToast(mContext, obj.getString("return_info"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
		}else{
			Utils.showToast(mContext, R.string.no_order_product);
		}
	}
	
	/**
	 * Recomputes the total and postage and updates both labels. For example, one row at price 8
	 * with count 2 gives 16, which is below 19, so postage is 10 and the screen shows 10元 and 26元.
	 * A total of 0 hides the postage row and charges no postage.
	 */
	private void updatePrice(){
		totalPrice = 0;
		for(int i = 0; i < mList.size(); i ++){
			totalPrice += mList.get(i).getPrice() * mList.get(i).getCount();
		}
		if(totalPrice > 0){
			mailWrap.setVisibility(View.VISIBLE);
			// Same as a total of at least 19, which makes postage free.
			if(totalPrice > 19 || totalPrice == 19){
				mailPrice = 0;
			}else{
				mailPrice = 10;
			}
			tvMailPrice.setText(mailPrice + "元");
		}else{
			mailPrice = 0;
			mailWrap.setVisibility(View.GONE);
		}
		tvPrice.setText((totalPrice + mailPrice) + "元");
	}
	
}
