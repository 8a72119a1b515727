/*
 * Eagerly made singleton that holds the last Location set on it, shared across screens.
 */
package com.jalralio.utils;

import android.location.Location;

/**
 * Holds the latest location fix, which GPSActivity keeps up to date.
 */
public class GPSManager {

	private static final GPSManager instance = new GPSManager();
	private Location location = null;

	public static GPSManager getInstance(){
		return instance;
	}

	private GPSManager(){
	}

	public void setLocation(Location location){
		// Replaces any earlier fix; null clears it.
		this.location = location;
	}

	/**
	 * null while there is no fix.
	 */
	public Location getLocation(){
		return location;
	}

}
