/*
 * Plays one of five bundled videos full screen, chosen by the "url" extra of the starting intent,
 * which names a server media path that is mapped to a raw resource. A spinner dialog shows until
 * the player is prepared or reports an error. Google Analytics records a page view on each resume,
 * and the session manager's activity count is raised in onCreate and lowered in onDestroy.
 */
package com.beldario.light;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.widget.MediaController;
import android.widget.Toast;
import android.widget.VideoView;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.jalralio.utils.Encoder;
import com.jalralio.utils.GoogleAnalyticsSessionManager;

import java.util.HashMap;

public class VideoActivity extends Activity {
	
	private String filename;
	private ProgressDialog progressDialog = null;
	
    private MediaPlayer.OnPreparedListener preparedListener = new MediaPlayer.OnPreparedListener(){

   		// Any exception from dismiss is swallowed so it cannot escape the player callback.
   		public void onPrepared(MediaPlayer mp) {
   			try {
   				progressDialog.dismiss();
   			} catch(Exception e) {
   			}
   		}
       	
    };

    private MediaPlayer.OnErrorListener errorListener = new MediaPlayer.OnErrorListener(){

   		@Override
   		public boolean onError(MediaPlayer mp, int what, int extra) {
   			progressDialog.dismiss();
       		Context c = getApplicationContext();
	   		Toast t = Toast.makeText(
	   			c, 
	   			"Sorry, we can't find this video on our server", 
	   			Toast.LENGTH_LONG
	   		);
	   		t.show();
	   		Log.d(VideoActivity.class.getSimpleName(), "couldnt find " + filename);
			// Returning false tells VideoView the error was not consumed, so its own default
			// handling still runs after this toast.
			return false;
   		}
       	
    };

	@Override
	public void onCreate(Bundle savedInstanceState) {
		
        super.onCreate(savedInstanceState);
        
        String root = "android.resource://";
        String packageName = getPackageName();
        String separator = "/";
        
        HashMap<String, Integer> resources = new HashMap<String, Integer>();
        resources.put("media/ArrowSpring-700.mp4", R.raw.arrow_spring);
        resources.put("media/FieldofLight-700.mp4", R.raw.field_of_light);
        resources.put("media/WaterTowers-700.mp4", R.raw.water_towers);
        resources.put("media/Snowballs-700.mp4", R.raw.snowballs);
        resources.put("media/Overview-700.mp4", R.raw.overview);
 
        VideoView video = new VideoView(this);
        setContentView(video);
        
        MediaController controller = new MediaController(this);
        controller.setAnchorView(video);
        
        Bundle extras = getIntent().getExtras();
        if(extras != null){
        	filename = extras.getString("url");
        	// A missing extra or an unknown path plays nothing and never creates the dialog,
        	// leaving a blank VideoView.
        	if(resources.containsKey(filename)){
        		int resId = resources.get(filename);
        		String localPath = root + packageName + separator + resId;
                Uri vid = Uri.parse(localPath);
                
                progressDialog = new ProgressDialog(this);
       		    progressDialog.setIndeterminate(true);
       		    progressDialog.setMessage("Loading...");
       		    progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
           		progressDialog.show();
                
       		    // The listeners are attached before setVideoURI so that preparation and errors
       		    // caused by loading the URI reach them.
       		    video.setMediaController(controller);
       		    video.setOnPreparedListener(preparedListener);
       		    video.setOnErrorListener(errorListener);
                video.setVideoURI(vid);
                video.start();
        	}
        }
        
        // Paired with decrementActivityCount in onDestroy, so the session manager's count follows
        // how many of these activities are alive.
        GoogleAnalyticsSessionManager.getInstance(getApplication()).incrementActivityCount();
        
	}
    
   // setup google analytics
    
    @Override
    public void onResume(){
     	super.onResume();
     	// Runs on every resume, not once, so coming back to the screen logs another page view for
     	// the encoded filename.
     	GoogleAnalyticsTracker.getInstance().trackPageView("/android/video/" + Encoder.encodeURIComponent(filename));
    }
    
    @Override
    protected void onDestroy() {   
    	super.onDestroy();
    	// dispatch sends the tracker's queued hits before this activity's count is decremented.
    	GoogleAnalyticsTracker.getInstance().dispatch();
    	GoogleAnalyticsSessionManager.getInstance().decrementActivityCount();
    }
	
}
