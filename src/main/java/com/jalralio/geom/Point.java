/*
 * Mutable pixel position. scale multiplies both axes and truncates toward zero, so 7 * 0.5 becomes
 * 3.
 */
package com.jalralio.geom;

/**
 * A position in pixels.
 */
public class Point {

	public int x, y;

	public Point(){
	}

	public Point(int x, int y){
		this.x = x;
		this.y = y;
	}

	public void scale(float factor){
		x = (int)(x * factor);
		y = (int)(y * factor);
	}

}
