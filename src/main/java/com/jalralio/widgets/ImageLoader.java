/*
 * Turns a URL string into a Drawable, fetching the bytes from a shared ImageCache (memory first,
 * then disk) before reading them over HTTP, then decoding them with shared BitmapFactory options.
 * load() cancels any running task and starts a LoadTask that calls getDrawable on a background
 * thread and passes the result to the listener on the UI thread. Only bytes that decode are
 * written back to the cache, to the stores chosen by the cache flags. One attempt counter, reset
 * only by load(), is shared by the network, out-of-memory and decode retries. synchronousPreload
 * fetches and caches on the calling thread without decoding.
 */
package com.jalralio.widgets;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.util.Log;

import com.jalralio.utils.HashUtils;
import com.jalralio.utils.ImageCache;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class ImageLoader {

	/**
	 * Chunk size for each read, and the starting capacity of the in-memory buffer when the
	 * response length is unknown.
	 */
	private static final int BUFFER_SIZE = 65536;

	/**
	 * Bit flags meant to be ORed for setCacheFlags; CACHE_MEMORY | CACHE_DISK gives 3, which makes
	 * both shouldCache checks true.
	 */
	public static final int CACHE_MEMORY = 0x01;
	public static final int CACHE_DISK = 0x02;
	
	public static final Bitmap.Config HI_RES = Bitmap.Config.ARGB_8888;
	public static final Bitmap.Config LO_RES = Bitmap.Config.RGB_565;
	
	/**
	 * Keeps the result in a field so the background step can hand it to onPostExecute on the UI
	 * thread; the field is cleared after delivery or on cancel.
	 */
	private static class LoadTask extends AsyncTask<String, Void, Void> {
		
		private Drawable drawable = null;
		private ImageLoader loader = null;
		
		public LoadTask(ImageLoader l){
			loader = l;
		}
		
		@Override
		protected Void doInBackground(String... url) {
			// its ok if drawable is null
			if(!isCancelled() && loader != null){
				// Only the first argument is used, which matches load() passing exactly one path.
				drawable = loader.getDrawable(url[0]);
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(Void nothing){
			// Checks isCancelled again because cancel() can run after the background step ends but
			// before the result reaches the UI thread.
			if(!isCancelled() && loader != null && loader.listener != null){
				loader.listener.onLoad(drawable);				
			}
			drawable = null;
		}
		
		@Override
		protected void onCancelled(){
			drawable = null;
		}
		
	}
	
	public interface LoadListener {
		public void onLoad(Drawable d);
	}
	
	/**
	 * Shared by every decode, so setResolution affects all later loads made by this instance.
	 */
	private BitmapFactory.Options options = new BitmapFactory.Options();

	protected LoadListener listener;
	
	private LoadTask loadTask;
	private int cacheFlags;
	
	/**
	 * attempts caps the number of tries and attempt counts failures; both network and decode
	 * failures add to attempt.
	 */
	private int attempts;
	private int attempt;
	
	public ImageLoader() {
		options.inPreferredConfig = Bitmap.Config.ARGB_8888;
		options.inPurgeable = true;
		options.inInputShareable = true;
		loadTask = null;
		listener = null;
		cacheFlags = 0;
		attempts = 2;
		attempt = 0;
	}

	public void setOnLoadListener(LoadListener l){
		listener = l;
	}
	
	public void setCacheFlags(int flags){
		cacheFlags = flags;
	}
	
	public void setAttempts(int a){
		attempts = a;
	}
	
	public boolean shouldCacheInMemory(){
		return (cacheFlags & CACHE_MEMORY) > 0;
	}
	
	public boolean shouldCacheOnDisk(){
		return (cacheFlags & CACHE_DISK) > 0;
	}
	
	public void load(String path){
		// Cancels first so that a slower earlier request cannot call the listener after this newer
		// one.
		cancel();
		attempt = 0;
		loadTask = new LoadTask(this);
		loadTask.execute(path);
	}
	
	public void cancel(){
		// A task that has already finished is not cancelled, but the reference is dropped in
		// either case.
		if(loadTask != null && loadTask.getStatus() != AsyncTask.Status.FINISHED){
			loadTask.cancel(true);
		}
		loadTask = null;
	}
	
	public void setResolution(Bitmap.Config res){
		options.inPreferredConfig = res;
	}
	
	private byte[] getBytes(String path){
		byte[] bytes = null;
		if(path != null){
			// The MD5 of the path is the cache key, and cacheBytes uses the same key, so later
			// reads find what earlier loads wrote.
			String hash = HashUtils.getMD5(path);
			ImageCache cache = ImageCache.getInstance();
			// A null read from one store falls through to the next source instead of being
			// returned.
			if(cache.existsInMemory(hash)){
				bytes = cache.readFromMemory(hash);
				if(bytes != null){
					return bytes;
				}
			}
			if(cache.existsOnDisk(hash)){
				bytes = cache.readFromDisk(hash);
				if(bytes != null){
					return bytes;
				}
			}	
			InputStream stream = null;
			BufferedInputStream buffStream = null;
			HttpURLConnection connection = null;
			try {
				URL url = new URL(path);
				connection = (HttpURLConnection) url.openConnection();
				int contentLength = connection.getContentLength();
				try {
					stream = connection.getInputStream();
					buffStream = new BufferedInputStream(stream);
					int totalRead = 0;
					int totalChunk = 0;
					int bytesRead = 0;
					// getContentLength returns -1 when the length is unknown, so this branch reads
					// until end of stream into a buffer that grows as needed.
					if(contentLength <= 0){
						ByteArrayOutputStream memBuffStream = new ByteArrayOutputStream(BUFFER_SIZE);
						byte[] buffer = new byte[BUFFER_SIZE];
						while (bytesRead != -1) {
							// totalChunk stays 0, so each read fills the buffer from its start and
							// only the bytes just read are copied out.
							bytesRead = buffStream.read(buffer, totalChunk, BUFFER_SIZE);
							if (bytesRead > 0) {
								memBuffStream.write(buffer, totalChunk, bytesRead);
							}
						}
						bytes = memBuffStream.toByteArray();		
					} else {
						// Each read is capped at the bytes still expected; with contentLength
						// 100000 the first read asks for up to 65536 and later reads for at most
						// 34464 in total, and an early end of stream stops the loop with whatever
						// has arrived.
						ByteArrayOutputStream memBuffStream = new ByteArrayOutputStream(Math.min(contentLength, BUFFER_SIZE));
						byte[] buffer = new byte[BUFFER_SIZE];
						while (totalRead < contentLength) {
							bytesRead = buffStream.read(buffer, 0, Math.min(BUFFER_SIZE, contentLength - totalRead));
							if (bytesRead == -1) {
								break;
							}
							memBuffStream.write(buffer, 0, bytesRead);
							totalRead += bytesRead;
						}
						bytes = memBuffStream.toByteArray();
					}
				} catch (IOException e1) {
					Log.d(ImageLoader.class.getSimpleName(), e1.toString());
				}
			} catch (MalformedURLException me) {
				Log.d(ImageLoader.class.getSimpleName(), me.toString());
			} catch (OutOfMemoryError oome) {
				System.gc();
				try {
					Thread.sleep(1000);
					attempt++;
					if(attempt < attempts){
						Log.d("IMAGELOADER", "OOM.  trying again..." + attempt + "," + path);
						bytes = getBytes(path);
						// the retry's result is final, no further attempt below
						return bytes;
					}
				} catch (InterruptedException e) {
					Log.d(ImageLoader.class.getSimpleName(), e.toString());
				}
				// Reached when the budget is spent or the sleep is interrupted; bytes is still
				// null, so the check below increments attempt again.
				Log.d(ImageLoader.class.getSimpleName(), oome.toString());
			} catch (IOException e) {
				Log.d(ImageLoader.class.getSimpleName(), e.toString());
			} finally {
				try {
					if(connection != null){
						connection.disconnect();
					}
					if(stream != null){
						stream.close();
					}				
				} catch (IOException e1){
					Log.d(ImageLoader.class.getSimpleName(), e1.toString());
				}
				if(buffStream != null){
					try {
						buffStream.close();
					} catch (IOException e) {
						Log.d(ImageLoader.class.getSimpleName(), e.toString());
					}				
				}
			}
			
			if(bytes == null){
				attempt++;
				// A retry starts over from the cache lookups, so a copy cached by another request
				// meanwhile can satisfy it without a network call.
				if(attempt < attempts){
					Log.d("IMAGELOADER", "trying again..." + attempt + "," + path);
					bytes = getBytes(path);
				}
			}
			
		}
		return bytes;
	}
	
	private void cacheBytes(String path, byte[] bytes){
		boolean useMemory = shouldCacheInMemory();
		boolean useDisk = shouldCacheOnDisk();
		// Does nothing for null bytes or when no cache flag is set.
		if(bytes != null && (useMemory || useDisk)){
			String hash = HashUtils.getMD5(path);
			ImageCache cache = ImageCache.getInstance();
			if(useMemory){
				cache.writeToMemory(hash, bytes);
			}
			if(useDisk){
				cache.writeToDisk(hash, bytes);
			}
		}
	}
	
	/**
	 * The attempt counter is shared with getBytes: with attempts at 2, one network retry leaves
	 * attempt at 1, so a decode failure then raises it to 2 and null is returned without a decode
	 * retry.
	 */
	protected Drawable getDrawable(String path){
		Drawable drawable = null;
		byte[] bytes = getBytes(path);
		if(bytes != null){
			Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
			// Only a failed decode with attempts left retries. Only decoded bytes are cached, so the
			// retry goes back through memory, disk or network, and a last failure gives null.
			if(bitmap == null && ++attempt < attempts){
				Log.d("IMAGELOADER", "trying again... " + attempt);
				drawable = getDrawable(path);
			} else if(bitmap != null){
				cacheBytes(path, bytes);
				drawable = new BitmapDrawable(bitmap);
			}
		}
		return drawable;
	}
	
	/**
	 * Runs entirely on the calling thread, including any network read, and caches the bytes
	 * without decoding them first.
	 */
	public void synchronousPreload(String path){
		byte[] bytes = getBytes(path);
		cacheBytes(path, bytes);
	}
	
}
