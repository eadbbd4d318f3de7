/*
 * Hosts a map screen where the caller's locations appear as draggable point-and-radius markers,
 * and returns the edited set as the activity result. onCreate reads the launch intent, builds the
 * map and controls, and starts tracking the current location through a GpsNetworkProvider whose
 * callbacks move a separate marker. initLocations then adds greyed, fixed markers for the other
 * locations before the editable ones. The listener changeListener keeps _SelectedItem, the radius
 * slider and the status text in step; the menu commands and the buttons all use it. Tracking stops
 * in onPause and starts again in onResume.
 */
package com.quaverix.LlamaMap;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.quaverix.GpsNetworkProvider;
import com.quaverix.Llama.LlamaMapConstants;
import com.quaverix.SeekBarDialogView;

import java.util.ArrayList;
import java.util.List;

public class LlamaMapActivity extends MapActivity {

	/**
	 * Radius bounds in metres for the slider; the slider's progress is offset by RADIUS_MIN when
	 * applied.
	 */
	final int RADIUS_MIN = 10;
	final int RADIUS_MAX = 2000;
	/**
	 * Starting radius, in metres, for a marker added from the menu; it is stored as the location's
	 * accuracy.
	 */
	private static final float DEFAULT_ACCURACY = 400;

			
	MapView mapView; 
	
	/**
	 * Marker the slider and text view act on; null when no editable marker exists.
	 */
	PointRadiusOverlay _SelectedItem;
	
	Drawable _TargetDrawable;
	Drawable _TargetSelectedDrawable;
	Drawable _TargetDisabledDrawable;
	ArrayList<Location> _Locations;
	ArrayList<Location> _OtherLocations;
	ArrayList<String> _OtherLocationNames;
	
	boolean _ReadOnly;
	
	int _SelectedPositionIndex;

	
	SimpleOverlay _CurrentLocation;
	GpsNetworkProvider _LocationProvider;
	TextView _TextView;
	Button _Button1;
	Button _Button2;
	SeekBarDialogView _SeekBar;
	LocationManager _LocationManager;
	
	
	/** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logging.Init(this);
        setContentView(R.layout.llamap);      
        
        RelativeLayout container = findViewById(R.id.mapContainer);
        
        // Choose the maps key: the debug key is used only on the device whose ID matches the derived value
        String API_KEY = null;
        String androidID = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);        
        // An absent ID becomes empty so the hashCode and equals calls below cannot throw.
        if (androidID == null) androidID = "";
        Log.i(Constants.TAG, "Android ID is " + androidID + " " + androidID.hashCode());
      
        API_KEY = "YOUR_RELEASE_MAPS_API_KEY";
		
		String deviceID = "xxxxxxxxxxxxx";
		int bigHash = androidID.hashCode();
		// deviceID is appended so that s is always long enough for charAt(8), even when the hash
		// prints as one digit.
		String s = Integer.toString(bigHash) + deviceID;
		StringBuilder sb = new StringBuilder();
		sb.append(s.charAt(5)).append("dd").append(s.charAt(7)).append("1").append("e").append(s.charAt(1)).append("dc").append(s.charAt(5)).append(s.charAt(6)).append(s.charAt(8)).append("7").append(s.charAt(6)).append("b1");
		String devid = sb.toString();
		boolean isDev = androidID.equals(devid);
		if (isDev)
			API_KEY = "YOUR_DEBUG_MAPS_API_KEY";
		
        mapView = new MapView(this, API_KEY); 

        mapView.setClickable(true);
        mapView.setBuiltInZoomControls(true);
        // Zoom buttons are kept on screen instead of fading out after a touch.
        mapView.getZoomButtonsController().setAutoDismissed(false);
        mapView.getZoomButtonsController().setVisible(true);
        // Starts in the map mode saved by the satellite toggle in the menu.
        mapView.setSatellite(LlamaMapSettings.MapMode.GetValue(this).intValue() == LlamaMapSettings.MAPMODE_SATELLITE);
        container.addView(mapView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
        
        _TargetDrawable = getResources().getDrawable(R.drawable.targetunselected);
        _TargetSelectedDrawable = getResources().getDrawable(R.drawable.target);
        _TargetDisabledDrawable = getResources().getDrawable(R.drawable.targetgreyed);
        
        _TextView=findViewById(R.id.textView);
        _Button1 = findViewById(R.id.button1);
        _Button2 = findViewById(R.id.button2);
        LinearLayout linearLayout = findViewById(R.id.linearLayout1);
        
        Intent intent = getIntent();       
        // Read-only mode has no slider, fixed markers, and makes the first button return
        // RESULT_CANCELED.
        _ReadOnly = intent.getBooleanExtra(LlamaMapConstants.EXTRA_READ_ONLY, false);
       
        if (!_ReadOnly)
        {      	
	        _SeekBar = new SeekBarDialogView(0, RADIUS_MIN, RADIUS_MAX, null, null, null);
	        View seekbarView = _SeekBar.createSeekBarDialogView(this);
	        // Places the slider directly below the status text.
	        linearLayout.addView(seekbarView, linearLayout.indexOfChild(_TextView) + 1); 
	        _SeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

	        	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
	        		
		            // Only user drags resize the marker; the value set from OnItemTap is ignored
		            // here. Progress 0 gives a 10 m radius and the top of the range gives 2000 m.
		            if (fromUser && _SelectedItem != null) {
		                _SelectedItem.UpdateRadius(progress + RADIUS_MIN);
		            	mapView.postInvalidate();
		            }
		        }

	        	public void onStartTrackingTouch(SeekBar seekBar) {
		        }

	        	public void onStopTrackingTouch(SeekBar seekBar) {
		        }
	        });
        }
        String title = intent.getStringExtra(LlamaMapConstants.EXTRA_TITLE);
        String button1Text = intent.getStringExtra(LlamaMapConstants.EXTRA_BUTTON1_TEXT);
        String button2Text = intent.getStringExtra(LlamaMapConstants.EXTRA_BUTTON2_TEXT);
        
        _Locations = intent.getParcelableArrayListExtra(LlamaMapConstants.EXTRA_LOCATIONS);
        if (_Locations == null)
        	_Locations = new ArrayList<Location>();
        _OtherLocations = intent.getParcelableArrayListExtra(LlamaMapConstants.EXTRA_OTHER_LOCATIONS);
        // Names are optional and are matched to the other locations by index in initLocations.
        _OtherLocationNames = intent.getStringArrayListExtra(LlamaMapConstants.EXTRA_OTHER_LOCATION_NAMES);
        
        _Button1.setText(button1Text != null ? button1Text : "OK");
        _Button2.setText(button2Text != null ? button2Text : "Cancel");
        
        if (title != null)
        	setTitle(title);
        
        // A null label keeps the default "Cancel", but an empty label hides the second button
        // completely.
        if (button2Text != null && button2Text.equals(""))
        	_Button2.setVisibility(View.GONE);
        
        _Button1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				doFinishSuccess();
			}
        	
        });
        _Button2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				setResult(RESULT_CANCELED, null);
				finish();
			}        	
        });
        
        _LocationProvider = new GpsNetworkProvider(
    			(LocationManager)getSystemService(Context.LOCATION_SERVICE), 
    			new GpsNetworkProvider.CombinedLocationListener(){
	    			public void LocationChanged(boolean gps, Location location) {
	    				CurrentLocationChanged(location);
	    			}
	    			public void LocationAvailabilityChanged(boolean newAvailability, boolean gpsAvailable) {
	    				UpdateLocationStatus(newAvailability, gpsAvailable);
	    			}
    			});
        
        initLocations();
        
        UpdateTextView();
    }
    
    /**
     * Reports GPS availability changes as toasts, telling a precise fix apart from an approximate
     * one.
     */
    void UpdateLocationStatus(boolean newStatus, boolean withGps)
	{	
		if (newStatus)
		{
			if (withGps)
	        	Toast.makeText(this, "Your location has been found accurately", Toast.LENGTH_SHORT).show();
			else
				Toast.makeText(this, "Your approximate location has been found", Toast.LENGTH_SHORT).show();
		} else
			Toast.makeText(this, "Your current location can no longer be determined", Toast.LENGTH_SHORT).show();
	}
    
    /**
     * The current-location marker is created on the first fix and moved on later fixes, so only
     * one is ever added to the overlays.
     */
    void CurrentLocationChanged(Location location)
    {
    	if (_CurrentLocation == null)
    	{
    		_CurrentLocation = new SimpleOverlay(location, getResources().getDrawable(R.drawable.currenttarget));
	    	mapView.getOverlays().add(_CurrentLocation);
    	}
    	else
    		_CurrentLocation.UpdateLocation(location);
    	
    	mapView.postInvalidate();
    }
    
    @Override
	protected boolean isRouteDisplayed() {
		return false;
	}
    
    /**
     * Returns every enabled marker's location in overlay order, each with its radius held as
     * accuracy; markers for the other locations are left out because they are disabled.
     */
    protected void doFinishSuccess(){
    	
    	if (!_ReadOnly)
    	{
	    	Intent returnIntent = new Intent();
	    	ArrayList<Location> locations = new ArrayList<Location>();
	    	List<Overlay> overlays = mapView.getOverlays();
	    	for (Overlay overlay : overlays)
	    	{
	    		if (!(overlay instanceof PointRadiusOverlay))
	    			continue;
	    		PointRadiusOverlay ro = (PointRadiusOverlay)overlay;
	    		if (ro._Disabled)
	    			continue;
	    		locations.add(ro._Location);
	    	}      	
	    	// The key used for the result is the same one used for the input, so a caller can read
	    	// the list back the way it sent it.
	    	returnIntent.putParcelableArrayListExtra(LlamaMapConstants.EXTRA_LOCATIONS, locations);
	    	setResult(RESULT_OK,returnIntent);
	        finish();
    	}
    	else
    	{
    		setResult(RESULT_CANCELED, null);
    		finish();
    	}
    }
    
	@Override
    protected void onDestroy() 
	{	
		super.onDestroy();
		if (_LocationProvider != null)
			_LocationProvider.StopTracking();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Stops location updates while the screen is hidden; onResume starts them again.
		_LocationProvider.StopTracking();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		_LocationProvider.StartTracking(true, 0);
	}
	
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
    	super.onCreateOptionsMenu(menu);
    	menu.add(0, Constants.MENU_PREVIOUS, 0, "Select previous").setIcon(android.R.drawable.ic_media_rew);
    	menu.add(0, Constants.MENU_NEXT, 0, "Select next").setIcon(android.R.drawable.ic_media_ff);
    	menu.add(0, Constants.MENU_CENTRE_CURRENT_LOCATION, 0, "Go to current location").setIcon(android.R.drawable.ic_menu_compass);
    	menu.add(0, Constants.MENU_CENTRE_SELECTED_LOCATION, 0, "Go to selected position").setIcon(android.R.drawable.ic_menu_mylocation);
    	
    	menu.add(0, Constants.MENU_HELP, 0, "Help").setIcon(android.R.drawable.ic_menu_help);
    	
    	menu.add(0, Constants.MENU_ADD, 0, "Add new position").setIcon(android.R.drawable.ic_menu_add);
    	menu.add(0, Constants.MENU_REMOVE, 0, "Remove selected position").setIcon(android.R.drawable.ic_menu_delete);
    	menu.add(0, Constants.MENU_TOGGLE_SATELLITE_MODE, 0, "Toggle satellite ").setIcon(android.R.drawable.ic_menu_mapmode);
    	return true;
    }
    
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		switch (item.getItemId())
		{
		case Constants.MENU_TOGGLE_SATELLITE_MODE:
			int newMapMode;
			// Flips between the two modes, saves the new mode so the next launch uses it, and
			// applies it at once.
			if (LlamaMapSettings.MapMode.GetValue(this).intValue() == LlamaMapSettings.MAPMODE_NORMAL)
				newMapMode = LlamaMapSettings.MAPMODE_SATELLITE;
			else
				newMapMode = LlamaMapSettings.MAPMODE_NORMAL;
			LlamaMapSettings.MapMode.SetValueAndCommit(this, newMapMode);
			mapView.setSatellite(newMapMode == LlamaMapSettings.MAPMODE_SATELLITE);
	    	return true;
		case Constants.MENU_HELP:
			// The help text depends on whether editing is allowed.
			String message = _ReadOnly ?
					"This screen lets you view locations. You are viewing the positions in read-only mode. Select an area in Llama to modify the positions." :
					"This screen lets you choose points on the map for an area.\n\n-Tap and drag the markers around the screen to set their location\n-The slider lets you set the radius of the selected (red) area\n-Long tap an area for 1 second to reposition the selected area if it is not the screen\n-The BLUE points are the other positions related to the area\nThe RED point is the selected position\n-The CYAN cross is your current location";
			AlertDialog.Builder b = new AlertDialog.Builder(this).setTitle("Location Selection").setMessage(message).setPositiveButton("Okey doke", null);
	        b.show();
	    	return true;
		case Constants.MENU_CENTRE_CURRENT_LOCATION:
			if (_CurrentLocation != null)
				mapView.getController().animateTo(_CurrentLocation._GeoPoint);
			else
				Toast.makeText(this, "Your current location hasn't been determined yet", Toast.LENGTH_SHORT).show();
			
			return true;
			
		// Cycles forward through the enabled markers in overlay order and wraps to the first. With
		// enabled A, B and C and C selected, no marker follows C, so next stays null and A is
		// chosen.
		case Constants.MENU_NEXT:
			{
				List<Overlay> mapOverlays = mapView.getOverlays();
				PointRadiusOverlay first = null;
				boolean isNext = false;
				PointRadiusOverlay next = null;
				
				for (int c = 0; c < mapOverlays.size(); c++)
				{
					Overlay ol = mapOverlays.get(c);
					if (!(ol instanceof PointRadiusOverlay))
						continue;
					
					PointRadiusOverlay po = (PointRadiusOverlay)ol;
					if (po._Disabled)
						continue;
					if (isNext)
					{
						//Select the next one
						next = po;
						break;
					}
					if (first == null)
						first = po;
					// The marker after the selected one is taken on the next pass of the loop;
					// disabled markers are skipped before this point.
					if (ol == _SelectedItem)
					{
						isNext = true;
					}
				}
					
				if (next == null)
					next = first;
				if (next != null)
				{
					// Selection goes through OnItemTap so the slider and text update just as they
					// do for a tap.
					changeListener.OnItemTap(next);
					mapView.getController().animateTo(next._GeoPoint);
				}
				mapView.postInvalidate();
			}
			return true;
			
		case Constants.MENU_CENTRE_SELECTED_LOCATION:
			if (_SelectedItem != null)
				mapView.getController().animateTo(_SelectedItem._GeoPoint);
			else
				Toast.makeText(this, "Please select an area first", Toast.LENGTH_SHORT).show();
			return true;
			
		// Cycles backward through the enabled markers and wraps to the last. With A, B and C and A
		// selected, previous is still null when A is reached, so the loop runs on and ends with C;
		// when nothing is selected it also ends with the last marker.
		case Constants.MENU_PREVIOUS:     		
     		{
     			List<Overlay> mapOverlays = mapView.getOverlays();
     			PointRadiusOverlay previous = null;
     			for (int c = 0; c < mapOverlays.size(); c++)
     			{
     				Overlay ol = mapOverlays.get(c);
     				if (!(ol instanceof PointRadiusOverlay))
     					continue;
     				PointRadiusOverlay po = (PointRadiusOverlay)ol;
     				if (po._Disabled)
     					continue;
     				if (po == _SelectedItem && previous != null)
     					break;
     				previous = po;
     			}
     			if (previous != null)
     			{
     				changeListener.OnItemTap(previous);
     				mapView.getController().animateTo(previous._GeoPoint);
     			}
     			mapView.postInvalidate();
     		}
     		return true;
     		
		// Drops a new editable marker at the map centre and selects it; the case breaks out to the
		// superclass call instead of returning.
		case Constants.MENU_ADD: 
		{
			GeoPoint center = mapView.getMapCenter();
			List<Overlay> overlays = mapView.getOverlays();
			Location newLocation = Helpers.GeoPointToLocation(center);
			newLocation.setAccuracy(DEFAULT_ACCURACY);
			PointRadiusOverlay newOverlay = new PointRadiusOverlay(newLocation, mapView, 
					_TargetDrawable, _TargetSelectedDrawable, _TargetDisabledDrawable, changeListener);
			overlays.add(newOverlay);
			changeListener.OnItemTap(newOverlay);
			mapView.postInvalidate();	
		}
		break;
		
		case Constants.MENU_REMOVE:
			
			List<Overlay> mapOverlays = mapView.getOverlays();
			PointRadiusOverlay selection = null;
			boolean takeNext = false;
			// Picks the replacement before removal is done. With enabled A, B and C and B
			// selected, A is kept as the selection and the loop stops at B. With A selected, B
			// becomes the selection. When nothing is selected, nothing is removed and the last
			// enabled marker is selected.
			for (int c = 0; c < mapOverlays.size(); c++)
				{
					Overlay ol = mapOverlays.get(c);
					if (!(ol instanceof PointRadiusOverlay))
						continue;
					PointRadiusOverlay po = (PointRadiusOverlay)ol;
					if (po._Disabled)
						continue;
					if (po == _SelectedItem)
					{
						//Remove this one - the next one will be chosen										
						mapOverlays.remove(c);
						// Stepping the index back after the removal keeps the loop from skipping
						// the overlay that moved into this slot.
						c--;
						takeNext = true;				
						if (selection != null)
							break;
					}
					else
					{
						//Mark this one for use as a new selection
						selection = po;
						if (takeNext)
							break;
					}
				}
				
				if (selection != null)
				{
					changeListener.OnItemTap(selection);
					mapView.getController().animateTo(selection._GeoPoint);
				}
				else if (takeNext)
				{
					// The only editable point was removed, so nothing stays selected.
					_SelectedItem = null;
					UpdateTextView();
				}
				
				mapView.postInvalidate();
			break;
			
		} 
		return super.onMenuItemSelected(featureId, item);
	}

	/**
	 * Shared by every marker and by the menu commands, so this is the only place where selection
	 * changes.
	 */
	PointRadiusOverlay.PointOverlayEventListener changeListener = new PointRadiusOverlay.PointOverlayEventListener(){

		@Override
		public void OnPositionChanged(PointRadiusOverlay item, Location location) {
			if (item == _SelectedItem)
				UpdateTextView();
		}

		@Override
		public void OnItemTap(PointRadiusOverlay item) {
			
			// Clears the flag on all markers, including disabled ones, so that only one marker is
			// ever marked selected.
			List<Overlay> mapOverlays = mapView.getOverlays();
			for (Overlay ol : mapOverlays)
			{
				if (!(ol instanceof PointRadiusOverlay))
					continue;
				PointRadiusOverlay po = (PointRadiusOverlay)ol;
				po._Selected = false;
			}
			
			item.SetSelected();
			_SelectedItem = item;
			if (_SeekBar != null)
				_SeekBar.setValue((int)item._Location.getAccuracy());
			UpdateTextView();
		}
	};
	
	/**
	 * Accuracy is cut to whole metres, so 400.7 is shown as "Within 400m of ..." followed by the
	 * formatted coordinates.
	 */
	public void UpdateTextView()
	{
		if (_SelectedItem != null)
		{
			Location location = _SelectedItem._Location;
			int within = (int)location.getAccuracy();
			_TextView.setText("Within " + within + "m of " + Helpers.FormatLocation(location));
		}
		else
			_TextView.setText("This area has no points defined on the map");
	}
	
	private void initLocations()
	{
		if (_OtherLocations != null)
		{
			if (_OtherLocationNames != null)
			{
				// When the counts differ, for example three locations and two names, every name is
				// dropped rather than risk a wrong pairing.
				if (_OtherLocations.size() != _OtherLocationNames.size())
				{
					_OtherLocationNames = null;
				}
			}
			int c = 0;
			for (Location l : _OtherLocations)
			{
				// Other locations are added first, are disabled and cannot be moved, so next,
				// previous, remove and the result all skip them.
				PointRadiusOverlay overlay = new PointRadiusOverlay(l, mapView, _TargetDrawable, _TargetSelectedDrawable, _TargetDisabledDrawable, changeListener);
				mapView.getOverlays().add(overlay);
				overlay.SetMoveable(false);
				overlay.SetDisabled(true);
				if (_OtherLocationNames != null)
					overlay.SetName(_OtherLocationNames.get(c));
				c++;
			}
		}
		for (Location l : _Locations)
		{
			PointRadiusOverlay overlay = new PointRadiusOverlay(l, mapView, _TargetDrawable, _TargetSelectedDrawable, _TargetDisabledDrawable, changeListener);
			// Editable markers can be dragged unless the screen is read-only.
			overlay.SetMoveable(!_ReadOnly);
			mapView.getOverlays().add(overlay);
			
			// Only the first location is selected and centred on; later ones are just added. With
			// an empty list, _SelectedItem stays null and the text reports that no points exist.
			if (_SelectedItem == null)
			{
				changeListener.OnItemTap(overlay);
				_SelectedItem.SetSelected();
				mapView.getController().setCenter(overlay._GeoPoint);
			}
		}
		mapView.postInvalidate();	
	}
	
}
