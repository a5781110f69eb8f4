/*
 * Binds a list of Product entries to rows with title, a description shortened to 40 characters,
 * price, struck-through full price and the product's first thumbnail as banner. It binds rows the
 * same way as ProductMyAdapter, but has no delete button or listener. Rows are recycled through a
 * ViewHolder stored in each view's tag.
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

public class ProfilePdAdapter extends BaseAdapter {
	ViewHolder holder;
	List<Product> mData;
	Context mContext;
	ImageLoader imageLoader = ImageLoader.getInstance();
	LayoutInflater mInflater;

	public ProfilePdAdapter(Context context, List<Product> mList) {
		mInflater = LayoutInflater.from(context);
		this.mData = mList;
		this.mContext = context;
		// Sets up the shared ImageLoader before getView loads banners.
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
		TextView tvTitle, tvDescription, tvPrice, tvPriceFull;
		ImageView ivBanner;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		View rowView = convertView;
		if (rowView == null) {
			rowView = mInflater.inflate(R.layout.item_profile_pd, null);
			ViewHolder holder = new ViewHolder();
			holder.tvTitle = (TextView) rowView.findViewById(R.id.tv_title);
			holder.tvDescription = (TextView) rowView
					.findViewById(R.id.tv_description);
			holder.tvPrice = (TextView) rowView.findViewById(R.id.tv_price);
			holder.ivBanner = (ImageView) rowView.findViewById(R.id.iv_banner);
			holder.tvPriceFull = (TextView) rowView
					.findViewById(R.id.tv_price_full);

			rowView.setTag(holder);
		}

		// fill data
		ViewHolder holder = (ViewHolder) rowView.getTag();
		Product pro = mData.get(position);
		// Strings shorter than 40 characters show whole, and a 40-character string also shows
		// whole through substring(0, 40). Longer ones are cut to their first 40 characters.
		if (pro.getDescription().length() < 40) {
			holder.tvDescription.setText(pro.getDescription());
		} else {
			holder.tvDescription.setText(pro.getDescription().substring(0, 40));
		}

		holder.tvTitle.setText(pro.getTitle());
		holder.tvPrice.setText("￥" + pro.getPrice());

		// Picture number 1 is the product's first thumbnail.
		imageLoader.displayImage(Utils.getProductThumbUrl(pro.getPid(), 1),
				holder.ivBanner, XYApplication.options);
		holder.tvPriceFull.setText("￥" + pro.getPrice_full());
		// Strike-through is OR-ed into the existing flags, so repeating it on a recycled row
		// changes nothing.
		holder.tvPriceFull.getPaint().setFlags(holder.tvPriceFull.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
		return rowView;
	}

}
