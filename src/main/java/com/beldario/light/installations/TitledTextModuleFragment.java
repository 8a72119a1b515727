/*
 * Draws a titled text module: the module's background colour on the root, an optional picture, and
 * a padded vertical box holding an optional serif title above the body text. Web addresses, emails
 * and similar patterns in the body become tappable links.
 */
package com.beldario.light.installations;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalralio.utils.BitmapProvider;
import com.jalralio.utils.FontProvider;
import com.jalralio.widgets.ExtendedImageView;

public class TitledTextModuleFragment extends ModuleFragment
{

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		Context context = getActivity();
		RelativeLayout view = new RelativeLayout(context);
		// Colour 0, the default, is transparent, so a background only shows when the JSON set one.
		view.setBackgroundColor(((TitledTextModule) module).background_color);

		if(((TitledTextModule) module).image_url != null)
		{
			BitmapProvider bp = BitmapProvider.getInstance(context);
			Bitmap bitmap = bp.getBitmap("installations/" + ((TitledTextModule) module).image_url);
			ExtendedImageView imageView = new ExtendedImageView(context);
			imageView.setFillBehavior(1);
			imageView.setImageBitmap(bitmap);
			RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			view.addView(imageView, imageParams);
		}

		LinearLayout box = new LinearLayout(context);
		box.setPadding(30, 40, 30, 40);

		box.setOrientation(LinearLayout.VERTICAL);
		RelativeLayout.LayoutParams boxParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// The box and the image both lack a placement rule, so both sit at the top left; the box
		// is added second and draws over the image.
		view.addView(box, boxParams);

		FontProvider fp = FontProvider.getInstance(context);

		if(((TitledTextModule) module).title != null)
		{
			TextView titleView = new TextView(context);
			titleView.setTypeface(fp.getFont("serif-regular"));
			titleView.setTextSize(22);
			titleView.setTextColor(0x88ffffff);
			titleView.setText(((TitledTextModule) module).title);
			box.addView(titleView);
		}

		// Unlike the title, the body view is added even if the text was never set.
		TextView textView = new TextView(context);
		textView.setTypeface(fp.getFont("sans-regular"));
		textView.setTextSize(15);
		textView.setTextColor(0x88ffffff);
		textView.setText(((TitledTextModule) module).text);
		textView.setLineSpacing(0, 1.3f);
		box.addView(textView);
		// Run after setText, since Linkify marks links in the text the view holds at that moment;
		// ALL covers web, email, phone and map address patterns.
		Linkify.addLinks(textView, Linkify.ALL);

		return view;
	}

}
