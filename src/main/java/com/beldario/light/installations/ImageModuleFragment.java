/*
 * Shows an image module's bitmap, fetched by BitmapProvider under the installations/ prefix, as
 * the fragment's entire view.
 */
package com.beldario.light.installations;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalralio.utils.BitmapProvider;
import com.jalralio.widgets.ExtendedImageView;

public class ImageModuleFragment extends ModuleFragment {
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle onSavedInstanceState) {
		Context context = getActivity();
		
		BitmapProvider provider = BitmapProvider.getInstance(context);
		// This cast means the fragment works only for an ImageModule.
		Bitmap bitmap = provider.getBitmap("installations/"+((ImageModule)module).image_url);
		ExtendedImageView view = new ExtendedImageView(context);
		view.setFillBehavior(1);
		view.setImageBitmap(bitmap);
		
		return view;
	}

}
