/*
 * Walks the school chooser from EnterActivity through each list screen and back, then confirms and
 * checks the saved user. pick() clicks one row per screen, building each next activity from the
 * intent the previous one started. Once the chain stops starting screens, it feeds every screen's
 * result back to its parent, deepest first, as the system would. confirm() then accepts the dialog
 * and turns the saved UserInfo into one comparable string.
 */
package com.mc.xianyun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.mc.xianyun.domain.UserInfo;
import com.mc.xianyun.ui.MainActivity;
import com.mc.xianyun.ui.sub.EnterActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Choosing a school: EnterActivity -> province -> city -> school (-> area) -> confirm -> MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class SchoolTest {

	@Before
	public void setUp() {
		TestSupport.startServer();
	}

	@Test
	public void schoolWithAreasIsConfirmedAndSaved() throws Exception {
		EnterActivity enter = Robolectric.buildActivity(EnterActivity.class).setup().get();
		TestSupport.click(enter, R.id.btn_enter);
		// With no school chosen, the enter button shows a toast and opens no confirmation dialog.
		assertEquals(enter.getString(R.string.school_not_select), ShadowToast.getTextOfLatestToast());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		pick(enter, 1, 1, 2, 2); // 北京 / 北京市 / 中国农业大学 (two areas) / 西校区
		// The string is "school_id school_name area_id area_name city_id".
		assertEquals("2 中国农业大学 1002 西校区 1", confirm(enter));
	}

	@Test
	public void schoolWithoutAreasIsItsOwnArea() throws Exception {
		EnterActivity enter = Robolectric.buildActivity(EnterActivity.class).setup().get();
		pick(enter, 1, 1, 1); // 北京大学, area_num 1: no area screen
		// A school without areas saves its own id as area_id and an empty area name, hence the
		// double space.
		assertEquals("1 北京大学 1  1", confirm(enter));
	}

	/** Clicks the given row on each picker screen in turn, then hands every result back up the chain. */
	@SuppressWarnings("unchecked")
	private static void pick(EnterActivity enter, int... rows) throws Exception {
		TestSupport.click(enter, R.id.tv_school);
		List<Activity> screens = new ArrayList<>();
		List<Intent> asked = new ArrayList<>();
		screens.add(enter);
		// Each started intent is taken exactly once, because reading it removes it from the queue.
		Intent next = TestSupport.started(enter);
		for (int row : rows) {
			// asked holds, at index i, the intent that started screens.get(i + 1), so the result
			// of a screen goes back with the intent its parent used to open it.
			asked.add(next);
			Activity a = Robolectric.buildActivity((Class<Activity>) Class.forName(next.getComponent().getClassName()), next).setup().get();
			ListView list = ((PullToRefreshListView) a.findViewById(R.id.listView)).getRefreshableView();
			TestSupport.waitFor(() -> list.getCount() > row); // row 0 is the pull header
			list.performItemClick(null, row, row);
			screens.add(a);
			next = TestSupport.started(a);
		}
		// After the last row no screen may start another; for rows 1, 1, 2, 2 there are five
		// screens (enter, province, city, school, area) and four intents.
		assertNull(next);
		for (int i = screens.size() - 1; i > 0; i--) {
			Activity done = screens.get(i);
			assertTrue(done.isFinishing());
			// Results are delivered from the deepest screen upward, so each parent has its child's
			// choice before it hands its own result back.
			shadowOf(screens.get(i - 1)).receiveResult(asked.get(i - 1), shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
		}
	}

	/** Confirms the shown school; returns the saved user's school, area and city, as MainActivity opens. */
	private static String confirm(EnterActivity enter) {
		String shown = TestSupport.text(enter.getWindow().getDecorView(), R.id.tv_school);
		TestSupport.click(enter, R.id.btn_enter);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Running the main looper lets the work queued by the positive button finish before the
		// started activity is read.
		ShadowLooper.idleMainLooper();
		assertEquals(MainActivity.class.getName(), TestSupport.started(enter).getComponent().getClassName());
		assertTrue(enter.isFinishing());
		UserInfo u = XYApplication.getInstance().getUserInfo();
		assertEquals(shown, u.getSchool_name());
		return u.getSchool_id() + " " + u.getSchool_name() + " " + u.getArea_id() + " " + u.getArea_name() + " " + u.getCity_id();
	}
}
