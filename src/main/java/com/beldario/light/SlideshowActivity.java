/*
 * Fills a Carousel with installation images named in the launching intent's "images" list, loading
 * each from the installations asset folder. With no extras the carousel stays empty. The analytics
 * session count rises in onCreate and falls in onDestroy, and each resume logs a page view.
 */
package com.beldario.light;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.jalralio.utils.BitmapProvider;
import com.jalralio.utils.GoogleAnalyticsSessionManager;
import com.jalralio.widgets.Carousel;
import com.jalralio.widgets.ExtendedImageView;

import java.util.ArrayList;

public class SlideshowActivity extends Activity {
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Carousel carousel = new Carousel(this);
		setContentView(carousel);
		Bundle extras = getIntent().getExtras(); 
		if (extras != null) {
			BitmapProvider bitmapProvider = BitmapProvider.getInstance(this);
			ArrayList<String> images = extras.getStringArrayList("images");
			// Names are relative: for example, a.jpg loads from installations/a.jpg. Views are
			// added in list order.
			for(String image : images){
				Bitmap bitmap = bitmapProvider.getBitmap("installations/" + image);
				ExtendedImageView imageView = new ExtendedImageView(this);
				imageView.setFillBehavior(1);
				imageView.setImageBitmap(bitmap);
				carousel.addView(imageView);
			}
		}
		// increment the Google Analytics session count
		GoogleAnalyticsSessionManager sessionManager = GoogleAnalyticsSessionManager.getInstance(getApplication());
		sessionManager.incrementActivityCount();
	}

    @Override
    public void onResume() {
    	super.onResume();
		GoogleAnalyticsTracker tracker = GoogleAnalyticsTracker.getInstance();
		tracker.trackPageView("/android/slideshow");
    }

	@Override
	protected void onDestroy(){
		// Queued events are sent before the session count is decremented.
		super.onDestroy();
		// google analytics dispatch		
		GoogleAnalyticsTracker tracker = GoogleAnalyticsTracker.getInstance();
		tracker.dispatch();
		// google analytics decrement session count
		GoogleAnalyticsSessionManager sessionManager = GoogleAnalyticsSessionManager.getInstance();
		sessionManager.decrementActivityCount();
	}

}
