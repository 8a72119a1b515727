/*
 * Video view with the standard media controller attached, filling the width. load points it at a
 * URL and starts playback.
 */
package com.jalralio.widgets;

import android.content.Context;
import android.net.Uri;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.VideoView;

public class VideoPlayer extends RelativeLayout {

	private MediaController mediaController;
	private VideoView videoView;
	
	public VideoPlayer(Context context) {
		super(context);
				
		videoView = new VideoView(context);
	        
	    MediaController mediaController= new MediaController(context);
	    
	    mediaController.setAnchorView(videoView);
	    
	    videoView.setMediaController(mediaController);
	    
	    LayoutParams vlp = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
	    addView(videoView,vlp);

	}

	public void load(String url){
		
        Uri video = Uri.parse(url);
        videoView.setVideoURI(video);
 
        // Called right after setting the URI, start asks the VideoView to play as soon as the
        // video is prepared.
        videoView.start();

	}
	
}
