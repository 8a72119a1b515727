/*
 * Draws a text module: a text view with the module's text, size and background colour, optionally
 * with a picture pinned to the bottom of the page. When there is an image, the text gets a deeper
 * bottom padding.
 */
package com.beldario.light.installations;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalralio.utils.BitmapProvider;
import com.jalralio.utils.FontProvider;
import com.jalralio.widgets.ExtendedImageView;

public class TextModuleFragment extends ModuleFragment
{

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		Context context = getActivity();
		RelativeLayout view = new RelativeLayout(context);

		// Bottom padding in pixels: 40 by default, raised to 120 when an image is shown.
		int bottomPadding = 40;

		if(((TextModule) module).image_url != null)
		{
			bottomPadding = 120;

			BitmapProvider bp = BitmapProvider.getInstance(context);
			Bitmap bitmap = bp.getBitmap("installations/" + ((TextModule) module).image_url);
			ExtendedImageView imageView = new ExtendedImageView(context);
			imageView.setFillBehavior(1);
			imageView.setImageBitmap(bitmap);
			RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			// Pinned to the parent's bottom edge; the text view has no placement rule, so it sits
			// at the top.
			imageParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			view.addView(imageView, imageParams);
		}

		TextView textView = new TextView(context);
		textView.setBackgroundColor(((TextModule) module).background_color);
		textView.setPadding(30, 40, 30, bottomPadding);
		textView.setTypeface(FontProvider.getInstance(context).getFont("serif-regular"));
		textView.setTextSize(((TextModule) module).font_size);
		textView.setTextColor(0x88ffffff);
		textView.setText(((TextModule) module).text);
		RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// Added last, so where the text view and the image overlap, the text and its background
		// colour are drawn on top.
		view.addView(textView, textParams);

		return view;
	}

};
