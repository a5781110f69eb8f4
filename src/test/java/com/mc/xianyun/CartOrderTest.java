/*
 * Robolectric tests that drive the cart, order detail and order list screens against a local test
 * server. setUp starts the server and signs in as user 1. Server state is arranged and checked
 * through call, which puts uid and the current token ahead of the request fields. Screens are
 * built with Robolectric.buildActivity, and the tests wait with waitFor because server answers
 * arrive asynchronously. newOrder makes a two-product order worth 28 with no mail price, used by
 * the detail and list tests.
 */
package com.mc.xianyun;

import static com.mc.xianyun.TestSupport.click;
import static com.mc.xianyun.TestSupport.started;
import static com.mc.xianyun.TestSupport.text;
import static com.mc.xianyun.TestSupport.waitFor;
import static com.mc.xianyun.TestSupport.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;

import com.mc.xianyun.domain.UserInfo;
import com.mc.xianyun.ui.CartActivity;
import com.mc.xianyun.ui.OrderDetailActivity;
import com.mc.xianyun.ui.sub.OrderActivity;
import com.mc.xianyun.ui.sub.SelectProvinceActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import pay.PayService;

/** The cart, the order detail with delivery and pay, my orders. */
@RunWith(RobolectricTestRunner.class)
public class CartOrderTest {

	UserInfo u;

	@Before
	public void setUp() {
		TestSupport.startServer();
		// u is the signed-in user object; the screens update its cart_num.
		u = TestSupport.signIn(1, "买家");
	}

	/** The cart with at_least_one and the mail price: 10 under 19, free from 19. */
	@Test
	public void cartCountsTotalsWithMailPriceAndOrders() throws Exception {
		call("cart/create", "pid", "12");
		call("cart/create", "pid", "9");
		// Matches the two rows just created, so the last assertion can show the count dropping to
		// 0.
		u.setCart_num(2);
		CartActivity a = Robolectric.buildActivity(CartActivity.class).setup().get();
		View v = a.getWindow().getDecorView();
		AdapterView<?> list = a.findViewById(R.id.listView);
		waitFor(() -> list.getCount() == 2);
		// The two items cost 19 together, reaching the free-mail threshold.
		assertEquals("19元", text(v, R.id.tv_price));
		assertEquals("0元", text(v, R.id.tv_mail_price));
		row(list, 1, R.id.btn_delete);
		waitFor(() -> list.getCount() == 1);
		// The remaining item costs 9, and tv_price includes mail: 9 + 10 = 19.
		assertEquals("10元", text(v, R.id.tv_mail_price));
		assertEquals("19元", text(v, R.id.tv_price));
		row(list, 0, R.id.btn_cut);
		// Cutting below one is refused with the at_least_one toast, and the count stays 1.
		assertEquals(a.getString(R.string.at_least_one), ShadowToast.getTextOfLatestToast());
		row(list, 0, R.id.btn_add);
		// Two of the item: 18 + 10 mail = 28.
		assertEquals("28元", text(v, R.id.tv_price));
		row(list, 0, R.id.btn_add);
		// Three of the item: 27 reaches 19, so the mail price drops to 0.
		assertEquals("27元", text(v, R.id.tv_price));
		assertEquals("0元", text(v, R.id.tv_mail_price));
		click(a, R.id.btn_order);
		// Ordering finishes the cart and starts the next screen with the new oid.
		waitFor(a::isFinishing);
		int oid = started(a).getIntExtra("oid", 0);
		JSONObject o = call("order/detail", "oid", "" + oid).getJSONObject("order");
		assertEquals(27, o.getInt("product_price"));
		assertEquals(3, o.getJSONArray("product_list").getJSONObject(0).getInt("count"));
		assertEquals(0, u.getCart_num());
	}

	/** The cart: two rows deleted before either answer comes; each answer removes its own row. */
	@Test
	public void quickDeletesRemoveTheirOwnRows() throws Exception {
		for (String pid : new String[] { "12", "9", "3" })
			call("cart/create", "pid", pid);
		CartActivity a = Robolectric.buildActivity(CartActivity.class).setup().get();
		AdapterView<?> list = a.findViewById(R.id.listView);
		waitFor(() -> list.getCount() == 3);
		// The third row's title is captured before any delete; that row must be the one left.
		String kept = text(list.getChildAt(2), R.id.tv_title);
		row(list, 0, R.id.btn_delete);
		Thread.sleep(300); // its answer is in, waiting for the main looper behind the second
		row(list, 1, R.id.btn_delete);
		waitFor(() -> list.getCount() == 1);
		// getView with null builds the row from adapter data, not from a child view left over from
		// before.
		assertEquals(kept, text(list.getAdapter().getView(0, null, list), R.id.tv_title));
	}

	/** My orders: a first page that fails (a stale sign-in) leaves nothing to page after. */
	@Test
	public void ordersPullUpAfterAFailedFirstPage() {
		// A stale token makes the first page request fail.
		XYApplication.getInstance().setToken("stale");
		OrderActivity a = Robolectric.buildActivity(OrderActivity.class).setup().get();
		// The loading dialog closing shows that the failed answer has been handled.
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		YoupinTest.pullUp(a.findViewById(R.id.scroll_wrap));
		// With no page loaded, pulling up only reports no_more.
		assertEquals(a.getString(R.string.no_more), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void emptyCartOrdersNothing() {
		CartActivity a = Robolectric.buildActivity(CartActivity.class).setup().get();
		// The empty cart answer shows no_cart.
		waitForToast(a.getString(R.string.no_cart));
		click(a, R.id.btn_order);
		// Ordering with no products is refused with no_order_product.
		waitForToast(a.getString(R.string.no_order_product));
	}

	/** The order detail with delivery fields missing, pay answered unpaid (and paid), the kept delivery shown again. */
	@Test
	public void orderDetailKeepsDeliveryAndPayIsAnsweredUnpaid() throws Exception {
		int oid = newOrder();
		OrderDetailActivity a = open(oid);
		View v = a.getWindow().getDecorView();
		assertEquals("未付款", text(v, R.id.tv_status));
		// From newOrder: 1 × 12 + 2 × 8 = 28.
		assertEquals("合计：￥28 (含运费￥0)", text(v, R.id.tv_des));
		assertEquals(2, ((AdapterView<?>) a.findViewById(R.id.p_listview)).getCount());
		click(a, R.id.btn_pay);
		// Paying before a city is chosen is refused with no_select.
		waitForToast(a.getString(R.string.no_select));
		click(a, R.id.city_wrap);
		Intent pick = started(a);
		assertEquals(SelectProvinceActivity.class.getName(), pick.getComponent().getClassName());
		// The picker is asked for a city only, with the flag set to 1.
		assertEquals(1, pick.getIntExtra("city_only", 0));
		// Plays the picker returning a province and a city.
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("province_name", "广东").putExtra("city_name", "广州"));
		assertEquals("广东 广州", text(v, R.id.tv_city));
		type(a, R.id.et_receiver_name, "张三");
		type(a, R.id.et_receiver_telphone, "13900000000");
		click(a, R.id.btn_pay);
		// Receiver and phone are filled but the address and zip are not, so pay is refused with
		// not_empty.
		waitForToast(a.getString(R.string.not_empty));
		type(a, R.id.et_detailed, "一号楼");
		type(a, R.id.et_zip, "510000");
		// By default PayService answers unpaid, so the order status stays 0.
		pay(a, R.string.pay_failure);
		assertEquals(0, call("order/detail", "oid", "" + oid).getJSONObject("order").getInt("status"));
		// Paid answers are switched on for one payment and switched off again in finally, so later
		// tests see unpaid.
		PayService.setAnswerPaid(true);
		try {
			pay(a, R.string.pay_success);
		} finally {
			PayService.setAnswerPaid(false);
		}
		// A fresh detail screen shows the delivery that was kept on the server when paying.
		OrderDetailActivity b = open(oid);
		assertEquals("广东 广州", text(b.getWindow().getDecorView(), R.id.tv_city));
		assertEquals("510000", text(b.getWindow().getDecorView(), R.id.et_zip));
	}

	/** My orders: newest first with products, paging by oid, a tap on an order or its product opens it. */
	@Test
	public void myOrdersPageAndOpenDetail() throws Exception {
		// Eleven orders: one more than the first page of 10, so the pull-up loads exactly one
		// more.
		int last = 0;
		for (int i = 0; i < 11; i++) {
			last = newOrder();
		}
		OrderActivity a = Robolectric.buildActivity(OrderActivity.class).setup().get();
		AdapterView<?> list = a.findViewById(R.id.p_listview);
		waitFor(() -> list.getCount() == 10);
		View row = list.getAdapter().getView(0, null, list);
		// Newest first: the last order created is row 0.
		assertEquals("编号 " + last, text(row, R.id.tv_oid));
		assertEquals("合计：￥28 (含运费￥0)", text(row, R.id.tv_des));
		AdapterView<?> products = row.findViewById(R.id.p_listview);
		assertEquals(2, products.getCount());
		YoupinTest.pullUp(a.findViewById(R.id.scroll_wrap));
		waitFor(() -> list.getCount() == 11);
		// Tapping an order row opens its detail.
		list.performItemClick(row, 0, 0);
		YoupinTest.assertOpened(a, OrderDetailActivity.class, "oid", last);
		// Tapping a product inside the row opens the same order.
		products.performItemClick(null, 1, 1);
		YoupinTest.assertOpened(a, OrderDetailActivity.class, "oid", last);
	}

	private JSONObject call(String r, String... kv) {
		// uid and token come first, then the caller's key/value pairs. The token is read at call
		// time, so a changed token is what gets sent.
		String[] all = new String[kv.length + 4];
		all[0] = "uid";
		all[1] = "" + u.getUid();
		all[2] = "token";
		all[3] = XYApplication.getInstance().getToken();
		System.arraycopy(kv, 0, all, 4, kv.length);
		return TestSupport.api(r, all);
	}

	private int newOrder() throws Exception {
		// Product 1 once at 12 and product 3 twice at 8, with the values separated by semicolons;
		// total 28, mail 0.
		return call("order/create", "pids", "1;3", "counts", "1;2", "titles", "高数;线代", "prices", "12;8", "cids", "1;1",
				"product_price", "28", "mail_price", "0").getInt("oid");
	}

	private static OrderDetailActivity open(int oid) {
		OrderDetailActivity a = Robolectric.buildActivity(OrderDetailActivity.class, new Intent().putExtra("oid", oid)).setup().get();
		// Waits until the detail answer has filled tv_oid with this order's number.
		waitFor(() -> ("编号 " + oid).equals(text(a.getWindow().getDecorView(), R.id.tv_oid)));
		return a;
	}

	private static void row(AdapterView<?> list, int p, int id) {
		// getChildAt counts visible children, so p must be a row currently on screen.
		list.getChildAt(p).findViewById(id).performClick();
	}

	private static void type(Activity a, int id, String s) {
		((EditText) a.findViewById(id)).setText(s);
	}

	/** Pay: the delivery is kept, then the dialog's Alipay row hands the order to billing. */
	private static void pay(Activity a, int toast) {
		// The tap keeps the delivery, and the dialog's Alipay row exists only once the pay dialog
		// is showing.
		click(a, R.id.btn_pay);
		waitFor(() -> {
			Dialog d = ShadowDialog.getLatestDialog();
			return d != null && d.isShowing() && d.findViewById(R.id.alipay_wrap) != null;
		});
		ShadowDialog.getLatestDialog().findViewById(R.id.alipay_wrap).performClick();
		// Waits for the toast with the payment result.
		waitForToast(a.getString(toast));
	}
}
