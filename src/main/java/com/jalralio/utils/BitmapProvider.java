/*
 * Lazily created singleton that decodes an asset into a new bitmap on every call, with no caching.
 * It keeps only the application context, never an activity passed in.
 */
package com.jalralio.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.InputStream;

/**
 * Decodes bitmaps out of the assets folder.
 */
public class BitmapProvider {

	private static BitmapProvider instance = null;
	private Context context;

	public static BitmapProvider getInstance(Context context){
		if(instance == null){
			instance = new BitmapProvider(context.getApplicationContext());
		}
		return instance;
	}

	private BitmapProvider(Context context){
		this.context = context;
	}

	/**
	 * The decoded asset, or null where it can't be read.
	 */
	public Bitmap getBitmap(String path){
		try {
			InputStream in = context.getAssets().open(path);
			try {
				// An unreadable image gives null from the decoder. A failure to open or close the
				// asset is logged and also returns null.
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} catch(Exception e){
			Log.d(BitmapProvider.class.getSimpleName(), "can't read " + path);
			return null;
		}
	}

}
