/*
 * Singleton that keeps the DisplayMetrics of the first context it receives. It reports the screen
 * width and height in pixels, either whole or as a fraction.
 */
package com.jalralio.utils;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * The screen's size in pixels, whole or as a fraction.
 */
public class DisplayManager {

	private static DisplayManager instance = null;
	private DisplayMetrics metrics;

	public static DisplayManager getInstance(Context context){
		if(instance == null){
			instance = new DisplayManager(context);
		}
		return instance;
	}

	private DisplayManager(Context context){
		metrics = context.getResources().getDisplayMetrics();
	}

	public int getWidth(){
		return metrics.widthPixels;
	}

	public int getHeight(){
		return metrics.heightPixels;
	}

	public int getWidth(double fraction){
		// Truncates toward zero, e.g. 0.3 of 1081 px gives 324.
		return (int)(metrics.widthPixels * fraction);
	}

	public int getHeight(double fraction){
		return (int)(metrics.heightPixels * fraction);
	}

}
