/*
 * Shows contributed photos for one installation in a square panel, moving to the next contribution
 * every INTERVAL milliseconds, with a Share action that opens the photo-contribution screen when
 * the device has a camera. onCreateView builds the views and loads the first contribution
 * directly. Every later image goes through handler: LOAD_NEW_IMAGE calls showImage, and
 * CLEANUP_OLD_IMAGES trims the cross-fade stack. showImage stacks a new image view on top, fades
 * it in once loaded, then schedules both cleanup and the next load, so the cycle keeps itself
 * going. onPause cancels both messages, onResume restarts the cycle, and the contribution field
 * carries the current item from one step to the next.
 */
package com.beldario.light.installations;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.beldario.light.ContributePhotoActivity;
import com.beldario.light.R;
import com.beldario.light.data.ContributionsData;
import com.beldario.light.data.DataSources;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.jalralio.utils.DisplayManager;
import com.jalralio.widgets.ExtendedImageView;

import org.json.JSONException;
import org.json.JSONObject;

public class ContributePhotoModuleFragment extends ModuleFragment {
	/**
	 * Stack of full-size image views. The newest is always the last child, drawn on top, so fading
	 * it in covers the older ones.
	 */
	private RelativeLayout crossFader;
	/**
	 * Contributor name shown along the bottom edge of the image square.
	 */
	private TextView label;
	/**
	 * Pixel size requested for both sides of fetched uploads, set in onCreateView to the larger
	 * screen dimension.
	 */
	private int displaySize = 0;
	
    private ImageLoader imageLoader = null;
		
	/**
	 * Contribution shown most recently, or null before the first fetch or when none was available.
	 * showImage compares its id with the next one's.
	 */
	private JSONObject contribution = null;
	
	// for displaying uploads
	private static final int INTERVAL = 10000;
	/**
	 * Message codes for handler. LOAD_NEW_IMAGE advances to the next contribution, and
	 * CLEANUP_OLD_IMAGES removes the views hidden under the newest.
	 */
	private static final int LOAD_NEW_IMAGE = 1;
	private static final int CLEANUP_OLD_IMAGES = 2;
	
	/**
	 * The no-argument Handler is bound to the looper of the thread that constructs the fragment,
	 * so its cases run there and make their view changes on that thread.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case LOAD_NEW_IMAGE:{
					showImage();
					break;
				} case CLEANUP_OLD_IMAGES:{
					// Removes from the bottom until only the newest view is left. For example,
					// with three stacked views index 0 is removed twice, and the last-added view
					// stays.
					while(crossFader.getChildCount()>1){
						crossFader.removeViewAt(0);
					}
					break;
				}
			}
		}
	};	
	
	private RelativeLayout pallet;
	
	/**
	 * Either camera feature is enough to enable contributing. Without one, a long toast explains
	 * why and nothing is launched.
	 */
	private View.OnClickListener sharePhoto = new View.OnClickListener() {
		public void onClick(View v) {
			Context context = getActivity();
			PackageManager pm = context.getPackageManager();
			boolean hasCamera = false;
			if (pm.hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT) ||
				pm.hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
				hasCamera = true;
			}
			if(!hasCamera){
				Toast.makeText(
					context.getApplicationContext(), 
					"We have detected that you don't have an available camera, and are unable to use this feature.", 
					Toast.LENGTH_LONG
				).show();
			} else {
				Intent intent = new Intent(context, ContributePhotoActivity.class);
				context.startActivity(intent);
			}
		}
	};
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Context context = getActivity();
    	
    	// Shared ImageLoader instance, configured below with a weak-reference memory cache so the
    	// garbage collector can reclaim cached bitmaps.
    	imageLoader = ImageLoader.getInstance();

    	// setup ImageLoader
    	ImageLoaderConfiguration imageLoaderConfig = new ImageLoaderConfiguration.Builder(context.getApplicationContext())
										    		   .memoryCache(new WeakMemoryCache())
										    		   .build();

    	imageLoader.init(imageLoaderConfig);   		
    	
    	// determine maximum dimension for square images
    	final DisplayManager dm = DisplayManager.getInstance(context);
    	int screenWidth = dm.getWidth();
    	int screenHeight = dm.getHeight();
    	// Uploads are fetched square at the larger screen side. For example, 1080 by 1920 gives
    	// 1920 by 1920, which is never smaller than the container, since the container is only
    	// screenWidth on each side.
    	displaySize = Math.max(screenWidth, screenHeight);
    	
    	// view to hold the fragment content
		RelativeLayout view = new RelativeLayout(context);
		
		// holds actual content
		RelativeLayout contributionContainer = new RelativeLayout(context);
		// Square content area, screenWidth on each side, holding the image stack and the name
		// label.
		view.addView(contributionContainer, new RelativeLayout.LayoutParams(screenWidth,screenWidth));
		
		crossFader = new RelativeLayout(context);
		contributionContainer.addView(crossFader, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
		
		label = new TextView(context);
		label.setPadding(10,5,10,5);
		// A semi-transparent black strip behind white text keeps the name readable over any photo.
		label.setBackgroundColor(0x88000000);
		label.setTextColor(0xFFFFFFFF);
		RelativeLayout.LayoutParams labelLayout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		labelLayout.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		contributionContainer.addView(label, labelLayout);
		
		InstallationModule.ActionWidget actionWidget = new InstallationModule.ActionWidget(context);
		actionWidget.setTitle("Share");
		actionWidget.setCaption("Contribute to our online gallery and share with your friends");
		actionWidget.setColor(installation.lightColor);
		actionWidget.setIconStates(R.drawable.button_share_normal,R.drawable.button_share_tapped);
		actionWidget.setAction(sharePhoto);
		// Added after the content container, so it is drawn above it. generateStandardLayout
		// right-aligns it at half width.
		view.addView(actionWidget, actionWidget.generateStandardLayout());
		
		// trigger initial image load
		contribution = ContributionsData.getInstance().getNextImageContribution(installation.installationID);
			
		// The first contribution is shown without a fade and its name is set straight away. When
		// none is available the panel stays empty until the load that onResume schedules tries
		// again.
		if(contribution != null) {	
			try {
				String contributorName = contribution.getString("contributor_name");
				label.setText(contributorName);
			} catch (JSONException e) {}
			
			try {
				String filename = contribution.getString("content");
				// Path of the upload scaled to displaySize on both sides, passed as the URI to the
				// image loader.
				final String imagePath = DataSources.getInstance().getSizedUpload(filename,displaySize,displaySize);
				final ExtendedImageView imageView = new ExtendedImageView(context);
				imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				crossFader.addView(imageView,new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
								
				try{
				    // On completion this first load only schedules the next one, with no fade
				    // because there is no older view to fade over.
				    imageLoader.displayImage(
				    	imagePath, 
				    	imageView,
				    	null,
				    	new ImageLoadingListener() {
							public void onLoadingStarted(String imageUri, View view) {}
				
				            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				                Log.d(
				                	ContributePhotoModuleFragment.class.getSimpleName(), 
				                	"imageLoader failed: "+ failReason.toString() + "::" + imagePath
				                );
				            }
	
							public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
								// A paused fragment queues nothing; onResume starts the cycle.
								if(!isResumed()) return;
								// Clearing before sending keeps at most one LOAD_NEW_IMAGE
								// pending, even though onResume also schedules one.
								if(handler.hasMessages(LOAD_NEW_IMAGE)) handler.removeMessages(LOAD_NEW_IMAGE);
							    handler.sendEmptyMessageDelayed(LOAD_NEW_IMAGE, INTERVAL);					    
							}
							
				            public void onLoadingCancelled(String imageUri, View view) {}
				        }
				    );
				
				} catch(Exception e) {
					Log.d(
						ContributePhotoModuleFragment.class.getSimpleName(), 
						"imageLoader failed: "+ e.toString() + "::" + imagePath
					);
				}
				
			} catch(JSONException e){
				Log.d(ContributePhotoModule.class.getSimpleName(),e.toString());
			}
		
		}
		
		return view;
	}

	/**
	 * Advances to the next contribution. If its id equals the one just shown, the method only
	 * reschedules. Otherwise it stacks a new view, loads the image into it, and leaves it to the
	 * fade-in callback to keep the cycle going. When getNextImageContribution returns null,
	 * nothing is scheduled here.
	 */
	private void showImage(){
		Integer lastContributionID = null;
		Integer nextContributionID = null;
		
		if(contribution!=null){
			try {
				// A missing or non-numeric id leaves lastContributionID null, which turns off the
				// repeat check below.
				lastContributionID = contribution.getInt("id");
			} catch (JSONException e1) {}
		}
		
		contribution = ContributionsData.getInstance().getNextImageContribution(installation.installationID);
		
		if(contribution != null) {
			try {
				nextContributionID = contribution.getInt("id");
			} catch (JSONException e1) {}
			
			// Both ids must be present and equal. For example, if a single contribution comes back
			// twice, the ids are 7 and 7, so the current view is kept and only the next load is
			// queued.
			if(nextContributionID!=null && lastContributionID!=null && nextContributionID.equals(lastContributionID)){
				// just one upload, so skip processing
			    if(handler.hasMessages(LOAD_NEW_IMAGE)) handler.removeMessages(LOAD_NEW_IMAGE);
			    handler.sendEmptyMessageDelayed(LOAD_NEW_IMAGE, INTERVAL);
			} else {
				try {
					String filename = contribution.getString("content");
					final String imagePath = DataSources.getInstance().getSizedUpload(filename,displaySize,displaySize);
					
					if(imagePath != null) {						
						final ExtendedImageView imageView = new ExtendedImageView(getActivity());
						imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
						crossFader.addView(imageView,new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
						
						if(imageLoader!=null) {							
							try {
								DisplayImageOptions options = new DisplayImageOptions.Builder()
										    .build();								
																
							    imageLoader.displayImage(
							    	imagePath, 
							    	imageView,
							    	options, 
							    	new ImageLoadingListener() {
										public void onLoadingStarted(String imageUri, View view) {}
							
							            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
							                Log.d(
							                	ContributePhotoModuleFragment.class.getSimpleName(), 
							                	"imageLoader failed: "+ failReason.toString() + "::" + imagePath
							                );
							            }

										public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

											try {
												// A missing name clears the label, so the previous
												// contributor's name does not stay on the new photo.
												String contributorName = contribution.getString("contributor_name");
												label.setText(contributorName);
											} catch (JSONException e) { label.setText(""); }
											
											// 500 ms fade from transparent to opaque over the
											// views beneath. The older views stay in place until
											// cleanup.
											AlphaAnimation fadeIn = new AlphaAnimation(0.0f , 1.0f );
											fadeIn.setDuration(500);
											fadeIn.setAnimationListener(new Animation.AnimationListener() {
												public void onAnimationStart(Animation animation) {}
												public void onAnimationRepeat(Animation animation) {}
												public void onAnimationEnd(Animation animation) {
													// A paused fragment queues nothing; onResume
													// starts the cycle again.
													if(!isResumed()) return;
													// remove old views
													if(handler.hasMessages(CLEANUP_OLD_IMAGES)) 
														handler.removeMessages(CLEANUP_OLD_IMAGES);
													// Cleanup waits a further 500 ms after the fade
													// ends, then keeps only the newest view. The next
													// load comes INTERVAL after the fade ends, not after
													// the previous load started.
													handler.sendEmptyMessageDelayed(CLEANUP_OLD_IMAGES, 500);
													// load new image
												    if(handler.hasMessages(LOAD_NEW_IMAGE)) 
												    	handler.removeMessages(LOAD_NEW_IMAGE);
												    handler.sendEmptyMessageDelayed(LOAD_NEW_IMAGE, INTERVAL);
												}
											});
											imageView.startAnimation(fadeIn);
										}

							            public void onLoadingCancelled(String imageUri, View view) {}
							        }
							    );
							
							} catch(Exception e) {
								Log.d(
									ContributePhotoModuleFragment.class.getSimpleName(), 
									"imageLoader failed: "+ e.toString() + "::" + imagePath
								);
							}
						}
					}
				} catch(JSONException e){
					Log.d(ContributePhotoModule.class.getSimpleName(),e.toString());
				}
			}
		}
	}
	
	
	/**
	 * Cancels both pending messages, so nothing is loaded or removed while the fragment is paused.
	 */
	@Override
	public void onPause(){
	    super.onPause();
	    
	    // remove pending image loads
	    if(handler.hasMessages(LOAD_NEW_IMAGE)) handler.removeMessages(LOAD_NEW_IMAGE);
	    // remove any pending cleanup as well
	    if(handler.hasMessages(CLEANUP_OLD_IMAGES)) handler.removeMessages(CLEANUP_OLD_IMAGES);
	}
	
	/**
	 * Restarts the cycle: clears any queued messages, then waits a full INTERVAL before advancing,
	 * leaving the current image on screen.
	 */
	@Override
	public void onResume() {
	    super.onResume();
	    if(handler.hasMessages(CLEANUP_OLD_IMAGES)) handler.removeMessages(CLEANUP_OLD_IMAGES);
	    if(handler.hasMessages(LOAD_NEW_IMAGE)) handler.removeMessages(LOAD_NEW_IMAGE);
	    // schedule the next image load
	    handler.sendEmptyMessageDelayed(LOAD_NEW_IMAGE, INTERVAL);
	}
	
}
