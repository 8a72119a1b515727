/*
 * Lets the user send a text comment about the active installation, along with their name, email
 * and, when known, their location. The Send button checks the connection, the comment and the name
 * in that order, then shows a spinner and runs PostTask. PostTask posts a form to the comment
 * service on a background thread. When the post returns, the reply is read as JSON and the user is
 * warned if it does not report success. The returned contribution ID, or null, is stored in the
 * shared Registry and the screen closes. A headless GPS fragment added in onCreate supplies the
 * location through GPSManager.
 */
package com.beldario.light;

import android.app.ProgressDialog;
import android.content.Context;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.beldario.light.data.DataSources;
import com.beldario.light.data.InstallationsData;
import com.beldario.light.installations.Installation;
import com.beldario.light.views.CommentInput;
import com.beldario.light.views.ContentView;
import com.beldario.light.views.LongwoodButton;
import com.beldario.light.views.UserInfoView;
import com.jalralio.gps.GPSActivity;
import com.jalralio.utils.FileManager;
import com.jalralio.utils.FormPost;
import com.jalralio.utils.GPSManager;
import com.jalralio.utils.Registry;
import com.jalralio.utils.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ContributeCommentActivity extends FragmentActivity {
	
	// widgets
	private ContentView contentView;
	private CommentInput commentInput;
	private UserInfoView userInfoView;
	private ProgressDialog progressDialog = null;
	
	// onclick
	private OnClickListener sendComment = new OnClickListener(){
		@Override
		public void onClick( View v ) {

			Context context = ContributeCommentActivity.this.getApplicationContext();

			FileManager fileManager = FileManager.getInstance( context );
			// Each check shows a toast and returns, so the progress dialog and the post start only
			// when all three checks pass.
			if( ! fileManager.hasNetworkConnection() ){
				Toast.makeText( context, "You need an internet connection to submit a comment", Toast.LENGTH_LONG ).show();
				return;
			}
			
			// verify comment
			boolean isEmpty = StringUtils.isEmpty( commentInput.getComment() );
			if( isEmpty == true ){
				Toast.makeText( context, "Please enter a comment before submitting", Toast.LENGTH_LONG ).show();
				return;
			}

			// verify name
			isEmpty = StringUtils.isEmpty( userInfoView.getName() );
			// Only the name is required; the email is sent as entered, even when it is empty.
			if( isEmpty == true ){
				Toast.makeText( context, "Please provide your name before submitting", Toast.LENGTH_LONG ).show();
				return;
			}
			
			showProgress();
			
			// send the data
			new PostTask().execute();
			
		}
		
	};
	
	@Override
	public void onCreate (Bundle savedInstanceState) {
		
		super.onCreate( savedInstanceState );
		
		// The active installation sets the background color here and is read again in PostTask for
		// its ID.
		Installation activeInstallation = InstallationsData.getInstance().getActiveInstallation();
		
		// set content view
		contentView = new ContentView( this );
		contentView.setTitle( "Say" );
		contentView.setBackgroundColor( activeInstallation.darkColor );
		setContentView( contentView );
		
		// add send button
		LongwoodButton sendButton = new LongwoodButton( this );
		sendButton.setText( "Send" ) ;
		sendButton.setOnClickListener( sendComment );
		contentView.getHeader().addControl( sendButton, RelativeLayout.ALIGN_PARENT_RIGHT );
		
		// set container main layout
		LinearLayout container = new LinearLayout( this );
		container.setOrientation( LinearLayout.VERTICAL );
		container.setPadding( 20, 20, 20, 20);
		contentView.setContentView( container );
	
		// add comment stuff
		commentInput = new CommentInput( this );
		commentInput.setMinimumHeight( 200 );
		LinearLayout.LayoutParams commentLayout = new LinearLayout.LayoutParams( LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT );
		commentLayout.bottomMargin = 20;
		container.addView( commentInput, commentLayout );
		
		// add user information view
		userInfoView = new UserInfoView(this );
		LinearLayout.LayoutParams userInfoLayout = new LinearLayout.LayoutParams( LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT );
		container.addView( userInfoView, userInfoLayout );
		
		// add gps activity
		GPSActivity gps = new GPSActivity();
		// A headless GPS fragment is added under the tag "gps"; the post reads its location later
		// through GPSManager. A recreated screen has it restored already.
		if( savedInstanceState == null ){
			getSupportFragmentManager().beginTransaction().add( gps, "gps" ).commit();
		}
			
	}
	
	/**
	 * Builds the spinner dialog only when none exists, so repeated calls show the same dialog.
	 */
	private void showProgress (){
		if (progressDialog == null) {
			progressDialog = new ProgressDialog( this );
			progressDialog.setIndeterminate( true );
			progressDialog.setMessage( "Working..." );
			progressDialog.setProgressStyle( ProgressDialog .STYLE_SPINNER );
		}
		progressDialog.show();
	}
	
	/**
	 * Clearing the field after dismissing means the next showProgress builds a new dialog.
	 */
	private void hideProgress (){
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}
	
	/**
	 * Posts the comment off the main thread and returns the raw reply text, or null when any step
	 * of the request throws.
	 */
	private class PostTask extends AsyncTask<Void, Void, String > {

		@Override
		protected String doInBackground( Void... params ) {
			
			String response = null;
			
			try {
				
				// get installation ID
				InstallationsData dataProvider = InstallationsData.getInstance();
				Installation activeInstallation = dataProvider.getActiveInstallation();
				// The installation ID is sent as a decimal string, for example 7 becomes "7".
				String installationID = Integer.toString( activeInstallation.installationID );
				
				// get a handle to the datasources
				DataSources dataSources = DataSources.getInstance();
				// get path to upload file
				String uploadURL = dataSources.getContributeCommentService();
				
				// begin crafting request
				FormPost formPost = new FormPost();
				formPost.setValue( "installation_id", installationID );
				formPost.setValue( "comment", commentInput.getComment() );
				formPost.setValue( "contributor_name", userInfoView.getName() );
				formPost.setValue( "contributor_email", userInfoView.getEmail() );
				
				GPSManager gps = GPSManager.getInstance();
				// Latitude and longitude are added only when GPSManager has a location; otherwise
				// the form is sent without them.
				Location location = gps.getLocation();
				if( location != null ){
					String latitude = Double.toString( location.getLatitude() );
					String longitude = Double.toString( location.getLongitude() );
					formPost.setValue( "latitude", latitude );
					formPost.setValue( "longitude", longitude );
				}

				// send it all and grab the response
				response = formPost.post( uploadURL );
				
			} catch (Exception e){
				// debug
				Log.d( ContributeCommentActivity.class.getSimpleName(), e.toString() );
				// A failure is only logged; null goes back to onPostExecute, which treats it as an
				// unsuccessful upload.
				return response;
			}
			
			return response;			
		}
		
		@Override
		protected void onPostExecute( String response ) {
			// Runs on the main thread, so the dialog and the toasts can be touched here.
			hideProgress();
			
			// parse JSON
			boolean success = false;
			// success defaults to false and the ID to null; each changes only when its key is
			// present with a usable value.
			Integer contributionID = null;
			
			// a failed request leaves no response to parse
			if( response != null ){
				try {
					// For a reply of {"success":true,"data":42}, success becomes true and
					// contributionID becomes 42. A reply that is not JSON leaves both at their
					// defaults, and the warning below is shown.
					JSONObject jObject = new JSONObject( response );
					try{
						success = jObject.getBoolean("success" );
					}catch (JSONException e) {}
					
					// if we successfully uploaded, get the contribution_id
					try{
						contributionID = jObject.getInt("data");
					}catch (JSONException e) {}
					
				} catch (JSONException e) {

				}
			}
						
			// there was an issue somewhere in upload
			if( success == false ){
				// notify the user
				Toast.makeText( getApplicationContext(), "There was a problem with your upload", Toast.LENGTH_LONG ).show();				
			}
			
			// put contribution ID into registry
			Registry registry = Registry.getInstance();
			// Stored even on failure, so a reader of contributionID gets null after an
			// unsuccessful upload.
			registry.put( "contributionID", contributionID );
			
			// The screen closes whether or not the upload succeeded; there is no retry.
			finish();
		}
		
	}

}
