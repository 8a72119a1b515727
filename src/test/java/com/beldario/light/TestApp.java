/*
 * Gives the tests one local WebService for the whole run, reached through the light.base_url
 * system property, and clears the app's static singletons by reflection between tests so each test
 * builds them on its own context. Waiting goes through idleUntil, which alternates a short real
 * sleep for background threads with an advance of Robolectric's main looper clock, and can draw a
 * view each step so view animations move. The other helpers act as a user or the system would:
 * starting activities from recorded intents, searching the view tree, posting comments and drawing
 * screenshots.
 */
package com.beldario.light;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.beldario.light.views.HomeMenuView;
import com.jalralio.utils.FormPost;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import service.WebService;

import static org.robolectric.Shadows.shadowOf;
import static android.os.Looper.getMainLooper;

/**
 * What the tests share: one web service stand-in for the whole run, fresh app singletons for
 * each test, and a way to wait for the app's background work.
 */
public class TestApp {

	/**
	 * Set only between the startService that built it and the next stopService; startService tests
	 * the property, not this field.
	 */
	private static WebService service = null;

	/**
	 * Starts the stand-in on a free port once and points light.base_url at it, which DataSources
	 * reads when it is first loaded.
	 */
	public static synchronized String startService() throws Exception {
		// The property is the guard, so a base URL already set from outside is returned as is and
		// no service is started.
		if(System.getProperty("light.base_url") == null){
			System.setProperty("java.awt.headless", "true");
			File folder = Files.createTempDirectory("light-service").toFile();
			// Port 0 lets the system choose a free port; getPort then gives the one actually
			// bound.
			service = new WebService(0, folder, new File("stubs/web/webviews"));
			// The trailing slash lets callers append paths such as contributions/upload_comment
			// directly.
			System.setProperty("light.base_url", "http://127.0.0.1:" + service.getPort() + "/");
		}
		return System.getProperty("light.base_url");
	}

	public static synchronized void stopService(){
		if(service != null){
			service.stop();
			service = null;
			// Clearing the property makes the next startService build a fresh service instead of
			// returning a URL nobody serves.
			System.clearProperty("light.base_url");
		}
	}

	/**
	 * The app's singletons outlive a test; those holding a context are made anew.
	 */
	public static void resetSingletons() throws Exception {
		String[] classes = {
			"com.beldario.light.data.Startup", "com.jalralio.utils.DataCache", "com.jalralio.utils.FileManager",
			"com.jalralio.utils.FontProvider", "com.jalralio.utils.ImageCache", "com.jalralio.utils.BitmapProvider",
			"com.jalralio.utils.DensityManager", "com.jalralio.utils.DisplayManager",
			"com.jalralio.utils.GoogleAnalyticsSessionManager"
		};
		// Each listed class must declare a static field named instance; a missing class or field
		// throws here rather than being skipped.
		for(String name : classes){
			Field field = Class.forName(name).getDeclaredField("instance");
			field.setAccessible(true);
			field.set(null, null);
		}
		// Destroyed only when an earlier test initialised it, so the loader can be initialised
		// again.
		if(com.nostra13.universalimageloader.core.ImageLoader.getInstance().isInited()){
			com.nostra13.universalimageloader.core.ImageLoader.getInstance().destroy();
		}
		// the hunt teasers shown so far in this process
		Field shown = InstallationDetailActivity.class.getDeclaredField("shownTeaserList");
		shown.setAccessible(true);
		((List<?>)shown.get(null)).clear();
		// what the contributions feed gave earlier tests
		Object contributions = com.beldario.light.data.ContributionsData.getInstance();
		// ContributionsData keeps its instance and only these fields get new empty objects of each
		// field's declared type, which must be a concrete class with an accessible no-argument
		// constructor.
		for(String name : new String[]{ "comments", "images", "commentIndices", "imageIndices" }){
			Field field = contributions.getClass().getDeclaredField(name);
			field.setAccessible(true);
			field.set(contributions, field.getType().getDeclaredConstructor().newInstance());
		}
	}

	/**
	 * Runs the main looper in steps of the given milliseconds, letting background threads work
	 * between them, until the condition holds or the time is up. Where a screen is given, it is
	 * drawn after each step as a phone draws frames, which is what moves view animations on.
	 */
	public static boolean idleUntil(BooleanSupplier condition, long stepMillis, long maxMillis, View screen) throws InterruptedException {
		long waited = 0;
		// Sized once, from the screen's size at the call; the floor of 1 is there because
		// Bitmap.createBitmap rejects a zero width or height, as a view not yet laid out has.
		Bitmap frame = screen == null ? null : Bitmap.createBitmap(Math.max(1, screen.getWidth()), Math.max(1, screen.getHeight()), Bitmap.Config.ARGB_8888);
		while(!condition.getAsBoolean() && waited < maxMillis){
			// The real 20 ms sleep gives other threads time; the looper clock moves by stepMillis,
			// so maxMillis counts looper time: steps of 100 with a cap of 20000 make at most 200
			// rounds.
			Thread.sleep(20);
			shadowOf(getMainLooper()).idleFor(Duration.ofMillis(stepMillis));
			if(screen != null){
				drawFrame(screen, frame);
			}
			waited += stepMillis;
		}
		// Asked once more, so a condition met in the last step still counts as success.
		return condition.getAsBoolean();
	}

	/**
	 * Draws as the window would, at the looper's time: view animations read the frame's time
	 * from the window, which no real frame sets here.
	 */
	private static void drawFrame(View screen, Bitmap frame){
		try {
			Field attachInfo = View.class.getDeclaredField("mAttachInfo");
			attachInfo.setAccessible(true);
			// A view not attached to a window has no attach info and is then drawn without the
			// time being set.
			Object info = attachInfo.get(screen);
			if(info != null){
				Field drawingTime = info.getClass().getDeclaredField("mDrawingTime");
				drawingTime.setAccessible(true);
				// With Robolectric's paused looper, SystemClock follows the looper clock, so each
				// frame carries the time idleFor just reached.
				drawingTime.setLong(info, SystemClock.uptimeMillis());
			}
		} catch(ReflectiveOperationException e){
			throw new RuntimeException(e);
		}
		screen.draw(new Canvas(frame));
	}

	public static boolean idleUntil(BooleanSupplier condition, long maxMillis) throws InterruptedException {
		// Steps of 100 ms with nothing drawn, for waits on background work and posted callbacks
		// only.
		return idleUntil(condition, 100, maxMillis, null);
	}

	/**
	 * Makes the app's cached copies of remote files older by the given milliseconds.
	 */
	public static void ageCache(Activity activity, long millis){
		// The cache's data folder must already exist, since listFiles gives null for a missing
		// one.
		File[] files = new File(activity.getCacheDir(), "data").listFiles();
		for(File file : files){
			// Each timestamp moves back by millis, for example 3600000 makes every file an hour
			// older.
			file.setLastModified(file.lastModified() - millis);
		}
	}

	/**
	 * Sends a comment to the stand-in as the comment form does.
	 */
	public static void post(String installation, String comment, String name) throws Exception {
		FormPost post = new FormPost();
		post.setValue("installation_id", installation);
		post.setValue("comment", comment);
		post.setValue("contributor_name", name);
		// startService both ensures the service runs and gives the base URL; the reply counts as
		// success only if it contains the success flag as literal text.
		if(!post.post(startService() + "contributions/upload_comment").contains("\"success\":true")){
			throw new AssertionError("the stand-in refused the comment");
		}
	}

	/**
	 * The home screen, started as the launcher starts it, once loading is done and the menu shows.
	 */
	public static HomeActivity home() throws Exception {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		View decor = home.getWindow().getDecorView();
		// Up to 20000 ms of looper time; the menu counts only once the first HomeMenuView found is
		// VISIBLE, not merely present.
		if(!idleUntil(() -> !find(decor, HomeMenuView.class).isEmpty() && find(decor, HomeMenuView.class).get(0).getVisibility() == View.VISIBLE, 20000)){
			throw new AssertionError("the home menu never showed");
		}
		return home;
	}

	/**
	 * Starts the activity that the given one asked for, as the system would, and lets it settle.
	 */
	public static <T extends Activity> T next(Activity from, Class<T> expected) throws Exception {
		return start(from, expected).get();
	}

	public static <T extends Activity> ActivityController<T> start(Activity from, Class<T> expected) throws Exception {
		// Robolectric hands out each recorded start once, so a second call sees the following
		// intent, or null.
		Intent intent = shadowOf(from).getNextStartedActivity();
		if(intent == null || !intent.getComponent().getClassName().equals(expected.getName())){
			throw new AssertionError("expected " + expected.getSimpleName() + " to start, got " + intent);
		}
		// Built from the very intent the app sent, so its extras reach the new screen; the idle
		// then runs what its startup posted.
		ActivityController<T> controller = Robolectric.buildActivity(expected, intent).setup();
		shadowOf(getMainLooper()).idle();
		return controller;
	}

	/**
	 * Every view of the class in the tree, in drawing order.
	 */
	@SuppressWarnings("unchecked")
	public static <T extends View> List<T> find(View root, Class<T> type){
		List<T> found = new ArrayList<T>();
		// The root is checked before its children, so a parent always comes ahead of its
		// descendants in the list.
		if(type.isInstance(root)){
			found.add((T)root);
		}
		if(root instanceof ViewGroup){
			ViewGroup group = (ViewGroup)root;
			for(int i = 0; i < group.getChildCount(); i++){
				found.addAll(find(group.getChildAt(i), type));
			}
		}
		return found;
	}

	/**
	 * The text view showing exactly this text.
	 */
	public static TextView text(View root, String text){
		for(TextView view : find(root, TextView.class)){
			// Matches the whole text exactly and returns the first hit in find's order, so a later
			// view with the same text is never returned.
			if(view.getText().toString().equals(text)){
				return view;
			}
		}
		throw new AssertionError("no view shows \"" + text + "\"");
	}

	public static View screen(Activity activity){
		return activity.getWindow().getDecorView();
	}

	/**
	 * Draws the view tree at the given size into target/screens/name.png.
	 */
	public static File screenshot(View root, int width, int height, String name) throws Exception {
		// Exact specs force the given size whatever the layout params ask for, and layout has to
		// follow before draw places anything.
		root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, width, height);
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// Relative to the working directory; mkdirs creates target/screens on first use.
		File file = new File("target/screens/" + name + ".png");
		file.getParentFile().mkdirs();
		try(FileOutputStream out = new FileOutputStream(file)){
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}

}
