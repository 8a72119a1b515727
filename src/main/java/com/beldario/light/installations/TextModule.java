/*
 * Holds the settings of a plain text module, parsed from JSON, and supplies the fragment that
 * draws it.
 */
package com.beldario.light.installations;

import android.graphics.Color;
import android.support.v4.app.Fragment;

import org.json.JSONException;
import org.json.JSONObject;

public class TextModule extends InstallationModule
{

	public String text;
	public String image_url;
	public int background_color;
	public float font_size;

	/**
	 * These defaults apply when the JSON omits a key: colour 0, which is fully transparent, no
	 * image, and a text size of 22.
	 */
	public TextModule()
	{
		background_color = 0;
		image_url = null;
		font_size = 22f;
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
		if(json.has("background_color"))
		{
			try
			{
				String JSONColor = json.getString("background_color");
				// The JSON holds the colour without its hash, e.g. "336699" becomes "#336699"
				// before parsing.
				background_color = Color.parseColor("#" + JSONColor);
			}
			catch(JSONException e)
			{
			}
		}
		if(json.has("text_size_phone"))
		{
			try
			{
				font_size = (float) json.getDouble("text_size_phone");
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
	public Fragment getFragment(){ return new TextModuleFragment(); };

}
