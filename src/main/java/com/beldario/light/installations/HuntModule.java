/*
 * Holds a hunt module's image path and text read from its JSON, and supplies HuntModuleFragment to
 * display them. A missing key leaves that field null.
 */
package com.beldario.light.installations;

import android.support.v4.app.Fragment;

import org.json.JSONException;
import org.json.JSONObject;

public class HuntModule extends InstallationModule {
	
	public String image_url;
	public String text;
	
	public void populate(JSONObject data) {
		try {
			image_url = data.getString("image_url");
		} catch (JSONException e) {}

		try {
			text = data.getString("text");
		} catch (JSONException e) {}
	}
	
	public Fragment getFragment() {
		return new HuntModuleFragment();
	};
}
