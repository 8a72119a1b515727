/*
 * Singleton disk cache of HTTP GET bodies in the app cache "data" folder, one file per URL named
 * by the URL's MD5. getFile serves a fresh copy if there is one. Otherwise it fetches and rewrites
 * the file; if that fails it falls back to any stale copy, and rethrows only when there is none.
 * expirationLength starts at 0, so until it is set every call fetches.
 */
package com.jalralio.utils;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Remote files kept on disk: a copy younger than the expiration length is served without a
 * fetch, and an older one stands in when a fetch fails.
 */
public class DataCache {

	private static DataCache instance = null;
	private File folder;
	private long expirationLength = 0;

	public static DataCache getInstance(Context context){
		if(instance == null){
			instance = new DataCache(context.getApplicationContext());
		}
		return instance;
	}

	private DataCache(Context context){
		folder = new File(context.getCacheDir(), "data");
		folder.mkdirs();
	}

	public void setExpirationLength(long milliseconds){
		this.expirationLength = milliseconds;
	}

	public String getFile(String url) throws IOException {
		File file = new File(folder, HashUtils.getMD5(url));
		// lastModified is the time of the last write, so age counts from the last successful
		// fetch.
		if(file.exists() && System.currentTimeMillis() - file.lastModified() < expirationLength){
			return FileManager.read(new FileInputStream(file));
		}
		try {
			String body = fetch(url);
			FileOutputStream out = new FileOutputStream(file);
			try {
				out.write(body.getBytes("UTF-8"));
			} finally {
				out.close();
			}
			return body;
		} catch(IOException e){
			Log.d(DataCache.class.getSimpleName(), "fetch failed: " + url);
			if(file.exists()){
				return FileManager.read(new FileInputStream(file));
			}
			throw e;
		}
	}

	private String fetch(String url) throws IOException {
		HttpURLConnection connection = (HttpURLConnection)new URL(url).openConnection();
		try {
			// Any status other than 200 becomes an IOException, which sends getFile to the stale
			// copy.
			if(connection.getResponseCode() != HttpURLConnection.HTTP_OK){
				throw new IOException("HTTP " + connection.getResponseCode() + " for " + url);
			}
			return FileManager.read(connection.getInputStream());
		} finally {
			connection.disconnect();
		}
	}

}
