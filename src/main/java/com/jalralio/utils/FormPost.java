/*
 * Collects form fields and sends them URL-encoded as UTF-8, using a new Apache HttpClient for each
 * post call. The body is read as text whatever the status code. Any exception is logged and gives
 * null, and the client's connections shut down either way. Fields go out in HashMap order, not in
 * the order setValue was called.
 */
package com.jalralio.utils;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

/**
 * Sends form fields as an url-encoded POST and returns the response body, or null on any
 * failure.
 */
public class FormPost {

	private HashMap<String,String> postValues = new HashMap<String,String>();

	public void setValue( String key, String value ){
		// A repeated key replaces the earlier value.
		postValues.put( key, value );
	}

	public String post( String destination ){
		HttpClient httpClient = new DefaultHttpClient();
		try{
			HttpPost postRequest = new HttpPost( destination );
			List<NameValuePair> pairs = new ArrayList<NameValuePair>();
			for( Map.Entry<String, String> entry : postValues.entrySet() ){
				pairs.add( new BasicNameValuePair( entry.getKey(), entry.getValue() ) );
			}
			postRequest.setEntity( new UrlEncodedFormEntity( pairs, "UTF-8" ) );

			HttpResponse response = httpClient.execute( postRequest );
			return FileManager.read( response.getEntity().getContent() );
		}
		catch( Exception e ){
			Log.e( e.getClass().getName(), String.valueOf( e.getMessage() ) );
		}
		finally{
			httpClient.getConnectionManager().shutdown();
		}
		// Reached only after an exception.
		return null;
	}

}
