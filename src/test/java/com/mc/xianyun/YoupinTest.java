package com.mc.xianyun;

import static com.mc.xianyun.TestSupport.click;
import static com.mc.xianyun.TestSupport.started;
import static com.mc.xianyun.TestSupport.text;
import static com.mc.xianyun.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ScrollView;

import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.mc.xianyun.domain.UserInfo;
import com.mc.xianyun.ui.CartActivity;
import com.mc.xianyun.ui.YouActivity;
import com.mc.xianyun.ui.YouDetailActivity;
import com.mc.xianyun.ui.YouListActivity;
import com.mc.xianyun.ui.sub.SearchBookActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The Youpin tab, its lists, the book search and the Youpin detail. */
@RunWith(RobolectricTestRunner.class)
public class YoupinTest {

	@Before
	public void setUp() {
		TestSupport.startServer();
	}

	@Test
	public void youTabOpensCategoriesAndBadgeFollowsCart() {
		UserInfo u = TestSupport.signIn(1, "优品");
		YouActivity a = Robolectric.buildActivity(YouActivity.class).setup().get();
		int[] ids = { R.id.iv_book, R.id.iv_phone, R.id.iv_shechi, R.id.iv_diamond };
		for (int i = 0; i < 4; i++) {
			click(a, ids[i]);
			// The four icons open the same list screen with cid 1 to 4 in icon order.
			assertOpened(a, YouListActivity.class, "cid", i + 1);
		}
		View cart = a.findViewById(R.id.cart_wrap);
		u.setCart_num(2);
		// The badge is not pushed; a poll picks up the new cart_num, so the test waits for it.
		waitFor(() -> cart.getVisibility() == View.VISIBLE && "2".equals(text(cart, R.id.cart_msg)));
		cart.performClick();
		assertEquals(CartActivity.class.getName(), started(a).getComponent().getClassName());
	}

	/** The Youpin list with the sub-category filter set and cleared, paging by sell_num. */
	@Test
	public void youListFiltersPagesAndOpensRows() {
		TestSupport.signIn(1, "优品");
		YouListActivity a = Robolectric.buildActivity(YouListActivity.class, new Intent().putExtra("cid", 1)).setup().get();
		AdapterView<?> list = a.findViewById(R.id.p_gridview), cates = a.findViewById(R.id.c_gridview);
		// The first page of cid 1 holds 10 items and the second adds 4, for 14.
		waitFor(() -> list.getCount() == 10);
		assertEquals("图书", text(a.getWindow().getDecorView(), R.id.tv_page_title));
		pullUp(a.findViewById(R.id.scroll_wrap));
		waitFor(() -> list.getCount() == 14);
		pullUp(a.findViewById(R.id.scroll_wrap)); // the last book sold none: nothing sells fewer
		// The next-page query asks for items that sold fewer than the last one shown, so after a
		// book that sold none the app answers with a toast and adds nothing.
		assertEquals("没有更多了", ShadowToast.getTextOfLatestToast());
		assertEquals(14, list.getCount());
		// Sub-category row 1 narrows the list to 3 items, the first being pid 5.
		cates.performItemClick(null, 1, 1);
		waitFor(() -> list.getCount() == 3);
		list.performItemClick(null, 0, 0);
		assertOpened(a, YouDetailActivity.class, "pid", 5);
		// Clicking the same sub-category again clears the filter, bringing back the first page of
		// 10 with pid 1 first.
		cates.performItemClick(null, 1, 1);
		waitFor(() -> list.getCount() == 10);
		list.performItemClick(null, 0, 0);
		assertOpened(a, YouDetailActivity.class, "pid", 1);
		click(a, R.id.search_wrap);
		assertEquals(SearchBookActivity.class.getName(), started(a).getComponent().getClassName());
	}

	/** The book search: type ISBN, a keyword of 2+ characters, paging; a row opens the Youpin detail. */
	@Test
	public void bookSearchByIsbnPagesAndOpensYoupinDetail() {
		SearchBookActivity a = Robolectric.buildActivity(SearchBookActivity.class).setup().get();
		click(a, R.id.type_wrap);
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_isbn).performClick();
		EditText kw = a.findViewById(R.id.et_keyword);
		assertEquals("ISBN", text(a.getWindow().getDecorView(), R.id.tv_type));
		assertEquals("输入ISBN号", kw.getHint().toString());
		// With fewer than two characters the search button is hidden.
		kw.setText("9");
		assertEquals(View.GONE, a.findViewById(R.id.btn_search).getVisibility());
		kw.setText("978");
		click(a, R.id.btn_search);
		AdapterView<?> list = a.findViewById(R.id.p_gridview);
		waitFor(() -> list.getCount() == 10);
		pullUp(a.findViewById(R.id.scroll_wrap));
		waitFor(() -> list.getCount() == 14);
		list.performItemClick(null, 0, 0);
		assertOpened(a, YouDetailActivity.class, "pid", 1);
	}

	/** The book search: a pull up while the search is loading, or after a book that sold none, loads nothing. */
	@Test
	public void bookSearchPagesOnlyAfterALoadedBookThatSold() {
		SearchBookActivity a = Robolectric.buildActivity(SearchBookActivity.class).setup().get();
		((EditText) a.findViewById(R.id.et_keyword)).setText("编译");
		click(a, R.id.btn_search);
		// The pull comes before the answer has arrived, so nothing is loaded yet and the no-more
		// toast shows.
		pullUp(a.findViewById(R.id.scroll_wrap));
		assertEquals("没有更多了", ShadowToast.getTextOfLatestToast());
		AdapterView<?> list = a.findViewById(R.id.p_gridview);
		waitFor(() -> list.getCount() == 1);
		// Resetting the toasts means the next assertion sees a new toast, not the earlier one.
		ShadowToast.reset();
		pullUp(a.findViewById(R.id.scroll_wrap));
		assertEquals("没有更多了", ShadowToast.getTextOfLatestToast());
		// No loading dialog is left showing after the refused pull.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	/** The Youpin tab and list: with no user saved the cart polls go on (and see a later one); they stop with their screens. */
	@Test
	public void cartPollsOutliveNoUserAndStopWithTheScreen() throws Exception {
		// Threads are counted before any screen starts, so the check at the end ignores timers
		// from other tests.
		long before = timers();
		ActivityController<YouActivity> you = Robolectric.buildActivity(YouActivity.class).setup();
		ActivityController<YouListActivity> list = Robolectric.buildActivity(YouListActivity.class).setup();
		// A real sleep lets the Timer threads run their polls while no user is saved.
		Thread.sleep(300); // each poll has run with no user
		UserInfo u = new UserInfo();
		u.setCart_num(2);
		XYApplication.getInstance().setUserInfo(u);
		for (Activity a : new Activity[] { you.get(), list.get() }) {
			View cart = a.findViewById(R.id.cart_wrap);
			waitFor(() -> cart.getVisibility() == View.VISIBLE && "2".equals(text(cart, R.id.cart_msg)));
		}
		you.destroy();
		list.destroy();
		// The count returns to the baseline only once both screens' timers are cancelled.
		waitFor(() -> timers() == before);
	}

	static long timers() {
		// java.util.Timer names its threads "Timer-" followed by a number, so this counts every
		// live Timer.
		return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith("Timer-")).count();
	}

	/** The Youpin detail: content and params, collect and uncollect, add to cart, QQ without the app, cart shortcut. */
	@Test
	public void youDetailCollectsAddsToCartAndChats() {
		TestSupport.signIn(1, "优品");
		YouDetailActivity a = Robolectric.buildActivity(YouDetailActivity.class, new Intent().putExtra("pid", 1)).setup().get();
		View v = a.getWindow().getDecorView();
		waitFor(() -> "高等数学（第七版）上册".equals(text(v, R.id.tv_title)));
		assertEquals("ISBN：9787040396638", text(v, R.id.tv_param_one));
		assertEquals(3, ((AdapterView<?>) a.findViewById(R.id.c_listView)).getCount());
		int n = Integer.parseInt(text(v, R.id.tv_collect_num));
		click(a, R.id.collect_wrap);
		// The collect count on screen goes up by one, then back down after the second click.
		waitFor(() -> text(v, R.id.tv_collect_num).equals("" + (n + 1)));
		click(a, R.id.collect_wrap);
		waitFor(() -> text(v, R.id.tv_collect_num).equals("" + n));
		click(a, R.id.btn_cart);
		waitFor(() -> "已在购物车".equals(text(v, R.id.btn_cart)));
		// Once the item is in the cart the button shows 已在购物车, no longer reacts to clicks, and the
		// badge shows 1.
		assertFalse(a.findViewById(R.id.btn_cart).isClickable());
		assertEquals("1", text(v, R.id.cart_msg));
		click(a, R.id.cart_wrap);
		assertEquals(CartActivity.class.getName(), started(a).getComponent().getClassName());
		// With activity checking on, Robolectric throws for an intent that no installed activity
		// handles, so the QQ chat fails and the no_qq toast shows.
		shadowOf(a.getApplication()).checkActivities(true);
		click(a, R.id.btn_chat);
		assertEquals(a.getString(R.string.no_qq), ShadowToast.getTextOfLatestToast());
	}

	static void assertOpened(Activity a, Class<?> c, String key, int value) {
		Intent t = started(a);
		assertEquals(c.getName(), t.getComponent().getClassName());
		// A missing extra reads as 0, which fails against the positive ids used here.
		assertEquals(value, t.getIntExtra(key, 0));
	}

	/** Drags the scroll view up from its bottom, as a user pulls for the next page. */
	static void pullUp(PullToRefreshScrollView p) {
		ScrollView sv = p.getRefreshableView();
		// Scrolling to the child's height puts the view at its bottom, which the refresh view
		// needs before a pull up counts.
		sv.scrollTo(0, sv.getChildAt(0).getHeight());
		long t = SystemClock.uptimeMillis();
		// A down at y 400, a move to 100 and an up at 100 drag 300 pixels upward, all with the
		// same timestamp.
		int[] ys = { 400, 100, 100 };
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
		for (int i = 0; i < 3; i++) {
			p.dispatchTouchEvent(MotionEvent.obtain(t, t, actions[i], 100, ys[i], 0));
		}
	}
}
