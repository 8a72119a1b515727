/*
 * Builds a fixed header that stacks three children vertically. First comes a logo image, then an
 * italic serif caption, then a smaller sans-serif line. All of them share white text and a
 * 10-pixel gap below each one. Fonts come from the shared FontProvider instance by key, so those
 * keys must exist in that provider.
 */
package com.beldario.light.views;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.beldario.light.R;
import com.jalralio.utils.FontProvider;

public class Masthead extends LinearLayout {

	public Masthead( Context context ){
		super( context );
		

		this.setOrientation( LinearLayout.VERTICAL );

		FontProvider fp = FontProvider.getInstance( context );
		
		LinearLayout.LayoutParams params;
		
		// One params object is reused for both text lines below; each line fills the width, wraps
		// its height and keeps a 10-pixel bottom margin.
		params = new LinearLayout.LayoutParams( ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT );
		params.bottomMargin = 10;

		
		ImageView logo = new ImageView( context );
		logo.setImageResource( R.drawable.logo_text );
		// The logo wraps its content rather than filling the width, so it keeps its drawable's own
		// size.
		LinearLayout.LayoutParams logoParams = new LinearLayout.LayoutParams( ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT );
		logoParams.bottomMargin = 10;
		this.addView( logo, logoParams );

		
		TextView summary = new TextView( context );
		summary.setTextSize( 22 );
		summary.setTextColor( 0xFFFFFFFF );
		// The italic style is requested on top of the regular serif face that the provider
		// returns.
		summary.setTypeface( fp.getFont( "serif-regular" ), android.graphics.Typeface.ITALIC );
		summary.setText( "Installations by Bruce Munro" );
		this.addView( summary, params );


		TextView date = new TextView( context );
		date.setTextSize( 16 );
		date.setTextColor( 0xFFFFFFFF );
		date.setTypeface( fp.getFont( "sans-regular" ) );
		date.setText( "June 9\u2013September 29, 2012" );
		this.addView( date, params );

	}
}
