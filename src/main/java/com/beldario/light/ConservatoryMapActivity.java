/*
 * Shows the conservatory as a tiled, zoomable map with one image marker per conservatory
 * installation. A header button opens the installation list, and a bottom overlay button closes
 * this screen. Each marker's view ID is its installation ID. Tapping a marker looks the
 * installation up by that ID, centers the map on it and adds an expanded callout carrying the same
 * ID. Tapping the callout makes that installation the active one in the shared InstallationsData
 * and starts the detail screen.
 */
package com.beldario.light;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.beldario.light.data.InstallationsData;
import com.beldario.light.installations.Installation;
import com.beldario.light.views.ContentView;
import com.beldario.light.views.ExpandedCallout;
import com.beldario.light.views.LongwoodButton;
import com.beldario.light.views.MapOverlay;
import com.jalralio.geom.Point;
import com.jalralio.map.MapView;
import com.jalralio.utils.BitmapProvider;
import com.jalralio.utils.FontProvider;
import com.jalralio.utils.GoogleAnalyticsSessionManager;

import java.util.ArrayList;

public class ConservatoryMapActivity extends Activity {
	
	private MapView mapView;
	
	// onclick
	private OnClickListener showList = new OnClickListener(){
		@Override
		public void onClick(View view) {
			Intent intent = new Intent( ConservatoryMapActivity.this, InstallationListActivity.class );	
			startActivity( intent );
		}		
	};

	/**
	 * Closes this screen instead of starting another, so the back stack returns to whatever screen
	 * is beneath it.
	 */
	private OnClickListener showGardenMap = new OnClickListener(){
		@Override
		public void onClick(View view) {
			// just close this activity
			ConservatoryMapActivity.this.finish();
		}		
	};
	
	// center on a marker and show its expanded callout
	private OnClickListener showCallout = new OnClickListener(){
		@Override
		public void onClick(View view) {
			Context context = view.getContext();
			// The clicked marker's view ID is the installation ID set when the markers were built
			// in onCreate, so it can be looked up directly.
			int installationID = view.getId();
			// get the data item
			InstallationsData dataProvider = InstallationsData.getInstance();
			Installation installation = dataProvider.getByID( installationID );
			// debug
			Log.d( "CM", installation.installationName + ":" + installation.conservatoryPosition.toString() );
			// The map slides to the installation's conservatory position, and the callout is then
			// anchored at that same point.
			mapView.slideToAndCenter( installation.conservatoryPosition );
			// show callout
			ExpandedCallout callout = new ExpandedCallout( context );
			callout.populate( installation );
			// The callout carries the installation ID too, so showInstallation can read it back
			// from the clicked view.
			callout.setId( installation.installationID );
			// set onclick
			callout.setOnClickListener( showInstallation );
			// set anchor point and position
			mapView.addCallout( callout, installation.conservatoryPosition );
			// transition in
			callout.transitionIn();
		}		
	};

	private OnClickListener showInstallation = new OnClickListener(){
		@Override
		public void onClick(View view) {
			int id = view.getId();
			// The detail screen gets no intent extras; the installation is handed over by making
			// it the active one in the shared data before the screen starts.
			InstallationsData.getInstance().setActiveInstallationById( id );
			Intent intent = new Intent( ConservatoryMapActivity.this, InstallationDetailActivity.class );
			startActivity( intent );
		}		
	};

	// lifecycle
	@Override
	public void onCreate( Bundle savedInstanceState) {
		
		super.onCreate( savedInstanceState );

		ContentView contentView = new ContentView( this );
		contentView.setTitle( "Conservatory Map" );
		setContentView( contentView );
		
		// add controls
		LongwoodButton listButton = new LongwoodButton( this );
		listButton.setText( "List" ) ;
		listButton.setOnClickListener( showList );
		contentView.getHeader().addControl( listButton, RelativeLayout.ALIGN_PARENT_LEFT );
		
		RelativeLayout rl = new RelativeLayout( this );
	
		// The map and the controls overlay share this RelativeLayout, which lets the controls sit
		// over the map at the bottom.
		contentView.setContentView( rl );
		// create the map view
		mapView = new MapView( this );
		
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams( LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT );
		rl.addView( mapView, params );
		
		// Scale-to-fit is set before the zoom levels below. Each level is half the width and
		// height of the one before (3328x1596, 1664x798, 832x399), and all three share one
		// downsampled image.
		mapView.setScaleToFit( true );
		
		// add zoom levels
		mapView.addZoomLevel( 3328, 1596, "maps/tiles/conservatory/1000-%col%_%row%.jpg", "maps/downsamples/conservatory-ds.jpg" );
		mapView.addZoomLevel( 1664, 798, "maps/tiles/conservatory/500-%col%_%row%.jpg", "maps/downsamples/conservatory-ds.jpg" );
		mapView.addZoomLevel( 832, 399, "maps/tiles/conservatory/250-%col%_%row%.jpg", "maps/downsamples/conservatory-ds.jpg" );
		
		// initialize map (required)
		mapView.initialize();
		
		// add markers
		BitmapProvider bitmapProvider = BitmapProvider.getInstance( this );
		// Markers are added in the order of this sorted list.
		ArrayList<Installation> sorted = InstallationsData.getInstance().getConservatoryInstallationsSorted();
		for( Installation installation : sorted ){
			ImageView imageView = new ImageView(this);
			imageView.setId( installation.installationID );
			imageView.setBackgroundResource( R.drawable.map_callout );
			// load marker image
			String path = "installations/installation-marker-collapsed-" + installation.installationID + "-2x.jpg";
			// Each marker image is looked up by installation ID and must load, since its size is
			// read on the next line. It is then scaled to 70 percent per side, truncated, so a
			// 120x80 image becomes 84x56.
			Bitmap bitmap = bitmapProvider.getBitmap( path );
			// adjust size
			bitmap = Bitmap.createScaledBitmap( bitmap, (int)(bitmap.getWidth()*.7), (int)(bitmap.getHeight()*.7), true );
			imageView.setImageBitmap( bitmap );
			// set click handler
			imageView.setOnClickListener( showCallout );
			// add marker centered to position
			mapView.addMarker( imageView, installation.conservatoryPosition);
		}
		
		// Centering is deferred to the map's ready callback rather than done here in onCreate.
		mapView.addOnReadyListener( 
			new Runnable(){
				@Override
				public void run() {
			        Point start = new Point( 2020, 790 );
			        mapView.centerTo( start );	
				}				
			}
		);
		
		// add controls
		MapControls controls = new MapControls( this );
		
		// Added after the map, so it is drawn above it; the bottom rule pins it to the lower edge.
		RelativeLayout.LayoutParams controlsLayout = new RelativeLayout.LayoutParams( LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT );
		controlsLayout.addRule( RelativeLayout.ALIGN_PARENT_BOTTOM );
		rl.addView( controls, controlsLayout );
		
		// add to analytics
		GoogleAnalyticsSessionManager.getInstance( this.getApplication() ).incrementActivityCount();
	}
	
	@Override
	public void onResume () {
		super.onResume();
		// set google analytics viewer tracking to page. always.
		GoogleAnalyticsTracker googleAnalyticsTracker = GoogleAnalyticsTracker.getInstance();
		// Runs on every resume, so each return to this map records another page view.
		String path = "/android/conservatory-map/";
		googleAnalyticsTracker.trackPageView( path );
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// update and stop tracker
		GoogleAnalyticsTracker.getInstance().dispatch();
		GoogleAnalyticsSessionManager.getInstance().decrementActivityCount();
	}
	
	// inner class
	private class MapControls extends MapOverlay {
		
		/**
		 * Builds an overlay holding a single button, aligned right and centered vertically, that
		 * closes this screen through showGardenMap.
		 */
		public MapControls(Context context) {
			super( context );

			FontProvider fontProvider = FontProvider.getInstance( context );

			setGravity( Gravity.RIGHT | Gravity.CENTER_VERTICAL );
			
			// add button
			TextView gardenMapButton = new TextView( context );
			gardenMapButton.setGravity( Gravity.CENTER );
			gardenMapButton.setBackgroundResource( R.drawable.bg_map_button );
			gardenMapButton.setTextColor( 0xffffffff );
			gardenMapButton.setTextSize( 14 );
			gardenMapButton.setTypeface( fontProvider.getFont( "sans-regular" ) );
			// The spaces in the label pad the text on both sides inside the button background.
			gardenMapButton.setText( "  Garden Map  " );
			gardenMapButton.setOnClickListener( showGardenMap );
			addView( gardenMapButton, new LinearLayout.LayoutParams( LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT ) );
		}
		
	}
	
}
