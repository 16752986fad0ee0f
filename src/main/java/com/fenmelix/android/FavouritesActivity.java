/*
 * Shows the signed-in user's places that carry a was-there record, using the category row adapter
 * with no list action so that each row is colored by its own place category. The list is rebuilt
 * from the active places in the local database on every onStart; a user id of "0" gets a dialog
 * offering to log in instead. Tapping a row opens the single-item screen with the whole favourites
 * list and the tapped position.
 */
package com.fenmelix.android;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.fenmelix.android.controllers.PlaceController;
import com.fenmelix.android.models.Place;
import com.fenmelix.android.models.Places;
import com.fenmelix.android.strings.AllStrings;
import com.fenmelix.android.util.UtilityDialogs;

import java.util.ArrayList;

public class FavouritesActivity extends BaseActivity{
	private ArrayList<Parcelable> favourites;
	
	private ListView list;
	private UtilityDialogs utilityDialogs;
	private CategoryListViewAdapter adapter;
	
	@Override
	public void onCreate( Bundle savedInstanceState ){
		super.onCreate(savedInstanceState);
		
		setContentView( R.layout.category_list_view );
		
		list = (ListView) findViewById( R.id.category_list );
		
		utilityDialogs = new UtilityDialogs( this, null, null );
		
		// Created once and refilled by setAdapter, so the adapter and the detail intent both get
		// this same list object.
		favourites = new ArrayList<Parcelable>();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		
		// "0" is the logged-out id; in that case the list is left as it was.
		if( fenmelixConfig.getUserId().equals("0") ){
			utilityDialogs.showOfferToLoginDialog( AllStrings.getString("should_be_logged_in_favourites") );
		} else {
			setAdapter();
		}
	}
	
	public void setAdapter(){
		// Clearing first keeps repeated onStart calls from duplicating entries.
		favourites.clear();
		Places places = PlaceController.fetchLocalPlaces( dataBase, this, null, "is_active=1", null, null );
		for( Place plc : places.getPlace() ){
			// Any non-null was-there record counts as a favourite, whatever value it holds.
			if( plc.getWasThere() != null ){
				favourites.add( plc );
			}
		}
		
		adapter = new CategoryListViewAdapter( this, favourites, null);
		
		setTitle( AllStrings.getString("favourites_small") );
		
		list.setAdapter( adapter );
		
		list.setOnItemClickListener( new AdapterView.OnItemClickListener() {
			public void onItemClick( AdapterView<?> parent, View view, int position, long id ) {
				Intent viewSingleItemActivity = new Intent( FavouritesActivity.this, ViewSingleItemActivity.class );
				viewSingleItemActivity.putExtra( "position", position );
				viewSingleItemActivity.putExtra( "title", AllStrings.getString("favourites_small") );
				// The detail screen gets the full list and the position rather than a single
				// place.
				viewSingleItemActivity.putParcelableArrayListExtra( "parcelables", favourites );
				startActivity( viewSingleItemActivity );
			}
		});
	}
}
