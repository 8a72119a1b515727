/*
 * Reads an audio installation's audio file name, image file name and caption from JSON, and
 * supplies a new AudioModuleFragment to show them.
 */
package com.beldario.light.installations;

import android.support.v4.app.Fragment;

import org.json.JSONException;
import org.json.JSONObject;

public class AudioModule extends InstallationModule {

	public String audio_url;
	public String image_url;
	public String caption;

	@Override
	public void populate(JSONObject data) {
		// Keys are read in order, so a missing key leaves that field and every later one unset.
		try {
			audio_url = data.getString("audio_url");
			image_url = data.getString("image_url");
			caption = data.getString("caption");
		} catch (JSONException e) {
			// incomplete data: the remaining fields stay unset
		}
	}

	@Override
	public Fragment getFragment() {
		return new AudioModuleFragment();
	}
}
