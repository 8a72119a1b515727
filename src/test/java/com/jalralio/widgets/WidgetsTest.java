/*
 * Exercises the library's widgets one by one inside a bare Activity whose content is a FrameLayout
 * laid out at 480 by 800. Remote images come from the local WebService: upload posts a
 * solid-colour JPEG and finds it in the listing to build a URL the service serves back. Animations
 * are moved on by frames, which steps the looper and draws the screen so view animations see time
 * pass. Native graphics mode gives real pixels, which the opacity check reads.
 */
package com.jalralio.widgets;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import com.beldario.light.R;
import com.beldario.light.TestApp;
import com.jalralio.effects.TextTransition;
import com.jalralio.effects.ToggleTextTransition;
import com.jalralio.utils.HashUtils;
import com.jalralio.utils.ImageCache;
import com.jalralio.utils.ResourceManager;
import com.jalralio.utils.StringUtils;
import com.jalralio.utils.Uploader;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The library widgets that no screen uses, each doing its job for a caller of its own.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WidgetsTest {

	private Activity activity;
	private FrameLayout root;

	@Before
	public void setUp() throws Exception {
		TestApp.startService();
		// Singletons are cleared before the activity exists, so everything built from here on
		// belongs to this test.
		TestApp.resetSingletons();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		root = new FrameLayout(activity);
		activity.setContentView(root);
		// as the home screen does before any image loads
		ImageCache.initialize(activity);
	}

	private void show(View view, int width, int height){
		root.addView(view, new FrameLayout.LayoutParams(width, height));
		// Every call measures and lays out the whole root, and views added by earlier calls stay
		// in it.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
	}

	private void frames(long millis) throws Exception {
		// The condition is never true, so this always runs the full time in 50 ms steps, drawing
		// the screen after each.
		TestApp.idleUntil(() -> false, 50, millis, TestApp.screen(activity));
	}

	private static MotionEvent touch(long down, long time, int action, float y){
		// x is always 10 and the meta state 0; only y and the times vary.
		return MotionEvent.obtain(down, time, action, 10, y, 0);
	}

	@Test
	public void pulldownOpensPastItsThresholdAndReturnsShort() throws Exception {
		Pulldown pulldown = new Pulldown(activity);
		// a handle 44 px high
		ImageView handle = new ImageView(activity);
		handle.setImageResource(R.drawable.bg_map_button);
		pulldown.setHandleView(handle);
		pulldown.setContentView(new View(activity));
		List<String> heard = new ArrayList<String>();
		pulldown.setOnPulldownListener(new Pulldown.PulldownListener(){
			public void onMove(float relative){}
			public void onOpened(){ heard.add("opened"); }
			public void onClosed(){ heard.add("closed"); }
		});
		show(pulldown, 480, 440);

		// 80 of 396 px is short of the 30% threshold: it slides back
		drag(pulldown, handle, 80, MotionEvent.ACTION_UP);
		assertEquals(0, pulldown.getPosition());
		// A drag that falls back still reports closed, though the pulldown started closed.
		assertEquals(Arrays.asList("closed"), heard);

		drag(pulldown, handle, 200, MotionEvent.ACTION_UP);
		// 200 px passes the threshold of 0.3 × 396 = 118.8, so it slides fully open; 396 is the
		// 440 px view less the 44 px handle.
		assertEquals(396, pulldown.getPosition());
		assertEquals(Arrays.asList("closed", "opened"), heard);

		// a gesture taken away mid-drag settles as a lifted finger would
		drag(pulldown, handle, 300, MotionEvent.ACTION_CANCEL);
		assertEquals(396, pulldown.getPosition());
		assertEquals(Arrays.asList("closed", "opened", "opened"), heard);
	}

	/**
	 * Down on the handle, a move to y, then the gesture's end at y, and the slide that follows.
	 */
	private void drag(Pulldown pulldown, View handle, float y, int end) throws Exception {
		long t = SystemClock.uptimeMillis();
		// Only the down goes to the handle; the move and the end go to the pulldown, 200 and 400
		// ms later.
		handle.dispatchTouchEvent(touch(t, t, MotionEvent.ACTION_DOWN, 0));
		pulldown.dispatchTouchEvent(touch(t, t + 200, MotionEvent.ACTION_MOVE, y));
		pulldown.dispatchTouchEvent(touch(t, t + 400, end, y));
		// 500 ms of frames lets the slide after the gesture reach its end.
		frames(500);
	}

	private static String upload(int color) throws Exception {
		Bitmap bitmap = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// A 60 by 40 image, so the width checked on the loaded drawable is 60.
		bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		Uploader uploader = new Uploader();
		uploader.setValue("installation_id", "4");
		uploader.setValue("contributor_name", "Widget");
		// The reply's data field is the new contribution's id; the listing is searched for it,
		// since the stored name is given only there.
		int id = new JSONObject(uploader.upload(TestApp.startService() + "contributions/upload_photo", "w.jpg", out.toByteArray())).getInt("data");
		try(java.io.InputStream in = new java.net.URL(TestApp.startService() + "contributions/json/").openStream()){
			org.json.JSONArray all = new org.json.JSONArray(new String(in.readAllBytes(), "UTF-8"));
			for(int i = 0; i < all.length(); i++){
				if(all.getJSONObject(i).getInt("id") == id){
					// The URL is built from the listing's content field; an id missing from the
					// listing ends in the AssertionError below.
					return TestApp.startService() + "imagemagick/uploads/60x/" + all.getJSONObject(i).getString("content");
				}
			}
		}
		throw new AssertionError("upload not listed");
	}

	@Test
	public void remoteImagesLoadOverHttpHonouringTheCacheFlags() throws Exception {
		ImageCache cache = ImageCache.getInstance();
		String url = upload(0xFFFF0000);
		// The cache keys images by the MD5 of their URL, so this key finds what any of the views
		// stored.
		String key = HashUtils.getMD5(url);

		RemoteImageView plain = new RemoteImageView(activity);
		List<Drawable> loaded = new ArrayList<Drawable>();
		plain.setOnLoadListener((view, drawable) -> loaded.add(drawable));
		plain.load(url);
		assertTrue(TestApp.idleUntil(() -> !loaded.isEmpty(), 5000));
		assertEquals(60, ((BitmapDrawable)plain.getDrawable()).getBitmap().getWidth());
		// With no caching flags set, a loaded image is kept in neither store.
		assertFalse(cache.existsInMemory(key) || cache.existsOnDisk(key));

		RemoteImageView cached = new RemoteImageView(activity);
		cached.setCaching(ImageLoader.CACHE_MEMORY | ImageLoader.CACHE_DISK);
		cached.load(url);
		assertTrue(TestApp.idleUntil(() -> cached.getDrawable() != null, 5000));
		assertTrue(cache.existsInMemory(key) && cache.existsOnDisk(key));

		// a cached image is served without the network
		String missing = TestApp.startService() + "imagemagick/uploads/60x/none.jpg";
		// Copying the cached bitmap under the key of a URL the service lacks lets a load succeed
		// only from memory.
		cache.writeToMemory(HashUtils.getMD5(missing), cache.readFromMemory(key));
		RemoteImageView offline = new RemoteImageView(activity);
		offline.load(missing);
		assertTrue(TestApp.idleUntil(() -> offline.getDrawable() != null, 5000));

		// a view given a new URL shows that one only
		List<Drawable> shown = new ArrayList<Drawable>();
		offline.setOnLoadListener((view, drawable) -> shown.add(drawable));
		offline.load(url);
		offline.load(missing);
		TestApp.idleUntil(() -> false, 1000);
		// Of the two loads in a row only one result reaches the listener, and it is what the view
		// shows, so the first request's outcome is dropped.
		assertEquals(1, shown.size());
		assertSame(shown.get(0), offline.getDrawable());

		// what is no image gives none, and is not kept
		String json = TestApp.startService() + "contributions/json/";
		RemoteImageView broken = new RemoteImageView(activity);
		broken.setCaching(ImageLoader.CACHE_MEMORY | ImageLoader.CACHE_DISK);
		broken.setOnLoadListener((view, drawable) -> shown.add(drawable));
		broken.load(json);
		assertTrue(TestApp.idleUntil(() -> shown.size() == 2, 5000));
		// What does not decode as an image gives the listener null, and even with both flags set
		// nothing is stored under its key.
		assertNull(shown.get(1));
		assertFalse(cache.existsInMemory(HashUtils.getMD5(json)) || cache.existsOnDisk(HashUtils.getMD5(json)));
	}

	@Test
	public void crossFaderFadesTheNewImageOverTheOldAndThenDropsIt() throws Exception {
		CrossFader fader = new CrossFader(activity);
		// it has no scale type of its own to give its images
		fader.setScaleType(ImageView.ScaleType.CENTER_CROP);
		show(fader, 200, 200);
		List<Drawable> loaded = new ArrayList<Drawable>();
		fader.setOnLoadListener(loaded::add);
		// loadImmediately puts the first image in place with no fade, leaving one child.
		fader.loadImmediately(upload(0xFF00FF00));
		assertTrue(TestApp.idleUntil(() -> loaded.size() == 1, 5000));
		assertEquals(1, fader.getChildCount());
		ImageView first = (ImageView)fader.getChildAt(0);

		fader.load(upload(0xFF0000FF));
		assertTrue(TestApp.idleUntil(() -> loaded.size() == 2, 5000));
		// 800 ms of frames lets the fade finish; the old ImageView is then removed and its
		// drawable cleared.
		frames(800);
		assertEquals(1, fader.getChildCount());
		assertSame(loaded.get(1), ((ImageView)fader.getChildAt(0)).getDrawable());
		assertNull(first.getDrawable());

		fader.loadImmediately(upload(0xFF00FFFF));
		assertTrue(TestApp.idleUntil(() -> loaded.size() == 3, 5000));
		// A loadImmediately after a fade still leaves a single child, now holding the third image.
		assertEquals(1, fader.getChildCount());
		assertSame(loaded.get(2), ((ImageView)fader.getChildAt(0)).getDrawable());
	}

	private static List<View> keys(ViewGroup pad){
		List<View> keys = new ArrayList<View>();
		for(int row = 0; row < pad.getChildCount(); row++){
			// Each child of the pad is cast as a row; keys are listed row by row, left to right.
			ViewGroup line = (ViewGroup)pad.getChildAt(row);
			for(int i = 0; i < line.getChildCount(); i++){
				keys.add(line.getChildAt(i));
			}
		}
		return keys;
	}

	@Test
	public void keypadsTypeDigitsUpToTheirLimitAndGoBack(){
		NumericKeypad keypad = new NumericKeypad(activity);
		List<String> heard = new ArrayList<String>();
		keypad.setKeyListener((key, value) -> heard.add(key + ":" + value));
		keypad.setLimit(3);
		List<View> keys = keys(keypad);
		// 1-9, then action, 0, back
		keys.get(0).performClick();
		keys.get(10).performClick();
		keys.get(8).performClick();
		// With the limit at 3 the fourth digit is not added, yet the listener still hears 5 with
		// the unchanged 109.
		keys.get(4).performClick();
		assertEquals("109", keypad.getValue());
		// Back reports a null key and the value less its last digit.
		keys.get(11).performClick();
		assertEquals(Arrays.asList("1:1", "0:10", "9:109", "5:109", "null:10"), heard);
		assertSame(keys.get(9), keypad.getActionButton());

		NumericOnlyKeypad only = new NumericOnlyKeypad(activity);
		List<String> typed = new ArrayList<String>();
		only.setKeyListener((key, value) -> typed.add(key + ":" + value));
		keys = keys(only);
		// 1-9, then back, 0, action
		keys.get(9).performClick();
		keys.get(2).performClick();
		keys.get(10).performClick();
		assertEquals("30", only.getValue());
		assertSame(keys.get(9), only.getBackButton());
		assertSame(keys.get(11), only.getActionButton());
		assertEquals(Arrays.asList("null:", "3:3", "0:30"), typed);
	}

	@Test
	public void textTransitionsFadeToTheNewText() throws Exception {
		TextView label = new TextView(activity);
		label.setText("Open");
		show(label, 200, 50);
		TextTransition transition = new TextTransition(label);
		transition.setText("Closed");
		// setText only starts the fade, so the old text shows until frames have run.
		assertEquals("Open", label.getText().toString());
		frames(600);
		assertEquals("Closed", label.getText().toString());

		ToggleTextTransition toggle = new ToggleTextTransition(label);
		toggle.setToggleText("More");
		// toggle switches to the toggle text; the second call returns to the text the label had
		// when the toggle was made.
		toggle.toggle();
		frames(600);
		assertEquals("More", label.getText().toString());
		toggle.toggle();
		frames(600);
		assertEquals("Closed", label.getText().toString());
	}

	@Test
	public void fadingLayoutDrawsItsChildrenAtItsOpacityAndShadowDrawsItsGradient(){
		FadingLayout layout = new FadingLayout(activity);
		View child = new View(activity);
		child.setBackgroundColor(0xFFFFFFFF);
		layout.addView(child, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		layout.setOpacity(0.5f);
		// 0.5 of 255 is 127.5, kept as 127; below, 300 is held at 255.
		assertEquals(127, layout.getLayerAlpha());
		layout.setAlpha(300);
		assertEquals(255, layout.getLayerAlpha());
		// Set again because setAlpha just replaced the layer alpha.
		layout.setOpacity(0.5f);
		show(layout, 20, 20);
		// drawn as its parent draws it, which puts the layer it saves back
		Bitmap drawn = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(drawn));
		// The white child's alpha in the drawn bitmap must be within 1 of 127, allowing for
		// rounding in the blend.
		assertEquals(127, drawn.getPixel(10, 10) >>> 24, 1);

		Shadow shadow = new Shadow(activity);
		shadow.setSize(16);
		shadow.setOrientation(Shadow.BOTTOM_TOP);
		show(shadow, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// With wrap content the height is the set size of 16, and the width fills the 480 px root.
		assertEquals(16, shadow.getHeight());
		assertEquals(480, shadow.getWidth());
		assertEquals(GradientDrawable.Orientation.BOTTOM_TOP, ((GradientDrawable)shadow.getDrawable()).getOrientation());
	}

	@Test
	public void scrollingListKeepsHeadersAboveItsRows(){
		ScrollingList list = new ScrollingList(activity);
		TextView a = new TextView(activity), b = new TextView(activity), header = new TextView(activity);
		list.addItem(a);
		list.addItem(b, 0);
		list.addHeader(header);
		ViewGroup rows = list.getList();
		// addItem at index 0 puts b before a, and a header goes above every row whatever was added
		// first.
		assertEquals(Arrays.asList(header, b, a), Arrays.asList(rows.getChildAt(0), rows.getChildAt(1), rows.getChildAt(2)));
		// Each row is given a bottom margin of 1.
		assertEquals(1, ((ViewGroup.MarginLayoutParams)a.getLayoutParams()).bottomMargin);
		list.clear();
		// clear removes headers as well as rows.
		assertEquals(0, rows.getChildCount());
	}

	@Test
	public void asyncRendererWorksEachItemInTheBackgroundThenOnTheUiThread() throws Exception {
		AsyncRenderer renderer = new AsyncRenderer();
		// Synchronised because the background callbacks add from a thread other than the UI
		// callbacks.
		List<String> events = java.util.Collections.synchronizedList(new ArrayList<String>());
		Thread ui = Thread.currentThread();
		renderer.registerList(Arrays.asList("a", "b"));
		renderer.setListener(new AsyncRenderer.RendererListener(){
			// Each entry records whether it ran on the test's own thread, which is the main looper
			// thread under Robolectric.
			public void onBackgroundUpdate(Object item){ events.add("bg " + item + (Thread.currentThread() == ui)); }
			public void onProgressUpdate(Object item){ events.add("ui " + item + (Thread.currentThread() == ui)); }
			public void onCompleteUpdate(){ events.add("done"); }
		});
		renderer.execute();
		assertTrue(TestApp.idleUntil(() -> events.contains("done"), 5000));
		// each item in order, first off the UI thread, then on it; completion last
		assertTrue(events.indexOf("bg afalse") < events.indexOf("bg bfalse"));
		assertTrue(events.indexOf("bg afalse") < events.indexOf("ui atrue"));
		assertTrue(events.indexOf("ui atrue") < events.indexOf("ui btrue"));
		// Two background and two UI events come first, so done must be the fifth entry.
		assertEquals(Arrays.asList("done"), events.subList(4, 5));
	}

	@Test
	public void videoPlayerPlaysTheUrlItIsGiven(){
		VideoPlayer player = new VideoPlayer(activity);
		player.load("android.resource://com.beldario.light/" + R.raw.overview);
		VideoView video = (VideoView)player.getChildAt(0);
		// The shadow records the URI given, and the START state shows playback was asked for, not
		// only loading.
		assertEquals("android.resource://com.beldario.light/" + R.raw.overview, shadowOf(video).getVideoURIString());
		assertEquals(org.robolectric.shadows.ShadowVideoView.START, shadowOf(video).getCurrentVideoState());
	}

	@Test
	public void resourceSizesAndStringHelpers(){
		Rect rect = ResourceManager.getInstance(activity).getBitmapRect(R.drawable.hunt_teaser);
		assertEquals(320, rect.width());
		assertEquals(96, rect.height());

		assertTrue(StringUtils.isEmpty(""));
		// isEmpty is true for an empty string but false for null; isEmptyTrimmed counts a string
		// of spaces as empty.
		assertFalse(StringUtils.isEmpty(null));
		assertTrue(StringUtils.isEmptyTrimmed("  "));
		assertTrue(StringUtils.areEqual("a", "a", "a"));
		assertFalse(StringUtils.areEqual("a", "a", "b"));
		// ellipsize cuts to the given length and appends three dots only when the string was
		// longer.
		assertEquals("abc...", StringUtils.ellipsize("abcdef", 3));
		assertEquals("abc", StringUtils.ellipsize("abc", 3));
		// Entries are trimmed, and anything not a number, such as x, is skipped.
		assertEquals(Arrays.asList(1, 3), StringUtils.toIntegerList("1, x,3"));
		assertEquals("?,?,?", StringUtils.repeat("?", 3, ","));
		assertTrue(StringUtils.containsNoCase("Field of Light", "LIGHT"));
		assertEquals("\"hi\"", StringUtils.enclose("hi", "\""));
		// toString turns null into the text null.
		assertEquals("null", StringUtils.toString(null));
	}

}
