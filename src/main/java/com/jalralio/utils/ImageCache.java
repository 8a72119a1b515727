/*
 * Byte store keyed by string, in two tiers: an in-memory map, and files named by the key in the
 * app cache "images" folder. The tiers are independent, so callers check and fill each one
 * themselves. getInstance returns null until initialize has run.
 */
package com.jalralio.utils;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;

/**
 * Image bytes by key, in memory and in files of the app's cache folder.
 */
public class ImageCache {

	private static ImageCache instance = null;
	private File folder;
	/**
	 * Keeps every entry written for the life of the process; nothing here removes one.
	 */
	private HashMap<String, byte[]> memory = new HashMap<String, byte[]>();

	/**
	 * Sets up the cache once; later calls keep the first.
	 */
	public static void initialize(Context context){
		if(instance == null){
			instance = new ImageCache(context.getApplicationContext());
		}
	}

	public static ImageCache getInstance(){
		return instance;
	}

	private ImageCache(Context context){
		folder = new File(context.getCacheDir(), "images");
		folder.mkdirs();
	}

	public boolean existsInMemory(String key){
		return memory.containsKey(key);
	}

	public byte[] readFromMemory(String key){
		return memory.get(key);
	}

	public void writeToMemory(String key, byte[] bytes){
		memory.put(key, bytes);
	}

	public boolean existsOnDisk(String key){
		// The key is used directly as a file name, so it must be valid as one.
		return new File(folder, key).exists();
	}

	/**
	 * null where the file can't be read.
	 */
	public byte[] readFromDisk(String key){
		File file = new File(folder, key);
		try {
			FileInputStream in = new FileInputStream(file);
			try {
				// The buffer is sized from the file length. If the file shrinks during the read,
				// the loop stops at -1 and the tail stays zero.
				byte[] bytes = new byte[(int)file.length()];
				int read = 0;
				while(read < bytes.length){
					int count = in.read(bytes, read, bytes.length - read);
					if(count == -1){
						break;
					}
					read += count;
				}
				return bytes;
			} finally {
				in.close();
			}
		} catch(IOException e){
			return null;
		}
	}

	public void writeToDisk(String key, byte[] bytes){
		// Write failures are swallowed, so callers cannot tell whether the file exists afterwards.
		try {
			FileOutputStream out = new FileOutputStream(new File(folder, key));
			try {
				out.write(bytes);
			} finally {
				out.close();
			}
		} catch(IOException e){
		}
	}

	public void deleteFromDisk(String key){
		new File(folder, key).delete();
	}

}
