/*
 * Drives PageActivity and WebViewActivity under Robolectric, with TestSupport.startServer run
 * before each test. The page test stores a user with area_id 1 and opens the activity for type 1
 * and then type 2. It waits for the asynchronously loaded rows and reduces them through kinds to a
 * short signature. kinds also checks that each row shows either its text or its picture, never
 * both. The web test checks that the title and url extras reach the title bar and the WebView, and
 * that the back control finishes the activity.
 */
package com.mc.xianyun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.mc.xianyun.domain.UserInfo;
import com.mc.xianyun.ui.sub.PageActivity;
import com.mc.xianyun.ui.sub.WebViewActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** PageActivity and WebViewActivity. */
@RunWith(RobolectricTestRunner.class)
public class PageTest {

	/**
	 * Runs before every test, so each test starts with the server already answering.
	 */
	@Before
	public void setUp() {
		TestSupport.startServer();
	}

	@Test
	public void pageShowsTextOrPictureRowsAndReloads() {
		// The user must be stored on XYApplication before the activity is built, because setup()
		// creates and resumes it, and loading starts then.
		UserInfo u = new UserInfo();
		u.setArea_id(1);
		XYApplication.getInstance().setUserInfo(u);
		PageActivity jimai = Robolectric.buildActivity(PageActivity.class, new Intent().putExtra("type", 1)).setup().get();
		assertEquals(jimai.getString(R.string.page_title_jimai), TestSupport.text(jimai.getWindow().getDecorView(), R.id.tv_page_title));
		PullToRefreshListView pull = (PullToRefreshListView) jimai.findViewById(R.id.listView);
		ListView list = pull.getRefreshableView();
		// waitFor polls, because the rows come from a background request and are not there when
		// setup() returns.
		TestSupport.waitFor(() -> list.getCount() == 4); // the pull header and three rows
		// A row shows text or a picture, as kinds reports: the first row here is a picture, and
		// the other two are identified by the first three characters of their text.
		assertEquals("picture|毕业季|时间：", kinds(list));
		// setRefreshing starts a reload through the pull header; the wait ends once the refresh
		// has completed.
		pull.setRefreshing();
		TestSupport.waitFor(() -> !pull.isRefreshing());
		// The count is still 4 after the reload, so a reload replaces the rows instead of
		// appending to them.
		assertEquals(4, list.getCount());

		PageActivity team = Robolectric.buildActivity(PageActivity.class, new Intent().putExtra("type", 2)).setup().get();
		assertEquals(team.getString(R.string.page_title_team), TestSupport.text(team.getWindow().getDecorView(), R.id.tv_page_title));
		ListView teamList = ((PullToRefreshListView) team.findViewById(R.id.listView)).getRefreshableView();
		// Type 2 gives the header plus two rows, so the expected count is 3.
		TestSupport.waitFor(() -> teamList.getCount() == 3);
		assertEquals("闲云校|picture", kinds(teamList));
	}

	@Test
	public void webViewShowsTitleLoadsUrlAndBackCloses() {
		// The url only has to match what the WebView shadow records as last loaded; nothing is
		// fetched.
		String url = "http://www.shop.example/wap_cityteam.php";
		Intent i = new Intent().putExtra("title", "招募校园合伙人").putExtra("url", url);
		WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, i).setup().get();
		View title = web.findViewById(R.id.tv_page_title);
		assertEquals("招募校园合伙人", TestSupport.text(web.getWindow().getDecorView(), R.id.tv_page_title));
		assertEquals(url, shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());
		((ViewGroup) title.getParent()).getChildAt(0).performClick(); // 返回
		// The back control is reached as the first child of the title's parent; clicking it must
		// finish the activity.
		assertTrue(web.isFinishing());
	}

	/** Each row as the start of its text, or "picture" where it shows the picture instead. */
	private static String kinds(ListView list) {
		StringBuilder out = new StringBuilder();
		// Starts at 1 because position 0 holds the pull-to-refresh header, not a data row.
		for (int i = 1; i < list.getCount(); i++) {
			// Passing null as convertView makes the adapter inflate a fresh row, so no recycled
			// view affects the checks.
			View row = list.getAdapter().getView(i, null, list);
			boolean text = row.findViewById(R.id.tv_content).getVisibility() == View.VISIBLE;
			// Exactly one of text and picture may be visible: text visible requires the picture
			// not visible, and the reverse.
			assertEquals(text, row.findViewById(R.id.iv_image).getVisibility() != View.VISIBLE);
			// substring(0, 3) throws on a text shorter than three characters; the '|' separator is
			// added before every row but the first.
			out.append(i > 1 ? "|" : "").append(text ? TestSupport.text(row, R.id.tv_content).substring(0, 3) : "picture");
		}
		return out.toString();
	}
}
