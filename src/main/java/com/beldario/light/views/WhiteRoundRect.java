/*
 * Drawable that paints a solid white rectangle with 12-pixel rounded corners; the top-to-bottom
 * gradient runs between two identical white stops.
 */
package com.beldario.light.views;

import android.graphics.drawable.GradientDrawable;

public class WhiteRoundRect extends GradientDrawable {

	private static final float RADIUS = 12;
	private static final int[] COLORS = {
		0xFFFFFFFF,
		0xFFFFFFFF,
	};
	
	public WhiteRoundRect(){
		super( Orientation.TOP_BOTTOM, COLORS );
		this.setCornerRadius( RADIUS );
	}
}
