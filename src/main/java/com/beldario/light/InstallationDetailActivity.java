/*
 * Builds the detail screen for the installation that InstallationsData marks active: a header with
 * a share button, a scrolling column with one container per module holding that module's fragment,
 * and a jump-to-top footer. While the screen is built, contributionsTask loads the contributions
 * JSON into ContributionsData behind a progress dialog. On the first visit in this process to an
 * installation with a hunt module, a teaser image is laid over the screen; a tap or a timed fade
 * removes it. Sharing goes through ACTION_SEND choosers, and page views and the session activity
 * count are reported to Google Analytics.
 */
package com.beldario.light;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Shader.TileMode;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.beldario.light.data.ContributionsData;
import com.beldario.light.data.DataSources;
import com.beldario.light.data.InstallationsData;
import com.beldario.light.data.Startup;
import com.beldario.light.installations.HuntModule;
import com.beldario.light.installations.Installation;
import com.beldario.light.installations.InstallationModule;
import com.beldario.light.views.JumpToTopView;
import com.jalralio.utils.DataCache;
import com.jalralio.utils.DensityManager;
import com.jalralio.utils.DisplayManager;
import com.jalralio.utils.Encoder;
import com.jalralio.utils.FontProvider;
import com.jalralio.utils.GoogleAnalyticsSessionManager;
import com.jalralio.utils.Registry;
import com.jalralio.widgets.DelayedTask;
import com.jalralio.widgets.Serializer;
import com.jalralio.widgets.StatefulImageView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class InstallationDetailActivity extends FragmentActivity{
	private ProgressDialog progressDialog;
	private LinearLayout linearLayout;
	private ScrollView scrollView;
	private RelativeLayout huntTeaser;
	/**
	 * Static, so it lasts across screens for the life of the process. It holds the installation
	 * IDs whose teaser check has already run; int IDs are boxed to Integer, so contains compares
	 * them by value.
	 */
	private static ArrayList<Integer> shownTeaserList = new ArrayList<Integer>();
	/**
	 * Set by onDestroy and read in onResume, which then runs onCreate again with no saved state.
	 */
	private boolean isDestroyed = false;

	@Override
	public void onCreate( Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );
		isDestroyed = false;
		// The active installation is chosen before this screen starts, for example by the list
		// screen's row click, and every part of the layout below is built from it.
		InstallationsData installationData = InstallationsData.getInstance();
		Installation installation = installationData.getActiveInstallation();		
		RelativeLayout container = new RelativeLayout( this );
		setContentView( container );

		// This field is the outer column that holds the header and the scroll view. The content
		// column inside the scroll view is a local of the same name declared further down, and it
		// shadows this field for the rest of onCreate.
		linearLayout = new LinearLayout( this );
		linearLayout.setOrientation( LinearLayout.VERTICAL );
		container.addView( linearLayout, new RelativeLayout.LayoutParams( LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT ) );		
		
		RelativeLayout header = new RelativeLayout( this );
		// The noise bitmap repeats on both axes, so it fills the header at any size.
		Bitmap noise = BitmapFactory.decodeResource( getResources(), R.drawable.bg_noise_tile );
		BitmapDrawable noiseDrawable = new BitmapDrawable( noise );
		noiseDrawable.setTileModeY( TileMode.REPEAT );
		noiseDrawable.setTileModeX( TileMode.REPEAT );
		header.setBackgroundDrawable( noiseDrawable );
		linearLayout.addView( header, new LinearLayout.LayoutParams( LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT ) );

		DensityManager densityManager = DensityManager.getInstance( this );
		// 6 dip is converted to pixels for the current screen density and pads all four sides of
		// the button.
		int padding = densityManager.DIPToPixels( 6 );
		
		LinearLayout shareButton = new LinearLayout( this );
		shareButton.setOnClickListener( showInstallationSharingDialog );
		shareButton.setPadding( padding, padding, padding, padding );
		shareButton.setGravity( Gravity.CENTER_VERTICAL | Gravity.RIGHT );
		shareButton.setOrientation( LinearLayout.HORIZONTAL );
		// ARGB color: alpha 0x88 (136 of 255) makes the button background a little over half
		// opaque.
		shareButton.setBackgroundColor( 0x88A79D96 );
		
		DisplayManager displayManager = DisplayManager.getInstance( this );
		RelativeLayout.LayoutParams shareButtonLayout = new RelativeLayout.LayoutParams( displayManager.getWidth( 0.5 ), LayoutParams.WRAP_CONTENT );
		shareButtonLayout.addRule( RelativeLayout.ALIGN_PARENT_RIGHT );
		header.addView( shareButton, shareButtonLayout );

		TextView shareLabel = new TextView( this );
		shareLabel.setPadding( 0, 0, 10, 0 );
		shareLabel.setGravity( Gravity.RIGHT );
		shareLabel.setTextColor( 0xffffffff );
		shareLabel.setTextSize( 12 );
		shareLabel.setText( "share this" );

		FontProvider fontProvider = FontProvider.getInstance( this );
		Typeface regularTypeface = fontProvider.getFont( "sans-regular" );
		shareLabel.setTypeface( regularTypeface );

		// Weight 1 lets the label take the spare width, which pushes the icon to the right edge.
		shareButton.addView( shareLabel, new LinearLayout.LayoutParams( LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1 ) );

		ImageView shareIcon = new ImageView( this );
		shareIcon.setImageResource( R.drawable.ic_share );
		shareIcon.setScaleType( ScaleType.MATRIX );
		shareIcon.setAdjustViewBounds( true );

		shareButton.addView( shareIcon, new LinearLayout.LayoutParams( LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT ) );

		scrollView = new ScrollView( this );
		scrollView.setVerticalFadingEdgeEnabled( false );
		// Weight 1 with a wrap-content height lets the scroll view fill whatever height the header
		// leaves in the outer column.
		linearLayout.addView( scrollView, new LinearLayout.LayoutParams( LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1 ) );
				
		LinearLayout linearLayout = new LinearLayout( this );
		// This is the local column that receives the module containers and the footer, tinted with
		// the installation's dark color.
		linearLayout.setBackgroundColor( installation.darkColor );
		linearLayout.setOrientation( LinearLayout.VERTICAL );

		ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams( LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT );

		scrollView.addView( linearLayout, layoutParams );
		
		boolean hasHunt = false;
		
		for ( InstallationModule module : installation.modules ){
			if ( module instanceof HuntModule ){
				hasHunt = true;
			}
			// Every module gets a container whose view ID is the module ID, so the fragment
			// transaction below can target it. Module IDs therefore need to be distinct within an
			// installation.
			RelativeLayout fragmentContainer = new RelativeLayout( this );
			int viewId = module.getId();
			fragmentContainer.setId( viewId );
			LinearLayout.LayoutParams fragmentContainerLayout = new LinearLayout.LayoutParams( LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT );
			linearLayout.addView( fragmentContainer, fragmentContainerLayout );
            // Modules without a fragment still leave an empty container. A recreated screen has
            // its fragments restored already.
            Fragment fragment = module.getFragment();
            if ( fragment != null && savedInstanceState == null ){
            	// try to serialize the module so that it can be passed to the fragment
        		byte[] serialized = Serializer.serialize( module );
        		// The fragment receives its module as bytes under the "module" key, so the
        		// fragment side has to read that same key.
        		Bundle arguments = new Bundle();
        		arguments.putByteArray( "module", serialized );
        		fragment.setArguments( arguments );
        		// add the fragment to the container using a tag that is the concatenation of the installation name and the module ID
            	getSupportFragmentManager().beginTransaction().add( viewId, fragment, installation.installationName + viewId ).commit();
            }
		}
		
		JumpToTopView footer = new JumpToTopView( this );
        footer.setOnClickListener( scrollToTop );
		linearLayout.addView( footer, new LinearLayout.LayoutParams( LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT ) );

		progressDialog = new ProgressDialog( this );
		progressDialog.setIndeterminate( true );
		progressDialog.setMessage( "Loading..." );
		progressDialog.setProgressStyle( ProgressDialog.STYLE_SPINNER );

		// An AsyncTask instance runs only once. If this task has already been executed, the call
		// throws, the exception is swallowed and the dialog is not shown.
		try{
			contributionsTask.execute();
			progressDialog.show();
		} catch ( Exception ex ){}		
		
		// The ID is recorded before the hunt check, so an installation without a hunt is marked
		// too. The teaser can therefore appear at most once per installation per process.
		if ( ! shownTeaserList.contains( installation.installationID ) ){
			shownTeaserList.add( installation.installationID );
			if ( hasHunt ){
				huntTeaser = new RelativeLayout( this );
				container.addView( huntTeaser, new RelativeLayout.LayoutParams( LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT ) );
				
				ImageView image = new ImageView( this );
				image.setImageResource( R.drawable.hunt_teaser );
				RelativeLayout.LayoutParams imageLayout = new RelativeLayout.LayoutParams( LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT );
				imageLayout.addRule( RelativeLayout.ALIGN_PARENT_BOTTOM );
				imageLayout.setMargins( 20, 0, 0, displayManager.getHeight( 0.3 ) );
				huntTeaser.addView( image, imageLayout );
				
				image.setOnClickListener( new View.OnClickListener(){
					public void onClick( View v ){
						// Tapping the teaser removes it and scrolls to the bottom of the content
						// column, using the height of the scroll view's only child as the target.
						container.removeView( huntTeaser );
						scrollView.smoothScrollTo( 0, scrollView.getChildAt( 0 ).getHeight() );
					}
				});
				
				// Otherwise the teaser fades out once DelayedTask with 5000 runs this. The 1000 ms
				// fade keeps its final transparent state until the posted removal takes the teaser
				// out of the layout.
				new DelayedTask( new Runnable(){public void run(){
					AlphaAnimation animation = new AlphaAnimation( 1f, 0f );
					animation.setDuration( 1000 );
					animation.setFillAfter( true );
					animation.setAnimationListener( new AnimationListener(){
				        public void onAnimationEnd( Animation anim ){
				        	container.post( new Runnable(){
				        		public void run(){
				        			container.removeView( huntTeaser );
				        		}
				        	});
				        }
						public void onAnimationRepeat( Animation animation ){}
						public void onAnimationStart( Animation animation ){}
					});
					huntTeaser.startAnimation( animation );
				}}, 5000 );
			}
		}
		
		// Paired with the decrement in onDestroy.
		GoogleAnalyticsSessionManager.getInstance( getApplication() ).incrementActivityCount();

	}
	
	/**
	 * Called from onResume when a submission ID was left in the Registry. The dialog cannot be
	 * dismissed with back; it closes only through Yes, which opens the share chooser first, or No.
	 */
	private void offerSubmissionSharing( final int contributionID ){
		AlertDialog.Builder builder = new AlertDialog.Builder( this );
		builder
		.setMessage( "Success!  Your contribution has been submitted.  Would you like to share it with your friends?" )
		.setCancelable( false )
		.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
			public void onClick( DialogInterface dialog, int id ) {
				showSubmissionSharingDialog( contributionID );
				dialog.cancel();
			}
		})
		.setNegativeButton("No", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});
		
		AlertDialog alert = builder.create();
		alert.show();		
	}

	
	private void showSubmissionSharingDialog( int contributionID ){
		// Sends the submission's link as plain text. The chooser lets the user pick any app that
		// handles ACTION_SEND, and a toast is shown when none exists.
		Intent emailIntent = new Intent( Intent.ACTION_SEND ); 
		emailIntent.setType( "text/plain" ); 
		DataSources dataSources = DataSources.getInstance();
		String link = dataSources.getSubmissionSharingLink( contributionID );
		emailIntent.putExtra( Intent.EXTRA_TEXT, link ); 
		try{
			startActivity( Intent.createChooser( emailIntent, "Share with your friends" ) );
		} catch ( ActivityNotFoundException ex ){
			Toast.makeText( this, "There are no clients installed.", Toast.LENGTH_SHORT ).show();
		}		
	}
	
	/**
	 * Loads the contributions JSON through DataCache off the UI thread. JSON errors are logged
	 * and other exceptions under the Startup tag. The dialog is dismissed either way.
	 */
	private AsyncTask<Void, Void, Void> contributionsTask = new AsyncTask<Void, Void, Void>(){
		@Override
		protected Void doInBackground( Void... input ) {
			try{
				DataCache dataCache = DataCache.getInstance( InstallationDetailActivity.this );
				DataSources dataSources = DataSources.getInstance();
				String contributionsJSONPath = dataSources.getContributionsJSON();
				String contributionsJSONString = dataCache.getFile( contributionsJSONPath );
				try{
					JSONArray json = new JSONArray( contributionsJSONString );
					ContributionsData contributionsData = ContributionsData.getInstance();
					contributionsData.setData( json );						
				} catch( JSONException ex ){
					Log.d( Startup.class.getSimpleName(), ex.toString() );
				}
			} catch ( Exception ex ){
				Log.d( Startup.class.getSimpleName(), ex.toString() );
			}
			return null;
		}
		
		@Override
		protected void onPostExecute( Void input ){
			try{
				progressDialog.dismiss();
			} catch ( Exception ex ){}
		}
	};	

	@Override
	public void onResume(){
		super.onResume();
		Registry registry = Registry.getInstance();
		// The "contributionID" entry is removed once read, so the sharing offer appears only on
		// the first resume after a submission.
		Integer contributionID = ( Integer ) registry.get( "contributionID" );
		if ( contributionID != null ){
			offerSubmissionSharing( contributionID );
			registry.remove( "contributionID" );
		}
		// When this flag is set, onCreate runs again with a null bundle, which rebuilds the whole
		// layout and adds the module fragments anew.
		if ( isDestroyed ){
			isDestroyed = false;
			onCreate( null );
		}
		GoogleAnalyticsTracker tracker = GoogleAnalyticsTracker.getInstance();
		InstallationsData installationData = InstallationsData.getInstance();
		final Installation installation = installationData.getActiveInstallation();

		// The page path is /android/installations/ followed by the installation name encoded for
		// use in a URL.
		tracker.trackPageView( "/android/installations/" + Encoder.encodeURIComponent( installation.installationName ) );
		
		
	}	

    private View.OnClickListener scrollToTop = new View.OnClickListener() {
    	public void onClick( View v ) {
    		// in case the button was pressed and then released - reset the state
        	if ( v instanceof JumpToTopView ){
        		JumpToTopView jumpToTopView = ( JumpToTopView ) v;
        		StatefulImageView image = jumpToTopView.getIcon();
            	image.setIsDown( false );
        	}
            // Scrolls back to the top of the module column.
            scrollView.smoothScrollTo( 0, 0 );
    	}
    };
    
    private View.OnClickListener showInstallationSharingDialog = new View.OnClickListener() {
    	public void onClick( View v ) {
    		Intent emailIntent = new Intent( Intent.ACTION_SEND ); 
			emailIntent.setType( "text/plain" ); 
			DataSources dataSources = DataSources.getInstance();
			InstallationsData installations = InstallationsData.getInstance();
			Installation installation = installations.getActiveInstallation();
			String link = dataSources.getInstallationSharingLink( installation );
			emailIntent.putExtra( Intent.EXTRA_TEXT, link ); 
			// The share page view is tracked only when the chooser starts. If no app can handle
			// the intent, the toast is shown and nothing is tracked.
			try{
				startActivity( Intent.createChooser( emailIntent, "Share with your friends" ) );
				GoogleAnalyticsTracker tracker = GoogleAnalyticsTracker.getInstance();
				String path = "/android/share/" + Encoder.encodeURIComponent( InstallationsData.getInstance().getActiveInstallation().installationName );
				tracker.trackPageView( path );				
			} catch ( ActivityNotFoundException ex ){
				Toast.makeText( InstallationDetailActivity.this, "There are no clients installed.", Toast.LENGTH_SHORT ).show();
			}
    	}
    };

	@Override
	protected void onDestroy() {
		super.onDestroy();
		isDestroyed = true;
		// Queued analytics hits are dispatched, and the activity count incremented in onCreate is
		// decremented.
		GoogleAnalyticsTracker.getInstance().dispatch();
		GoogleAnalyticsSessionManager.getInstance().decrementActivityCount();
	}
	
}
