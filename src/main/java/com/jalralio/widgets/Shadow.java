/*
 * Draws a fixed-height vertical gradient strip across the full given width, for use as a drop
 * shadow. Every setter rebuilds the gradient.
 */
package com.jalralio.widgets;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.widget.ImageView;

public class Shadow extends ImageView {
	
	public static final int TOP_BOTTOM = 0;
	public static final int BOTTOM_TOP = 1;
	
	private int size = 10;
	private int orientation = TOP_BOTTOM;
	
	/**
	 * The second colour has zero alpha, so by default the strip fades from opaque black to
	 * transparent.
	 */
	private int[] colors = { Color.BLACK, 0x000000 };
	
	public Shadow(Context context) {
		
		super(context);
		
		draw();
		
	}
	
	public int getSize(){
		return size;
	}
	
	public void setSize(int s){
		size = s;
		draw();
	}
	
	public int getOrientation(){
		return orientation;
	}
	
	public void setOrientation(int o){
		orientation = o;
		draw();
	}
	
	/**
	 * Returns the live array. Editing it does not redraw until a setter runs.
	 */
	public int[] getColors(){
		return colors;
	}
	
	public void setColors(int[] c){
		colors = c;
		draw();
	}
	
	public void setColors(int a, int b){
		setColors(new int[]{a,b});
	}
	
	private void draw(){
		
		// Any orientation value other than TOP_BOTTOM draws bottom to top.
		GradientDrawable.Orientation orientation = this.orientation == TOP_BOTTOM ? GradientDrawable.Orientation.TOP_BOTTOM : GradientDrawable.Orientation.BOTTOM_TOP;		
		GradientDrawable back = new GradientDrawable(orientation,colors);
		
		setImageDrawable(back);
		
		setMaxHeight(size);
		setMinimumHeight(size);
		
		invalidate();
		
	}
	
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec){
        // parent width enforcement
        final int w = MeasureSpec.getSize(widthMeasureSpec);
        // Width is the spec size whatever the spec mode, and height is always size.
        setMeasuredDimension(w,getSize());
    }
	
}
