package com.mc.xianyun;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.mc.xianyun.domain.UserInfo;
import com.mc.xianyun.utils.MD5;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.robolectric.shadows.ShadowToast;

import server.StubServer;

/** Shared steps of the job tests: the backend stand-in, waiting for answers, a signed-in user. */
public final class TestSupport {

	private TestSupport() {
	}

	/** Starts the backend stand-in (or finds the one already running). */
	public static void startServer() {
		StubServer.start();
	}

	/** Runs the main looper until the condition holds; answers arrive on a worker thread. */
	public static void waitFor(BooleanSupplier condition) {
		// The deadline is 15 seconds of wall time, not looper time, because answers come from real
		// threads.
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end) {
			// Idling before each check runs any callbacks posted from worker threads, so the
			// condition sees their effects.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				// An interrupt ends the wait as a failure instead of being swallowed.
				throw new AssertionError(e);
			}
		}
		throw new AssertionError("condition not met in time");
	}

	/** Waits until a toast with this text has been shown. */
	public static void waitForToast(String text) {
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Calls the backend directly, as another client would: r is the route, then key, value pairs. */
	public static JSONObject api(String r, String... kv) {
		try {
			StringBuilder body = new StringBuilder();
			// Keys are written as they are; only values are URL-encoded. An odd number of strings
			// makes kv[i + 1] run past the end, and that error is reported as an AssertionError.
			for (int i = 0; i < kv.length; i += 2) {
				body.append(i == 0 ? "" : "&").append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
			}
			String url = r.endsWith(".php") ? "http://api.example/" + r : "http://api.example/index.php?r=" + r;
			HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
			// setDoOutput makes HttpURLConnection send a POST with the form body.
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			try (OutputStream o = c.getOutputStream()) {
				o.write(body.toString().getBytes("UTF-8"));
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			// An error status makes getInputStream throw, so any non-success answer fails the
			// calling test.
			try (InputStream in = c.getInputStream()) {
				in.transferTo(out);
			}
			return new JSONObject(out.toString("UTF-8"));
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/** A fresh eleven-digit phone number no other test has used. */
	public static String newPhone() {
		// Microseconds modulo 10^8 padded to eight digits: a nanoTime of 123456789012345 gives
		// 123456789012, then 56789012, so "13956789012". The value repeats every 100 seconds.
		return "139" + String.format("%08d", (System.nanoTime() / 1000) % 100000000L);
	}

	/**
	 * Registers a new user through the backend and keeps it as the app's signed-in user, in the
	 * area given, with a complete profile (gender 1). Returns that user.
	 */
	public static UserInfo signIn(int areaId, String nickname) {
		try {
			String phone = newPhone();
			// The password is sent MD5-hashed.
			String pwd = MD5.getMD5String("secret");
			// The code given to send.php is the one register must quote.
			api("msgSend/send.php", "telphone", phone, "code", "1234");
			JSONObject reg = api("user/register", "telphone", phone, "password", pwd, "code", "1234", "device", "test");
			JSONObject user = reg.getJSONObject("user_info");
			String token = reg.getString("token");
			api("user/regInfo", "uid", String.valueOf(user.getInt("uid")), "token", token, "nickname", nickname,
					"gender", "1", "ruxue_year", "2020", "xueli", "本科", "area_id", String.valueOf(areaId));
			JSONObject info = api("userInfo/myInfo", "uid", String.valueOf(user.getInt("uid")), "token", token,
					"area_id", String.valueOf(areaId));
			// The profile is taken from myInfo rather than the register answer, so it holds the
			// fields regInfo just set.
			UserInfo u = (UserInfo) com.mc.xianyun.utils.Utils.readJson2Entity(info.getString("user_info"), new UserInfo());
			XYApplication.getInstance().setToken(token);
			XYApplication.getInstance().setUserInfo(u);
			return u;
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/** The activity the given one started last, with its intent. */
	public static Intent started(Activity a) {
		// Reading the next started activity removes it from the queue, so a second call returns
		// the one after it, or null.
		return shadowOf(a).getNextStartedActivity();
	}

	/** Clicks the view with this id. */
	public static void click(Activity a, int id) {
		// performClick runs the listener synchronously; asynchronous effects still need waitFor.
		a.findViewById(id).performClick();
	}

	/** The text of the TextView with this id. */
	public static String text(View root, int id) {
		// The cast requires the id to name a TextView.
		return ((TextView) root.findViewById(id)).getText().toString();
	}
}
