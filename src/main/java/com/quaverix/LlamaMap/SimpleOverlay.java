/*
 * Shows one fixed marker for a location, with no accuracy circle and no touch handling.
 * UpdateLocation or UpdateGeoPoint rebuild the single OverlayItem and call populate so the map
 * picks up the new item.
 */
package com.quaverix.LlamaMap;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.util.Log;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;

// Overlay that displays a single place marker

public class SimpleOverlay extends ItemizedOverlay<OverlayItem>
{
	GeoPoint _GeoPoint;
	Paint accuracyPaint = new Paint();
	OverlayItem _OverlayItem;

	Location _Location;
	Drawable _Marker;
	boolean _Selected;

	boolean _MouseDowned;

	/**
	 * The bound-centered marker given to super is the default that ItemizedOverlay draws for items
	 * without their own marker. Update never sets one, so this marker is always used.
	 */
	public SimpleOverlay( Location location, Drawable marker )
	{
		// pass center bounded marker through...
		super( boundCenter( marker ) );

		UpdateLocation( location );
	}

	public void UpdateLocation( Location location )
	{
		_Location = location;
		_GeoPoint = Helpers.LocationToGeoPoint( _Location );
		Update();
	}

	public void UpdateGeoPoint( GeoPoint geoPoint )
	{
		_GeoPoint = geoPoint;
		Helpers.UpdateLocationFromGeoPoint( geoPoint, _Location );
		Update();
	}

	private void Update()
	{
		Log.i( Constants.TAG, _Location.getLatitude() + "," + _Location.getLongitude() + " ### " + _GeoPoint.getLatitudeE6() + "," + _GeoPoint.getLongitudeE6() );				
		String formatted = Helpers.FormatLocation( _Location );
		// A new item per update, and populate makes the base class fetch it again through
		// createItem.
		_OverlayItem = new OverlayItem(_GeoPoint, formatted, "snippet");
		populate();
	}

	public void SetSelected()
	{
		_Selected = true;
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow)
	{
		// Skipping the shadow pass means the marker is drawn without a shadow.
		if ( !shadow )
		{
			super.draw( canvas, mapView, shadow );
		}
	}			

	@Override
	protected OverlayItem createItem(int i)
	{
		// Always returns the one current item, whatever the index, matching size.
		return _OverlayItem;
	}

	@Override
	public int size()
	{
		return 1;
	}
}
