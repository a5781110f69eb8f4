/*
 * Shows a browse screen of categories: a list of every category from a string array, and a grid of
 * hot categories parsed from one packed string resource. initData fills both lists before initView
 * hands them to their adapters. Taps turn the selected entry into Intent extras for
 * ProductListActivity or YouListActivity, and tapping the keyword field swaps this screen for
 * SearchResultActivity.
 */
package com.mc.xianyun.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.mc.xianyun.R;
import com.mc.xianyun.adapter.CateHotAdapter;
import com.mc.xianyun.adapter.CategoryAdapter;
import com.mc.xianyun.domain.Fenlei;
import com.mc.xianyun.domain.SelectItem;
import com.mc.xianyun.widget.ExpandGridView;
import com.mc.xianyun.widget.ExpandableHeightListView;

import java.util.ArrayList;
import java.util.List;

public class SearchActivity extends BaseActivity{
	
	Context mContext;
	
	TextView tvKeyword;
	ExpandableHeightListView listView;
	ExpandGridView gridView;
	CategoryAdapter adapter;	
	CateHotAdapter hAdapter;
	
	List<SelectItem> mList = new ArrayList<SelectItem>();
	List<Fenlei> hList = new ArrayList<Fenlei>();


	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);
		// Order matters: the adapters are built in initView over lists that must already hold
		// their items.
		initData();
		initView();
	}
	
	private void initView(){
		mContext = this;
		
		tvKeyword = (TextView) findViewById(R.id.tv_keyword);
		
		listView = (ExpandableHeightListView) findViewById(R.id.cate_listview);
		listView.setExpanded(true);
		
		adapter = new CategoryAdapter(mContext, mList);
		listView.setAdapter(adapter);	
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				Intent t = new Intent(mContext,ProductListActivity.class);
				// Positions match mList indexes because the adapter is built over this same list.
				t.putExtra("cid",mList.get(arg2).getId());
				t.putExtra("c_name",mList.get(arg2).getName());
				startActivity(t);
			}
		});
		
		gridView = (ExpandGridView) findViewById(R.id.hot_gridview);
		hAdapter = new CateHotAdapter(mContext, hList);
		gridView.setAdapter(hAdapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				// Position 0 always opens YouListActivity with cid 1 and ignores the data parsed
				// for that entry.
				if(arg2 == 0){
					startActivity(new Intent(mContext,YouListActivity.class).putExtra("cid", 1));
				}else{
					Intent t = new Intent(mContext,ProductListActivity.class);
					t.putExtra("cid", hList.get(arg2).getCid());
					t.putExtra("c_name", hList.get(arg2).getC_name());
					t.putExtra("fid", hList.get(arg2).getFid());
					t.putExtra("f_name", hList.get(arg2).getF_name());
					startActivity(t);
				}
			}
		});
		
		tvKeyword.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity(new Intent(mContext,SearchResultActivity.class));
				// This screen is finished, so going back from the results does not return here.
				finish();
			}
		});
	}
		
	private void initData(){
		String cate[] = getResources().getStringArray(R.array.array_cate);
		
		for(int i=0;i<cate.length;i++){
			SelectItem item = new SelectItem();
			// Ids are 1-based, so the third array entry gets id 3.
			item.setId(i+1);
			item.setName(cate[i]);
			mList.add(item);
		}
		
		String hot_cate = getResources().getString(R.string.cate_hot);
		// Entries are separated by ; and each holds fid:f_name:cid:c_name, so 5:A:2:B yields fid 5
		// and cid 2. A non-numeric id throws NumberFormatException, and an entry with fewer than
		// four fields throws ArrayIndexOutOfBoundsException.
		String[] hot = hot_cate.split(";");
		for(int i=0;i<hot.length;i++){
			String[] h = hot[i].split(":");
			Fenlei item = new Fenlei();
			item.setFid(Integer.valueOf(h[0]));
			item.setF_name(h[1]);
			item.setCid(Integer.valueOf(h[2]));
			item.setC_name(h[3]);
			hList.add(item);
		}
		
	}


}
