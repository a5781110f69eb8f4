/*
 * Binds a list of Product entries to compact rows with title, relative creation time, price,
 * struck-through full price and a banner. The banner is the product's first thumbnail, fetched
 * through the shared ImageLoader. Rows are recycled through a ViewHolder kept in each view's tag.
 */
package com.mc.xianyun.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mc.xianyun.R;
import com.mc.xianyun.XYApplication;
import com.mc.xianyun.domain.Product;
import com.mc.xianyun.utils.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.List;

public class ProductListAdapter extends BaseAdapter {
	ViewHolder holder;
	List<Product> mData;
	Context mContext;
	ImageLoader imageLoader = ImageLoader.getInstance();
	LayoutInflater mInflater;

	public ProductListAdapter(Context context, List<Product> mList) {
		mInflater = LayoutInflater.from(context);
		this.mData = mList;
		this.mContext = context;
		// Sets up the ImageLoader singleton that getView uses for banners.
		imageLoader.init(ImageLoaderConfiguration.createDefault(context));
	}

	public int getCount() {
		return mData.size();
	}

	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return position;
	}

	static class ViewHolder {
		TextView tvTitle, tvTime, tvPrice, tvPriceFull;
		ImageView ivBanner;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		View rowView = convertView;
		// Only a fresh row is inflated and has its child views looked up; recycled rows go
		// straight to binding.
		if (rowView == null) {
			rowView = mInflater.inflate(R.layout.item_product_list, null);
			ViewHolder holder = new ViewHolder();
			holder.tvTitle = (TextView) rowView.findViewById(R.id.tv_title);
			holder.tvTime = (TextView) rowView.findViewById(R.id.tv_time);
			holder.tvPrice = (TextView) rowView.findViewById(R.id.tv_price);
			holder.tvPriceFull = (TextView) rowView
					.findViewById(R.id.tv_price_full);
			holder.ivBanner = (ImageView) rowView.findViewById(R.id.iv_banner);

			rowView.setTag(holder);
		}

		// fill data
		ViewHolder holder = (ViewHolder) rowView.getTag();
		final Product pro = mData.get(position);
		holder.tvTime.setText(Utils.transTime(pro.getCreated_time()));
		holder.tvTitle.setText(pro.getTitle());
		holder.tvPrice.setText("￥" + pro.getPrice());
		holder.tvPriceFull.setText("￥" + pro.getPrice_full());
		// Adds strike-through while keeping the existing paint flags; repeating it on a recycled
		// row has no further effect.
		holder.tvPriceFull.getPaint().setFlags(holder.tvPriceFull.getPaintFlags()
				| Paint.STRIKE_THRU_TEXT_FLAG);

		// Picture number 1 selects the product's first thumbnail as its banner, whatever its
		// picture count.
		imageLoader.displayImage(Utils.getProductThumbUrl(pro.getPid(), 1), holder.ivBanner,
				XYApplication.options);

		return rowView;
	}

}
