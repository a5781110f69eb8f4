/*
 * Renders a user's saved products from a list of Collect. Each row shows a title, a time formatted
 * by Utils.transTime, a price with a yuan sign and a thumbnail loaded asynchronously through the
 * shared ImageLoader. The loader is the library-wide singleton, configured with defaults in the
 * constructor and reused for every row with XYApplication.options.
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
import com.mc.xianyun.domain.Collect;
import com.mc.xianyun.utils.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.List;

public class CollectAdapter extends BaseAdapter {
	Context mContext;
	LayoutInflater mInflater;
	List<Collect> mData;
	ImageLoader imageLoader = ImageLoader.getInstance();
	ViewHolder holder;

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

	public CollectAdapter(Context context, List<Collect> mList) {

		mInflater = LayoutInflater.from(context);
		mData = mList;
		mContext = context;
		// Runs against the same singleton each time this adapter is constructed; several other
		// adapters here call init the same way.
		imageLoader.init(ImageLoaderConfiguration.createDefault(context));
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = convertView;

		if (rowView == null) {
			rowView = mInflater.inflate(R.layout.item_product_list, null);
			ViewHolder holder = new ViewHolder();

			holder.tvTitle = (TextView) rowView.findViewById(R.id.tv_title);
			holder.tvTime = (TextView) rowView.findViewById(R.id.tv_time);
			holder.tvPrice = (TextView) rowView.findViewById(R.id.tv_price);

			holder.ivBanner = (ImageView) rowView.findViewById(R.id.iv_banner);

			rowView.setTag(holder);
		}

		ViewHolder holder = (ViewHolder) rowView.getTag();

		Collect pro = mData.get(position);
		holder.tvTime.setText(Utils.transTime(pro.getCreated_time()));
		holder.tvTitle.setText(pro.getTitle());
		holder.tvPrice.setText("￥" + pro.getPrice());

		// Called on every bind, including for recycled rows, so the image always follows the
		// current position's pid. The argument 1 is passed unchanged to the URL helper.
		imageLoader.displayImage(Utils.getProductThumbUrl(pro.getPid(), 1),
				holder.ivBanner, XYApplication.options);

		return rowView;
	}

	static class ViewHolder {
		ImageView ivBanner;
		TextView tvTitle;
		TextView tvTime;
		TextView tvPrice;
	}

}
