/*
 * Lets an image fill its width and take its height from it.
 */
package com.fenmelix.android.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView whose height follows its measured width once a ratio is set: height = width x
 * ratio. Without a ratio it measures like a plain ImageView.
 */
public class ScaledImageView extends ImageView {

	/**
	 * 0 by default, which leaves measuring to ImageView; only a positive ratio takes effect.
	 */
	private float widthRatio;

	public ScaledImageView(Context context) {
		super(context);
	}

	public ScaledImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ScaledImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setWidthRatio(float widthRatio) {
		this.widthRatio = widthRatio;
		// Requests a new layout so the ratio applies without waiting for another change.
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (widthRatio > 0) {
			int width = getMeasuredWidth();
			// Example: width 400 px and ratio 0.5 give height 200; the height spec is ignored.
			setMeasuredDimension(width, Math.round(width * widthRatio));
		}
	}
}
