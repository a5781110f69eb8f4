/*
 * Lists categories from a list of SelectItem, giving each row the item's name, an icon and a
 * subtitle built from a fixed per-position string resource. The subtitle string holds entries
 * separated by semicolons. getView splits it, keeps the part after the colon for the first four
 * entries and joins them with slashes. Icons and subtitle resources are both chosen by position,
 * not by anything in the SelectItem.
 */
package com.mc.xianyun.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mc.xianyun.R;
import com.mc.xianyun.domain.SelectItem;
import com.mc.xianyun.widget.CircularImageView;

import java.util.List;

public class CategoryAdapter extends BaseAdapter {
	
	Context mContext;
	LayoutInflater mInflater;
	List<SelectItem> mData;
	/**
	 * Position n uses imgs[n] and fenleiArray[n], so both arrays must line up with mData and be
	 * at least as long.
	 */
	int imgs[] = { R.drawable.icon_cate_phone, R.drawable.icon_cate_digital,
			R.drawable.icon_cate_traffic, R.drawable.icon_cate_book,
			R.drawable.icon_cate_life, R.drawable.icon_cate_clothes,
			R.drawable.icon_cate_cosmetic, R.drawable.icon_cate_other

	};
	
	int fenleiArray[] = { R.string.cate_1, R.string.cate_2,
			R.string.cate_3, R.string.cate_4,
			R.string.cate_5, R.string.cate_6,
			R.string.cate_7, R.string.cate_8

	};
	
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
	
	public CategoryAdapter(Context context, List<SelectItem> mList){
		mInflater = LayoutInflater.from(context);
		mData = mList;
		mContext = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = convertView;
		
		if(rowView==null){
			rowView = mInflater.inflate(R.layout.item_category, null);
			ViewHolder holder = new ViewHolder();
			holder.tvName = (TextView)rowView.findViewById(R.id.tv_c_name);
			holder.tvFenlei = (TextView)rowView.findViewById(R.id.tv_f_name);
			holder.ivCate = (CircularImageView)rowView.findViewById(R.id.iv_cate);
			rowView.setTag(holder);
		}
		
		ViewHolder holder = (ViewHolder)rowView.getTag();
		
		// Each entry is "key:name"; show the first four names joined by "/"
		String[] fs = mContext.getResources()
				.getString(fenleiArray[position]).split(";");
		String name = "";
		
		// Example: "1:A;2:B;3:C;4:D;5:E" builds "A/B/C/D/" here, and the trim below yields
		// "A/B/C/D". Every entry is still split, so each one, even past the fourth, needs a colon
		// or item[1] throws.
		for (int i = 0; i < fs.length; i++) {
			String[] item = fs[i].split(":");
			
			if(i<4)
				name += item[1] + "/";
		}
		
		// Drops the trailing slash, which relies on at least one entry having been appended.
		name = name.substring(0, name.length() - 1);
		
		holder.tvFenlei.setText(name);
		holder.tvName.setText(mData.get(position).getName());
		holder.ivCate.setImageResource(imgs[position]);
		
		return rowView;
	}
	
	static class ViewHolder{
		TextView tvName;
		TextView tvFenlei;
		CircularImageView ivCate;
	}

}
