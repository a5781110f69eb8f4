/*
 * Binds a list of Cart rows to item_cart views and hands button taps back to the owning screen
 * through CartActionListener. The adapter only displays the list and never changes it. After
 * increase, decrease or delete, the listener's owner must update the list it passed in and call
 * notifyDataSetChanged before the rows change. Rows are recycled, with a ViewHolder stored as the
 * view's tag.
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
import com.mc.xianyun.widget.CartActionListener;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.List;

/**
 * 购物车列表：图片、标题、单价、数量，加、减、删除按钮交给 CartActionListener 处理
 */
public class CartAdapter extends BaseAdapter {
	Context mContext;
	LayoutInflater mInflater;
	/**
	 * This is the list object the caller passed in, so changes the caller makes show up on the
	 * next bind.
	 */
	List<Cart> mData;
	CartActionListener actionListener;
	ImageLoader imageLoader = ImageLoader.getInstance();

	public CartAdapter(Context context, List<Cart> mList, CartActionListener listener) {
		mInflater = LayoutInflater.from(context);
		mData = mList;
		mContext = context;
		actionListener = listener;
		imageLoader.init(ImageLoaderConfiguration.createDefault(context));
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public Object getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is just the position, so ids shift when a row is removed.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View rowView = convertView;

		// Child views are looked up only when a new row is inflated. Recycled rows reuse the
		// holder kept in their tag.
		if (rowView == null) {
			rowView = mInflater.inflate(R.layout.item_cart, null);
			ViewHolder holder = new ViewHolder();
			holder.ivBanner = (ImageView) rowView.findViewById(R.id.iv_banner);
			holder.tvTitle = (TextView) rowView.findViewById(R.id.tv_title);
			holder.tvPrice = (TextView) rowView.findViewById(R.id.tv_price);
			holder.tvNumber = (TextView) rowView.findViewById(R.id.tv_number);
			holder.btnAdd = (ImageView) rowView.findViewById(R.id.btn_add);
			holder.btnCut = (ImageView) rowView.findViewById(R.id.btn_cut);
			holder.btnDelete = (ImageView) rowView.findViewById(R.id.btn_delete);
			rowView.setTag(holder);
		}

		ViewHolder holder = (ViewHolder) rowView.getTag();
		Cart cart = mData.get(position);

		holder.tvTitle.setText(cart.getTitle());
		// The price is an int shown as-is after the yuan sign, so 25 becomes ￥25.
		holder.tvPrice.setText("￥" + cart.getPrice());
		holder.tvNumber.setText(String.valueOf(cart.getCount()));
		// The thumbnail URL is built from the product id. The shared options show the default
		// image while loading, for an empty URL and on failure.
		imageLoader.displayImage(Utils.getYoupinThumbUrl(cart.getPid()), holder.ivBanner,
				XYApplication.options);

		// 行会复用，监听每次绑定时按当前位置重设
		holder.btnAdd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The listener receives the index into mData that this row had when getView last
				// bound it.
				actionListener.increase(position);
			}
		});
		holder.btnCut.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				actionListener.decrease(position);
			}
		});
		holder.btnDelete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				actionListener.delete(position);
			}
		});

		return rowView;
	}

	static class ViewHolder {
		ImageView ivBanner;
		TextView tvTitle, tvPrice, tvNumber;
		ImageView btnAdd, btnCut, btnDelete;
	}

}
