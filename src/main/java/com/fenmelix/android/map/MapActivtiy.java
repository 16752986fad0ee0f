/*
 * Shows an offline map of a bounded area, read from a local MBTiles archive, with layers of place
 * markers drawn from the local database that the user can switch on and off. onCreate builds the
 * tile provider and map view, then the side menu, the location, scale and rotation overlays, then
 * one marker overlay per category through iniPoiItems, and finally an optional highlighted place
 * passed in the launching intent. A menu click adds or removes a category overlay and flips that
 * row's selected state in MenuAdapter. onPause stores map state in shared preferences and stops
 * location updates. onResume reads the tile source and the location flag back.
 */
package com.fenmelix.android.map;

import android.annotation.TargetApi;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.fenmelix.android.BaseActivity;
import com.fenmelix.android.R;
import com.fenmelix.android.controllers.PlaceCategoryController;
import com.fenmelix.android.controllers.PlaceController;
import com.fenmelix.android.models.Place;
import com.fenmelix.android.models.PlaceCategories;
import com.fenmelix.android.models.PlaceCategory;
import com.fenmelix.android.models.Places;
import com.fenmelix.android.strings.AllStrings;
import com.fenmelix.android.views.BLMapView;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

import org.osmdroid.DefaultResourceProxyImpl;
import org.osmdroid.ResourceProxy;
import org.osmdroid.tileprovider.MapTileProviderArray;
import org.osmdroid.tileprovider.modules.IArchiveFile;
import org.osmdroid.tileprovider.modules.MBTilesFileArchive;
import org.osmdroid.tileprovider.modules.MapTileFileArchiveProvider;
import org.osmdroid.tileprovider.modules.MapTileModuleProviderBase;
import org.osmdroid.tileprovider.tilesource.ITileSource;
import org.osmdroid.tileprovider.tilesource.TileSourceFactory;
import org.osmdroid.tileprovider.tilesource.XYTileSource;
import org.osmdroid.tileprovider.util.SimpleRegisterReceiver;
import org.osmdroid.util.BoundingBoxE6;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.overlay.ScaleBarOverlay;
import org.osmdroid.views.overlay.TilesOverlay;
import org.osmdroid.views.overlay.mylocation.GpsMyLocationProvider;
import org.osmdroid.views.overlay.mylocation.MyLocationNewOverlay;

public class MapActivtiy extends BaseActivity {

	/**
	 * Menu row kinds, declared in the same order as the category labels in initMenu, so an ordinal
	 * is also the row position; onCreate relies on this when it marks MY_LOCATION (ordinal 7) as
	 * selected. The click handler matches a row by comparing its item_tag with a constant's
	 * toString name.
	 */
	public enum TYPES {
		ACCOMODATION, FOOD, DRINK, ATTRACTIONS, TAXI, BUS, PARKING, MY_LOCATION
	}

	// ===========================================================
	// Constants
	// ===========================================================

	public static final String PREFS_NAME = "org.andnav.osm.prefs";
	/**
	 * Keys inside the PREFS_NAME preferences file. onPause writes the tile source, scroll, zoom
	 * and location flag, and onResume reads back only the tile source and the location flag.
	 */
	public static final String PREFS_TILE_SOURCE = "tilesource";
	public static final String PREFS_SCROLL_X = "scrollX";
	public static final String PREFS_SCROLL_Y = "scrollY";
	public static final String PREFS_SHOW_LOCATION = "showLocation";
	public static final String PREFS_SHOW_COMPASS = "showCompass";
	public static final String PREFS_ZOOM_LEVEL = "zoomLevel";
	public static final int NOT_SET = Integer.MIN_VALUE;
	// ===========================================================
	// Fields
	// ===========================================================

	private SharedPreferences mPrefs;

	private ResourceProxy mResourceProxy;

	private BLMapView mMapView;

	/**
	 * Starts out on the map and is switched by the MY_LOCATION row; whether it is enabled is saved
	 * in onPause and restored in onResume.
	 */
	private MyLocationNewOverlay myLocationOverlay;
	private ScaleBarOverlay mScaleBarOverlay;
	/**
	 * Added to the map but disabled in onCreate, so rotation gestures have no effect.
	 */
	private RotationGestureOverlay mRotationGestureOverlay;

	private ListView poiList;
	private MenuAdapter menuAdapter;

	/**
	 * One overlay per menu category, each built by iniPoiItems and attached to the map only while
	 * its row is selected.
	 */
	private FenmeLixOverlays<FenmeLixExtendedOverlayItem> poiMarkersFood;
	private FenmeLixOverlays<FenmeLixExtendedOverlayItem> poiMarkersNightlife;
	private FenmeLixOverlays<FenmeLixExtendedOverlayItem> poiMarkersAccomodation;
	private FenmeLixOverlays<FenmeLixExtendedOverlayItem> poiMarkersAttractions;
	private FenmeLixOverlays<FenmeLixExtendedOverlayItem> poiMarkersBus;
	private FenmeLixOverlays<FenmeLixExtendedOverlayItem> poiMarkersParking;

	private FenmeLixOverlays<FenmeLixExtendedOverlayItem> poiMarkersTaxi;

	/**
	 * Category lists that iniPoiItems turns into OR-ed id filters for the matching place queries.
	 */
	private PlaceCategories foodPlaceCategories;
	private PlaceCategories accommodationPlaceCategories;
	private PlaceCategories nightLifePlaceCategories;

	/**
	 * Places selected by fixed category ids instead of by a category flag.
	 */
	private Places plcAttractions, taxi, buses, parkings;

	private Places accommodation;
	private Places nightlife;
	private Places food;

	static int ITEMS_POSITION_IN_OVERLAYS[] = new int[9];

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.map);
		// Runs after setContentView because it looks up the list view, and before the selectItem
		// call further down, which needs menuAdapter.
		initMenu();
		// Tile source named mbtiles with zoom 1 to 20 and 256-pixel PNG tiles; the only provider
		// module below reads tiles from a file archive.
		final XYTileSource MBTILESRENDER = new XYTileSource("mbtiles",
				ResourceProxy.string.offline_mode, 1, 20, 256, ".png",
				new String[] { "http://tiles.example/" });

		mResourceProxy = new DefaultResourceProxyImpl(getApplicationContext());
		final SimpleRegisterReceiver simpleReceiver = new SimpleRegisterReceiver(
				this);

		// The archive path is <external storage>/<package name>/map/bl.mbtiles.
		final File sdcardFolder = Environment.getExternalStorageDirectory();
		final File packageFolder = new File(sdcardFolder,
				getApplicationContext().getPackageName());
		final File mapFolder = new File(packageFolder, "map");
		final File mapFile = new File(mapFolder, "bl.mbtiles");

		final IArchiveFile[] files = { MBTilesFileArchive
				.getDatabaseFileArchive(mapFile) };
		final MapTileModuleProviderBase moduleProvider = new MapTileFileArchiveProvider(
				simpleReceiver, MBTILESRENDER, files);

		// Tiles come only from the archive module passed here.
		final MapTileProviderArray tileProvider = new MapTileProviderArray(
				MBTILESRENDER, null, new MapTileModuleProviderBase[] { moduleProvider });
		final TilesOverlay tilesOverlay = new TilesOverlay(tileProvider,
				this.getBaseContext());
		// A transparent loading background lets tiles that are not yet loaded show through instead
		// of a loading pattern.
		tilesOverlay.setLoadingBackgroundColor(Color.TRANSPARENT);

		// The tile size of 256 matches the tile source, and the view shares tileProvider with the
		// tiles overlay added below.
		this.mMapView = new BLMapView(this, 256, mResourceProxy, tileProvider);
		// Scrolling is limited to this box, given as north, east, south, west in degrees; the
		// start centre set later, 44.77355, 17.19669, lies inside it.
		mMapView.setScrollableAreaLimit(new BoundingBoxE6(44.8039, 17.2391,
				44.7278, 17.1632));
		// The tiles overlay is added first, so it draws beneath every overlay added later.
		mMapView.getOverlays().add(tilesOverlay);
		// The view allows zoom 14 to 18 even though the source declares 1 to 20; the start zoom of
		// 15 falls inside this range.
		mMapView.setMinZoomLevel(14);
		mMapView.setMaxZoomLevel(18);

		mMapView.setUseSafeCanvas(true);
		// Must run after mMapView is assigned, because it calls setLayerType on it.
		setHardwareAccelerationOff();

		final LinearLayout mapFrame = (LinearLayout) findViewById(R.id.map_frame);
		// The map fills the frame in both directions.
		mapFrame.addView(mMapView, LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);

		final DisplayMetrics dm = this.getResources().getDisplayMetrics();

		this.mPrefs = this.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);

		myLocationOverlay = new MyLocationNewOverlay(this,
				new GpsMyLocationProvider(this), mMapView);

		mScaleBarOverlay = new ScaleBarOverlay(this);
		mScaleBarOverlay.setCentred(true);
		// Centred scale bar offset by half the screen width (540 px on a 1080 px wide screen) and
		// 10 px down.
		mScaleBarOverlay.setScaleBarOffset(dm.widthPixels / 2, 10.0F);

		mRotationGestureOverlay = new RotationGestureOverlay(this, mMapView);
		mRotationGestureOverlay.setEnabled(false);

		// Built-in zoom buttons appear only on API 8 and older; newer devices use the pinch zoom
		// enabled next.
		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO) {
			this.mMapView.setBuiltInZoomControls(true);
		}
		this.mMapView.setMultiTouchControls(true);

		// The location overlay starts on the map, so its menu row is marked selected to match; the
		// click handler assumes that overlay presence and row state agree.
		mMapView.getOverlays().add(myLocationOverlay);
		menuAdapter.selectItem(TYPES.MY_LOCATION.ordinal(), true);
		mMapView.getOverlays().add(mScaleBarOverlay);
		mMapView.getOverlays().add(mRotationGestureOverlay);

		mMapView.getController().setZoom(15);
		mMapView.getController().setCenter(new GeoPoint(44.77355, 17.19669));

		// Starts GPS updates with a new provider; onPause stops them, and onResume restarts them
		// only if they were on when paused.
		myLocationOverlay
				.enableMyLocation(new GpsMyLocationProvider(MapActivtiy.this));
		// The marker overlays need mMapView, so this runs after the view is built; none of them is
		// added to the map here.
		iniPoiItems();
		// Any exception in this block, for example from a launch intent without extras, where
		// getExtras returns null, skips the highlighted place and its overlay, while the map stays
		// set up.
		try {
			int type;
			final ArrayList<FenmeLixExtendedOverlayItem> poiItem = new ArrayList<FenmeLixExtendedOverlayItem>();
			final FenmeLixOverlays<FenmeLixExtendedOverlayItem> poiMarkerItem = new FenmeLixOverlays<FenmeLixExtendedOverlayItem>(
					this, poiItem, mMapView);
			// describeContents of the parcelable MAP_OBJECT is used as a kind code; only code 6 is
			// handled, and it is read as a Place.
			type = getIntent().getExtras()
					.getParcelable("MAP_OBJECT").describeContents();

			// a place passed in the intent is shown as the active location
			if (type == 6) {
				Place place = getIntent().getExtras().getParcelable(
						"MAP_OBJECT");
				Drawable marker = getResources().getDrawable(
						R.drawable.active_location);
				FenmeLixExtendedOverlayItem poiMarker = new FenmeLixExtendedOverlayItem(
						place.getName(), place.getDescription(), new GeoPoint(
								Double.valueOf(place.getLatitude()),
								Double.valueOf(place.getLongitude())), this,
						place.getId());
				// A recommended place, one whose is_recommended equals "1", gets the
				// sub-description "r".
				if (place.getIs_recommended().equals("1"))
					poiMarker.setSubDescription("r");
				poiMarker.setMarker(marker);
				poiMarker.setImage(marker);
				poiMarkerItem.addItem(poiMarker);
				// Recentres on the passed place, replacing the default centre set above.
				mMapView.getController().setCenter(
						new GeoPoint(Double.valueOf(place.getLatitude()),
								Double.valueOf(place.getLongitude())));
			}

			// Added even when the kind is not 6, in which case it holds no items.
			mMapView.getOverlays().add(poiMarkerItem);

		} catch (Exception e) {

		}

	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void setHardwareAccelerationOff() {
		// setLayerType exists only from API 11, hence the version check and the TargetApi
		// annotation.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			mMapView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
	}

	@Override
	public void onPause() {
		// Saves state before location updates stop, so the saved flag records whether location was
		// on while the screen was visible.
		final SharedPreferences.Editor edit = mPrefs.edit();
		edit.putString(PREFS_TILE_SOURCE, mMapView.getTileProvider()
				.getTileSource().name());
		edit.putInt(PREFS_SCROLL_X, mMapView.getScrollX());
		edit.putInt(PREFS_SCROLL_Y, mMapView.getScrollY());
		edit.putInt(PREFS_ZOOM_LEVEL, mMapView.getZoomLevel());
		edit.putBoolean(PREFS_SHOW_LOCATION,
				myLocationOverlay.isMyLocationEnabled());
		// commit writes synchronously before the activity goes to the background.
		edit.commit();

		this.myLocationOverlay.disableMyLocation();

		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();

		// Falls back to the current source's name when nothing was saved.
		final String tileSourceName = mPrefs.getString(PREFS_TILE_SOURCE,
				mMapView.getTileProvider().getTileSource().name());
		// TileSourceFactory throws IllegalArgumentException for a name it does not know; the catch
		// leaves the map on its current tile source.
		try {
			final ITileSource tileSource = TileSourceFactory
					.getTileSource(tileSourceName);
			mMapView.setTileSource(tileSource);
		} catch (final IllegalArgumentException e) {
		}

		// Location updates are restored only when onPause saw them enabled; before any pause the
		// default false applies.
		if (this.mPrefs.getBoolean(PREFS_SHOW_LOCATION, false)) {
			this.myLocationOverlay.enableMyLocation(myLocationOverlay
					.getMyLocationProvider());
		}

		if (this.mPrefs.getBoolean(PREFS_SHOW_COMPASS, false)) {
		}

	}

	// ===========================================================
	// Methods
	// ===========================================================

	private void initMenu() {

		// Labels in the same order as TYPES, so list position i corresponds to TYPES ordinal i.
		String[] categories = {

				AllStrings.getString("accommodation"),

				AllStrings.getString("food"),

				AllStrings.getString("drink_plus_night_life"),

				AllStrings.getString("attraction"),

				AllStrings.getString("taxi"),

				AllStrings.getString("bus"),

				AllStrings.getString("parking"),

				AllStrings.getString("mylocation"),

		};

		menuAdapter = new MenuAdapter(this, categories);

		poiList = (ListView) findViewById(R.id.list);
		poiList.setAdapter(menuAdapter);
		poiList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// The row's item_tag holds a TYPES name, and rows are matched by that string, not
				// by position.
				String tag = (String) view.getTag(R.string.item_tag);

				if (tag.equals(TYPES.ACCOMODATION.toString())) {
					// Each branch reads the selection state before it is flipped below. An
					// unselected row adds its overlay; a selected row removes it and closes any
					// open bubble so the bubble does not stay on the map.
					if (!menuAdapter.isSelectedItem(position)) {
						mMapView.getOverlays().add(poiMarkersAccomodation);
					} else {
						mMapView.getOverlays().remove(poiMarkersAccomodation);
						poiMarkersAccomodation.hideBubble();
					}
				} else if (tag.equals(TYPES.ATTRACTIONS.toString())) {
					if (!menuAdapter.isSelectedItem(position)) {
						mMapView.getOverlays().add(poiMarkersAttractions);
					} else {
						mMapView.getOverlays().remove(poiMarkersAttractions);
						poiMarkersAttractions.hideBubble();
					}
				} else if (tag.equals(TYPES.BUS.toString())) {
					if (!menuAdapter.isSelectedItem(position)) {
						mMapView.getOverlays().add(poiMarkersBus);
					} else {
						mMapView.getOverlays().remove(poiMarkersBus);
						poiMarkersBus.hideBubble();
					}
				} else if (tag.equals(TYPES.DRINK.toString())) {
					if (!menuAdapter.isSelectedItem(position)) {
						mMapView.getOverlays().add(poiMarkersNightlife);
					} else {
						mMapView.getOverlays().remove(poiMarkersNightlife);
						poiMarkersNightlife.hideBubble();
					}
				} else if (tag.equals(TYPES.FOOD.toString())) {
					if (!menuAdapter.isSelectedItem(position)) {
						mMapView.getOverlays().add(poiMarkersFood);
					} else {
						mMapView.getOverlays().remove(poiMarkersFood);
						poiMarkersFood.hideBubble();
					}
				} else if (tag.equals(TYPES.MY_LOCATION.toString())) {
					// The location row only adds or removes the overlay; it does not enable or
					// disable location updates.
					if (!menuAdapter.isSelectedItem(position)) {
						mMapView.getOverlays().add(myLocationOverlay);
					} else {
						mMapView.getOverlays().remove(myLocationOverlay);
					}
				} else if (tag.equals(TYPES.PARKING.toString())) {
					if (!menuAdapter.isSelectedItem(position)) {
						mMapView.getOverlays().add(poiMarkersParking);
					} else {
						mMapView.getOverlays().remove(poiMarkersParking);
						poiMarkersParking.hideBubble();
					}
				} else if (tag.equals(TYPES.TAXI.toString())) {
					// check if current item on position is selected
					if (!menuAdapter.isSelectedItem(position)) {
						mMapView.getOverlays().add(poiMarkersTaxi);
					} else {
						mMapView.getOverlays().remove(poiMarkersTaxi);
						poiMarkersTaxi.hideBubble();
					}
				}

				// The flip comes after the overlay change, so each branch above tested the state
				// from before this click.
				if (menuAdapter.isSelectedItem(position)) {
					menuAdapter.selectItem(position, false);
				} else {
					menuAdapter.selectItem(position, true);
				}

				((BaseAdapter) poiList.getAdapter()).notifyDataSetChanged();

			}
		});

	}

	/**
	 * Runs the place queries and builds seven marker overlays, one per category. It only fills
	 * fields and adds nothing to the map view.
	 */
	private void iniPoiItems() {

		// PLACE CATEGORIES
		foodPlaceCategories = PlaceCategoryController
				.fetchLocalPlaceCategories(dataBase, null, "is_food=?",
						new String[] { "1" });

		// Each category list holds the categories whose flag column equals 1.
		accommodationPlaceCategories = PlaceCategoryController
				.fetchLocalPlaceCategories(dataBase, null,
						"is_accommodation=?", new String[] { "1" });

		nightLifePlaceCategories = PlaceCategoryController
				.fetchLocalPlaceCategories(dataBase, null, "is_nightlife=?",
						new String[] { "1" });

		// PLACE CATEGORIES for every TYPE

		// fetch FOOD places
		String where = "is_active=1 AND (";
		// Builds an OR of category ids. With ids 3 and 7 the string becomes "is_active=1 AND
		// (id_place_category = 3 OR id_place_category = 7 OR ", and the substring below cuts the
		// trailing "OR " (3 characters) before the closing bracket is added.
		for (PlaceCategory plccat : foodPlaceCategories.getPlaceCategory()) {
			where += "id_place_category" + " = " + plccat.getId() + " OR ";
		}
		where = where.substring(0, where.length() - 3) + ")";

		// Returns only active places in the food categories.
		food = PlaceController.fetchLocalPlaces(dataBase, this, null, where,
				null, null);

		// fetch NIGHTLIFE places
		where = "is_active=1 AND (";
		for (PlaceCategory plccat : nightLifePlaceCategories
				.getPlaceCategory()) {
			where += "id_place_category" + " = " + plccat.getId() + " OR ";
		}
		where = where.substring(0, where.length() - 3) + ")";

		nightlife = PlaceController.fetchLocalPlaces(dataBase, this, null,
				where, null, null);

		// fetch ACCOMMODATION places
		where = "is_active=1 AND (";
		for (PlaceCategory plccat : accommodationPlaceCategories
				.getPlaceCategory()) {
			where += "id_place_category" + " = " + plccat.getId() + " OR ";
		}
		where = where.substring(0, where.length() - 3) + ")";

		accommodation = PlaceController.fetchLocalPlaces(dataBase, this, null,
				where, null, null);

		// Attractions use four fixed category ids, bound one per placeholder; changing their
		// number means changing the placeholders to match.
		String[] whereArgs = { "38", "39", "56", "62" };

		plcAttractions = PlaceController.fetchLocalPlaces(dataBase, this, null,
				"is_active=1 AND (id_place_category=? OR id_place_category=? OR "
						+ "id_place_category=? OR id_place_category=?)",
				whereArgs, null);
		// Buses, taxis and parkings each use a single fixed category id.
		String[] whereArgs2 = { "32" };

		buses = PlaceController.fetchLocalPlaces(dataBase, this, null,
				"is_active=1 AND id_place_category=?", whereArgs2, null);

		String[] whereArgs3 = { "28" };

		taxi = PlaceController.fetchLocalPlaces(dataBase, this, null,
				"is_active=1 AND id_place_category=?", whereArgs3, null);

		String[] whereArgs4 = { "29" };

		parkings = PlaceController.fetchLocalPlaces(dataBase, this, null,
				"is_active=1 AND id_place_category=?", whereArgs4, null);

		// FOOD MARKERS
		final ArrayList<FenmeLixExtendedOverlayItem> poiItems1 = new ArrayList<FenmeLixExtendedOverlayItem>();
		// The overlay is created before the try, so the field is set even if loading fails; the
		// click handler and hideBallons call methods on it.
		poiMarkersFood = new FenmeLixOverlays<FenmeLixExtendedOverlayItem>(this,
				poiItems1, mMapView);
		try {
			Drawable marker;
			// One Drawable instance is shared by every food marker.
			marker = getResources().getDrawable(R.drawable.food_map);
			Iterator<Place> placeIterator = food.getPlace().iterator();
			while (placeIterator.hasNext()) {
				Place place = placeIterator.next();
				// Places lacking either coordinate are skipped.
				if (place.getLatitude() != null && place.getLongitude() != null) {
					FenmeLixExtendedOverlayItem poiMarker = new FenmeLixExtendedOverlayItem(
							place.getName(), place.getDescription(),
							new GeoPoint(Double.valueOf(place.getLatitude()),
									Double.valueOf(place.getLongitude())), this,
							place.getId());
					// The average rating shows as the sub-description only when a rating count
					// exists.
					if (place.getNumberOfRatings() != null)
						poiMarker.setSubDescription(place.getAverageRating());
					poiMarker.setMarker(marker);
					poiMarker.setImage(marker);
					// Replaces the place description given to the constructor with the category
					// name.
					poiMarker.setDescription(place.getPlaceCategory().getName());

					poiMarkersFood.addItem(poiMarker);
				}
			}

		} catch (Exception e) {
			// A failure ends loading for this category only: markers already added stay, and the
			// later categories still load because each has its own try.
			e.printStackTrace();
		} catch (OutOfMemoryError mem_error) {
		}

		// NIGHTLIFE MARKERS
		final ArrayList<FenmeLixExtendedOverlayItem> poiItems2 = new ArrayList<FenmeLixExtendedOverlayItem>();
		// Same steps as the food overlay, using the drink icon and the nightlife places.
		poiMarkersNightlife = new FenmeLixOverlays<FenmeLixExtendedOverlayItem>(
				this, poiItems2, mMapView);
		try {

			Drawable marker;
			marker = getResources().getDrawable(R.drawable.drink_map);
			Iterator<Place> placeIterator = nightlife.getPlace().iterator();
			while (placeIterator.hasNext()) {
				Place place = placeIterator.next();
				if (place.getLatitude() != null && place.getLongitude() != null) {
					FenmeLixExtendedOverlayItem poiMarker = new FenmeLixExtendedOverlayItem(
							place.getName(), place.getDescription(),
							new GeoPoint(Double.valueOf(place.getLatitude()),
									Double.valueOf(place.getLongitude())), this,
							place.getId());
					if (place.getNumberOfRatings() != null)
						poiMarker.setSubDescription(place.getAverageRating());
					poiMarker.setMarker(marker);
					poiMarker.setImage(marker);
					poiMarker.setDescription(place.getPlaceCategory().getName());

					poiMarkersNightlife.addItem(poiMarker);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} catch (OutOfMemoryError mem_error) {
		}

		// ACCOMMODATION MARKERS
		final ArrayList<FenmeLixExtendedOverlayItem> poiItems3 = new ArrayList<FenmeLixExtendedOverlayItem>();
		poiMarkersAccomodation = new FenmeLixOverlays<FenmeLixExtendedOverlayItem>(
				this, poiItems3, mMapView);
		try {

			Drawable marker;
			marker = getResources().getDrawable(
					R.drawable.accommodation_map);
			Iterator<Place> placeIterator = accommodation.getPlace().iterator();
			while (placeIterator.hasNext()) {
				Place place = placeIterator.next();
				if (place.getLatitude() != null && place.getLongitude() != null) {
					FenmeLixExtendedOverlayItem poiMarker = new FenmeLixExtendedOverlayItem(
							place.getName(), place.getDescription(),
							new GeoPoint(Double.valueOf(place.getLatitude()),
									Double.valueOf(place.getLongitude())), this,
							place.getId());
					if (place.getNumberOfRatings() != null)
						poiMarker.setSubDescription(place.getAverageRating());
					poiMarker.setMarker(marker);
					poiMarker.setImage(marker);
					poiMarker.setDescription(place.getPlaceCategory().getName());

					poiMarkersAccomodation.addItem(poiMarker);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		} catch (OutOfMemoryError mem_error) {
		}

		// ATTRACTIONS MARKERS
		final ArrayList<FenmeLixExtendedOverlayItem> poiItems4 = new ArrayList<FenmeLixExtendedOverlayItem>();
		// Attractions, taxi, bus and parking below follow the same steps, each with its own icon
		// and place list.
		poiMarkersAttractions = new FenmeLixOverlays<FenmeLixExtendedOverlayItem>(
				this, poiItems4, mMapView);
		try {

			Drawable marker;
			marker = getResources().getDrawable(R.drawable.attraction_map);
			Iterator<Place> placeIterator = plcAttractions.getPlace().iterator();
			while (placeIterator.hasNext()) {
				Place place = placeIterator.next();
				if (place.getLatitude() != null && place.getLongitude() != null) {
					FenmeLixExtendedOverlayItem poiMarker = new FenmeLixExtendedOverlayItem(
							place.getName(), place.getDescription(),
							new GeoPoint(Double.valueOf(place.getLatitude()),
									Double.valueOf(place.getLongitude())), this,
							place.getId());
					if (place.getNumberOfRatings() != null)
						poiMarker.setSubDescription(place.getAverageRating());
					poiMarker.setMarker(marker);
					poiMarker.setImage(marker);
					poiMarker.setDescription(place.getPlaceCategory().getName());
					poiMarkersAttractions.addItem(poiMarker);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		} catch (OutOfMemoryError mem_error) {
		}

		// TAXI MARKERS
		final ArrayList<FenmeLixExtendedOverlayItem> poiItems5 = new ArrayList<FenmeLixExtendedOverlayItem>();
		poiMarkersTaxi = new FenmeLixOverlays<FenmeLixExtendedOverlayItem>(this,
				poiItems5, mMapView);
		try {

			Drawable marker;
			marker = getResources().getDrawable(R.drawable.taxi_map);
			Iterator<Place> placeIterator = taxi.getPlace().iterator();
			while (placeIterator.hasNext()) {
				Place place = placeIterator.next();
				if (place.getLatitude() != null && place.getLongitude() != null) {
					FenmeLixExtendedOverlayItem poiMarker = new FenmeLixExtendedOverlayItem(
							place.getName(), place.getDescription(),
							new GeoPoint(Double.valueOf(place.getLatitude()),
									Double.valueOf(place.getLongitude())), this,
							place.getId());
					if (place.getNumberOfRatings() != null)
						poiMarker.setSubDescription(place.getAverageRating());
					poiMarker.setMarker(marker);
					poiMarker.setImage(marker);
					poiMarker.setDescription(place.getPlaceCategory().getName());
					poiMarkersTaxi.addItem(poiMarker);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		} catch (OutOfMemoryError mem_error) {
		}

		// BUS MARKERS
		final ArrayList<FenmeLixExtendedOverlayItem> poiItems6 = new ArrayList<FenmeLixExtendedOverlayItem>();
		poiMarkersBus = new FenmeLixOverlays<FenmeLixExtendedOverlayItem>(this,
				poiItems6, mMapView);
		try {

			Drawable marker;
			marker = getResources().getDrawable(R.drawable.bus_map);
			Iterator<Place> placeIterator = buses.getPlace().iterator();
			while (placeIterator.hasNext()) {
				Place place = placeIterator.next();
				if (place.getLatitude() != null && place.getLongitude() != null) {
					FenmeLixExtendedOverlayItem poiMarker = new FenmeLixExtendedOverlayItem(
							place.getName(), place.getDescription(),
							new GeoPoint(Double.valueOf(place.getLatitude()),
									Double.valueOf(place.getLongitude())), this,
							place.getId());
					if (place.getNumberOfRatings() != null)
						poiMarker.setSubDescription(place.getAverageRating());
					poiMarker.setMarker(marker);
					poiMarker.setImage(marker);
					poiMarker.setDescription(place.getPlaceCategory().getName());
					poiMarkersBus.addItem(poiMarker);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		} catch (OutOfMemoryError mem_error) {
		}

		// PARKING MARKERS
		final ArrayList<FenmeLixExtendedOverlayItem> poiItems7 = new ArrayList<FenmeLixExtendedOverlayItem>();
		poiMarkersParking = new FenmeLixOverlays<FenmeLixExtendedOverlayItem>(
				this, poiItems7, mMapView);
		try {

			Drawable marker;
			marker = getResources().getDrawable(R.drawable.parking_map);
			Iterator<Place> placeIterator = parkings.getPlace().iterator();
			while (placeIterator.hasNext()) {
				Place place = placeIterator.next();
				if (place.getLatitude() != null && place.getLongitude() != null) {
					FenmeLixExtendedOverlayItem poiMarker = new FenmeLixExtendedOverlayItem(
							place.getName(), place.getDescription(),
							new GeoPoint(Double.valueOf(place.getLatitude()),
									Double.valueOf(place.getLongitude())), this,
							place.getId());
					if (place.getNumberOfRatings() != null)
						poiMarker.setSubDescription(place.getAverageRating());
					poiMarker.setMarker(marker);
					poiMarker.setImage(marker);
					poiMarker.setDescription(place.getPlaceCategory().getName());
					poiMarkersParking.addItem(poiMarker);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		} catch (OutOfMemoryError mem_error) {
		}

	}

	/**
	 * Closes the info bubble on all seven category overlays, shown or not; iniPoiItems must have
	 * run first so that none of these fields is null.
	 */
	public void hideBallons() {
		poiMarkersAccomodation.hideBubble();
		poiMarkersAttractions.hideBubble();
		poiMarkersBus.hideBubble();
		poiMarkersFood.hideBubble();
		poiMarkersNightlife.hideBubble();
		poiMarkersParking.hideBubble();
		poiMarkersTaxi.hideBubble();
	}

}
