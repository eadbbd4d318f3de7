/*
 * Drives LlamaMapActivity through Robolectric with intents carrying editable locations, optional
 * named other locations, a title and a read-only flag. It checks the buttons, overlays, selection,
 * status text, slider, menus, toasts, saved map mode and location updates. Overlays are read back
 * from mapView in order: the greyed other points come first, then the editable ones, so index 0 is
 * "Home" and index 1 is the first editable point. The helpers here are also used by
 * MapOverlayTest.
 */
package com.quaverix.LlamaMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.Overlay;
import com.quaverix.Llama.LlamaMapConstants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LlamaMapActivityTest {

    /**
     * The accuracy is the radius the map shows for the point; 100 appears as "Within 100m".
     */
    static Location location(double latitude, double longitude, float accuracy) {
        Location location = new Location("test");
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAccuracy(accuracy);
        return location;
    }

    static Intent intent(Location... locations) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LlamaMapActivity.class);
        // Locations travel as a parcelable ArrayList under EXTRA_LOCATIONS, in the order given.
        intent.putParcelableArrayListExtra(LlamaMapConstants.EXTRA_LOCATIONS, new ArrayList<Location>(Arrays.asList(locations)));
        return intent;
    }

    /** Two editable points and one named other point, as a caller sends them. */
    static Intent twoPointsAndOther() {
        // Accuracies 100 and 250 become the two editable radii; the other point carries its own
        // 300 but is greyed.
        Intent intent = intent(location(51.5, -0.1, 100), location(51.51, -0.11, 250));
        intent.putParcelableArrayListExtra(LlamaMapConstants.EXTRA_OTHER_LOCATIONS, new ArrayList<Location>(Arrays.asList(location(51.49, -0.09, 300))));
        intent.putStringArrayListExtra(LlamaMapConstants.EXTRA_OTHER_LOCATION_NAMES, new ArrayList<String>(Arrays.asList("Home")));
        return intent;
    }

    static LlamaMapActivity start(Intent intent) {
        // setup takes the activity through create, start and resume, so views, menus and location
        // listeners are ready.
        return Robolectric.buildActivity(LlamaMapActivity.class, intent).setup().get();
    }

    static List<PointRadiusOverlay> points(LlamaMapActivity activity) {
        List<PointRadiusOverlay> points = new ArrayList<PointRadiusOverlay>();
        // Keeps only the point overlays, in map order, leaving out others such as the
        // current-location marker.
        for (Overlay overlay : activity.mapView.getOverlays())
            if (overlay instanceof PointRadiusOverlay)
                points.add((PointRadiusOverlay) overlay);
        return points;
    }

    static void assertCentredOn(LlamaMapActivity activity, PointRadiusOverlay point) {
        GeoPoint centre = activity.mapView.getMapCenter();
        // Compares whole microdegrees, so the centre must match the point exactly.
        assertEquals(point._GeoPoint.getLatitudeE6(), centre.getLatitudeE6());
        assertEquals(point._GeoPoint.getLongitudeE6(), centre.getLongitudeE6());
    }

    @Test
    public void launcherOpensEditableMapAndLogsTheResult() {
        // The launcher activity starts the map for a result; its intent is taken from the shadow
        // and started here by hand.
        Activity launcher = Robolectric.buildActivity(LlamaMapIntentTest.class).setup().get();
        Intent sent = shadowOf(launcher).getNextStartedActivityForResult().intent;
        LlamaMapActivity map = start(sent);
        // An editable screen with no points shows Save, hides the second button and shows the
        // no-points text.
        assertEquals("Save", map._Button1.getText().toString());
        assertEquals(View.GONE, map._Button2.getVisibility());
        assertEquals("This area has no points defined on the map", map._TextView.getText().toString());
        assertNotNull(map._SeekBar);

        // Adds a point at the map centre, which here is 0,0, with the 400 m radius that the result
        // log shows.
        shadowOf(map).clickMenuItem(Constants.MENU_ADD);
        map._Button1.performClick();
        // Feeds the map's result back to the launcher, which logs the result code and each
        // returned area.
        shadowOf(launcher).receiveResult(sent, shadowOf(map).getResultCode(), shadowOf(map).getResultIntent());
        List<String> logged = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(Constants.TAG))
            logged.add(item.msg);
        assertTrue(logged.contains("Result code was " + Activity.RESULT_OK));
        assertTrue(logged.contains("within 400.0 of 0.0,0.0"));

        ((ViewGroup) launcher.findViewById(android.R.id.content)).getChildAt(0).performClick();
        // Clicking the launcher's first content view starts the map again.
        assertNotNull(shadowOf(launcher).getNextStartedActivityForResult());
    }

    @Test
    public void screenOpensFromTheCallersExtras() {
        Intent intent = twoPointsAndOther();
        intent.putExtra(LlamaMapConstants.EXTRA_TITLE, "Pick the park");
        LlamaMapActivity activity = start(intent);
        assertEquals("Pick the park", activity.getTitle().toString());
        assertEquals("OK", activity._Button1.getText().toString());
        assertEquals("Cancel", activity._Button2.getText().toString());
        assertEquals(View.VISIBLE, activity._Button2.getVisibility());
        List<PointRadiusOverlay> points = points(activity);
        // Index 0 is the other point: greyed, not editable, and named "Home" because one name
        // pairs with one location.
        assertTrue(points.get(0)._Disabled);
        assertEquals("Home", points.get(0)._Name);
        // The first editable point starts selected and centred.
        assertSame(points.get(1), activity._SelectedItem);
        assertCentredOn(activity, points.get(1));
        // The status shows the radius in whole metres and the coordinates to four decimals.
        assertEquals("Within 100m of 51.5000, -0.1000", activity._TextView.getText().toString());
    }

    @Test
    public void otherNamesAreDroppedWhenTheListsDoNotPair() {
        Intent intent = twoPointsAndOther();
        // Two names for one other location do not pair, so the point is left unnamed.
        intent.putStringArrayListExtra(LlamaMapConstants.EXTRA_OTHER_LOCATION_NAMES, new ArrayList<String>(Arrays.asList("Home", "Work")));
        assertNull(points(start(intent)).get(0)._Name);
    }

    @Test
    public void saveReturnsTheEditablePointsInOrder() {
        LlamaMapActivity activity = start(twoPointsAndOther());
        activity._Button1.performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // Only the editable points come back, in the order sent, with their radii as accuracy.
        ArrayList<Location> result = shadowOf(activity).getResultIntent().getParcelableArrayListExtra(LlamaMapConstants.EXTRA_LOCATIONS);
        assertEquals(2, result.size());
        assertEquals(51.5, result.get(0).getLatitude(), 1e-6);
        assertEquals(250f, result.get(1).getAccuracy(), 0f);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void readOnlySaveAndCancelReturnCanceled() {
        Intent intent = twoPointsAndOther();
        intent.putExtra(LlamaMapConstants.EXTRA_READ_ONLY, true);
        // Runs once per button on the same intent, each with a new activity, since a click
        // finishes it.
        for (int button = 0; button < 2; button++) {
            LlamaMapActivity activity = start(intent);
            // A read-only screen has no slider.
            assertNull(activity._SeekBar);
            (button == 0 ? activity._Button1 : activity._Button2).performClick();
            assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
            // No result intent at all, not an empty one.
            assertNull(shadowOf(activity).getResultIntent());
        }
    }

    @Test
    public void sliderSetsTheSelectedRadiusAndFollowsTheSelection() {
        LlamaMapActivity activity = start(twoPointsAndOther());
        ViewGroup layout = (ViewGroup) activity.findViewById(R.id.linearLayout1);
        // Reaches the real SeekBar as the first child of the view that follows _TextView in
        // linearLayout1.
        SeekBar seekBar = (SeekBar) ((ViewGroup) layout.getChildAt(layout.indexOfChild(activity._TextView) + 1)).getChildAt(0);
        // Progress is the radius minus 10: the 100 m radius gives 90, and a maximum of 1990 gives
        // radii from 10 to 2000 m.
        assertEquals(90, seekBar.getProgress());
        assertEquals(1990, seekBar.getMax());
        // Down, move and up at half the bar's width put the progress near the middle, about 995,
        // so well over 500 m.
        for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP })
            seekBar.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, seekBar.getWidth() / 2f, 5, 0));
        // Converts the progress back to metres with the same offset of 10.
        float radius = seekBar.getProgress() + 10;
        assertTrue(radius > 500);
        assertEquals(radius, activity._SelectedItem._Location.getAccuracy(), 0f);
        assertEquals("Within " + (int) radius + "m of 51.5000, -0.1000", activity._TextView.getText().toString());

        // Selecting the 250 m point moves the bar to 240 and leaves that point's radius alone; the
        // earlier drag changed only the first point.
        shadowOf(activity).clickMenuItem(Constants.MENU_NEXT);
        assertEquals(240, seekBar.getProgress());
        assertEquals(250f, activity._SelectedItem._Location.getAccuracy(), 0f);
    }

    @Test
    public void nextAndPreviousCycleThroughTheEditablePoints() {
        LlamaMapActivity activity = start(twoPointsAndOther());
        List<PointRadiusOverlay> points = points(activity);
        // Next goes from the first editable point to the second, then wraps back. The greyed point
        // at index 0 is never selected.
        shadowOf(activity).clickMenuItem(Constants.MENU_NEXT);
        assertSame(points.get(2), activity._SelectedItem);
        assertCentredOn(activity, points.get(2));
        shadowOf(activity).clickMenuItem(Constants.MENU_NEXT);
        assertSame(points.get(1), activity._SelectedItem);
        shadowOf(activity).clickMenuItem(Constants.MENU_PREVIOUS);
        assertSame(points.get(2), activity._SelectedItem);
        assertCentredOn(activity, points.get(2));
        // Only the current point has its selected flag set.
        assertTrue(points.get(2)._Selected && !points.get(1)._Selected);
    }

    @Test
    public void addPutsASelectedPointAtTheCentreAndRemoveSelectsANeighbour() {
        LlamaMapActivity activity = start(twoPointsAndOther());
        // 40000000 and 2000000 microdegrees are 40° and 2°, the place where the new point should
        // appear.
        activity.mapView.getController().setCenter(new GeoPoint(40000000, 2000000));
        shadowOf(activity).clickMenuItem(Constants.MENU_ADD);
        PointRadiusOverlay added = activity._SelectedItem;
        // The added point goes after the existing overlays and becomes selected with a 400 m
        // radius.
        assertEquals(3, points(activity).indexOf(added));
        assertEquals("Within 400m of 40.0000, 2.0000", activity._TextView.getText().toString());

        // Removing the last point selects the one now at the end, index 2.
        shadowOf(activity).clickMenuItem(Constants.MENU_REMOVE);
        List<PointRadiusOverlay> points = points(activity);
        assertEquals(3, points.size());
        assertTrue(!points.contains(added));
        assertSame(points.get(2), activity._SelectedItem);
        assertCentredOn(activity, points.get(2));

        // Previous selects the first editable point; removing it selects the point that followed
        // it, the one remaining editable point.
        shadowOf(activity).clickMenuItem(Constants.MENU_PREVIOUS);
        shadowOf(activity).clickMenuItem(Constants.MENU_REMOVE);
        assertSame(points.get(2), activity._SelectedItem);
    }

    @Test
    public void goToMenusCentreTheMapOrSayWhyNot() {
        // No locations: nothing is selected and no fix has arrived, so both centring menus answer
        // with a toast.
        LlamaMapActivity empty = start(intent());
        shadowOf(empty).clickMenuItem(Constants.MENU_CENTRE_SELECTED_LOCATION);
        assertEquals("Please select an area first", ShadowToast.getTextOfLatestToast());
        shadowOf(empty).clickMenuItem(Constants.MENU_CENTRE_CURRENT_LOCATION);
        assertEquals("Your current location hasn't been determined yet", ShadowToast.getTextOfLatestToast());

        LlamaMapActivity activity = start(twoPointsAndOther());
        // Moves the centre away first, so the centring is visible in the result.
        activity.mapView.getController().setCenter(new GeoPoint(0, 0));
        shadowOf(activity).clickMenuItem(Constants.MENU_CENTRE_SELECTED_LOCATION);
        assertCentredOn(activity, activity._SelectedItem);
        LocationManager manager = (LocationManager) activity.getSystemService(Activity.LOCATION_SERVICE);
        // A network fix at 48.85 becomes the current location; centring on it gives 48850000
        // microdegrees.
        deliver(manager, LocationManager.NETWORK_PROVIDER, location(48.85, 2.35, 20));
        shadowOf(activity).clickMenuItem(Constants.MENU_CENTRE_CURRENT_LOCATION);
        assertEquals(48850000, activity.mapView.getMapCenter().getLatitudeE6());
    }

    @Test
    public void helpTextDependsOnTheMode() {
        LlamaMapActivity editable = start(intent());
        shadowOf(editable).clickMenuItem(Constants.MENU_HELP);
        String editableHelp = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
        // Editable mode explains the slider, and read-only mode says it is read-only.
        assertTrue(editableHelp.contains("The slider lets you set the radius"));

        Intent intent = intent();
        intent.putExtra(LlamaMapConstants.EXTRA_READ_ONLY, true);
        LlamaMapActivity readOnly = start(intent);
        shadowOf(readOnly).clickMenuItem(Constants.MENU_HELP);
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("read-only mode"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void satelliteToggleIsSavedAndShownAtTheNextStart() {
        LlamaMapActivity activity = start(intent());
        // The pixel at 0,0 is taken as the map's colour in the current mode.
        int before = mapColour(activity);
        int mode = LlamaMapSettings.MapMode.GetValue(activity);
        shadowOf(activity).clickMenuItem(Constants.MENU_TOGGLE_SATELLITE_MODE);
        // The toggle stores 1 - mode in the default preferences under the key "CachedIntSetting".
        assertEquals(1 - mode, PreferenceManager.getDefaultSharedPreferences(activity).getInt("CachedIntSetting", -1));
        int after = mapColour(activity);
        assertNotEquals(before, after);
        // A new activity reads the saved mode and draws the same colour.
        assertEquals(after, mapColour(start(intent())));
    }

    static int mapColour(LlamaMapActivity activity) {
        return MapOverlayTest.draw(activity).getPixel(0, 0);
    }

    /** Delivers a fix from the provider, or disables it when location is null. */
    static void deliver(LocationManager manager, String provider, Location location) {
        if (location == null)
            shadowOf(manager).setProviderEnabled(provider, false);
        else
            shadowOf(manager).simulateLocation(provider, location);
        // Runs the listener callbacks posted to the main looper before the caller asserts.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void locationFixesShowTheMarkerAndToastsWhileVisible() {
        ActivityController<LlamaMapActivity> controller = Robolectric.buildActivity(LlamaMapActivity.class, intent()).setup();
        LlamaMapActivity activity = controller.get();
        LocationManager manager = (LocationManager) activity.getSystemService(Activity.LOCATION_SERVICE);
        // Enables the network provider so that its fix is delivered.
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        // A 500 m network fix counts as approximate.
        deliver(manager, LocationManager.NETWORK_PROVIDER, location(48.85, 2.35, 500));
        assertEquals("Your approximate location has been found", ShadowToast.getTextOfLatestToast());
        SimpleOverlay marker = activity._CurrentLocation;
        assertTrue(activity.mapView.getOverlays().contains(marker));

        deliver(manager, LocationManager.GPS_PROVIDER, location(48.86, 2.36, 5));
        assertEquals("Your location has been found accurately", ShadowToast.getTextOfLatestToast());
        // The GPS fix moves the same marker rather than adding a new one.
        assertSame(marker, activity._CurrentLocation);
        assertEquals(48860000, marker._GeoPoint.getLatitudeE6());

        // Losing GPS while the network is still available falls back to approximate.
        deliver(manager, LocationManager.GPS_PROVIDER, null);
        assertEquals("Your approximate location has been found", ShadowToast.getTextOfLatestToast());
        // Losing the network as well leaves no location.
        deliver(manager, LocationManager.NETWORK_PROVIDER, null);
        assertEquals("Your current location can no longer be determined", ShadowToast.getTextOfLatestToast());

        // Two update listeners are registered while the activity is resumed; pausing removes them
        // all.
        assertEquals(2, shadowOf(manager).getLocationUpdateListeners().size());
        controller.pause();
        assertTrue(shadowOf(manager).getLocationUpdateListeners().isEmpty());
    }
}
