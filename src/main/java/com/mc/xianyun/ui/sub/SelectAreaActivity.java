/*
 * Lists the areas for the id passed in the intent and returns the chosen one to the caller.
 * initData posts type "area" with that id; success replaces the whole list, failure keeps the old
 * one, and pull-to-refresh stamps the time and runs initData again. A tap sets RESULT_OK with the
 * area's id and name and closes the screen.
 */
package com.mc.xianyun.ui.sub;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.RequestParams;
import com.mc.xianyun.R;
import com.mc.xianyun.adapter.SelectItemAdapter;
import com.mc.xianyun.domain.SelectItem;
import com.mc.xianyun.http.AbstractHttpRequestCallBack;
import com.mc.xianyun.http.HttpRequest;
import com.mc.xianyun.ui.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class SelectAreaActivity extends BaseActivity {
	
	PullToRefreshListView listView;
	TextView tvPageTitle;
	
	SelectItemAdapter adapter;
	List<SelectItem> mList = new ArrayList<SelectItem>();
	ProgressDialog pd;
	Context mContext;
	
	int id = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_item);
		
		initView();
		initData();
	}

	private void initView() {
		mContext = this;
		
		tvPageTitle = (TextView) findViewById(R.id.tv_page_title);
		tvPageTitle.setText(getResources().getString(R.string.select_area));
		
		// Defaults to 0 when the caller passes no id, and that 0 is sent to the server as is.
		id = getIntent().getIntExtra("id", 0);
		
		listView = (PullToRefreshListView) findViewById(R.id.listView);
  		adapter = new SelectItemAdapter(mContext, mList);
  		listView.setAdapter(adapter);
  		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int p,
					long arg3) {
				// positions are shifted by one for the pull-to-refresh header
				Intent mIntent = new Intent(mContext, SelectCityActivity.class);
				// The intent serves only as result data for the caller; the class named in it is
				// not started here.
				mIntent.putExtra("area_id", mList.get(p-1).getId());
				mIntent.putExtra("area_name", mList.get(p-1).getName());
				setResult(Activity.RESULT_OK, mIntent);
				finish();
			}
		});
  		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// Records the refresh moment as an abbreviated date and time in the pull-down
				// header before reloading.
				String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				initData();
			}
		});
	}
	
	private void initData() {
  		RequestParams params = new RequestParams();
  		params.put("type", "area");
  		params.put("id", String.valueOf(id));
  		
  		HttpRequest.schoolList(mContext, params, new AbstractHttpRequestCallBack<List<SelectItem>>(mContext) {

			@Override
			public void onSuccess(List<SelectItem> hdTrans) {
				// Clearing before addAll makes each response replace, not extend, the list, so
				// repeated refreshes do not duplicate entries.
				mList.clear();
				listView.onRefreshComplete();
				
				mList.addAll(hdTrans);
		  		adapter.notifyDataSetChanged();
			}

			@Override
			public void onFailure(String error) {
				// Only the refresh indicator is reset; the list keeps its previous contents.
				listView.onRefreshComplete();
			}
			
		});
	}
}
