/*
 * A loading screen that stacks a masthead above an orange bar. The bar holds a title image on the
 * left and an indeterminate spinner on the right, sized to the title's height.
 */
package com.beldario.light.views;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.beldario.light.R;

public class HomeLoadingView extends LinearLayout {

	public HomeLoadingView(Context context) {
		super(context);
		
		// holds masthead and loading bar
		setOrientation(VERTICAL);
		
		Masthead masthead = new Masthead(context);
		masthead.setPadding(20, 20, 20, 20);
		addView(masthead);
		
		RelativeLayout loadingBar = new RelativeLayout(context);
		loadingBar.setPadding(10, 10, 10, 10);
		// The alpha byte dd leaves the orange bar slightly translucent.
		loadingBar.setBackgroundColor(0xddeb9905);
		addView(loadingBar);
		
		ImageView logo = new ImageView(context);
		logo.setAdjustViewBounds(true);
		logo.setImageResource(R.drawable.facility_title);
		RelativeLayout.LayoutParams logoLayout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		logoLayout.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		logoLayout.addRule(RelativeLayout.CENTER_VERTICAL);
		loadingBar.addView(logo, logoLayout);
		
		// read only the title's dimensions so the spinner matches its height
		BitmapFactory.Options bounds = new BitmapFactory.Options();
		// Decodes only the title image's dimensions into bounds without allocating its pixels.
		bounds.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(context.getResources(), R.drawable.facility_title, bounds);
		
		ProgressBar spinner = new ProgressBar(context);
		spinner.setIndeterminate(true);
		// The spinner is a square whose side equals the decoded title height, so both sit at the
		// same height in the bar.
		RelativeLayout.LayoutParams spinnerLayout = new RelativeLayout.LayoutParams(bounds.outHeight, bounds.outHeight);
		spinnerLayout.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		spinnerLayout.addRule(RelativeLayout.CENTER_VERTICAL);
		loadingBar.addView(spinner, spinnerLayout);
		
	}
	
}
