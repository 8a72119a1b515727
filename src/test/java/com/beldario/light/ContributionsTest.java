/*
 * Drives the app through its screens as a visitor would. detail opens an installation's page from
 * the home menu and the list, action finds the Say or Share widget by its label, and fill and send
 * work the forms. contributions and last read the service's feed over HTTP to check what was
 * stored. setUp starts the service, resets the singletons, gives the GPS provider a last known
 * location, opens the home screen and clears the camera infos, so each camera test adds its own.
 * The PhotoCamera shadow named in @Config makes every picture taken a real JPEG that the forms can
 * show and upload.
 */
package com.beldario.light;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.beldario.light.installations.InstallationModule;
import com.beldario.light.views.CommentInput;
import com.beldario.light.views.InstallationListRow;
import com.beldario.light.views.HomeMenuView;
import com.beldario.light.views.LongwoodButton;
import com.beldario.light.views.UserInfoView;
import com.jalralio.utils.HashUtils;
import com.jalralio.utils.ImageCache;
import com.jalralio.utils.Uploader;
import com.jalralio.widgets.CameraPreview;
import com.jalralio.widgets.StatefulImageView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.net.URL;
import java.util.List;

import static com.beldario.light.TestApp.find;
import static com.beldario.light.TestApp.screen;
import static com.beldario.light.TestApp.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Visitors' comments and photos, from an installation's detail page to the web service stand-in
 * and back.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h800dp-mdpi", shadows = ContributionsTest.PhotoCamera.class)
public class ContributionsTest {

	/**
	 * The phone's camera: Robolectric's hands over an empty picture, this one a 640x480 JPEG.
	 */
	@Implements(Camera.class)
	public static class PhotoCamera extends ShadowCamera {

		/**
		 * This is the Camera the shadow belongs to, handed back to the callback as a device would.
		 */
		@RealObject
		private Camera camera;

		@Implementation
		protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg){
			// Only the JPEG callback is called, at once and on the calling thread; shutter and raw
			// are ignored.
			jpeg.onPictureTaken(jpeg(640, 480, 0xFF3366CC), camera);
		}

		/**
		 * As a phone's: the first back-facing camera, or null where there is none.
		 */
		@Implementation
		protected static Camera open(){
			Camera.CameraInfo info = new Camera.CameraInfo();
			// Walks the camera infos added through ShadowCamera.addCameraInfo, so a setup with
			// only a front camera makes this return null.
			for(int id = 0; id < Camera.getNumberOfCameras(); id++){
				Camera.getCameraInfo(id, info);
				if(info.facing == Camera.CameraInfo.CAMERA_FACING_BACK){
					return Camera.open(id);
				}
			}
			return null;
		}

	}

	static byte[] jpeg(int width, int height, int color){
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Quality 90. A single colour keeps the decoded pixels close to that colour, within JPEG
		// rounding.
		bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		return out.toByteArray();
	}

	private HomeActivity home;

	@Before
	public void setUp() throws Exception {
		TestApp.startService();
		TestApp.resetSingletons();
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(39.8745);
		here.setLongitude(-75.6770);
		LocationManager locations = (LocationManager)org.robolectric.RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
		home = TestApp.home();
		ShadowCamera.clearCameraInfo();
	}

	/**
	 * The camera screen, opened by Share on a phone with that feature and one camera facing so.
	 */
	private static ActivityController<ContributePhotoActivity> shareFrom(Activity page, String feature, int facing) throws Exception {
		// The feature flag and camera 0 must be in place before the click, because Share checks
		// for a camera at that point.
		shadowOf(page.getPackageManager()).setSystemFeature(feature, true);
		Camera.CameraInfo info = new Camera.CameraInfo();
		info.facing = facing;
		ShadowCamera.addCameraInfo(0, info);
		action(page, "Share").performClick();
		return TestApp.start(page, ContributePhotoActivity.class);
	}

	private static JSONArray contributions() throws Exception {
		// startService supplies the base address here, and the feed is read whole each time.
		try(java.io.InputStream in = new URL(TestApp.startService() + "contributions/json/").openStream()){
			return new JSONArray(new String(in.readAllBytes(), "UTF-8"));
		}
	}

	private static JSONObject last() throws Exception {
		JSONArray all = contributions();
		// The tests take the feed's last entry as the contribution just stored.
		return all.getJSONObject(all.length() - 1);
	}

	private static void uploadPhoto(String installation, String name, int color) throws Exception {
		Uploader uploader = new Uploader();
		uploader.setValue("installation_id", installation);
		uploader.setValue("contributor_name", name);
		// Uploads go straight to the service rather than through the app, and the test fails
		// unless the answer reports success.
		assertTrue(uploader.upload(TestApp.startService() + "contributions/upload_photo", "photo.jpg", jpeg(300, 200, color)).contains("\"success\":true"));
	}

	private ActivityController<InstallationDetailActivity> detail(int row) throws Exception {
		find(screen(home), HomeMenuView.HomeMenuMainRow.class).get(0).performClick();
		InstallationListActivity list = TestApp.next(home, InstallationListActivity.class);
		find(screen(list), InstallationListRow.class).get(row).performClick();
		ActivityController<InstallationDetailActivity> detail = TestApp.start(list, InstallationDetailActivity.class);
		// The condition never holds, so idleUntil just lets time pass while the page loads.
		TestApp.idleUntil(() -> false, 100, 500, screen(detail.get()));
		return detail;
	}

	private static View action(Activity page, String title){
		for(InstallationModule.ActionWidget widget : find(screen(page), InstallationModule.ActionWidget.class)){
			if(find(widget, TextView.class).get(0).getText().toString().equals(title)){
				// The clickable part of an action widget is its StatefulImageView, not its label.
				return find(widget, StatefulImageView.class).get(0);
			}
		}
		throw new AssertionError("no action " + title);
	}

	private static void send(Activity form){
		for(LongwoodButton button : find(screen(form), LongwoodButton.class)){
			// There is no break, so every button labelled Send is clicked.
			if(button.getText().toString().equals("Send")){
				button.performClick();
			}
		}
	}

	private static void fill(Activity form, String comment, String name, String email){
		// null skips the comment field, for the photo form that has none. In UserInfoView the
		// first EditText is the name and the second the email.
		if(comment != null){
			find(find(screen(form), CommentInput.class).get(0), EditText.class).get(0).setText(comment);
		}
		List<EditText> fields = find(find(screen(form), UserInfoView.class).get(0), EditText.class);
		fields.get(0).setText(name);
		fields.get(1).setText(email);
	}

	private static ConnectivityManager network(){
		return (ConnectivityManager)org.robolectric.RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
	}

	private static void offline(){
		// With no active network, the forms show their no-connection toast.
		shadowOf(network()).setActiveNetworkInfo(null);
	}

	private static void online(){
		shadowOf(network()).setActiveNetworkInfo(org.robolectric.shadows.ShadowNetworkInfo.newInstance(
			android.net.NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true));
	}

	@Test
	public void commentsModuleRotatesThisInstallationsCommentsAndSayOpensTheForm() throws Exception {
		// Two comments for installation 2 and one for installation 1 are posted straight to the
		// service.
		TestApp.post("2", "So bright", "Ann");
		TestApp.post("2", "Like snow", "Ben");
		TestApp.post("1", "Another place", "Cy");
		// the next start of the app loads them
		TestApp.ageCache(home, 2 * 86400000L);
		TestApp.resetSingletons();
		home = TestApp.home();
		// Row 1 of the list is installation 2, whose comments were posted above.
		InstallationDetailActivity detail = detail(1).get();
		// the service's comments on this installation, oldest first
		List<JSONObject> expected = new java.util.ArrayList<JSONObject>();
		JSONArray all = contributions();
		for(int i = 0; i < all.length(); i++){
			// The service's own comments on installation 2, in feed order, are what the page is
			// expected to show in turn.
			if(all.getJSONObject(i).getInt("exhibit_fk") == 2 && all.getJSONObject(i).getString("kind").equals("comment")){
				expected.add(all.getJSONObject(i));
			}
		}
		// The content shows in double quotes, and the name shows in a view of its own that changes
		// along with it.
		TextView comment = text(screen(detail), "\"" + expected.get(0).getString("content") + "\"");
		TextView contributor = text(screen(detail), expected.get(0).getString("contributor_name"));
		// eight seconds later the next one
		String next = "\"" + expected.get(1).getString("content") + "\"";
		// Allows up to nine seconds for a rotation expected every eight.
		assertTrue(TestApp.idleUntil(() -> comment.getText().toString().equals(next), 100, 9000, screen(detail)));
		assertEquals(expected.get(1).getString("contributor_name"), contributor.getText().toString());

		action(detail, "Say").performClick();
		TestApp.next(detail, ContributeCommentActivity.class);
	}

	@Test
	public void commentFormChecksInOrderThenSendsAndTheDetailPageOffersSharing() throws Exception {
		ActivityController<InstallationDetailActivity> page = detail(2);
		action(page.get(), "Say").performClick();
		ContributeCommentActivity form = TestApp.next(page.get(), ContributeCommentActivity.class);
		EditText comment = find(find(screen(form), CommentInput.class).get(0), EditText.class).get(0);
		comment.setText("Twenty-five characters...");
		// The counter shows 115 for this 25-character text, so the limit is 140.
		text(screen(form), "115");
		int before = contributions().length();

		// no network comes first, even with nothing filled in
		offline();
		// The fields are empty, yet the network check answers first; then the comment is checked,
		// then the name, each only once the one before passes.
		fill(form, "", "", "");
		send(form);
		assertEquals("You need an internet connection to submit a comment", ShadowToast.getTextOfLatestToast());
		online();
		send(form);
		assertEquals("Please enter a comment before submitting", ShadowToast.getTextOfLatestToast());
		fill(form, "Lovely", "", "");
		send(form);
		assertEquals("Please provide your name before submitting", ShadowToast.getTextOfLatestToast());
		// None of the refused sends reached the service.
		assertEquals(before, contributions().length());

		fill(form, "Lovely", "Dee", "dee@site.example");
		send(form);
		assertTrue(TestApp.idleUntil(form::isFinishing, 5000));
		JSONObject stored = last();
		assertEquals("Lovely", stored.getString("content"));
		assertEquals("Dee", stored.getString("contributor_name"));
		// Row 2 of the list is installation 3 in the service's data.
		assertEquals(3, stored.getInt("exhibit_fk"));

		// back on the detail page the new contribution's link is offered
		page.pause().resume();
		// Resuming the detail page after an upload shows the offer dialog.
		AlertDialog offer = (AlertDialog)ShadowDialog.getLatestDialog();
		assertTrue(offer.isShowing());
		offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		TestApp.idleUntil(() -> false, 100);
		// A chooser wraps the share intent in EXTRA_INTENT, and its text is the service's link for
		// the stored id.
		Intent share = shadowOf(page.get()).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(TestApp.startService() + "light/contribution/" + stored.getInt("id"), share.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void aCommentTheServiceRefusesShowsTheProblemToast() throws Exception {
		ActivityController<InstallationDetailActivity> page = detail(2);
		action(page.get(), "Say").performClick();
		ContributeCommentActivity form = TestApp.next(page.get(), ContributeCommentActivity.class);
		// A comment of only spaces gets past the form's checks, but the service refuses it; the
		// problem toast shows and the form still finishes.
		fill(form, "   ", "Eve", "");
		send(form);
		assertTrue(TestApp.idleUntil(form::isFinishing, 5000));
		assertEquals("There was a problem with your upload", ShadowToast.getTextOfLatestToast());
		page.pause().resume();
		// A refused upload leaves no share offer on return.
		assertFalse(ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void aRotationKeepsTheCommentFormAndItsUpload() throws Exception {
		ActivityController<InstallationDetailActivity> page = detail(2);
		action(page.get(), "Say").performClick();
		ActivityController<ContributeCommentActivity> controller = TestApp.start(page.get(), ContributeCommentActivity.class);
		ContributeCommentActivity form = controller.get();
		fill(form, "Turning", "Ivy", "");
		send(form);
		// The rotation lands while the upload runs. Getting the same instance back means the
		// activity was not recreated, and its dialog is closed once the upload ends.
		org.robolectric.RuntimeEnvironment.setQualifiers("+land");
		controller.configurationChange();
		assertSame(form, controller.get());
		assertTrue(TestApp.idleUntil(form::isFinishing, 5000));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals("Turning", last().getString("content"));
	}

	@Test
	public void privacyRowOpensTheBundledPrivacyPage() throws Exception {
		ActivityController<InstallationDetailActivity> page = detail(2);
		action(page.get(), "Say").performClick();
		ContributeCommentActivity form = TestApp.next(page.get(), ContributeCommentActivity.class);
		((View)text(screen(form), "By submitting you are agreeing to our privacy policy").getParent()).performClick();
		PrivacyActivity privacy = TestApp.next(form, PrivacyActivity.class);
		WebView web = find(screen(privacy), WebView.class).get(0);
		assertEquals("file:///android_asset/webviews/privacy.html", shadowOf(web).getLastLoadedUrl());
		assertTrue(new String(privacy.getAssets().open("webviews/privacy.html").readAllBytes(), "UTF-8").contains("Privacy"));
	}

	@Test
	public void photosModuleShowsUploadsResizedInTurnAndShareNeedsACamera() throws Exception {
		// Both photos go to installation 1, which is row 0 of the list.
		uploadPhoto("1", "Fay", 0xFFCC3333);
		uploadPhoto("1", "Gus", 0xFF33CC33);
		TestApp.ageCache(home, 2 * 86400000L);
		TestApp.resetSingletons();
		home = TestApp.home();
		ActivityController<InstallationDetailActivity> page = detail(0);
		InstallationDetailActivity detail = page.get();
		TextView label = text(screen(detail), "Fay");
		View module = (View)label.getParent();
		ImageView photo = find(module, com.jalralio.widgets.ExtendedImageView.class).get(0);
		assertTrue(TestApp.idleUntil(() -> photo.getDrawable() != null, 100, 5000, screen(detail)));
		Bitmap shown = ((BitmapDrawable)photo.getDrawable()).getBitmap();
		// The 300x200 upload comes back as an 800x800 bitmap, and its centre keeps the red byte of
		// the first colour to within 8, allowing for JPEG loss.
		assertEquals(800, shown.getWidth());
		assertEquals(800, shown.getHeight());
		assertEquals(0xCC, (shown.getPixel(400, 400) >> 16) & 0xFF, 8);

		// The module then turns to the second photo's contributor.
		assertTrue(TestApp.idleUntil(() -> label.getText().toString().equals("Gus"), 100, 15000, screen(detail)));

		action(detail, "Share").performClick();
		// Without the camera feature, Share gives a toast and starts nothing.
		assertEquals("We have detected that you don't have an available camera, and are unable to use this feature.", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(detail).getNextStartedActivity());
		shadowOf(detail.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
		action(detail, "Share").performClick();
		TestApp.next(detail, ContributePhotoActivity.class);

		// leaving the page while the next photo loads: it still shows, and nothing follows it
		ViewGroup photos = (ViewGroup)photo.getParent();
		assertTrue(TestApp.idleUntil(() -> photos.getChildCount() == 1, 15000));
		// the next is asked for ten seconds after the last one showed
		TestApp.idleUntil(() -> false, 9000, 9000, null);
		assertTrue(TestApp.idleUntil(() -> photos.getChildCount() == 2, 10, 2000, null));
		// While the next photo loads, pausing keeps the current name until that photo shows.
		page.pause();
		assertEquals("Gus", label.getText().toString());
		assertTrue(TestApp.idleUntil(() -> label.getText().toString().equals("Fay"), 5000));
		page.stop().destroy();
		// Once the page is destroyed, nothing changes the label for 15 seconds, so idleUntil
		// reports false.
		assertFalse(TestApp.idleUntil(() -> !label.getText().toString().equals("Fay"), 15000));
	}

	@Test
	public void cameraShootsRetakesAndUsesThePhotoThenSubmitUploadsIt() throws Exception {
		ActivityController<InstallationDetailActivity> page = detail(1);
		ActivityController<ContributePhotoActivity> cameraScreen = shareFrom(page.get(), PackageManager.FEATURE_CAMERA, Camera.CameraInfo.CAMERA_FACING_BACK);
		ContributePhotoActivity camera = cameraScreen.get();

		// the live preview starts once its surface exists
		CameraPreview preview = find(screen(camera), CameraPreview.class).get(0);
		// The fake holder's callbacks are called by hand, because no real surface is created.
		for(android.view.SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()){
			callback.surfaceCreated(preview.getHolder());
		}
		// This is the shadow of the Camera the screen opened, read from its private field.
		ShadowCamera device = org.robolectric.shadow.api.Shadow.extract(field(camera, "camera"));
		assertTrue(device.isPreviewing());
		assertEquals(preview.getHolder(), device.getPreviewDisplay());

		// shoot: the snapshot shows with retake and use
		List<StatefulImageView> buttons = find(find(screen(camera), com.beldario.light.views.CameraControls.class).get(0), StatefulImageView.class);
		// Buttons 0, 1 and 2 are shoot, retake and use.
		buttons.get(0).performClick();
		TestApp.idleUntil(() -> false, 500);
		ImageView snapshot = (ImageView)field(camera, "snapshot");
		assertEquals(View.VISIBLE, snapshot.getVisibility());
		// The snapshot is the 640x480 JPEG from PhotoCamera, and the live preview hides and stops
		// while it shows.
		assertEquals(640, ((BitmapDrawable)snapshot.getDrawable()).getBitmap().getWidth());
		assertEquals(View.GONE, preview.getVisibility());
		assertFalse(device.isPreviewing());
		assertEquals(View.VISIBLE, ((View)buttons.get(1).getParent()).getVisibility());
		// use shows its normal look until pressed
		assertEquals(R.drawable.camera_use, shadowOf(buttons.get(2).getDrawable()).getCreatedFromResId());

		// retake returns to the preview
		buttons.get(1).performClick();
		// Retake hides the snapshot and restarts the preview on the same camera.
		assertEquals(View.GONE, snapshot.getVisibility());
		assertEquals(View.VISIBLE, preview.getVisibility());
		assertTrue(device.isPreviewing());

		// use stores the JPEG and opens the submit screen
		buttons.get(0).performClick();
		TestApp.idleUntil(() -> false, 500);
		// Use stores the photo, and then the submit screen starts.
		buttons.get(2).performClick();
		TestApp.idleUntil(() -> false, 500);
		// This is the key of the disk cache entry that holds the photo taken.
		String key = HashUtils.getMD5("longwood-gardens-user-contributed-photo.jpg");
		assertTrue(ImageCache.getInstance().existsOnDisk(key));
		ActivityController<SubmitPhotoActivity> submitScreen = TestApp.start(camera, SubmitPhotoActivity.class);
		SubmitPhotoActivity submit = submitScreen.get();
		TestApp.idleUntil(() -> false, 500);

		// the photo is shown turned a quarter
		ImageView shown = find(screen(submit), ImageView.class).get(0);
		// A 640x480 photo turned a quarter is 480 wide and 640 high.
		assertEquals(480, ((BitmapDrawable)shown.getDrawable()).getBitmap().getWidth());
		assertEquals(640, ((BitmapDrawable)shown.getDrawable()).getBitmap().getHeight());

		// sending needs the network, then a name
		int before = contributions().length();
		offline();
		send(submit);
		// The photo form checks the network first, then the name; it has no comment to check.
		assertEquals("You need an internet connection to submit a photo", ShadowToast.getTextOfLatestToast());
		online();
		send(submit);
		assertEquals("Please provide your name before uploading", ShadowToast.getTextOfLatestToast());
		assertEquals(before, contributions().length());

		fill(submit, null, "Hal", "hal@site.example");
		send(submit);
		assertTrue(TestApp.idleUntil(submit::isFinishing, 5000));
		JSONObject stored = last();
		assertEquals("image", stored.getString("kind"));
		assertEquals("Hal", stored.getString("contributor_name"));
		// Row 1 of the list is installation 2.
		assertEquals(2, stored.getInt("exhibit_fk"));
		// A successful upload removes the photo from the disk cache.
		assertFalse(ImageCache.getInstance().existsOnDisk(key));

		// back on the detail page sharing is offered
		cameraScreen.pause().stop().destroy();
		page.pause().resume();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());

		// once the cached feed has expired the photo shows in the photos module
		page.pause().stop().destroy();
		TestApp.ageCache(home, 2 * 86400000L);
		InstallationDetailActivity again = detail(1).get();
		assertTrue(TestApp.idleUntil(() -> shows(again, "Hal"), 100, 15000, screen(again)));
	}

	@Test
	public void aFrontCameraShootsAfterLeavingAndSubmitKeepsItsSpinnerUntilTheUploadEnds() throws Exception {
		ActivityController<InstallationDetailActivity> page = detail(1);
		ActivityController<ContributePhotoActivity> cameraScreen = shareFrom(page.get(), PackageManager.FEATURE_CAMERA_FRONT, Camera.CameraInfo.CAMERA_FACING_FRONT);
		ContributePhotoActivity camera = cameraScreen.get();
		// A phone with only a front camera still gets a camera opened.
		assertNotNull(field(camera, "camera"));
		List<StatefulImageView> buttons = find(find(screen(camera), com.beldario.light.views.CameraControls.class).get(0), StatefulImageView.class);
		ImageView snapshot = (ImageView)field(camera, "snapshot");
		CameraPreview preview = find(screen(camera), CameraPreview.class).get(0);

		// leaving while the snapshot shows comes back to the live preview
		buttons.get(0).performClick();
		TestApp.idleUntil(() -> false, 500);
		cameraScreen.pause().resume();
		// Returning to the screen clears the snapshot's bitmap and brings back the preview and the
		// shoot row.
		assertNull(((BitmapDrawable)snapshot.getDrawable()).getBitmap());
		assertEquals(View.VISIBLE, preview.getVisibility());
		assertEquals(View.VISIBLE, ((View)buttons.get(0).getParent()).getVisibility());

		// leaving while the photo is saved still saves it, and a second photo follows on return
		for(int photo = 0; photo < 2; photo++){
			buttons.get(0).performClick();
			TestApp.idleUntil(() -> false, 500);
			buttons.get(2).performClick();
			cameraScreen.pause().resume();
			TestApp.idleUntil(() -> false, 500);
			// peekNextStartedActivity leaves the intent in place, so each pass sees that the
			// submit screen was started. The second pass shows the camera screen works again after
			// returning.
			assertEquals(SubmitPhotoActivity.class.getName(), shadowOf(camera).peekNextStartedActivity().getComponent().getClassName());
			assertEquals(View.VISIBLE, ((View)buttons.get(0).getParent()).getVisibility());
			assertEquals(View.VISIBLE, find(screen(camera), com.beldario.light.views.CameraControls.class).get(0).getVisibility());
		}

		// the spinner stays through a rotation and the preview's decoding, until the upload ends
		PausedExecutorService background = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(background);
		ActivityController<SubmitPhotoActivity> controller = org.robolectric.Robolectric.buildActivity(SubmitPhotoActivity.class, shadowOf(camera).getNextStartedActivity()).setup();
		SubmitPhotoActivity submit = controller.get();
		fill(submit, null, "Jo", "");
		send(submit);
		Dialog spinner = ShadowDialog.getLatestDialog();
		// The rotation comes while the upload waits, and the same instance keeps its spinner
		// dialog.
		org.robolectric.RuntimeEnvironment.setQualifiers("+land");
		controller.configurationChange();
		assertSame(submit, controller.get());
		// the preview decodes, then the photo goes up
		assertEquals(2, background.runAll());
		// The results arrive as main looper tasks. Run one at a time, they must leave the spinner
		// showing until the form is finishing.
		while(!submit.isFinishing()){
			assertTrue(spinner.isShowing());
			shadowOf(android.os.Looper.getMainLooper()).runOneTask();
		}
		assertFalse(spinner.isShowing());
		assertEquals("Jo", last().getString("contributor_name"));
	}

	private static boolean shows(Activity page, String text){
		for(TextView view : find(screen(page), TextView.class)){
			if(view.getText().toString().equals(text)){
				return true;
			}
		}
		return false;
	}

	private static Object field(Object owner, String name) throws Exception {
		// getDeclaredField looks only at the activity's own class, so the field must be declared
		// there and not inherited.
		java.lang.reflect.Field field = owner.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(owner);
	}

}
