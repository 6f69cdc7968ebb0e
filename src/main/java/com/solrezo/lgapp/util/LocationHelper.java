/*
 * Reads, once in the constructor, the most recent last-known fix across the enabled location
 * providers, and exposes it through a presence check and two coordinate getters.
 */
package com.solrezo.lgapp.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;

import androidx.core.content.ContextCompat;

/**
 * The device's newest known position from any enabled provider, read when the helper is built.
 */
public class LocationHelper {
    private Location location;

    public LocationHelper(Context context) {
        // Returns with no location when neither fine nor coarse permission is granted; either one
        // alone is enough to go on.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        for (String provider : manager.getProviders(true)) {
            Location known = manager.getLastKnownLocation(provider);
            // Keeps the fix with the latest timestamp; a provider with no cached fix returns null
            // and is skipped.
            if (known != null && (location == null || known.getTime() > location.getTime())) {
                location = known;
            }
        }
    }

    public boolean canGetLocation() {
        return location != null;
    }

    public double getLatitude() {
        // Zero is also a real coordinate, so only canGetLocation tells an absent fix apart.
        return location == null ? 0.0 : location.getLatitude();
    }

    public double getLongitude() {
        return location == null ? 0.0 : location.getLongitude();
    }
}
