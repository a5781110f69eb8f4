/*
 * Tests ProductListActivity, SearchActivity and SearchResultActivity with products published in
 * the same test, reusing helpers from ProductDetailTest. Titles carry a nanoTime tag, so the
 * products of one run can be picked out from earlier data. Lists are expected newest first, ten to
 * a page, and pullUp simulates the drag that asks for the next page. The category test also covers
 * the title popup, which reloads only when a different sub-category is chosen.
 */
package com.mc.xianyun;

import static com.mc.xianyun.ProductDetailTest.icon;
import static com.mc.xianyun.ProductDetailTest.item;
import static com.mc.xianyun.ProductDetailTest.next;
import static com.mc.xianyun.ProductDetailTest.product;
import static com.mc.xianyun.ProductDetailTest.t;
import static com.mc.xianyun.TestSupport.click;
import static com.mc.xianyun.TestSupport.signIn;
import static com.mc.xianyun.TestSupport.text;
import static com.mc.xianyun.TestSupport.waitFor;
import static com.mc.xianyun.TestSupport.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.mc.xianyun.ui.ProductDetailActivity;
import com.mc.xianyun.ui.ProductListActivity;
import com.mc.xianyun.ui.SearchActivity;
import com.mc.xianyun.ui.SearchResultActivity;
import com.mc.xianyun.ui.YouListActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The category list and search, against the backend stand-in (area 2002). */
@RunWith(RobolectricTestRunner.class)
public class ProductListTest {

	/**
	 * Runs before every test, so each test starts with the server up.
	 */
	@Before
	public void setUp() {
		TestSupport.startServer();
	}

	/** The category's products; the title popup narrows to a sub-category (a reload only on a change); pull up pages. */
	@Test
	public void categoryListNarrowsToSubCategoryAndPages() {
		signIn(2002, "分类卖家");
		// nanoTime makes the tag unique, so only this run's products match the checks below.
		String tag = "票" + System.nanoTime();
		// Eleven products with fid 72 and, last, one with fid 71, all in cid 8; the first pid is
		// kept for the final check.
		int first = product(tag + "服0", 8, 72);
		for (int i = 1; i <= 10; i++)
			product(tag + "服" + i, 8, 72);
		product(tag + "券", 8, 71);
		ProductListActivity a = Robolectric.buildActivity(ProductListActivity.class,
				new Intent().putExtra("cid", 8).putExtra("c_name", "其他")).setup().get();
		AdapterView<?> grid = a.findViewById(R.id.p_gridview);
		// The first page holds 10 products, newest first, so the fid 71 product published last is
		// row 0.
		waitFor(() -> grid.getCount() == 10 && (tag + "券").equals(row(grid, 0)));
		assertEquals("其他", t(a, R.id.tv_page_title));

		click(a, R.id.tv_page_title);
		// The title tap opens a popup whose list offers the sub-categories; it has 4 entries here.
		ListView cates = shadowOf(a.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.order_listview);
		assertEquals(4, cates.getCount());
		// Choosing position 2 shows the loading dialog, retitles the page and reloads with only
		// fid 72.
		cates.performItemClick(null, 2, 2);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertEquals("服务", t(a, R.id.tv_page_title));
		// The newest fid 72 product leads, and the page still holds 10 of the 11.
		waitFor(() -> (tag + "服10").equals(row(grid, 0)));
		assertEquals(10, grid.getCount());

		click(a, R.id.tv_page_title);
		// Choosing the same entry again shows no loading dialog, so there is no reload.
		cates.performItemClick(null, 2, 2);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		// Pulling up asks for the next page, which adds the oldest fid 72 product as row 10.
		pullUp(a.findViewById(R.id.scroll_wrap));
		waitFor(() -> grid.getCount() > 10);
		assertEquals(tag + "服0", row(grid, 10));
		grid.performItemClick(null, 10, 10);
		// Opening row 10 passes that product's pid to the detail screen.
		assertEquals(first, next(a, ProductDetailActivity.class).getIntExtra("pid", 0));
	}

	/** Search: categories and hot categories open the lists; a keyword needs two characters, is searched and paged. */
	@Test
	public void searchOpensListsAndFindsByKeyword() {
		SearchActivity s = Robolectric.buildActivity(SearchActivity.class).setup().get();
		ListView cates = s.findViewById(R.id.cate_listview);
		// Eight categories; row 2 shows the category name and its sub-category names with their
		// icon.
		assertEquals(8, cates.getCount());
		View traffic = item(cates, 2);
		assertEquals("交通工具 自行车/电动车/滑板/其他", text(traffic, R.id.tv_c_name) + " " + text(traffic, R.id.tv_f_name));
		assertEquals(R.drawable.icon_cate_traffic, icon(traffic.findViewById(R.id.iv_cate)));
		// Position 3 opens the list for cid 4.
		cates.performItemClick(null, 3, 3);
		Intent list = next(s, ProductListActivity.class);
		assertEquals("4 图书", list.getIntExtra("cid", 0) + " " + list.getStringExtra("c_name"));

		AdapterView<?> hot = s.findViewById(R.id.hot_gridview);
		// Hot entry 0 opens YouListActivity with cid 1, while entry 2 opens ProductListActivity
		// with both cid and fid.
		hot.performItemClick(null, 0, 0);
		assertEquals(1, next(s, YouListActivity.class).getIntExtra("cid", 0));
		hot.performItemClick(null, 2, 2);
		list = next(s, ProductListActivity.class);
		assertEquals("3 交通工具 21 自行车", list.getIntExtra("cid", 0) + " " + list.getStringExtra("c_name") + " "
				+ list.getIntExtra("fid", 0) + " " + list.getStringExtra("f_name"));

		click(s, R.id.tv_keyword);
		// The intent sent to SearchResultActivity is kept and used to build it below.
		Intent search = next(s, SearchResultActivity.class);

		signIn(2002, "搜索卖家");
		String kw = "搜" + System.nanoTime();
		// Eleven matching products, numbered 0 to 10.
		for (int i = 0; i <= 10; i++)
			product(kw + "号" + i, 4, 31);
		SearchResultActivity a = Robolectric.buildActivity(SearchResultActivity.class, search).setup().get();
		EditText et = a.findViewById(R.id.et_keyword);
		et.setText("搜");
		// A one-character keyword hides the search button; a click on it still gives the length
		// toast.
		assertEquals(View.GONE, a.findViewById(R.id.btn_search).getVisibility());
		click(a, R.id.btn_search);
		assertEquals("关键词至少两个字", ShadowToast.getTextOfLatestToast());
		// A keyword that matches nothing gives the empty result toast.
		et.setText(kw + "无");
		click(a, R.id.btn_search);
		waitForToast("没有找到相关结果");
		et.setText(kw);
		click(a, R.id.btn_search);
		AdapterView<?> grid = a.findViewById(R.id.p_gridview);
		waitFor(() -> grid.getCount() == 10);
		// Newest first, so product 10 leads the first page of 10.
		assertEquals(kw + "号10", row(grid, 0));
		pullUp(a.findViewById(R.id.scroll_wrap));
		// The second page holds the one remaining product, 0.
		waitFor(() -> grid.getCount() == 11);
		assertEquals(kw + "号0", row(grid, 10));
		// A third pull finds nothing more, and the count stays 11.
		pullUp(a.findViewById(R.id.scroll_wrap));
		waitForToast("没有更多了");
		assertEquals(11, grid.getCount());
	}

	/** The category list: a pull up before the first page has come has no last product to page after. */
	@Test
	public void pullUpBeforeTheFirstPage() {
		ProductListActivity a = Robolectric.buildActivity(ProductListActivity.class,
				new Intent().putExtra("cid", 8).putExtra("c_name", "其他")).create().get();
		pullUp(a.findViewById(R.id.scroll_wrap));
		assertEquals("没有更多了", ShadowToast.getTextOfLatestToast());
	}

	static String row(AdapterView<?> grid, int i) {
		// A row's title, read from a freshly built view for position i.
		return text(item(grid, i), R.id.tv_title);
	}

	/** Scrolls to the bottom, then drags upwards on the pull-to-refresh view. */
	static void pullUp(View ptr) {
		((PullToRefreshBase<?>) ptr).getRefreshableView().scrollTo(0, 1 << 20);
		// Scrolls the inner view to a large offset first, so it is at its end; t is used as the
		// down time and as the base for each event time.
		long t = SystemClock.uptimeMillis();
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
		// Touches down at y 300, then moves and lifts at y 100, one millisecond apart: a 200-pixel
		// upward drag.
		for (int i = 0; i < 3; i++)
			ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + i, actions[i], 50, i == 0 ? 300 : 100, 0));
	}
}
