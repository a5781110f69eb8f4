/*
 * Binds a feed of Product entries to rows showing seller name, avatar, gender icon, relative time,
 * description, current price and struck-through full price, plus a nested grid of the product's
 * thumbnails. Each bind builds a fresh PdIndexPicAdapter for that grid from the product's pid and
 * picture count. Tapping the avatar opens ProfileActivity with the seller uid under "p_uid".
 * Tapping a thumbnail opens PdPhotoGalleryActivity with the tapped index, pid and picture count,
 * the same values the grid was built from.
 */
package com.mc.xianyun.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mc.xianyun.R;
import com.mc.xianyun.XYApplication;
import com.mc.xianyun.domain.Product;
import com.mc.xianyun.ui.ProfileActivity;
import com.mc.xianyun.ui.sub.PdPhotoGalleryActivity;
import com.mc.xianyun.utils.Utils;
import com.mc.xianyun.widget.CircularImageView;
import com.mc.xianyun.widget.ExpandGridView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.List;

public class ProductIndexAdapter extends BaseAdapter {
	ViewHolder holder;
	List<Product> mData;
	Context mContext;
	ImageLoader imageLoader = ImageLoader.getInstance();
	LayoutInflater mInflater;

	public ProductIndexAdapter(Context context, List<Product> mList) {
		mInflater = LayoutInflater.from(context);
		this.mData = mList;
		this.mContext = context;
		imageLoader.init(ImageLoaderConfiguration.createDefault(context));
	}

	public int getCount() {
		return mData.size();
	}

	/**
	 * Returns no item; the click handlers capture the Product from mData directly instead.
	 */
	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return position;
	}

	static class ViewHolder {
		CircularImageView avatar;
		TextView tvName, tvTime, tvContent, tvPrice, tvPriceFull;
		ImageView ivGender;
		ExpandGridView picGridView;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		View rowView = convertView;
		// Views and the holder are created only for a fresh row; recycled rows reuse the holder
		// stored in the tag.
		if (rowView == null) {
			rowView = mInflater.inflate(R.layout.item_product_index, null);
			// configure view holder
			ViewHolder holder = new ViewHolder();
			holder.tvName = (TextView) rowView.findViewById(R.id.tv_name);
			holder.tvContent = (TextView) rowView.findViewById(R.id.tv_content);
			holder.avatar = (CircularImageView) rowView
					.findViewById(R.id.avatar);
			holder.tvTime = (TextView) rowView.findViewById(R.id.tv_time);
			holder.tvPrice = (TextView) rowView.findViewById(R.id.tv_price);
			holder.tvPriceFull = (TextView) rowView
					.findViewById(R.id.tv_price_full);
			holder.ivGender = (ImageView) rowView.findViewById(R.id.iv_gender);
			holder.picGridView = (ExpandGridView) rowView
					.findViewById(R.id.pic_gridview);

			rowView.setTag(holder);
		}

		// fill data
		ViewHolder holder = (ViewHolder) rowView.getTag();
		// Final so the listeners below capture the product of this bind, not whatever the row
		// shows later.
		final Product pro = mData.get(position);
		holder.tvName.setText(pro.getNickname());
		holder.tvTime.setText(Utils.transTime(pro.getCreated_time()));
		holder.tvContent.setText(pro.getDescription());
		holder.tvPrice.setText("￥" + pro.getPrice());
		holder.tvPriceFull.setText("￥" + pro.getPrice_full());
		// OR-ing keeps the paint's other flags and adds strike-through, so repeating it on a
		// recycled row changes nothing.
		holder.tvPriceFull.getPaint().setFlags(holder.tvPriceFull.getPaintFlags()
				| Paint.STRIKE_THRU_TEXT_FLAG);
		// A gender value of 1 picks the male icon; any other value, including 0, picks the female
		// icon.
		if (pro.getGender() == 1) {
			holder.ivGender.setImageResource(R.drawable.icon_item_male);
		} else {
			holder.ivGender.setImageResource(R.drawable.icon_item_female);
		}

		imageLoader.displayImage(Utils.getAvatarUrl(pro.getUid()),
				holder.avatar, XYApplication.options);

		// A new grid adapter is made on each bind, so a recycled row gets this product's thumbnail
		// count and pid.
		PdIndexPicAdapter photoAdapter = new PdIndexPicAdapter(mContext,
				pro.getPid(), pro.getPic_num());
		holder.picGridView.setAdapter(photoAdapter);

		// Listeners are replaced on every bind so a recycled row opens the current product rather
		// than an earlier one.
		holder.avatar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mContext.startActivity(new Intent(mContext,
						ProfileActivity.class).putExtra("p_uid", pro.getUid()));
			}
		});

		holder.picGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int pos, long id) {
				Intent intent = new Intent(mContext,
						PdPhotoGalleryActivity.class);
				// pos is the zero-based index in the thumbnail grid, while the thumbnail URLs use
				// pos+1.
				intent.putExtra("position", pos);
				intent.putExtra("pid", pro.getPid());
				intent.putExtra("pic_num", pro.getPic_num());
				mContext.startActivity(intent);
			}
		});

		return rowView;
	}
}
