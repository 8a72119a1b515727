/*
 * Plain mutable holder for a latitude and a longitude, both 0 by default.
 */
package com.jalralio.geom;

/**
 * A latitude and longitude in degrees.
 */
public class Coordinate {

	public double lat, lng;

	public Coordinate(){
	}

	public Coordinate(double lat, double lng){
		this.lat = lat;
		this.lng = lng;
	}

}
