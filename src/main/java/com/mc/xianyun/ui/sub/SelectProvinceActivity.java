/*
 * First step of the location picker: builds the province list locally from a string array, with no
 * network request. A tap remembers the province and opens SelectCityActivity with its id and the
 * city_only flag; when that returns RESULT_OK, the city, area and school extras are copied, the
 * province name and id are added, and the whole set becomes this screen's result.
 */
package com.mc.xianyun.ui.sub;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.mc.xianyun.R;
import com.mc.xianyun.adapter.SelectItemAdapter;
import com.mc.xianyun.domain.SelectItem;
import com.mc.xianyun.ui.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class SelectProvinceActivity extends BaseActivity {
	
	PullToRefreshListView listView;
	TextView tvPageTitle;
	
	SelectItemAdapter adapter;
	List<SelectItem> mList = new ArrayList<SelectItem>();
	Context mContext;
	
	/**
	 * pr_id and pr_name hold the tapped province until the city result comes back in
	 * onActivityResult.
	 */
	int city_only, pr_id;
	String pr_name;
	private final static int SELECT_FINISH = 1001;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_item);
		
		initView();
	}

	private void initView() {
		mContext = this;
		// city_only is passed straight on to the city screen, where a value of 1 skips the school
		// step.
		city_only = getIntent().getIntExtra("city_only", 0);
		
		tvPageTitle = (TextView) findViewById(R.id.tv_page_title);
		tvPageTitle.setText(getResources().getString(R.string.select_province));
		
		listView = (PullToRefreshListView) findViewById(R.id.listView);
		
		// province ids are the 1-based positions in the resource array
		String[] prov = getResources().getStringArray(R.array.array_province);
		// Ids are assigned in array order, e.g. the third entry gets id 3.
		for (int i = 0; i < prov.length; i++){
			SelectItem item = new SelectItem();
			item.setId(i+1);
			item.setName(prov[i]);
			mList.add(item);
		}
		
  		adapter = new SelectItemAdapter(mContext, mList);
  		listView.setAdapter(adapter);
  		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int p,
					long arg3) {
				Intent t = new Intent(mContext, SelectCityActivity.class);
				// p - 1 skips the list header, so position 1 is the first province with id 1.
				pr_id = mList.get(p-1).getId();
				pr_name = mList.get(p-1).getName();
				t.putExtra("id", mList.get(p-1).getId());
				t.putExtra("city_only", city_only);
				startActivityForResult(t, SELECT_FINISH);
			}
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// Cancelling the city screen leaves this one open and returns nothing.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case SELECT_FINISH:
				// A plain intent suffices because it is only result data; the province id travels
				// under the key pr_id next to province_name.
				Intent mIntent = new Intent();
				mIntent.putExtra("area_id", data.getIntExtra("area_id", 0));
				mIntent.putExtra("area_name", data.getStringExtra("area_name"));
				mIntent.putExtra("school_id", data.getIntExtra("school_id", 0));
				mIntent.putExtra("school_name", data.getStringExtra("school_name"));
				mIntent.putExtra("city_id", data.getIntExtra("city_id", 0));
				mIntent.putExtra("city_name", data.getStringExtra("city_name"));
				mIntent.putExtra("province_name", pr_name);
				mIntent.putExtra("pr_id", pr_id);
				setResult(Activity.RESULT_OK, mIntent);
				finish();
				break;
		}
		}
	}
}
