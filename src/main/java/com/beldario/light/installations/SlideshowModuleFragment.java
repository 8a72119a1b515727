/*
 * Builds the page for a slideshow module: a full-width picture with an action widget showing the
 * installation's name, garden place and light colour. Tapping the widget starts SlideshowActivity
 * with the module's image list. Both parts read the inherited module and installation fields,
 * which must be set before the view is created.
 */
package com.beldario.light.installations;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.beldario.light.R;
import com.beldario.light.SlideshowActivity;
import com.jalralio.utils.BitmapProvider;
import com.jalralio.widgets.ExtendedImageView;

public class SlideshowModuleFragment extends ModuleFragment
{

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Context context = getActivity();
		RelativeLayout view = new RelativeLayout(context);
		BitmapProvider bp = BitmapProvider.getInstance(context);
		// The path is the module's image_url under the installations folder, e.g. "falls.jpg"
		// becomes "installations/falls.jpg".
		Bitmap bitmap = bp.getBitmap("installations/" + ((SlideshowModule) module).image_url);
		ExtendedImageView imageView = new ExtendedImageView(context);
		imageView.setFillBehavior(1);
		imageView.setImageBitmap(bitmap);
		RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		view.addView(imageView, imageParams);
		InstallationModule.ActionWidget widget = new InstallationModule.ActionWidget(context);
		widget.setTitle(installation.installationName);
		widget.setCaption(installation.gardenPlace);
		widget.setColor(installation.lightColor);
		widget.setIconStates(R.drawable.button_video_normal, R.drawable.button_video_tapped);
		widget.setAction(startSlideshow);
		RelativeLayout.LayoutParams actionParams = widget.generateStandardLayout();
		// Added after the image, so the widget is drawn over it.
		view.addView(widget, actionParams);
		return view;
	}

	/**
	 * Created as a field initializer, so it exists before onCreateView hands it to the widget.
	 */
	private View.OnClickListener startSlideshow = new View.OnClickListener() {
		@Override
		public void onClick(View view)
		{
			Context context = view.getContext();
			Bundle extras = new Bundle();
			// The list goes under the key "images", which the receiving activity must read back by
			// that name.
			extras.putStringArrayList("images", ((SlideshowModule) module).images);
			Intent intent = new Intent(context, SlideshowActivity.class);
			intent.putExtras(extras);
			context.startActivity(intent);
		}
	};

}
