/*
 * Panel that lays its children out side by side, with 10-pixel padding on every side and a partly
 * transparent black background.
 */
package com.beldario.light.views;

import android.content.Context;
import android.widget.LinearLayout;

public class MapOverlay extends LinearLayout {

	public MapOverlay( Context context ){
		super( context );

		// horizontal
		setOrientation( LinearLayout.HORIZONTAL );

		// padding
		setPadding( 10, 10, 10, 10 );

		// background
		setBackgroundColor( 0xCC000000 );

	}
}
