/*
 * A TextView styled as a button, with a rounded top-to-bottom gradient, a 2 px stroke, and black
 * 14 sp text in the shared sans font. It adds no click behaviour, so callers attach their own
 * listener.
 */
package com.beldario.light.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.widget.TextView;

import com.jalralio.utils.FontProvider;

public class LongwoodButton extends TextView {
	
	private static final int STROKE_WIDTH = 2;
	private static final int STROKE_COLOR = 0xff6e6661;
	private static final int[] GRADIENT_COLORS = {0xffb7b0ab,0xff9a9089};
	
	public LongwoodButton(Context context) {
		super(context);
		setPadding(20, 10, 20, 10);
		GradientDrawable drawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, GRADIENT_COLORS);
		drawable.setCornerRadius(6.0f);
		drawable.setStroke(STROKE_WIDTH, STROKE_COLOR);		
		setBackgroundDrawable(drawable);
		setTextColor(Color.BLACK);
		setTextSize(14.0f);
		setTypeface(FontProvider.getInstance(context).getFont("sans-regular"));		
	}

}
