/*
 * Holds the settings of a text module with an optional title, parsed from JSON, and supplies the
 * fragment that shows it.
 */
package com.beldario.light.installations;

import android.graphics.Color;
import android.support.v4.app.Fragment;

import org.json.JSONException;
import org.json.JSONObject;

public class TitledTextModule extends InstallationModule
{

	public String title;
	public String text;
	public String image_url;
	public int background_color;

	/**
	 * Title and image stay null unless the JSON provides them; the fragment skips each of those
	 * parts that is null.
	 */
	public TitledTextModule()
	{
		super();
		title = null;
		image_url = null;
		background_color = 0;
	}

	@Override
	public void populate(JSONObject json)
	{
		try
		{
			text = json.getString("text");
		}
		catch(JSONException e)
		{
		}
		if(json.has("title"))
		{
			try
			{
				title = json.getString("title");
			}
			catch(JSONException e)
			{
			}
		}
		if(json.has("background_color"))
		{
			try
			{
				String JSONColor = json.getString("background_color");
				// The colour comes without its hash, e.g. "204020" is parsed as "#204020".
				background_color = Color.parseColor("#" + JSONColor);
			}
			catch(JSONException e)
			{
			}
		}
		if(json.has("image_url"))
		{
			try
			{
				image_url = json.getString("image_url");
			}
			catch(JSONException e)
			{
			}
		}
	}

	@Override
	public Fragment getFragment(){ return new TitledTextModuleFragment(); };

}
