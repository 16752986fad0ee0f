/*
 * Builds the home screen: a pager of home-page adverts read from the local database, an eight-tile
 * category grid, a weather readout, and favourites, search and map labels. onCreate wires the
 * views and the grid adapter once. onStart shows the saved weather, starts a background refresh
 * when a network is up and the config asks for a sync, and refills the shared titles list in the
 * current language. The search key and the search button both open a dialog that starts
 * SearchActivity with the typed text under QUERY, and tapping a tile starts a category or jokes
 * screen.
 */
package com.fenmelix.android;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.fenmelix.android.controllers.AdvertController;
import com.fenmelix.android.controllers.JokeController;
import com.fenmelix.android.controllers.WeatherController;
import com.fenmelix.android.map.MapActivtiy;
import com.fenmelix.android.models.Advert;
import com.fenmelix.android.models.Adverts;
import com.fenmelix.android.models.Jokes;
import com.fenmelix.android.models.weather.Weather;
import com.fenmelix.android.strings.AllStrings;
import com.fenmelix.android.views.AdvertPager;
import com.fenmelix.android.views.ExpandableHeightGridView;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.viewpagerindicator.CirclePageIndicator;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * SimpleDateFormat is used without a locale; the lint warning is silenced for the whole class.
 */
@SuppressLint("SimpleDateFormat")
public class MainActivity extends BaseActivity {

	/**
	 * Extra key under which a tapped tile's category constant is passed to the next screen;
	 * ABOUT_TOWN through NEWS are the values sent with it.
	 */
	public static final String GRID_CATEGORY_ACTION = "GRID_CATEGORY_ACTION";
	public static final String ABOUT_TOWN = "ABOUT_TOWN";
	public static final String ACCOMMODATION = "ACCOMMODATION";
	public static final String FOOD = "FOOD";
	public static final String DRINK_NIGHT_LIFE = "DRINK_NIGHT_LIFE";
	public static final String SHOPING = "SHOPING";
	public static final String SERVICE_INFO = "SERVICE_INFO";
	public static final String NEWS = "NEWS";
	/**
	 * Extra key for the search text; SearchActivity reads the query back under this same name.
	 */
	public static final String QUERY = "QUERY";
	/**
	 * Rebuilt on every onCreate, but the shared ImageLoader is initialised with it only the first
	 * time, so later builds never reach the loader.
	 */
	public static ImageLoaderConfiguration imageConfig = null;
	
	private TextView favorites;
	private TextView search;
	private TextView map;
	private TextView text_weather_temperature;
	private ExpandableHeightGridView gridView;
	private Weather weatherModel;
	private ImageView image_weather_icon;
	/**
	 * This same list instance is given to the grid adapter in onCreate and refilled in place in
	 * onStart; assigning a new list instead of clearing it would leave the adapter showing the old
	 * titles.
	 */
	private final List<String> titles = new ArrayList<String>(8);

	/**
	 * Holds one fragment per home-page advert, built once per onCreate, so adverts stored later
	 * show only after the activity is recreated.
	 */
	private AdvertAdapter advertAdapter;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_activity);

		// Handle fonts
		favorites = (TextView) findViewById(R.id.main_favorites_text);
		search = (TextView) findViewById(R.id.main_search_text);
		map = (TextView) findViewById(R.id.main_map_text);

		favorites.setTypeface(BaseActivity.robotoBlack);
		search.setTypeface(BaseActivity.robotoBlack);
		map.setTypeface(BaseActivity.robotoBlack);

		// Advert Pager
		MainActivity.imageConfig = new ImageLoaderConfiguration.Builder(getApplicationContext()).memoryCache(new WeakMemoryCache()).build();
		if (!ImageLoader.getInstance().isInited())
			ImageLoader.getInstance().init(MainActivity.imageConfig);

		List<Fragment> advertFragments = getAdvertImageFragments();
		advertAdapter = new AdvertAdapter(getSupportFragmentManager(), advertFragments);

		advertPager = (AdvertPager) findViewById(R.id.main_advert_pager);
		advertPager.setAdapter(advertAdapter);
		advertPager.setChangePositionTimer(10);
		// The indicator reads its page count from the pager's adapter, so it is attached only
		// after setAdapter above.
		CirclePageIndicator circlePageIndicator = (CirclePageIndicator) findViewById(R.id.main_circle_page_indicator);
		circlePageIndicator.setViewPager(advertPager);

		gridView = (ExpandableHeightGridView) findViewById(R.id.main_grid_view);
		gridView.setExpanded(true);

		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, final View v, int position, long id) {

				// Position follows the tile order of the parallel lists below: positions 0 to 6
				// open the category grid with one constant each, and 7 opens the jokes screen; for
				// example, the third tile (position 2) sends FOOD.
				Intent intent = null;
				switch (position) {
				case 0:
					intent = new Intent(MainActivity.this, CategoryGridViewActivity.class);
					intent.putExtra(MainActivity.GRID_CATEGORY_ACTION, MainActivity.ABOUT_TOWN);
					break;

				case 1:
					intent = new Intent(MainActivity.this, CategoryGridViewActivity.class);
					intent.putExtra(MainActivity.GRID_CATEGORY_ACTION, MainActivity.ACCOMMODATION);
					break;

				case 2:
					intent = new Intent(MainActivity.this, CategoryGridViewActivity.class);
					intent.putExtra(MainActivity.GRID_CATEGORY_ACTION, MainActivity.FOOD);
					break;

				case 3:
					intent = new Intent(MainActivity.this, CategoryGridViewActivity.class);
					intent.putExtra(MainActivity.GRID_CATEGORY_ACTION, MainActivity.DRINK_NIGHT_LIFE);
					break;

				case 4:
					intent = new Intent(MainActivity.this, CategoryGridViewActivity.class);
					intent.putExtra(MainActivity.GRID_CATEGORY_ACTION, MainActivity.SHOPING);
					break;

				case 5:
					intent = new Intent(MainActivity.this, CategoryGridViewActivity.class);
					intent.putExtra(MainActivity.GRID_CATEGORY_ACTION, MainActivity.SERVICE_INFO);
					break;

				case 6:
					intent = new Intent(MainActivity.this, CategoryGridViewActivity.class);
					intent.putExtra(MainActivity.GRID_CATEGORY_ACTION, MainActivity.NEWS);
					break;

				case 7:
					intent = new Intent(MainActivity.this, JokesActivity.class);
					intent.putExtra(MainActivity.GRID_CATEGORY_ACTION, MainActivity.SHOPING);
					break;
				}
				startActivity(intent);
			}
		});

		// The titles (filled in onStart) and the lists below are parallel and must keep eight
		// entries each in the same order; ids run "1" to "8".
		List<String> ids = new ArrayList<String>(8);
		ids.add("1");
		ids.add("2");
		ids.add("3");
		ids.add("4");
		ids.add("5");
		ids.add("6");
		ids.add("7");
		ids.add("8");

		// Drawable per tile, in the same order as the titles and the click switch above.
		List<Integer> images = new ArrayList<Integer>(8);
		images.add(R.drawable.about_town);
		images.add(R.drawable.accommodation);
		images.add(R.drawable.food);
		images.add(R.drawable.night_life);
		images.add(R.drawable.shopping);
		images.add(R.drawable.service_info);
		images.add(R.drawable.news);
		images.add(R.drawable.joke);

		// Divider colour per tile, resolved from resources once here and in the same order.
		List<Integer> dividerColors = new ArrayList<Integer>(8);
		dividerColors.add(getResources().getColor(R.color.about_town_color));
		dividerColors.add(getResources().getColor(R.color.accommodation_color));
		dividerColors.add(getResources().getColor(R.color.food_color));
		dividerColors.add(getResources().getColor(R.color.nightlife_color));
		dividerColors.add(getResources().getColor(R.color.shoping_color));
		dividerColors.add(getResources().getColor(R.color.service_info_color));
		dividerColors.add(getResources().getColor(R.color.news_color));
		dividerColors.add(getResources().getColor(R.color.joke_color));

		// The adapter receives the titles list while it is still empty; onStart runs after
		// onCreate, fills it and calls notifyDataSetChanged so the tiles redraw with text.
		CategoryGridViewAdapter adapter = new CategoryGridViewAdapter(this, ids, titles, images, dividerColors);

		// Loads active jokes whose day is at or before now, passing the current local time as
		// yyyy-MM-dd HH:mm:ss to compare with the day column; only the first returned row is
		// shown, and with no match setJoke is not called.
		Jokes jokes = JokeController.fetchLocalJokes(dataBase, null, "day <= ? AND is_active=1",
				new String[] { new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()) });

		if (jokes.getJoke().size() > 0)
			adapter.setJoke(jokes.getJoke().get(0).getText());

		gridView.setAdapter(adapter);

		ScrollView scrollView = (ScrollView) findViewById(R.id.main_scroll_view);
		scrollView.smoothScrollBy(0, 0);
	}

	@Override
	protected void onStart() {
		super.onStart();

		// Shows the last saved weather straight away, before any network refresh; a null result
		// leaves the weather views as laid out.
		weatherModel = Weather.load(this);

		if (weatherModel != null)
			setWeather();

		// The refresh runs only with a connected network and when the config reports a sync is
		// due; its result reaches the screen through setWeather on the UI thread.
		if (isOnline() && fenmelixConfig.shouldSyncWeather())
			new GetWeather().execute();

		// Labels and tile titles are set here rather than in onCreate so a language change is
		// picked up when the screen returns to the foreground.
		favorites.setText(AllStrings.getString("favourites"));
		search.setText(AllStrings.getString("search"));
		map.setText(AllStrings.getString("map"));
		titles.clear();
		titles.add(AllStrings.getString("about_town"));
		titles.add(AllStrings.getString("accommodation"));
		titles.add(AllStrings.getString("food"));
		titles.add(AllStrings.getString("drink_plus_night_life"));
		titles.add(AllStrings.getString("shoping"));
		titles.add(AllStrings.getString("service_info"));
		titles.add(AllStrings.getString("news"));
		titles.add(AllStrings.getString("joke_of_the_day"));
		((CategoryGridViewAdapter) gridView.getAdapter()).notifyDataSetChanged();

	}

	@Override
	public boolean onKeyDown(int keycode, KeyEvent e) {
		boolean handled;
		// The hardware search key opens the same dialog as the search button and is consumed;
		// every other key gets the default handling.
		switch (keycode) {
		case KeyEvent.KEYCODE_SEARCH:
			search(null);
			handled = true;
			break;

		default:
			handled = super.onKeyDown(keycode, e);
			break;
		}
		return handled;
	}

	// check network connection
	private boolean isOnline() {
		// Online means there is an active network and it reports isConnected; no active network
		// (null) counts as offline.
		ConnectivityManager conMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = conMgr.getActiveNetworkInfo();
		if (activeNetwork != null && activeNetwork.isConnected())
			return true;
		else
			return false;
	}

	private List<Fragment> getAdvertImageFragments() {
		// Selects active home-page adverts; each of the three placeholders is bound to "1".
		String selection = "is_active=? AND is_home_page=? AND is_active=?";

		Adverts adverts = AdvertController.fetchLocalAdverts(getDataBase(), new String[] { "_id", "image", "web_site", "id_place" }, selection, new String[] { "1", "1",
				"1" });
		List<Fragment> list = new ArrayList<Fragment>();
		for (Advert adv : adverts.getAdvert()) {
			// Each fragment gets the advert id joined as text to the image value, plus the web
			// site and place id; for example, id 5 with image "a.jpg" gives "5a.jpg".
			list.add(AdvertFragment.newInstance(adv.getId() + adv.getImage(), adv.getWeb_site(), adv.getId_place()));
		}
		return list;
	}

	/**
	 * Opens a full-screen translucent dialog whose search action stays grey and unclickable until
	 * the box holds text; the action, the Enter key and the text watcher all read the same
	 * searchBox. v is not read, which lets onKeyDown call this with null.
	 */
	public void search(View v) {
		final Dialog dialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar);
		// Touches outside are ignored; Cancel, the back key or a started search close the dialog.
		dialog.setCanceledOnTouchOutside(false);
		dialog.setContentView(R.layout.search_dialog);
		dialog.show();

		final EditText searchBox = (EditText) dialog.findViewById(R.id.search_dialog_edit_text);
		searchBox.requestFocus();

		TextView cancel = (TextView) dialog.findViewById(R.id.search_dialog_cancel);
		cancel.setTypeface(BaseActivity.robotoLight);
		cancel.setText(AllStrings.getString("cancel"));
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		final TextView search = (TextView) dialog.findViewById(R.id.search_dialog_search);
		search.setTypeface(BaseActivity.robotoLight);
		search.setText(AllStrings.getString("search_small"));
		search.setTextColor(Color.GRAY);
		search.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String q = searchBox.getText().toString();
				// An empty query does nothing and keeps the dialog open; text of spaces only is
				// not empty and is searched.
				if (!q.equals("")) {
					startSearchActivity(q);
					dialog.dismiss();
				}
			}
		});
		// Must follow setOnClickListener, which makes the view clickable again; from here on
		// afterTextChanged decides the state.
		search.setClickable(false);

		searchBox.setTypeface(BaseActivity.robotoLight);
		searchBox.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Only the key-down Enter event is acted on, so one press searches once; returning
				// false still lets the box handle the key.
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					switch (keyCode) {
					case KeyEvent.KEYCODE_ENTER:
						String q = searchBox.getText().toString();
						if (!q.equals("")) {
							startSearchActivity(q);
							dialog.dismiss();
						}
						break;
					}
				}
				return false;
			}
		});

		searchBox.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Empty text restores the grey, unclickable state. Any text makes it clickable
				// with a colour list that is grey while pressed or focused and white otherwise;
				// the empty state set matches every state, so it comes last.
				if (s.toString().equals("")) {
					search.setClickable(false);
					search.setTextColor(Color.GRAY);
				} else {
					search.setClickable(true);
					search.setTextColor(new ColorStateList(new int[][] { new int[] { android.R.attr.state_pressed }, new int[] { android.R.attr.state_focused },
							new int[] {} }, new int[] { Color.GRAY, Color.GRAY, Color.WHITE }));
				}

			}
		});
	}

	private void startSearchActivity(String q) {
		Intent intent = new Intent(this, SearchActivity.class);
		intent.putExtra(QUERY, q);
		startActivity(intent);
	}

	public void favourites(View v) {
		Intent intent = new Intent(this, FavouritesActivity.class);
		startActivity(intent);
	}

	public void map(View v) {
		Intent intent = new Intent(this, MapActivtiy.class);
		startActivity(intent);
	}

	public void startWeatherActivity(View view) {
		Intent intent = new Intent(this, WeatherActivity.class);
		startActivity(intent);
	}

	/**
	 * Sets the temperature to the Celsius value plus a degree sign (21 gives "21°") and maps the
	 * observation's icon code to a drawable via WeatherUtils. Any exception stops at the failing
	 * step, leaving that view and the ones after it unchanged.
	 */
	public void setWeather() {

		try {

			text_weather_temperature = (TextView) findViewById(R.id.text_weather_temperature);
			text_weather_temperature.setTypeface(robotoThin);
			text_weather_temperature.setText(weatherModel.getCurrent_observation().getTemp_c() + "\u00b0");

			image_weather_icon = (ImageView) findViewById(R.id.image_weather_icon);
			image_weather_icon.setImageResource(WeatherUtils.getWeatherIcon(weatherModel.getCurrent_observation().getIcon()));

		} catch (Exception e) {
		}
	}

	/**
	 * Fetches weather in the configured language off the UI thread and stores it in the activity's
	 * weatherModel, then saves it and records the sync time, in that order. A failure at any step
	 * skips the steps after it and returns FALSE, and onPostExecute, on the UI thread, redraws
	 * only on TRUE.
	 */
	class GetWeather extends AsyncTask<Void, Void, Boolean> {

		@Override
		protected Boolean doInBackground(Void... params) {

			Boolean result = null;

			try {

				weatherModel = WeatherController.getWeather(fenmelixConfig.getLanguage());
				weatherModel.save(MainActivity.this);
				fenmelixConfig.setLastWeatherSync();
				result = Boolean.TRUE;

			} catch (Exception e) {
				result = Boolean.FALSE;
			}

			return result;

		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (result.equals(Boolean.TRUE)) {
				setWeather();
			}
		}
	}

}
