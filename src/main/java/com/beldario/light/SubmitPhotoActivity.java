/*
 * Shows a preview of the photo cached on disk under the MD5 of DataSources.IMAGE_FILE_NAME,
 * collects the contributor's name and email, and uploads the photo when Send is pressed. onCreate
 * builds the views, initializes ImageCache, adds a GPSActivity fragment and starts
 * renderImageTask, which decodes and rotates the photo off the main thread. The Send listener
 * checks for a connection and a non-empty name, shows the shared progress dialog and starts
 * uploadTask, which posts the photo with the active installation id and any known location. The
 * server's reply decides whether a contribution id is left in Registry before the screen finishes.
 */
package com.beldario.light;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.beldario.light.data.DataSources;
import com.beldario.light.data.InstallationsData;
import com.beldario.light.views.ContentView;
import com.beldario.light.views.LongwoodButton;
import com.beldario.light.views.UserInfoView;
import com.jalralio.gps.GPSActivity;
import com.jalralio.utils.FileManager;
import com.jalralio.utils.GPSManager;
import com.jalralio.utils.HashUtils;
import com.jalralio.utils.ImageCache;
import com.jalralio.utils.Registry;
import com.jalralio.utils.StringUtils;
import com.jalralio.utils.Uploader;

import org.json.JSONException;
import org.json.JSONObject;

public class SubmitPhotoActivity extends FragmentActivity {
	
	private ImageView preview;
	private UserInfoView userInfo;
	private ProgressDialog progressDialog = null;
	
	/**
	 * Both checks run before anything is shown, so a missing connection or an empty name only
	 * produces a toast and the upload task is not started.
	 */
	private View.OnClickListener submitPhoto = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
			Context c = getApplicationContext();
			FileManager fm = FileManager.getInstance(c);
			
			if (! fm.hasNetworkConnection()) {
				
				Toast t = Toast.makeText(
					c, 
					"You need an internet connection to submit a photo", 
					Toast.LENGTH_LONG
				);
				
				t.show();
				
			} else {
				
				if (StringUtils.isEmpty(userInfo.getName())) {
					
					Toast t = Toast.makeText(
						c, 
						"Please provide your name before uploading", 
						Toast.LENGTH_LONG
					);	
					
					t.show();
					
				} else {
					showProgress();
					uploadTask.execute();
				}
			}
			
		}
		
	};
	
	/**
	 * Reads the cached photo bytes on a worker thread and returns them as a bitmap rotated by 90
	 * degrees, or null when nothing is cached under the hash, which leaves the preview empty.
	 */
	private AsyncTask<Void, Void, Bitmap> renderImageTask = new AsyncTask<Void, Void, Bitmap>() {

		protected Bitmap doInBackground(Void... params) {
			String path = DataSources.IMAGE_FILE_NAME;
			String hash = HashUtils.getMD5(path);
			byte[] bytes = null;
			Bitmap rotatedBitmap = null;
			ImageCache ic = ImageCache.getInstance();
			if(ic.existsOnDisk(hash)){
				bytes = ic.readFromDisk(hash);
				BitmapFactory.Options options = new BitmapFactory.Options(); 
				// RGB_565 uses 2 bytes per pixel instead of the 4 of ARGB_8888, halving the memory
				// a camera-sized image needs.
				options.inPreferredConfig = Bitmap.Config.RGB_565;
				Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
				Matrix matrix = new Matrix();
				matrix.postRotate(90);
			    int width = bitmap.getWidth();
			    int height = bitmap.getHeight();

			    // With the rotation matrix the result swaps dimensions, so a 640x480 source
			    // becomes 480x640; the final true turns on filtering for smoother edges.
			    rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
			}
			return rotatedBitmap;
		}
		
		protected void onPostExecute(Bitmap b) {
			preview.setImageBitmap(b);
			// The only dialog is the upload's, which stays up while that task runs.
			if (uploadTask.getStatus() != AsyncTask.Status.RUNNING) {
				hideProgress();
			}
		}
		
	};
	
	private AsyncTask<Void, Void, String> uploadTask = new AsyncTask<Void, Void, String>() {
		
		// Returns the server's response text, or null when no photo is cached or any step throws;
		// onPostExecute treats both cases as a failed upload.
		protected String doInBackground(Void... params) {
			String path = DataSources.IMAGE_FILE_NAME;
			String hash = HashUtils.getMD5(path);
			byte[] bytes = null;
			ImageCache ic = ImageCache.getInstance();
			if(ic.existsOnDisk(hash)){
				bytes = ic.readFromDisk(hash);
				try {
					// getActiveInstallation throws while no installation is active, and that
					// exception is caught below like any other upload failure.
					String installationID = Integer.toString(InstallationsData.getInstance().getActiveInstallation().installationID);
					// upload photo to server
					String uri = DataSources.getInstance().getContributePhotoService();	
	     	        // Uploader is filled field by field and sends the bytes under the name in
	     	        // path; the cached file is removed only after upload returns, so a throwing
	     	        // upload leaves it on disk.
	     	        Uploader u = new Uploader();
	     	       	u.setValue("contributor_name", userInfo.getName());
	     	      	u.setValue("contributor_email", userInfo.getEmail());
	     	      	u.setValue("installation_id", installationID);
	     	      	
	     	      	// report gps position
	     	      	GPSManager gm = GPSManager.getInstance();
	     	      	Location loc = gm.getLocation();
	     	      	// Latitude and longitude are sent only when GPSManager has a position, so the
	     	      	// server can receive an upload without them.
	     	      	if(loc != null){
	     	      		u.setValue("latitude", Double.toString(loc.getLatitude()));
	     	      		u.setValue("longitude", Double.toString(loc.getLongitude()));
	     	      	}
	     	      	
	     	      	// upload
		        	String result = u.upload(uri, path, bytes);
		        	//delete
		        	ic.deleteFromDisk(hash);
		        	return result;
				} catch (Exception e) {
					Log.d(SubmitPhotoActivity.class.getSimpleName(), e.toString());
				}
			}
			return null;
		}
		
		protected void onPostExecute(String json) {
			// read success flag and contribution id from response
			boolean success = false;
			Integer data = null;
			if(json != null){
				try {
					JSONObject jo = new JSONObject(json);
					if(jo != null){
						try {
							success = jo.getBoolean("success");
						} catch (JSONException je){
						}
						try {
							data = jo.getInt("data");
						} catch (JSONException je){
						}
					}
				} catch(JSONException je){
				}
			}
			
			hideProgress();
			
	        // The toast and the return path are independent: a failure that still carries a data
	        // id both shows the toast and stores the id.
	        if(!success){
	     		Toast t = Toast.makeText(
	     			getApplicationContext(), 
	     			"There was a problem with your upload", 
	     			Toast.LENGTH_LONG
	     		);	
	     		
	     		// show error message
	     		t.show();
	        }
	        
	        // For example a response of {"success":true,"data":17} stores 17 in Registry before
	        // finishing, while a response without data just finishes.
	        if(data != null){
	        	returnToInstallationDetail(data);
	        } else {
	        	finish();
	        }
		}
		
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	
		super.onCreate(savedInstanceState);
		
		ContentView cv = new ContentView(this);
		cv.setTitle("Share");
		setContentView(cv);
		
		LongwoodButton send = new LongwoodButton(this);
		send.setText("Send");
		send.setOnClickListener(submitPhoto);
		cv.getHeader().addControl(send, RelativeLayout.ALIGN_PARENT_RIGHT);
		
		RelativeLayout r = new RelativeLayout(this);
		cv.setContentView(r);
		
		preview = new ImageView(this);
		preview.setAdjustViewBounds(true);
		
		RelativeLayout.LayoutParams previewLayout = new RelativeLayout.LayoutParams(
			RelativeLayout.LayoutParams.MATCH_PARENT, 
			RelativeLayout.LayoutParams.WRAP_CONTENT
		);
				
		previewLayout.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				
		r.addView(preview, previewLayout);
		
		userInfo = new UserInfoView(this);	
		RelativeLayout.LayoutParams userInfoLayout = new RelativeLayout.LayoutParams(
			RelativeLayout.LayoutParams.MATCH_PARENT, 
			RelativeLayout.LayoutParams.WRAP_CONTENT
		);
				
		userInfoLayout.setMargins(20, 20, 20, 20);
				
		r.addView(userInfo, userInfoLayout);
		
		// initialize cache
		ImageCache.initialize(this);
		
		// get location; a recreated screen has it restored already
		GPSActivity gp = new GPSActivity();
		if (savedInstanceState == null) {
			getSupportFragmentManager()
			    .beginTransaction()
			    .add(gp, "gps")
			    .commit();
		}
		
		// Started last, after ImageCache.initialize, so the background read happens once the cache
		// has been initialized with this activity.
		renderImageTask.execute();
	}
	
    private void showProgress(){
   		// The dialog is created lazily and reused while it exists; hideProgress nulls it, so the
   		// next show builds a fresh one.
   		if(progressDialog == null){
   			progressDialog = new ProgressDialog(this);
    		progressDialog.setIndeterminate(true);
    		progressDialog.setMessage("Working...");
    		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
   		}
   		progressDialog.show();
    }

    private void hideProgress(){
    	if(progressDialog != null){
    		// Nulling after dismiss means a later call from the other task finds nothing left to
    		// dismiss.
    		progressDialog.dismiss();
    		progressDialog = null;
    	}
    }
    
	private void returnToInstallationDetail(int contributionID){
		// stores contribution id for return to detail page
		Registry.getInstance().put("contributionID", contributionID);
		finish();
	}
	
}
