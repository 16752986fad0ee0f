package de.passsy.holocircularprogressbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for the circular progress bar library, which no package registry serves. It draws a
 * ring, an arc of progress x 360 degrees from the top, clockwise, and a small marker at the
 * marker position. Progress and marker run from 0 to 1.
 */
public class HoloCircularProgressBar extends View {

	private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint markerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF bounds = new RectF();
	private float strokeWidth;
	private float progress;
	private float markerProgress;

	public HoloCircularProgressBar(Context context) {
		this(context, null);
	}

	public HoloCircularProgressBar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * Reads no custom XML attributes from attrs; stroke width and colours are fixed here, whereas
	 * the library takes stroke width and progress colours from its styleable attributes.
	 */
	public HoloCircularProgressBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		strokeWidth = 10 * getResources().getDisplayMetrics().density;
		ringPaint.setStyle(Paint.Style.STROKE);
		ringPaint.setStrokeWidth(strokeWidth);
		ringPaint.setColor(Color.argb(0x40, 0xFF, 0xFF, 0xFF));
		progressPaint.setStyle(Paint.Style.STROKE);
		progressPaint.setStrokeWidth(strokeWidth);
		progressPaint.setColor(Color.rgb(0x33, 0xB5, 0xE5));
		markerPaint.setStyle(Paint.Style.FILL);
		markerPaint.setColor(Color.WHITE);
	}

	public float getProgress() {
		return progress;
	}

	public void setProgress(float progress) {
		this.progress = clamp(progress);
		invalidate();
	}

	public float getMarkerProgress() {
		return markerProgress;
	}

	public void setMarkerProgress(float markerProgress) {
		this.markerProgress = clamp(markerProgress);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
				getHeight() - getPaddingTop() - getPaddingBottom());
		float radius = (size - strokeWidth) / 2;
		if (radius <= 0) {
			return;
		}
		float cx = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
		float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
		bounds.set(cx - radius, cy - radius, cx + radius, cy + radius);

		canvas.drawCircle(cx, cy, radius, ringPaint);
		canvas.drawArc(bounds, -90, progress * 360, false, progressPaint);

		double angle = Math.toRadians(markerProgress * 360 - 90);
		canvas.drawCircle(cx + (float) (radius * Math.cos(angle)), cy + (float) (radius * Math.sin(angle)),
				strokeWidth / 2, markerPaint);
	}

	private static float clamp(float value) {
		return Math.max(0f, Math.min(1f, value));
	}
}
