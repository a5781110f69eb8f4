/*
 * Loads one order by the oid extra and shows its number, status, date, products and total. For an
 * unpaid order it also collects the delivery address before payment. initData fetches the order
 * and updateUi fills the views and the province and city fields; the city picker's result writes
 * those same fields. goPay validates the form and saves the address to the order on the server.
 * Only after the server accepts it does goPay open the pay dialog, whose payListener hands the
 * order's oid and total to PayService. The order field is set only by the fetch, so paying relies
 * on initData having succeeded.
 */
package com.mc.xianyun.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.mc.xianyun.R;
import com.mc.xianyun.adapter.OrderProductAdapter;
import com.mc.xianyun.domain.Cart;
import com.mc.xianyun.domain.Order;
import com.mc.xianyun.http.AbstractHttpRequestCallBack;
import com.mc.xianyun.http.HttpRequest;
import com.mc.xianyun.ui.sub.SelectProvinceActivity;
import com.mc.xianyun.utils.Utils;
import com.mc.xianyun.widget.CustomDialog;
import com.mc.xianyun.widget.DialogListener;
import com.mc.xianyun.widget.ExpandableHeightListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import pay.PayService;

/**
 * 订单详情：订单号、状态、商品、合计（含运费）。未付款的订单填写收货信息（城市经
 * SelectProvinceActivity 选择，city_only=1），保存到订单后选择支付方式付款。
 */
public class OrderDetailActivity extends BaseActivity {

	/**
	 * Request code for the city picker, checked in onActivityResult.
	 */
	private final static int SELECT_CITY = 1001;
	Context mContext;
	int oid;
	Order order;
	TextView tvOid, tvStatus, tvDate, tvDes, tvCity, btnPay;
	ExpandableHeightListView listView;
	OrderProductAdapter adapter;
	/**
	 * Backing list shared with OrderProductAdapter. It is cleared and refilled in place, so the
	 * adapter keeps the same reference.
	 */
	List<Cart> mList = new ArrayList<Cart>();
	RelativeLayout cityWrap;
	EditText etReceiverName, etReceiverTelphone, etDetailed, etZip;
	/**
	 * Empty strings mean no city has been chosen yet; goPay checks city against empty before
	 * anything else.
	 */
	String province = "", city = "";
	DialogListener payListener;
	/** 与 OrderAdapter 相同：0 未付款，1 等待发货，2 配送中，3 交易完成 */
	String[] statusStr = { "未付款", "等待发货", "已经发货，配送中", "交易完成" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_detail);
		initView();
		initData();
	}

	private void initView() {
		mContext = this;
		oid = getIntent().getIntExtra("oid", 0);

		tvOid = (TextView) findViewById(R.id.tv_oid);
		tvStatus = (TextView) findViewById(R.id.tv_status);
		tvDate = (TextView) findViewById(R.id.tv_date);
		tvDes = (TextView) findViewById(R.id.tv_des);
		listView = (ExpandableHeightListView) findViewById(R.id.p_listview);
		listView.setExpanded(true);
		adapter = new OrderProductAdapter(mContext, mList);
		listView.setAdapter(adapter);

		tvCity = (TextView) findViewById(R.id.tv_city);
		cityWrap = (RelativeLayout) findViewById(R.id.city_wrap);
		cityWrap.setOnTouchListener(Utils.TouchDark);
		cityWrap.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The picker's answer comes back in onActivityResult as province_name and
				// city_name.
				startActivityForResult(new Intent(mContext, SelectProvinceActivity.class).putExtra("city_only", 1), SELECT_CITY);
			}
		});
		etReceiverName = (EditText) findViewById(R.id.et_receiver_name);
		etReceiverTelphone = (EditText) findViewById(R.id.et_receiver_telphone);
		etDetailed = (EditText) findViewById(R.id.et_detailed);
		etZip = (EditText) findViewById(R.id.et_zip);

		// Built once here, but run only from the pay dialog, after the address has been saved.
		payListener = new DialogListener() {
			@Override
			public void showDialog(Object o) {
				// 选择了支付宝：把订单交给支付服务
				if (PayService.pay(order.getOid(), order.getProduct_price() + order.getMail_price())) {
					Utils.showToast(mContext, R.string.pay_success);
				} else {
					Utils.showToast(mContext, R.string.pay_failure);
				}
			}
		};
		btnPay = (TextView) findViewById(R.id.btn_pay);
		btnPay.setOnTouchListener(Utils.TouchDark);
		btnPay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goPay();
			}
		});
	}

	private void initData() {
		RequestParams params = new RequestParams();
		// oid is 0 when the extra is absent.
		params.put("oid", String.valueOf(oid));
		HttpRequest.objAction(mContext, params, "http://shop.example/index.php?r=order/detail", new AbstractHttpRequestCallBack<JSONObject>(mContext) {
			@Override
			public void onSuccess(JSONObject obj) {
				try {
					// Only return code 1000 yields an order. Any other code shows the server's
					// return_info, and a malformed body is logged and leaves the page empty.
					if (obj.getInt("return_code") == 1000) {
						// readJson2Entity fills the empty Order it is passed from the order's JSON
						// string.
						order = (Order) Utils.readJson2Entity(obj.getString("order"), new Order());
						updateUi();
					} else {
						Utils.showToast(mContext, obj.getString("return_info"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	private void updateUi() {
		tvOid.setText("编号 " + order.getOid());
		tvStatus.setText(statusStr[order.getStatus()]);
		tvDate.setText(Utils.transTimeOrder(order.getCreated_time()));
		// Cleared first so that a repeated load does not duplicate rows. A null product list
		// leaves the list empty.
		mList.clear();
		if (order.getProduct_list() != null) {
			mList.addAll(order.getProduct_list());
		}
		adapter.notifyDataSetChanged();
		// Example: a product price of 100 and postage of 10 show a total of 110, with 10 as
		// postage.
		tvDes.setText("合计：￥" + (order.getMail_price() + order.getProduct_price())
				+ " (含运费￥" + order.getMail_price() + ")");
		// 已保存的收货信息
		if (order.getCity() != null) {
			// Province is taken together with city, and only when a city is present.
			province = order.getProvince();
			city = order.getCity();
			tvCity.setText(province + " " + city);
		}
		// All four receiver fields are filled whenever a name is present, so a saved address can
		// still be edited before paying.
		if (order.getReceiver_name() != null) {
			etReceiverName.setText(order.getReceiver_name());
			etReceiverTelphone.setText(order.getReceiver_telphone());
			etDetailed.setText(order.getDetailed());
			etZip.setText(order.getZip());
		}
		// 只有未付款的订单可以付款
		btnPay.setVisibility(order.getStatus() == 0 ? View.VISIBLE : View.GONE);
	}

	/**
	 * 检查收货信息，保存到订单后选择支付方式
	 */
	private void goPay() {
		String name = etReceiverName.getText().toString().trim();
		String telphone = etReceiverTelphone.getText().toString().trim();
		String detailed = etDetailed.getText().toString().trim();
		String zip = etZip.getText().toString().trim();
		// City is checked before the text fields, so an empty form first reports the missing city.
		if (city.equals("")) {
			Utils.showToast(mContext, R.string.no_select);
			return;
		}
		// The fields were trimmed above, so whitespace-only input counts as empty.
		if (name.equals("") || telphone.equals("") || detailed.equals("") || zip.equals("")) {
			Utils.showToast(mContext, R.string.not_empty);
			return;
		}
		RequestParams params = new RequestParams();
		// Sends the loaded order's own oid, not the intent extra.
		params.put("oid", String.valueOf(order.getOid()));
		params.put("province", province);
		params.put("city", city);
		params.put("receiver_name", name);
		params.put("receiver_telphone", telphone);
		params.put("detailed", detailed);
		params.put("zip", zip);
		HttpRequest.objAction(mContext, params, "http://shop.example/index.php?r=order/update", new AbstractHttpRequestCallBack<JSONObject>(mContext) {
			@Override
			public void onSuccess(JSONObject obj) {
				try {
					if (obj.getInt("return_code") == 1000) {
						// The pay dialog opens only after the server confirms the address was
						// saved. A rejected update shows return_info and stays on the form.
						CustomDialog.createPayDialog(mContext, payListener).show();
					} else {
						Utils.showToast(mContext, obj.getString("return_info"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled picker leaves the previous province and city unchanged.
		if (requestCode == SELECT_CITY && resultCode == Activity.RESULT_OK) {
			province = data.getStringExtra("province_name");
			city = data.getStringExtra("city_name");
			tvCity.setText(province + " " + city);
		}
	}
}
