/*
 * Converts between Location objects in degrees and GeoPoints in integer microdegrees, and formats
 * a Location as latitude and longitude text to four decimals.
 */
package com.quaverix.LlamaMap;

import android.location.Location;

import com.google.android.maps.GeoPoint;

import java.text.DecimalFormat;
import java.text.NumberFormat;

public class Helpers {
    /**
     * The pattern rounds to four places, so 51.12345678 prints as "51.1235".
     */
    static NumberFormat format = new DecimalFormat("0.0000");

    public static GeoPoint LocationToGeoPoint(Location location) {
        // Multiplying by 1E6 and casting truncates toward zero, so 51.5074129 becomes 51507412
        // microdegrees.
        return new GeoPoint(
                (int) (location.getLatitude() * 1E6),
                (int) (location.getLongitude() * 1E6)
        );
    }

    public static String FormatLocation(Location location) {
        return format.format(location.getLatitude()) + ", " + format.format(location.getLongitude());
    }

    public static Location GeoPointToLocation(GeoPoint geoPoint) {
        Location result = new Location("Llama");
        result.setLatitude(geoPoint.getLatitudeE6() / 1E6);
        result.setLongitude(geoPoint.getLongitudeE6() / 1E6);
        return result;
    }

    public static void UpdateLocationFromGeoPoint(GeoPoint geoPoint, Location location) {
        // Changes the caller's Location in place; 51507412 becomes 51.507412.
        location.setLatitude(geoPoint.getLatitudeE6() / 1E6);
        location.setLongitude(geoPoint.getLongitudeE6() / 1E6);
    }
}
