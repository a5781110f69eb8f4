/*
 * Feeds a list of fixed home-screen categories. Names come from a string-array resource loaded
 * once in the constructor, and each row pairs the name at a position with the drawable at the same
 * index in imgs. Rows are recycled through a ViewHolder stored as the view's tag.
 */
package com.mc.xianyun.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mc.xianyun.R;
import com.mc.xianyun.widget.CircularImageView;

public class CateHomeAdapter extends BaseAdapter {
	
	Context mContext;
	LayoutInflater mInflater;
	String[] cNames;
	/**
	 * Icons are matched to names by index, so the string array must have no more entries than
	 * these eight, or getView throws for the extra positions.
	 */
	int imgs[] = { R.drawable.icon_cate_phone, R.drawable.icon_cate_digital,
			R.drawable.icon_cate_traffic, R.drawable.icon_cate_book,
			R.drawable.icon_cate_life, R.drawable.icon_cate_clothes,
			R.drawable.icon_cate_cosmetic, R.drawable.icon_cate_other

	};
	
	ViewHolder holder;

	@Override
	public int getCount() {
		return cNames.length;
	}

	@Override
	public Object getItem(int position) {
		// No item object is exposed; callers work from the position alone.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	public CateHomeAdapter(Context context){
		mInflater = LayoutInflater.from(context);
		mContext = context;
		cNames = mContext.getResources().getStringArray(R.array.array_cate);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = convertView;
		
		if(rowView==null){
			rowView = mInflater.inflate(R.layout.item_cate_home, null);
			ViewHolder holder = new ViewHolder();
			holder.tvName = (TextView)rowView.findViewById(R.id.tv_name);
			holder.ivCate = (CircularImageView)rowView.findViewById(R.id.iv_img);
			rowView.setTag(holder);
		}
		
		ViewHolder holder = (ViewHolder)rowView.getTag();
		
		holder.tvName.setText(cNames[position]);
		holder.ivCate.setImageResource(imgs[position]);
		
		return rowView;
	}
	
	static class ViewHolder{
		TextView tvName;
		CircularImageView ivCate;
	}

}
