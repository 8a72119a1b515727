/*
 * Reference-counted analytics session: the first increment starts a tracker session, and the
 * decrement that brings the count back to zero stops it. The instance must first be made through
 * getInstance(Application); before that, the no-argument getInstance returns null. Increments and
 * decrements must be paired.
 */
package com.jalralio.utils;

import android.app.Application;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;

/**
 * Keeps one analytics session open while any screen that counts itself is alive.
 */
public class GoogleAnalyticsSessionManager {

	private static final String ACCOUNT = "UA-00000000-1";
	/**
	 * Passed to startNewSession as its dispatch period.
	 */
	private static final int DISPATCH_PERIOD = 20;
	private static GoogleAnalyticsSessionManager instance = null;
	private Application application;
	private int activityCount = 0;

	public static GoogleAnalyticsSessionManager getInstance(Application application){
		if(instance == null){
			instance = new GoogleAnalyticsSessionManager(application);
		}
		return instance;
	}

	/**
	 * Only after getInstance(Application) has made it.
	 */
	public static GoogleAnalyticsSessionManager getInstance(){
		return instance;
	}

	private GoogleAnalyticsSessionManager(Application application){
		this.application = application;
	}

	public void incrementActivityCount(){
		if(activityCount == 0){
			GoogleAnalyticsTracker.getInstance().startNewSession(ACCOUNT, DISPATCH_PERIOD, application);
		}
		activityCount++;
	}

	public void decrementActivityCount(){
		activityCount--;
		if(activityCount == 0){
			GoogleAnalyticsTracker.getInstance().stopSession();
		}
	}

}
