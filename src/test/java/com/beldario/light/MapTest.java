/*
 * Tests the garden and conservatory maps reached from the installation list: the opening scale and
 * centre, panning, pinch and double-tap zoom with the tile set that follows the scale, marker
 * placement, callouts leading to detail and info pages, the visitor locator, and moving between
 * the maps and the list. Expected pixels come from a Geolocator built on the garden map's corners
 * and a 5520 × 4912 size, then scaled by the map's current scale. For example, a marker check
 * compares the view's bottom centre with (int)(point × 0.6) within 1 px. touch() builds
 * multi-finger events, and locate() feeds a GPS fix through Robolectric's location shadow.
 */
package com.beldario.light;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.beldario.light.data.InstallationsData;
import com.beldario.light.installations.Installation;
import com.beldario.light.views.ExpandedCallout;
import com.beldario.light.views.HomeMenuView;
import com.beldario.light.views.ServiceCallout;
import com.jalralio.geom.Coordinate;
import com.jalralio.geom.Geolocator;
import com.jalralio.geom.Point;
import com.jalralio.map.Downsample;
import com.jalralio.map.MapView;
import com.jalralio.widgets.FixedLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static com.beldario.light.TestApp.find;
import static com.beldario.light.TestApp.screen;
import static com.beldario.light.TestApp.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The garden map and the conservatory map, opened from the installation list.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp-mdpi")
public class MapTest {

	// the garden map's corners, as MapActivity gives them
	private static final Coordinate TOP_LEFT = new Coordinate(39.8784, -75.6826);
	private static final Coordinate BOTTOM_RIGHT = new Coordinate(39.8671, -75.6659);

	/**
	 * Opened fresh in setUp; every test reaches a map from it.
	 */
	private InstallationListActivity list;

	@Before
	public void setUp() throws Exception {
		TestApp.startService();
		TestApp.resetSingletons();
		HomeActivity home = TestApp.home();
		find(screen(home), HomeMenuView.HomeMenuMainRow.class).get(0).performClick();
		list = TestApp.next(home, InstallationListActivity.class);
	}

	private MapActivity gardenMap() throws Exception {
		text(screen(list), "Map").performClick();
		MapActivity map = TestApp.next(list, MapActivity.class);
		// Half a second of looper time, in 100 ms steps, lets the map lay out before positions are
		// read.
		TestApp.idleUntil(() -> false, 100, 500, screen(map));
		return map;
	}

	private static Point largest(Coordinate c){
		// Computes the pixel position at the size given here, independently of MapActivity; tests
		// then multiply by the map's scale. For example, at scale 0.6 a point at x 1000 is
		// expected at view x 600.
		Geolocator g = new Geolocator();
		g.setCoordinates(TOP_LEFT, BOTTOM_RIGHT);
		g.setSize(5520, 4912);
		return g.getPoint(c);
	}

	private static MotionEvent touch(long down, long time, int action, float... xy){
		// xy holds one x, y pair per finger; the integer division drops an odd trailing value.
		int count = xy.length / 2;
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
		for(int i = 0; i < count; i++){
			properties[i] = new MotionEvent.PointerProperties();
			// Pointer ids 0..n-1 follow the array order, so pointer index and id agree for the
			// POINTER_DOWN and POINTER_UP index bits used below.
			properties[i].id = i;
			properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[i * 2];
			coords[i].y = xy[i * 2 + 1];
		}
		// The full obtain form carries every pointer. Meta and button state are 0, x and y
		// precision are 1, and device id, edge flags, source and flags are 0.
		return MotionEvent.obtain(down, time, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	private static View marker(android.app.Activity map, int id){
		// Markers carry the installation's id as their view id. Returns null when no ImageView on
		// the screen has that id.
		for(ImageView view : find(screen(map), ImageView.class)){
			if(view.getId() == id){
				return view;
			}
		}
		return null;
	}

	/**
	 * Where a marker's bottom centre stands, in pixels of the map at its current scale.
	 */
	private static Point foot(View marker){
		return new Point(marker.getLeft() + marker.getWidth() / 2, marker.getBottom());
	}

	@Test
	public void gardenMapOpensAtItsZoomPansZoomsAndShowsTheTilesInView() throws Exception {
		MapActivity map = gardenMap();
		MapView mapView = find(screen(map), MapView.class).get(0);
		// The garden map opens at scale 0.6 centred on (39.873, -75.670). Its scroll is that
		// point's scaled pixel less half the view size, which puts the point in the middle of the
		// view.
		assertEquals(0.6f, mapView.getScale(), 0.001);
		Point centre = largest(new Coordinate(39.873, -75.670));
		assertEquals((int)(centre.x * 0.6f) - mapView.getWidth() / 2, mapView.getScrollX(), 1);
		assertEquals((int)(centre.y * 0.6f) - mapView.getHeight() / 2, mapView.getScrollY(), 1);
		assertNotNull(find(mapView, Downsample.class).get(0).getDrawable());
		List<String> tiles = mapView.getTilesInView();
		// At scale 0.6 the first visible tile is expected to be 500-3_1. Every listed tile must
		// exist in the assets, because open() throws an IOException otherwise.
		assertEquals("maps/tiles/garden/500-3_1.jpg", tiles.get(0));
		for(String tile : tiles){
			map.getAssets().open(tile).close();
		}

		// a drag pans by as much as the finger moved
		int x = mapView.getScrollX(), y = mapView.getScrollY();
		long t = SystemClock.uptimeMillis();
		// The finger moves 100 px left and 40 px up in two steps. The scroll must grow by the same
		// 100 and 40, so the content follows the finger.
		mapView.dispatchTouchEvent(touch(t, t, MotionEvent.ACTION_DOWN, 300, 300));
		mapView.dispatchTouchEvent(touch(t, t + 400, MotionEvent.ACTION_MOVE, 250, 280));
		mapView.dispatchTouchEvent(touch(t, t + 800, MotionEvent.ACTION_MOVE, 200, 260));
		mapView.dispatchTouchEvent(touch(t, t + 1200, MotionEvent.ACTION_UP, 200, 260));
		assertEquals(x + 100, mapView.getScrollX(), 1);
		assertEquals(y + 40, mapView.getScrollY(), 1);

		// a pinch scales by the change of the fingers' distance
		t = SystemClock.uptimeMillis();
		mapView.dispatchTouchEvent(touch(t, t, MotionEvent.ACTION_DOWN, 200, 300));
		// The second finger goes down as pointer index 1, and the fingers then move apart from 100
		// px to 200 px. The scale is expected to go from 0.6 to exactly 1.0.
		mapView.dispatchTouchEvent(touch(t, t + 10, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 200, 300, 300, 300));
		mapView.dispatchTouchEvent(touch(t, t + 20, MotionEvent.ACTION_MOVE, 150, 300, 350, 300));
		mapView.dispatchTouchEvent(touch(t, t + 30, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 150, 300, 350, 300));
		mapView.dispatchTouchEvent(touch(t, t + 40, MotionEvent.ACTION_UP, 150, 300));
		assertEquals(1.0f, mapView.getScale(), 0.001);
		assertTrue(mapView.getTilesInView().get(0).startsWith("maps/tiles/garden/1000-"));

		// a double tap zooms in two-fold, down to the smallest level and back
		mapView.setZoom(0.1f);
		// setZoom(0.1f) yields 690/5520 = 0.125, not 0.1, and the tiles switch to the 125- set.
		assertEquals(690 / 5520f, mapView.getScale(), 0.001);
		assertTrue(mapView.getTilesInView().get(0).startsWith("maps/tiles/garden/125-"));
		t = SystemClock.uptimeMillis();
		for(int i = 0; i < 2; i++){
			// Two taps 100 ms apart at the same point make a double tap; the scale must double
			// from 0.125 to 0.25.
			mapView.dispatchTouchEvent(touch(t + i * 100, t + i * 100, MotionEvent.ACTION_DOWN, 240, 300));
			mapView.dispatchTouchEvent(touch(t + i * 100, t + i * 100 + 50, MotionEvent.ACTION_UP, 240, 300));
		}
		assertEquals(2 * 690 / 5520f, mapView.getScale(), 0.001);
		assertTrue(mapView.getTilesInView().get(0).startsWith("maps/tiles/garden/250-"));
	}

	@Test
	public void markersStandAtTheirInstallationsAndOpenCalloutThenDetail() throws Exception {
		MapActivity map = gardenMap();
		MapView mapView = find(screen(map), MapView.class).get(0);
		for(Installation installation : InstallationsData.getInstance().getAll()){
			Point p = largest(installation.coordinate);
			Point at = foot(marker(map, installation.installationID));
			// Every installation's marker foot must sit within 1 px of its scaled position.
			assertEquals((int)(p.x * 0.6f), at.x, 1);
			assertEquals((int)(p.y * 0.6f), at.y, 1);
		}

		marker(map, 2).performClick();
		// Clicking marker 2 should centre it horizontally and open an ExpandedCallout whose foot
		// has the same x.
		TestApp.idleUntil(() -> false, 100, 1000, screen(map));
		Point p = largest(InstallationsData.getInstance().getByID(2).coordinate);
		assertEquals((int)(p.x * 0.6f) - mapView.getWidth() / 2, mapView.getScrollX(), 1);
		ExpandedCallout callout = find(mapView, ExpandedCallout.class).get(0);
		text(callout, "Main Conservatory");
		text(callout, "Water Towers");
		assertNotNull(find(callout, ImageView.class).get(0).getDrawable());
		assertEquals((int)(p.x * 0.6f), foot(callout).x, 1);

		// The callout opens the detail page and makes installation 2, Water Towers, the active
		// one.
		callout.performClick();
		TestApp.next(map, InstallationDetailActivity.class);
		assertEquals("Water Towers", InstallationsData.getInstance().getActiveInstallation().installationName);
	}

	@Test
	public void diningAndShopMarkersOpenTheirInfoPages() throws Exception {
		MapActivity map = gardenMap();
		MapView mapView = find(screen(map), MapView.class).get(0);
		// The dining and shop markers are read from MapActivity's private fields by reflection.
		View dining = (View)field(map, "diningMarker");
		dining.performClick();
		// Clicking a service marker hides it and shows a ServiceCallout in its place.
		assertEquals(View.GONE, dining.getVisibility());
		ServiceCallout callout = find(mapView, ServiceCallout.class).get(0);
		text(callout, "Dining");

		// a touch on the map brings the marker back
		long t = SystemClock.uptimeMillis();
		// A 300 ms tap near the map's top-left corner, away from the callout, must show the marker
		// again.
		mapView.dispatchTouchEvent(touch(t, t, MotionEvent.ACTION_DOWN, 20, 20));
		mapView.dispatchTouchEvent(touch(t, t + 300, MotionEvent.ACTION_UP, 20, 20));
		assertEquals(View.VISIBLE, dining.getVisibility());

		dining.performClick();
		// Clicking the callout both restores the marker and opens GardenInfoActivity on the dining
		// page.
		find(mapView, ServiceCallout.class).get(0).performClick();
		assertEquals(View.VISIBLE, dining.getVisibility());
		GardenInfoActivity info = TestApp.next(map, GardenInfoActivity.class);
		assertEquals(TestApp.startService() + "webviews/diningoptions.html", shadowOf(find(screen(info), WebView.class).get(0)).getLastLoadedUrl());

		View shop = (View)field(map, "gardenShopMarker");
		shop.performClick();
		text(find(mapView, ServiceCallout.class).get(0), "GardenShop");
		find(mapView, ServiceCallout.class).get(0).performClick();
		info = TestApp.next(map, GardenInfoActivity.class);
		assertEquals(TestApp.startService() + "webviews/gardenshop.html", shadowOf(find(screen(info), WebView.class).get(0)).getLastLoadedUrl());
	}

	private static void locate(double lat, double lng){
		// updates come at most every ten seconds
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(11));
		LocationManager locations = (LocationManager)RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		// The fix is stamped with the current wall-clock time and the current elapsed-realtime
		// time.
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(lat);
		here.setLongitude(lng);
		here.setTime(System.currentTimeMillis());
		here.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		// GPS is enabled before the fix is simulated, and the final idle delivers the fix on the
		// main looper.
		shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(locations).simulateLocation(here);
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	@Test
	public void locatorShowsWhereTheVisitorIsOrSaysWhyNot() throws Exception {
		text(screen(list), "Map").performClick();
		ActivityController<MapActivity> controller = TestApp.start(list, MapActivity.class);
		// recreated, as on a rotation, it keeps one location feed
		LocationManager locations = (LocationManager)list.getSystemService(Context.LOCATION_SERVICE);
		// Only equality matters here: whatever number of GPS listeners the first map registered
		// must be unchanged after recreate.
		int feeds = shadowOf(locations).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).size();
		controller.recreate();
		assertEquals(feeds, shadowOf(locations).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).size());
		MapActivity map = controller.get();
		TestApp.idleUntil(() -> false, 100, 500, screen(map));
		MapView mapView = find(screen(map), MapView.class).get(0);
		// The locator button is the first ImageView under the grandparent of the "Accessible paths
		// " label, trailing space included.
		ImageView locator = (ImageView)find((View)text(screen(map), "Accessible paths ").getParent().getParent(), ImageView.class).get(0);

		// With no fix yet, the locator shows a toast and stays clickable.
		locator.performClick();
		assertEquals("Sorry, we're unable to get your current location.", ShadowToast.getTextOfLatestToast());
		assertTrue(locator.isClickable());

		// Latitude 39.80 lies south of the map's bottom edge at 39.8671, so this fix is outside
		// the corners.
		locate(39.80, -75.60);
		locator.performClick();
		assertEquals("Sorry, it appears that your location is outside the property.", ShadowToast.getTextOfLatestToast());
		assertTrue(locator.isClickable());

		// at a zoom other than 1 the indicator still stands on the visitor's position
		Coordinate here = new Coordinate(39.8720, -75.6750);
		// (39.8720, -75.6750) lies between the corners. While the indicator shows, the locator
		// must not be clickable.
		locate(here.lat, here.lng);
		locator.performClick();
		assertFalse(locator.isClickable());
		TestApp.idleUntil(() -> false, 100, 1000, screen(map));
		ImageView indicator = null;
		for(ImageView view : find(mapView, ImageView.class)){
			// The indicator is the ImageView made from R.drawable.location_indicator; if several
			// match, the last one found is kept.
			if(view.getDrawable() != null && shadowOf(view.getDrawable()).getCreatedFromResId() == R.drawable.location_indicator){
				indicator = view;
			}
		}
		Point p = largest(here);
		// The indicator's centre x, and a vertical span containing the point's scaled y, must
		// match the fix. The map must also scroll so that the point is centred horizontally.
		assertEquals((int)(p.x * 0.6f), indicator.getLeft() + indicator.getWidth() / 2, 1);
		assertTrue(indicator.getTop() <= (int)(p.y * 0.6f) && (int)(p.y * 0.6f) <= indicator.getBottom());
		assertEquals((int)(p.x * 0.6f) - mapView.getWidth() / 2, mapView.getScrollX(), 1);

		// a minute later it fades away and the button comes back
		final ImageView shown = indicator;
		// Waits up to 62 s, in 1 s steps, for the indicator to leave the view tree; then the
		// locator must take clicks again.
		assertTrue(TestApp.idleUntil(() -> shown.getParent() == null, 1000, 62000, screen(map)));
		assertTrue(locator.isClickable());
	}

	@Test
	public void listGoesBackAndConservatoryMapShowsItsInstallations() throws Exception {
		MapActivity map = gardenMap();
		text(screen(map), "List").performClick();
		// "List" finishes the map.
		assertTrue(map.isFinishing());

		text(screen(map), "Conservatory Map").performClick();
		ConservatoryMapActivity conservatory = TestApp.next(map, ConservatoryMapActivity.class);
		TestApp.idleUntil(() -> false, 100, 500, screen(conservatory));
		MapView mapView = find(screen(conservatory), MapView.class).get(0);
		// the whole map fits the view
		float fit = Math.min(mapView.getWidth() / 3328f, mapView.getHeight() / 1596f);
		assertEquals(fit, mapView.getScale(), 0.001);
		// Installations 1 and 4 have no marker on this map; 2 and 3 do.
		assertNull(marker(conservatory, 1));
		assertNull(marker(conservatory, 4));
		View towers = marker(conservatory, 2);
		// Water Towers stands at (2020, 790) in the map's own pixels, scaled by the fit.
		assertEquals((int)(2020 * fit), foot(towers).x, 1);
		assertEquals((int)(790 * fit), foot(towers).y, 1);
		assertNotNull(marker(conservatory, 3));

		towers.performClick();
		ExpandedCallout callout = find(mapView, ExpandedCallout.class).get(0);
		text(callout, "Water Towers");
		callout.performClick();
		TestApp.next(conservatory, InstallationDetailActivity.class);
		assertEquals(2, InstallationsData.getInstance().getActiveInstallation().installationID);

		// Here "List" starts InstallationListActivity, while "  Garden Map  " (spaces included)
		// finishes the conservatory map.
		text(screen(conservatory), "List").performClick();
		TestApp.next(conservatory, InstallationListActivity.class);
		text(screen(conservatory), "  Garden Map  ").performClick();
		assertTrue(conservatory.isFinishing());
	}

	private static Object field(Object owner, String name) throws Exception {
		// getDeclaredField sees only fields declared on the runtime class itself, not inherited
		// ones, and throws NoSuchFieldException otherwise. setAccessible makes private fields
		// readable.
		java.lang.reflect.Field field = owner.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(owner);
	}

}
