/*
 * A home menu of three stacked rows: a main row showing the masthead, and two text rows. A tap on
 * a row starts an activity using the clicked view's context: the main row opens the installation
 * list, and the other two open the about and info pages. The main row sets its own click listener,
 * while the text rows get theirs from this view.
 */
package com.beldario.light.views;

import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.beldario.light.AboutLightActivity;
import com.beldario.light.GardenInfoActivity;
import com.beldario.light.InstallationListActivity;
import com.beldario.light.R;
import com.jalralio.utils.DensityManager;
import com.jalralio.utils.FontProvider;

public class HomeMenuView extends LinearLayout {
	
	LinearLayout.LayoutParams rowLayout;
	
	public HomeMenuView(Context context) {
		super(context);
		setOrientation(VERTICAL);
		
		// One params object is shared by all three rows, so each row gets the same 2 dp top margin
		// as its gap.
		LinearLayout.LayoutParams rowLayout = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);	
		rowLayout.topMargin = DensityManager.getInstance(context).DIPToPixels(2);
		
		HomeMenuMainRow mainRow = new HomeMenuMainRow(context);
		// The rows use the same blue at falling alpha (f5, bb, aa), so each row below is more
		// transparent.
		mainRow.setBackgroundColor(0xf55c88da);
		addView(mainRow, rowLayout);
		
		HomeMenuSubRow aboutRow = new HomeMenuSubRow(context);
		aboutRow.setBackgroundColor(0xbb5c88da);
		aboutRow.setText("About Light");
		// showAboutPage is declared below the constructor but is an instance field initializer, so
		// it is already set when this line runs.
		aboutRow.setOnClickListener(showAboutPage);
		addView(aboutRow, rowLayout);
		
		HomeMenuSubRow infoRow = new HomeMenuSubRow(context);
		infoRow.setBackgroundColor(0xaa5c88da);
		infoRow.setText("Events, Dining & More");
		infoRow.setOnClickListener(showInfoPages);
		addView(infoRow, rowLayout);
		
	}
	
	/**
	 * Registers its own click listener in its constructor, so the row opens the installation list
	 * wherever it is added.
	 */
	public static class HomeMenuMainRow extends LinearLayout {
		
		private View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Context context = v.getContext();
				Intent i = new Intent(context, InstallationListActivity.class);
				context.startActivity(i);
			}
		};
		
		public HomeMenuMainRow(Context context) {
			super(context);
			setGravity(Gravity.CENTER_VERTICAL);
			DensityManager dm = DensityManager.getInstance(context);
			int padding = dm.DIPToPixels(15);
			// Uses 15 dp padding on three sides but 10 dp at the bottom.
			setPadding(padding, padding, padding, dm.DIPToPixels(10));
			setOrientation(HORIZONTAL);			
			Masthead masthead = new Masthead(context);
			// Weight 1 makes the masthead take the free width, which pushes the arrow to the right
			// edge.
			addView(masthead, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1.0f));		
			ImageView arrow = new ImageView(context);
			arrow.setImageResource(R.drawable.arrow_menu);
			addView(arrow, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));		
			setOnClickListener(listener);
		}
	}
	
	/**
	 * A label followed by an arrow. It has no click behaviour of its own, so the creator must
	 * attach one.
	 */
	public static class HomeMenuSubRow extends LinearLayout {
		
		private TextView label;
		
		public HomeMenuSubRow(Context context) {
			super(context);
			setOrientation(HORIZONTAL);
			setGravity(Gravity.CENTER_VERTICAL);
			int padding = DensityManager.getInstance(context).DIPToPixels(15);
			setPadding(padding, padding, padding, padding);
			FontProvider fp = FontProvider.getInstance(context);
			label = new TextView(context);
			label.setTextSize(16.0f);
			label.setTextColor(0xFFFFFFFF);
			label.setTypeface(fp.getFont("sans-regular"));
			addView(label, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1.0f));			
			ImageView arrow = new ImageView(context);
			arrow.setImageResource(R.drawable.arrow_menu);
			addView(arrow, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		}
		
		public void setText(CharSequence text) {
			label.setText(text);
		}
		
	}
	
	private OnClickListener showAboutPage = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Context context = v.getContext();
			Intent intent = new Intent(context, AboutLightActivity.class);
			context.startActivity(intent);
		}
	};
	
	private OnClickListener showInfoPages = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Context context = v.getContext();
			Intent intent = new Intent(context, GardenInfoActivity.class);
			context.startActivity(intent);
		}
	};
	
}
