/*
 * Fills one-line item_select rows with each SelectItem's name, and recycled rows reuse their
 * ViewHolder from the view tag. The list must not be null, because getCount reads its size
 * directly.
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

import java.util.List;

/**
 * 选择列表（省、市、学校、校区、分类）的适配器，每行显示名称
 */
public class SelectItemAdapter extends BaseAdapter {
	Context mContext;
	LayoutInflater mInflater;
	List<SelectItem> mData;

	public SelectItemAdapter(Context context, List<SelectItem> mList) {
		mInflater = LayoutInflater.from(context);
		mData = mList;
		mContext = context;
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
		// The position serves as the id. The item's own id comes from getItem(position).getId().
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = convertView;

		if (rowView == null) {
			rowView = mInflater.inflate(R.layout.item_select, null);
			ViewHolder holder = new ViewHolder();
			holder.tvName = (TextView) rowView.findViewById(R.id.tv_name);
			rowView.setTag(holder);
		}

		ViewHolder holder = (ViewHolder) rowView.getTag();
		holder.tvName.setText(mData.get(position).getName());

		return rowView;
	}

	static class ViewHolder {
		TextView tvName;
	}

}
