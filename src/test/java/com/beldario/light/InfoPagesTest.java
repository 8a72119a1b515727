/*
 * Checks the garden information pages. The info row on the home screen opens GardenInfoActivity on
 * the service's start page, and an intent carrying a "page" extra opens that page instead. Each
 * loaded URL is also fetched over HTTP to confirm the service serves it.
 */
package com.beldario.light;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.net.URL;

import static com.beldario.light.TestApp.find;
import static com.beldario.light.TestApp.screen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class InfoPagesTest {

	private static String loaded(GardenInfoActivity info){
		// Returns the URL last given to the screen's first WebView, as recorded by its Robolectric
		// shadow.
		return shadowOf(find(screen(info), WebView.class).get(0)).getLastLoadedUrl();
	}

	private static String fetch(String url) throws Exception {
		// Reads the whole response body and decodes it as UTF-8. Try-with-resources closes the
		// stream even when reading fails.
		try(InputStream in = new URL(url).openStream()){
			return new String(in.readAllBytes(), "UTF-8");
		}
	}

	@Test
	public void infoRowOpensTheServicesStartPageAndANamedPageOpensThatPage() throws Exception {
		String base = TestApp.startService();
		TestApp.resetSingletons();
		HomeActivity home = TestApp.home();
		((View)TestApp.text(screen(home), "Events, Dining & More").getParent()).performClick();
		GardenInfoActivity info = TestApp.next(home, GardenInfoActivity.class);
		assertEquals(base + "webviews/index.php", loaded(info));
		String start = fetch(loaded(info));
		assertTrue(start.contains("href=\"diningoptions.html\"") && start.contains("href=\"gardenshop.html\""));

		// With "page" set to a file name, the screen loads base + "webviews/" + that name instead
		// of the start page.
		Intent named = new Intent(home, GardenInfoActivity.class).putExtra("page", "gardenshop.html");
		GardenInfoActivity shop = Robolectric.buildActivity(GardenInfoActivity.class, named).setup().get();
		assertEquals(base + "webviews/gardenshop.html", loaded(shop));
		assertTrue(fetch(loaded(shop)).contains("<h1>GardenShop</h1>"));
	}

}
