// Stand-in for the maps add-on library's MapView, whose map server can't be had: a plain
// background (another colour in satellite mode) with its overlays drawn over it.
package com.google.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ZoomButtonsController;

import java.util.ArrayList;
import java.util.List;

public class MapView extends View {
    private final List<Overlay> overlays = new ArrayList<Overlay>();
    private final MapController controller = new MapController(this);
    private final Projection projection = new Projection(this);
    private ZoomButtonsController zoomButtons;
    private boolean builtInZoomControls;
    private boolean satellite;
    GeoPoint center = new GeoPoint(0, 0);
    int zoomLevel = 15;

    /** The API key is taken and not checked: the stand-in asks no server for tiles. */
    public MapView(Context context, String apiKey) {
        super(context);
    }

    public List<Overlay> getOverlays() {
        return overlays;
    }

    public MapController getController() {
        return controller;
    }

    public GeoPoint getMapCenter() {
        return center;
    }

    public Projection getProjection() {
        return projection;
    }

    public void setSatellite(boolean satellite) {
        this.satellite = satellite;
        invalidate();
    }

    /** Built-in zoom controls show the zoom buttons whenever the map is touched. */
    public void setBuiltInZoomControls(boolean on) {
        builtInZoomControls = on;
    }

    public ZoomButtonsController getZoomButtonsController() {
        if (zoomButtons == null) {
            zoomButtons = new ZoomButtonsController(this);
            zoomButtons.setOnZoomListener(new ZoomButtonsController.OnZoomListener() {
                public void onZoom(boolean zoomIn) {
                    zoomLevel = Math.max(1, Math.min(21, zoomLevel + (zoomIn ? 1 : -1)));
                    invalidate();
                }

                public void onVisibilityChanged(boolean visible) {
                }
            });
        }
        return zoomButtons;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Each overlay is drawn once with shadow false, unlike the library's MapView, which calls
        // every overlay first with shadow true and then again with false.
        canvas.drawColor(satellite ? 0xFF2E4A2E : 0xFFE0E0E0);
        for (Overlay overlay : overlays)
            overlay.draw(canvas, this, false);
    }

    /** The last overlay added gets the event first, until one takes it. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (builtInZoomControls)
            getZoomButtonsController().setVisible(true);
        for (int i = overlays.size() - 1; i >= 0; i--)
            if (overlays.get(i).onTouchEvent(event, this))
                return true;
        // Dragging does not pan the map here, whereas the library's MapView scrolls the map on a
        // drag.
        return super.onTouchEvent(event);
    }
}
