/*
 * Checks the map's geometry rules on the real classes with no network: Geolocator turns latitude
 * and longitude into pixels, ZoomManager picks a level for a scale, and MapView lists tiles in
 * view and places child views. The map helper builds a two-level MapView and lays it out at 600 by
 * 400, and the tile and marker expectations depend on that size.
 */
package com.jalralio.map;

import android.view.View;
import android.widget.TextView;

import com.jalralio.geom.Coordinate;
import com.jalralio.geom.Geolocator;
import com.jalralio.geom.Point;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The map's own rules: where coordinates fall, which level a scale shows, which tiles are in
 * view, and where markers and callouts stand when the zoom changes.
 */
@RunWith(RobolectricTestRunner.class)
public class MapRulesTest {

	@Test
	public void geolocatorMapsItsCornersAndKnowsWhatLiesBetween(){
		Geolocator g = new Geolocator();
		// The first coordinate is the top-left corner and the second the bottom-right, spread over
		// 1000 by 500 pixels.
		g.setCoordinates(new Coordinate(40.0, -76.0), new Coordinate(39.0, -75.0));
		g.setSize(1000, 500);
		Point topLeft = g.getPoint(new Coordinate(40.0, -76.0));
		assertEquals(0, topLeft.x);
		assertEquals(0, topLeft.y);
		Point middle = g.getPoint(new Coordinate(39.5, -75.25));
		// Longitude -75.25 lies three quarters of the way from -76 to -75, so x is 0.75 × 1000 =
		// 750; latitude 39.5 is halfway down from 40, so y is 0.5 × 500 = 250.
		assertEquals(750, middle.x);
		assertEquals(250, middle.y);
		// The bottom-right corner itself counts as inside; just past either edge does not.
		assertTrue(g.contains(new Coordinate(39.0, -75.0)));
		assertTrue(g.contains(new Coordinate(39.5, -75.5)));
		assertFalse(g.contains(new Coordinate(40.1, -75.5)));
		assertFalse(g.contains(new Coordinate(39.5, -74.9)));
	}

	@Test
	public void theLevelNearestTheScaleIsShown(){
		ZoomManager zoom = new ZoomManager();
		zoom.addZoomLevel(4000, 2000, "a", "d");
		zoom.addZoomLevel(2000, 1000, "b", "d");
		zoom.addZoomLevel(1000, 500, "c", "d");
		// At 0.9 the 4000 level is nearest and already shown, so setScale reports no change.
		assertFalse(zoom.setScale(0.9f));
		assertEquals(4000, zoom.getZoomLevel().getMapWidth());
		// 0.6 is nearer the 2000 level's half scale than full scale; 0.1 is nearest the 1000
		// level's quarter scale.
		assertTrue(zoom.setScale(0.6f));
		assertEquals(2000, zoom.getZoomLevel().getMapWidth());
		assertTrue(zoom.setScale(0.1f));
		assertEquals(1000, zoom.getZoomLevel().getMapWidth());
		// Digits are stripped so only the level's pattern is compared, whatever column and row it
		// adds.
		assertEquals("c", zoom.getZoomLevel().getTile(3, 4).replaceAll("\\d", ""));
	}

	private static MapView map(){
		MapView map = new MapView(RuntimeEnvironment.getApplication());
		map.addZoomLevel(2048, 1536, "t/1000-%col%_%row%.jpg", "maps/downsamples/longwood-ds.jpg");
		map.addZoomLevel(1024, 768, "t/500-%col%_%row%.jpg", "maps/downsamples/longwood-ds.jpg");
		// Both levels are added before initialize, and layout then gives the map its size.
		map.initialize();
		layout(map);
		return map;
	}

	private static void layout(MapView map){
		map.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
		map.layout(0, 0, 600, 400);
	}

	@Test
	public void onlyTheTilesInViewAreRead(){
		MapView map = map();
		map.centerTo(new Point(1024, 768));
		// scroll 724,568 to 1324,968 over 512 px tiles
		assertEquals(Arrays.asList("t/1000-1_1.jpg", "t/1000-2_1.jpg"), map.getTilesInView());
		// at the far corner no tile past the level's last is asked for
		map.centerTo(new Point(2048, 1536));
		// The pair matches a view held inside the 2048 by 1536 level: scroll 1448,1136 to
		// 2048,1536 covers columns 2 and 3 of row 2 only.
		assertEquals(Arrays.asList("t/1000-2_2.jpg", "t/1000-3_2.jpg"), map.getTilesInView());
		// at half scale the smaller level's tiles
		map.setZoom(0.5f);
		map.centerTo(new Point(1024, 768));
		// At scale 0.5 the centre is 512,384 on the 1024 by 768 level, so the view spans 212,184
		// to 812,584: columns 0 to 1 and rows 0 to 1, listed row by row.
		assertEquals(Arrays.asList("t/500-0_0.jpg", "t/500-1_0.jpg", "t/500-0_1.jpg", "t/500-1_1.jpg"), map.getTilesInView());
	}

	@Test
	public void markersAndCalloutsFollowTheZoom(){
		MapView map = map();
		View marker = new View(RuntimeEnvironment.getApplication());
		marker.setMinimumWidth(40);
		marker.setMinimumHeight(20);
		map.addMarker(marker, new Point(1000, 600));
		TextView first = new TextView(RuntimeEnvironment.getApplication());
		map.addCallout(first, new Point(1000, 600));
		TextView callout = new TextView(RuntimeEnvironment.getApplication());
		callout.setText("callout");
		map.addCallout(callout, new Point(800, 400));
		// one callout at a time
		assertNull(first.getParent());

		map.setZoom(0.5f);
		layout(map);
		// A marker stands with its bottom centre on its point times the scale: 1000,600 at 0.5
		// gives 500,300, and the callout's 800,400 gives 400,200.
		assertEquals(500, marker.getLeft() + marker.getWidth() / 2);
		assertEquals(300, marker.getBottom());
		assertEquals(400, callout.getLeft() + callout.getWidth() / 2);
		assertEquals(200, callout.getBottom());

		map.setZoom(1f);
		layout(map);
		assertEquals(1000, marker.getLeft() + marker.getWidth() / 2);
		assertEquals(600, marker.getBottom());
		map.removeMarker(marker);
		// Removal detaches the marker view from the map.
		assertNull(marker.getParent());
	}

}
