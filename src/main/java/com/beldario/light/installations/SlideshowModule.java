/*
 * Holds a slideshow module's cover image path and its ordered list of image paths read from JSON,
 * and supplies SlideshowModuleFragment.
 */
package com.beldario.light.installations;

import android.support.v4.app.Fragment;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SlideshowModule extends InstallationModule {
	
	public String image_url;
	public ArrayList<String> images = new ArrayList<String>();
	
	public void populate(JSONObject data) {
		try {
			image_url = data.getString("image_url");
		} catch (JSONException e) {}
		
		try {
			JSONArray JSONSlideshow = data.getJSONArray("images");
			
			// If reading an entry throws, the loop stops and keeps the entries already added. A
			// missing "images" key leaves the list empty.
			for (int i = 0; i < JSONSlideshow.length(); i++) {
				String image = JSONSlideshow.getString(i);
				images.add(image);
			}	
		} catch (JSONException e) {}
	}
	
	public Fragment getFragment() {
		return new SlideshowModuleFragment();
	};
	
}
