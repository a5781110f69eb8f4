/*
 * Tests PublishActivity: adding photos by camera and picker, choosing a category through
 * PubCateActivity and PubFenleiActivity, and sending, after which the product is read back through
 * the API. setUp signs in a user, registers the Media provider under authority "media" and builds
 * the activity, in that order. Activity results are delivered by hand with receiveResult, so
 * nested screens return in order, innermost first. The second test walks the form's checks one
 * field at a time, each send showing the next missing or invalid item.
 */
package com.mc.xianyun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.mc.xianyun.domain.UserInfo;
import com.mc.xianyun.ui.PublishActivity;
import com.mc.xianyun.ui.sub.PubCateActivity;
import com.mc.xianyun.ui.sub.PubFenleiActivity;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Publishing a product with its pictures, and the form's checks. */
@RunWith(RobolectricTestRunner.class)
public class PublishTest {
	/**
	 * Set afresh in setUp for every test.
	 */
	UserInfo me;
	PublishActivity a;

	@Before
	public void setUp() {
		TestSupport.startServer();
		// Signing in before the activity is built means the publish request carries this user's
		// uid and token.
		me = TestSupport.signIn(1, "发布者");
		// the host's media scanner: SDK 35 hands it a camera's file:// output (targetSdk < 30) and sends the uri it returns
		Robolectric.buildContentProvider(Media.class).create("media");
		// The provider is registered first, so it answers any call the activity makes from
		// creation on.
		a = Robolectric.buildActivity(PublishActivity.class).setup().get();
	}

	/**
	 * Only call does anything: it answers with a file Uri built from arg; the other methods return
	 * null, 0 or true and store nothing.
	 */
	public static class Media extends ContentProvider {
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle b = new Bundle();
			b.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return b;
		}

		/**
		 * Returning true reports that the provider started.
		 */
		public boolean onCreate() {
			return true;
		}

		public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
			return null;
		}

		public String getType(Uri u) {
			return null;
		}

		public Uri insert(Uri u, ContentValues v) {
			return null;
		}

		public int delete(Uri u, String s, String[] a) {
			return 0;
		}

		public int update(Uri u, ContentValues v, String s, String[] a) {
			return 0;
		}
	}

	/**
	 * Writes a blank RGB PNG of exactly w by h pixels, so the sizes the server records can be
	 * checked.
	 */
	private static void png(File f, int w, int h) throws Exception {
		ImageIO.write(new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB), "png", f);
	}

	/** Taps the add cell and a choice of the photo dialog; returns the intent the screen started. */
	private Intent addPhoto(int button) {
		// The add cell is always the last item of the photo grid, so its position is the adapter
		// count minus 1.
		GridView grid = (GridView) a.findViewById(R.id.photo_gridview);
		int add = grid.getAdapter().getCount() - 1;
		grid.performItemClick(null, add, add);
		ShadowDialog.getLatestDialog().findViewById(button).performClick();
		// The started intent is taken from the activity's shadow; the caller sends the result back
		// itself.
		return shadowOf(a).getNextStartedActivity();
	}

	/**
	 * Taps a row of the activity's listView, which is how both category screens choose.
	 */
	private static void pick(Activity act, int position) {
		((ListView) act.findViewById(R.id.listView)).performItemClick(null, position, position);
	}

	private void type(int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	@Test
	public void publishesWithPictures() throws Exception {
		// Two camera shots: 40x30, then 30x30.
		for (int w : new int[] { 40, 30 }) {
			Intent camera = addPhoto(R.id.btn_camera);
			assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
			// The file is written at the output path the camera intent named, before the result is
			// delivered.
			Uri out = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
			png(new File(out.getPath()), w, 30);
			// A camera result carries no data intent; the screen reads the file it named itself.
			shadowOf(a).receiveResult(camera, Activity.RESULT_OK, null);
			Thread.sleep(2); // camera files are named by the millisecond, as two shots by hand are
		}

		// The picker returns the chosen 20x50 file as the result's data Uri.
		Intent picker = addPhoto(R.id.btn_file);
		assertEquals(Intent.ACTION_PICK, picker.getAction());
		File picked = File.createTempFile("picked", ".png");
		png(picked, 20, 50);
		shadowOf(a).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		// Three photos plus the add cell make 4 grid items.
		assertEquals(4, ((GridView) a.findViewById(R.id.photo_gridview)).getAdapter().getCount());

		// category: 图书 (cid 4), then its sub-category 教材 (fid 31)
		TestSupport.click(a, R.id.cate_wrap);
		// Each category screen is built from the intent the previous screen started.
		Intent toCate = shadowOf(a).getNextStartedActivity();
		PubCateActivity cate = Robolectric.buildActivity(PubCateActivity.class, toCate).setup().get();
		pick(cate, 3);
		Intent toFenlei = shadowOf(cate).getNextStartedActivity();
		PubFenleiActivity fenlei = Robolectric.buildActivity(PubFenleiActivity.class, toFenlei).setup().get();
		pick(fenlei, 0);
		// Results go back innermost first: the sub-category's result to the category screen, then
		// that screen's own result to the publish form.
		shadowOf(cate).receiveResult(toFenlei, shadowOf(fenlei).getResultCode(), shadowOf(fenlei).getResultIntent());
		shadowOf(a).receiveResult(toCate, shadowOf(cate).getResultCode(), shadowOf(cate).getResultIntent());
		assertEquals("图书 - 教材", TestSupport.text(a.getWindow().getDecorView(), R.id.tv_cate));

		type(R.id.et_title, "高数教材");
		type(R.id.et_content, "少量笔记");
		type(R.id.et_price, "15");
		type(R.id.et_price_full, "45");
		TestSupport.click(a, R.id.btn_send);
		TestSupport.waitForToast(a.getString(R.string.publish_success));
		assertTrue(a.isFinishing());

		// Page 0 of the user's list, newest first, so item 0 is the product just sent.
		JSONObject p = TestSupport.api("product/myList", "uid", String.valueOf(me.getUid()), "token",
				XYApplication.getInstance().getToken(), "last_pid", "0").getJSONArray("list").getJSONObject(0);
		assertEquals("高数教材 少量笔记 15 45 4 31 3", p.getString("title") + " " + p.getString("description") + " "
				+ p.getInt("price") + " " + p.getInt("price_full") + " " + p.getInt("cid") + " " + p.getInt("fid") + " "
				+ p.getInt("pic_num"));
		// The picture sizes must match, in order, the camera shots and then the picked file.
		JSONArray sizes = TestSupport.api("product/detail", "pid", String.valueOf(p.getInt("pid"))).getJSONArray("pic_size");
		assertEquals("[{\"width\":40,\"height\":30},{\"width\":30,\"height\":30},{\"width\":20,\"height\":50}]", sizes.toString());
	}

	@Test
	public void checksEachFieldBeforeSending() throws Exception {
		// Field 0 types nothing; each later row fills one field, moving the error to the next
		// check. The long title has 31 characters.
		Object[][] steps = { // field, value, the toast a send then shows
				{ 0, "", R.string.product_title_not_empty },
				{ R.id.et_title, "一二三四五六七八九十一二三四五六七八九十一二三四五六七八九十一", R.string.title_over_max },
				{ R.id.et_title, "台灯", R.string.product_des_not_empty },
				{ R.id.et_content, "能用", R.string.product_price_not_empty },
				{ R.id.et_price, "9.5", R.string.price_not_int },
				{ R.id.et_price, "9", R.string.not_cate } };
		for (Object[] s : steps) {
			if ((Integer) s[0] != 0)
				type((Integer) s[0], (String) s[1]);
			TestSupport.click(a, R.id.btn_send);
			assertEquals(a.getString((Integer) s[2]), ShadowToast.getTextOfLatestToast());
		}
		// An invalid price_full fails the same integer check, ahead of the category check.
		type(R.id.et_price_full, "x");
		TestSupport.click(a, R.id.btn_send);
		assertEquals(a.getString(R.string.price_not_int), ShadowToast.getTextOfLatestToast());
		// An empty price_full is accepted, so the next send moves on to the category.
		type(R.id.et_price_full, "");
		TestSupport.click(a, R.id.cate_wrap);
		// The category result is delivered directly with cid, fid and both names, skipping the
		// category screens.
		shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().putExtra("cid", 5).putExtra("fid", 41).putExtra("c_name", "生活用品").putExtra("f_name", "宿舍用品"));
		TestSupport.click(a, R.id.btn_send);
		assertEquals(a.getString(R.string.at_least_two_pic), ShadowToast.getTextOfLatestToast());
		// With no photos the send is refused, and the form stays open.
		assertFalse(a.isFinishing());
	}
}
