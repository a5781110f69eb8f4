/*
 * Shows hot categories taken from a caller-supplied list of Fenlei, labelling each row with its
 * getF_name value and an icon picked by position from imgs. The list is held by reference, so
 * changes the caller makes show once the adapter is notified.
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
import com.mc.xianyun.domain.Fenlei;

import java.util.List;

public class CateHotAdapter extends BaseAdapter {
	
	Context mContext;
	LayoutInflater mInflater;
	List<Fenlei> mData;
	/**
	 * Only four icons exist, so the list passed in must hold at most four entries; a fifth row
	 * would index past the array.
	 */
	int imgs[] = {R.drawable.icon_cathot_book,R.drawable.icon_cathot_apple,
			R.drawable.icon_cathot_bike,R.drawable.icon_cathot_beauty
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
	
	public CateHotAdapter(Context context, List<Fenlei> mList){
		mInflater = LayoutInflater.from(context);
		mData = mList;
		mContext = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = convertView;
		
		if(rowView==null){
			rowView = mInflater.inflate(R.layout.item_cate_hot, null);
			ViewHolder holder = new ViewHolder();
			holder.tvName = (TextView)rowView.findViewById(R.id.tv_name);
			holder.ivCate = (ImageView)rowView.findViewById(R.id.iv_img);
			rowView.setTag(holder);
		}
		
		ViewHolder holder = (ViewHolder)rowView.getTag();
		
		// Names come from the list but icons come from the fixed array, so the list order must
		// match the icon order.
		holder.tvName.setText(mData.get(position).getF_name());
		holder.ivCate.setImageResource(imgs[position]);
		
		return rowView;
	}
	
	static class ViewHolder{
		TextView tvName;
		ImageView ivCate;
	}

}
