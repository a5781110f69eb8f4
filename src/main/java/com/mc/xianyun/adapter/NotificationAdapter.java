/*
 * Lists notifications, with each row showing the message text, a formatted time, the sender's
 * nickname and the sender's avatar loaded by URL from their uid. Tapping the avatar opens
 * ProfileActivity for that sender, passing the uid under the extra key "p_uid". This adapter never
 * calls ImageLoader.init, so it expects the shared loader to be initialised before the first row
 * is drawn.
 */
package com.mc.xianyun.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mc.xianyun.R;
import com.mc.xianyun.XYApplication;
import com.mc.xianyun.domain.Notification;
import com.mc.xianyun.ui.ProfileActivity;
import com.mc.xianyun.utils.Utils;
import com.mc.xianyun.widget.CircularImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class NotificationAdapter extends BaseAdapter {

	Context mContext;
	LayoutInflater mInflater;
	List<Notification> mData;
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
	
	public NotificationAdapter(Context context, List<Notification> mList){
		mInflater = LayoutInflater.from(context);
		mData = mList;
		mContext = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = convertView;
		
		if(rowView==null){
			rowView = mInflater.inflate(R.layout.item_notification, null);
			ViewHolder holder = new ViewHolder();
			holder.notiDes = (TextView)rowView.findViewById(R.id.noti_des);
			holder.notiTime = (TextView)rowView.findViewById(R.id.noti_time);
			holder.avatar = (CircularImageView)rowView.findViewById(R.id.avatar);
			holder.memberName = (TextView)rowView.findViewById(R.id.member_name);
			rowView.setTag(holder);
		}
		
		ViewHolder holder = (ViewHolder)rowView.getTag();
		
		// Declared final so the click listener below can capture this row's notification.
		final Notification noti = mData.get(position);
		
		holder.notiDes.setText(noti.getNoti_des());
		holder.notiTime.setText(Utils.transTime(noti.getCreated_time()));
		imageLoader.displayImage(Utils.getAvatarUrl(noti.getF_uid()), holder.avatar, XYApplication.options);
		holder.memberName.setText(noti.getF_nickname());
		
		// A new listener replaces the old one on every bind, so a recycled avatar opens the
		// profile for the notification it now shows, not the one it first displayed.
		holder.avatar.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mContext.startActivity(new Intent(mContext,
						ProfileActivity.class).putExtra("p_uid",
						noti.getF_uid()));
			}
		});
		
		return rowView;
	}
	
	static class ViewHolder{
		TextView notiDes;
		TextView notiTime;
		CircularImageView avatar;
		TextView memberName;
	}

}
