/*
 * Drives the collections screen under Robolectric against the test server. A signed-in user
 * creates a product, collects it, and collects Youpin item 5 through the API. The activity is then
 * built and its two fragments' lists are read by reflection. The product list fills on its own,
 * while the Youpin list keeps only its header until its tab is clicked. After the click the tab
 * turns white and the Youpin row opens the Youpin detail screen.
 */
package com.mc.xianyun;

import static com.mc.xianyun.TestSupport.api;
import static com.mc.xianyun.TestSupport.click;
import static com.mc.xianyun.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;

import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.Fragment;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.mc.xianyun.domain.UserInfo;
import com.mc.xianyun.ui.ProductDetailActivity;
import com.mc.xianyun.ui.YouDetailActivity;
import com.mc.xianyun.ui.sub.MyCollectActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/** My collections: products at once and Youpin goods when their tab is first shown. */
@RunWith(RobolectricTestRunner.class)
public class CollectTest {

	@Before
	public void setUp() {
		TestSupport.startServer();
	}

	@Test
	public void collectionsListProductsAndYoupinOnceShown() throws Exception {
		UserInfo u = TestSupport.signIn(1, "收藏者");
		// The token is the one signIn left on the application, and every api call below sends it
		// together with the uid.
		String uid = "" + u.getUid(), token = XYApplication.getInstance().getToken();
		int pid = api("product/create", "uid", uid, "token", token, "title", "旧台灯", "price", "20").getInt("pid");
		api("collect/create", "uid", uid, "token", token, "pid", "" + pid);
		api("collectYoupin/create", "uid", uid, "token", token, "pid", "5");
		MyCollectActivity a = Robolectric.buildActivity(MyCollectActivity.class).setup().get();
		ListView pro = list(a, "coProduct"), you = list(a, "coYou");
		// one header row, then the items
		waitFor(() -> pro.getCount() == 2);
		// Only the header row is counted here, because the Youpin fragment has not loaded anything
		// while its tab is hidden.
		assertEquals(1, you.getCount());
		// Position 1 is the collected product, since position 0 is the header.
		pro.performItemClick(null, 1, 1);
		YoupinTest.assertOpened(a, ProductDetailActivity.class, "pid", pid);
		click(a, R.id.you_wrap);
		waitFor(() -> you.getCount() == 2);
		assertEquals(a.getResources().getColor(R.color.white), ((ColorDrawable) a.findViewById(R.id.you_wrap).getBackground()).getColor());
		you.performItemClick(null, 1, 1);
		YoupinTest.assertOpened(a, YouDetailActivity.class, "pid", 5);
	}

	/**
	 * Reads the named fragment field from the activity and unwraps its pull-to-refresh widget to
	 * the plain ListView, whose count includes the header row.
	 */
	private static ListView list(MyCollectActivity a, String field) {
		Fragment f = ReflectionHelpers.getField(a, field);
		return ((PullToRefreshListView) f.getView().findViewById(R.id.listView)).getRefreshableView();
	}
}
