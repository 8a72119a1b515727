/*
 * Holds the contribution list loaded at startup as a process-wide singleton, split into comment
 * and image objects by their "kind" field. Callers pick entries either at random or in turn per
 * installation. Both routes first filter by the integer "exhibit_fk", and the in-turn route keeps
 * a separate position for each installation id in commentIndices or imageIndices.
 */
package com.beldario.light.data;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContributionsData {
	
	private static final ContributionsData instance = new ContributionsData();
	
	private JSONArray json;
	private ArrayList<JSONObject> comments = new ArrayList<JSONObject>();
	private ArrayList<JSONObject> images = new ArrayList<JSONObject>();
	private HashMap<Integer, Integer> commentIndices = new HashMap<Integer, Integer>();
	private HashMap<Integer, Integer> imageIndices = new HashMap<Integer, Integer>();
	
	public static ContributionsData getInstance(){
		return instance;
	}
	
	private ContributionsData(){
	}
	
	public void setData(JSONArray data){
		this.json = data;
		// Entries are appended to the existing lists without clearing them, so each call adds to
		// what earlier calls stored; objects without a string kind, or with another kind, are
		// skipped.
		for(int i = 0; i < this.json.length(); i++) {
			try {
				JSONObject jo = this.json.getJSONObject(i);
				String kind =  jo.getString("kind");
				if(kind.equals("comment")){
					comments.add(jo);
				} else if(kind.equals("image")){
					images.add(jo);
				}
			} catch(JSONException e){
				
			}
		}
	}
	
	public ArrayList<JSONObject> getComments(){
		return comments;
	}
	
	public ArrayList<JSONObject> getImages(){
		return images;
	}
	
	public JSONObject getRandomCommentContribution(){
		// On an empty list Random.nextInt(0) throws IllegalArgumentException; the exhibit
		// overloads below return null instead.
		return comments.get(new Random().nextInt(comments.size()));
	}
	
	public JSONObject getRandomImageContribution(){
		return images.get(new Random().nextInt(images.size()));
	}
	
	public JSONObject getRandomCommentContribution(int exhibitId){
		ArrayList<JSONObject> filtered = getContributionsByInstallation(exhibitId, comments);
		int s = filtered.size();
		return s > 0 ? filtered.get(new Random().nextInt(s)) : null;
	}
	
	public JSONObject getRandomImageContribution(int exhibitId){
		ArrayList<JSONObject> filtered = getContributionsByInstallation(exhibitId, images);
		int s = filtered.size();
		return s > 0 ? filtered.get(new Random().nextInt(s)) : null;
	}
	
	public ArrayList<JSONObject> getContributionsByInstallation(int exhibitId, ArrayList<JSONObject> list){
	    // Filtering walks a copy of the list; entries whose exhibit_fk is missing or not an
	    // integer are left out.
	    ArrayList<JSONObject> newList = new ArrayList<JSONObject>(list);
		ArrayList<JSONObject> filtered = new ArrayList<JSONObject>();
		for(JSONObject jo : newList){
			try {
				int id = jo.getInt("exhibit_fk");
				if(id == exhibitId){
					filtered.add(jo);
				}
			} catch(JSONException je){
			}
		}
		return filtered;
	}
	
	public int getImageIndexByInstallation(int id){
		// An installation id seen for the first time starts at position 0.
		if(!imageIndices.containsKey(id)){
			imageIndices.put(id, 0);
		}
		return imageIndices.get(id);
	}
	
	public int getCommentIndexByInstallation(int id){
		if(!commentIndices.containsKey(id)){
			commentIndices.put(id, 0);
		}
		return commentIndices.get(id);
	}
	
	public JSONObject getNextImageContribution(int exhibitId){
		ArrayList<JSONObject> filtered = getContributionsByInstallation(exhibitId, images);
		int s = filtered.size();
		if(s > 0){
			int index = getImageIndexByInstallation(exhibitId);
			// Round robin with wrap-around: with 3 matching images and a stored position of 3,
			// index becomes 0, position 1 is stored and the first image is returned; a list that
			// has shrunk also wraps to 0.
			if(index >= s){
				index = 0;
			}
			imageIndices.put(exhibitId, index + 1); 
			return filtered.get(index);
		} else {
			return null;
		}
	}
	
	public JSONObject getNextCommentContribution(int exhibitId){
		ArrayList<JSONObject> filtered = getContributionsByInstallation(exhibitId, comments);
		int s = filtered.size();
		if(s > 0){
			int index = getCommentIndexByInstallation(exhibitId);
			if(index >= s){
				index = 0;
			}
			commentIndices.put(exhibitId, index + 1); 
			return filtered.get(index);
		} else {
			return null;
		}
	}
	
}
