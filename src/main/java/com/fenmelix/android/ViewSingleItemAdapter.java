/*
 * Behaves exactly as AdvertAdapter, paging a given fragment list in order; it declares only the
 * constructor that passes both arguments up.
 */
package com.fenmelix.android;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import java.util.List;

/**
 * The detail pager's adapter: the same list of fragments as the advert pager's.
 */
public class ViewSingleItemAdapter extends AdvertAdapter {

	public ViewSingleItemAdapter(FragmentManager fm, List<Fragment> fragments) {
		super(fm, fragments);
	}
}
