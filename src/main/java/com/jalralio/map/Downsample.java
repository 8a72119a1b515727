/*
 * Image view that shows a zoom level's low-resolution map picture. load asks the registered
 * ZoomManager for the current level's asset name, decodes that asset and stretches it to the
 * level's full map width and height. registerZoomManager must come before load.
 */
package com.jalralio.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

public class Downsample extends ImageView {

	private ZoomManager zoomManager;
	
	private BitmapFactory.Options bounds;

	public Downsample( Context context ) {
		super( context );
		bounds = new BitmapFactory.Options();
		// RGB_565 uses two bytes per pixel and has no alpha channel, which lowers the memory cost
		// of the decoded image.
		bounds.inPreferredConfig = Bitmap.Config.RGB_565;
		this.setAdjustViewBounds( true );
		this.setScaleType( ScaleType.FIT_XY );
	}
	
	public void registerZoomManager( ZoomManager zm ){
		this.zoomManager = zm;
	}
	
	/**
	 * When the level has no downsample name, nothing changes and any earlier image stays.
	 */
	public void load(){
		ZoomManager.ZoomLevel zoomLevel = zoomManager.getZoomLevel();
		String downSampleFileName = zoomLevel.getDownsample();
		if( downSampleFileName != null ) {
			try {
				InputStream is = this.getContext().getAssets().open( downSampleFileName );
				Bitmap bitmap = BitmapFactory.decodeStream( is, null, bounds );
				is.close();
				this.setImageBitmap( bitmap );
				// With FIT_XY, sizing the view to the map dimensions stretches the small image
				// over the whole map area.
				this.setSize( zoomLevel.getMapWidth(), zoomLevel.getMapHeight() );
			} catch( IOException e ) {
			}
		}
	}
	
	/**
	 * Sets layout params, minimum and maximum size to the same values, so the view stays exactly w
	 * by h.
	 */
	public void setSize( int w, int h ){
		this.setLayoutParams( new ViewGroup.LayoutParams( w, h ) );
		this.setMinimumHeight( h );
		this.setMinimumWidth( w );
		this.setMaxHeight( h );
		this.setMaxWidth( w );		
	}

}
