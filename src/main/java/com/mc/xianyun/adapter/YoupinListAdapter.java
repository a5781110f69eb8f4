/*
 * Binds a list of Youpin entries to rows showing title, a sold-count label, price, struck-through
 * full price and a thumbnail banner. Unlike the product adapters, it builds the banner URL from
 * the pid alone, with no picture number. Rows are recycled through a ViewHolder held in each
 * view's tag.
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
import com.mc.xianyun.domain.Youpin;
import com.mc.xianyun.utils.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.List;

public class YoupinListAdapter extends BaseAdapter {
	ViewHolder holder;
	List<Youpin> mData;
	Context mContext;
	ImageLoader imageLoader = ImageLoader.getInstance();
	LayoutInflater mInflater;

	public YoupinListAdapter(Context context, List<Youpin> mList) {
		mInflater = LayoutInflater.from(context);
		this.mData = mList;
		this.mContext = context;
		// Sets up the shared ImageLoader singleton used for banners.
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
		TextView tvTitle, tvSellNum, tvPrice, tvPriceFull;
		ImageView ivBanner;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		View rowView = convertView;
		if (rowView == null) {
			rowView = mInflater.inflate(R.layout.item_youpin_list, null);
			ViewHolder holder = new ViewHolder();
			holder.tvTitle = (TextView) rowView.findViewById(R.id.tv_title);
			holder.tvSellNum = (TextView) rowView.findViewById(R.id.tv_sell_num);
			holder.tvPrice = (TextView) rowView.findViewById(R.id.tv_price);
			holder.tvPriceFull = (TextView) rowView
					.findViewById(R.id.tv_price_full);
			holder.ivBanner = (ImageView) rowView.findViewById(R.id.iv_banner);

			rowView.setTag(holder);
		}

		// fill data
		ViewHolder holder = (ViewHolder) rowView.getTag();
		final Youpin pro = mData.get(position);
		// The sold count is appended to a fixed label.
		holder.tvSellNum.setText("已售:" + pro.getSell_num());
		holder.tvTitle.setText(pro.getTitle());
		holder.tvPrice.setText("￥" + pro.getPrice());
		holder.tvPriceFull.setText("￥" + pro.getPrice_full());
		// OR-ing keeps the existing paint flags and adds strike-through, so repeated binds on a
		// recycled row change nothing.
		holder.tvPriceFull.getPaint().setFlags(
				holder.tvPriceFull.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

		// The thumbnail is fetched by pid only. Every bind reloads it, so a recycled row is
		// pointed at this entry's picture.
		imageLoader.displayImage(Utils.getYoupinThumbUrl(pro.getPid()), holder.ivBanner,
				XYApplication.options);

		return rowView;
	}

}
