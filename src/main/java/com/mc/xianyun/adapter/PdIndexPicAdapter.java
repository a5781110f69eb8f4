/*
 * Supplies a grid of one product's thumbnails: img_count cells, each loading the thumbnail
 * numbered position+1 for pid through the shared ImageLoader. It holds no picture data of its own,
 * so getItem and getItemId return no real item.
 */
package com.mc.xianyun.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.mc.xianyun.R;
import com.mc.xianyun.XYApplication;
import com.mc.xianyun.utils.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class PdIndexPicAdapter extends BaseAdapter {

	int pid;
	int img_count;
	Context context;
	ImageLoader imageLoader = ImageLoader.getInstance();

	public PdIndexPicAdapter(Context context, int pid, int img_count) {
		super();
		this.context = context;
		// Configures the shared ImageLoader singleton that getView relies on.
		imageLoader.init(ImageLoaderConfiguration.createDefault(context));
		this.img_count = img_count;
		this.pid = pid;
	}

	@Override
	public int getCount() {
		return img_count;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HolderView holder;
		if (convertView == null) {
			holder = new HolderView();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_product_pic, null);
			holder.hdLogo = (ImageView) convertView.findViewById(R.id.item);
			convertView.setTag(holder);
		} else {
			holder = (HolderView) convertView.getTag();
		}
		// Every bind loads into the possibly recycled ImageView, so a reused cell is pointed at
		// this position's thumbnail. Numbering starts at 1.
		imageLoader.displayImage(Utils.getProductThumbUrl(pid, position+1), holder.hdLogo,
				XYApplication.options);
		return convertView;
	}

	private class HolderView {
		ImageView hdLogo;
	}

}
