/*
 * Extends ViewPager with two integer settings that both start at 5: a timer length and a remaining
 * count. Setting the timer also resets the remaining count to it, but setting the count leaves the
 * timer alone. A click only writes a debug log entry.
 */
package com.fenmelix.android.views;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

public class AdvertPager extends ViewPager implements View.OnClickListener {
	
	/**
	 * Nothing in this class counts it down, so callers must update it through
	 * setPositionChangesIn.
	 */
	private int positionChangesIn = 5;
	private int changePositionTimer = 5;

	public AdvertPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AdvertPager(Context context) {
		super(context);
	}
	
	public int getChangePositionTimer() {
		return changePositionTimer;
	}
	
	public void setChangePositionTimer(int changePositionTimer) {
		this.changePositionTimer = changePositionTimer;
		positionChangesIn = changePositionTimer;
	}
	
	public int getPositionChangesIn() {
		return positionChangesIn;
	}
	
	public void setPositionChangesIn(int positionChangesIn) {
		this.positionChangesIn = positionChangesIn;
	}

	@Override
	public void onClick(View v) {
		Log.d("mica", "mala");
	}

}
