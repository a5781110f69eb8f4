/*
 * Renders chat conversations in row_chat_history rows. ArrayAdapter owns the list, so getItem
 * gives the conversation at a position. Each bind takes the avatar from the conversation's user
 * name and the unread badge from its counter. The displayed name, message digest and time come
 * from the last message.
 */
package com.mc.xianyun.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.mc.xianyun.R;
import com.mc.xianyun.XYApplication;
import com.mc.xianyun.utils.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.List;

/**
 * 会话列表：对方昵称、头像、最后一条消息摘要、时间和未读数。
 * 昵称取自最后一条消息：收到的取 from_nickname，发出的取 to_nickname。
 */
public class ChatAllHistoryAdapter extends ArrayAdapter<EMConversation> {
	LayoutInflater mInflater;
	Context mContext;
	ImageLoader imageLoader = ImageLoader.getInstance();

	/**
	 * textViewResourceId goes only to ArrayAdapter's constructor. getView inflates its own layout.
	 */
	public ChatAllHistoryAdapter(Context context, int textViewResourceId, List<EMConversation> objects) {
		super(context, textViewResourceId, objects);
		mContext = context;
		mInflater = LayoutInflater.from(context);
		imageLoader.init(ImageLoaderConfiguration.createDefault(context));
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = convertView;
		if (rowView == null) {
			// Inflating with the parent and false applies the parent's layout params without
			// attaching the row.
			rowView = mInflater.inflate(R.layout.row_chat_history, parent, false);
			ViewHolder holder = new ViewHolder();
			holder.avatar = (ImageView) rowView.findViewById(R.id.avatar);
			holder.name = (TextView) rowView.findViewById(R.id.name);
			holder.message = (TextView) rowView.findViewById(R.id.message);
			holder.time = (TextView) rowView.findViewById(R.id.time);
			holder.unreadLabel = (TextView) rowView.findViewById(R.id.unread_msg_number);
			rowView.setTag(holder);
		}

		ViewHolder holder = (ViewHolder) rowView.getTag();
		EMConversation conversation = getItem(position);
		String username = conversation.getUserName();

		// 用户名为 "user_" + uid
		holder.avatar.setImageResource(R.drawable.icon_avatar_default);
		// The default avatar is set just before this check because rows are recycled. Without it,
		// a name that fails the check would keep the previous row's picture.
		if (username != null && username.startsWith("user_")) {
			try {
				// substring(5) drops the five-character prefix, so "user_42" gives uid 42.
				int uid = Integer.parseInt(username.substring(5));
				imageLoader.displayImage(Utils.getAvatarUrl(uid), holder.avatar, XYApplication.options);
			} catch (NumberFormatException e) {
				// 不是用户 id，保留默认头像
			}
		}

		if (conversation.getUnreadMsgCount() > 0) {
			holder.unreadLabel.setText(String.valueOf(conversation.getUnreadMsgCount()));
			holder.unreadLabel.setVisibility(View.VISIBLE);
		} else {
			// INVISIBLE keeps the badge's space, unlike GONE, so the row layout does not shift
			// between read and unread.
			holder.unreadLabel.setVisibility(View.INVISIBLE);
		}

		EMMessage lastMessage = conversation.getLastMessage();
		if (lastMessage != null) {
			// A received message's attribute names the sender, and any other message's attribute
			// names the recipient. Both fall back to the raw user name when the attribute is
			// missing.
			String nickname = lastMessage.direct == EMMessage.Direct.RECEIVE
					? lastMessage.getStringAttribute("from_nickname", username)
					: lastMessage.getStringAttribute("to_nickname", username);
			holder.name.setText(nickname);
			holder.message.setText(Utils.getMessageDigest(lastMessage, mContext));
			// Message time is in milliseconds. Dividing by 1000 passes whole seconds as a string,
			// so 1500000123456 becomes "1500000123".
			holder.time.setText(Utils.transTime(String.valueOf(lastMessage.getMsgTime() / 1000)));
		} else {
			// A conversation with no messages shows the raw user name and blank text.
			holder.name.setText(username);
			holder.message.setText("");
			holder.time.setText("");
		}

		return rowView;
	}

	static class ViewHolder {
		ImageView avatar;
		TextView name;
		TextView message;
		TextView time;
		TextView unreadLabel;
	}
}
