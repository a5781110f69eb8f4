/*
 * Tests ProductDetailActivity and the photo gallery against data created through the backend API
 * within each test, and supplies the helpers that ProductListTest and ProfileTest import (open,
 * next, t, icon, item, product). A test usually signs in one user, publishes with product(), signs
 * in a second user, opens the screen, and waits for the asynchronous load before acting. Comment
 * tests switch the signed-in user by setting the UserInfo and token on XYApplication, which is all
 * that identifies the caller. Dialog helpers act on the latest dialog, so each must follow the
 * click that opened it.
 */
package com.mc.xianyun;

import static com.mc.xianyun.TestSupport.api;
import static com.mc.xianyun.TestSupport.click;
import static com.mc.xianyun.TestSupport.signIn;
import static com.mc.xianyun.TestSupport.started;
import static com.mc.xianyun.TestSupport.text;
import static com.mc.xianyun.TestSupport.waitFor;
import static com.mc.xianyun.TestSupport.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.mc.xianyun.domain.UserInfo;
import com.mc.xianyun.ui.ChatActivity;
import com.mc.xianyun.ui.HomeActivity;
import com.mc.xianyun.ui.ProductDetailActivity;
import com.mc.xianyun.ui.ProfileActivity;
import com.mc.xianyun.ui.sub.PdPhotoGalleryActivity;
import com.mc.xianyun.ui.sub.ReportActivity;
import com.mc.xianyun.utils.Utils;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The product detail and the gallery, against the backend stand-in (area 2002). */
@RunWith(RobolectricTestRunner.class)
public class ProductDetailTest {

	/**
	 * Runs before every test, so each test starts with the server up.
	 */
	@Before
	public void setUp() {
		TestSupport.startServer();
	}

	/** Product, pictures sized by pic_size, collect then uncollect, a comment, chat, avatar and report. */
	@Test
	public void detailShowsProductAndItsActionsWork() {
		// The seller publishes and the buyer then views, so the screen is shown to someone other
		// than the owner.
		UserInfo seller = signIn(2002, "详情卖家");
		// Two pictures: 200x100 (width to height 2:1) and 100x100 (square).
		int pid = product("详情台灯", 5, 41, 200, 100, 100, 100);
		signIn(2002, "详情买家");
		Utils.SCREENWIDTH = 340; // as WelcomeActivity sets it on start
		ProductDetailActivity a = open(pid);
		// product() always posts price 12, so "￥12" appearing marks the end of the asynchronous
		// load.
		waitFor(() -> "￥12".equals(t(a, R.id.tv_price)));
		assertEquals("详情卖家", t(a, R.id.tv_nickname));
		ListView pics = a.findViewById(R.id.listView);
		assertEquals(2, pics.getCount());
		// The heights follow each picture's height-to-width ratio: 160 for the 2:1 picture is half
		// of 320 for the square one.
		assertEquals(160, item(pics, 0).findViewById(R.id.item).getLayoutParams().height);
		assertEquals(320, item(pics, 1).findViewById(R.id.item).getLayoutParams().height);

		// The first tap collects (count 1, selected icon); the second uncollects, and that reply
		// is awaited via the count falling back to 0.
		click(a, R.id.collect_wrap);
		waitForToast("收藏成功");
		assertEquals("1", t(a, R.id.tv_collect_num));
		assertEquals(R.drawable.icon_collect_select, icon(a.findViewById(R.id.iv_collect)));
		click(a, R.id.collect_wrap);
		waitFor(() -> "0".equals(t(a, R.id.tv_collect_num)));
		assertEquals(R.drawable.icon_collect, icon(a.findViewById(R.id.iv_collect)));

		// The comment button opens a dialog that send fills and submits; the new comment is row 0,
		// and its tv_name holds the content.
		click(a, R.id.comment_wrap);
		send("还在吗");
		waitForToast("评论成功");
		ListView comments = a.findViewById(R.id.c_listView);
		assertEquals("1", t(a, R.id.tv_comment_num));
		assertEquals("还在吗", text(item(comments, 0), R.id.tv_name));

		click(a, R.id.btn_chat);
		// The chat target is the seller's uid prefixed with "user_".
		assertEquals("user_" + seller.getUid(), next(a, ChatActivity.class).getStringExtra("to_username"));
		click(a, R.id.avatar);
		assertEquals(seller.getUid(), next(a, ProfileActivity.class).getIntExtra("p_uid", 0));
		click(a, R.id.btn_more);
		// The report button sits in the dialog that btn_more opens.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_report).performClick();
		Intent report = next(a, ReportActivity.class);
		// pid and title are joined into one string so a single assertion covers both extras.
		assertEquals(pid + "详情台灯", report.getIntExtra("pid", 0) + report.getStringExtra("title"));
	}

	/** Comment rules: a tap on another's comment replies with a link to that user; delete is offered to author and owner only. */
	@Test
	public void replyLinksToRepliedUserAndDeleteFollowsRights() throws Exception {
		UserInfo seller = signIn(2002, "回复卖家");
		// The seller's token is kept so the test can switch back to the seller later without
		// signing in again.
		String sellerToken = XYApplication.getInstance().getToken();
		int pid = product("回复自行车", 3, 21);
		UserInfo asker = signIn(2002, "提问者");
		// The asker's comment is addressed to the seller and posted straight through the API, not
		// through the screen.
		api("ProductComment/create", "uid", "" + asker.getUid(), "token", XYApplication.getInstance().getToken(), "pid", "" + pid,
				"content", "能便宜吗", "to_uid", "" + seller.getUid(), "to_nickname", "回复卖家");
		// The third user is neither the comment's author nor the product's owner.
		signIn(2002, "路人");
		ProductDetailActivity a = open(pid);
		ListView comments = a.findViewById(R.id.c_listView);
		waitFor(() -> comments.getCount() == 1);
		Dialog before = ShadowDialog.getLatestDialog();
		longPress(comments, 0);
		// The latest dialog is unchanged, so a long press by a bystander offered nothing.
		assertSame(before, ShadowDialog.getLatestDialog());

		// A tap on the asker's comment opens a reply to the asker; the reply arrives as row 1.
		comments.performItemClick(null, 0, 0);
		send("我也想要");
		waitFor(() -> comments.getCount() == 2);
		TextView reply = item(comments, 1).findViewById(R.id.tv_name);
		// The reply is shown prefixed with the replied user's name.
		assertEquals("回复提问者: 我也想要", reply.getText().toString().trim());
		((Spanned) reply.getText()).getSpans(0, reply.length(), ClickableSpan.class)[0].onClick(reply);
		// The first clickable span in the reply opens the replied user's profile.
		assertEquals(asker.getUid(), next(a, ProfileActivity.class).getIntExtra("p_uid", 0));

		// The bystander wrote the reply, so a long press offers delete; the wait checks both the
		// list and the comment count.
		longPress(comments, 1);
		confirm();
		waitFor(() -> comments.getCount() == 1 && "1".equals(t(a, R.id.tv_comment_num)));

		// Switching back to the seller is done by setting the stored user and its saved token.
		XYApplication.getInstance().setUserInfo(seller);
		XYApplication.getInstance().setToken(sellerToken);
		ProductDetailActivity b = open(pid);
		ListView ownerView = b.findViewById(R.id.c_listView);
		waitFor(() -> ownerView.getCount() == 1);
		// As owner, the seller may delete the asker's comment although they did not write it.
		longPress(ownerView, 0);
		confirm();
		waitFor(() -> ownerView.getCount() == 0);
		// The comment is also gone on the server, not only from the list.
		assertEquals(0, api("product/detail", "pid", "" + pid).getJSONArray("comment").length());
	}

	/** A thumbnail in the home feed opens the gallery at that picture; paging retitles it. */
	@Test
	public void homeThumbnailOpensGallery() {
		signIn(2002, "相册卖家");
		// nanoTime makes the title unique, so the feed's first row can be matched to this product.
		String title = "相册" + System.nanoTime();
		// Three 60x40 pictures, so the gallery has three pages.
		int pid = product(title, 2, 13, 60, 40, 60, 40, 60, 40);
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		ListView feed = home.findViewById(R.id.listView);
		waitFor(() -> feed.getCount() > 0 && text(item(feed, 0), R.id.tv_content).startsWith(title));
		((AdapterView<?>) item(feed, 0).findViewById(R.id.pic_gridview)).performItemClick(null, 1, 0);
		// Tapping the thumbnail at position 1 starts the gallery with the product's pid.
		Intent intent = next(home, PdPhotoGalleryActivity.class);
		assertEquals(pid, intent.getIntExtra("pid", 0));

		PdPhotoGalleryActivity g = Robolectric.buildActivity(PdPhotoGalleryActivity.class, intent).setup().get();
		// The title counts from 1, so position 1 shows 2 of 3.
		assertEquals("照片(2/3)", t(g, R.id.page_title));
		((ViewPager) g.findViewById(R.id.photo_pages)).setCurrentItem(2);
		// Paging to item 2 updates the title to 3 of 3.
		assertEquals("照片(3/3)", t(g, R.id.page_title));
	}

	static ProductDetailActivity open(int pid) {
		// setup() runs create, start and resume, so the load for pid starts at once.
		return Robolectric.buildActivity(ProductDetailActivity.class, new Intent().putExtra("pid", pid)).setup().get();
	}

	/** Asserts that the activity started one of class c last; returns its intent. */
	static Intent next(Activity a, Class<?> c) {
		Intent i = started(a);
		// The component's class name must equal the requested class exactly.
		assertEquals(c.getName(), i.getComponent().getClassName());
		return i;
	}

	static String t(Activity a, int id) {
		// Searches the whole decor view, so the id may sit anywhere in the window.
		return text(a.getWindow().getDecorView(), id);
	}

	static int icon(View image) {
		// Returns the resource id the drawable was created from, so a test can compare it with an
		// R.drawable value.
		return shadowOf(((ImageView) image).getDrawable()).getCreatedFromResId();
	}

	/** A product that is gone loads nothing; its actions wait instead of failing. */
	@Test
	public void goneProductActionsDoNothing() {
		signIn(2002, "详情访客");
		// Integer.MAX_VALUE is used as a pid that no product has.
		ProductDetailActivity a = open(Integer.MAX_VALUE);
		// The latest dialog being dismissed marks the end of the failed load.
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		for (int id : new int[] { R.id.comment_wrap, R.id.collect_wrap, R.id.btn_chat, R.id.btn_more })
			click(a, id);
		// None of the four clicks started an activity.
		assertNull(started(a));
	}

	/** Types into the open comment dialog and sends. */
	static void send(String content) {
		// Acts on the latest dialog, so a comment or reply dialog must have just been opened.
		Dialog d = ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.et_content)).setText(content);
		d.findViewById(R.id.btn_ok).performClick();
	}

	/** What a long press on a row does. */
	static void longPress(ListView list, int position) {
		// Calls the listener directly with a null view and position as id.
		list.getOnItemLongClickListener().onItemLongClick(list, null, position, position);
	}

	static void confirm() {
		// Presses the positive button of the latest alert dialog, which confirms the offered
		// delete.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
	}

	static View item(AdapterView<?> list, int i) {
		// A null convertView makes the adapter build a fresh view for position i.
		return list.getAdapter().getView(i, null, list);
	}

	/**
	 * The signed-in user publishes through the backend's product/create (price 12), with PNG
	 * pictures of the sizes given as width, height pairs. Returns the pid.
	 */
	static int product(String title, int cid, int fid, int... wh) {
		try {
			// nanoTime makes the boundary differ on each call.
			String b = "h6a" + System.nanoTime();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			// Name and value alternate in kv, so the loop below reads pairs at i and i + 1.
			String[] kv = { "uid", "" + XYApplication.getInstance().getUserInfo().getUid(), "token", XYApplication.getInstance().getToken(),
					"title", title, "description", title + "，九成新", "price", "12", "price_full", "30", "cid", "" + cid, "fid", "" + fid };
			// Each field is written as its own form-data part, UTF-8 encoded so Chinese titles
			// survive.
			for (int i = 0; i < kv.length; i += 2)
				body.write(("--" + b + "\r\nContent-Disposition: form-data; name=\"" + kv[i] + "\"\r\n\r\n" + kv[i + 1] + "\r\n").getBytes("UTF-8"));
			// The picture part names take i, which steps by 2, so three pictures are sent as pic0,
			// pic2 and pic4.
			for (int i = 0; i < wh.length; i += 2) {
				body.write(("--" + b + "\r\nContent-Disposition: form-data; name=\"pic" + i + "\"; filename=\"p.png\"\r\n\r\n").getBytes("UTF-8"));
				// A blank RGB image of exactly the given width and height.
				ImageIO.write(new BufferedImage(wh[i], wh[i + 1], BufferedImage.TYPE_INT_RGB), "png", body);
				body.write("\r\n".getBytes("UTF-8"));
			}
			// The closing boundary, with two trailing dashes, ends the body.
			body.write(("--" + b + "--\r\n").getBytes("UTF-8"));
			HttpURLConnection c = (HttpURLConnection) new URL("http://api.example/index.php?r=product/create").openConnection();
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + b);
			c.getOutputStream().write(body.toByteArray());
			// Reading the input stream sends the request; the reply is parsed as JSON for its pid.
			return new JSONObject(new String(c.getInputStream().readAllBytes(), "UTF-8")).getInt("pid");
		} catch (Exception e) {
			// Any failure, network or JSON, becomes an AssertionError, so the calling test fails
			// at once.
			throw new AssertionError(e);
		}
	}
}
