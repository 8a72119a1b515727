/*
 * Parses one installation's JSON into public fields: id, name, place, thumbnail, stacking order,
 * an optional conservatory position, map coordinate, two colors and its modules. Each key is read
 * in its own try block, so a missing or malformed key is logged and leaves only that field
 * unchanged while the rest still load.
 */
package com.beldario.light.installations;

import android.graphics.Color;
import android.util.Log;

import com.jalralio.geom.Coordinate;
import com.jalralio.geom.Point;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Installation {
	/**
	 * These ints stay 0 when their keys are absent.
	 */
	public int installationID, stackOrder, lightColor, darkColor;
	public Point conservatoryPosition = null;
	public Coordinate coordinate = new Coordinate();
	public String installationName, gardenPlace, thumbnail;
	public ArrayList<String> slideshow = new ArrayList<String>();
	public ArrayList<InstallationModule> modules = new ArrayList<InstallationModule>();

	public void extract(JSONObject installData) {				
		try {
			installationID = installData.getInt("installation_id");
		} catch (JSONException e) {
			Log.d(Installation.class.getSimpleName(), e.toString());
		}
		try {
			installationName = installData.getString("installation_name");
		} catch (JSONException e) {
			Log.d(Installation.class.getSimpleName(), e.toString());
		}
		try {
			gardenPlace = installData.getString("garden_place");
		} catch (JSONException e) {
			Log.d(Installation.class.getSimpleName(), e.toString());
		}
		try {
			thumbnail = installData.getString("thumbnail");
		} catch (JSONException e) {
			Log.d(Installation.class.getSimpleName(), e.toString());
		}
		
		try {
			stackOrder = installData.getInt("stacking_order");
		} catch (JSONException e) {
			Log.d(Installation.class.getSimpleName(), e.toString());
		}
		
		// The point is created only when both keys exist. Otherwise conservatoryPosition stays
		// null.
		if(installData.has("conservatory_x") && installData.has("conservatory_y")) {
			conservatoryPosition = new Point();
			try {
				conservatoryPosition.x = installData.getInt("conservatory_x");
			} catch (JSONException e) {}
			try {
				conservatoryPosition.y = installData.getInt("conservatory_y");
			} catch (JSONException e) {
				Log.d(Installation.class.getSimpleName(), e.toString());
			}
		}
		
		try {
			coordinate.lat = installData.getDouble("latitude");
		} catch (JSONException e) {
			Log.d(Installation.class.getSimpleName(), e.toString());
		}
		try {
			coordinate.lng = installData.getDouble("longitude");
		} catch (JSONException e) {
			Log.d(Installation.class.getSimpleName(), e.toString());
		}
		
		try {
			String lightColorString = installData.getString("light_color");
			try{
				// The stored value has no leading #, so "336699" becomes "#336699". A string that
				// cannot be parsed leaves the color unchanged, which is 0 on a new object.
				lightColor = Color.parseColor("#"+lightColorString);
			} catch(Exception e){}
		} catch (JSONException e) {
			Log.d(Installation.class.getSimpleName(), e.toString());
		}
		
		try {
			String darkColorString = installData.getString("dark_color");
			try{
				darkColor = Color.parseColor("#"+darkColorString);
			} catch(Exception e){}
		} catch (JSONException e) {
			Log.d(Installation.class.getSimpleName(), e.toString());
		}
		
		try {
			JSONArray JSONModules = installData.getJSONArray("modules");
			
			for (int i = 0; i < JSONModules.length(); i++) {
				try { 
					JSONObject JSONModule = JSONModules.getJSONObject(i);
					// Unknown module types come back null and are skipped, so modules can be
					// shorter than the JSON array.
					InstallationModule module = InstallationModule.getModule(JSONModule);
					if(module!=null){
						// installationID was read earlier in this method, so each module gets it
						// here. ModuleFragment later uses it to look up this installation.
						module.installationID = installationID;
						modules.add(module);	
						Log.d("FRAG","module.installationID="+installationID);
					}
				} catch (JSONException e) {
					Log.d(Installation.class.getSimpleName(), e.toString());		
				}
			}	
			
		} catch (JSONException e) {
			Log.d(Installation.class.getSimpleName(), e.toString());
		}
	}
}
