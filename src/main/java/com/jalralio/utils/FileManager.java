/*
 * Singleton over the application context that reads assets as UTF-8 text and reports connectivity.
 * Its static read also drains and closes the streams used by DataCache and FormPost.
 */
package com.jalralio.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads asset files and tells whether the network is up.
 */
public class FileManager {

	private static FileManager instance = null;
	private Context context;

	public static FileManager getInstance(Context context){
		if(instance == null){
			instance = new FileManager(context.getApplicationContext());
		}
		return instance;
	}

	private FileManager(Context context){
		this.context = context;
	}

	public String readAssetFile(String path) throws IOException {
		return read(context.getAssets().open(path));
	}

	/**
	 * The stream's UTF-8 text; the stream is closed.
	 */
	static String read(InputStream in) throws IOException {
		// Copies 8 KB at a time until read returns -1, then decodes all the bytes at once, so a
		// character split across chunks stays whole.
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int count;
			while((count = in.read(buffer)) != -1){
				out.write(buffer, 0, count);
			}
			return out.toString("UTF-8");
		} finally {
			in.close();
		}
	}

	public boolean hasNetworkConnection(){
		ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// With no active network, info is null and the result is false.
		return info != null && info.isConnected();
	}

}
