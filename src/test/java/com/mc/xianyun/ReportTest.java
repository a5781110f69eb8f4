/*
 * Opens ReportActivity with a product id and title in its intent, refuses an empty report with a
 * toast, then sends a filled one and checks that the activity closes.
 */
package com.mc.xianyun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import com.mc.xianyun.ui.sub.ReportActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** A report for the product of the intent. */
@RunWith(RobolectricTestRunner.class)
public class ReportTest {

	@Before
	public void setUp() {
		TestSupport.startServer();
	}

	@Test
	public void emptyIsRefusedThenReportIsSent() {
		// The pid and title extras come from the caller; only the title is shown on screen.
		Intent in = new Intent().putExtra("pid", 3).putExtra("title", "旧自行车");
		ReportActivity a = Robolectric.buildActivity(ReportActivity.class, in).setup().get();
		assertEquals("旧自行车", TestSupport.text(a.getWindow().getDecorView(), R.id.tv_title));

		TestSupport.click(a, R.id.btn_send);
		// An empty report is refused locally, with no request made, and the screen stays open.
		assertEquals(a.getString(R.string.not_empty), ShadowToast.getTextOfLatestToast());
		assertFalse(a.isFinishing());

		((EditText) a.findViewById(R.id.et_report)).setText("虚假信息");
		TestSupport.click(a, R.id.btn_send);
		// The send answer comes back asynchronously, so the test waits for the success toast
		// before checking that the activity is finishing.
		TestSupport.waitForToast(a.getString(R.string.report_success));
		assertTrue(a.isFinishing());
	}
}
