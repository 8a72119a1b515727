/*
 * Static helper that walks a view tree depth first, detaching backgrounds and image drawables.
 */
package com.jalralio.utils;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * Lets go of a view tree's drawables so their bitmaps can be collected.
 */
public class Unbinder {

	/**
	 * Clears the backgrounds and images of the view and all below it, and removes a group's
	 * children.
	 */
	public static void unbindDrawables(View view){
		if(view.getBackground() != null){
			// Clearing the callback stops the drawable from keeping a reference back to the view.
			view.getBackground().setCallback(null);
			view.setBackgroundDrawable(null);
		}
		if(view instanceof ImageView){
			((ImageView)view).setImageDrawable(null);
		}
		if(view instanceof ViewGroup){
			ViewGroup group = (ViewGroup)view;
			for(int i = 0; i < group.getChildCount(); i++){
				unbindDrawables(group.getChildAt(i));
			}
			// Children are removed only after every one of them has been visited.
			group.removeAllViews();
		}
	}

}
