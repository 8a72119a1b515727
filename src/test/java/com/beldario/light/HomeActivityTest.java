/*
 * Robolectric tests of the home screen. Starting HomeActivity loads the installations and the
 * comment contributions from the local web service, and then it shows the menu. Each test first
 * starts the service and resets the data singletons, so data left by an earlier test cannot
 * satisfy these assertions.
 */
package com.beldario.light;

import android.content.Context;
import android.location.LocationManager;
import android.view.View;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import com.beldario.light.data.ContributionsData;
import com.beldario.light.data.InstallationsData;
import com.beldario.light.views.HomeMenuView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

	@Before
	public void setUp() throws Exception {
		TestApp.startService();
		TestApp.resetSingletons();
	}

	@Test
	public void loadsInstallationsAndContributionsThenShowsTheMenu() throws Exception {
		// The comment is posted before the home screen starts. It can only be found later if the
		// start-up load reads the contributions from the service.
		TestApp.post("3", "home screen comment", "Ada");

		HomeActivity home = TestApp.home();

		// Four installations are loaded. About Light can also be reached on its own through
		// getAboutLightInstallation.
		assertEquals(4, InstallationsData.getInstance().getAll().size());
		assertEquals("About Light", InstallationsData.getInstance().getAboutLightInstallation().installationName);
		boolean found = false;
		for(JSONObject comment : ContributionsData.getInstance().getComments()){
			found |= comment.getString("content").equals("home screen comment") && comment.getInt("exhibit_fk") == 3;
		}
		assertTrue(found);

		HomeMenuView menu = TestApp.find(TestApp.screen(home), HomeMenuView.class).get(0);
		// Children 1 and 2 are the sub rows whose titles label() reads.
		assertEquals(3, menu.getChildCount());
		assertEquals("About Light", label(menu.getChildAt(1)));
		assertEquals("Events, Dining & More", label(menu.getChildAt(2)));
	}

	@Test
	public void aRecreatedHomeScreenKeepsOneLocationFeed() throws Exception {
		ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
		LocationManager locations = (LocationManager)home.get().getSystemService(Context.LOCATION_SERVICE);
		// Exactly one GPS listener is expected, both before and after a recreate like the one a
		// rotation causes. A listener left over from the old activity would make the count 2.
		assertEquals(1, shadowOf(locations).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).size());
		home.recreate();
		assertEquals(1, shadowOf(locations).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).size());
		// The menu may take a while to become visible after the load, so up to 20 seconds are
		// allowed.
		assertTrue(TestApp.idleUntil(() -> TestApp.find(TestApp.screen(home.get()), HomeMenuView.class).get(0).getVisibility() == View.VISIBLE, 20000));
	}

	private static String label(View row){
		// The row must be a HomeMenuSubRow whose first child is the title TextView; any other row
		// throws ClassCastException.
		return ((TextView)((HomeMenuView.HomeMenuSubRow)row).getChildAt(0)).getText().toString();
	}

}
