/*
 * A list row that shows an installation's image across the full width, with a right-hand panel
 * over it. populate tints the panel with the installation's colour, makes it partly transparent,
 * and fills the two labels in it.
 */
package com.beldario.light.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.beldario.light.installations.Installation;
import com.jalralio.utils.BitmapProvider;
import com.jalralio.utils.DisplayManager;
import com.jalralio.utils.FontProvider;
import com.jalralio.widgets.ExtendedImageView;

public class InstallationListRow extends RelativeLayout {

	private ExtendedImageView background;
	private TextView gardenLabel, installationLabel;

	private RelativeLayout labels;
	
	public InstallationListRow(Context context) {
		
		super(context);
		
		FontProvider fp = FontProvider.getInstance(context);
		
		background = new ExtendedImageView(context);
		background.setFillBehavior(1);
		LayoutParams backgroundLayout = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
		addView(background, backgroundLayout);
		
		labels = new RelativeLayout(context);
		labels.setPadding(20, 20, 20, 20);
		
		// The panel width is DisplayManager's value for 0.5f, and the panel is pinned to the right
		// edge over the image.
		LayoutParams labelsLayout = new LayoutParams(DisplayManager.getInstance(context).getWidth(0.5f), LayoutParams.WRAP_CONTENT);
		labelsLayout.addRule(ALIGN_PARENT_RIGHT);
		addView(labels, labelsLayout);
		
		gardenLabel = new TextView(context);
		gardenLabel.setTextColor(0xff000000);
		gardenLabel.setGravity(Gravity.RIGHT);
		gardenLabel.setTypeface(fp.getFont("serif-regular"));
		gardenLabel.setTextSize(24.0f);
		// The id lets the second label's BELOW rule refer to this label; it only needs to be
		// unique within the labels panel.
		gardenLabel.setId(1);
		LayoutParams gardenLabelLayout = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		labels.addView(gardenLabel, gardenLabelLayout);
		
		installationLabel = new TextView(context);
		installationLabel.setTextColor(0xff000000);
		installationLabel.setTypeface(fp.getFont("sans-regular"));
		installationLabel.setTextSize(15.0f);
		installationLabel.setGravity(Gravity.RIGHT);
		LayoutParams installationLabelLayout = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		installationLabelLayout.addRule(RelativeLayout.BELOW, gardenLabel.getId());
		installationLabelLayout.topMargin = 10;
		labels.addView(installationLabel, installationLabelLayout);
		
	}
	
	/**
	 * The upper, larger label shows the installation name and the lower one the garden place,
	 * which is the opposite order from ExpandedCallout.
	 */
	public void populate(Installation installation) {
		
		Bitmap bitmap = BitmapProvider.getInstance(getContext()).getBitmap("installations/" + installation.thumbnail);
		background.setImageBitmap(bitmap);
		
		labels.setBackgroundColor (installation.lightColor);
		// Alpha is applied after the colour is set. 200 out of 255 leaves about 78% opacity, so
		// the image shows through the panel.
		labels.getBackground().setAlpha(200);
		
		gardenLabel.setText(installation.installationName);
		installationLabel.setText(installation.gardenPlace);
		
	}
	
}
