/*
 * Calls the comment and photo forms' upload-result handling directly with made-up answers. It also
 * checks how the contribution feed is split by kind and handed out per installation, and runs the
 * data cache against a second WebService to see when it serves its stored copy. setUp starts the
 * service, resets the singletons, makes installation 5 the only and active one, and removes any
 * contributionID, so each test starts with none stored.
 */
package com.beldario.light;

import android.os.AsyncTask;

import com.beldario.light.data.ContributionsData;
import com.beldario.light.data.InstallationsData;
import com.beldario.light.installations.Installation;
import com.jalralio.utils.DataCache;
import com.jalralio.utils.Registry;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.nio.file.Files;

import service.WebService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * The branches that comments and photos rest on: how the service's answers are read, how the
 * feed is split and rotated, and when the cached feed is used.
 */
@RunWith(RobolectricTestRunner.class)
public class ContributionRulesTest {

	@Before
	public void setUp() throws Exception {
		TestApp.startService();
		TestApp.resetSingletons();
		Installation installation = new Installation();
		installation.extract(new JSONObject("{installation_id: 5}"));
		InstallationsData.getInstance().reset();
		InstallationsData.getInstance().addInstallation(installation);
		InstallationsData.getInstance().setActiveInstallationById(5);
		Registry.getInstance().remove("contributionID");
	}

	/**
	 * Hands the answer to the form's upload task as if the service had sent it.
	 */
	private static void answer(AsyncTask<?, ?, ?> task, String response) throws Exception {
		// onPostExecute is looked up on the task's own class and called on the test thread, so the
		// answer is handled without any background work being run.
		Method done = task.getClass().getDeclaredMethod("onPostExecute", String.class);
		done.setAccessible(true);
		done.invoke(task, response);
	}

	private static AsyncTask<?, ?, ?> commentTask(ContributeCommentActivity form) throws Exception {
		Class<?> type = Class.forName("com.beldario.light.ContributeCommentActivity$PostTask");
		// PostTask is an inner class, so its constructor takes the enclosing form as its argument.
		java.lang.reflect.Constructor<?> make = type.getDeclaredConstructor(ContributeCommentActivity.class);
		make.setAccessible(true);
		return (AsyncTask<?, ?, ?>)make.newInstance(form);
	}

	private static AsyncTask<?, ?, ?> photoTask(SubmitPhotoActivity form) throws Exception {
		// The photo form holds its task in the uploadTask field, which is read once setup has run.
		java.lang.reflect.Field field = SubmitPhotoActivity.class.getDeclaredField("uploadTask");
		field.setAccessible(true);
		return (AsyncTask<?, ?, ?>)field.get(form);
	}

	@Test
	public void commentAnswersWithoutSuccessOrWithoutAnId() throws Exception {
		ContributeCommentActivity form = Robolectric.buildActivity(ContributeCommentActivity.class).setup().get();
		// An answer with data but no success shows the problem toast, yet still stores the id 7,
		// and the form finishes.
		answer(commentTask(form), "{\"data\":7}");
		assertEquals("There was a problem with your upload", ShadowToast.getTextOfLatestToast());
		assertEquals(7, Registry.getInstance().get("contributionID"));
		assertTrue(form.isFinishing());

		ShadowToast.reset();
		// success without data shows no toast and stores no id.
		answer(commentTask(form), "{\"success\":true}");
		assertNull(ShadowToast.getTextOfLatestToast());
		assertNull(Registry.getInstance().get("contributionID"));

		answer(commentTask(form), null);
		// The previous answer showed no toast after the reset, so this toast comes from the null
		// answer.
		assertEquals("There was a problem with your upload", ShadowToast.getTextOfLatestToast());
		assertNull(Registry.getInstance().get("contributionID"));
	}

	@Test
	public void photoAnswersWithoutSuccessOrWithoutAnId() throws Exception {
		SubmitPhotoActivity form = Robolectric.buildActivity(SubmitPhotoActivity.class).setup().get();
		answer(photoTask(form), "{\"success\":true}");
		assertNull(ShadowToast.getTextOfLatestToast());
		assertNull(Registry.getInstance().get("contributionID"));
		assertTrue(form.isFinishing());

		// A new form is built, since the first one has finished.
		form = Robolectric.buildActivity(SubmitPhotoActivity.class).setup().get();
		answer(photoTask(form), "{\"data\":9}");
		assertEquals("There was a problem with your upload", ShadowToast.getTextOfLatestToast());
		assertEquals(9, Registry.getInstance().get("contributionID"));
	}

	@Test
	public void feedIsSplitByKindAndRotatedPerInstallation() throws Exception {
		ContributionsData data = ContributionsData.getInstance();
		// Of the seven entries, ids 1, 3, 4 and 7 are comments and 2 is the only image. The video
		// and the entry with no kind are in neither list, and 7 counts even though it has no
		// exhibit_fk.
		data.setData(new JSONArray("[{id: 1, kind: 'comment', exhibit_fk: 5}, {id: 2, kind: 'image', exhibit_fk: 5},"
			+ " {id: 3, kind: 'comment', exhibit_fk: 6}, {id: 4, kind: 'comment', exhibit_fk: 5}, {id: 5, kind: 'video', exhibit_fk: 5},"
			+ " {id: 6, exhibit_fk: 5}, {id: 7, kind: 'comment'}]"));
		assertEquals(4, data.getComments().size());
		assertEquals(1, data.getImages().size());

		// Each installation keeps its own position: 5 gives 1, then 4 after a call for 6, then
		// wraps back to 1. With a single image, 5 gets 2 every time.
		assertEquals(1, data.getNextCommentContribution(5).getInt("id"));
		assertEquals(3, data.getNextCommentContribution(6).getInt("id"));
		assertEquals(4, data.getNextCommentContribution(5).getInt("id"));
		assertEquals(1, data.getNextCommentContribution(5).getInt("id"));
		assertEquals(2, data.getNextImageContribution(5).getInt("id"));
		assertEquals(2, data.getNextImageContribution(5).getInt("id"));
		// Returns null where an installation has no contribution of that kind.
		assertNull(data.getNextImageContribution(6));
		assertNull(data.getRandomCommentContribution(8));
	}

	@Test
	public void cachedFeedFreshExpiredAndOffline() throws Exception {
		File folder = Files.createTempDirectory("light-offline").toFile();
		// Port 0 lets the system pick a free port, which is read back with getPort; the new
		// service's feed starts empty.
		WebService other = new WebService(0, folder, folder);
		String url = "http://127.0.0.1:" + other.getPort() + "/contributions/json/";
		DataCache cache = DataCache.getInstance(RuntimeEnvironment.getApplication());
		// A long expiry keeps the first copy fresh.
		cache.setExpirationLength(86400000L);
		assertEquals("[]", cache.getFile(url));

		// a fresh copy is served as it is
		com.jalralio.utils.FormPost post = new com.jalralio.utils.FormPost();
		post.setValue("installation_id", "1");
		post.setValue("comment", "later");
		post.setValue("contributor_name", "Ivy");
		post.post("http://127.0.0.1:" + other.getPort() + "/contributions/upload_comment");
		assertEquals("[]", cache.getFile(url));

		// an expired one is fetched again
		cache.setExpirationLength(0);
		// Zero expiry makes the copy stale at once, so it is fetched again and now holds the
		// posted comment.
		assertTrue(cache.getFile(url).contains("later"));

		// offline, the old copy stands in; with none there is nothing to give
		other.stop();
		assertTrue(cache.getFile(url).contains("later"));
		try {
			// Nothing was ever stored for this URL, so getFile must throw IOException; reaching
			// fail means it returned instead.
			cache.getFile("http://127.0.0.1:" + other.getPort() + "/never/fetched");
			fail();
		} catch(IOException e){
		}
	}

}
