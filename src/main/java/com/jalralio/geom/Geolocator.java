/*
 * Maps geographic coordinates to pixels of a map image by linear interpolation between two corner
 * coordinates. Both setCoordinates and setSize must be called before contains or getPoint, which
 * read the corners and the size.
 */
package com.jalralio.geom;

/**
 * Turns coordinates into pixels of a map image, linear between the coordinates of its top left
 * and bottom right corners.
 */
public class Geolocator {

	private Coordinate topLeft, bottomRight;
	private int width, height;

	public void setCoordinates(Coordinate topLeft, Coordinate bottomRight){
		this.topLeft = topLeft;
		this.bottomRight = bottomRight;
	}

	/**
	 * The size in pixels of the map image the points are for.
	 */
	public void setSize(int width, int height){
		this.width = width;
		this.height = height;
	}

	public boolean contains(Coordinate c){
		return between(c.lat, topLeft.lat, bottomRight.lat) && between(c.lng, topLeft.lng, bottomRight.lng);
	}

	public Point getPoint(Coordinate c){
		// Example: if longitude runs from 10 to 20 across 1000 px, a longitude of 12.5 gives 2.5 /
		// 10 * 1000 = 250. Points outside the corners extrapolate to negative or oversized pixels.
		double x = (c.lng - topLeft.lng) / (bottomRight.lng - topLeft.lng) * width;
		double y = (c.lat - topLeft.lat) / (bottomRight.lat - topLeft.lat) * height;
		return new Point((int)Math.round(x), (int)Math.round(y));
	}

	/**
	 * Uses min and max, so the test holds whichever corner has the larger latitude or longitude.
	 */
	private static boolean between(double value, double a, double b){
		return value >= Math.min(a, b) && value <= Math.max(a, b);
	}

}
