/*
 * Shows the signed-in user's chat conversations as a list, newest first, with a notification row
 * above that carries an unread count. Each time the screen resumes, refresh() fetches every
 * conversation from EMChatManager, drops those without messages, sorts the rest by last message
 * time and refills conversationList in place before telling the adapter. A tap opens ChatActivity
 * as a group or one-to-one chat, a long press offers to delete the conversation, and the
 * notification row opens NotificationActivity. On every resume the activity also signals its
 * MainActivity parent.
 */
package com.mc.xianyun.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.exceptions.EaseMobException;
import com.mc.xianyun.R;
import com.mc.xianyun.XYApplication;
import com.mc.xianyun.adapter.ChatAllHistoryAdapter;
import com.mc.xianyun.domain.UserInfo;
import com.mc.xianyun.utils.Utils;
import com.mc.xianyun.widget.CacheHelper;
import com.mc.xianyun.widget.ExpandableHeightListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.List;

public class MessageActivity extends BaseActivity implements View.OnClickListener {

	Context mContext;
	UserInfo loginInfo;
	ExpandableHeightListView listView;
	/**
	 * Kept as one instance for the activity's whole life; refresh() clears and refills it rather
	 * than assigning a new list, since the adapter was built from this reference.
	 */
	List<EMConversation> conversationList = new ArrayList<EMConversation>();
	ChatAllHistoryAdapter adapter;
	RelativeLayout notiWrap;
	TextView notiMsg;
	ImageView notiArrow;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message);
		initView();
	}

	@SuppressWarnings("deprecation")
	private void initView() {
		mContext = this;
		CacheHelper.init(mContext);

		listView = (ExpandableHeightListView) findViewById(R.id.listView);
		listView.setExpanded(true);
		adapter = new ChatAllHistoryAdapter(mContext, 1, conversationList);
		listView.setAdapter(adapter);
		notiWrap = (RelativeLayout) findViewById(R.id.noti_wrap);
		notiWrap.setOnTouchListener(Utils.TouchDark);
		notiWrap.setOnClickListener(this);
		notiMsg = (TextView) findViewById(R.id.noti_msg);
		notiArrow = (ImageView) findViewById(R.id.noti_arrow);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {	
				Intent intent = new Intent(mContext, ChatActivity.class);
	            // 进入群聊
	            if (conversationList.get(position).getLastMessage().getChatType() == EMMessage.ChatType.GroupChat) {
	                intent.putExtra("groupId", conversationList.get(position).getUserName());
	                intent.putExtra("chatType", 2);
	            // 进入单聊
	            } else {
	            	intent.putExtra("to_username", conversationList.get(position).getUserName());
	                try {
	                	// The partner's nickname is stored as a message attribute. If the last
	                	// message was received, the partner is its sender (from_nickname). If it
	                	// was sent, the partner is its recipient (to_nickname).
	                	if(conversationList.get(position).getLastMessage().direct == EMMessage.Direct.RECEIVE) {
	                		intent.putExtra("to_nickname", conversationList.get(position).getLastMessage().getStringAttribute("from_nickname"));
	                	} else {
	                		intent.putExtra("to_nickname", conversationList.get(position).getLastMessage().getStringAttribute("to_nickname"));
	                	}
					} catch (EaseMobException e) {
						e.printStackTrace();
					}
	            }
	            startActivity(intent);
			}
		});
		
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@SuppressLint("NewApi")
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
				AlertDialog.Builder builder = new AlertDialog.Builder(mContext, AlertDialog.THEME_HOLO_LIGHT);
				builder.setMessage("删除此对话？");
				builder.setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						// 删除此会话
                        EMConversation tobeDeleteUser = adapter.getItem(position);
                        boolean isGroup = tobeDeleteUser.getLastMessage().getChatType() == EMMessage.ChatType.GroupChat;
                        EMChatManager.getInstance().deleteConversation(tobeDeleteUser.getUserName(), isGroup);
                        adapter.remove(tobeDeleteUser);
                        adapter.notifyDataSetChanged();
					}
				});
				builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				});
				builder.show();
				// Returning true consumes the long press, so the item click listener does not also
				// open the chat.
				return true;
			}
		});
	}
	
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.noti_wrap:
        	startActivity(new Intent(mContext, NotificationActivity.class));
            break;
        default:
            break;
        }
    }
	
	/**
	 * Called from onResume. It rebuilds the conversation list, then redraws the badge from the
	 * current user info. For example, a noti_num of 3 shows "3" and hides the arrow, while 0 hides
	 * the count and shows the arrow.
	 */
	public void refresh() {
		conversationList.clear();
		conversationList.addAll(loadConversationsWithRecentChat());
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
		loginInfo = XYApplication.getInstance().getUserInfo();
		if (loginInfo.getNoti_num() > 0) {
			notiMsg.setText(loginInfo.getNoti_num() + "");
			notiMsg.setVisibility(View.VISIBLE);
			notiArrow.setVisibility(View.GONE);
		} else {
			notiMsg.setVisibility(View.GONE);
			notiArrow.setVisibility(View.VISIBLE);
		}
	}
	
	/**
     * 获取所有的会话
     */
	private List<EMConversation> loadConversationsWithRecentChat() {
		Hashtable<String, EMConversation> conversations = EMChatManager.getInstance().getAllConversations();
        List<EMConversation> list = new ArrayList<EMConversation>();

        for (EMConversation conversation : conversations.values()) {
            // Conversations with no messages are skipped, so every entry has a last message for
            // the comparator and the click handlers to read.
            if (conversation.getAllMessages().size() != 0){
                list.add(conversation);
        	}
        }
        // 排序
        sortConversationByLastChatTime(list);
        return list;
    }
	
	/**
     * 根据最后一条消息的时间排序
     * 
     * @param conversationList
     */
	private void sortConversationByLastChatTime(List<EMConversation> conversationList) {
	    // Sorts newest first. compare returns 1 when con2's last message is later, which places
	    // con1 after it. With last message times 100 and 250, the conversation at 250 comes first.
	    // Equal times return 0, and because Collections.sort is stable, those conversations keep
	    // their relative order.
	    Collections.sort(conversationList, new Comparator<EMConversation>() {
	        public int compare(final EMConversation con1, final EMConversation con2) {

	            EMMessage con2LastMessage = con2.getLastMessage();
	            EMMessage con1LastMessage = con1.getLastMessage();
	            if(con2LastMessage.getMsgTime() == con1LastMessage.getMsgTime()) {
	                return 0;
	            } else if(con2LastMessage.getMsgTime() > con1LastMessage.getMsgTime()) {
	                return 1;
	            } else {
	                return -1;
	            }
	        }

	    });
	}
	
	@Override
	public void onResume() {
		super.onResume();
		refresh();
		
		// getParent() is cast to MainActivity, so this screen must run as a child of MainActivity.
		// The Message posted to its msgHandler carries no data, so only its arrival signals that
		// this screen has resumed.
		MainActivity tabHost = (MainActivity)getParent();
		Message message = new Message();
		tabHost.msgHandler.sendMessage(message);
	}
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is reported as unhandled and super is skipped, so this activity's default back
		// handling never runs; every other key goes to the default.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return false; 
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
}
