/*
 * Merges the network and GPS location providers into one listener. Each provider has its own
 * ProviderListener, which passes fixes on tagged with whether they came from GPS and keeps its own
 * availability flag. Overall availability is the OR of the two flags. The outer listener hears
 * whenever that overall state or the GPS flag changes. StartTracking registers the listeners;
 * StopTracking removes both and clears both flags.
 */
package com.quaverix;

import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;

/**
 * Follows both the GPS and the network provider, hands on each fix saying whether it came from
 * GPS, and tells when a location becomes available (accurately or approximately) or is lost.
 */
public class GpsNetworkProvider {

    public interface CombinedLocationListener {
        void LocationChanged(boolean gps, Location location);

        void LocationAvailabilityChanged(boolean newAvailability, boolean gpsAvailable);
    }

    final LocationManager _LocationManager;
    final CombinedLocationListener _Listener;
    final ProviderListener _GpsListener = new ProviderListener(true);
    final ProviderListener _NetworkListener = new ProviderListener(false);

    public GpsNetworkProvider(LocationManager locationManager, CombinedLocationListener listener) {
        _LocationManager = locationManager;
        _Listener = listener;
    }

    /**
     * Listens to the network provider, and to GPS as well when useGps is set, at most once every
     * minTimeMs milliseconds.
     */
    public void StartTracking(boolean useGps, int minTimeMs) {
        Log.i(Constants.TAG, "Tracking started, GPS " + useGps);
        // A minimum distance of 0 means updates are limited by time alone.
        _LocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, minTimeMs, 0, _NetworkListener);
        if (useGps)
            _LocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, minTimeMs, 0, _GpsListener);
    }

    /** Availability starts afresh at the next StartTracking. */
    public void StopTracking() {
        _LocationManager.removeUpdates(_GpsListener);
        _LocationManager.removeUpdates(_NetworkListener);
        // The flags are cleared directly rather than through SetAvailable, so stopping sends no
        // availability callback.
        _GpsListener._Available = false;
        _NetworkListener._Available = false;
    }

    class ProviderListener implements LocationListener {
        final boolean _Gps;
        boolean _Available;

        ProviderListener(boolean gps) {
            _Gps = gps;
        }

        void SetAvailable(boolean available) {
            // Snapshots overall and GPS availability before changing this flag, so only real
            // transitions are reported. Example: with only the network available, a first GPS fix
            // leaves overall true but turns GPS on, giving (true, true). Disabling GPS then gives
            // (true, false), and disabling the network after that gives (false, false).
            boolean wasAvailable = _GpsListener._Available || _NetworkListener._Available;
            boolean wasGps = _GpsListener._Available;
            _Available = available;
            boolean isAvailable = _GpsListener._Available || _NetworkListener._Available;
            if (isAvailable != wasAvailable || _GpsListener._Available != wasGps)
                _Listener.LocationAvailabilityChanged(isAvailable, _GpsListener._Available);
        }

        public void onLocationChanged(Location location) {
            // The fix marks its provider available before it is passed on, so the availability
            // callback arrives ahead of the fix itself.
            SetAvailable(true);
            _Listener.LocationChanged(_Gps, location);
        }

        public void onProviderDisabled(String provider) {
            SetAvailable(false);
        }

        public void onProviderEnabled(String provider) {
        }

        public void onStatusChanged(String provider, int status, Bundle extras) {
        }
    }
}
