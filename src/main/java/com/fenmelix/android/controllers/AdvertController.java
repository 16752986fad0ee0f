/*
 * Moves advert records from a remote JSON endpoint into the local SQLite table "advert" and reads
 * them back. A caller builds the controller with town, language and timestamp. It calls
 * fetchOnlineAdvert to get an Adverts wrapper, then hands that wrapper to storeAdverts with an
 * open database. The static fetchLocalAdverts needs no instance and rebuilds Advert objects from
 * the same column names that storeAdverts writes, so the two must change together.
 */
package com.fenmelix.android.controllers;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.fenmelix.android.models.Advert;
import com.fenmelix.android.models.Adverts;
import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

public class AdvertController {

	private String townId;
	private String languageId;
	private String timestamp;

	public AdvertController(String townId, String languageId, String timestamp) {

		this.townId = townId;
		this.languageId = languageId;
		this.timestamp = timestamp;
	}

	public Adverts fetchOnlineAdvert() throws Exception {

		String url = "http://api.towninfo.example/adverts.php?&language="
				+ languageId + "&town=" + townId + "&timestamp=" + timestamp;
		// Only spaces are escaped: a language value "pt br" is sent as "pt%20br", and every other
		// character goes into the URL as given.
		url = url.replaceAll(" ", "%20");
		URL targetUrl = new URL(url);
		URLConnection connection = targetUrl.openConnection();
		BufferedReader rd = new BufferedReader(new InputStreamReader(
				connection.getInputStream()));
		String line;
		String aggregate = "";
		// readLine strips line breaks, so a body split as {"a": and 1} is rejoined as {"a":1}
		// before Gson parses it.
		while ((line = rd.readLine()) != null) {
			aggregate += line;
		}
		rd.close();
		Gson gson = new Gson();
		// Network and parse failures are not caught here and reach the caller as the declared
		// Exception.
		Adverts adverts = gson.fromJson(aggregate, Adverts.class);
		return adverts;

	}

	/**
	 * A null wrapper, null list, empty list or null database makes this a no-op, so an empty
	 * download leaves the table untouched.
	 */
	public void storeAdverts(SQLiteDatabase db, Adverts adverts) {
		if (adverts != null && adverts.getAdvert() != null
				&& adverts.getAdvert().size() != 0 && db != null) {

			List<Advert> advertList = adverts.getAdvert();
			for (int i = 0; i < advertList.size(); i++) {
				ContentValues content = new ContentValues();
				content.put("_id", advertList.get(i).getId());
				content.put("id_place", advertList.get(i).getId_place());
				content.put("image", advertList.get(i).getImage());
				content.put("web_site", advertList.get(i).getWeb_site());
				content.put("is_active", advertList.get(i).getIs_active());
				content.put("is_home_page",
						advertList.get(i).getIs_home_page());
				content.put("is_about_city",
						advertList.get(i).getIs_about_city());
				content.put("is_news", advertList.get(i).getIs_news());
				content.put("is_food", advertList.get(i).getIs_food());
				content.put("is_accommodation",
						advertList.get(i).getIs_accommodation());
				content.put("is_nightlife", advertList.get(i).getIs_nightlife());
				content.put("is_service_info",
						advertList.get(i).getIs_service_info());
				// The getter getIs_shoping feeds the column is_shopping, and fetchLocalAdverts
				// maps that column back through setIs_shoping, so the two spellings stay paired.
				content.put("is_shopping", advertList.get(i).getIs_shoping());
				// With CONFLICT_REPLACE, a row that clashes on a unique constraint replaces the
				// stored row instead of failing, so downloading the same advert again overwrites
				// it.
				db.insertWithOnConflict("advert", null, content,
						SQLiteDatabase.CONFLICT_REPLACE);
			}
		}
	}

	/**
	 * The arguments go straight to SQLiteDatabase.query, where a null columns array selects every
	 * column. No ORDER BY is given, so row order is whatever SQLite returns.
	 */
	public static Adverts fetchLocalAdverts(SQLiteDatabase db,
			String[] columns, String selection, String[] selectionArgs) {

		Adverts adverts = new Adverts();
		List<Advert> advertList = new ArrayList<Advert>();
		if (db != null) {
			Cursor cursor = db.query("advert", columns, selection,
					selectionArgs, null, null, null);
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					// moveToFirst has already placed the cursor on row 0, so the loop reads the
					// current row on each of its getCount passes and then advances.
					for (int i = 0; i < cursor.getCount(); i++) {

						Advert advert = new Advert();
						// Each field is set only if the projection includes its column;
						// getColumnIndex returns -1 otherwise, and that field is left unset.
						if (cursor.getColumnIndex("_id") != -1) {
							advert.setId(cursor.getString(cursor
									.getColumnIndex("_id")));
						}
						if (cursor.getColumnIndex("id_place") != -1) {
							advert.setId_place(cursor.getString(cursor
									.getColumnIndex("id_place")));
						}
						if (cursor.getColumnIndex("image") != -1) {
							advert.setImage(cursor.getString(cursor
									.getColumnIndex("image")));
						}
						if (cursor.getColumnIndex("web_site") != -1) {

							advert.setWeb_site(cursor.getString(cursor
									.getColumnIndex("web_site")));
						}
						if (cursor.getColumnIndex("is_active") != -1) {
							advert.setIs_active(cursor.getString(cursor
									.getColumnIndex("is_active")));
						}
						if (cursor.getColumnIndex("is_home_page") != -1) {
							advert.setIs_home_page(cursor.getString(cursor
									.getColumnIndex("is_home_page")));
						}
						if (cursor.getColumnIndex("is_about_city") != -1) {
							advert.setIs_about_city(cursor.getString(cursor
									.getColumnIndex("is_about_city")));
						}
						if (cursor.getColumnIndex("is_news") != -1) {
							advert.setIs_news(cursor.getString(cursor
									.getColumnIndex("is_news")));
						}
						if (cursor.getColumnIndex("is_food") != -1) {
							advert.setIs_food(cursor.getString(cursor
									.getColumnIndex("is_food")));
						}
						if (cursor.getColumnIndex("is_accommodation") != -1) {
							advert.setIs_accommodation(cursor.getString(cursor
									.getColumnIndex("is_accommodation")));
						}
						if (cursor.getColumnIndex("is_nightlife") != -1) {
							advert.setIs_nightlife(cursor.getString(cursor
									.getColumnIndex("is_nightlife")));
						}
						if (cursor.getColumnIndex("is_service_info") != -1) {
							advert.setIs_service_info(cursor.getString(cursor
									.getColumnIndex("is_service_info")));
						}
						if (cursor.getColumnIndex("is_shopping") != -1) {
							advert.setIs_shoping(cursor.getString(cursor
									.getColumnIndex("is_shopping")));
						}

						advertList.add(advert);
						cursor.moveToNext();
					}

				}
				cursor.close();
			}
		}
		// The wrapper always gets a list, which is empty when db is null or no row matches.
		adverts.setAdvert(advertList);

		return adverts;

	}

}
