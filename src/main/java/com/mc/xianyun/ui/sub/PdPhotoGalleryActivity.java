/*
 * Swipeable gallery of one product's photos, opened with the product's pid, the photo count and
 * the starting index as intent extras. initData must run before initView, because the page count
 * and the title depend on those extras. For each page, the pager adapter creates an ImageView on
 * demand and loads photo position + 1 of the product through the shared ImageLoader. The
 * page-change listener keeps now_position and the "n/total" title in step with the page shown.
 */
package com.mc.xianyun.ui.sub;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mc.xianyun.R;
import com.mc.xianyun.XYApplication;
import com.mc.xianyun.domain.UserInfo;
import com.mc.xianyun.ui.BaseActivity;
import com.mc.xianyun.utils.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.List;

public class PdPhotoGalleryActivity extends BaseActivity {
	Context mContext;
	UserInfo loginInfo;
	
	/**
	 * Holds pic_num layouts that only set the adapter's page count; instantiateItem builds its own
	 * ImageView for each page and does not use them.
	 */
	List<View> pageViews = new ArrayList<View>();
	ImageLoader imageLoader = ImageLoader.getInstance();
    TextView pageTitle;
	private ViewPager viewPager;
	MyPhotoAdapter adapter;

	int now_position;
	int pid, pic_num;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photo_gallery);
		initData();
		initView();
	}
	
	private void initData() {
		loginInfo = XYApplication.getInstance().getUserInfo();
		
		now_position = getIntent().getIntExtra("position", 0);
		pid = getIntent().getIntExtra("pid", 0);
		pic_num = getIntent().getIntExtra("pic_num", 0);
	}
	
	private void initView(){
		mContext = this;
		viewPager = (ViewPager) findViewById(R.id.photo_pages);
		pageTitle = (TextView) findViewById(R.id.page_title);
		setTitle();

		// The loader gets a default configuration here, before the pager instantiates any page and
		// requests an image.
		imageLoader.init(ImageLoaderConfiguration.createDefault(mContext));
		for(int j=0;j<pic_num;j++){
			LinearLayout layout = new LinearLayout(this);
			
			ViewGroup.LayoutParams ltp = new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
			ImageView imageView = new ImageView(this);
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			layout.addView(imageView, ltp);
			pageViews.add(layout);
		}

		adapter = new MyPhotoAdapter(pageViews);
		viewPager.setAdapter(adapter);
		viewPager.setCurrentItem(now_position);
		viewPager.setOnPageChangeListener(new PhotoPageChangeListener());
	}
	
	private void setTitle(){
    	// The position is shown one-based: with now_position 0 and pic_num 5, the counter reads
    	// (1/5).
    	pageTitle.setText("照片("+(now_position+1)+"/"+pic_num+")");
    }

	class MyPhotoAdapter extends PagerAdapter {
		List<View> views;
		/**
		 * Set by notifyDataSetChanged to the page count. The next that many getItemPosition calls
		 * return POSITION_NONE, so the pager rebuilds every page instead of reusing it.
		 */
		private int mChildCount = 0;

		public MyPhotoAdapter(List<View> view) {
			this.views = view;
		}

		public void notifyDataSetChanged() {
			mChildCount = getCount();
			super.notifyDataSetChanged();
		}

		public int getItemPosition(Object object) {
			if (mChildCount > 0) {
				mChildCount--;
				return POSITION_NONE;
			}

			return super.getItemPosition(object);
		}

		public int getCount() {
			return views.size();
		}

		public boolean isViewFromObject(View view, Object object) {
			// Each page object is the ImageView returned by instantiateItem, so identity
			// comparison matches a page to its view.
			return view == object;
		}

		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}

		@Override
		public Object instantiateItem(View container, int position) {
			ImageView iv = new ImageView(mContext);
			iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
			// Photo numbers are one-based: pager position 0 loads the product's photo 1.
			imageLoader.displayImage(Utils.getProductUrl(pid, position+1), iv, XYApplication.options);
			((ViewPager) container).addView(iv, 0);
			return iv;
		}

	}
	
	class PhotoPageChangeListener implements ViewPager.OnPageChangeListener {
		public void onPageScrollStateChanged(int state) {
		}

		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		public void onPageSelected(int position) {
			// Runs on every swipe, so the title counter always matches the visible photo.
			now_position = position;
			setTitle();
		}

	}
	
}
