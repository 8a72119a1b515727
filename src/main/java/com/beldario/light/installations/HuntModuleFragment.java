/*
 * Builds a view with the module's bitmap across the full width and the module's text drawn over
 * it. Both sit at the top-left of the layout, since neither has a position rule.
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
import com.jalralio.utils.DisplayManager;
import com.jalralio.utils.FontProvider;
import com.jalralio.widgets.ExtendedImageView;

public class HuntModuleFragment extends ModuleFragment {
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle onSavedInstanceState) {
		Context context = getActivity();
		RelativeLayout view = new RelativeLayout(context);
		
		BitmapProvider provider = BitmapProvider.getInstance(context);
		// The module must be a HuntModule or this cast fails. The bitmap is looked up under the
		// installations/ prefix, so image_url "a.png" becomes "installations/a.png".
		Bitmap bitmap = provider.getBitmap("installations/"+((HuntModule)module).image_url);
		ExtendedImageView imageView = new ExtendedImageView(context);
		imageView.setFillBehavior(1);
		imageView.setImageBitmap(bitmap);
		RelativeLayout.LayoutParams imageLayout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		view.addView(imageView, imageLayout);
		
		final DisplayManager ddm = DisplayManager.getInstance(context);
		float leftRightPercent = 0.20f;
		// The right padding is the DisplayManager width for 0.20, which keeps the text off the
		// right part of the image. The other sides use a fixed 35 px.
		int paddingRight = ddm.getWidth(leftRightPercent);
		
		TextView textView = new TextView(context);
		textView.setPadding(35,35,paddingRight,35);
		textView.setTypeface(FontProvider.getInstance(context).getFont("sans-regular"));
		textView.setTextSize(17.0f);
		// White with partial alpha, so the image shows faintly through the text.
		textView.setTextColor(0xAAFFFFFF);
		textView.setLineSpacing(0, 1.3f);
		textView.setText(((HuntModule)module).text);
		RelativeLayout.LayoutParams textLayout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		view.addView(textView, textLayout);
		
		return view;
	}
}
