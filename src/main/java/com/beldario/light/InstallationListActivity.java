/*
 * Lists every installation from InstallationsData as a tappable row in a scroll view, under a
 * header titled Installations with a Map button that opens MapActivity. A row click makes that
 * installation the active one by its ID and starts InstallationDetailActivity, which builds itself
 * from the active installation.
 */
package com.beldario.light;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.beldario.light.data.InstallationsData;
import com.beldario.light.installations.Installation;
import com.beldario.light.views.ContentView;
import com.beldario.light.views.InstallationListRow;
import com.beldario.light.views.LongwoodButton;

import java.util.ArrayList;

public class InstallationListActivity extends Activity{
	private ScrollView scrollView;
	private LinearLayout linearLayout;
	@Override
	public void onCreate( Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );
		
		ContentView contentView = new ContentView( this );
		contentView.setTitle( "Installations" );
		setContentView( contentView );
		
		LongwoodButton mapButton = new LongwoodButton( this );
		mapButton.setText( "Map" );
		mapButton.setOnClickListener( openMap );
		contentView.getHeader().addControl( mapButton, RelativeLayout.ALIGN_PARENT_LEFT );
		
		scrollView = new ScrollView( this );
		scrollView.setVerticalFadingEdgeEnabled( false );
		contentView.setContentView( scrollView );

		linearLayout = new LinearLayout( this );
		linearLayout.setOrientation( LinearLayout.VERTICAL );
		scrollView.addView( linearLayout );
		
		// Rows are plain views, so they are built on every start, a recreated one too.
		InstallationsData installationsData = InstallationsData.getInstance();
		ArrayList<Installation> installations = installationsData.getAll();
		for ( Installation installation : installations ){
			InstallationListRow installationListRow = new InstallationListRow( this );
			// The row's view ID carries the installation ID so the click handler can recover which
			// installation was tapped; the IDs must therefore be distinct.
			installationListRow.setId( installation.installationID );
			installationListRow.populate( installation );
			installationListRow.setOnClickListener( showInstallation );
			LinearLayout.LayoutParams installationRowLayout = new LinearLayout.LayoutParams( LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT );
			// Leaves a 5 px gap under every row.
			installationRowLayout.bottomMargin = 5;
			linearLayout.addView( installationListRow, installationRowLayout );
		}
		
	}
	
    private View.OnClickListener openMap = new View.OnClickListener() {
    	public void onClick( View view ) {
    		Context context = view.getContext();
    		// The intent is built with this activity but started through the clicked view's
    		// context.
    		Intent intent = new Intent( InstallationListActivity.this, MapActivity.class );
    		context.startActivity( intent );
    	}
    };
    
    private View.OnClickListener showInstallation = new View.OnClickListener() {
    	public void onClick( View view ) {
    		// The cast holds because onCreate attaches this listener only to InstallationListRow
    		// views.
    		InstallationListRow row = ( InstallationListRow ) view;
    		Context context = row.getContext();
    		int installationID = row.getId();
    		// The active installation has to be set before the detail screen starts, since its
    		// onCreate reads getActiveInstallation straight away.
    		InstallationsData.getInstance().setActiveInstallationById( installationID );
    		Intent intent = new Intent( InstallationListActivity.this, InstallationDetailActivity.class );
    		context.startActivity( intent );    		
    	}
    };


	
}
