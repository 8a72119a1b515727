/*
 * Builds a scrolling page for the installation returned by getAboutLightInstallation. The page is
 * one vertical list with an empty container per module, and each container is filled by the
 * module's fragment when the module has one. A button at the end scrolls back to the top. Each
 * module is serialized into its fragment's arguments, and the container's view ID doubles as the
 * fragment's target. onCreate raises the shared analytics activity count that onDestroy lowers
 * again, and each resume records a page view.
 */
package com.beldario.light;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.beldario.light.data.InstallationsData;
import com.beldario.light.installations.Installation;
import com.beldario.light.installations.InstallationModule;
import com.beldario.light.views.JumpToTopView;
import com.jalralio.utils.GoogleAnalyticsSessionManager;
import com.jalralio.widgets.Serializer;

public class AboutLightActivity extends FragmentActivity {
	
	private ScrollView scrollView;
	private LinearLayout linearLayout;
	
	// click listener
	private OnClickListener scrollToTop = new OnClickListener(){
		@Override
		public void onClick( View v ) {
			// Smooth-scrolls to (0, 0), the top of the list; this listener is attached to the
			// button appended after all modules.
			scrollView.smoothScrollTo( 0, 0 );		
		}
	};
	
	// lifecycle handlers
	@Override
	public void onCreate (Bundle savedInstanceState) {
		
		super.onCreate( savedInstanceState );
		
		// This one installation supplies both the background color and the module list walked
		// below.
		Installation activeInstallation = InstallationsData.getInstance().getAboutLightInstallation();
		
		// add scrollview
		scrollView = new ScrollView( this );
		setContentView( scrollView );
		
		// create linearlayout
		linearLayout = new LinearLayout( this );
		linearLayout.setBackgroundColor( activeInstallation.darkColor );
		linearLayout.setOrientation( LinearLayout.VERTICAL );
		ViewGroup.LayoutParams listLayout = new ViewGroup.LayoutParams( LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT );
		// The list wraps its content height, so the scroll view can scroll through every module
		// row.
		scrollView.addView( linearLayout, listLayout );
		
		// install each module into the list 
		for( InstallationModule module : activeInstallation.modules ){
			
			// add a module container
			RelativeLayout container = new RelativeLayout( this );
			// The fragment transaction below finds its container by this ID, so each module needs
			// its own ID for its fragment to land in its own row.
			int moduleID = module.getId();
			container.setId( moduleID );
			LinearLayout.LayoutParams rowLayout = new LinearLayout.LayoutParams( LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT );
			linearLayout.addView( container, rowLayout );
			
			// add an actual module if present
			Fragment fragment = module.getFragment();
			
			// create and install content; a recreated screen has its fragments restored already
			if( fragment != null && savedInstanceState == null ){
				// set data
				byte[] bytes = Serializer.serialize( module );
				Bundle bundle = new Bundle();
				// The whole module travels to the fragment as bytes under the "module" key, so the
				// fragment can rebuild it from its arguments, which also survive the screen being
				// recreated.
				bundle.putByteArray( "module", bytes );
				fragment.setArguments( bundle );		
				// add to activity
				getSupportFragmentManager().beginTransaction().add(moduleID, fragment).commit();
			}
			
		}
		
		// add "back to top" button	
		JumpToTopView jumpToTop = new JumpToTopView( this );
		jumpToTop.setOnClickListener( scrollToTop );
		// add to container
		linearLayout.addView( jumpToTop, new LinearLayout.LayoutParams( LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT ) );
		
		// add to analytics
		GoogleAnalyticsSessionManager.getInstance( this.getApplication() ).incrementActivityCount();
		
	}
	
	@Override
	public void onResume () {
		super.onResume();
		// set google analytics viewer tracking to page. always.
		GoogleAnalyticsTracker googleAnalyticsTracker = GoogleAnalyticsTracker.getInstance();
		// Runs on every resume, so coming back to this screen from another records another page
		// view.
		String path = "/android/about";
		googleAnalyticsTracker.trackPageView( path );
	}
	
	@Override
	protected void onDestroy() {
		
		super.onDestroy();
		GoogleAnalyticsTracker.getInstance().dispatch();
		// Lowers the count raised at the end of onCreate, once queued tracking data has been sent.
		GoogleAnalyticsSessionManager.getInstance().decrementActivityCount();

	}

	

}
