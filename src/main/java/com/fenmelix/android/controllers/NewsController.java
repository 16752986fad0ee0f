/*
 * Downloads news items for a town and language, keeps them in the SQLite table "news" and rebuilds
 * them from it. A News wrapper carries a list of Newsis items. fetchOnlineNews fills that list
 * from JSON via Gson, storeNews writes each item as a row, and the static fetchLocalNews reads
 * rows back into a new wrapper. Column names must match between the writer and the reader.
 */
package com.fenmelix.android.controllers;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.fenmelix.android.models.News;
import com.fenmelix.android.models.Newsis;
import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

public class NewsController {

	private String townId;
	private String languageId;
	private String timestamp;

	public NewsController(String townId, String languageId, String timestamp) {

		this.townId = townId;
		this.languageId = languageId;
		this.timestamp = timestamp;
	}

	public News fetchOnlineNews() throws Exception {

		// Language, town and timestamp are sent in that order; afterwards only spaces are escaped,
		// so a town value "1 2" is sent as "1%202".
		String url = "http://api.towninfo.example/news.php?&language="
				+ languageId + "&town=" + townId + "&timestamp=" + timestamp;
		url = url.replaceAll(" ", "%20");
		URL targetUrl = new URL(url);
		URLConnection connection = targetUrl.openConnection();
		BufferedReader rd = new BufferedReader(new InputStreamReader(
				connection.getInputStream()));
		String line;
		String aggregate = "";
		while ((line = rd.readLine()) != null) {
			// The whole body is gathered into one string before parsing, without the line breaks
			// that readLine removes.
			aggregate += line;
		}
		rd.close();
		Gson gson = new Gson();
		News news = gson.fromJson(aggregate, News.class);
		return news;

	}

	/**
	 * Nothing is written unless the wrapper, its list and the database are all non-null and the
	 * list has at least one item.
	 */
	public void storeNews(SQLiteDatabase db, News news) {
		if (news != null && news.getNewsis() != null
				&& news.getNewsis().size() != 0 && db != null) {

			List<Newsis> newsItems = news.getNewsis();
			for (int i = 0; i < newsItems.size(); i++) {
				ContentValues content = new ContentValues();
				content.put("_id", newsItems.get(i).getId());
				content.put("id_news_category", newsItems.get(i)
						.getId_news_category());
				content.put("title", newsItems.get(i).getTitle());
				content.put("description", newsItems.get(i).getDescription());
				content.put("text", newsItems.get(i).getText());
				content.put("image", newsItems.get(i).getImage());
				content.put("is_recommended", newsItems.get(i)
						.getIs_recommended());
				// With CONFLICT_REPLACE, a row that clashes on a unique constraint replaces the
				// stored one, so repeated downloads refresh items instead of failing.
				db.insertWithOnConflict("news", null, content,
						SQLiteDatabase.CONFLICT_REPLACE);
			}
		}
	}

	/**
	 * No ORDER BY is passed, so rows come back in whatever order SQLite returns them. A null
	 * columns array selects all columns.
	 */
	public static News fetchLocalNews(SQLiteDatabase db, String[] columns,
			String selection, String[] selectionArgs) {

		News news = new News();
		List<Newsis> newsItems = new ArrayList<Newsis>();
		if (db != null) {
			Cursor cursor = db.query("news", columns, selection,
					selectionArgs, null, null, null);
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					// moveToFirst puts the cursor on the first row; each pass reads the current
					// row, and moveToNext advances, for getCount passes in total.
					for (int i = 0; i < cursor.getCount(); i++) {

						Newsis newsItem = new Newsis();
						if (cursor.getColumnIndex("_id") != -1) {
							newsItem.setId(cursor.getString(cursor
									.getColumnIndex("_id")));
						}
						if (cursor.getColumnIndex("id_news_category") != -1) {
							newsItem.setId_news_category(cursor
									.getString(cursor
											.getColumnIndex("id_news_category")));
						}
						if (cursor.getColumnIndex("title") != -1) {
							newsItem.setTitle(cursor.getString(cursor
									.getColumnIndex("title")));
						}
						if (cursor.getColumnIndex("description") != -1) {

							newsItem.setDescription(cursor
									.getString(cursor
											.getColumnIndex("description")));
						}

						if (cursor.getColumnIndex("text") != -1) {

							newsItem.setText(cursor.getString(cursor
									.getColumnIndex("text")));
						}
						if (cursor.getColumnIndex("image") != -1) {
							newsItem.setImage(cursor.getString(cursor
									.getColumnIndex("image")));
						}
						if (cursor.getColumnIndex("is_recommended") != -1) {
							newsItem.setIs_recommended(cursor
									.getString(cursor
											.getColumnIndex("is_recommended")));
						}

						newsItems.add(newsItem);
						cursor.moveToNext();
					}

				}
				cursor.close();
			}
		}
		// The wrapper gets an empty list, never null, when db is null or nothing matches.
		news.setNewsis(newsItems);

		return news;

	}

}
