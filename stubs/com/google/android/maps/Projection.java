// Stand-in for the maps add-on library's Projection: Web Mercator arithmetic between points and
// the pixels of a MapView, from its centre, zoom level and size (no tiles).
package com.google.android.maps;

import android.graphics.Point;

/**
 * A concrete class here, where the library's Projection is an interface that also offers
 * metersToEquatorPixels.
 */
public class Projection {
    private final MapView mapView;

    Projection(MapView mapView) {
        this.mapView = mapView;
    }

    private double worldSize() {
        return 256.0 * (1 << mapView.zoomLevel);
    }

    private double worldX(int longitudeE6) {
        return (longitudeE6 / 1E6 + 180) / 360 * worldSize();
    }

    private double worldY(int latitudeE6) {
        double latitude = Math.toRadians(latitudeE6 / 1E6);
        return (1 - Math.log(Math.tan(latitude) + 1 / Math.cos(latitude)) / Math.PI) / 2 * worldSize();
    }

    public Point toPixels(GeoPoint point, Point out) {
        if (out == null)
            out = new Point();
        GeoPoint center = mapView.center;
        out.x = (int) Math.round(worldX(point.getLongitudeE6()) - worldX(center.getLongitudeE6()) + mapView.getWidth() / 2.0);
        out.y = (int) Math.round(worldY(point.getLatitudeE6()) - worldY(center.getLatitudeE6()) + mapView.getHeight() / 2.0);
        return out;
    }

    public GeoPoint fromPixels(int x, int y) {
        GeoPoint center = mapView.center;
        double worldX = x - mapView.getWidth() / 2.0 + worldX(center.getLongitudeE6());
        double worldY = y - mapView.getHeight() / 2.0 + worldY(center.getLatitudeE6());
        double longitude = worldX / worldSize() * 360 - 180;
        double latitude = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * worldY / worldSize()))));
        return new GeoPoint((int) Math.round(latitude * 1E6), (int) Math.round(longitude * 1E6));
    }
}
