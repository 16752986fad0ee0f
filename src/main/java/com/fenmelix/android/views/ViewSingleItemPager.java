/*
 * Adds nothing to ViewPager: both constructors pass their arguments straight to the matching
 * ViewPager constructors.
 */
package com.fenmelix.android.views;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

public class ViewSingleItemPager extends ViewPager {

	public ViewSingleItemPager(Context context) {
		super(context);
	}
	
	public ViewSingleItemPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

}
