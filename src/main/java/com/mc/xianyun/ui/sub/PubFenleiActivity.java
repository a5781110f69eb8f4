/*
 * Second step of the category picker. For the cid passed in, it reads a resource string of
 * "id:name" pairs separated by semicolons and lists them. On a tap it returns the chosen fid and
 * f_name to the caller with RESULT_OK and finishes.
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

public class PubFenleiActivity extends BaseActivity {
	Context mContext;
	ListView listView;
	SelectItemAdapter adapter;
	List<SelectItem> mList = new ArrayList<SelectItem>();

	int cid, fid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cate_select);
		initView();
	}

	private void initView() {
		mContext = this;

		listView = (ListView) findViewById(R.id.listView);

		// indexed directly by cid, so slot 0 is a filler
		int[] fenleiArray = { R.string.cate_1, R.string.cate_1, R.string.cate_2,
				R.string.cate_3, R.string.cate_4, R.string.cate_5,
				R.string.cate_6, R.string.cate_7, R.string.cate_8 };
		// Defaults to 1 when the extra is absent. The value must lie in 0 to 8 to index
		// fenleiArray.
		cid = getIntent().getIntExtra("cid", 1);
		String fenlei = getResources().getString(fenleiArray[cid]);
		// For example, a string "3:A;4:B" yields two items, with ids 3 and 4 named A and B. Each
		// pair needs a colon and a numeric id, or the parsing below throws.
		String[] arr = fenlei.split(";");
		for (int i = 0; i < arr.length; i++) {
			String[] obj = arr[i].split(":");
			SelectItem item = new SelectItem();
			item.setId(Integer.valueOf(obj[0]));
			item.setName(obj[1]);
			mList.add(item);
		}
		adapter = new SelectItemAdapter(mContext, mList);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// This intent is never started; it only carries the chosen values back through
				// setResult.
				Intent t = new Intent(mContext, PubCateActivity.class);
				t.putExtra("fid", mList.get(position).getId());
				t.putExtra("f_name", mList.get(position).getName());
				setResult(RESULT_OK, t);
				finish();
			}
		});
	}

	
}
