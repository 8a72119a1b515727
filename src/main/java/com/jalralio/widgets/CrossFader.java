/*
 * Shows images from URLs by stacking ImageViews in this layout. load starts an ImageLoader whose
 * callback adds a new view that fades in over 500 ms while the previous one fades out. When the
 * fade-in ends, the older views are unbound. loadImmediately instead unbinds everything and adds
 * the new image with no animation. Each load first cancels the previous loader and detaches its
 * listener, so a late result from that loader does not reach this view. The external listener is
 * told only after the image is shown.
 */
package com.jalralio.widgets;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.jalralio.utils.Unbinder;

public class CrossFader extends RelativeLayout {

	private ImageLoader imageLoader;
	/**
	 * This is the newest view, the one that cleanupOldImages spares.
	 */
	private ImageView mostRecentImage;
	private ImageLoader.LoadListener externalListener;
	private ImageView.ScaleType scaleType;
	private boolean adjustViewBounds;
	/**
	 * Every ImageView created here is added with this same LayoutParams object.
	 */
	private LayoutParams imageLayout;
	
	public CrossFader( Context context ) {
		super( context );
		mostRecentImage = null;
		externalListener = null;
		scaleType = null; 
		adjustViewBounds = false;
		imageLayout = new LayoutParams( LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT );
	}
	
	public void setScaleType( ImageView.ScaleType s ){
		scaleType = s;
	}
	public void setAdjustViewBounds( boolean v ){
		adjustViewBounds = v;
	}
	public void setOnLoadListener( ImageLoader.LoadListener l ){
		externalListener = l;
	}
	
	public void setImageLayoutParams( LayoutParams lp ){
		imageLayout = lp;
	}
	
	public void load( String url ){
		// The cancel comes first, so a loader started earlier cannot deliver after this one.
		cancel();
		imageLoader = new ImageLoader();
		imageLoader.setResolution( ImageLoader.LO_RES );
		imageLoader.setOnLoadListener( loadListener );
		imageLoader.load( url );
	}	
	
	public void loadImmediately( String url ){
		cancel();
		imageLoader = new ImageLoader();
		imageLoader.setResolution( ImageLoader.LO_RES );
		imageLoader.setOnLoadListener( loadImmediateListener );
		imageLoader.load( url );
	}
	
	public void cancel(){
		if( imageLoader != null ){
			imageLoader.cancel();
			// Clearing the listener stops a loader that still finishes from calling back into this
			// view.
			imageLoader.setOnLoadListener( null );
		}
	}
	
	public void clear(){
		Unbinder.unbindDrawables( this );
		cancel();
	}
	
	public void showMostRecentImage( Drawable drawable ){
		
		// This is null only before the first image, so the first image fades in with nothing
		// fading out.
		if( mostRecentImage != null ){
			AlphaAnimation fadeAnim = new AlphaAnimation( 1.0f, 0.0f );
	    	fadeAnim.setDuration( 500 );
	    	// fillAfter keeps the old view at alpha 0 until cleanupOldImages unbinds it.
	    	fadeAnim.setFillAfter( true );		    	
	    	mostRecentImage.startAnimation( fadeAnim );
		}
		
		// This replaces mostRecentImage, so the fade-out above has to start before this call.
		createNewImage( drawable );
		
    	AlphaAnimation fadeAnim = new AlphaAnimation( 0.0f, 1.0f );
    	fadeAnim.setDuration( 500 );
    	fadeAnim.setFillAfter( true );
    	// Only the fade-in carries the listener, so cleanup runs once for each image shown.
    	fadeAnim.setAnimationListener( animationListener );
    	mostRecentImage.startAnimation( fadeAnim );					    	
	}
	
	public void showMostRecentImageImmediately( Drawable drawable ){
		// clear existing images before adding the new one
    	Unbinder.unbindDrawables( this );
		createNewImage( drawable );
	}
	
	private void createNewImage( Drawable drawable ){
		// instantiate a new ImageView, set it's image drawable
		Context context = CrossFader.this.getContext();
    	mostRecentImage = new ImageView( context );
    	mostRecentImage.setScaleType( scaleType );
    	mostRecentImage.setAdjustViewBounds( adjustViewBounds );
    	mostRecentImage.setImageDrawable( drawable );
    	addView( mostRecentImage, imageLayout );
	}
	
	public void cleanupOldImages(){
		// unbind the drawables of the previous images;
		// this is only done AFTER the new image has completed animating into place,
		// so the new image is kept by removing and re-adding it around the unbind.
		removeView( mostRecentImage );
		Unbinder.unbindDrawables( this );				
		addView( mostRecentImage, imageLayout );
	}
	
	private Animation.AnimationListener animationListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart( Animation animation ) {		        	
        }
        
        @Override
        public void onAnimationRepeat( Animation animation ){
        }
        
        @Override
        public void onAnimationEnd( Animation animation ) {
        	cleanupOldImages();        	    	
        }
    };
       
    private ImageLoader.LoadListener loadListener = new ImageLoader.LoadListener() {    	
    	@Override
    	public void onLoad( Drawable drawable ) {
    		showMostRecentImage( drawable );
    		if( externalListener != null ){
    			externalListener.onLoad( drawable );
    		}    		
    	}    	
    };
    
    private ImageLoader.LoadListener loadImmediateListener = new ImageLoader.LoadListener() {    	
    	@Override
    	public void onLoad( Drawable drawable ) {
    		showMostRecentImageImmediately( drawable );
    		if( externalListener != null ){
    			externalListener.onLoad( drawable );
    		}    		
    	}    	
    };
}
