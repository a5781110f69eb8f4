/*
 * Exercises HomeActivity against the test server. A seller in an area of its own publishes twelve
 * products. The feed must show pages of ten, newest first, then a second page of two, then a
 * no-more toast on the third pull, and a refresh must start again at the newest product. The
 * area's settings must show or hide the partner row and the advert image and set the team flag.
 * Rows, category cells and the search bar must start their screens. Helpers create products
 * through the API, read a row's content text and fake an upward drag.
 */
package com.mc.xianyun;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.ScrollView;

import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.mc.xianyun.domain.UserInfo;
import com.mc.xianyun.ui.HomeActivity;
import com.mc.xianyun.ui.ProductDetailActivity;
import com.mc.xianyun.ui.ProductListActivity;
import com.mc.xianyun.ui.SearchActivity;
import com.mc.xianyun.ui.sub.PageActivity;
import com.mc.xianyun.ui.sub.WebViewActivity;
import com.mc.xianyun.widget.CacheHelper;

import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The home feed, its paging, the area's settings and where its parts lead. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

	@Before
	public void setUp() {
		TestSupport.startServer();
	}

	@Test
	public void feedPagesReloadsAndOpensScreens() throws Exception {
		// an area of its own, so products other runs create keep out of its pages
		UserInfo me = TestSupport.signIn(50000 + (int) (System.nanoTime() / 1000 % 40000), "卖家");
		for (int i = 1; i <= 12; i++)
			create(me, "d" + i);
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		ListView list = (ListView) home.findViewById(R.id.listView);
		// The first page holds ten rows, and the newest product comes first, so d12 heads it.
		TestSupport.waitFor(() -> list.getCount() == 10);
		assertEquals("d12", row(list, 0));

		pullUp(home);
		TestSupport.waitFor(() -> list.getCount() == 12);
		// The first page ended at d3 in row 9, and the second page appended d2 and d1 as rows 10
		// and 11.
		assertEquals("d3 d2 d1", row(list, 9) + " " + row(list, 10) + " " + row(list, 11));
		pullUp(home);
		TestSupport.waitForToast(home.getString(R.string.no_more));
		// The empty third page only raises the toast and leaves all twelve rows in place.
		assertEquals(12, list.getCount());

		int pid = create(me, "d13");
		((PullToRefreshScrollView) home.findViewById(R.id.scroll_wrap)).setRefreshing();
		TestSupport.waitFor(() -> "d13".equals(row(list, 0)));
		// A refresh replaces the rows with a new first page, d13 down to d4, instead of appending,
		// so the count returns to ten.
		assertEquals(10, list.getCount());

		list.performItemClick(null, 0, 0);
		Intent detail = TestSupport.started(home);
		assertEquals(ProductDetailActivity.class.getName() + " " + pid, detail.getComponent().getClassName() + " " + detail.getIntExtra("pid", 0));
		((GridView) home.findViewById(R.id.c_gridview)).performItemClick(null, 2, 2);
		Intent cate = TestSupport.started(home);
		assertEquals(ProductListActivity.class.getName(), cate.getComponent().getClassName());
		assertEquals("3 交通工具", cate.getIntExtra("cid", 0) + " " + cate.getStringExtra("c_name"));
		TestSupport.click(home, R.id.search_wrap);
		assertEquals(SearchActivity.class.getName(), TestSupport.started(home).getComponent().getClassName());
	}

	@Test
	public void areaSettingsShowOrHideRows() {
		UserInfo me = TestSupport.signIn(1001, "东区"); // not open, advert, no team
		me.setNoti_num(9); // stale: the feed brings the server's user
		XYApplication.getInstance().setUserInfo(me);
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		TestSupport.waitFor(() -> home.findViewById(R.id.partner_wrap).getVisibility() == View.VISIBLE);
		assertEquals(View.VISIBLE, home.findViewById(R.id.iv_jimai).getVisibility());
		assertEquals(0, CacheHelper.getInstance().getIs_team());
		assertEquals(0, XYApplication.getInstance().getUserInfo().getNoti_num());
		TestSupport.click(home, R.id.btn_partner);
		Intent web = TestSupport.started(home);
		assertEquals(WebViewActivity.class.getName() + " 招募校园合伙人", web.getComponent().getClassName() + " " + web.getStringExtra("title"));
		TestSupport.click(home, R.id.iv_jimai);
		Intent page = TestSupport.started(home);
		assertEquals(PageActivity.class.getName() + " 1", page.getComponent().getClassName() + " " + page.getIntExtra("type", 0));

		UserInfo visitor = new UserInfo(); // picked a school, not signed in
		visitor.setArea_id(2001); // open, no advert, team
		XYApplication.getInstance().setUserInfo(visitor);
		HomeActivity other = Robolectric.buildActivity(HomeActivity.class).setup().get();
		// The team flag turning 1 marks that area 2001's settings have been applied, and only then
		// are both rows checked for GONE.
		TestSupport.waitFor(() -> CacheHelper.getInstance().getIs_team() == 1);
		assertEquals(View.GONE, other.findViewById(R.id.partner_wrap).getVisibility());
		assertEquals(View.GONE, other.findViewById(R.id.iv_jimai).getVisibility());
	}

	/** A pull up before the first page has come has no last product to page after. */
	@Test
	public void pullUpBeforeTheFirstPage() {
		TestSupport.signIn(1001, "东区");
		// The activity is built with create() alone rather than setup(), so the pull comes before
		// any page has been shown.
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).create().get();
		ProductListTest.pullUp(home.findViewById(R.id.scroll_wrap));
		assertEquals(home.getString(R.string.no_more), ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Publishes one product for the signed-in user with a fixed title and price and returns the
	 * new pid. The description is what the feed row shows.
	 */
	private static int create(UserInfo me, String description) throws Exception {
		return TestSupport.api("product/create", "uid", String.valueOf(me.getUid()), "token", XYApplication.getInstance().getToken(),
				"title", "t", "price", "10", "description", description).getInt("pid");
	}

	private static String row(ListView list, int i) {
		// Builds row i fresh from the adapter, so rows that are not laid out on screen can still
		// be read, and returns its content text.
		return TestSupport.text(list.getAdapter().getView(i, null, list), R.id.tv_content);
	}

	/** Drags the feed up while it shows its bottom. */
	private static void pullUp(HomeActivity home) {
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS); // lay the new rows out
		PullToRefreshScrollView wrap = (PullToRefreshScrollView) home.findViewById(R.id.scroll_wrap);
		ScrollView scroll = wrap.getRefreshableView();
		// Scrolling by the child's full height leaves the scroll view at its bottom, which is
		// where an upward drag pulls for the next page.
		scroll.scrollTo(0, scroll.getChildAt(0).getHeight());
		long t = SystemClock.uptimeMillis();
		// Down at y 300, then move and up at y 100, all with one timestamp, make a 200-pixel
		// upward drag.
		for (int[] e : new int[][] { { MotionEvent.ACTION_DOWN, 300 }, { MotionEvent.ACTION_MOVE, 100 }, { MotionEvent.ACTION_UP, 100 } })
			wrap.dispatchTouchEvent(MotionEvent.obtain(t, t, e[0], 50, e[1], 0));
	}
}
