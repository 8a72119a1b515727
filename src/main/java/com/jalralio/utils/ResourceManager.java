/*
 * Lazily creates one shared instance that keeps a Context, and reads the pixel size of a drawable
 * resource without decoding its pixels. The first getInstance call fixes the Context, and
 * getBitmapRect then reads resources through it.
 */
package com.jalralio.utils;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Rect;

public class ResourceManager {
		
	private static ResourceManager instance = null;
	private Context context;
	
	/**
	 * Later calls return the first instance and ignore their own context argument.
	 */
	public static ResourceManager getInstance( Context context ){
		if( instance == null ){
			instance = new ResourceManager( context );
		}
		return instance;	
	}
	
	private ResourceManager( Context context ){
		this.context = context;
	}
	
	public Rect getBitmapRect( int resource ){
		BitmapFactory.Options options = new BitmapFactory.Options();
		// With bounds-only decoding, decodeResource fills outWidth and outHeight instead of
		// building a bitmap.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeResource( context.getResources(), resource, options );
		// Left and top stay 0, so a 120x80 image gives the Rect (0, 0, 120, 80).
		Rect r = new Rect();
		r.right = options.outWidth;
		r.bottom = options.outHeight;
		return r;
	}

	
}
