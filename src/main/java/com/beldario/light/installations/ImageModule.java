/*
 * Holds an image module's path read from its JSON and supplies ImageModuleFragment to show it. A
 * missing key leaves image_url null.
 */
package com.beldario.light.installations;

import android.support.v4.app.Fragment;

import org.json.JSONException;
import org.json.JSONObject;

public class ImageModule extends InstallationModule {

	public String image_url;
	
	public void populate(JSONObject data) {
		try {
			image_url = data.getString("image_url");
		} catch (JSONException e) {}
	}
	
	public Fragment getFragment() {
		return new ImageModuleFragment();
	};

}
