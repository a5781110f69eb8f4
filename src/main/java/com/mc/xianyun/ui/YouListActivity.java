/*
 * Shows a scrolling grid of items for one top-level category, chosen by the "cid" intent extra,
 * with an optional sub-category filter and a floating cart badge. initFenlei builds the filter
 * list, initView wires the pull-to-refresh wrapper, both grids and the cart button, and initData
 * fetches one page. The refresh listener, the filter click handler and the response callbacks all
 * share the paging fields last_num, select_p, isMore and isLoading. A Timer polls the logged-in
 * user's cart count each second and passes changes to a Handler, so the badge is updated on the
 * main thread. onCreate's order matters: initView reads cid from initFenlei and creates pd and
 * scrollWrap before initData uses them.
 */
package com.mc.xianyun.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.loopj.android.http.RequestParams;
import com.mc.xianyun.R;
import com.mc.xianyun.XYApplication;
import com.mc.xianyun.adapter.YoupinListAdapter;
import com.mc.xianyun.domain.SelectItem;
import com.mc.xianyun.domain.UserInfo;
import com.mc.xianyun.domain.Youpin;
import com.mc.xianyun.http.AbstractHttpRequestCallBack;
import com.mc.xianyun.http.HttpRequest;
import com.mc.xianyun.ui.sub.SearchBookActivity;
import com.mc.xianyun.utils.Utils;
import com.mc.xianyun.widget.ExpandGridView;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class YouListActivity extends BaseActivity {
	/**
	 * Message code the timer task posts to mHandler to ask for a badge update.
	 */
	public static final int CART_NUM_REFRESH = 10005;
	Context mContext;
	PullToRefreshScrollView scrollWrap;
	int cid;
	String[] cates;
	YoupinListAdapter adapter;
	ExpandGridView listView;
	ExpandGridView cGridView;
	SelectFenleiAdapter cAdapter;
	List<Youpin> mList = new ArrayList<Youpin>();
	/**
	 * Paging cursor sent to the server: 0 asks for the first page, otherwise it is the sell_num of
	 * the last loaded item.
	 */
	int last_num = 0;
	/**
	 * isMore is cleared once a page comes back empty, and isLoading stays true while a request is
	 * running; together they gate footer loads.
	 */
	boolean isMore = false;
	boolean isLoading = false;
	TextView tvPageTitle;
	ProgressDialog pd;
	/**
	 * Index into cList of the chosen sub-category, or -1 when no filter is applied.
	 */
	int select_p = -1;
	RelativeLayout headerWrap;
	/**
	 * Indexed by cid - 1, so only cid values 1 to 4 have a sub-category list; each resource holds
	 * the list in the format parsed by initFenlei.
	 */
	int[] fenlei = new int[] { R.string.you_cate_book,
			R.string.you_cate_phone, R.string.you_cate_luxury,
			R.string.you_cate_diamond };
	List<SelectItem> cList = new ArrayList<SelectItem>();
	LinearLayout searchWrap;
	Timer timer = new Timer();
	UserInfo loginInfo;
	RelativeLayout cartWrap;
	TextView cartMsg;
	/**
	 * Last cart count the timer has seen. Because it starts at 0, a zero count never posts a
	 * refresh, so the badge keeps its layout visibility until the count first changes.
	 */
	int cartNum = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_you_list);
		initFenlei();
		initView();
		initData();
		initTimer();
	}

	private void initFenlei() {
		// Falls back to category 1 when the extra is absent.
		cid = getIntent().getIntExtra("cid", 1);

		cates = getResources().getStringArray(R.array.array_youpin);
		// Sub-categories are stored as "id:name;id:name;..."
		String names = getResources().getString(fenlei[cid - 1]);
		// Every entry needs an integer id before the colon and a name after it; "12:A;13:B" gives
		// two items, with ids 12 and 13.
		String[] names_array = names.split(";");
		for (int i = 0; i < names_array.length; i++) {
			String[] cs = names_array[i].split(":");
			SelectItem sItem = new SelectItem();
			sItem.setId(Integer.valueOf(cs[0]));
			sItem.setName(cs[1]);
			cList.add(sItem);
		}

	}

	private void initView() {
		mContext = this;
		loginInfo = XYApplication.getInstance().getUserInfo();
		tvPageTitle = (TextView) findViewById(R.id.tv_page_title);
		// The title comes from the same cid - 1 index, taken from the category name array.
		tvPageTitle.setText(cates[cid - 1]);
		searchWrap = (LinearLayout) findViewById(R.id.search_wrap);
		// Only category 1 shows the search bar that opens book search.
		if (cid == 1) {
			searchWrap.setVisibility(View.VISIBLE);
			searchWrap.setOnTouchListener(Utils.TouchDark);
			searchWrap.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					mContext.startActivity(new Intent(mContext,
						SearchBookActivity.class));
				}
			});
		}
		scrollWrap = (PullToRefreshScrollView) findViewById(R.id.scroll_wrap);
		scrollWrap.setMode(Mode.BOTH);
		scrollWrap
				.setOnRefreshListener(new OnRefreshListener<ScrollView>() {

					@Override
					public void onRefresh(
							PullToRefreshBase<ScrollView> refreshView) {
						// A pull from the header always restarts at the first page, whatever was
						// loaded before.
						if (refreshView.isShownHeader()) {
							last_num = 0;
							initData();
						} else if (isMore && !isLoading && !mList.isEmpty()
								&& mList.get(mList.size() - 1).getSell_num() > 0) {
							// The next page is requested relative to the last loaded item; if that
							// item's sell_num is 37, the request sends last_num=37.
							last_num = mList.get(mList.size() - 1).getSell_num();
							initData();
						} else {
							// Ends the footer animation when paging is exhausted, a load is
							// running, nothing has loaded yet, or the last item sold none (a
							// cursor of 0 would restart from the first page).
							scrollWrap.onRefreshComplete();
							Utils.showToast(mContext, R.string.no_more);
						}
					}
				});
		cGridView = (ExpandGridView) findViewById(R.id.c_gridview);
		cAdapter = new SelectFenleiAdapter();
		cGridView.setAdapter(cAdapter);
		cGridView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int p,
					long arg3) {
				// Tapping the selected entry again clears the filter: select 2, tap 2 again, and
				// select_p becomes -1.
				if (p != select_p) {
					select_p = p;
				} else {
					select_p = -1;
				}
				// A filter change restarts paging, so the first-page response replaces the whole
				// list.
				last_num = 0;
				initData();
				
				// The highlight follows select_p; -1 matches no position, so no entry is
				// highlighted.
				cAdapter.setSelectId(select_p);
				cAdapter.notifyDataSetChanged();
			}
		});
		listView = (ExpandGridView) findViewById(R.id.p_gridview);
		adapter = new YoupinListAdapter(mContext, mList);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View v, int position,
					long id) {
				// The position indexes mList directly because the grid's adapter was built on that
				// same list.
				startActivity(new Intent(mContext, YouDetailActivity.class)
						.putExtra("pid", mList.get(position).getPid()));
			}
		});
		pd = new ProgressDialog(mContext,
				ProgressDialog.THEME_HOLO_LIGHT);
		pd.setMessage(getString(R.string.waiting));
		headerWrap = (RelativeLayout) findViewById(R.id.header_wrap);
		cartWrap = (RelativeLayout) findViewById(R.id.cart_wrap);
		cartMsg = (TextView) findViewById(R.id.cart_msg);
		cartWrap.setOnTouchListener(Utils.TouchDark);
		cartWrap.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (checkLogin(3, "")) {
					startActivity(new Intent(mContext, CartActivity.class));
				}
			}
		});
	}

	private void initData() {
		// last_num 0 marks a first-page load. Old items stay visible until a successful response
		// replaces them.
		if (last_num == 0) {
			pd.show();
			isMore = true;
		}
		// Set before the request, so a footer pull while it runs takes the no_more branch instead
		// of starting a second load.
		isLoading = true;
		RequestParams params = new RequestParams();
		// The request filters either by the top category (cid) or by the chosen sub-category
		// (fid), never by both.
		if (select_p == -1) {
			params.put("cid", String.valueOf(cid));
		} else {
			params.put("fid", String.valueOf(cList.get(select_p).getId()));
		}

		params.put("last_num", String.valueOf(last_num));
		String url = "http://api.example/index.php?r=youpin/list";
		HttpRequest.getYoupinList(mContext, params, url,
				new AbstractHttpRequestCallBack<List<Youpin>>(mContext) {
					@Override
					public void onSuccess(List<Youpin> result) {
						// An empty page ends paging, so later footer pulls show the toast without
						// sending a request.
						if (result.size() == 0) {
							isMore = false;
							Utils.showToast(mContext, R.string.no_more);
						}
						isLoading = false;
						// A first-page response clears the old items before adding the new ones,
						// while later pages are appended.
						if (last_num == 0) {
							mList.clear();
							pd.dismiss();
							scrollWrap.onRefreshComplete();
						}
						mList.addAll(result);
						adapter.notifyDataSetChanged();
						// Called for every response, so the footer animation also stops after a
						// page is appended.
						scrollWrap.onRefreshComplete();
					}

					@Override
					public void onFailure(String error) {
						// On failure the loaded items stay, and clearing isLoading lets the next
						// pull try again.
						if (last_num == 0) {
							pd.dismiss();
							scrollWrap.onRefreshComplete();
						}
						isLoading = false;
						scrollWrap.onRefreshComplete();
					}
				});
	}

	/**
	 * Grid adapter for the sub-category chips, reading cList directly. The click handler works
	 * from the position, not from getItem or getItemId.
	 */
	public class SelectFenleiAdapter extends BaseAdapter {
		int selectId = -1;

		@Override
		public int getCount() {
			return cList.size();
		}

		public void setSelectId(int id) {
			selectId = id;
		}

		public Object getItem(int arg0) {
			return null;
		}

		public long getItemId(int arg0) {
			return 0;
		}

		public View getView(int position, View convertView, ViewGroup arg2) {
			// The layout is inflated and its holder cached only when no recycled view is offered.
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.item_cate_top, null);
				ViewHolder holder = new ViewHolder();
				holder.tvName = (TextView) convertView.findViewById(R.id.title);
				convertView.setTag(holder);
			}

			ViewHolder holder = (ViewHolder) convertView.getTag();
			// Only the chip whose position equals selectId gets the common_bg background; all
			// others are reset to white, because recycled views keep their old background.
			if (selectId == position) {
				holder.tvName.setBackgroundResource(R.color.common_bg);
			} else {
				holder.tvName.setBackgroundResource(R.color.white);
			}
			holder.tvName.setText(cList.get(position).getName());
			return convertView;
		}
	}

	// Polls the cart count every second and posts a refresh when it changes
	private void initTimer() {
		// Runs on the Timer's background thread, so it only compares counts and posts a message;
		// all view changes happen in mHandler.
		TimerTask timerTask = new TimerTask() {
			@Override
			public void run() {
				loginInfo = XYApplication.getInstance().getUserInfo();
				if (loginInfo != null && loginInfo.getCart_num() != cartNum) {
					cartNum = loginInfo.getCart_num();
					Message msg = mHandler.obtainMessage();
					msg.what = CART_NUM_REFRESH;
					mHandler.sendMessage(msg);
				}
			}
		};
		// The first check runs right away, then one runs every 1000 ms.
		timer.schedule(timerTask, 0, 1000);
	}

	@Override
	protected void onDestroy() {
		// Cancelling stops the task, so no cart refresh is posted after the activity is destroyed.
		timer.cancel();
		super.onDestroy();
	}

	private void updateCartNum() {
		loginInfo = XYApplication.getInstance().getUserInfo();
		// A positive count shows the badge with that number; a count of zero or less hides it.
		if (loginInfo.getCart_num() > 0) {
			cartWrap.setVisibility(View.VISIBLE);
			cartMsg.setText("" + (loginInfo.getCart_num()));
		} else {
			cartWrap.setVisibility(View.GONE);
		}
	}

	/**
	 * Created as a field while the activity is constructed on the main thread, so handleMessage
	 * runs there and may touch views.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case CART_NUM_REFRESH:
				updateCartNum();
				break;

			default:
				break;
			}
		}

	};

	static class ViewHolder {
		TextView tvName;
	}
}
