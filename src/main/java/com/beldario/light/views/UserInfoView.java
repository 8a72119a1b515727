/*
 * Builds a white rounded card with two single-line text fields, one for a name and one for an
 * email. Thin separators tinted with the active installation's dark colour follow each field. A
 * clickable row at the bottom shows a privacy notice and an arrow, and opens PrivacyActivity.
 * Callers read the typed values back through getName and getEmail. The constructor reads
 * InstallationsData's active installation, so one must be set before this view is created.
 */
package com.beldario.light.views;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.InputFilter;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.beldario.light.PrivacyActivity;
import com.beldario.light.R;
import com.beldario.light.data.InstallationsData;
import com.beldario.light.installations.Installation;

public class UserInfoView extends LinearLayout {

	/**
	 * Both fields are kept so the getters can read the current input at any time after
	 * construction.
	 */
	private EditText nameView;
	private EditText emailView;

	/**
	 * Returns whatever is typed now, which is an empty string when the field is blank; the hint
	 * text is never returned.
	 */
	public String getName(){

		return this.nameView.getText().toString();
	}

	public String getEmail(){

		return this.emailView.getText().toString();
	}

	// opens the privacy policy activity on click
	private View.OnClickListener showPrivacy = new View.OnClickListener() {

		@Override
		public void onClick( View v ) {

			// Uses the context of the enclosing view, so the activity is started from whatever
			// context created this card.
			Context context = getContext();
			Intent intent = new Intent( context, PrivacyActivity.class );
			context.startActivity( intent );
		}

	};

	/**
	 * The order of addView calls fixes the visual order: name, separator, email, separator,
	 * privacy row.
	 */
	public UserInfoView( Context context ){
		super( context );
		this.setOrientation( LinearLayout.VERTICAL );
		LinearLayout.LayoutParams params;

		// background
		this.setBackgroundDrawable( new WhiteRoundRect() );

		// color
		Installation installation = InstallationsData.getInstance().getActiveInstallation();

		// layout for separator
		params = new LinearLayout.LayoutParams( ViewGroup.LayoutParams.FILL_PARENT, 1 );

		// max length filter
		InputFilter[] filters = new InputFilter[1];
		// The single filter array is shared by both fields, so each field accepts at most 140
		// characters.
		filters[0] = new InputFilter.LengthFilter( 140 );

		// name
		this.nameView = new EditText( context );
		this.nameView.setLines( 1 );
		this.nameView.setFilters( filters );
		this.nameView.setHint( "Name (Required)" );
		this.nameView.setHintTextColor( Color.GRAY );
		// Removing the default field background leaves only the 1-pixel separators to divide the
		// inputs on the white card.
		this.nameView.setBackgroundDrawable( null );
		this.addView( this.nameView, new LinearLayout.LayoutParams( ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT ) );

		// separator
		View separator = new View( context );
		// The tint comes from the installation read at construction; a later change of active
		// installation does not recolour this view.
		separator.setBackgroundColor( installation.darkColor );
		this.addView( separator, params );
		
		// email
		this.emailView = new EditText( context );
		this.emailView.setLines( 1 );
		this.emailView.setFilters( filters );
		this.emailView.setHint( "Email" );
		this.emailView.setHintTextColor( Color.GRAY );
		this.emailView.setBackgroundDrawable( null );
		this.addView( this.emailView, new LinearLayout.LayoutParams( ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT ) );

		// separator
		separator = new View( context );
		separator.setBackgroundColor( installation.darkColor );
		// This second separator must be added before params is reassigned, because it relies on
		// the full-width, 1-pixel-high params.
		this.addView( separator, params );

		// layout containing the privacy statement and icon
		params = new LinearLayout.LayoutParams( ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT );
		LinearLayout privacyLayout = new LinearLayout( context );
		privacyLayout.setGravity( Gravity.CENTER_VERTICAL );
		privacyLayout.setPadding( 20, 20, 20, 20 );
		privacyLayout.setOrientation( LinearLayout.HORIZONTAL );
		// The listener sits on the whole row, so a tap on the text, the icon or the padding opens
		// the privacy screen.
		privacyLayout.setOnClickListener( this.showPrivacy );
		this.addView( privacyLayout, params );

		// privacy statement
		TextView privacy = new TextView( context );
		privacy.setTextSize( 11 );
		privacy.setTextColor( Color.GRAY );
		privacy.setText( "By submitting you are agreeing to our privacy policy" );
		// A weight of 1.0 gives the text all leftover width, which pushes the arrow icon to the
		// right end of the row.
		privacyLayout.addView( privacy, new LinearLayout.LayoutParams( ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f ) );

		// icon
		ImageView icon = new ImageView( context );
		icon.setImageResource( R.drawable.arrow_link );
		privacyLayout.addView( icon, new LinearLayout.LayoutParams( ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT ) );

	}
	
}
