/*
 * Two-tab screen of collected entries, with a ViewPager holding CollectProFragment at page 0 and
 * CollectYouFragment at page 1. Tapping a tab header moves the pager to that page. The page change
 * listener then swaps the white and main colors of the two headers and, on page 1, calls
 * coYou.activityClick. currIndex records the last page selected.
 */
package com.mc.xianyun.ui.sub;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mc.xianyun.R;
import com.mc.xianyun.adapter.MyFragmentPagerAdapter;
import com.mc.xianyun.fragment.CollectProFragment;
import com.mc.xianyun.fragment.CollectYouFragment;
import com.mc.xianyun.ui.BaseActivity;

import java.util.ArrayList;

public class MyCollectActivity extends BaseActivity {
	Context mContext;
	RelativeLayout proWrap;
	RelativeLayout youWrap;
	ViewPager mPager;
	int currIndex;
	ArrayList<Fragment> fragmentsList;
	CollectProFragment coProduct;
	CollectYouFragment coYou;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_collect);
		initView();
	}

	private void initView() {
		mContext = this;

		proWrap = (RelativeLayout) findViewById(R.id.product_wrap);
		youWrap = (RelativeLayout) findViewById(R.id.you_wrap);
		// Each listener's index must equal the page index of its fragment in fragmentsList.
		proWrap.setOnClickListener(new MyOnClickListener(0));
		youWrap.setOnClickListener(new MyOnClickListener(1));

		mPager = (ViewPager) findViewById(R.id.viewPager);

		fragmentsList = new ArrayList<Fragment>();
		coProduct = new CollectProFragment();
		coYou = new CollectYouFragment();

		// The order of adding sets the page index: products are page 0 and the other collection is
		// page 1.
		fragmentsList.add(coProduct);
		fragmentsList.add(coYou);

		mPager.setOnPageChangeListener(new MyOnPageChangeListener());
		mPager.setAdapter(new MyFragmentPagerAdapter(
				getSupportFragmentManager(), fragmentsList));
		// Page 0 is already current, so no onPageSelected is reported here; the headers start with
		// the colors set in the layout.
		mPager.setCurrentItem(0);

	}

	public class MyOnClickListener implements OnClickListener {
		private int index = 0;

		public MyOnClickListener(int i) {
			index = i;
		}

		@Override
		public void onClick(View v) {
			mPager.setCurrentItem(index);
			// Tapping tab 1 calls activityClick directly; coming from page 0, the page change also
			// calls it, so it runs twice for that tap.
			if (index==1) {
				coYou.activityClick();
			}
		}
	}

	public class MyOnPageChangeListener implements OnPageChangeListener {

		@Override
		public void onPageSelected(int index) {
			switch (index) {
			case 0:
				proWrap.setBackgroundColor(getResources().getColor(
						R.color.white));
				((TextView) proWrap.getChildAt(0)).setTextColor(getResources()
						.getColor(R.color.main));
				youWrap.setBackgroundColor(getResources()
						.getColor(R.color.main));
				((TextView) youWrap.getChildAt(0)).setTextColor(getResources()
						.getColor(R.color.white));
				break;
			case 1:
				proWrap.setBackgroundColor(getResources()
						.getColor(R.color.main));
				((TextView) proWrap.getChildAt(0)).setTextColor(getResources()
						.getColor(R.color.white));
				youWrap.setBackgroundColor(getResources().getColor(
						R.color.white));
				((TextView) youWrap.getChildAt(0)).setTextColor(getResources()
						.getColor(R.color.main));
				// Selecting page 1 by swiping also reaches activityClick, not only a tap on the
				// header.
				coYou.activityClick();
				break;
			}
			currIndex = index;
		}

		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}
	}
}
