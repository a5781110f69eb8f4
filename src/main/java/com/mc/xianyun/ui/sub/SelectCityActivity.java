/*
 * Second step of the location picker: shows the cities for the province id it receives and passes
 * a choice back up. With city_only of 1 a tap returns the city at once with zero and empty school
 * and area values; otherwise it opens SelectSchoolActivity for that city and, when that returns
 * RESULT_OK, merges its school and area extras with the saved city into its own result. city_id
 * and city_name are kept in fields because the school result arrives in a later callback.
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

public class SelectCityActivity extends BaseActivity {
	
	PullToRefreshListView listView;
	TextView tvPageTitle;
	
	SelectItemAdapter adapter;
	List<SelectItem> mList = new ArrayList<SelectItem>();
	ProgressDialog pd;
	Context mContext;
	
	int id = 0;
	String city_name = "";
	int city_only, city_id;
	private final static int SELECT_FINISH = 1001;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_item);
		
		initView();
		initData();
	}

	private void initView() {
		mContext = this;
		
		// id is the province id sent by SelectProvinceActivity; city_only is forwarded unchanged
		// from it and defaults to 0.
		id = getIntent().getIntExtra("id", 0);
		city_only = getIntent().getIntExtra("city_only", 0);
		
		tvPageTitle = (TextView) findViewById(R.id.tv_page_title);
		tvPageTitle.setText(getResources().getString(R.string.select_city));
		
		listView = (PullToRefreshListView) findViewById(R.id.listView);
  		adapter = new SelectItemAdapter(mContext, mList);
  		listView.setAdapter(adapter);
  		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int p,
					long arg3) {
				// p - 1 skips the pull-to-refresh header row, so the first city sits at position
				// 1.
				city_id = mList.get(p - 1).getId();
				city_name = mList.get(p - 1).getName();
				// when only a city is wanted, return right away without picking a school
				if (city_only == 1){
					// The class in this intent is not started; the intent only carries the result
					// back to the caller.
					Intent mIntent = new Intent(mContext, SelectProvinceActivity.class);
					mIntent.putExtra("school_id", 0);
					mIntent.putExtra("school_name", "");
					mIntent.putExtra("area_id", 0);
					mIntent.putExtra("area_name", "");
					mIntent.putExtra("city_id", city_id);
					mIntent.putExtra("city_name",city_name);
					setResult(Activity.RESULT_OK, mIntent);
					finish();
				}else{
					Intent t = new Intent(mContext, SelectSchoolActivity.class);
					t.putExtra("id", mList.get(p - 1).getId());
					// SELECT_FINISH tags the request so onActivityResult can recognise the school
					// result.
					startActivityForResult(t, SELECT_FINISH);
				}
			}
		});
  		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				initData();
			}
		});
	}
	
	private void initData() {
  		RequestParams params = new RequestParams();
  		params.put("type", "city");
  		params.put("id", String.valueOf(id));
  		
  		HttpRequest.schoolList(mContext, params, new AbstractHttpRequestCallBack<List<SelectItem>>(mContext) {

			@Override
			public void onSuccess(List<SelectItem> hdTrans) {
				// Each response replaces the list; a failure leaves it unchanged and only stops
				// the refresh indicator.
				mList.clear();
				listView.onRefreshComplete();
				
				mList.addAll(hdTrans);
		  		adapter.notifyDataSetChanged();
			}

			@Override
			public void onFailure(String error) {
				listView.onRefreshComplete();
			}
			
		});
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// Any result other than RESULT_OK, such as backing out of the school list, is ignored and
		// this list stays open for another pick.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case SELECT_FINISH:
				Intent mIntent = new Intent(mContext, SelectProvinceActivity.class);
				// Missing numeric extras fall back to 0, while string extras come back null if
				// absent.
				mIntent.putExtra("school_id", data.getIntExtra("school_id", 0));
				mIntent.putExtra("school_name", data.getStringExtra("school_name"));
				mIntent.putExtra("area_id", data.getIntExtra("area_id", 0));
				mIntent.putExtra("area_name", data.getStringExtra("area_name"));
				mIntent.putExtra("city_id", city_id);
				mIntent.putExtra("city_name",city_name);
				
				setResult(Activity.RESULT_OK, mIntent);
				finish();
				break;
		}
		}
	}
}
