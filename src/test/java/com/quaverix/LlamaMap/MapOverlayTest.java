/*
 * Checks how the map's overlays handle touches and how they are drawn, using native graphics so
 * pixels can be read back from real rendering. Screen positions come from mapView's projection of
 * each point's GeoPoint. Touches are sent straight to mapView as MotionEvents. draw() renders the
 * whole map into a bitmap and is also used by LlamaMapActivityTest to compare map colours.
 */
package com.quaverix.LlamaMap;

import static com.quaverix.LlamaMap.LlamaMapActivityTest.intent;
import static com.quaverix.LlamaMap.LlamaMapActivityTest.location;
import static com.quaverix.LlamaMap.LlamaMapActivityTest.points;
import static com.quaverix.LlamaMap.LlamaMapActivityTest.start;
import static com.quaverix.LlamaMap.LlamaMapActivityTest.twoPointsAndOther;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.view.MotionEvent;

import com.google.android.maps.GeoPoint;
import com.quaverix.Llama.LlamaMapConstants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MapOverlayTest {

    static Point at(LlamaMapActivity activity, PointRadiusOverlay point) {
        // With null, the projection returns a new Point, which callers can offset freely.
        return activity.mapView.getProjection().toPixels(point._GeoPoint, null);
    }

    static void touch(LlamaMapActivity activity, int action, int x, int y) {
        // All events carry down and event time 0 and no meta state; only the action and position
        // vary.
        activity.mapView.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    static void tap(LlamaMapActivity activity, Point point) {
        touch(activity, MotionEvent.ACTION_DOWN, point.x, point.y);
        // Down and up at the same pixel, with no move between, make a tap.
        touch(activity, MotionEvent.ACTION_UP, point.x, point.y);
    }

    static void assertAt(GeoPoint expected, PointRadiusOverlay point) {
        assertEquals(expected.getLatitudeE6(), point._GeoPoint.getLatitudeE6());
        assertEquals(expected.getLongitudeE6(), point._GeoPoint.getLongitudeE6());
    }

    @Test
    public void tapSelectsAMarkerAndGreyedPointsIgnoreTouches() {
        LlamaMapActivity activity = start(twoPointsAndOther());
        List<PointRadiusOverlay> points = points(activity);
        // Index 2 is the second editable point, 250 m at 51.51, -0.11.
        tap(activity, at(activity, points.get(2)));
        assertSame(points.get(2), activity._SelectedItem);
        assertEquals("Within 250m of 51.5100, -0.1100", activity._TextView.getText().toString());

        // Tapping the greyed point changes neither the selection nor its flag.
        tap(activity, at(activity, points.get(0)));
        assertSame(points.get(2), activity._SelectedItem);
        assertTrue(!points.get(0)._Selected);
    }

    @Test
    public void dragMovesTheMarkersPointAndTheStatusFollows() {
        LlamaMapActivity activity = start(twoPointsAndOther());
        PointRadiusOverlay point = points(activity).get(2);
        Point from = at(activity, point);
        touch(activity, MotionEvent.ACTION_DOWN, from.x, from.y);
        // Drags 30 px right and 40 px down from the marker.
        touch(activity, MotionEvent.ACTION_MOVE, from.x + 30, from.y + 40);
        touch(activity, MotionEvent.ACTION_UP, from.x + 30, from.y + 40);
        // The point ends where the release pixel projects back, so it follows the finger exactly.
        assertAt(activity.mapView.getProjection().fromPixels(from.x + 30, from.y + 40), point);
        assertSame(point, activity._SelectedItem);
        assertEquals("Within 250m of " + Helpers.FormatLocation(point._Location), activity._TextView.getText().toString());
    }

    @Test
    public void longPressElsewhereMovesTheSelectedPointAndAShortOneDoesNot() throws InterruptedException {
        LlamaMapActivity activity = start(twoPointsAndOther());
        PointRadiusOverlay selected = activity._SelectedItem;
        GeoPoint before = selected._GeoPoint;
        Point spot = at(activity, selected);
        // Moves 50 px right and 60 px down from the marker, onto empty map.
        spot.offset(50, 60);
        // A quick tap on empty map must not move the selected point.
        tap(activity, spot);
        assertAt(before, selected);

        touch(activity, MotionEvent.ACTION_DOWN, spot.x, spot.y);
        // Holds the touch for over a second before release.
        Thread.sleep(1100);
        // A small drift of 3 px right and 2 px up still counts as the long press; the point jumps
        // to the release spot and keeps its 100 m radius.
        touch(activity, MotionEvent.ACTION_UP, spot.x + 3, spot.y - 2);
        assertAt(activity.mapView.getProjection().fromPixels(spot.x + 3, spot.y - 2), selected);
        assertEquals("Within 100m of " + Helpers.FormatLocation(selected._Location), activity._TextView.getText().toString());
    }

    static Bitmap draw(LlamaMapActivity activity) {
        // The bitmap matches mapView's laid-out size, so projected pixels index it directly.
        Bitmap bitmap = Bitmap.createBitmap(activity.mapView.getWidth(), activity.mapView.getHeight(), Bitmap.Config.ARGB_8888);
        activity.mapView.draw(new Canvas(bitmap));
        return bitmap;
    }

    @Test
    public void eachPointShowsItsCircleMarkerAndNameInItsStatesColours() {
        // Three points on latitude 51.5, 0.004° of longitude apart, so markers and circles do not
        // overlap. In overlay order they are the greyed "Home" point, the selected first point and
        // the unselected second point.
        Intent intent = intent(location(51.5, -0.1, 100), location(51.5, -0.104, 100));
        intent.putParcelableArrayListExtra(LlamaMapConstants.EXTRA_OTHER_LOCATIONS, new ArrayList<Location>(Arrays.asList(location(51.5, -0.096, 100))));
        intent.putStringArrayListExtra(LlamaMapConstants.EXTRA_OTHER_LOCATION_NAMES, new ArrayList<String>(Arrays.asList("Home")));
        LlamaMapActivity activity = start(intent);
        Bitmap bitmap = draw(activity);
        List<PointRadiusOverlay> points = points(activity);
        // greyed, selected (red) and unselected (blue): the marker at the point, the circle's fill
        // beside it
        int[][] markers = { { 128, 128, 128 }, { 220, 30, 30 }, { 40, 60, 220 } };
        // Checks the marker pixel exactly, then the fill 22 px to the right. The sign of red minus
        // blue must match the marker colour: 0 for grey, positive for red, negative for blue.
        // Green under 0xE0 shows the pixel is tinted and not near-white.
        for (int i = 0; i < 3; i++) {
            Point centre = at(activity, points.get(i));
            int marker = bitmap.getPixel(centre.x, centre.y);
            assertEquals(Color.rgb(markers[i][0], markers[i][1], markers[i][2]), marker);
            int fill = bitmap.getPixel(centre.x + 22, centre.y);
            assertEquals(Integer.signum(markers[i][0] - markers[i][2]), Integer.signum(Color.red(fill) - Color.blue(fill)));
            assertTrue(Color.green(fill) < 0xE0);
        }
        Point named = at(activity, points.get(0));
        boolean dark = false;
        // Searches a 40 by 17 px box from 18 to 35 px above the greyed point for a dark pixel, red
        // under 80, from the drawn name.
        for (int x = named.x - 20; x < named.x + 20; x++)
            for (int y = named.y - 35; y < named.y - 18; y++)
                dark |= Color.red(bitmap.getPixel(x, y)) < 80;
        assertTrue(dark);
    }

    @Test
    public void radiusDrawableDrawsItsCircleAndTargetAtTheProjectedPoint() {
        LlamaMapActivity activity = start(intent());
        // A 200 m radius near 0,0.
        Location location = location(0.0005, 0.0003, 200);
        Drawable target = activity.getResources().getDrawable(R.drawable.target);
        Bitmap bitmap = Bitmap.createBitmap(activity.mapView.getWidth(), activity.mapView.getHeight(), Bitmap.Config.ARGB_8888);
        // Draws the RadiusDrawable alone onto an empty bitmap, not through mapView, and uses the
        // map only for its projection.
        new RadiusDrawable(location, activity.mapView, target).draw(new Canvas(bitmap));

        Point centre = activity.mapView.getProjection().toPixels(Helpers.LocationToGeoPoint(location), null);
        // The target's bounds are centred on the projected point.
        assertEquals(centre.x, target.getBounds().centerX());
        assertEquals(centre.y, target.getBounds().centerY());
        assertEquals(Color.rgb(220, 30, 30), bitmap.getPixel(centre.x, centre.y));
        // 20 px out lies inside the translucent blue circle; 60 px out stays fully transparent, so
        // the 200 m circle is between 20 and 60 px wide in radius at this zoom.
        int fill = bitmap.getPixel(centre.x + 20, centre.y);
        assertTrue(Color.alpha(fill) > 0 && Color.blue(fill) > Color.red(fill));
        assertEquals(0, Color.alpha(bitmap.getPixel(centre.x + 60, centre.y)));
    }
}
