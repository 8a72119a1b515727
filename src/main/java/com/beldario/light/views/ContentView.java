/*
 * A vertical page with a header fixed at 44 dp (converted to pixels by DensityManager) on top,
 * followed by whatever views setContentView adds. The title setters forward to the header.
 */
package com.beldario.light.views;

import android.content.Context;
import android.text.Spanned;
import android.view.View;
import android.widget.LinearLayout;

import com.jalralio.utils.DensityManager;

public class ContentView extends LinearLayout {

	private ContentViewHeader header;
	
	public ContentView(Context context) {
		super(context);
		setOrientation(LinearLayout.VERTICAL);
		setBackgroundColor(0xffd0d0d0);
		header = new ContentViewHeader(context);
		addView(header, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, DensityManager.getInstance(context).DIPToPixels(44)));
	}
	
	public void setContentView (View v) {
		// Weight 1 lets the content fill the height left below the header. Each call appends
		// another view and does not replace an earlier one.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1.0f);
		addView(v, lp);
	}
	
	public ContentViewHeader getHeader() {
		return header;
	}
	
	public void setTitle(String title) {
		header.setTitle(title);
	}
	
	public void setTitle(Spanned html) {
		header.setTitle(html);
	}
	
}
