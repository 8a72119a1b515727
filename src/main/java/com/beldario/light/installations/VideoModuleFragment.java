/*
 * Draws a video module: a full-width preview picture under an action widget titled "Watch", with
 * the module's caption and the installation's light colour. Tapping the widget opens VideoActivity
 * with the video address.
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
import com.beldario.light.VideoActivity;
import com.jalralio.utils.BitmapProvider;
import com.jalralio.widgets.ExtendedImageView;

public class VideoModuleFragment extends ModuleFragment
{

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Context context = getActivity();
		RelativeLayout view = new RelativeLayout(context);
		BitmapProvider bp = BitmapProvider.getInstance(context);
		// The preview path is the module's image_url under the installations folder, e.g.
		// "clip.jpg" becomes "installations/clip.jpg".
		Bitmap bitmap = bp.getBitmap("installations/" + ((VideoModule) module).image_url);
		ExtendedImageView imageView = new ExtendedImageView(context);
		imageView.setFillBehavior(1);
		imageView.setImageBitmap(bitmap);
		RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		view.addView(imageView, imageParams);
		InstallationModule.ActionWidget widget = new InstallationModule.ActionWidget(context);
		widget.setTitle("Watch");
		widget.setCaption(((VideoModule) module).caption);
		widget.setColor(installation.lightColor);
		widget.setIconStates(R.drawable.button_video_normal, R.drawable.button_video_tapped);
		widget.setAction(playVideo);
		RelativeLayout.LayoutParams actionParams = widget.generateStandardLayout();
		// Added after the image, so the widget is drawn over it.
		view.addView(widget, actionParams);
		return view;
	}

	/**
	 * Created as a field initializer, so it exists before onCreateView hands it to the widget.
	 */
	private View.OnClickListener playVideo = new View.OnClickListener() {
		@Override
		public void onClick(View view)
		{
			Context context = getActivity();
			String url = ((VideoModule) module).video_url;
			Intent intent = new Intent(context, VideoActivity.class);
			// The address goes under the key "url", which VideoActivity must read back by that
			// name.
			intent.putExtra("url", url);
			context.startActivity(intent);
		}
	};

}
