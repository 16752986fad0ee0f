package com.fenmelix.android.views;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.Scroller;

import microsoft.mappoint.TileSystem;

import org.osmdroid.ResourceProxy;
import org.osmdroid.events.ScrollEvent;
import org.osmdroid.tileprovider.MapTileProviderBase;
import org.osmdroid.util.BoundingBoxE6;
import org.osmdroid.views.MapView;

public class BLMapView extends MapView {
	
	protected BoundingBoxE6 box;
	// scroll limit in pixels at the maximum zoom level, used by scrollTo
	protected Rect mScrollableAreaLimit;

	public BLMapView(Context context, int tileSizePixels) {
		super(context, tileSizePixels);
	}

	public BLMapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BLMapView(Context context, int tileSizePixels, ResourceProxy resourceProxy) {
		super(context, tileSizePixels, resourceProxy);
	}

	public BLMapView(Context context, int tileSizePixels, ResourceProxy resourceProxy,
			MapTileProviderBase tileProvider) {
		super(context, tileSizePixels, resourceProxy, tileProvider);
	}

	public BLMapView(Context context, int tileSizePixels, ResourceProxy resourceProxy,
			MapTileProviderBase tileProvider, Handler tileRequestCompleteHandler) {
		super(context, tileSizePixels, resourceProxy, tileProvider, tileRequestCompleteHandler);
	}

	public BLMapView(Context context, int tileSizePixels, ResourceProxy resourceProxy,
			MapTileProviderBase tileProvider, Handler tileRequestCompleteHandler, AttributeSet attrs) {
		super(context, tileSizePixels, resourceProxy, tileProvider, tileRequestCompleteHandler, attrs);
	}
	
	/***
	 * stores the bounding box as a pixel rectangle at the maximum zoom level, or clears the limit when null
	 */
	@Override
	public void setScrollableAreaLimit(final BoundingBoxE6 boundingBox) {
		// Limits are stored at zoom 22 so scrollTo can scale them down to any lower zoom with a
		// right shift.
		final int worldSize_2 = TileSystem.MapSize(MAXIMUM_ZOOMLEVEL) / 2;

		if (boundingBox == null) {
			mScrollableAreaLimit = null;
		} else {
			/* convert the bounding box corners to pixel points centred on the world origin */
			final Point upperLeft = TileSystem.LatLongToPixelXY(
					boundingBox.getLatNorthE6() / 1E6, boundingBox.getLonWestE6() / 1E6,
					MAXIMUM_ZOOMLEVEL, null);
			// Moves the origin from the world's top-left corner to its centre, the frame that
			// scrollTo clamps in.
			upperLeft.offset(-worldSize_2, -worldSize_2);
			final Point lowerRight = TileSystem.LatLongToPixelXY(
					boundingBox.getLatSouthE6() / 1E6, boundingBox.getLonEastE6() / 1E6,
					MAXIMUM_ZOOMLEVEL, null);
			lowerRight.offset(-worldSize_2, -worldSize_2);

			mScrollableAreaLimit = new Rect(upperLeft.x, upperLeft.y, lowerRight.x,
					lowerRight.y);
		}
	}
	
	/***
	 * wraps x around the world, clamps y, and keeps the position inside the scrollable area limit
	 */
	@Override
	public void scrollTo(int x, final int y) {
		final int worldSize_2 = TileSystem.MapSize(this.getZoomLevel(true)) / 2;

		// Wraps x by whole world widths; with worldSize_2 of 256, an x of -300 becomes 212.
		while (x < -worldSize_2) {
			x += worldSize_2 * 2;
		}
		while (x > worldSize_2) {
			x -= worldSize_2 * 2;
		}
		int realY = y;
		if (realY < -worldSize_2) {
			realY = -worldSize_2;
		}
		if (realY > worldSize_2) {
			realY = worldSize_2;
		}

		if (mScrollableAreaLimit != null) {
			// Adjust mScrollableAreaLimit bounds to the current zoom level
			final int leftBorder = mScrollableAreaLimit.left >> (MAXIMUM_ZOOMLEVEL - this.getZoomLevel());
			final int rightBorder = mScrollableAreaLimit.right >> (MAXIMUM_ZOOMLEVEL - this.getZoomLevel());
			final int topBorder = mScrollableAreaLimit.top >> (MAXIMUM_ZOOMLEVEL - this.getZoomLevel());
			final int bottomBorder = mScrollableAreaLimit.bottom >> (MAXIMUM_ZOOMLEVEL - this.getZoomLevel());

			// The area limit is applied after the wrap and clamp, so it overrides them.
			if (x < leftBorder) {
				x = leftBorder;
			} else if (x > rightBorder) {
				x = rightBorder;
			}

			if (realY < topBorder) {
				realY = topBorder;
			} else if (realY > bottomBorder) {
				realY = bottomBorder;
			}
		}

		super.scrollTo(x, realY);

		// Listeners receive the final adjusted position, not the requested one.
		if (mListener != null) {
			final ScrollEvent event = new ScrollEvent(this, x, realY);
			mListener.onScroll(event);
		}
	}
	
	/* routes running scroll animations through this class's scrollTo so the limits apply
	 */
	@Override
	public void computeScroll() {
		Scroller scroller = this.getScroller();
		int zoomLevel = this.getZoomLevel(false);
		if (scroller.computeScrollOffset()) {
			// When the scroller has finished, its last position is applied and the zoom reapplied.
			if (scroller.isFinished()) {
				scrollTo(scroller.getCurrX(), scroller.getCurrY());
				this.getController().setZoom(zoomLevel);
			} else {
				final int oldZoom = getZoomLevel();
				// Scroll steps apply only while getZoomLevel() and getZoomLevel(false) agree, so
				// during a zoom change the scroller positions are dropped.
				if (oldZoom == zoomLevel) {
					scrollTo(scroller.getCurrX(), scroller.getCurrY());
				}
			}
			this.postInvalidate(); // Keep on drawing until the animation has finished.
		}
	}

}
