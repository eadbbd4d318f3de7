// Stand-in for the maps add-on library's OverlayItem: a point with an optional marker; the title
// and snippet are taken and not shown.
package com.google.android.maps;

import android.graphics.drawable.Drawable;

public class OverlayItem {
    private final GeoPoint point;
    Drawable marker;

    /**
     * Title and snippet are dropped, so there is no getTitle or getSnippet as in the library's
     * OverlayItem.
     */
    public OverlayItem(GeoPoint point, String title, String snippet) {
        this.point = point;
    }

    public void setMarker(Drawable marker) {
        this.marker = marker;
    }

    public GeoPoint getPoint() {
        return point;
    }
}
