// Stand-in for the analytics library's tracker, which no registry serves: it sends nothing and keeps the session and page views in memory.
package com.google.android.apps.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class GoogleAnalyticsTracker {

	private static final GoogleAnalyticsTracker instance = new GoogleAnalyticsTracker();
	private String account = null;
	private final List<String> pageViews = new ArrayList<String>();

	public static GoogleAnalyticsTracker getInstance(){
		return instance;
	}

	public synchronized void startNewSession(String account, int dispatchPeriod, Context context){
		this.account = account;
	}

	public synchronized void trackPageView(String page){
		pageViews.add(page);
	}

	/**
	 * Nothing is sent: true while a session is open, as the library answers when it can send.
	 */
	public synchronized boolean dispatch(){
		return account != null;
	}

	public synchronized void stopSession(){
		account = null;
	}

	// what a test reads

	public synchronized boolean isSessionStarted(){
		return account != null;
	}

	public synchronized List<String> getPageViews(){
		return new ArrayList<String>(pageViews);
	}

}
