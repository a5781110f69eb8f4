/*
 * Runs a keyword product search with paging. Each request sends the keyword and last_pid, the pid
 * of the last product shown, with 0 meaning a fresh first page. A pull from the bottom loads the
 * next page after the current results. isMore stops paging once a page comes back empty, and
 * isLoading blocks overlapping loads. The search and cancel buttons swap places depending on
 * keyword length, and tapping a product opens its detail screen.
 */
package com.mc.xianyun.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.loopj.android.http.RequestParams;
import com.mc.xianyun.R;
import com.mc.xianyun.adapter.ProductListAdapter;
import com.mc.xianyun.domain.Product;
import com.mc.xianyun.http.AbstractHttpRequestCallBack;
import com.mc.xianyun.http.HttpRequest;
import com.mc.xianyun.utils.Utils;
import com.mc.xianyun.widget.ExpandGridView;

import java.util.ArrayList;
import java.util.List;

public class SearchResultActivity extends BaseActivity {
	
	Context mContext;
	EditText etKeyword;
	TextView btnSearch,btnCancel;
	
	ExpandGridView listView;
	PullToRefreshScrollView scrollWrap;
	List<Product> mList = new ArrayList<Product>();
	ProductListAdapter adapter;
	/**
	 * 0 marks a first page: initData then shows the dialog, and the response replaces mList
	 * instead of appending to it.
	 */
	int last_pid = 0;
	boolean isMore = false;
	boolean isLoading = false;
	String keyword =  "";
	ProgressDialog pd;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_result);
		initView();
	}

	private void initView(){
		mContext = this;
		
		btnCancel = (TextView) findViewById(R.id.btn_cancel);
		btnCancel.setOnTouchListener(Utils.TouchDark);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		
		etKeyword = (EditText) findViewById(R.id.et_keyword);
		// The watcher uses btnSearch, which is assigned further down; this works because the
		// callback runs only when the text changes, after initView has finished.
		etKeyword.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				
				// Uses the same threshold as the search button, at least two characters: ab shows
				// search while a shows cancel.
				if(s.length()>1){
					btnSearch.setVisibility(View.VISIBLE);
					btnCancel.setVisibility(View.GONE);
				}else{
					btnCancel.setVisibility(View.VISIBLE);
					btnSearch.setVisibility(View.GONE);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		
		btnSearch = (TextView) findViewById(R.id.btn_search);
		btnSearch.setOnTouchListener(Utils.TouchDark);
		btnSearch.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if(etKeyword.getText().toString().length()>1){
					keyword = etKeyword.getText().toString();
					// Resetting last_pid to 0 makes initData run a first-page search that replaces
					// the current results.
					last_pid = 0;
					isMore = false;
					isLoading = false;
					initData();
				}else{
					Utils.showToast(mContext, R.string.keyword_too_short);
				}
			}
		});
		
		listView = (ExpandGridView) findViewById(R.id.p_gridview);
		adapter = new ProductListAdapter(mContext, mList);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				startActivity(new Intent(mContext,ProductDetailActivity.class).putExtra("pid", mList.get(arg2).getPid()));
			}
		});
		
		scrollWrap = (PullToRefreshScrollView) findViewById(R.id.scroll_wrap);
		scrollWrap.setMode(PullToRefreshBase.Mode.BOTH);
		scrollWrap.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
				
				// A pull from the top does not reload; it only closes the refresh indicator.
				if(refreshView.isShownHeader()){
					scrollWrap.onRefreshComplete();
				}else{
					if(isMore && !isLoading && !mList.isEmpty()){
						// The last shown pid becomes the cursor: if the list ends with pid 57, the
						// next request sends last_pid 57.
						last_pid = mList.get(mList.size()-1).getPid();
						initData();
					}else{
						scrollWrap.onRefreshComplete();
						Utils.showToast(mContext, R.string.no_more);
					}
				}
			}
		});	
		
		pd = new ProgressDialog(mContext, ProgressDialog.THEME_HOLO_LIGHT);
		pd.setMessage(getString(R.string.waiting));
	}
	
	private void initData(){
		// isMore is set true only for a first page and cleared when a page comes back empty.
		if(last_pid == 0){
			pd.show();
			isMore = true;
		}
		isLoading = true;
		RequestParams params = new RequestParams();
		params.put("keyword", keyword);
		params.put("last_pid", String.valueOf(last_pid));
		HttpRequest.getProductList(mContext,params, "http://api.example/index.php?r=product/search", new AbstractHttpRequestCallBack<List<Product>>(mContext) {

			@Override
			public void onSuccess(List<Product> hdTrans) {
				
				// An empty page ends paging; the toast tells apart no results at all from no
				// further pages.
				if(hdTrans.size() == 0){
					isMore = false;
					if(last_pid == 0){
						Utils.showToast(mContext, R.string.no_search_result);
					}else{
						Utils.showToast(mContext, R.string.no_more);
					}
				}
				isLoading = false;
				if(last_pid == 0){
					// Old results stay visible until the first page arrives, then are cleared
					// before the new items are added.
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
				if(last_pid == 0){
					pd.dismiss();
					scrollWrap.onRefreshComplete();
				}
				// isLoading is cleared on failure too; otherwise later pulls from the bottom would
				// never load again.
				isLoading = false;
				scrollWrap.onRefreshComplete();
			}
		});
	}
	
	
}
