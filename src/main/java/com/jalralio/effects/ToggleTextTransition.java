/*
 * Extends the cross-fade with two stored texts, a default "out" text and a toggle "in" text. A
 * flag picks which one to show. showInText, showOutText and toggle set that flag, then pass the
 * chosen text to setText, so each switch cross-fades.
 */
package com.jalralio.effects;

import android.widget.TextView;

public class ToggleTextTransition extends TextTransition {
	
	private boolean isIn = false;
	private CharSequence inText;
	private CharSequence outText;
	
	public ToggleTextTransition( TextView tv ) {
		super( tv );
		// The default text starts as whatever the view shows at construction; it starts out shown
		// because isIn begins false.
		this.outText = tv.getText();
	}

	public void setToggleText( CharSequence text ){
		this.inText = text;
	}
	
	public void setDefaultText( CharSequence text ){
		this.outText = text;
	}

	public void showOutText(){
		this.isIn = false;
		this.showText();
	}
	
	public void showInText(){
		this.isIn = true;
		this.showText();
	}
	
	/**
	 * Flips between the two texts; the first call shows the toggle text.
	 */
	public void toggle(){
		this.isIn = !this.isIn;
		this.showText();
	}
	
	private void showText(){
		this.setText( this.isIn ? this.inText : this.outText );
	}
}
