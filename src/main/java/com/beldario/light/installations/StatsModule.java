/*
 * Holds the statistic lines for an installation, read from a JSON array, and supplies the fragment
 * that shows them.
 */
package com.beldario.light.installations;

import android.support.v4.app.Fragment;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StatsModule extends InstallationModule
{

	ArrayList<String> points = new ArrayList<String>();

	@Override
	public void populate(JSONObject json)
	{
		// If "statistics" is missing or is not an array, the list stays empty. Each call appends,
		// so repeated calls add duplicates.
		try
		{
			JSONArray JSONPoints = json.getJSONArray("statistics");
			for(int i=0;i<JSONPoints.length();i++)
			{
				String point = JSONPoints.getString(i);
				points.add(point);
			}

		}
		catch(JSONException e)
		{
		}
	}

	@Override
	public Fragment getFragment(){ return new StatsModuleFragment(); };

}
