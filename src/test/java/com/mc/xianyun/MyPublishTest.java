/*
 * Tests MyPublishActivity, the signed-in user's own product list, against the test server. setUp
 * signs in one user. create publishes a product through the API, with auth appending the uid and
 * token. open builds the activity and waits for a given row count. deleteRow presses a row's
 * delete button and confirms the dialog. The tests page eleven products as ten plus one, delete
 * the newest, keep a row whose delete the server refuses, and show the no-more toast on a pull
 * after a failed first page.
 */
package com.mc.xianyun;

import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.mc.xianyun.domain.UserInfo;
import com.mc.xianyun.ui.sub.MyPublishActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The user's products, paging, delete after confirm. */
@RunWith(RobolectricTestRunner.class)
public class MyPublishTest {
	UserInfo me;

	@Before
	public void setUp() {
		TestSupport.startServer();
		me = TestSupport.signIn(1, "卖家");
	}

	/** A first page that fails (a stale sign-in) leaves nothing to page after. */
	@Test
	public void pullUpAfterAFailedFirstPage() {
		// A token the server rejects makes the first page request fail.
		XYApplication.getInstance().setToken("stale");
		MyPublishActivity a = Robolectric.buildActivity(MyPublishActivity.class).setup().get();
		// The loading dialog closing marks that the failed request has returned.
		TestSupport.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		ProductListTest.pullUp(a.findViewById(R.id.scroll_wrap));
		assertEquals(a.getString(R.string.no_more), ShadowToast.getTextOfLatestToast());
	}

	private String[] auth(String... kv) {
		// copyOf pads the pairs with four nulls, which are then filled in. For example, ("pid",
		// "7") becomes pid, 7, uid, the uid, token, the token. The token is read at call time.
		String[] all = java.util.Arrays.copyOf(kv, kv.length + 4);
		all[kv.length] = "uid";
		all[kv.length + 1] = String.valueOf(me.getUid());
		all[kv.length + 2] = "token";
		all[kv.length + 3] = XYApplication.getInstance().getToken();
		return all;
	}

	private int create(String title) throws Exception {
		return TestSupport.api("product/create", auth("title", title, "description", "九成新", "price", "10", "cid", "1", "fid", "1"))
				.getInt("pid");
	}

	private MyPublishActivity open(int rows) {
		MyPublishActivity a = Robolectric.buildActivity(MyPublishActivity.class).setup().get();
		ListView list = (ListView) a.findViewById(R.id.p_listview);
		// Waits until the adapter holds exactly the given number of rows, so callers get the
		// activity only after its first page has loaded.
		TestSupport.waitFor(() -> list.getAdapter().getCount() == rows);
		return a;
	}

	private void deleteRow(MyPublishActivity a, int row) {
		ListView list = (ListView) a.findViewById(R.id.p_listview);
		// The row is built fresh from the adapter, and clicking its delete button raises the
		// confirm dialog that the next lines accept.
		list.getAdapter().getView(row, null, list).findViewById(R.id.btn_delete).performClick();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	@Test
	public void pagesAndDeletes() throws Exception {
		for (int i = 1; i <= 11; i++)
			create("商品" + i);
		MyPublishActivity a = open(10);
		ListView list = (ListView) a.findViewById(R.id.p_listview);
		assertEquals("商品11", TestSupport.text(list.getAdapter().getView(0, null, list), R.id.tv_title));

		// pull up at the bottom: the next page after the last pid
		PullToRefreshScrollView wrap = (PullToRefreshScrollView) a.findViewById(R.id.scroll_wrap);
		// 100000 is past any content height, and the scroll view stops at its bottom.
		wrap.getRefreshableView().scrollTo(0, 100000);
		long t = SystemClock.uptimeMillis();
		// Down at 400, then move and up at 200, 10 ms apart, make a 200-pixel upward drag.
		int[] ys = { 400, 200, 200 };
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
		for (int i = 0; i < 3; i++)
			wrap.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, actions[i], 100, ys[i], 0));
		TestSupport.waitFor(() -> list.getAdapter().getCount() == 11);
		assertEquals("商品1", TestSupport.text(list.getAdapter().getView(10, null, list), R.id.tv_title));

		deleteRow(a, 0);
		TestSupport.waitFor(() -> list.getAdapter().getCount() == 10);
		// The server's first page, with last_pid 0, now starts at 商品10, which shows that the
		// delete reached the server and not only the screen.
		JSONObject mine = TestSupport.api("product/myList", auth("last_pid", "0"));
		assertEquals("商品10", mine.getJSONArray("list").getJSONObject(0).getString("title"));
	}

	@Test
	public void refusedDeleteKeepsTheRow() throws Exception {
		int pid = create("已在别处删除");
		MyPublishActivity a = open(1);
		// The product is deleted directly through the API, so the screen still shows a row that
		// the server no longer has.
		TestSupport.api("product/delete", auth("pid", String.valueOf(pid)));

		deleteRow(a, 0);
		TestSupport.waitForToast("商品不存在或已删除");
		assertEquals(1, ((ListView) a.findViewById(R.id.p_listview)).getAdapter().getCount());
	}
}
