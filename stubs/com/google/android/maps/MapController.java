// Stand-in for the maps add-on library's MapController: moves the centre of its MapView.
package com.google.android.maps;

/**
 * The library's MapController also zooms, through setZoom, zoomIn and zoomOut; this stub has none
 * of them.
 */
public class MapController {
    private final MapView mapView;

    MapController(MapView mapView) {
        this.mapView = mapView;
    }

    public void setCenter(GeoPoint point) {
        mapView.center = point;
        mapView.postInvalidate();
    }

    /** Moves at once; the stand-in does not animate. */
    public void animateTo(GeoPoint point) {
        setCenter(point);
    }
}
