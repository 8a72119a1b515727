/*
 * Checks Installation.extract and InstallationModule.getModule against hand-written JSON, then the
 * active-installation, sorting and conservatory queries of the InstallationsData singleton. The
 * JSON uses unquoted keys and single quotes, which org.json accepts. Every test starts from reset,
 * since the singleton would otherwise carry installations from one test into the next.
 */
package com.beldario.light.data;

import com.beldario.light.installations.AudioModule;
import com.beldario.light.installations.ContributeCommentModule;
import com.beldario.light.installations.Installation;
import com.beldario.light.installations.InstallationModule;
import com.beldario.light.installations.TextModule;
import com.beldario.light.installations.TitledTextModule;
import com.beldario.light.installations.VideoModule;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * The rules the installation screens rest on: how installations and modules are read, and which
 * installation is active, in what order and on which map.
 */
@RunWith(RobolectricTestRunner.class)
public class InstallationDataTest {

	/**
	 * Builds an installation from a JSON string alone, with InstallationsData not involved.
	 */
	private static Installation installation(String json) throws Exception {
		Installation i = new Installation();
		i.extract(new JSONObject(json));
		return i;
	}

	@Before
	public void setUp(){
		InstallationsData.getInstance().reset();
	}

	@Test
	public void installationReadsEachKeyOnItsOwn() throws Exception {
		Installation i = installation("{installation_id: 7, installation_name: 'A', stacking_order: 'x', conservatory_x: 10,"
			+ " light_color: 'zz', dark_color: '102030', latitude: 39.87, modules: ["
			+ " {type: 'text', text: 'hi'}, {type: 'teleport'}, {type: 'contribute_comment'}, 'not a module', {text: 'no type'}]}");
		assertEquals(7, i.installationID);
		assertEquals("A", i.installationName);
		// A non-numeric stacking_order gives 0 instead of failing the installation; below, the bad
		// light_color 'zz' also gives 0, while dark_color '102030' gains an opaque FF alpha.
		assertEquals(0, i.stackOrder);
		// a position needs both coordinates
		assertNull(i.conservatoryPosition);
		assertEquals(0, i.lightColor);
		assertEquals(0xFF102030, i.darkColor);
		assertEquals(39.87, i.coordinate.lat, 0);
		// the unknown, bad and typeless entries are skipped; the others carry the installation's id
		assertEquals(2, i.modules.size());
		assertTrue(i.modules.get(0) instanceof TextModule);
		assertTrue(i.modules.get(1) instanceof ContributeCommentModule);
		// Boxed because a module's installationID is an Integer; the comment module gets 7 from
		// its installation, not from its own JSON.
		assertEquals(Integer.valueOf(7), i.modules.get(1).installationID);
	}

	@Test
	public void modulesFallBackToTheirDefaults() throws Exception {
		TextModule text = (TextModule)InstallationModule.getModule(new JSONObject("{type: 'text'}"));
		assertNull(text.text);
		// 22 is the size used when text_size_phone is absent; the next module shows 30 there
		// replacing it and 'ff8800' becoming 0xFFFF8800.
		assertEquals(22f, text.font_size, 0);
		assertEquals(0, text.background_color);
		text = (TextModule)InstallationModule.getModule(new JSONObject("{type: 'text', text: 't', text_size_phone: 30, background_color: 'ff8800', image_url: 'a.jpg'}"));
		assertEquals(30f, text.font_size, 0);
		assertEquals(0xFFFF8800, text.background_color);
		assertEquals("a.jpg", text.image_url);

		TitledTextModule titled = (TitledTextModule)InstallationModule.getModule(new JSONObject("{type: 'titled_text', text: 't'}"));
		assertNull(titled.title);
		assertNull(titled.image_url);

		// one missing key stops the keys read after it
		VideoModule video = (VideoModule)InstallationModule.getModule(new JSONObject("{type: 'video', image_url: 'v.jpg', caption: 'c'}"));
		assertNull(video.video_url);
		// image_url is given in the JSON yet stays null, because video_url, read before it, is
		// missing.
		assertNull(video.image_url);
		AudioModule audio = (AudioModule)InstallationModule.getModule(new JSONObject("{type: 'audio', audio_url: 'a.mp3', caption: 'c'}"));
		assertEquals("a.mp3", audio.audio_url);
		// caption is given in the JSON yet comes back null, so for audio the stop falls somewhere
		// between audio_url and caption.
		assertNull(audio.caption);

		// ids are made once per module and differ between modules
		assertEquals(text.getId(), text.getId());
		assertTrue(text.getId() != titled.getId());
	}

	@Test
	public void activeInstallationSortOrderAndConservatoryFilter() throws Exception {
		InstallationsData data = InstallationsData.getInstance();
		Installation garden = installation("{installation_id: 1, stacking_order: 3}");
		Installation inside = installation("{installation_id: 2, stacking_order: 1, conservatory_x: 5, conservatory_y: 6}");
		Installation late = installation("{installation_id: 3, stacking_order: 2, conservatory_x: 7, conservatory_y: 8}");
		data.addInstallation(garden);
		data.addInstallation(inside);
		data.addInstallation(late);

		// By id the added installations are searched; by object that very instance becomes active.
		data.setActiveInstallationById(2);
		assertSame(inside, data.getActiveInstallation());
		data.setActiveInstallation(late);
		assertSame(late, data.getActiveInstallation());
		data.setActiveInstallationById(99);
		// An unknown id sets the index to -1 instead of keeping the previous one, and
		// getActiveInstallation then throws.
		assertEquals(-1, data.getActiveIndex());
		try {
			data.getActiveInstallation();
			fail();
		} catch(IndexOutOfBoundsException e){
		}

		// getAllSorted orders by stacking_order ascending: inside (1), late (2), garden (3);
		// getAll keeps insertion order, so garden leads there.
		assertSame(inside, data.getAllSorted().get(0));
		assertSame(garden, data.getAllSorted().get(2));
		assertSame(garden, data.getAll().get(0));
		// Only inside and late have both conservatory coordinates; the unsorted list keeps
		// insertion order, so its first entry is inside, with y 6.
		assertEquals(2, data.getConservatoryInstallations().size());
		assertSame(inside, data.getConservatoryInstallationsSorted().get(0));
		assertEquals(6, data.getConservatoryInstallations().get(0).conservatoryPosition.y);
	}

}
