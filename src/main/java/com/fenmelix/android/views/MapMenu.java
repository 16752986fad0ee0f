package com.fenmelix.android.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SlidingDrawer;

public class MapMenu extends SlidingDrawer {
	
	private ViewGroup mHandleLayout;
	private View mContent;

	/**
	 * Reused on every touch event so hit testing allocates nothing.
	 */
	private final Rect mHitRect = new Rect();
	private final Rect mContentRect = new Rect();
	
	public MapMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public MapMenu(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		final View handle = this.getHandle();
		mContent = this.getContent();
		// Per-child hit tests need a ViewGroup handle; any other handle leaves mHandleLayout null,
		// and then every touch is intercepted.
		if (handle instanceof ViewGroup) {
			mHandleLayout = (ViewGroup) handle;
		}
	}

	// return true if the gesture came from a non-draggable area
	@SuppressLint("NewApi")
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {

		// without a handle layout there is nothing to check
		if (mHandleLayout != null) {
			// check to see if the handle layout has received the gesture
			final int handleCount = mHandleLayout.getChildCount();

			// get the event positions from the mapped layout if using Android 3.0 or
			// higher
			int x, y;
			// Below Honeycomb getX is unavailable, so the layout position without translation is
			// used.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
				x = (int) (ev.getX() - mHandleLayout.getLeft());
				y = (int) (ev.getY() - mHandleLayout.getTop());
			} else {
				x = (int) (ev.getX() - mHandleLayout.getX());
				y = (int) (ev.getY() - mHandleLayout.getY());
			}

			// first, check to see if it's in the content area and if so,
			// let the drawer decide as we always want the content area to receive
			// touches first
			final Rect contentRect = mContentRect;
			mContent.getHitRect(contentRect);

			final Rect hitRect = mHitRect;
			if (contentRect.contains((int) ev.getX(), (int) ev.getY())) {
				return super.onInterceptTouchEvent(ev);
			}

			// if not in the content area, check the handle area
			for (int index = 0; index < handleCount; index++) {
				final View child = mHandleLayout.getChildAt(index);
				child.getHitRect(hitRect);
				if (hitRect.contains(x, y)) {
					return super.onInterceptTouchEvent(ev);
				}
			}

			// touch event was not in content or handle, so intercept it
			return true;
		}

		// Returning true intercepts the gesture, so the drawer's children never see it.
		return true;
	}

}
