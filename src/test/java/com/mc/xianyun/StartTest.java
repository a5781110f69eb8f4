/*
 * Launches the app's entry screens as a host would. A fresh start shows WelcomeActivity, whose
 * enter-now button opens EnterActivity. With a saved user, Welcome goes straight on to
 * SplashActivity, which opens MainActivity after a delay. The first test also prints every visible
 * text and writes a PNG of the welcome screen, using native graphics so the drawing produces real
 * pixels.
 */
package com.mc.xianyun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mc.xianyun.domain.UserInfo;
import com.mc.xianyun.ui.MainActivity;
import com.mc.xianyun.ui.WelcomeActivity;
import com.mc.xianyun.ui.sub.EnterActivity;
import com.mc.xianyun.ui.sub.SplashActivity;

import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/** The start, and the README's start command: the app as its host starts it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

	@Before
	public void setUp() {
		TestSupport.startServer();
	}

	@Test
	public void firstLaunchShowsEnterNowWhichOpensEnter() throws Exception {
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		View decor = welcome.getWindow().getDecorView();
		StringBuilder texts = new StringBuilder();
		collectTexts(decor, texts);
		System.out.println("Welcome screen shows:" + texts);
		// The decor view has been laid out by setup(), so its width and height are the real screen
		// size.
		Bitmap shot = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(shot));
		// The target directory must exist; otherwise FileOutputStream throws and the test fails.
		try (FileOutputStream out = new FileOutputStream("target/welcome.png")) {
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot: target/welcome.png");

		assertEquals("立即进入", TestSupport.text(decor, R.id.enter_now));
		// Nothing is started until the button is pressed.
		assertEquals(null, TestSupport.started(welcome));
		TestSupport.click(welcome, R.id.enter_now);
		assertEquals(EnterActivity.class.getName(), TestSupport.started(welcome).getComponent().getClassName());
	}

	@Test
	public void savedUserGoesOnToSplashThenMain() {
		UserInfo user = new UserInfo();
		// A user with an area set counts as saved, which sends Welcome on to Splash.
		user.setArea_id(1);
		XYApplication.getInstance().setUserInfo(user);
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		Intent splash = TestSupport.started(welcome);
		assertEquals(SplashActivity.class.getName(), splash.getComponent().getClassName());

		SplashActivity s = Robolectric.buildActivity(SplashActivity.class, splash).setup().get();
		// Splash waits before moving on; idling two seconds of looper time lets that delay pass
		// without a real sleep.
		ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
		assertEquals(MainActivity.class.getName(), shadowOf(s).getNextStartedActivity().getComponent().getClassName());
		assertTrue(s.isFinishing());
	}

	/**
	 * Depth first, in child order. Only the view's own visibility is checked, so a visible
	 * TextView inside a hidden parent is still collected.
	 */
	private static void collectTexts(View v, StringBuilder out) {
		if (v instanceof TextView && v.getVisibility() == View.VISIBLE) {
			out.append("\n  ").append(((TextView) v).getText());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collectTexts(((ViewGroup) v).getChildAt(i), out);
			}
		}
	}
}
