/*
 * Builds a pill-shaped callout with a centred text label and a trailing arrow icon, laid out
 * horizontally. setText only changes the label, so callers can reuse one callout for different
 * amenities. transitionIn pops the whole callout into view by scaling and fading it at the same
 * time.
 */
package com.beldario.light.views;

import android.content.Context;
import android.view.Gravity;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.Interpolator;
import android.view.animation.OvershootInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.beldario.light.R;
import com.jalralio.utils.FontProvider;

public class ServiceCallout extends LinearLayout {

	/**
	 * Kept as a field so setText can update the label after construction; the icon needs no later
	 * access.
	 */
	private TextView label;
	
	public ServiceCallout( Context context ) {
		super( context );

		this.setOrientation( HORIZONTAL );
		this.setGravity( Gravity.CENTER );
		// The drawable resource supplies the callout's shape and colour behind both children.
		this.setBackgroundResource( R.drawable.service_callout);

		FontProvider fp = FontProvider.getInstance( context );
		
		
		// amenity
		this.label = new TextView( context );
		this.label.setPadding( 10, 0, 10, 0 );
		this.label.setTextSize( 16 );
		this.label.setTextColor( 0xFFFFFFFF );
		this.label.setTypeface( fp.getFont( "sans-regular" ) );
		this.addView( this.label, new LinearLayout.LayoutParams( LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT ) );
		
		
		// arrow icon
		ImageView icon = new ImageView( context );
		icon.setImageResource( R.drawable.ic_arrow_disc );
		this.addView( icon, new LinearLayout.LayoutParams( LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT ) );

	}
	
	/**
	 * Replaces only the label text; the icon and background stay as they are.
	 */
	public void setText( CharSequence text ){
		this.label.setText( text );
	}
	
	public void transitionIn() {
		// Scales from nothing to full size on both axes, pivoting at the horizontal centre and the
		// bottom edge, so the callout grows upward from its bottom middle point.
		ScaleAnimation scale = new ScaleAnimation( 0, 1, 0, 1, Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF, 1f );
		// A tension of 1.2 lets the scale pass slightly beyond full size before it settles, which
		// gives a small bounce.
		Interpolator waver = new OvershootInterpolator( 1.2f );
		scale.setInterpolator( waver);
		scale.setDuration( 250 );
		AlphaAnimation fade = new AlphaAnimation( 0.0f, 1.0f );
		fade.setDuration( 200 );
		// Passing false lets each animation keep its own interpolator, so the overshoot applies
		// only to the scale. The fade ends at 200 ms, before the 250 ms scale.
		AnimationSet set = new AnimationSet( false );
		set.addAnimation( scale );
		set.addAnimation( fade );
		startAnimation( set );
	}
}
