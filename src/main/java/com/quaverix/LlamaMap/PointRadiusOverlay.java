/*
 * Shows one map point with a circle for its location accuracy and lets the user tap, drag or
 * long-press to move it. Every change goes through UpdateLocation or UpdateGeoPoint, which rebuild
 * the single OverlayItem and call populate. onTouchEvent moves the point and reports the new
 * Location and taps to the PointOverlayEventListener. draw works out the circle's pixel radius
 * from the accuracy and picks colors and marker from the disabled and selected flags. The listener
 * must not be null: taps, moves and radius changes call it directly.
 */
package com.quaverix.LlamaMap;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Handler;
import android.text.TextPaint;
import android.util.Log;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;
import com.google.android.maps.Projection;

// Overlay that displays a place with accuracy

public class PointRadiusOverlay extends ItemizedOverlay<OverlayItem>
{
	/**
	 * Callback for the owner. OnPositionChanged receives this overlay's own Location object, not a
	 * copy, after each move or radius change.
	 */
	public static interface PointOverlayEventListener
	{
		void OnPositionChanged( PointRadiusOverlay sender, Location location );
		void OnItemTap( PointRadiusOverlay sender );
	}		

	PointOverlayEventListener _PointOverlayEventListener;

	/**
	 * Hold time for a long press. The haptic pulse fires after this delay, and ACTION_UP places
	 * the point only if more than this has passed.
	 */
	static private final long HAPTIC_DELAY = 1000;	// milliseconds
	
	GeoPoint _GeoPoint;
	Paint accuracyPaint = new Paint();
	OverlayItem _OverlayItem;

	Location _Location;
	Drawable _Marker;
	Drawable _SelectedMarker;
	Drawable _DisabledMarker;
	boolean _Selected;
	boolean _Moveable = true;
	boolean _Disabled = false;

	/**
	 * True while a drag that started on the marker is in progress, from ACTION_DOWN on the marker
	 * until ACTION_UP.
	 */
	boolean _MouseDowned;
	int _LastDownX;
	int _LastDownY;
	long _DownAtTicks;
	Handler _HapticTimeout = new Handler();
	Runnable _HapticRunnable;

	String _Name;

	/**
	 * super must get the bound-centered default marker first. The selected and disabled markers
	 * are also bound-centered, and draw swaps between them and _Marker. UpdateLocation runs last,
	 * so the overlay item exists before any draw or touch.
	 */
	public PointRadiusOverlay( Location location, MapView mapView, Drawable marker, Drawable selectedMarker, Drawable disabledMarker, PointOverlayEventListener pointOverlayEventListener )
	{
		// pass center bounded marker through...
		super( boundCenter( marker ) );
		_Marker = marker;
		_SelectedMarker = boundCenter( selectedMarker );
		_DisabledMarker = boundCenter( disabledMarker );

		_PointOverlayEventListener = pointOverlayEventListener;
		
		UpdateLocation( location );
	}

	/**
	 * The GeoPoint is always derived from the Location here, so both fields describe the same
	 * place before Update rebuilds the item.
	 */
	public void UpdateLocation( Location location )
	{
		_Location = location;
		_GeoPoint = Helpers.LocationToGeoPoint( _Location );
		Update();
	}

	/**
	 * The reverse of UpdateLocation: the new GeoPoint drives the existing _Location through the
	 * helper. Listeners then get this same Location object.
	 */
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
		// A new OverlayItem is built on every update. populate then makes the base class call
		// createItem again, so without it the map would keep showing the old item.
		_OverlayItem = new OverlayItem(_GeoPoint, formatted, "snippet");
		_OverlayItem.setMarker( _Marker );
		populate();
	}
	
	public void UpdateRadius( int newRadius )
	{
		// Accuracy is changed on the held Location, then UpdateLocation rebuilds the item from it
		// before the listener hears of the change.
		_Location.setAccuracy( newRadius );
		UpdateLocation( _Location );
		_PointOverlayEventListener.OnPositionChanged( this, _Location );
	}

	/**
	 * Only ever sets the flag. Nothing in this class clears it, so once selected the point stays
	 * movable by long press.
	 */
	public void SetSelected()
	{
		_Selected = true;
	}

	/**
	 * A disabled overlay ignores touches entirely and hands every event to the base class.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event, final MapView mapView)
	{
		if ( !_Disabled )
		{
			switch ( event.getAction() )
			{
				case MotionEvent.ACTION_DOWN:
					{
						Point point = new Point( 0, 0 );
						mapView.getProjection().toPixels( _OverlayItem.getPoint(), point );
						// Hit-testing uses offsets from the marker's screen position, because the
						// marker's bounds are relative to its anchor.
						boolean mouseHit = hitTest( _OverlayItem, _Marker, (int) event.getX() - point.x, (int) event.getY() - point.y );
						if ( mouseHit )
						{
							_MouseDowned = mouseHit;
							_PointOverlayEventListener.OnItemTap( this );
							return true;
						}
						else if ( _Moveable && _Selected )
						{
							_LastDownX = (int) event.getX();
							_LastDownY = (int) event.getY();
							_DownAtTicks = System.currentTimeMillis();
							_HapticRunnable = new Runnable() { public void run() { mapView.performHapticFeedback( HapticFeedbackConstants.VIRTUAL_KEY ); } };
							_HapticTimeout.postDelayed( _HapticRunnable, HAPTIC_DELAY );
						}
						break;
					}

				case MotionEvent.ACTION_UP:
					{
						// Releasing always cancels a pulse that has not fired yet.
						if ( _HapticRunnable != null )
						{
							_HapticTimeout.removeCallbacks( _HapticRunnable );
						}

						// Ends a marker drag and consumes the event.
						if ( _MouseDowned )
						{
							_MouseDowned = false;
							return true;
						}
						else if ( _Moveable && _Selected )
						{
							int x = (int) event.getX();
							int y = (int) event.getY();
	
							// a long press without moving places the point here
							if ( Math.abs( x - _LastDownX ) < 5 && Math.abs( y - _LastDownY ) < 5 )
							{
								long elapsed = System.currentTimeMillis() - _DownAtTicks;
								// Example: pressed and released at the same spot after 1200 ms,
								// which is over 1000, so the point jumps to the touch location.
								// After 800 ms nothing happens.
								if ( elapsed > HAPTIC_DELAY )
								{
									GeoPoint point = mapView.getProjection().fromPixels( x, y );
									UpdateGeoPoint( point );
									_PointOverlayEventListener.OnPositionChanged( this, _Location );
								}
							}
						} 
						
						break;
					}
					
				// While dragging the marker, each move event repositions the point under the
				// finger and notifies the listener.
				case MotionEvent.ACTION_MOVE:
					{
						if ( _MouseDowned )
						{
							int x = (int) event.getX();
							int y = (int) event.getY();
							
							if ( _Moveable )
							{
								GeoPoint point = mapView.getProjection().fromPixels( x, y );
								UpdateGeoPoint( point );
								_PointOverlayEventListener.OnPositionChanged( this, _Location );
							}
	
							// Moving 5 pixels or more on either axis stops counting as a long
							// press, so the pending pulse is dropped.
							if ( Math.abs( x - _LastDownX ) >= 5 || Math.abs( y - _LastDownY ) >= 5 )
							{
								if ( _HapticRunnable != null )
								{
									_HapticTimeout.removeCallbacks( _HapticRunnable );
									_HapticRunnable = null;
								}
							}
							
							return true;
						}
						else if ( _Selected )
						{
							int x = (int) event.getX();
							int y = (int) event.getY();
	
							if ( Math.abs( x - _LastDownX ) >= 5 || Math.abs( y - _LastDownY ) >= 5 )
							{
								if ( _HapticRunnable != null )
								{
									_HapticTimeout.removeCallbacks( _HapticRunnable );
									_HapticRunnable = null;
								}
							}
						}
						
						break;
					}
			}
		}

		// Events not consumed above, including a long-press release, still go to the base class.
		return super.onTouchEvent(event, mapView);
	}
	
	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow)
	{
		// Only the non-shadow pass draws, so no marker shadow is shown.
		if ( !shadow )
		{
			double latitudeDegrees = _Location.getLatitude();
			double longitudeDegrees = _Location.getLongitude();
			float accuracyMeters = _Location.getAccuracy();

			// map the accuracy (in meters) into a pixel radius
			Projection projection = mapView.getProjection();

			// get meters per degree of longitude at this latitude
			float[] results = new float[1];
			// Gets the ground length of one degree of longitude at this latitude, to turn the
			// accuracy in meters into a longitude offset.
			Location.distanceBetween( latitudeDegrees, longitudeDegrees, latitudeDegrees, longitudeDegrees + 1.0f, results );
			float metersPerDegree = results[0];

			// calculate pixel radius based on location accuracy
			Point center = new Point();
			Point edge = new Point();
			// Example: at the equator one degree is about 111,320 m, so a 100 m accuracy puts the
			// edge point about 0.0009 degrees west. The radius in pixels is then the horizontal
			// distance from it to the center.
			GeoPoint edgePoint = new GeoPoint( (int) ( ( latitudeDegrees ) * 1E6  ), (int) ( ( longitudeDegrees - ( accuracyMeters / metersPerDegree ) ) * 1E6 ) );
			projection.toPixels( edgePoint, edge );
			projection.toPixels( _GeoPoint, center );
			int pixelRadius = center.x - edge.x;

			// draw the accuracy circle
			if ( _Disabled )
			{
				accuracyPaint.setColor(0xFF666666);
			}
			else if ( _Selected )
			{
				accuracyPaint.setColor(0xFFFF6666);
			}
			else
			{
				accuracyPaint.setColor(0xFF6666FF);
			}				
			
			// The same circle is drawn twice: an outline, then a fill in a second color from the
			// same state choice.
			accuracyPaint.setStyle( Paint.Style.STROKE );
			canvas.drawCircle( center.x, center.y, pixelRadius, accuracyPaint );

			if ( _Disabled )
			{
				accuracyPaint.setColor(0x18666666);
			}
			else if ( _Selected )
			{
				accuracyPaint.setColor(0x18FF6666);
			}
			else
			{
				accuracyPaint.setColor(0x186666FF);
			}		

			accuracyPaint.setStyle( Paint.Style.FILL );
			canvas.drawCircle( center.x, center.y, pixelRadius, accuracyPaint );

			if ( _Name != null )
			{
				// The name is centered 18 pixels above the point, using the shared text paint.
				canvas.drawText( _Name, center.x, center.y - 18, blackPaint );
			}
			
			// Disabled wins over selected. The marker is set just before super.draw, so it
			// reflects the current state.
			Drawable drawable = _Disabled ? _DisabledMarker : _Selected ? _SelectedMarker : _Marker;
			
			_OverlayItem.setMarker( drawable );
			
			super.draw( canvas, mapView, shadow );
		}
	}			

	/**
	 * Static, so every instance shares one text style, set once in the block below.
	 */
	static TextPaint blackPaint = new TextPaint();

	static
	{
		blackPaint.setColor( 0xFF000000 );
		blackPaint.setTextAlign(Paint.Align.CENTER );
		blackPaint.setFakeBoldText( true );
		blackPaint.setTextSize( 18 );
		blackPaint.bgColor = 0xFFFFFFFF;
		blackPaint.setAntiAlias(true);
		blackPaint.setShadowLayer( 10, 0, 0, 0xFFFFFFFF );		
	}

	@Override
	protected OverlayItem createItem(int i)
	{
		// Always the current item, whatever the index, because size reports exactly one.
		return _OverlayItem;
	}

	@Override
	public int size()
	{
		return 1;
	}

	public void SetMoveable( boolean moveable )
	{
		_Moveable = moveable;
	}

	public void SetDisabled( boolean disabled )
	{
		_Disabled = disabled;
	}

	public void SetName( String name )
	{
		_Name = name;
	}
}
