/*
 * Layer that holds at most one callout view, placed over a map point. A Geolocator, registered
 * beforehand, turns a Coordinate into a screen Point. addCallout stores that point in FixedLayout
 * params. onLayout then centres the child horizontally on the point and puts its bottom edge on
 * it, so the callout sits above the spot.
 */
package com.jalralio.map;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.jalralio.geom.Coordinate;
import com.jalralio.geom.Geolocator;
import com.jalralio.geom.Point;
import com.jalralio.widgets.FixedLayout;

public class CalloutLayer extends FixedLayout {

	/**
	 * Stays null until registerGeolocator is called; before that the Coordinate overload adds
	 * nothing.
	 */
	private Geolocator geolocator = null;
	
	public CalloutLayer( Context context ) {
		super( context );
	}

	public void registerGeolocator( Geolocator gl ){
		this.geolocator = gl;
	}
	
	protected void onMeasure( int widthMeasureSpec, int heightMeasureSpec ) {
		// Children are measured first so their measured sizes are ready when onLayout centres
		// them.
		this.measureChildren( widthMeasureSpec, heightMeasureSpec );
		super.onMeasure( widthMeasureSpec, heightMeasureSpec );
	}

	protected void onLayout( boolean changed, int left, int top, int right, int bottom ) {
		int count = this.getChildCount();
		for( int i = 0; i < count; i++ ) {
			View child = this.getChildAt( i );
			if( child.getVisibility() == GONE ){
				continue;
			}
			FixedLayout.LayoutParams lp = (FixedLayout.LayoutParams) child.getLayoutParams();
			int w = child.getMeasuredWidth();
			int h = child.getMeasuredHeight();
			// Example: with lp.x = 100, lp.y = 300 and a measured size of 40 by 60, the child
			// spans x 80 to 120 and y 240 to 300.
			int x = lp.x - ( (int) ( w / 2f ) );
			int y = lp.y - h;
			child.layout( x, y, x + w, y + h  );
		}
	}

	/**
	 * Returns null, and leaves the layer unchanged, when no geolocator is registered.
	 */
	public View addCallout( View view, Coordinate coordinate ){
		View result = null;
		if( this.geolocator != null ) {
			Point p = this.geolocator.getPoint( coordinate );
			result = addCallout( view, p );
		}
		return result;
	}
	
	public View addCallout( View view, Point p ) {
		// Clearing first keeps only one callout on the layer, so a new callout replaces the
		// previous one.
		this.removeAllViews();
		this.addView( view, new FixedLayout.LayoutParams( ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, p.x, p.y ) );
		return view;
	}

}
