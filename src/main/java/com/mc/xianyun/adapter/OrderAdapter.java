/*
 * Lists orders. Each row shows the order number, a status label, a formatted date and a total
 * line, plus a nested ExpandableHeightListView of that order's products fed by a fresh
 * OrderProductAdapter. Tapping any product in the nested list opens OrderDetailActivity for the
 * whole order, passing its oid under the extra key "oid". Images load through the shared
 * ImageLoader singleton, which is initialised with default settings in the constructor.
 */
package com.mc.xianyun.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mc.xianyun.R;
import com.mc.xianyun.domain.Order;
import com.mc.xianyun.ui.OrderDetailActivity;
import com.mc.xianyun.utils.Utils;
import com.mc.xianyun.widget.ExpandableHeightListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.List;

public class OrderAdapter extends BaseAdapter {
	Context mContext;
	LayoutInflater mInflater;
	List<Order> mData;
	ImageLoader imageLoader = ImageLoader.getInstance();
	ViewHolder holder;
	/**
	 * Status labels are looked up by Order.getStatus(), so the status must lie between 0 and 3;
	 * any other value throws ArrayIndexOutOfBoundsException.
	 */
	String[] statusStr = { "未付款", "等待发货", "已经发货，配送中", "交易完成" };
	int oid;

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public OrderAdapter(Context context, List<Order> mList) {

		mInflater = LayoutInflater.from(context);
		mData = mList;
		mContext = context;

		imageLoader.init(ImageLoaderConfiguration.createDefault(context));
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = convertView;

		if (rowView == null) {
			rowView = mInflater.inflate(R.layout.item_order, null);
			ViewHolder holder = new ViewHolder();

			holder.tvOid = (TextView) rowView.findViewById(R.id.tv_oid);
			holder.tvStatus = (TextView) rowView.findViewById(R.id.tv_status);
			holder.tvDate = (TextView) rowView.findViewById(R.id.tv_date);
			holder.tvDes = (TextView) rowView.findViewById(R.id.tv_des);
			holder.listView = (ExpandableHeightListView) rowView
					.findViewById(R.id.p_listview);

			rowView.setTag(holder);
		}

		ViewHolder holder = (ViewHolder) rowView.getTag();

		final Order order = mData.get(position);

		holder.tvOid.setText("编号 " + order.getOid());
		holder.tvStatus.setText(statusStr[order.getStatus()]);
		holder.tvDate.setText(Utils.transTimeOrder(order.getCreated_time()));
		// The parentheses make the addition run before the string is joined. With a numeric mail
		// price of 10 and product price of 90 the total reads 100; without them it would read
		// 1090.
		holder.tvDes.setText("合计：￥"
				+ (order.getMail_price() + order.getProduct_price())
				+ " (含运费￥" + order.getMail_price() + ")");
		
		// Built anew on every bind so a recycled row never shows another order's products.
		OrderProductAdapter adpater = new OrderProductAdapter(mContext, order.getProduct_list());
		holder.listView.setExpanded(true);
		holder.listView.setAdapter(adpater);
		
		holder.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				// This inner position refers to the product row and is ignored; the captured order
				// decides which detail screen opens.
				mContext.startActivity(new Intent(mContext, OrderDetailActivity.class)
				.putExtra("oid", order.getOid()));
				
			}
		});
		
		return rowView;
	}

	static class ViewHolder {
		TextView tvOid;
		TextView tvStatus;
		TextView tvDate;
		TextView tvDes;
		ExpandableHeightListView listView;
	}

}
