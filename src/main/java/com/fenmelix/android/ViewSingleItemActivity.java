/*
 * Shows places in a swipeable pager with a circle indicator, one detail fragment per Parcelable.
 * The places come either from the intent's list or, when an id extra is present, from a single
 * local database lookup. onCreate builds the fragments and keeps both the fragment list and the
 * parcelables in fields. The share action and startMapActivity then index those lists with the
 * pager's current item, so both must stay in the same order as the pager pages. The options menu
 * switches between login and logout on a user id of "0", and every onStop triggers an upload of
 * user data.
 */
package com.fenmelix.android;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.fenmelix.android.controllers.PlaceController;
import com.fenmelix.android.map.MapActivtiy;
import com.fenmelix.android.strings.AllStrings;
import com.fenmelix.android.sync.UserDataSync;
import com.fenmelix.android.views.ViewSingleItemPager;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.List;

public class ViewSingleItemActivity extends BaseActivity {

	/**
	 * Extra key under which startMapActivity passes the current place to the map screen.
	 */
	public static final String MAP_OBJECT = "MAP_OBJECT";
	private ViewSingleItemAdapter adapter;

	private List<Fragment> fragments;
	private ViewSingleItemPager pager;
	private ArrayList<Parcelable> parcelables;
	private int position;

	private String list_category_action;
	private String title;

	private Intent intent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.view_single_item_activity);
		intent = getIntent();
		list_category_action = intent
				.getStringExtra("LIST_CATEGORY_ACTION");
		// Defaults to the first page when no position is supplied.
		position = intent.getIntExtra("position", 0);
		// May be null when the extra is absent; in that case getFragments fails while iterating it
		// unless an id is supplied.
		parcelables = intent.getParcelableArrayListExtra("parcelables");
		title = intent.getStringExtra("title");

		String id = intent.getStringExtra("id");

		// With an id, the pager gets a single page and the parcelables field is replaced to match
		// it.
		if (id == null)
			adapter = new ViewSingleItemAdapter(getSupportFragmentManager(),
					getFragments());
		else
			adapter = new ViewSingleItemAdapter(getSupportFragmentManager(),
					getFragmentWithId(id));

		pager = (ViewSingleItemPager) findViewById(R.id.view_single_item_pager);
		pager.setAdapter(adapter);

		CirclePageIndicator circlePageIndicator = (CirclePageIndicator) findViewById(R.id.view_single_item_circle_page_indicator);

		circlePageIndicator.setViewPager(pager);

		// Called after setAdapter so the requested page exists when the pager moves to it.
		pager.setCurrentItem(position);

		if (title != null)
			setTitle(title);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.share, menu);

		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// A user id of "0" means no one is logged in; items are addressed by index 0 to 3, so this
		// code depends on the order of items in R.menu.share.
		if (fenmelixConfig.getUserId().equals("0"))
			menu.getItem(0).setTitle(AllStrings.getString("login"));
		else
			menu.getItem(0).setTitle(AllStrings.getString("logout"));

		menu.getItem(1).setTitle(AllStrings.getString("share"));
		menu.getItem(1).setTitleCondensed(AllStrings.getString("share"));
		menu.getItem(2).setTitle(AllStrings.getString("action_settings"));
		menu.getItem(3).setTitle(AllStrings.getString("help"));
		return true;
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {

		// Items not handled here go to BaseActivity's handler (help).
		boolean handled = true;
		if (item.getItemId() == R.id.action_settings) {
			Intent intent = new Intent(this, MyPreferencesActivity.class);
			startActivity(intent);

		} else if (item.getItemId() == R.id.action_loginout) {
			logInOrOut();

		} else if (item.getItemId() == R.id.action_share) {
			showShareChooserDialog();
		} else if (item.getItemId() == android.R.id.home) {
			// The home button closes this screen instead of moving up the activity hierarchy.
			finish();
		} 
		
		else
			handled = super.onMenuItemSelected(featureId, item);

		return handled;
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Runs on every stop, including when another activity such as the map covers this one.
		new UserDataSync(this).uploadUserData();
	}
	
	
	private void logInOrOut() {
		if (fenmelixConfig.getUserId().equals("0"))
			utilityDialogs.login();
		else {
			// Logging out resets the id to the "0" sentinel, so the next onPrepareOptionsMenu
			// shows the login title again.
			fenmelixConfig.setUserId("0");
			fenmelixConfig.setUsername("");
			makeToast(AllStrings.getString("successful_logout"));
		}

	}

	/**
	 * Casts the fragment at the pager's current index, relying on every entry being a
	 * ViewSingleItemFragment built in getFragments or getFragmentWithId.
	 */
	private void showShareChooserDialog() {
		((ViewSingleItemFragment) fragments.get(pager.getCurrentItem()))
				.share();
	}

	/**
	 * Assigns the fragments field as well as returning it, because showShareChooserDialog reads
	 * the field later.
	 */
	private List<Fragment> getFragments() {
		fragments = new ArrayList<Fragment>();
		for (Parcelable p : parcelables)
			fragments.add(ViewSingleItemFragment.newInstance(p));
		return fragments;
	}

	private List<Fragment> getFragmentWithId(String id) {

		// The list is rebuilt with one element so index 0 in startMapActivity matches the single
		// page; get(0) throws if no active place has this id.
		parcelables = new ArrayList<Parcelable>();
		parcelables.add(PlaceController.fetchLocalPlaces(dataBase, this, null,
				"is_active=1 AND _id=?", new String[] { id },
				null).getPlace().get(0));

		fragments = new ArrayList<Fragment>();
		for (Parcelable p : parcelables)
			fragments.add(ViewSingleItemFragment.newInstance(p));

		return fragments;
	}

	/** Calls the MAP_ACTIVITY with desired parcelable object */
	public void startMapActivity(View v) {
		Intent intent = new Intent(ViewSingleItemActivity.this,
				MapActivtiy.class);
		// The local position shadows the field and reflects the page showing now, not the one the
		// screen opened on.
		int position = pager.getCurrentItem();

		// Getting the correct current parcelable object
		intent.putExtra(MAP_OBJECT, parcelables.get(position));
		// Forwards the category action received in the launching intent unchanged.
		intent.putExtra("LIST_CATEGORY_ACTION",
				list_category_action);
		startActivity(intent);
	}

}
