/*
 * Fragment that feeds device locations into the shared GPSManager. On create it seeds the manager
 * with the last known GPS fix, or else the network fix. It then registers one listener with both
 * providers, which writes each new fix to the manager. Updates are removed on pause and requested
 * again on resume.
 */
package com.jalralio.gps;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.jalralio.utils.GPSManager;

public class GPSActivity extends Fragment {

	private GPSManager manager;
	private LocationManager locationManager;

	private static final int INTERVAL = 10000;

	@Override
	public void onCreate( Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );
		this.manager = GPSManager.getInstance();
		// getActivity is used inside onCreate, so this fragment must already be attached to an
		// activity here.
		this.locationManager = (LocationManager) getActivity().getSystemService( Context.LOCATION_SERVICE );
		Location lastKnown = this.locationManager.getLastKnownLocation( LocationManager.GPS_PROVIDER );
		if( lastKnown == null ) {
			// Falls back to the network provider's cached fix; when neither provider has one, null
			// is still passed to setLocation.
			lastKnown = this.locationManager.getLastKnownLocation( LocationManager.NETWORK_PROVIDER );
		}
		this.manager.setLocation( lastKnown );
		this.establishProviderUpdates();
	}

	/**
	 * Each provider is requested in its own try, so an exception from one, such as a missing
	 * provider, does not stop the other from registering. Updates come at most every 10000 ms,
	 * with a minimum distance of 0.
	 */
	private void establishProviderUpdates() {
		try {
			this.locationManager.requestLocationUpdates( LocationManager.NETWORK_PROVIDER, INTERVAL, 0, this.locationListener );
		} catch( Exception e ) {
			// NO-OP
		}
		try {
			this.locationManager.requestLocationUpdates( LocationManager.GPS_PROVIDER, INTERVAL, 0, this.locationListener );
		} catch( Exception e ) {
			// NO-OP
		}
	}

	/**
	 * Stops all updates for the shared listener from both providers while the fragment is paused.
	 */
	public void onPause() {
		super.onPause();
		this.locationManager.removeUpdates( this.locationListener );
	}

	public void onResume() {
		super.onResume();
		this.establishProviderUpdates();
	}

	private LocationListener locationListener = new LocationListener() {

		@Override
		public void onLocationChanged( Location location ) {
			// Whichever provider reports last overwrites the manager's location; fixes are not
			// compared for accuracy.
			manager.setLocation( location );
		}

		@Override
		public void onProviderDisabled( String provider ) {
			// NO-OP
		}

		@Override
		public void onProviderEnabled( String provider ) {
			// NO-OP
		}

		@Override
		public void onStatusChanged( String provider, int status, Bundle extras ) {
			// NO-OP
		}

	};

}
