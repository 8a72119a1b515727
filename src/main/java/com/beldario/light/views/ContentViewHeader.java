/*
 * A title bar with a top-to-bottom gradient, a 1 px dark stroke and a centred title. Side controls
 * can be pinned left or right through addControl.
 */
package com.beldario.light.views;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalralio.utils.FontProvider;

public class ContentViewHeader extends RelativeLayout {

	/**
	 * Aliases for RelativeLayout parent-alignment rules, meant to be passed as addControl's
	 * alignment argument.
	 */
	public final static int LEFT = RelativeLayout.ALIGN_PARENT_LEFT;
	public final static int RIGHT = RelativeLayout.ALIGN_PARENT_RIGHT;
	
	private TextView label;
	
	private static final int STROKE_WIDTH = 1;
	private static final int STROKE_COLOR = 0xff2b2b2b; 
	private static final int[] GRADIENT_COLORS = {0xff9d948d,0xff8c8179};
	
	public ContentViewHeader(Context context) {
		
		super(context);
		
		setPadding(10, 0, 10, 0);
		
		GradientDrawable drawable = new GradientDrawable (GradientDrawable.Orientation.TOP_BOTTOM, GRADIENT_COLORS);
		drawable.setStroke(STROKE_WIDTH, STROKE_COLOR);
		setBackgroundDrawable(drawable);
		
		label = new TextView(context);
		label.setTextSize(20.0f);
		label.setTextColor(0xff292929);
		label.setGravity(Gravity.CENTER);
		label.setTypeface(FontProvider.getInstance(context).getFont("sans-regular"));
		
		RelativeLayout.LayoutParams labelLayout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		labelLayout.addRule(RelativeLayout.CENTER_IN_PARENT);
		addView(label, labelLayout);
		
	}
	
	public TextView getLabel() {
		return label;
	}
	
	/**
	 * Takes a CharSequence, so both the String and the Spanned overloads of ContentView end up
	 * here.
	 */
	public void setTitle(CharSequence text) {
		label.setText(text);
	}
	
	/**
	 * alignment is used directly as a RelativeLayout rule, so LEFT or RIGHT pins the control to
	 * that edge. The control is also centred vertically so it lines up with the title.
	 */
	public void addControl (View v, int alignment) {
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		lp.addRule(alignment);
		lp.addRule(RelativeLayout.CENTER_VERTICAL);
		addView(v, lp);
	}
	
}
