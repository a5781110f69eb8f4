/*
 * Runs a paged book search: the search button stores the keyword and resets paging, initData posts
 * keyword, search type and last_num, and the callback either replaces the list (first page,
 * last_num 0) or appends to it. Pulling up on the scroll view asks for the next page using the
 * last item's sell count as last_num, guarded by isMore and isLoading, while pulling down only
 * ends the refresh indicator. A dialog picks the search type, which updateType mirrors into the
 * hint and label. Tapping a result opens its detail screen by pid.
 */
package com.mc.xianyun.ui.sub;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.loopj.android.http.RequestParams;
import com.mc.xianyun.R;
import com.mc.xianyun.adapter.YoupinListAdapter;
import com.mc.xianyun.domain.Youpin;
import com.mc.xianyun.http.AbstractHttpRequestCallBack;
import com.mc.xianyun.http.HttpRequest;
import com.mc.xianyun.ui.BaseActivity;
import com.mc.xianyun.ui.YouDetailActivity;
import com.mc.xianyun.utils.Utils;
import com.mc.xianyun.widget.CustomDialog;
import com.mc.xianyun.widget.DialogListener;
import com.mc.xianyun.widget.ExpandGridView;

import java.util.ArrayList;
import java.util.List;

public class SearchBookActivity extends BaseActivity {
	
	Context mContext;
	EditText etKeyword;
	ExpandGridView listView;
	YoupinListAdapter adapter;
	List<Youpin> mList = new ArrayList<Youpin>();
	PullToRefreshScrollView scrollWrap;
	
	/**
	 * A last_num of 0 marks a first page request; a nonzero value is the sell count of the last
	 * shown item and asks the server for what follows it.
	 */
	int last_num = 0;
	/**
	 * isMore turns false once a page comes back empty; isLoading blocks a second page request
	 * while one is in flight.
	 */
	boolean isMore = false, isLoading = false;
	
	ProgressDialog pd;
	
	String keyword = "";
	TextView btnCancel,btnSearch,tvType;
	RelativeLayout typeWrap;
	DialogListener listner;
	
	/**
	 * types and typeHints are indexed by type - 1, so type must stay 1 or 2; type 1 shows the
	 * first label and hint, type 2 the second.
	 */
	String[] types = new String[] {"书名", "ISBN"};
	String[] typeHints = new String[] {"关键字搜书名", "输入ISBN号"};
	int type = 1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_result);
		initView();
	}

	
	private void initView() {
		mContext = this;
		
		btnCancel = (TextView) findViewById(R.id.btn_cancel);
		btnCancel.setOnTouchListener(Utils.TouchDark);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		
		listner = new DialogListener() {
			
			@Override
			public void showDialog(Object o) {
				// The dialog passes the choice as a string, and Integer.valueOf throws
				// NumberFormatException if it is not numeric.
				type = Integer.valueOf((String)o);
				updateType();
			}
		};
		
		etKeyword = (EditText) findViewById(R.id.et_keyword);
		etKeyword.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int arg1, int arg2, int arg3) {
				// Two or more characters swap cancel for search, matching the minimum the search
				// button checks; btnSearch is assigned further down, but the watcher only runs on
				// user input, after initView has finished.
				if (s.length() > 1) {
					btnSearch.setVisibility(View.VISIBLE);
					btnCancel.setVisibility(View.GONE);
				} else {
					btnCancel.setVisibility(View.VISIBLE);
					btnSearch.setVisibility(View.GONE);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
				
			}
			
			@Override
			public void afterTextChanged(Editable arg0) {
				
			}
		});
		
		btnSearch = (TextView) findViewById(R.id.btn_search);
		btnSearch.setOnTouchListener(Utils.TouchDark);
		btnSearch.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if (etKeyword.getText().toString().length() > 1) {
					// The keyword is frozen here, so later page loads keep using it even if the
					// box is edited afterwards.
					keyword = etKeyword.getText().toString();
					// Resetting paging makes initData treat this as a new first page, so old
					// results are cleared on success; e.g. "ab" searches, while "a" only shows the
					// toast.
					last_num = 0;
			  		isMore = false;
			  		isLoading = false;
					initData();
				} else {
					Utils.showToast(mContext, R.string.keyword_too_short);
				}
			}
		});
		
  		listView = (ExpandGridView) findViewById(R.id.p_gridview);
  		adapter = new YoupinListAdapter(mContext, mList);
  		listView.setAdapter(adapter);
  		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int p,
					long arg3) {
				// Grid positions index mList directly, with no header offset.
				startActivity(new Intent(mContext, YouDetailActivity.class).putExtra("pid", mList.get(p).getPid()));
			}
		});
  		
  		scrollWrap = (PullToRefreshScrollView) findViewById(R.id.scroll_wrap);
  		scrollWrap.setMode(PullToRefreshBase.Mode.BOTH);
  		scrollWrap.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {

			@Override
			public void onRefresh(  
					PullToRefreshBase<ScrollView> refreshView) {  
				
				// Pulling down does not reload anything; it only ends the refresh indicator.
				if (refreshView.isShownHeader()) {

					scrollWrap.onRefreshComplete();
				} else {
					// pulling up loads the next page, keyed by the last item's sell count; a count
					// of 0 has nothing below it (and would read as a new search)
					if (isMore && !isLoading && !mList.isEmpty()
							&& mList.get(mList.size() - 1).getSell_num() > 0) {
						last_num = mList.get(mList.size() - 1).getSell_num();
						initData();
					} else {
						scrollWrap.onRefreshComplete();
						Utils.showToast(mContext, R.string.no_more);
					}
				}
			}  
		});
  		
  		typeWrap = (RelativeLayout) findViewById(R.id.type_wrap);
  		typeWrap.setOnTouchListener(Utils.TouchDark);
  		typeWrap.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				CustomDialog.createSearchBookDialog(mContext, listner).show();
			}
		});
  		
  		tvType = (TextView) findViewById(R.id.tv_type);
  		updateType();
  		
  		pd = new ProgressDialog(mContext, ProgressDialog.THEME_HOLO_LIGHT);
		pd.setMessage(getString(R.string.waiting));
	}
	
	private void updateType() {
		etKeyword.setHint(typeHints[type - 1]);
		tvType.setText(types[type - 1]);
	}
	
	private void initData() {
		// Only a first page shows the blocking progress dialog and reopens isMore; later pages
		// rely on the pull-up indicator.
		if (last_num == 0) {
			pd.show();
			isMore = true;
		}
		isLoading = true;
  		RequestParams params = new RequestParams();
  		params.put("keyword", keyword);
  		params.put("type", String.valueOf(type));
  		params.put("last_num", String.valueOf(last_num));
  		
  		HttpRequest.getYoupinList(mContext, params, "http://app.example/index.php?r=youpin/searchBook", new AbstractHttpRequestCallBack<List<Youpin>>(mContext) {

			@Override
			public void onSuccess(List<Youpin> hdTrans) {
				// last_num is read when the response arrives: an empty first page means no
				// results, an empty later page means the end of the list.
				if (hdTrans.size() == 0) {
					isMore = false;
					if (last_num == 0) {
						Utils.showToast(mContext, R.string.no_search_result);
					} else {
						Utils.showToast(mContext, R.string.no_more);
					}
				}
		  		isLoading = false;
				// The list is cleared only now, on a first page, so a failed new search leaves the
				// previous results visible.
				if (last_num == 0) {
					mList.clear();
					pd.dismiss();
					scrollWrap.onRefreshComplete();
				}
				mList.addAll(hdTrans);
		  		adapter.notifyDataSetChanged();
		  		scrollWrap.onRefreshComplete();
			}

			@Override
			public void onFailure(String error) {
				// Failure clears isLoading so the user can retry, and keeps isMore and the list as
				// they were.
				if (last_num == 0) {
					pd.dismiss();
					scrollWrap.onRefreshComplete();
				}
		  		isLoading = false;
		  		scrollWrap.onRefreshComplete();
			}
			
		});
	}
	
}
