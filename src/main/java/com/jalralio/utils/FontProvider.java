/*
 * Singleton that maps names to asset font paths and creates each Typeface on first request,
 * keeping it for later calls. registerFont must come before getFont for that name. Registering a
 * new path after the font is made does not replace the cached Typeface.
 */
package com.jalralio.utils;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;

/**
 * Typefaces from the assets folder, registered under a name and made once.
 */
public class FontProvider {

	private static FontProvider instance = null;
	private Context context;
	private HashMap<String, String> paths = new HashMap<String, String>();
	private HashMap<String, Typeface> fonts = new HashMap<String, Typeface>();

	public static FontProvider getInstance(Context context){
		if(instance == null){
			instance = new FontProvider(context.getApplicationContext());
		}
		return instance;
	}

	private FontProvider(Context context){
		this.context = context;
	}

	public void registerFont(String name, String path){
		paths.put(name, path);
	}

	/**
	 * null for a name that was never registered.
	 */
	public Typeface getFont(String name){
		// Also checking paths keeps an unregistered name from being cached as null.
		if(!fonts.containsKey(name) && paths.containsKey(name)){
			fonts.put(name, Typeface.createFromAsset(context.getAssets(), paths.get(name)));
		}
		return fonts.get(name);
	}

}
