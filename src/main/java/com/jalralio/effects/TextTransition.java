/*
 * Swaps a TextView's text with a cross-fade. The view fades out, the new text is set when the
 * fade-out ends, and then the view fades back in. The listener connects the two phases through the
 * shared text and fadeIn fields. A new call replaces those fields, so the pending swap uses the
 * latest text and fade-in.
 */
package com.jalralio.effects;

import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.TextView;

import com.jalralio.utils.StringUtils;

public class TextTransition {

	protected int duration = 500;
	protected TextView view;
	protected CharSequence text;
	protected AlphaAnimation fadeIn;
	protected AlphaAnimation fadeOut;

	/**
	 * Runs when fade-out ends: it applies the stored text, then starts the matching fade-in, so
	 * the change happens while the view is invisible.
	 */
	protected Animation.AnimationListener animationListener = new Animation.AnimationListener(){

		@Override
		public void onAnimationEnd( Animation animation ) {
			view.setText( text );
			view.startAnimation( fadeIn );
		}

		@Override
		public void onAnimationRepeat( Animation animation ) {
			// NO-OP
		}

		@Override
		public void onAnimationStart( Animation animation ) {
			// NO-OP
		}

	};

	public TextTransition( TextView tv ){
		this.view = tv;
	}

	public void setText( CharSequence text ){
		this.text = text;
		CharSequence current = this.view.getText();
		// When StringUtils.areEqual reports the new and current text as equal, nothing animates.
		if( !StringUtils.areEqual( this.text, current ) ) {
			this.fadeOut = new AlphaAnimation( 1, 0 );
			// Fill-after keeps the view at zero opacity once the fade-out ends, until the listener
			// starts the fade-in.
			this.fadeOut.setFillAfter( true );
			this.fadeOut.setDuration( this.duration );
			this.fadeOut.setAnimationListener( this.animationListener );
			this.fadeIn = new AlphaAnimation( 0, 1 );
			this.fadeIn.setFillAfter( true );
			this.fadeIn.setDuration( this.duration );
			this.view.startAnimation( this.fadeOut );
		}
	}

	/**
	 * Applies only to animations built by later setText calls; a transition already running keeps
	 * its old duration.
	 */
	public void setDuration( int duration ){
		this.duration = duration;
	}

}
