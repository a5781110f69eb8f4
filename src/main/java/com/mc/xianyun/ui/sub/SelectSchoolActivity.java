/*
 * Shows a pull-to-refresh list of schools fetched from the server and returns the user's pick to
 * the calling activity through setResult. The school list is requested with the parent "id" extra
 * this screen was opened with. A school whose area_num is 1 is returned at once. Any other school
 * opens SelectAreaActivity for a result. onActivityResult then merges the remembered school_name
 * and school_id with the chosen area and returns both. The intents passed to setResult only carry
 * extras back to the caller; the classes named in them are not started here.
 */
package com.mc.xianyun.ui.sub;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.util.Log;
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

public class SelectSchoolActivity extends BaseActivity {
    PullToRefreshListView listView;
    Context mContext;
    ProgressDialog pd;
    TextView tvPageTitle;
    SelectItemAdapter adapter;
    List<SelectItem> mList = new ArrayList<>();
    /**
     * Parent id read from the "id" extra, 0 when absent, and sent as the "id" request parameter on
     * every load.
     */
    int id = 0;
    /**
     * school_name and school_id hold the tapped school while SelectAreaActivity is open, so
     * onActivityResult can return them with the area.
     */
    String school_name;
    int school_id = 0;
    private static final int SELECT_FINISH = 1001;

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
        tvPageTitle.setText(getResources().getString(R.string.select_school));
        id = getIntent().getIntExtra("id", 0);
        listView = (PullToRefreshListView) findViewById(R.id.listView);
        adapter = new SelectItemAdapter(mContext, mList);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The refreshable list counts its header row in the position, so position - 1
                // indexes mList; tapping the first school gives position 1 and index 0.
                if(mList.get(position - 1).getArea_num() == 1){
                    Intent mIntent = new Intent(mContext, SelectCityActivity.class);
                    mIntent.putExtra("school_id", mList.get(position - 1).getId());
                    mIntent.putExtra("school_name", mList.get(position - 1).getName());
                    // With no area step, the school's own id is returned as area_id and area_name
                    // is empty, so the caller gets the same four extras on both paths.
                    mIntent.putExtra("area_id", mList.get(position - 1).getId());
                    mIntent.putExtra("area_name", "");
                    SelectSchoolActivity.this.setResult(RESULT_OK, mIntent);
                    finish();
                }else{
                    school_name = mList.get(position - 1).getName();
                    school_id = mList.get(position - 1).getId();
                    Intent areaIntent = new Intent(mContext, SelectAreaActivity.class);
                    areaIntent.putExtra("id", mList.get(position - 1).getId());
                    // SELECT_FINISH tags this request so onActivityResult can recognise the area
                    // result.
                    startActivityForResult(areaIntent, SELECT_FINISH);
                }

            }
        });
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // Stamps the refresh header with the current date and time, in abbreviated form,
                // before reloading.
                String label = DateUtils.formatDateTime(getApplicationContext(),
                        System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME
                                | DateUtils.FORMAT_SHOW_DATE
                                | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                initData();
            }
        });
    }

    private void initData() {
        RequestParams params = new RequestParams();
        params.put("type", "school");
        params.put("id", String.valueOf(id));
        HttpRequest.schoolList(mContext, params, new AbstractHttpRequestCallBack<List<SelectItem>>(mContext) {
            @Override
            public void onSuccess(List<SelectItem> list) {
                // The list is replaced rather than appended, so each refresh shows only the latest
                // server result.
                mList.clear();
                // Stops the refresh spinner; the failure path does the same so the header never
                // stays in its loading state.
                listView.onRefreshComplete();
                mList.addAll(list);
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
        // A cancelled area pick (any result other than RESULT_OK) leaves this screen open for
        // another choice.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case SELECT_FINISH:
                    Intent mIntent = new Intent(mContext, SelectProvinceActivity.class);
                    mIntent.putExtra("school_id", school_id);
                    mIntent.putExtra("school_name", school_name);
                    // area_id defaults to 0 if the area screen did not supply it.
                    mIntent.putExtra("area_id", data.getIntExtra("area_id", 0));
                    Log.e("xy", "area+id2="+data.getIntExtra("area_id", 0));
                    mIntent.putExtra("area_name", data.getStringExtra("area_name"));
                    SelectSchoolActivity.this.setResult(RESULT_OK, mIntent);
                    finish();
                    break;
            }
        }
    }
}
