/*
 * Takes a photo with the device camera and stores it for the submit screen. When the device
 * reports a camera, onCreate stacks a full-screen live preview, a snapshot image, a right-aligned
 * control bar and a centered spinner. onResume opens the camera, and onPause and onStop release
 * it. Taking a photo stops the preview and decodes the JPEG in a background task into the shared
 * bitmap field, which the snapshot then shows. Retake discards the bitmap and restarts the
 * preview. Submit compresses the bitmap into the image cache under a fixed key, resets the views
 * and starts SubmitPhotoActivity.
 */
package com.beldario.light;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.beldario.light.data.DataSources;
import com.beldario.light.views.CameraControls;
import com.beldario.light.views.CameraControls.ControlsListener;
import com.jalralio.utils.DisplayManager;
import com.jalralio.utils.HashUtils;
import com.jalralio.utils.ImageCache;
import com.jalralio.widgets.CameraPreview;

import java.io.ByteArrayOutputStream;

public class ContributePhotoActivity extends Activity {
	
	/**
	 * Holds the decoded photo from RenderImageTask until a retake, a finished save or a pause
	 * recycles it; it is null whenever no photo is held.
	 */
	private Bitmap bitmap = null;
	private Camera camera;
	private CameraPreview preview;
	private CameraControls controls;
	private ImageView snapshot;
	private ProgressBar spinner;
	private RelativeLayout contentView;
	
	/**
	 * Receives the JPEG bytes, since it is passed as the third callback of takePicture. Decoding
	 * then runs in RenderImageTask's background step.
	 */
	private Camera.PictureCallback pictureCallback = new Camera.PictureCallback() {

		@Override
		public void onPictureTaken( byte[] data, Camera camera ) {
	    	// stop
    		camera.stopPreview();
    		preview.setVisibility( View.GONE );
    		new RenderImageTask().execute( new byte[][]{ data } );
		}

	};

	private ControlsListener controlsListener = new ControlsListener() {

		@Override
		public void onRequestPhoto(){
			// The controls are hidden while the picture is taken and decoded, so they cannot start
			// a second request; RenderImageTask shows them again.
			spinner.setVisibility( View.VISIBLE );
			controls.setVisibility( View.GONE );
			camera.takePicture( null, null, pictureCallback );
		}

		@Override
		public void onRequestRetake() {
			if( bitmap != null ){
	    		bitmap.recycle();
	    		bitmap = null;
	    	}
    		snapshot.setImageBitmap( null );
	    	snapshot.setVisibility( View.GONE );
    		preview.setVisibility( View.VISIBLE );
    		// The preview was stopped in pictureCallback, so it is restarted here on the same
    		// camera.
    		camera.startPreview();
		}

		@Override
		public void onRequestSubmit(){
			controls.setVisibility( View.GONE );
			spinner.setVisibility( View.VISIBLE );
			// store bitmap to cache; a task runs once, so each submit has its own
			saveFileTask = new SaveFileTask();
			saveFileTask.execute();
		}

	};

	/**
	 * A new task is set on each submit. onPause and onStop check its status and leave the bitmap
	 * alone while a save is running.
	 */
	private SaveFileTask saveFileTask = null;

	// ugly but works
	private class SaveFileTask extends AsyncTask<Void, Void, Void>{

		@Override
		protected Void doInBackground( Void... params ) {

			ImageCache.initialize( getApplicationContext() );
			
			// get bytes from bitmap
			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			// Compresses the decoded, downsampled bitmap, so the saved JPEG has the snapshot's
			// reduced size rather than the camera's full size.
			bitmap.compress( Bitmap.CompressFormat.JPEG, 75, stream );
			byte[] data = stream.toByteArray();
			
			// get hash for a specific file name (from user contributions)
			String md5 = HashUtils.getMD5( DataSources.IMAGE_FILE_NAME );
			
			ImageCache imageCache = ImageCache.getInstance();
			imageCache.writeToDisk( md5, data );
			
			return null;
		}
		
		/**
		 * The bytes are already on disk at this point, so the bitmap and the snapshot are released
		 * before moving on.
		 */
		@Override
		protected void onPostExecute( Void param ){
    		
			// clean up bitmap
			bitmap.recycle();
    		bitmap = null;
    		// clean up ui
    		snapshot.setImageBitmap( null );
    		snapshot.setVisibility( View.GONE );
    		preview.setVisibility( View.VISIBLE );
			
		    spinner.setVisibility( View.GONE );
		    // ready for another photo on return
		    controls.setVisibility( View.VISIBLE );

		    // move on
		    gotoSubmit();			
		}		
	}
	
	@Override
	protected void onCreate ( Bundle savedInstanceState ) {
		
		super.onCreate( savedInstanceState );
		
		PackageManager packageManager = getPackageManager();
		boolean hasCamera = false;
		
		// Either a front camera or a back camera counts as having a camera.
		if( packageManager.hasSystemFeature( PackageManager.FEATURE_CAMERA_FRONT ) == true ){
			hasCamera = true;
		}else if( packageManager.hasSystemFeature( PackageManager.FEATURE_CAMERA )  == true){
			hasCamera = true;
		}
		
		// if device has camera
		if( hasCamera == false) {
			// Without a camera no views are created and preview stays null, which onResume checks
			// before touching the camera.
			Context context = getApplicationContext();
			String text = "We have detected that you don't have an available camera, and are unable to use this feature.  Use your device's BACK button to resume interacting with the app.";
			int duration = Toast.LENGTH_LONG;
			Toast toast = Toast.makeText( context, text, duration );
			toast.show();
		}else{
			
			// occupy fullscreen and create view
			requestWindowFeature( Window.FEATURE_NO_TITLE );
			Window window = getWindow();
			window.addFlags( WindowManager.LayoutParams.FLAG_FULLSCREEN );
			
			// set content view
			contentView = new RelativeLayout( this );
			// setContentView comes after requestWindowFeature, which must be called before any
			// content is set.
			setContentView( contentView );
			
			// create preview view
			preview = new CameraPreview( this );
			RelativeLayout.LayoutParams previewLayout = new RelativeLayout.LayoutParams( LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT );
			contentView.addView( preview, previewLayout );
			
			// add imageview for manual drawing
			snapshot = new ImageView( this );
			RelativeLayout.LayoutParams snapshotLayout = new RelativeLayout.LayoutParams( LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT );
			// The snapshot is added after the preview, so it draws over it; it has no image until
			// a photo has been decoded.
			contentView.addView( snapshot, snapshotLayout );
			
			// create camera controls
			controls = new CameraControls( this );
			controls.setOnActionListener( controlsListener );
			RelativeLayout.LayoutParams controlsLayout = new RelativeLayout.LayoutParams( LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT );
			controlsLayout.addRule( RelativeLayout.ALIGN_PARENT_RIGHT );
			contentView.addView( controls, controlsLayout );
			
			// create progress bar
			spinner = new ProgressBar( this );
			spinner.setIndeterminate( true );
			spinner.setVisibility( View.GONE );
			RelativeLayout.LayoutParams spinnerLayout = new RelativeLayout.LayoutParams( LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT );
			spinnerLayout.addRule( RelativeLayout.CENTER_IN_PARENT );
			contentView.addView( spinner, spinnerLayout );
			
		}
		
	}
	
	// change activities (triggered from subview)
	private void gotoSubmit(){
		Intent intent = new Intent( this, SubmitPhotoActivity.class );
		startActivity( intent );
	}

	// handle camera lifecycle
	@Override
	protected void onResume() {
		super.onResume();
		// no preview exists when the device has no camera
		if( preview == null ){
			return;
		}
		camera = Camera.open();
		// a device with only a front camera has no back one to open
		if( camera == null ){
			camera = Camera.open( 0 );
		}
		// The preview gets the newly opened camera on every resume, because onPause released the
		// previous one.
		preview.setCamera( camera );
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// The preview is detached before the camera is released, and the field is cleared so
		// onStop does not release the camera twice.
		if( camera != null){
			preview.setCamera( null );
			camera.release();
			camera = null;
		}
		// A running save still needs the bitmap and recycles it itself. A shown snapshot goes
		// with it, back to the live preview.
		if( bitmap != null && ( saveFileTask == null || saveFileTask.getStatus() == AsyncTask.Status.FINISHED ) ){
    		bitmap.recycle();
    		bitmap = null;
    		snapshot.setImageBitmap( null );
    		snapshot.setVisibility( View.GONE );
    		preview.setVisibility( View.VISIBLE );
    		controls.showPreAction();
    	}
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		if( camera != null){
			preview.setCamera( null );
			camera.release();
			camera = null;
		}
		// Repeats onPause's cleanup. After onPause has run, camera and bitmap are already null,
		// unless a save was still running, so nothing is done twice.
		if( bitmap != null && ( saveFileTask == null || saveFileTask.getStatus() == AsyncTask.Status.FINISHED ) ){
    		bitmap.recycle();
    		bitmap = null;
    		snapshot.setImageBitmap( null );
    		snapshot.setVisibility( View.GONE );
    		preview.setVisibility( View.VISIBLE );
    		controls.showPreAction();
    	}
	}
	
	private class RenderImageTask extends AsyncTask <byte[], Void, Void> {
		@Override
		protected Void doInBackground( byte[]... params ) {
			
			byte[] data = params[0];
			
			// Decode image size
			BitmapFactory.Options o = new BitmapFactory.Options();
			// This first decode reads only the photo's size; no pixels are allocated.
			o.inJustDecodeBounds = true;
			BitmapFactory.decodeByteArray( data, 0, data.length, o );
			int photoWidth = o.outWidth;
			int photoHeight = o.outHeight;

			// Fresh options leave inJustDecodeBounds off, so the second decode returns pixels.
			o = new BitmapFactory.Options();
			
			// get the device dimensions in order to determine the best scale to use
			DisplayManager displayManager = DisplayManager.getInstance( getApplicationContext() );
			double displayWidth = displayManager.getWidth();
			double displayHeight = displayManager.getHeight();
			
			// The sample size is the larger of the width and height ratios, truncated. For
			// example, a 3264x2448 photo on an 800x480 display gives max(4.08, 5.1), which becomes
			// 5.
			o.inSampleSize = (int) Math.max( photoWidth/displayWidth, photoHeight/displayHeight );
		    // RGB_565 stores two bytes per pixel instead of four and has no alpha channel.
		    o.inPreferredConfig = Bitmap.Config.RGB_565;
			
			// Written on the background thread; onPostExecute reads it on the main thread after
			// this step returns.
			bitmap = BitmapFactory.decodeByteArray( data, 0, data.length, o );

			return null;
		}
		
		@Override
		protected void onPostExecute( Void param ){
    		// The decoded photo is shown in place of the hidden preview, and the spinner gives way
    		// to the controls again.
    		snapshot.setImageBitmap( bitmap );
    		snapshot.setVisibility( View.VISIBLE );
		    spinner.setVisibility( View.GONE );
		    controls.setVisibility( View.VISIBLE );
	}

}
}
