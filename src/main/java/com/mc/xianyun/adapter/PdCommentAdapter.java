/*
 * Shows comments on a product, each with the commenter's avatar, nickname, time and a body built
 * as HTML. Comments addressed to the author_id given to the constructor show only their text, and
 * comments to anyone else get a reply prefix that links to the addressee's uid. The HTML links are
 * then swapped for MyURLSpan instances and made clickable through TextViewTouch's movement method.
 * The list starts empty and is replaced through setCommentList.
 */
package com.mc.xianyun.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.URLSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mc.xianyun.R;
import com.mc.xianyun.XYApplication;
import com.mc.xianyun.domain.ProductComment;
import com.mc.xianyun.ui.ProfileActivity;
import com.mc.xianyun.utils.Utils;
import com.mc.xianyun.widget.CircularImageView;
import com.mc.xianyun.widget.MyURLSpan;
import com.mc.xianyun.widget.TextViewTouch;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.List;

public class PdCommentAdapter extends BaseAdapter {
	Context mContext;
	LayoutInflater mInflater;
	List<ProductComment> mData = new ArrayList<ProductComment>();
	ImageLoader imageLoader = ImageLoader.getInstance();
	int commentUid;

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

	public PdCommentAdapter(Context context, int author_id) {
		mInflater = LayoutInflater.from(context);
		mContext = context;
		commentUid = author_id;
		imageLoader.init(ImageLoaderConfiguration.createDefault(context));
	}

	/**
	 * Swaps in the list by reference without notifying, so callers must call notifyDataSetChanged
	 * for the list view to redraw.
	 */
	public void setCommentList(List<ProductComment> mList) {
		mData = mList;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = convertView;

		if (rowView == null) {
			rowView = mInflater.inflate(R.layout.item_pd_comment, null);
			ViewHolder holder = new ViewHolder();

			holder.tvName = (TextViewTouch) rowView.findViewById(R.id.tv_name);
			holder.tvRealname = (TextView) rowView
					.findViewById(R.id.tv_realname);
			holder.tvTime = (TextView) rowView.findViewById(R.id.tv_time);

			holder.avatar = (CircularImageView) rowView
					.findViewById(R.id.avatar);

			rowView.setTag(holder);
		}

		ViewHolder holder = (ViewHolder) rowView.getTag();

		final ProductComment com1 = mData.get(position);

		String htmlLinkText;
		// User text is HTML-escaped so characters such as < and & show literally instead of being
		// read as markup by Html.fromHtml.
		String content = com1.getContent() == null ? "" : TextUtils
				.htmlEncode(com1.getContent());
		if (com1.getTo_uid() == commentUid)
			htmlLinkText = content;
		else {
			String toNickname = com1.getTo_nickname() == null ? ""
					: TextUtils.htmlEncode(com1.getTo_nickname());
			// For a reply the link's href is the addressee's uid. For example, uid 42 with
			// nickname N gives a link reading "N:" that points at "42", followed by the comment
			// text.
			htmlLinkText = "</a> 回复" + "<a href='" + com1.getTo_uid() + "'>"
					+ toNickname + ":" + "</a> " + content;
		}
		holder.tvName.setText(Html.fromHtml(htmlLinkText));
		holder.tvName.setMovementMethod(TextViewTouch.LocalLinkMovementMethod
				.getInstance());

		// Replace plain URL spans with MyURLSpan so link clicks are handled in-app
		CharSequence text = holder.tvName.getText();
		if (text instanceof Spannable) {
			int end = text.length();
			Spannable sp = (Spannable) holder.tvName.getText();
			URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);

			// Copies the parsed text and then clears every span from the copy, so only the
			// re-added link spans survive. Start and end offsets come from the original Spannable,
			// because the copy keeps the same characters.
			SpannableStringBuilder style = new SpannableStringBuilder(text);
			style.clearSpans();
			for (URLSpan url : urls) {
				MyURLSpan myURLSpan = new MyURLSpan(url.getURL(), mContext);
				// SPAN_EXCLUSIVE_INCLUSIVE lets text inserted at the end of a link extend it, but
				// not text inserted at its start.
				style.setSpan(myURLSpan, sp.getSpanStart(url),
						sp.getSpanEnd(url), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			}
			holder.tvName.setText(style);
		}

		imageLoader.displayImage(Utils.getAvatarUrl(com1.getUid()),
				holder.avatar, XYApplication.options);
		holder.tvRealname.setText(com1.getNickname());
		holder.tvTime.setText(Utils.transTime(com1.getCreated_time()));

		// Avatar and nickname both open ProfileActivity for the commenter's uid. The listeners are
		// rebound on every bind so recycled rows follow the current comment.
		holder.avatar.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mContext.startActivity(new Intent(mContext,
						ProfileActivity.class).putExtra("p_uid",
						com1.getUid()));
			}
		});

		holder.tvRealname.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mContext.startActivity(new Intent(mContext,
						ProfileActivity.class).putExtra("p_uid",
						com1.getUid()));
			}
		});

		return rowView;
	}

	static class ViewHolder {
		CircularImageView avatar;
		TextViewTouch tvName;
		TextView tvRealname;
		TextView tvTime;
	}

}
