/*
 * In fill behavior 1 the view takes the full width its parent offers and a height that follows the
 * drawable's aspect ratio, with FIT_XY stretching the image to exactly that box. In any other
 * behavior, or without a drawable that has a width, it measures as a plain ImageView.
 */
package com.jalralio.widgets;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

/**
 * An ImageView with a choice of how it fills the space it is given.
 */
public class ExtendedImageView extends ImageView {

	/**
	 * 0: as an ImageView; 1: the full width it is given and the height that keeps the image's
	 * aspect ratio.
	 */
	private int fillBehavior = 0;

	public ExtendedImageView(Context context){
		super(context);
	}

	public void setFillBehavior(int behavior){
		fillBehavior = behavior;
		if(behavior == 1){
			setScaleType(ScaleType.FIT_XY);
		}
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec){
		Drawable d = getDrawable();
		if(fillBehavior == 1 && d != null && d.getIntrinsicWidth() > 0){
			int width = MeasureSpec.getSize(widthMeasureSpec);
			// Rounded up: width 480 with a 640x480 drawable gives 480*480/640 = 360, and width 481
			// with a 300x200 one gives 320.67, so 321.
			int height = (int)Math.ceil(width * (float)d.getIntrinsicHeight() / d.getIntrinsicWidth());
			setMeasuredDimension(width, height);
		} else {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}

}
