/*
 * First step of a two-level category picker. It lists the top-level categories from a string
 * array, opens PubFenleiActivity for the tapped category, and waits for the sub-category choice.
 * When that returns RESULT_OK, the chosen sub-category (fid, f_name) is combined with the
 * remembered category (cid, c_name) into one result and this screen finishes. The caller therefore
 * receives both levels at once.
 */
package com.mc.xianyun.ui.sub;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.mc.xianyun.R;
import com.mc.xianyun.adapter.SelectItemAdapter;
import com.mc.xianyun.domain.SelectItem;
import com.mc.xianyun.ui.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class PubCateActivity extends BaseActivity {
	Context mContext;
	ListView listView;
	SelectItemAdapter adapter;
	List<SelectItem> mList = new ArrayList<SelectItem>();
	int cid;
	String c_name;
	private static final int SELECT_FINISH = 1001;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cate_select);
		initView();
	}

	private void initView() {
		mContext = this;

		listView = (ListView) findViewById(R.id.listView);
		String[] prov = getResources().getStringArray(R.array.array_cate);
		// Ids are one-based: array entry i gets id i + 1, so the first category has cid 1, which
		// PubFenleiActivity uses as an array index.
		for (int i = 0; i < prov.length; i++) {
			SelectItem item = new SelectItem();
			item.setId(i+1);
			item.setName(prov[i]);
			mList.add(item);
		}
		adapter = new SelectItemAdapter(mContext, mList);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent t = new Intent(mContext, PubFenleiActivity.class);
				// Kept in fields because onActivityResult needs them after the child screen
				// returns.
				cid = mList.get(position).getId();
				c_name = mList.get(position).getName();
				t.putExtra("cid", cid);
				t.putExtra("c_name", c_name);
				startActivityForResult(t, SELECT_FINISH);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Leaving the sub-category list without a choice does not return RESULT_OK, so this list
		// stays open for another pick.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case SELECT_FINISH:
				Intent mIntent = new Intent();
				mIntent.putExtra("fid", data.getIntExtra("fid", 0));
				mIntent.putExtra("f_name", data.getStringExtra("f_name"));
				mIntent.putExtra("cid", cid);
				mIntent.putExtra("c_name", c_name);
				setResult(RESULT_OK, mIntent);
				finish();
				break;
			}
		}
	}

}
