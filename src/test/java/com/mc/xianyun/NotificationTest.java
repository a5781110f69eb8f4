/*
 * Tests NotificationActivity against the test server. A buyer comments eleven times on a seller's
 * product. The seller is then restored as the current user together with its token, and the
 * notices are opened. The list must show a header and a first page of ten, newest first, and clear
 * noti_num. The avatar must open the commenter's profile and the row must open the product. Paging
 * must bring in the last notice behind a footer, and after an empty page no further request is
 * made.
 */
package com.mc.xianyun;

import static com.mc.xianyun.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.mc.xianyun.domain.UserInfo;
import com.mc.xianyun.ui.NotificationActivity;
import com.mc.xianyun.ui.ProductDetailActivity;
import com.mc.xianyun.ui.ProfileActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Notifications: comments on the user's product become notices. */
@RunWith(RobolectricTestRunner.class)
public class NotificationTest {

	@Before
	public void setUp() {
		startServer();
	}

	/** Scrolls up, then to the last row, so the list reports its last item visible. */
	static void scrollToEnd(ListView list) {
		// Each idle lets layout and the scroll callbacks run before the next selection.
		list.setSelection(1);
		shadowOf(Looper.getMainLooper()).idle();
		list.setSelection(list.getCount() - 1);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void noticesPageClearNotiNumAndOpen() throws Exception {
		XYApplication xy = XYApplication.getInstance();
		UserInfo seller = signIn(1, "卖家");
		String sTok = xy.getToken();
		String pid = api("product/create", "uid", "" + seller.getUid(), "token", sTok, "title", "台灯", "price", "20").getString("pid");
		UserInfo buyer = signIn(1, "买家");
		for (int i = 1; i <= 11; i++)
			api("ProductComment/create", "uid", "" + buyer.getUid(), "token", xy.getToken(), "pid", pid, "content", "问" + i,
					"to_uid", "" + seller.getUid(), "to_nickname", "卖家");
		seller.setNoti_num(11);
		xy.setUserInfo(seller);
		// Signing in the buyer replaced the stored token, so the seller's saved token is restored
		// along with its user.
		xy.setToken(sTok);

		NotificationActivity a = Robolectric.buildActivity(NotificationActivity.class).setup().get();
		ListView list = ((PullToRefreshListView) a.findViewById(R.id.listView)).getRefreshableView();
		waitFor(() -> list.getCount() == 11 && list.getChildCount() > 1); // 表头 + 第一页 10 条
		assertEquals(0, xy.getUserInfo().getNoti_num());
		View first = list.getChildAt(1);
		assertEquals("买家", text(first, R.id.member_name));
		assertTrue(text(first, R.id.noti_des).endsWith("问11"));

		first.findViewById(R.id.avatar).performClick();
		Intent profile = started(a);
		assertEquals(ProfileActivity.class.getName(), profile.getComponent().getClassName());
		assertEquals(buyer.getUid(), profile.getIntExtra("p_uid", 0));
		// Position 1 is the first notice, because position 0 is the header.
		list.performItemClick(first, 1, 0);
		Intent detail = started(a);
		assertEquals(ProductDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(Integer.parseInt(pid), detail.getIntExtra("pid", 0));
		// is_noti 1 marks the detail screen as opened from a notice.
		assertEquals(1, detail.getIntExtra("is_noti", 0));

		// 翻页：加载时显示底部栏，第二页 1 条；空页之后不再请求
		scrollToEnd(list);
		assertEquals(1, list.getFooterViewsCount());
		// The header plus eleven notices make 12 once the second page's single row arrives and the
		// footer is removed.
		waitFor(() -> list.getFooterViewsCount() == 0 && list.getCount() == 12);
		scrollToEnd(list);
		waitFor(() -> list.getFooterViewsCount() == 0);
		scrollToEnd(list);
		assertEquals(0, list.getFooterViewsCount());
		assertEquals(12, list.getCount());
	}
}
