/*
 * Drives the installation screens from the home screen the way a visitor would: the list, the
 * detail page with its modules, the hunt teaser, sharing and footer, media actions, recreation, a
 * contribution reload and About Light. setUp starts the web service, resets the data singletons
 * and opens the home screen, which every helper starts from. list() and detailController() click
 * through rows, so InstallationsData's active installation is set the way the app sets it. Many
 * steps run the looper with a condition that never holds, only to let posted work and animations
 * run for a fixed time.
 */
package com.beldario.light;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.VideoView;

import com.beldario.light.data.InstallationsData;
import com.beldario.light.installations.Installation;
import com.beldario.light.installations.InstallationModule;
import com.beldario.light.views.HomeMenuView;
import com.beldario.light.views.InstallationListRow;
import com.beldario.light.views.JumpToTopView;
import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.jalralio.widgets.Carousel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;

import static android.os.Looper.getMainLooper;
import static com.beldario.light.TestApp.find;
import static com.beldario.light.TestApp.next;
import static com.beldario.light.TestApp.screen;
import static com.beldario.light.TestApp.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The installation list, detail pages and their modules, and About Light, reached from the home
 * screen as a visitor reaches them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp-mdpi")
public class InstallationScreensTest {

	/**
	 * Opened fresh in setUp for each test; the helpers and several tests start their navigation
	 * from it.
	 */
	private HomeActivity home;

	@Before
	public void setUp() throws Exception {
		TestApp.startService();
		TestApp.resetSingletons();
		home = TestApp.home();
	}

	private InstallationListActivity list() throws Exception {
		// The first main row of the home menu opens the installation list.
		find(screen(home), HomeMenuView.HomeMenuMainRow.class).get(0).performClick();
		return next(home, InstallationListActivity.class);
	}

	private InstallationDetailActivity detail(String name) throws Exception {
		return detailController(name).get();
	}

	private ActivityController<InstallationDetailActivity> detailController(String name) throws Exception {
		InstallationListActivity list = list();
		// Every row whose title equals the name is clicked; the loop does not stop at the first
		// match, so duplicate names would start more than one detail.
		for(InstallationListRow row : find(screen(list), InstallationListRow.class)){
			if(find(row, TextView.class).get(0).getText().toString().equals(name)){
				row.performClick();
			}
		}
		// The detail is returned as a controller so tests can recreate or pause it. The 300 ms of
		// looper time below let its posted work run, since the condition never holds.
		ActivityController<InstallationDetailActivity> detail = TestApp.start(list, InstallationDetailActivity.class);
		TestApp.idleUntil(() -> false, 300);
		return detail;
	}

	/**
	 * The view in the module's container on the page.
	 */
	private static View module(Activity page, InstallationModule module){
		// Assumes the container's id is the module's getId() and that the module's view is the
		// container's first child. A missing container throws NullPointerException here.
		return ((android.view.ViewGroup)page.findViewById(module.getId())).getChildAt(0);
	}

	@Test
	public void listShowsARowPerInstallationAndOpensDetailAndMap() throws Exception {
		InstallationListActivity list = list();
		java.util.List<InstallationListRow> rows = find(screen(list), InstallationListRow.class);
		// One row per loaded installation, four in all.
		assertEquals(4, rows.size());
		InstallationListRow first = rows.get(0);
		assertEquals("Field of Light", find(first, TextView.class).get(0).getText().toString());
		assertEquals("Forest Walk", find(first, TextView.class).get(1).getText().toString());
		assertNotNull(((android.widget.ImageView)first.getChildAt(0)).getDrawable());
		// Only the RGB bits are compared: masking both sides with 0x00FFFFFF drops alpha, so a
		// background with a different opacity still passes.
		assertEquals(0xFFF2C14E & 0x00FFFFFF, ((android.graphics.drawable.ColorDrawable)((View)find(first, TextView.class).get(0).getParent()).getBackground()).getColor() & 0x00FFFFFF);

		// Clicking a row sets the active installation before the detail starts; row 1 is expected
		// to be Water Towers.
		rows.get(1).performClick();
		next(list, InstallationDetailActivity.class);
		assertEquals("Water Towers", InstallationsData.getInstance().getActiveInstallation().installationName);

		// The list's "Map" entry opens the garden map.
		text(screen(list), "Map").performClick();
		next(list, MapActivity.class);
	}

	@Test
	public void detailShowsModulesInOrderWithHuntTeaserSharingAndFooter() throws Exception {
		InstallationDetailActivity detail = detail("Field of Light");
		Installation installation = InstallationsData.getInstance().getActiveInstallation();
		// Field of Light has ten modules.
		assertEquals(10, installation.modules.size());
		// each module in its own container, in the data's order
		View previous = null;
		for(InstallationModule module : installation.modules){
			View container = detail.findViewById(module.getId());
			// The module's class name is the assertion message, so a failure names the module that
			// was left without a view.
			assertNotNull(module.getClass().getSimpleName(), module(detail, module));
			if(previous != null){
				// Adjacent modules must be adjacent siblings. Containers at indices 3 and 4 pass;
				// a view between them, or a swapped order, fails.
				assertEquals(((android.view.ViewGroup)previous.getParent()).indexOfChild(previous) + 1, ((android.view.ViewGroup)container.getParent()).indexOfChild(container));
			}
			previous = container;
		}
		text(screen(detail), "Materials");
		// The materials list is one string of bullet lines, each ending in a newline, the last one
		// included.
		assertTrue(text(screen(detail), "\u2022 6,000 frosted glass spheres\n\u2022 40 miles of optical fibre\n\u2022 Solar powered projectors\n") != null);
		// the titled text's links are live
		assertTrue(text(screen(detail), "The Artist") != null);
		// Module 2 is the titled text. Its second TextView is the body, which must carry exactly
		// two URLSpans.
		TextView linked = find(module(detail, installation.modules.get(2)), TextView.class).get(1);
		assertEquals(2, ((android.text.Spanned)linked.getText()).getSpans(0, linked.length(), android.text.style.URLSpan.class).length);

		// the hunt teaser: a tap on it scrolls down to the hunt and it is gone
		ScrollView scroll = find(screen(detail), ScrollView.class).get(0);
		android.widget.ImageView teaser = teaser(detail);
		assertNotNull(teaser);
		// Clicking the teaser should start a scroll down to the hunt. One second of looper time in
		// 100 ms steps lets the scroll finish before the position is read.
		teaser.performClick();
		TestApp.idleUntil(() -> false, 100, 1000, screen(detail));
		assertNull(teaser(detail));
		// Any downward scroll passes; the exact target depends on the layout.
		assertTrue(scroll.getScrollY() > 0);

		// the footer scrolls back to the top
		find(screen(detail), JumpToTopView.class).get(0).performClick();
		TestApp.idleUntil(() -> false, 100, 1000, screen(detail));
		// After the footer's click the scroll must return to exactly 0.
		assertEquals(0, scroll.getScrollY());

		// "share this" offers the installation's link
		((View)text(screen(detail), "share this").getParent()).performClick();
		// The click starts a chooser, not the share intent itself; the share intent is the
		// chooser's EXTRA_INTENT extra.
		Intent chooser = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		// startService() also returns the service's base URL, which is used here to build the
		// expected link.
		assertEquals(TestApp.startService() + "light/installations/field-of-light", share.getStringExtra(Intent.EXTRA_TEXT));

		// the teaser shows once per installation
		detail.finish();
		// A new detail for the same installation, reached again through the list, shows no teaser.
		// So the once-per-installation state outlives the finished activity.
		assertNull(teaser(detail("Field of Light")));
	}

	/**
	 * The button of the module's action widget with that title.
	 */
	private static View action(Activity page, String title){
		// Matches the widget whose first TextView equals the title and returns its first
		// StatefulImageView, the part that takes the click. If nothing matches, the test fails
		// with an AssertionError.
		for(InstallationModule.ActionWidget widget : find(screen(page), InstallationModule.ActionWidget.class)){
			if(find(widget, TextView.class).get(0).getText().toString().equals(title)){
				return find(widget, com.jalralio.widgets.StatefulImageView.class).get(0);
			}
		}
		throw new AssertionError("no action " + title);
	}

	private static android.widget.ImageView teaser(Activity page){
		for(android.widget.ImageView image : find(screen(page), android.widget.ImageView.class)){
			// The teaser is identified by the resource its drawable was created from. Returns null
			// once the teaser has left the screen.
			if(image.getDrawable() != null && shadowOf(image.getDrawable()).getCreatedFromResId() == R.drawable.hunt_teaser){
				return image;
			}
		}
		return null;
	}

	private static int[] contents(Activity page, Installation installation){
		// One entry per module, holding the number of children in its container. Comparing the
		// arrays from before and after a recreate shows whether any container gained a duplicate
		// view.
		int[] counts = new int[installation.modules.size()];
		for(int i = 0; i < counts.length; i++){
			counts[i] = ((android.view.ViewGroup)page.findViewById(installation.modules.get(i).getId())).getChildCount();
		}
		return counts;
	}

	@Test
	public void recreatedScreensShowTheirRowsAndModulesOnce() throws Exception {
		// as on a rotation: the list keeps its rows
		find(screen(home), HomeMenuView.HomeMenuMainRow.class).get(0).performClick();
		ActivityController<InstallationListActivity> list = TestApp.start(home, InstallationListActivity.class);
		// recreate() destroys and rebuilds the activity as a configuration change does. The new
		// list must show four rows, not eight.
		list.recreate();
		assertEquals(4, find(screen(list.get()), InstallationListRow.class).size());

		// a detail page and About Light keep one module in each container
		ActivityController<InstallationDetailActivity> detail = detailController("Field of Light");
		Installation installation = InstallationsData.getInstance().getActiveInstallation();
		// Both counts use the same Installation object, so only the views can differ.
		int[] before = contents(detail.get(), installation);
		detail.recreate();
		TestApp.idleUntil(() -> false, 300);
		// The counts from before are the assertion message, showing what each container held when
		// the arrays differ.
		assertTrue(java.util.Arrays.toString(before), java.util.Arrays.equals(before, contents(detail.get(), installation)));
		assertNotNull(text(screen(detail.get()), "Materials"));

		((View)text(screen(home), "About Light").getParent()).performClick();
		ActivityController<AboutLightActivity> about = TestApp.start(home, AboutLightActivity.class);
		// About Light's data comes from getAboutLightInstallation, not from the active
		// installation.
		Installation data = InstallationsData.getInstance().getAboutLightInstallation();
		before = contents(about.get(), data);
		about.recreate();
		assertTrue(java.util.Arrays.equals(before, contents(about.get(), data)));
	}

	@Test
	public void detailReloadsContributionsBehindTheProgressDialog() throws Exception {
		InstallationListActivity list = list();
		// a day later the copy that the home screen cached has expired
		TestApp.ageCache(home, 2 * 86400000L);
		// This comment exists only on the service, so it can appear only if the detail reloads.
		TestApp.post("3", "a later comment", "Grace");
		find(screen(list), InstallationListRow.class).get(2).performClick();
		next(list, InstallationDetailActivity.class);
		// The dialog is taken right after the detail starts. Waiting up to 5 s for it to close is
		// waiting for the reload to finish.
		android.app.ProgressDialog dialog = (android.app.ProgressDialog)org.robolectric.shadows.ShadowDialog.getLatestDialog();
		assertTrue(TestApp.idleUntil(() -> !dialog.isShowing(), 5000));
		assertNotNull(com.beldario.light.data.ContributionsData.getInstance().getNextCommentContribution(3));
		boolean found = false;
		for(org.json.JSONObject comment : com.beldario.light.data.ContributionsData.getInstance().getComments()){
			found |= comment.getString("content").equals("a later comment");
		}
		assertTrue(found);
	}

	@Test
	public void watchPlaysTheBundledVideoAndAnUnknownOneShowsAnEmptyPlayer() throws Exception {
		InstallationDetailActivity detail = detail("Water Towers");
		// The Watch action starts VideoActivity for the installation's video.
		action(detail, "Watch").performClick();
		VideoActivity video = next(detail, VideoActivity.class);
		VideoView player = (VideoView)((android.view.ViewGroup)video.findViewById(android.R.id.content)).getChildAt(0);
		// The player is the first child of the content frame. Its URI names the raw resource
		// water_towers inside the app package, not a network address.
		assertEquals("android.resource://com.beldario.light/" + R.raw.water_towers, shadowOf(player).getVideoURIString());
		// The page view logs the path URL-encoded, with the slash written as %2F.
		assertTrue(GoogleAnalyticsTracker.getInstance().getPageViews().contains("/android/video/media%2FWaterTowers-700.mp4"));

		// A "url" with no bundled match still starts the screen, but leaves the player without a
		// URI.
		Intent unknown = new Intent(home, VideoActivity.class).putExtra("url", "media/Unknown-700.mp4");
		VideoActivity empty = org.robolectric.Robolectric.buildActivity(VideoActivity.class, unknown).setup().get();
		VideoView emptyPlayer = (VideoView)((android.view.ViewGroup)empty.findViewById(android.R.id.content)).getChildAt(0);
		assertNull(shadowOf(emptyPlayer).getVideoURIString());
	}

	@Test
	public void slideshowShowsAPagePerImageAndASwipeMovesOnePage() throws Exception {
		// Arrow Spring's action carries the installation's own name and opens a slideshow of two
		// images.
		InstallationDetailActivity detail = detail("Arrow Spring");
		action(detail, "Arrow Spring").performClick();
		SlideshowActivity slideshow = next(detail, SlideshowActivity.class);
		Carousel carousel = find(screen(slideshow), Carousel.class).get(0);
		assertEquals(2, carousel.getChildCount());
		// 480 × 700 px is the 800 px screen height less the 100 px offset used below. With the
		// mdpi qualifier, 480 dp is 480 px, which is one page width.
		carousel.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(700, View.MeasureSpec.EXACTLY));
		// placed below a 100 px bar, its pages still fill it from its own top
		carousel.layout(0, 100, 480, 800);
		// Child positions are relative to the carousel, so page 1 spans 0 to 700 rather than 100
		// to 800.
		assertEquals(0, carousel.getChildAt(1).getTop());
		assertEquals(700, carousel.getChildAt(1).getBottom());

		long t = android.os.SystemClock.uptimeMillis();
		// A leftward drag from x 400 to x 150, 250 px in five 50 px moves over 60 ms. It must move
		// exactly one page: index 1 at scrollX 480, one page width.
		carousel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 400, 300, 0));
		for(int i = 1; i <= 5; i++){
			carousel.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 400 - i * 50, 300, 0));
		}
		carousel.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 150, 300, 0));
		TestApp.idleUntil(() -> false, 1000);
		assertEquals(1, carousel.getIndex());
		assertEquals(480, carousel.getScrollX());

		// a drag taken away by a parent settles on a page
		t = android.os.SystemClock.uptimeMillis();
		// Starting from page 1, the finger drags 100 px to the right and the gesture ends with
		// ACTION_CANCEL. The carousel must settle back at page 1's scrollX of 480, not stop
		// mid-drag.
		carousel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 300, 0));
		carousel.dispatchTouchEvent(MotionEvent.obtain(t, t + 400, MotionEvent.ACTION_MOVE, 200, 300, 0));
		carousel.dispatchTouchEvent(MotionEvent.obtain(t, t + 800, MotionEvent.ACTION_CANCEL, 200, 300, 0));
		TestApp.idleUntil(() -> false, 1000);
		assertEquals(480, carousel.getScrollX());
	}

	@Test
	public void listenPlaysPausesResumesAndStops() throws Exception {
		// Every media source reports a duration of 185,000 ms, which is 3:05.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(185000, 0));
		ActivityController<InstallationDetailActivity> page = detailController("Field of Light");
		InstallationDetailActivity detail = page.get();
		TextView listen = text(screen(detail), "Listen");
		// The play button is the second child of the Listen row, and that row is the label's
		// grandparent.
		View button = ((android.view.ViewGroup)listen.getParent().getParent()).getChildAt(1);
		button.performClick();
		TestApp.idleUntil(() -> false, 1000);
		TextView time = find(button, TextView.class).get(0);
		assertEquals(View.VISIBLE, time.getVisibility());
		// The time shows what remains: 185 s less about 1 s played is 184 s, shown as 3:04.
		assertEquals("3:04", time.getText().toString());
		// pause freezes the time, resume goes on
		button.performClick();
		assertEquals(View.GONE, time.getVisibility());
		TestApp.idleUntil(() -> false, 2000);
		button.performClick();
		TestApp.idleUntil(() -> false, 100);
		// Only playing time counts. 1 s before the pause plus 0.1 s after it leaves 183.9 s, shown
		// as 3:03; had the 2 s pause counted, it would read 3:01.
		assertEquals("3:03", time.getText().toString());
		// leaving the page stops it
		page.pause();
		assertEquals(View.GONE, time.getVisibility());
	}

	@Test
	public void audioThatCannotBePlayedShowsTheToast() throws Exception {
		ShadowMediaPlayer.setMediaInfoProvider(source -> {
			ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(185000, 0);
			// Every source fails with MEDIA_ERROR_UNKNOWN 100 ms into playback, within the one
			// second idled after the click.
			info.scheduleErrorAtOffset(100, android.media.MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
			return info;
		});
		InstallationDetailActivity detail = detail("Water Towers");
		TextView listen = text(screen(detail), "Listen");
		((android.view.ViewGroup)listen.getParent().getParent()).getChildAt(1).performClick();
		TestApp.idleUntil(() -> false, 1000);
		assertEquals("Sorry, we can't find that audio file:", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aboutLightShowsItsModulesAndTheJumpToTopFooter() throws Exception {
		((View)text(screen(home), "About Light").getParent()).performClick();
		ActivityController<AboutLightActivity> controller = TestApp.start(home, AboutLightActivity.class);
		AboutLightActivity about = controller.get();
		Installation data = InstallationsData.getInstance().getAboutLightInstallation();
		// About Light has four modules, and each must have a view in its container.
		assertEquals(4, data.modules.size());
		for(InstallationModule module : data.modules){
			assertNotNull(module(about, module));
		}
		text(screen(about), "Visiting");
		assertEquals(1, find(screen(about), JumpToTopView.class).size());
		// A page view for /android/about is logged, and the tracker session runs while the screen
		// is alive. The full pause, stop, destroy sequence must end the session.
		assertTrue(GoogleAnalyticsTracker.getInstance().getPageViews().contains("/android/about"));
		assertTrue(GoogleAnalyticsTracker.getInstance().isSessionStarted());
		controller.pause().stop().destroy();
		assertFalse(GoogleAnalyticsTracker.getInstance().isSessionStarted());
	}

}
