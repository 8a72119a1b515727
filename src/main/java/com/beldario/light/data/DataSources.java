/*
 * Builds the server addresses the app uses from one base URL, covering sharing links, info pages,
 * JSON feeds, upload services and resized-image paths, and also names photo files for
 * contributions. It is a stateless singleton: apart from getImageFileName, each getter only
 * concatenates strings onto BASE_URL.
 */
package com.beldario.light.data;

import com.beldario.light.installations.Installation;

import java.util.Random;

public class DataSources {
	
	// const
	public static final String IMAGE_FILE_NAME = "longwood-gardens-user-contributed-photo.jpg";
	// The light.base_url setting points it at another service, such as a local one.
	private static final String BASE_URL = System.getProperty("light.base_url", "https://app.site.example/");
	private static final String SEPARATOR = "/";
	
	// singleton
	private static final DataSources instance = new DataSources();
	
	public static DataSources getInstance(){
		return instance;
	}
	
	private DataSources(){
	}
	
	public String getImageFileName(){
		Random r = new Random();
		long time = System.currentTimeMillis();
		int random = r.nextInt(Integer.MAX_VALUE);
		// Joins the current time in milliseconds and a non-negative random int, e.g. time 1000 and
		// random 42 give example-user-contributed-photo-1000-42.jpg.
		return "example-user-contributed-photo-" + time + "-" + random + ".jpg";
	}
	
	// sharing URLs
	
	public String getInstallationSharingLink(Installation i){
		// Spaces become hyphens and letters become lower case, so "Field of Light" yields BASE_URL
		// + light/installations/field-of-light.
		String s = i.installationName.replace(" ", "-");
		s = s.toLowerCase();
		return BASE_URL + "light/installations/" + s;
	}
	
	public String getSubmissionSharingLink(int id){
		return BASE_URL + "light/contribution/" + id;
	}
	
	// info pages
	
	public String getInfoSectionStartPage(){
		return BASE_URL + "webviews/index.php";
	}
	
	public String getInfoSectionRemoteURL(String url){
		return BASE_URL + "webviews/" + url;
	}
	
	public String getPrivacyURL(){
		return BASE_URL + "webviews/privacy.php";
	}
	
	// json urls
	
	public String getAboutLightJSON(){
		return BASE_URL + "assets/js/json/about.json";
	}
	
	public String getInstallationsJSON(){
		return BASE_URL + "assets/js/json/installations.json";
	}
	
	public String getContributePhotoService(){
		return BASE_URL + "contributions/upload_photo";
	}
	
	public String getContributeCommentService(){
		return BASE_URL + "contributions/upload_comment";
	}
	
	// contribution data
	
	public String getContributionsJSON(){
		// An empty kind leaves the URL ending in contributions/json/, the feed that Startup reads.
		return getContributionsJSON("");
	}
	
	public String getContributionsJSON(String kind){
		return BASE_URL + "contributions/json/" + kind;
	}
	
	// media
	
	public String getAssetURL(String path){
		// A null path gives null, rather than a URL ending in the text "null" that string
		// concatenation would produce.
		if(path == null){
			return null;
		} else {
			return BASE_URL + "assets" + SEPARATOR + "installations" + SEPARATOR + path;
		}
	}
	
	private String getSizedImage(String path, Integer width, Integer height, String section){
		
		StringBuilder s = new StringBuilder();
		s.append(BASE_URL);
		s.append("imagemagick");
		s.append(SEPARATOR);
		s.append(section);
		s.append(SEPARATOR);
		
		// Either dimension may be null and is then left out around the x, e.g. path a.jpg, width
		// 200, no height and section assets give BASE_URL + imagemagick/assets/200x/a.jpg.
		if(width != null){
			s.append(Integer.toString(width));
		}
		
		s.append("x");
		
		if(height != null){
			s.append(Integer.toString(height));
		}
		
		s.append(SEPARATOR);
		s.append(path);
		
		return s.toString();
	}
	
	public String getSizedAsset(String path, Integer width, Integer height){
		return getSizedImage(path, width, height, "assets");
	}
	
	public String getSizedUpload(String path, Integer width, Integer height){
		return getSizedImage(path, width, height, "uploads");
	}
	
}
