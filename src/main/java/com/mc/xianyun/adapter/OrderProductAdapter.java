/*
 * Shows the goods of one order as read-only rows in item_order_product and recycles rows through a
 * ViewHolder kept in the view's tag. Unlike the cart list, it has no buttons and shows the count
 * as a multiplier. It also accepts a null list, because an order's product_list can be absent.
 */
package com.mc.xianyun.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mc.xianyun.R;
import com.mc.xianyun.XYApplication;
import com.mc.xianyun.domain.Cart;
import com.mc.xianyun.utils.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.List;

/**
 * 订单中的商品：图片、标题、单价、数量
 */
public class OrderProductAdapter extends BaseAdapter {
	Context mContext;
	LayoutInflater mInflater;
	List<Cart> mData;
	ImageLoader imageLoader = ImageLoader.getInstance();

	public OrderProductAdapter(Context context, List<Cart> mList) {
		mInflater = LayoutInflater.from(context);
		mData = mList;
		mContext = context;
		imageLoader.init(ImageLoaderConfiguration.createDefault(context));
	}

	@Override
	public int getCount() {
		// 订单没有商品列表时为 null
		return mData == null ? 0 : mData.size();
	}

	@Override
	public Object getItem(int position) {
		// Only called for positions below getCount, so it is never reached with a null list.
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = convertView;

		if (rowView == null) {
			rowView = mInflater.inflate(R.layout.item_order_product, null);
			ViewHolder holder = new ViewHolder();
			holder.ivBanner = (ImageView) rowView.findViewById(R.id.iv_banner);
			holder.tvTitle = (TextView) rowView.findViewById(R.id.tv_title);
			holder.tvPrice = (TextView) rowView.findViewById(R.id.tv_price);
			holder.tvNumber = (TextView) rowView.findViewById(R.id.tv_number);
			rowView.setTag(holder);
		}

		ViewHolder holder = (ViewHolder) rowView.getTag();
		Cart pro = mData.get(position);

		holder.tvTitle.setText(pro.getTitle());
		holder.tvPrice.setText("￥" + pro.getPrice());
		// The count gets an x prefix, so 3 shows as x3.
		holder.tvNumber.setText("x" + pro.getCount());
		// Uses the same thumbnail source as the cart, keyed by product id.
		imageLoader.displayImage(Utils.getYoupinThumbUrl(pro.getPid()), holder.ivBanner,
				XYApplication.options);

		return rowView;
	}

	static class ViewHolder {
		ImageView ivBanner;
		TextView tvTitle, tvPrice, tvNumber;
	}

}
