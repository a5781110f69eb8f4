/*
 * Feeds one product's full-size pictures to a list-style view, one ImageView per picture, each as
 * wide as the screen minus a margin, with its height scaled from the matching PicSize entry. The
 * row count comes from img_count while sizes come from sList at the same position. pid plus a
 * one-based picture number form the URL that the shared ImageLoader fetches.
 */
package com.mc.xianyun.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.mc.xianyun.R;
import com.mc.xianyun.XYApplication;
import com.mc.xianyun.domain.PicSize;
import com.mc.xianyun.utils.DensityUtil;
import com.mc.xianyun.utils.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.List;

public class PdDetailPicAdapter extends BaseAdapter {

	int pid;
	int img_count;
	ImageLoader imageLoader = ImageLoader.getInstance();
	List<PicSize> sList = new ArrayList<PicSize>();
	Context mContext;

	public PdDetailPicAdapter(Context mContext, int pid, int img_count,
			List<PicSize> sList) {
		super();
		this.mContext = mContext;
		// Configures the process-wide ImageLoader singleton, which the displayImage calls in
		// getView use.
		imageLoader.init(ImageLoaderConfiguration.createDefault(mContext));
		this.img_count = img_count;
		this.pid = pid;
		this.sList = sList;
	}

	@Override
	public int getCount() {
		// sList must hold at least this many entries, since getView reads sList.get(position) for
		// every row.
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
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_product_detail_pic, null);
			holder.hdLogo = (ImageView) convertView.findViewById(R.id.item);
			convertView.setTag(holder);
		} else {
			holder = (HolderView) convertView.getTag();
		}

		// scale the picture to the screen width, keeping its aspect ratio
		int now_width = Utils.SCREENWIDTH - DensityUtil.dip2px(mContext, 20);
		// Fixed-point scale with four decimals. If now_width is 1020 and the picture is 800 px
		// wide, ratio = 1020*10000/800 = 12750, and a height of 600 gives 600*12750/10000 = 765. A
		// picture width of zero throws ArithmeticException.
		int ratio = now_width * 10000 / sList.get(position).getWidth();
		int now_height = sList.get(position).getHeight() * ratio / 10000;

		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(now_width, now_height);
		lp.setMargins(0, 0, 0, 0);
		// Layout params are set again on every bind because a recycled view still carries the
		// previous picture's height.
		holder.hdLogo.setLayoutParams(lp);
		// Picture numbers are one-based, so position 0 requests picture 1.
		imageLoader.displayImage(Utils.getProductUrl(pid, position+1), holder.hdLogo,
				XYApplication.options);

		return convertView;
	}

	private class HolderView {
		ImageView hdLogo;
	}

}
