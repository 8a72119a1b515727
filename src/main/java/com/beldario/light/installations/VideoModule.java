/*
 * Holds a video module's video address, preview image and caption, read from JSON, and supplies
 * its fragment.
 */
package com.beldario.light.installations;

import android.support.v4.app.Fragment;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoModule extends InstallationModule
{

	public String image_url;
	public String video_url;
	public String caption;

	@Override
	public void populate(JSONObject json)
	{
		// The keys are read in order in one try, so a missing video_url leaves all three fields
		// null.
		try
		{
			video_url = json.getString("video_url");
			image_url = json.getString("image_url");
			caption = json.getString("caption");
		}
		catch(JSONException e)
		{
		}
	}

	@Override
	public Fragment getFragment(){ return new VideoModuleFragment(); };

}
