/*
 * Shows a list of page items fetched from the server for the type given in the caller's "type"
 * extra. The type picks the screen title and is sent as a request parameter. Every load replaces
 * mList with the full response, whether it is the first load or a pull-to-refresh, so there is no
 * paging. Before reloading, the refresh listener writes the current date and time into the
 * header's last-updated label.
 */
package com.mc.xianyun.ui.sub;

import android.content.Context;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.RequestParams;
import com.mc.xianyun.R;
import com.mc.xianyun.adapter.PageItemAdapter;
import com.mc.xianyun.domain.PageItem;
import com.mc.xianyun.http.AbstractHttpRequestCallBack;
import com.mc.xianyun.http.HttpRequest;
import com.mc.xianyun.ui.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class PageActivity extends BaseActivity{
    PullToRefreshListView listView;
    TextView tvPageTitle;

    List<PageItem> mList = new ArrayList<PageItem>();
    PageItemAdapter adapter;

    Context mContext;
    int type = 0;// 1/集买,2/组团

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_page);
        initView();
        initData();
    }

    private void initView() {
        mContext = this;
        // When the extra is missing, type is 0, which takes the else-branch title like any value
        // other than 1.
        type = getIntent().getIntExtra("type", 0);

        tvPageTitle = (TextView) findViewById(R.id.tv_page_title);
        if(type == 1){
            tvPageTitle.setText(getResources().getString(R.string.page_title_jimai));
        }else{
            tvPageTitle.setText(getResources().getString(R.string.page_title_team));
        }

        listView = (PullToRefreshListView) findViewById(R.id.listView);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // Formats the current time with its date, time and abbreviated names according to
                // the device locale; this text becomes the header's last-updated label.
                String label = DateUtils.formatDateTime(
                        getApplicationContext(),
                        System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME
                                | DateUtils.FORMAT_SHOW_DATE
                                | DateUtils.FORMAT_ABBREV_ALL);

                // Update the LastUpdatedLabel
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
                        label);

                initData();
            }
        });

        adapter = new PageItemAdapter(mContext, mList);
        listView.setAdapter(adapter);
    }

    private void initData() {
        RequestParams params = new RequestParams();
        params.put("type", String.valueOf(type));
        HttpRequest.getPageList(mContext, params, "http://xianyun.example/index.php?r=setting/page", new AbstractHttpRequestCallBack<List<PageItem>>(mContext) {
            @Override
            public void onSuccess(List<PageItem> pageItems) {
                // Clearing first makes each response a full replacement, so refreshing twice does
                // not duplicate rows.
                mList.clear();
                mList.addAll(pageItems);
                adapter.notifyDataSetChanged();
                listView.onRefreshComplete();
            }

            @Override
            public void onFailure(String errMsg) {
                // The base callback's failure handling runs first; then the refresh header is
                // closed so it does not keep spinning.
                super.onFailure(errMsg);
                listView.onRefreshComplete();
            }
        });
    }
}
