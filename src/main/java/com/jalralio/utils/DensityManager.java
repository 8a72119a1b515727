/*
 * Singleton that reads the display density once, at first use, and converts dip values to pixels.
 */
package com.jalralio.utils;

import android.content.Context;

/**
 * Turns density-independent pixels into pixels of this screen.
 */
public class DensityManager {

	private static DensityManager instance = null;
	private float density;

	public static DensityManager getInstance(Context context){
		if(instance == null){
			instance = new DensityManager(context);
		}
		return instance;
	}

	private DensityManager(Context context){
		density = context.getResources().getDisplayMetrics().density;
	}

	public int DIPToPixels(int dip){
		// Adding 0.5 rounds positive results to the nearest pixel, e.g. 3 dip at density 1.5 is
		// 4.5 + 0.5, giving 5.
		return (int)(dip * density + 0.5f);
	}

}
