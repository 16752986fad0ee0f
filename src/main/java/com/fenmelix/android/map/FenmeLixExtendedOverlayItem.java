/*
 * Carries what the map bubble shows for one place, beside the title and point OverlayItem keeps;
 * FenmeLixOverlays reads the texts for the bubble and the place id for the detail screen.
 */
package com.fenmelix.android.map;

import android.content.Context;
import android.graphics.drawable.Drawable;

import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.overlay.OverlayItem;

/**
 * A place marker: besides title and point it keeps a description that can be replaced later, an
 * optional sub-description (the rating), an image and the id of the place it stands for.
 */
public class FenmeLixExtendedOverlayItem extends OverlayItem {

	/**
	 * Starts equal to the snippet passed to OverlayItem; setDescription changes only this copy.
	 */
	private String mDescription;
	/**
	 * Null until set; the bubble then leaves that line out.
	 */
	private String mSubDescription;
	private Drawable mImage;
	private final String mPlaceId;

	public FenmeLixExtendedOverlayItem(String title, String description, GeoPoint point,
			Context context, String placeId) {
		super(title, description, point);
		mDescription = description;
		mPlaceId = placeId;
	}

	public String getDescription() {
		return mDescription;
	}

	public void setDescription(String description) {
		mDescription = description;
	}

	public String getSubDescription() {
		return mSubDescription;
	}

	public void setSubDescription(String subDescription) {
		mSubDescription = subDescription;
	}

	public void setImage(Drawable image) {
		mImage = image;
	}

	public String getPlaceId() {
		return mPlaceId;
	}
}
