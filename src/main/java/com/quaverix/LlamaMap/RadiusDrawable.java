/*
 * Draws a location's accuracy as an outlined and filled circle with a target image centered on the
 * point. Each draw reads the Location and the map's current projection again, so later changes to
 * the held Location or to the zoom show on the next draw.
 */
package com.quaverix.LlamaMap;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.location.Location;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.Projection;

public class RadiusDrawable extends Drawable {
	Location _Location;
	MapView _MapView;
	Paint accuracyPaint = new Paint();
	Drawable centerTarget;
	/**
	 * The target's intrinsic size is read once in the constructor and reused for every draw.
	 */
	final int width;
	final int height;
	Point center = new Point();
	Point left = new Point();
	int circleRadius;
	
	public RadiusDrawable( Location location, MapView mapView, Drawable target )
	{
		centerTarget = target;
		_Location = location;
		_MapView = mapView;
		accuracyPaint.setAntiAlias( true );
		accuracyPaint.setStrokeWidth( 2f );
		
		// cache the width and height
		width = target.getIntrinsicWidth();
		height = target.getIntrinsicHeight();
	}

	@Override
	public void draw(Canvas canvas)
	{
		GeoPoint geoPoint = Helpers.LocationToGeoPoint( _Location );
		
		double latitudeDegrees = _Location.getLatitude();
		double longitudeDegrees = _Location.getLongitude();
		float accuracyMeters = _Location.getAccuracy();

		// map the accuracy (in meters) into a pixel radius
		Projection projection = _MapView.getProjection();

		// get meters per degree of longitude at this latitude
		float[] results = new float[1];
		// Ground length of one degree of longitude at this latitude, used to turn the accuracy in
		// meters into degrees.
		Location.distanceBetween( latitudeDegrees, longitudeDegrees, latitudeDegrees, longitudeDegrees + 1.0f, results );
		float metersPerDegree = results[0];

		// calculate pixel radius based on location accuracy
		GeoPoint edgePoint = new GeoPoint( (int) ( ( latitudeDegrees ) * 1E6  ), (int) ( ( longitudeDegrees - ( accuracyMeters / metersPerDegree ) ) * 1E6 ) );
		projection.toPixels( edgePoint, left );
		projection.toPixels( geoPoint, center );
		// Pixel radius is the horizontal distance from the center to a point shifted west by the
		// accuracy. The result is stored in the field as well.
		circleRadius = center.x - left.x;

		// draw the accuracy circle
		accuracyPaint.setColor(0xFF6666FF);
		accuracyPaint.setStyle( Paint.Style.STROKE );
		canvas.drawCircle( center.x, center.y, circleRadius, accuracyPaint );

		accuracyPaint.setColor(0x186666FF);
		accuracyPaint.setStyle( Paint.Style.FILL );
		canvas.drawCircle( center.x, center.y, circleRadius, accuracyPaint );
		
		// Centers the target on the point. Example: width 20 gives center.x - 10 to center.x + 10.
		// An odd width such as 21 also gives half-width 10, so the bounds are one pixel narrower.
		centerTarget.setBounds( center.x - (width/2), center.y - (height/2), center.x + ( width / 2 ), center.y + ( height / 2 ) );
		centerTarget.draw( canvas );
	}

	@Override
	public int getOpacity()
	{
		// UNKNOWN opacity, because the drawable mixes opaque and translucent paint.
		return PixelFormat.UNKNOWN;
	}

	/**
	 * Alpha and color filters are accepted but have no effect on what is drawn.
	 */
	@Override
	public void setAlpha(int alpha)
	{
	}

	@Override
	public void setColorFilter(ColorFilter cf)
	{
	}

}
