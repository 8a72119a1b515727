/*
 * Shows the garden as a tiled, zoomable map with one thumbnail marker per installation plus dining
 * and shop markers, and routes taps on them to callouts and then to detail or info screens.
 * onCreate builds the view tree, registers the geographic bounds and zoom levels, calls
 * initialize, and only then adds markers. The click listeners held in fields all work through the
 * shared mapView and geolocator. View ids carry installation IDs, and view tags carry coordinates
 * or the marker a callout replaced; the listeners find their data that way. A bottom control strip
 * offers a temporary current-location indicator and a link to the conservatory map.
 */
package com.beldario.light;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.beldario.light.data.InstallationsData;
import com.beldario.light.installations.Installation;
import com.beldario.light.views.ContentView;
import com.beldario.light.views.ExpandedCallout;
import com.beldario.light.views.LongwoodButton;
import com.beldario.light.views.MapOverlay;
import com.beldario.light.views.ServiceCallout;
import com.jalralio.geom.Coordinate;
import com.jalralio.geom.Geolocator;
import com.jalralio.geom.Point;
import com.jalralio.gps.GPSActivity;
import com.jalralio.map.MapView;
import com.jalralio.utils.BitmapProvider;
import com.jalralio.utils.FontProvider;
import com.jalralio.utils.GPSManager;
import com.jalralio.utils.GoogleAnalyticsSessionManager;
import com.jalralio.widgets.DelayedTask;
import com.jalralio.widgets.TouchLayout.GestureListener;

public class MapActivity extends FragmentActivity {
	
	private MapView mapView;
	/**
	 * Converts latitude and longitude to map pixels within the bounding box set in onCreate, and
	 * rejects device locations outside it.
	 */
	private Geolocator geolocator;

	/**
	 * Kept as fields so the gesture listener can make them visible again after a callout has
	 * hidden them.
	 */
	private ImageView diningMarker;
	private ImageView gardenShopMarker;
	
	/**
	 * Closes the map and returns to whichever activity launched it.
	 */
	private OnClickListener showList = new OnClickListener() {
		@Override
		public void onClick(View button) {
			finish();
		}
	};
	
	/**
	 * Marker ids equal installation IDs, so the tapped view's id finds the installation. The
	 * callout gets the same id so that showInstallation can read it back.
	 */
	private OnClickListener showCallout = new OnClickListener() {
		public void onClick (View button) {
			Context context = button.getContext();
			int id = button.getId();
			InstallationsData installationsData = InstallationsData.getInstance();
			Installation installation = installationsData.getByID(id);
			mapView.slideToAndCenter(installation.coordinate);
			ExpandedCallout callout = new ExpandedCallout(context);
			callout.populate(installation);
			callout.setId(installation.installationID);
			callout.setOnClickListener(showInstallation);
			mapView.addCallout(callout, installation.coordinate);
			callout.transitionIn();
		}
	};
	
	/**
	 * The detail screen is started with no extras. The chosen installation is handed over only
	 * through the shared InstallationsData singleton, so setActiveInstallationById must run before
	 * startActivity.
	 */
	private OnClickListener showInstallation = new OnClickListener() {
		@Override
		public void onClick(View view) {
			int id = view.getId();
			InstallationsData installations = InstallationsData.getInstance();
			installations.setActiveInstallationById(id);
			Intent intent = new Intent(MapActivity.this, InstallationDetailActivity.class);
			startActivity(intent);
		}
	};
	
	private OnClickListener showConservatoryMap = new OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(MapActivity.this, ConservatoryMapActivity.class);
			startActivity(intent);			
		}
	};
	
	/**
	 * Shows a marker at the device position for a while. The button is disabled and greyed first
	 * so repeated taps can't stack indicators. Each branch either re-enables it at once or leaves
	 * that to the fade-out.
	 */
	private OnClickListener showLocationIndicator = new OnClickListener() {
		@Override
		public void onClick(View view) {
			final ImageView locationButton = (ImageView)view;
			locationButton.setClickable(false);
			locationButton.setImageResource(R.drawable.ic_locator_disabled);
			Context context = getApplicationContext();
			final BitmapFactory.Options options = new BitmapFactory.Options();
			// Decodes only the image's dimensions into options.outHeight, without allocating a
			// bitmap; the height is used below to offset the anchor.
			options.inJustDecodeBounds = true;
	        BitmapFactory.decodeResource(getResources(), R.drawable.location_indicator, options);
			final ImageView locationIndicator = new ImageView(context);
			locationIndicator.setImageResource(R.drawable.location_indicator);
			// get current  location
			Coordinate current = new Coordinate();
			// A null location, meaning no fix is available, leads to the second toast.
			Location location = GPSManager.getInstance().getLocation();
			if (location != null){
				current.lat = location.getLatitude();
				current.lng = location.getLongitude();
				// A position outside the registered bounding box can't be placed on the map, so it
				// gets the first toast instead.
				if(geolocator.contains(current)) {
					Point p = geolocator.getPoint(current);
					// Moves the anchor down by half the indicator's height, so that at full zoom
					// the indicator's centre sits on the position. For example, a 40 px tall
					// image adds 20 to y. The map scales the point to the current zoom.
					p.y += (int)(options.outHeight / 2F);
					mapView.addMarker(locationIndicator, p);
					mapView.slideToAndCenter(p);
					// Deferred through DelayedTask with 60000; until this runs, the indicator
					// stays on the map and the button stays disabled.
					new DelayedTask(new Runnable() {
						@Override
						public void run() {
							// Fades from full to 10% opacity over 500 ms. Fill-after holds the
							// faded state until the end listener removes the marker and restores
							// the button.
							AlphaAnimation anim = new AlphaAnimation(1, .1F);
							anim.setDuration(500);
							anim.setFillAfter(true);
							anim.setAnimationListener(new AnimationListener() {
								@Override
								public void onAnimationEnd(Animation animation) {
									mapView.removeMarker(locationIndicator);
									locationButton.setClickable(true);
									locationButton.setImageResource(R.drawable.ic_locator);
								}
								@Override
								public void onAnimationRepeat(Animation animation) {}
								@Override
								public void onAnimationStart(Animation animation) {}
							});
							locationIndicator.startAnimation(anim);
						}
					}, 60000);
				} else {
					Toast.makeText(MapActivity.this, "Sorry, it appears that your location is outside the property.", Toast.LENGTH_LONG).show();
					locationButton.setClickable(true);
					locationButton.setImageResource(R.drawable.ic_locator);
				}
			} else {
				Toast.makeText(MapActivity.this, "Sorry, we're unable to get your current location.", Toast.LENGTH_LONG).show();				
				locationButton.setClickable(true);
				locationButton.setImageResource(R.drawable.ic_locator);
			}
			// Logged on every tap, whether or not a location was shown.
			GoogleAnalyticsTracker tracker = GoogleAnalyticsTracker.getInstance();
			tracker.trackPageView("/android/garden-map/show-location");
		}
	};

	/**
	 * The dining marker's tag holds its Coordinate. The marker is hidden while its callout shows,
	 * and the callout's tag keeps a reference to the marker so gotoDining can restore it.
	 */
	private OnClickListener showDiningCallout = new OnClickListener() {		
		@Override
		public void onClick(View v) {
			Context context = v.getContext();
			v.setVisibility(View.GONE);
			Coordinate coordinate = (Coordinate)v.getTag();
			mapView.slideToAndCenter(coordinate);
			ServiceCallout callout = new ServiceCallout(context);
			callout.setTag(v);
			callout.setText("Dining");
			callout.setOnClickListener(gotoDining);
			mapView.addCallout(callout, coordinate);
			callout.transitionIn();
		}
	};

	/**
	 * Same flow as the dining callout, for the shop marker, with gotoGardenShop as the callout's
	 * action.
	 */
	private OnClickListener showGardenShopCallout = new OnClickListener() {		
		@Override
		public void onClick(View v) {
			Context context = v.getContext();
			v.setVisibility(View.GONE);
			Coordinate coordinate = (Coordinate)v.getTag();
			mapView.slideToAndCenter(coordinate);
			ServiceCallout callout = new ServiceCallout(context);
			callout.setTag(v);
			callout.setText("GardenShop");
			callout.setOnClickListener(gotoGardenShop);
			mapView.addCallout(callout, coordinate);
			callout.transitionIn();
		}
	};

	/**
	 * Hides the callout, makes the marker stored in its tag visible again, then opens the info
	 * screen with the dining page name as the "page" extra.
	 */
	private OnClickListener gotoDining = new OnClickListener() {		
		@Override
		public void onClick(View v) {
			v.setVisibility(View.GONE);
			((View)v.getTag()).setVisibility(View.VISIBLE);
			Intent intent = new Intent(MapActivity.this, GardenInfoActivity.class);
			intent.putExtra("page", "diningoptions.html");
			startActivity(intent);
		}
	};

	/**
	 * Same as gotoDining, but passes the shop page name.
	 */
	private OnClickListener gotoGardenShop = new OnClickListener() {		
		@Override
		public void onClick(View v) {
			v.setVisibility(View.GONE);
			((View)v.getTag()).setVisibility(View.VISIBLE);
			Intent intent = new Intent(MapActivity.this, GardenInfoActivity.class);
			intent.putExtra("page", "gardenshop.html");
			startActivity(intent);
		}
	};

	/**
	 * Only finger-down reacts: any touch on the map makes both service markers visible again, and
	 * every other gesture is ignored.
	 */
	private GestureListener gestureListener = new GestureListener(){
		@Override
		public void onZoomComplete(float zoom) { }
		@Override
		public void onTap(Point p) { }
		@Override
		public void onScrollChanged(Point p) { }
		@Override
		public void onScaleChanged(float scale) { }
		@Override
		public void onFling(Point p1, Point p2) { }
		@Override
		public void onFingerDown(Point p) {
			diningMarker.setVisibility(View.VISIBLE);
			gardenShopMarker.setVisibility(View.VISIBLE);
		}
		@Override
		public void onDrag(Point p) { }
		@Override
		public void onDoubleTap(Point p) { }
	};

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // ContentView supplies the titled header; the map and the controls live in a
        // RelativeLayout set as its content.
        ContentView contentView = new ContentView(this);
        contentView.setTitle("Garden Map");
        setContentView(contentView);

        LongwoodButton listButton = new LongwoodButton(this);
        listButton.setText("List");
        listButton.setOnClickListener(showList);
        contentView.getHeader().addControl(listButton, RelativeLayout.ALIGN_PARENT_LEFT);
        
        RelativeLayout frame = new RelativeLayout(this);
        contentView.setContentView(frame);

        mapView = new MapView(this);
        RelativeLayout.LayoutParams mapViewParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        frame.addView(mapView, mapViewParams);

    	// North-west and south-east corners of the mapped area. They are registered on the map
    	// before any marker is placed by coordinate.
    	Coordinate topLeft = new Coordinate(39.8784, -75.6826);
		Coordinate bottomRight = new Coordinate(39.8671, -75.6659);
		geolocator = new Geolocator();
		geolocator.setCoordinates(topLeft, bottomRight);
    	mapView.registerGeolocator(geolocator);
        
    	// Zoom levels are registered from largest to smallest, and all before initialize(). Each
    	// halves the size of the one before, e.g. 5520x4912 to 2760x2456. %col%
    	// and %row% are filled with tile indices.
    	mapView.addZoomLevel(5520, 4912, "maps/tiles/garden/1000-%col%_%row%.jpg", "maps/downsamples/longwood-ds.jpg");
    	mapView.addZoomLevel(2760, 2456, "maps/tiles/garden/500-%col%_%row%.jpg", "maps/downsamples/longwood-ds.jpg");
    	mapView.addZoomLevel(1380, 1228, "maps/tiles/garden/250-%col%_%row%.jpg", "maps/downsamples/longwood-ds.jpg");
    	mapView.addZoomLevel(690, 614, "maps/tiles/garden/125-%col%_%row%.jpg", "maps/downsamples/longwood-ds.jpg");
    	
        // Runs after every zoom level is added and before any marker is placed.
        mapView.initialize();
        
        BitmapProvider bitmapProvider = BitmapProvider.getInstance(this);

		InstallationsData installations = InstallationsData.getInstance();
		// Sorted order fixes the order in which markers are added. Each marker's id is its
		// installation ID, which showCallout reads back.
		for (Installation installation : installations.getAllSorted()) {
			ImageView marker = new ImageView(this);
			marker.setId(installation.installationID);
			marker.setBackgroundResource(R.drawable.map_callout);
			Bitmap bitmap = bitmapProvider.getBitmap("installations/installation-marker-collapsed-" + installation.installationID + "-2x.jpg");
			// Shrinks the 2x asset to 70% with filtering on; for example, 200x100 becomes 140x70.
			bitmap = Bitmap.createScaledBitmap(bitmap, (int)(bitmap.getWidth() * .7), (int)(bitmap.getHeight() * .7), true);
			marker.setImageBitmap(bitmap);
			marker.setOnClickListener(showCallout);
			mapView.addMarker(marker, installation.coordinate);
		}
		
		Coordinate diningCoordinate = new Coordinate(39.873456431694, -75.67661058063835);
		diningMarker = new ImageView(this);
		// The tag carries the coordinate that showDiningCallout centres on and anchors the callout
		// to.
		diningMarker.setTag(diningCoordinate);
		diningMarker.setBackgroundResource(R.drawable.service_callout);
		diningMarker.setImageResource(R.drawable.ic_food);
		diningMarker.setOnClickListener(showDiningCallout);
		mapView.addMarker(diningMarker, diningCoordinate);

		Coordinate shopCoordinate = new Coordinate(39.87129878517408, -75.67521607985549);
		gardenShopMarker = new ImageView(this);
		gardenShopMarker.setTag(shopCoordinate);
		gardenShopMarker.setBackgroundResource(R.drawable.service_callout);
		gardenShopMarker.setImageResource(R.drawable.ic_shop);
		gardenShopMarker.setOnClickListener(showGardenShopCallout);
		mapView.addMarker(gardenShopMarker, shopCoordinate);

		mapView.setOnGestureListener(gestureListener);
        
        // once the map is ready, set the initial zoom and center
        mapView.addOnReadyListener(new Runnable() {
        	public void run() {
        		mapView.setZoom(0.6F);
        		Coordinate coordinate = new Coordinate(39.873, -75.670);
        		mapView.centerTo(coordinate);
        	}
        });
        
        // Added after the map, so the strip draws over it, pinned to the bottom edge at its own
        // wrapped height.
        MapControls controls = new MapControls(this);
        RelativeLayout.LayoutParams controlsParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        controlsParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        frame.addView(controls, controlsParams);

    	// launch the gps fragment; a recreated screen has it restored already
        GPSActivity gpsFragment = new GPSActivity();
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(gpsFragment, "gps").commit();
        }

        // increment the Google Analytics session count
		GoogleAnalyticsSessionManager sessionManager = GoogleAnalyticsSessionManager.getInstance(getApplication());
		// Paired with the decrement in onDestroy.
		sessionManager.incrementActivityCount();
    }
    
    @Override
    public void onResume() {
    	super.onResume();
		GoogleAnalyticsTracker tracker = GoogleAnalyticsTracker.getInstance();
		// Runs each time the screen returns to the foreground, so coming back from a detail screen
		// counts as another view.
		tracker.trackPageView("/android/garden-map/");
    }

	@Override
	protected void onDestroy(){
		super.onDestroy();
		// google analytics dispatch		
		GoogleAnalyticsTracker tracker = GoogleAnalyticsTracker.getInstance();
		// Sends queued tracking events before the session count is decremented.
		tracker.dispatch();
		// google analytics decrement session count
		GoogleAnalyticsSessionManager sessionManager = GoogleAnalyticsSessionManager.getInstance();
		sessionManager.decrementActivityCount();
	}
    
    /**
     * Bottom control strip laid out with LinearLayout params. The locator keeps its natural width,
     * and the accessible-paths legend and the conservatory-map button, at weight 0.5 each, split
     * the remaining width equally.
     */
    private class MapControls extends MapOverlay {
    
		public MapControls(Context context) {
			super(context);
			setGravity(Gravity.CENTER);
	        FontProvider fontProvider = FontProvider.getInstance(context);
			ImageView locator = new ImageView(context);
			locator.setBackgroundResource(R.drawable.bg_locator);
			locator.setImageResource(R.drawable.ic_locator);
			locator.setOnClickListener(showLocationIndicator);
			addView(locator, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			LinearLayout accessiblePaths = new LinearLayout(context);
			accessiblePaths.setGravity(Gravity.CENTER);
			accessiblePaths.setOrientation(LinearLayout.HORIZONTAL);
			addView(accessiblePaths, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0.5F));
			TextView pathsLabel = new TextView(context);
			pathsLabel.setTextSize(12);
			pathsLabel.setTextColor(0xFF959595);
			pathsLabel.setTypeface(fontProvider.getFont("sans-regular"));
			pathsLabel.setText("Accessible paths ");
			accessiblePaths.addView(pathsLabel);
			ImageView pathsIcons = new ImageView(context);
			pathsIcons.setImageResource(R.drawable.ic_dot_yellow);
			accessiblePaths.addView(pathsIcons);
			TextView conservatoryMapButton = new TextView(context);
			conservatoryMapButton.setGravity(Gravity.CENTER);
			conservatoryMapButton.setBackgroundResource(R.drawable.bg_map_button);
			conservatoryMapButton.setTextColor(0xFFFFFFFF);
			conservatoryMapButton.setTextSize(14);
			conservatoryMapButton.setTypeface(fontProvider.getFont("sans-regular"));
			conservatoryMapButton.setText("Conservatory Map");
			conservatoryMapButton.setOnClickListener(showConservatoryMap);
			addView(conservatoryMapButton, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0.5F));
		}
    	
    }
    
}
