/*
 * Fetches the news categories for a language from a remote JSON endpoint, stores them in the
 * SQLite table "news_category" and reads them back sorted by name. fetchOnlineNewsCategories and
 * storeNewsCategories are called in that order on one instance. The static reader needs only a
 * database and query arguments.
 */
package com.fenmelix.android.controllers;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.fenmelix.android.models.NewsCategories;
import com.fenmelix.android.models.NewsCategory;
import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

public class NewsCategoryController {

	private String languageId;
	private String timestamp;

	public NewsCategoryController(String languageId, String timestamp) {

		this.languageId = languageId;
		this.timestamp = timestamp;
	}

	public NewsCategories fetchOnlineNewsCategories() throws Exception {

		String url = "http://api.towninfo.example/categories_news.php?&language="
				+ languageId + "&timestamp=" + timestamp;

		// Spaces are the only characters escaped, so "a b" becomes "a%20b".
		url = url.replaceAll(" ", "%20");
		URL targetUrl = new URL(url);
		URLConnection connection = targetUrl.openConnection();
		BufferedReader rd = new BufferedReader(new InputStreamReader(
				connection.getInputStream()));
		String line;
		String aggregate = "";
		while ((line = rd.readLine()) != null) {
			// Lines are concatenated with no separator, since readLine strips the breaks and JSON
			// needs none between tokens.
			aggregate += line;
		}
		rd.close();
		Gson gson = new Gson();
		NewsCategories newsCategories = gson.fromJson(aggregate,
				NewsCategories.class);
		return newsCategories;

	}

	public void storeNewsCategories(SQLiteDatabase db,
			NewsCategories newsCategories) {
		// All four checks must pass before anything is written; an empty category list leaves the
		// existing rows as they are.
		if (newsCategories != null
				&& newsCategories.getNewsCategory() != null
				&& newsCategories.getNewsCategory().size() != 0 && db != null) {

			List<NewsCategory> newsCategoryList = newsCategories
					.getNewsCategory();
			for (int i = 0; i < newsCategoryList.size(); i++) {
				ContentValues content = new ContentValues();
				content.put("_id", newsCategoryList.get(i).getId());
				content.put("name", newsCategoryList.get(i).getName());
				content.put("image", newsCategoryList.get(i).getImage());
				// CONFLICT_REPLACE turns a clash on a unique constraint into an overwrite, so a
				// re-stored category replaces its old name and image.
				db.insertWithOnConflict("news_category", null,
						content, SQLiteDatabase.CONFLICT_REPLACE);
			}
		}
	}

	public static NewsCategories fetchLocalNewsCategories(SQLiteDatabase db,
			String[] columns, String selection, String[] selectionArgs) {

		NewsCategories newsCategories = new NewsCategories();
		List<NewsCategory> newsCategoryList = new ArrayList<NewsCategory>();
		if (db != null) {
			// The order is fixed to the name column; callers can filter through selection and
			// selectionArgs but cannot re-sort.
			String orderBy = "name";
			Cursor cursor = db.query("news_category", columns, selection,
					selectionArgs, null, null, orderBy);
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					for (int i = 0; i < cursor.getCount(); i++) {

						NewsCategory newsCategory = new NewsCategory();
						// A field is filled only when its column is in the projection, because
						// getColumnIndex yields -1 for an absent column.
						if (cursor.getColumnIndex("_id") != -1) {
							newsCategory.setId(cursor.getString(cursor
									.getColumnIndex("_id")));
						}
						if (cursor.getColumnIndex("name") != -1) {
							newsCategory.setName(cursor
									.getString(cursor
											.getColumnIndex("name")));
						}
						if (cursor.getColumnIndex("image") != -1) {
							newsCategory.setImage(cursor
									.getString(cursor
											.getColumnIndex("image")));
						}

						newsCategoryList.add(newsCategory);
						cursor.moveToNext();
					}

				}
				cursor.close();
			}
		}
		// An empty list, never null, is returned when db is null or nothing matches.
		newsCategories.setNewsCategory(newsCategoryList);

		return newsCategories;

	}

}
