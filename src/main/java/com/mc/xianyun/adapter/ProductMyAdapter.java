/*
 * Binds the user's own Product entries to rows with title, shortened description, price,
 * struck-through full price, a first-thumbnail banner and a delete button. Pressing delete opens a
 * confirmation dialog. Only the positive button reports back, by calling the ActionListener passed
 * in with action code 1 and the row position. The adapter never changes mData itself, so removal
 * and refresh are left to that listener's owner.
 */
package com.mc.xianyun.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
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
import com.mc.xianyun.widget.ActionListener;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.List;

public class ProductMyAdapter extends BaseAdapter {
	ViewHolder holder;
	List<Product> mData;
	Context mContext;
	ActionListener listener;
	ImageLoader imageLoader = ImageLoader.getInstance();
	LayoutInflater mInflater;

	public ProductMyAdapter(Context context, List<Product> mList,
			ActionListener listener) {
		mInflater = LayoutInflater.from(context);
		this.mData = mList;
		this.mContext = context;
		// Receives the delete confirmations from the row buttons.
		this.listener = listener;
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
		TextView tvTitle, tvDescription, tvPrice, tvPriceFull, btnDel;
		ImageView ivBanner;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		View rowView = convertView;
		if (rowView == null) {
			rowView = mInflater.inflate(R.layout.item_product_my, null);
			ViewHolder holder = new ViewHolder();
			holder.tvTitle = (TextView) rowView.findViewById(R.id.tv_title);
			holder.tvDescription = (TextView) rowView
					.findViewById(R.id.tv_description);
			holder.tvPrice = (TextView) rowView.findViewById(R.id.tv_price);
			holder.ivBanner = (ImageView) rowView.findViewById(R.id.iv_banner);
			holder.tvPriceFull = (TextView) rowView
					.findViewById(R.id.tv_price_full);
			holder.btnDel = (TextView) rowView.findViewById(R.id.btn_delete);

			rowView.setTag(holder);
		}

		// fill data
		ViewHolder holder = (ViewHolder) rowView.getTag();
		Product pro = mData.get(position);
		// Descriptions are cut to 40 characters: a 25-character one shows in full and a
		// 55-character one shows its first 40. A null description throws NullPointerException.
		if (pro.getDescription().length() < 40) {
			holder.tvDescription.setText(pro.getDescription());
		} else {
			holder.tvDescription.setText(pro.getDescription().substring(0, 40));
		}

		holder.tvTitle.setText(pro.getTitle());
		holder.tvPrice.setText("￥" + pro.getPrice());

		imageLoader.displayImage(Utils.getProductThumbUrl(pro.getPid(), 1),
				holder.ivBanner, XYApplication.options);
		holder.tvPriceFull.setText("￥" + pro.getPrice_full());
		holder.tvPriceFull.getPaint().setFlags(holder.tvPriceFull.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

		// The click listener is set again on every bind so a recycled row's button reports the
		// current position, which is captured as final.
		holder.btnDel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(mContext,
						AlertDialog.THEME_HOLO_LIGHT);
				builder.setMessage("删除此二手商品？");
				builder.setPositiveButton(R.string.delete,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int whichButton) {
								// Sends action code 1 and the position to the listener; the
								// adapter itself removes nothing.
								listener.showAction(1, position);
							}
						});
				// Cancel does nothing beyond the dialog closing on the button press.
				builder.setNegativeButton(R.string.cancel,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int whichButton) {
								// cancel
							}
						});

				builder.show();

			}
		});
		return rowView;
	}

}
