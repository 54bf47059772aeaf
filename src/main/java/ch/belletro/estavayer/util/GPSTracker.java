/*
 * The constructor registers this listener for updates every 60 s or 10 m, trying the GPS provider
 * and then the network provider, and seeds location with that provider's last known fix.
 * onLocationChanged then replaces location with each new fix until stopUsingGPS unregisters the
 * listener.
 */
package ch.belletro.estavayer.util;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

/**
 * GPSTracker
 *
 * Gives the device position from the last known location of the GPS or network provider, and
 * keeps it up to date until stopUsingGPS.
 */
public class GPSTracker implements LocationListener {

    private LocationManager locationManager;
    private Location location;

    public GPSTracker(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        try {
            for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
                // The network provider is tried only when GPS gave no last known fix, so both
                // providers can end up registered and feeding this listener.
                if (location == null && locationManager.isProviderEnabled(provider)) {
                    locationManager.requestLocationUpdates(provider, 60000, 10, this);
                    location = locationManager.getLastKnownLocation(provider);
                }
            }
        } catch (SecurityException e) {
            // Location permission refused: no position.
            e.printStackTrace();
        }
    }

    public boolean canGetLocation() {
        return location != null;
    }

    /**
     * location is null whenever canGetLocation is false, and then this throws a
     * NullPointerException, so callers check canGetLocation first.
     */
    public double getLatitude() {
        return location.getLatitude();
    }

    public double getLongitude() {
        return location.getLongitude();
    }

    public void stopUsingGPS() {
        locationManager.removeUpdates(this);
    }

    @Override
    public void onLocationChanged(Location newLocation) {
        location = newLocation;
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
