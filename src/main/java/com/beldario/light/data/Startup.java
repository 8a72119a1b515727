/*
 * Loads the app's data on a background thread and reports completion on the thread that created
 * the singleton. load starts startupRunnable, which resets InstallationsData, fills it from the
 * bundled data/installations.json, fills the About Light entry from data/about.json, then hands
 * the contributions feed read through DataCache to ContributionsData. Each stage catches and logs
 * its own failures, so later stages still run and the completion listener is still posted,
 * possibly with partial data.
 */
package com.beldario.light.data;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.beldario.light.installations.Installation;
import com.jalralio.utils.DataCache;
import com.jalralio.utils.FileManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Startup {
	
	public interface CompleteListener {
		public void onComplete();
	};
	
	private static Startup instance = null;
	private DataCache dc;
	private FileManager fm;
	
	/**
	 * new Handler() binds to the Looper of the thread that first calls getInstance, so that thread
	 * must have a Looper, such as the main thread; completeRunnable runs there.
	 */
	private Handler handler = new Handler();
	
	private CompleteListener listener = null;

	public static Startup getInstance(Context context){
		if(instance == null){
			instance = new Startup(context);
		}
		return instance;
	}

	private Startup(Context context){
		dc =  DataCache.getInstance(context);
		fm = FileManager.getInstance(context);
	}
	
	public void setOnCompleteListener(CompleteListener listener){
		this.listener = listener;
	}
	
	public void load(){
      	new Thread(startupRunnable).start();
	}
		
	private Runnable completeRunnable = new Runnable() {
		
		public void run() {
			// The listener is read when the post runs, so one set after load but before completion
			// is still called; with none set, completion is silent.
			if(listener != null){
				listener.onComplete();
			}
		}
	
	};
	
	private Runnable startupRunnable = new Runnable() {
		
		public void run() {
			
			//////////////////////////
			// getting installations
			//////////////////////////
			
			DataSources ds = DataSources.getInstance();
			
			InstallationsData installationsData = InstallationsData.getInstance();

			// Clearing first means a repeated load does not duplicate installations.
			installationsData.reset();
			
			try {
				
				// get installations from asset file
			    
				String installationJSONString = fm.readAssetFile("data/installations.json"); 
				
				try {
					
					JSONArray ja = new JSONArray(installationJSONString);
					
					if (ja != null) {
						
						for(int i = 0; i < ja.length(); i++){
							
							try {
								JSONObject jo = ja.getJSONObject(i);
								if(jo != null){
									Installation installation = new Installation();
									installation.extract(jo);
									InstallationsData.getInstance().addInstallation(installation);
								}
							} catch (JSONException e) {
								Log.d(Startup.class.getSimpleName(), "installation json parse error:" + e.toString());
							}
							
						}
						
					}
					
				} catch (JSONException e) {
					Log.d(Startup.class.getSimpleName(), "installations json parse error:" + e.toString());
				} 
				
			}catch(Exception e) {
				Log.d(Startup.class.getSimpleName(), "Failed to fetch installations JSON");
			}
			
			try {
				
				// get about light
				String aboutLightJSONString = fm.readAssetFile("data/about.json");
				
				try {
					JSONObject jo = new JSONObject(aboutLightJSONString);
					if(jo != null){
						InstallationsData.getInstance().getAboutLightInstallation().extract(jo);
						// After extract, the id is set to -2 regardless of what about.json held.
						InstallationsData.getInstance().getAboutLightInstallation().installationID = -2;
					}
				} catch (JSONException e) {
					Log.d(Startup.class.getSimpleName(), e.toString());
				} 
				
			} catch(Exception e) {
				Log.d(Startup.class.getSimpleName(), "Failed to fetch About Light JSON");
			}
			
			//////////////////////////
			// getting contributions
			//////////////////////////
			
			String contributionsJSONPath = ds.getContributionsJSON();

			try {
				// The feed URL goes through DataCache rather than FileManager, unlike the two
				// asset files above.
				String contributionsJSONString = dc.getFile(contributionsJSONPath);
				Log.d(Startup.class.getSimpleName(), "getting contributions");
				try {
					JSONArray ja = new JSONArray(contributionsJSONString);
					if(ja != null){
						ContributionsData.getInstance().setData(ja);
					}
				} catch(JSONException e){
					Log.d(Startup.class.getSimpleName(), e.toString());
				}
			} catch(Exception e){
				Log.d(Startup.class.getSimpleName(), "Failed to fetch contributions JSON");
			}

			handler.post(completeRunnable);
		
		}

	};
	
}
