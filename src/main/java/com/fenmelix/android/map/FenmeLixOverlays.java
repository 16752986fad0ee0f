/*
 * Shows place markers and a bubble for the tapped one. The overlay is its own gesture listener: a
 * single tap calls showBubble, which removes any bubble already on the map, builds a vertical
 * LinearLayout of up to three text lines and adds it to the MapView as a child pinned to the
 * item's GeoPoint. A click on the bubble starts ViewSingleItemActivity with the place id. mBubble
 * is the only state kept between calls, and hideBubble clears it.
 */
package com.fenmelix.android.map;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenmelix.android.ViewSingleItemActivity;

import java.util.List;

import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.ItemizedIconOverlay;

/**
 * Place markers of one group. Tapping a marker shows a bubble above it with the place's name,
 * category and rating; tapping the bubble opens the place's detail screen.
 */
public class FenmeLixOverlays<Item extends FenmeLixExtendedOverlayItem> extends
		ItemizedIconOverlay<Item> implements ItemizedIconOverlay.OnItemGestureListener<Item> {

	/** Marks bubble views, so showing one closes the bubble of any other group. */
	private static final String BUBBLE_TAG = "map_bubble";

	private final Context mContext;
	private final MapView mMapView;
	/**
	 * The bubble this overlay added, or null.
	 */
	private View mBubble;

	public FenmeLixOverlays(Context context, List<Item> items, MapView mapView) {
		// This object cannot be passed while the superclass constructor runs, so the listener
		// field is set just after.
		super(context, items, null);
		mOnItemGestureListener = this;
		mContext = context;
		mMapView = mapView;
	}

	@Override
	public boolean onItemSingleTapUp(int index, Item item) {
		showBubble(item);
		return true;
	}

	@Override
	public boolean onItemLongPress(int index, Item item) {
		return false;
	}

	public void hideBubble() {
		if (mBubble != null) {
			mMapView.removeView(mBubble);
			mBubble = null;
		}
	}

	private void showBubble(final Item item) {
		hideBubble();
		// Walks from the last child down because removeViewAt shifts later children left; counting
		// up would skip the child after each removed one.
		for (int i = mMapView.getChildCount() - 1; i >= 0; i--) {
			if (BUBBLE_TAG.equals(mMapView.getChildAt(i).getTag())) {
				mMapView.removeViewAt(i);
			}
		}

		// Sizes are in dp and turned to pixels: at density 2, the padding is 16 px, the corner 12
		// px and the width limit 480 px.
		final float density = mContext.getResources().getDisplayMetrics().density;
		final LinearLayout bubble = new LinearLayout(mContext);
		bubble.setOrientation(LinearLayout.VERTICAL);
		final int pad = (int) (8 * density);
		bubble.setPadding(pad, pad, pad, pad);
		final GradientDrawable background = new GradientDrawable();
		background.setColor(Color.argb(0xee, 0x22, 0x22, 0x22));
		background.setCornerRadius(6 * density);
		bubble.setBackgroundDrawable(background);
		bubble.setTag(BUBBLE_TAG);

		final int maxWidth = (int) (240 * density);
		addText(bubble, item.getTitle(), 16, Typeface.BOLD, maxWidth);
		addText(bubble, item.getDescription(), 14, Typeface.NORMAL, maxWidth);
		addText(bubble, item.getSubDescription(), 14, Typeface.ITALIC, maxWidth);

		bubble.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final Intent intent = new Intent(mContext, ViewSingleItemActivity.class);
				intent.putExtra("id", item.getPlaceId());
				mContext.startActivity(intent);
			}
		});

		// Bottom centre of the bubble sits on the top of the marker.
		final Drawable marker = item.getMarker(0);
		final int markerHeight = marker != null ? marker.getIntrinsicHeight() : 0;
		// The offset moves the bubble up by the marker's height in pixels, e.g. 48 px for a 48 px
		// marker; with no marker it sits on the point itself.
		mBubble = bubble;
		mMapView.addView(bubble, new MapView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, item.getPoint(),
				MapView.LayoutParams.BOTTOM_CENTER, 0, -markerHeight));
	}

	/** Adds one line of light text, skipping empty ones. Long texts end in an ellipsis. */
	private void addText(LinearLayout bubble, String text, int sizeSp, int style, int maxWidth) {
		if (TextUtils.isEmpty(text)) {
			return;
		}
		final TextView view = new TextView(mContext);
		view.setText(text);
		view.setTextSize(sizeSp);
		view.setTypeface(null, style);
		view.setTextColor(Color.WHITE);
		view.setMaxWidth(maxWidth);
		view.setMaxLines(3);
		view.setEllipsize(TextUtils.TruncateAt.END);
		bubble.addView(view);
	}
}
