package com.jalralio.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

/**
 * Image view filled from a URL through ImageLoader.
 */
public class RemoteImageView extends ExtendedImageView {
	
	public static interface OnLoadListener {
		public void onLoad(RemoteImageView v, Drawable d);
	}
	
	private OnLoadListener listener = null;
	private int cacheFlags = 0;
	private Bitmap.Config resolution = ImageLoader.HI_RES;
	private ImageLoader loader = null;
	
	public RemoteImageView(Context context){
		super(context);
	}

	public void setCaching(int value){
		cacheFlags = value;
	}
	
	public void setResolution(Bitmap.Config res){
		resolution = res;
	}
		
	private ImageLoader.LoadListener loadListener = new ImageLoader.LoadListener(){
		@Override
		public void onLoad(Drawable d){
			setImageDrawable(d);
			if(listener != null){
				listener.onLoad(getRef(),d);
			}
		}
	};
	
	public void setOnLoadListener(OnLoadListener l){
		listener = l;
	}

	/**
	 * A new loader per call picks up the current caching and resolution; changing them later
	 * affects only later loads. The previous load is cancelled, so only the last URL shows.
	 */
	public void load(String url){
		
		if(loader != null){
			loader.cancel();
		}
		loader = new ImageLoader();
		loader.setCacheFlags(cacheFlags);
		loader.setOnLoadListener(loadListener);
		loader.setResolution(resolution);
		loader.load(url);
				
	}
	
	/**
	 * Gives the anonymous listener this view, since "this" there is the listener.
	 */
	private RemoteImageView getRef(){
		return this;
	}
	
}
