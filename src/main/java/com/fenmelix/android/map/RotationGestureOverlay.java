/*
 * Rotates the map by the change in angle of the line between two fingers, measured event by event;
 * mRotating and mLastAngle carry the last angle from one event to the next.
 */
package com.fenmelix.android.map;

import android.content.Context;
import android.graphics.Canvas;
import android.view.MotionEvent;

import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Overlay;

/**
 * Turns the map with a two-finger twist while enabled. Draws nothing and never consumes the
 * event, so multi-touch zoom still sees every gesture.
 */
public class RotationGestureOverlay extends Overlay {

	private final MapView mMapView;
	private boolean mRotating;
	private float mLastAngle;

	public RotationGestureOverlay(Context context, MapView mapView) {
		super(context);
		mMapView = mapView;
	}

	@Override
	protected void draw(Canvas canvas, MapView mapView, boolean shadow) {
	}

	@Override
	public boolean onTouchEvent(MotionEvent event, MapView mapView) {
		final int action = event.getActionMasked();
		// Any event without exactly two fingers, or a finger lifting, drops the stored angle, so
		// the next two-finger event only stores a new one instead of rotating by a stale
		// difference.
		if (!isEnabled() || event.getPointerCount() != 2
				|| action == MotionEvent.ACTION_POINTER_UP) {
			mRotating = false;
			return false;
		}
		final float angle = screenAngle(event);
		if (mRotating && action == MotionEvent.ACTION_MOVE) {
			// Example: last angle 30, now 40, so the orientation grows by 10 degrees.
			mMapView.setMapOrientation(mMapView.getMapOrientation() + angle - mLastAngle);
		}
		mRotating = true;
		mLastAngle = angle;
		return false;
	}

	/**
	 * Angle of the line between the two fingers on screen, in degrees. MapView hands overlays
	 * events turned back by the map orientation, so the orientation is added again.
	 */
	private float screenAngle(MotionEvent event) {
		final double dx = event.getX(1) - event.getX(0);
		final double dy = event.getY(1) - event.getY(0);
		return (float) Math.toDegrees(Math.atan2(dy, dx)) + mMapView.getMapOrientation();
	}
}
