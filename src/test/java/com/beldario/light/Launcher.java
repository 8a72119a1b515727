/*
 * Starts the launcher activity and writes a screenshot of the home screen once the menu is visible
 * and has finished rising. It asserts nothing.
 */
package com.beldario.light;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import com.beldario.light.views.HomeMenuView;

/**
 * Starts the app as a phone would, with Robolectric as the phone: the web service stand-in on a
 * free local port, then the launcher activity, the looper until the menu has risen, and a
 * screenshot in target/screens/home.png. Run: mvn -q test -Dtest=Launcher
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h800dp-mdpi")
public class Launcher {

	@Test
	public void launch() throws Exception {
		// startService() returns the base URL, which is printed so the run shows where the app
		// loads its data from.
		System.out.println("web service stand-in at " + TestApp.startService());
		try {
			HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
			View decor = home.getWindow().getDecorView();
			// The emptiness check comes first, so get(0) is not reached before the menu exists.
			// The wait lasts up to 20 s, in 100 ms steps.
			TestApp.idleUntil(() -> !TestApp.find(decor, HomeMenuView.class).isEmpty() && TestApp.find(decor, HomeMenuView.class).get(0).getVisibility() == View.VISIBLE, 100, 20000, decor);
			// the menu's rise takes a second
			TestApp.idleUntil(() -> false, 100, 1500, decor);
			System.out.println("screen written to " + TestApp.screenshot(decor, 480, 800, "home").getPath());
		} finally {
			// The service is stopped even when the wait or the screenshot throws.
			TestApp.stopService();
		}
	}

}
