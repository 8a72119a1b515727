/*
 * A map callout made of a row of two right-aligned labels beside a tappable arrow icon, with an
 * image below them. populate fills the labels and the image from an Installation. transitionIn
 * plays a combined scale and fade so the callout appears to pop up. The icons and fonts are set
 * once in the constructor, so populate can be called again to reuse the same callout for another
 * installation.
 */
package com.beldario.light.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.Gravity;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.OvershootInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.beldario.light.R;
import com.beldario.light.installations.Installation;
import com.jalralio.utils.BitmapProvider;
import com.jalralio.utils.DisplayManager;
import com.jalralio.utils.FontProvider;
import com.jalralio.widgets.StatefulImageView;

public class ExpandedCallout extends LinearLayout {

	private ImageView imageView;
	private StatefulImageView arrowIcon;
	private TextView installationLabel;
	private TextView gardenLabel;
	
	public ExpandedCallout(Context context) {
		
		super(context);
		setOrientation(VERTICAL);
		setBackgroundResource(R.drawable.map_callout);
		
		FontProvider fp = FontProvider.getInstance(context);
		
		LinearLayout infoRow = new LinearLayout(context);
		infoRow.setGravity(Gravity.CENTER_VERTICAL);
		infoRow.setOrientation(HORIZONTAL);
		addView(infoRow);
		
		LinearLayout labels = new LinearLayout(context);
		labels.setOrientation(VERTICAL);
		// Weight 1 gives the labels all the row width that the arrow leaves, which pushes the
		// arrow to the right end.
		infoRow.addView(labels, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1));
				
		arrowIcon = new StatefulImageView(context);
		arrowIcon.setPadding(10,10,10,10);
		arrowIcon.setStateResIds(R.drawable.arrow_link, R.drawable.arrow_link_tap);
		RelativeLayout.LayoutParams arrowLayout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		infoRow.addView(arrowIcon, arrowLayout);
			
		gardenLabel = new TextView(context);
		gardenLabel.setGravity(Gravity.RIGHT);
		gardenLabel.setTextSize(18.0f);
		gardenLabel.setTextColor(Color.BLACK);
		gardenLabel.setTypeface(fp.getFont("serif-regular"));
		labels.addView(gardenLabel, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		
		installationLabel = new TextView(context);
		installationLabel.setGravity(Gravity.RIGHT);
		// Placeholder text that populate overwrites with the installation name.
		installationLabel.setText("Installation");
		installationLabel.setTextSize(14.0f);
		installationLabel.setTextColor(Color.BLACK);
		installationLabel.setTypeface(fp.getFont("sans-regular"));
		installationLabel.setPadding(0, 0, 0, 10);
		labels.addView(installationLabel, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		imageView = new ImageView(context);
		imageView.setAdjustViewBounds(true);
		// Caps the image width at DisplayManager's value for 0.8f. Because setAdjustViewBounds
		// keeps the aspect ratio, a wide thumbnail's height shrinks with it.
		imageView.setMaxWidth(DisplayManager.getInstance(context).getWidth(0.8f));
		LinearLayout.LayoutParams imageLayout = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		addView(imageView, imageLayout);
		
	}
		
	/**
	 * The upper, larger label gets the garden place and the lower one the installation name. The
	 * image is looked up by the path "installations/" plus the thumbnail, so a thumbnail of
	 * "a.jpg" loads "installations/a.jpg".
	 */
	public void populate (Installation installation) {
		gardenLabel.setText(installation.gardenPlace);
		installationLabel.setText(installation.installationName);
		Bitmap bitmap = BitmapProvider.getInstance(getContext()).getBitmap("installations/" + installation.thumbnail);
		imageView.setImageBitmap(bitmap);
	}
	
	public void transitionIn () {
		
		// create an animation set
		ScaleAnimation scaleAnimation = new ScaleAnimation(0,1,0,1,ScaleAnimation.RELATIVE_TO_SELF,0.5f,ScaleAnimation.RELATIVE_TO_SELF,1);
		scaleAnimation.setInterpolator(new OvershootInterpolator(1.2f));
		scaleAnimation.setDuration(250);
		AlphaAnimation alphaAnimation = new AlphaAnimation(0,1);
		alphaAnimation.setDuration(200);
		// false lets each child keep its own interpolator, so the overshoot applies only to the
		// scale. The 200 ms fade finishes before the 250 ms scale does.
		AnimationSet animationSet = new AnimationSet(false);
		animationSet.addAnimation(scaleAnimation);
		animationSet.addAnimation(alphaAnimation);
		
		// start the animation set
		startAnimation (animationSet);
		
	}
	
}
