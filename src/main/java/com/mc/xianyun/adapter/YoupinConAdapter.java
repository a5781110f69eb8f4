/*
 * Renders a sequence of YoupinCon blocks where each row is either an image or a paragraph of text.
 * An entry with null or empty content shows the image named by its pid and img_name; any other
 * entry shows its content. Text colour depends on the entry's type. The row layout holds both
 * views, so a recycled row can switch between the two modes.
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
import com.mc.xianyun.domain.YoupinCon;
import com.mc.xianyun.utils.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.List;

public class YoupinConAdapter extends BaseAdapter {
	ViewHolder holder;
	List<YoupinCon> mData;
	Context mContext;
	ImageLoader imageLoader = ImageLoader.getInstance();
	LayoutInflater mInflater;

	public YoupinConAdapter(Context context, List<YoupinCon> mList) {
		mInflater = LayoutInflater.from(context);
		this.mData = mList;
		this.mContext = context;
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
		TextView tvContent;
		ImageView hdBanner;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		View rowView = convertView;
		if (rowView == null) {
			rowView = mInflater.inflate(R.layout.item_youpin_con, null);
			ViewHolder holder = new ViewHolder();
			holder.tvContent = (TextView) rowView.findViewById(R.id.tv_content);
			holder.hdBanner = (ImageView) rowView.findViewById(R.id.iv_image);
			rowView.setTag(holder);
		}

		// fill data
		ViewHolder holder = (ViewHolder) rowView.getTag();
		final YoupinCon pic = mData.get(position);
		// No text means an image block. Both visibilities are set every time because the recycled
		// row may have been a text block.
		if (pic.getContent() == null || pic.getContent().equals("")) {
			holder.tvContent.setVisibility(View.GONE);
			holder.hdBanner.setVisibility(View.VISIBLE);
			imageLoader.displayImage(Utils.getYoupinConUrl(pic.getPid(), pic.getImg_name()),
					holder.hdBanner, XYApplication.options);
		} else {
			holder.tvContent.setVisibility(View.VISIBLE);
			holder.hdBanner.setVisibility(View.GONE);
			holder.tvContent.setText(pic.getContent());
			// Type 1 gets the grey colour and every other type gets grey_more. A colour is set in
			// both branches so a recycled row doesn't keep the previous colour.
			if (pic.getType() == 1) {
				holder.tvContent.setTextColor(mContext.getResources().getColor(R.color.grey));
			}
			else {
				holder.tvContent.setTextColor(mContext.getResources().getColor(R.color.grey_more));
			}
		}
		
		return rowView;
	}

}
