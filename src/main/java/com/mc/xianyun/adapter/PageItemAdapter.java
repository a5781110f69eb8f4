/*
 * Renders a page as a list of blocks, each either text or an image. PageItem rows with non-empty
 * content show as text, and the rest show an image whose URL Utils.getPageUrl builds from the
 * item's area id and image name. The shared ImageLoader singleton is initialised with defaults in
 * the constructor and loads images with XYApplication.options.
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
import com.mc.xianyun.domain.PageItem;
import com.mc.xianyun.utils.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.List;

public class PageItemAdapter extends BaseAdapter {
	Context mContext;
	LayoutInflater mInflater;
	List<PageItem> mData;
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

	public PageItemAdapter(Context context, List<PageItem> mList) {

		mInflater = LayoutInflater.from(context);
		mData = mList;
		mContext = context;
		imageLoader.init(ImageLoaderConfiguration.createDefault(context));
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = convertView;

		if (rowView == null) {
			rowView = mInflater.inflate(R.layout.item_page, null);
			ViewHolder holder = new ViewHolder();

			holder.tvContent = (TextView) rowView.findViewById(R.id.tv_content);
			holder.hdBanner = (ImageView) rowView.findViewById(R.id.iv_image);

			rowView.setTag(holder);
		}

		ViewHolder holder = (ViewHolder) rowView.getTag();

		PageItem pic = mData.get(position);
		
		// Items without text content are shown as an image
		if(pic.getContent()==null||pic.getContent().equals("")){
			// Both views are toggled in each branch because a recycled row may still hold the
			// visibility set for a block of the other kind.
			holder.tvContent.setVisibility(View.GONE);
			holder.hdBanner.setVisibility(View.VISIBLE);
			imageLoader.displayImage(Utils.getPageUrl(pic.getArea_id(), pic.getImg_name()),
					holder.hdBanner, XYApplication.options);
		}else{
			holder.tvContent.setVisibility(View.VISIBLE);
			holder.hdBanner.setVisibility(View.GONE);
			holder.tvContent.setText(pic.getContent());
		}

		return rowView;
	}

	static class ViewHolder {
		ImageView hdBanner;
		TextView tvContent;
	}

}
