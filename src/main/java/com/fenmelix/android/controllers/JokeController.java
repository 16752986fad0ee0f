/*
 * Downloads jokes for one language as JSON, caches them in the SQLite table "joke" and reads them
 * back with the largest day first. fetchOnlineJokes returns a Jokes wrapper that storeJokes writes
 * row by row. The static fetchLocalJokes rebuilds Joke objects from the same column names, so the
 * writer and reader must change together.
 */
package com.fenmelix.android.controllers;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.fenmelix.android.models.Joke;
import com.fenmelix.android.models.Jokes;
import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

public class JokeController {

	private String languageId;
	private String timestamp;

	public JokeController(String languageId, String timestamp) {

		this.languageId = languageId;
		this.timestamp = timestamp;
	}

	public Jokes fetchOnlineJokes() throws Exception {

		// The request carries only language and timestamp; spaces in either become %20, and
		// nothing else is escaped.
		String url = "http://api.towninfo.example/joke.php?&language="+ languageId + "&timestamp=" + timestamp;

		url = url.replaceAll(" ", "%20");
		URL targetUrl = new URL(url);
		URLConnection connection = targetUrl.openConnection();
		BufferedReader rd = new BufferedReader(new InputStreamReader(
				connection.getInputStream()));
		String line;
		String aggregate = "";
		// readLine drops line breaks, so the body is rejoined into one string before Gson parses
		// it.
		while ((line = rd.readLine()) != null) {
			aggregate += line;
		}
		rd.close();
		Gson gson = new Gson();
		Jokes jokes = gson.fromJson(aggregate, Jokes.class);
		return jokes;

	}

	/**
	 * A null or empty download, or a null database, makes this a no-op. Otherwise each joke is
	 * inserted with CONFLICT_REPLACE, so a row that clashes on a unique constraint is overwritten.
	 */
	public void storeJokes(SQLiteDatabase db, Jokes jokes) {
		if (jokes != null && jokes.getJoke() != null
				&& jokes.getJoke().size() != 0 && db != null) {

			List<Joke> jokeList = jokes.getJoke();
			for (int i = 0; i < jokeList.size(); i++) {
				ContentValues content = new ContentValues();
				content.put("_id", jokeList.get(i).getId());
				content.put("id_language", jokeList.get(i).getId_language());
				content.put("day", jokeList.get(i).getDay());
				content.put("is_active", jokeList.get(i).getIs_active());
				content.put("text", jokeList.get(i).getText());
				content.put("title", jokeList.get(i).getTitle());
				db.insertWithOnConflict("joke", null, content,
						SQLiteDatabase.CONFLICT_REPLACE);
			}
		}
	}

	public static Jokes fetchLocalJokes(SQLiteDatabase db, String[] columns,
			String selection, String[] selectionArgs) {

		Jokes jokes = new Jokes();
		List<Joke> jokeList = new ArrayList<Joke>();
		if (db != null) {
			// Rows are sorted by day, largest first; the caller's selection can only filter, not
			// re-sort.
			String orderBy = "day DESC";
			Cursor cursor = db.query("joke", columns, selection,
					selectionArgs, null, null, orderBy);
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					// After moveToFirst, getCount passes with a moveToNext at the end of each
					// visit every row once. A column missing from the projection leaves that Joke
					// field unset.
					for (int i = 0; i < cursor.getCount(); i++) {

						Joke joke = new Joke();
						if (cursor.getColumnIndex("_id") != -1) {
							joke.setId(cursor.getString(cursor
									.getColumnIndex("_id")));
						}
						if (cursor.getColumnIndex("id_language") != -1) {
							joke.setId_language(cursor.getString(cursor
									.getColumnIndex("id_language")));
						}
						if (cursor.getColumnIndex("day") != -1) {
							joke.setDay(cursor.getString(cursor
									.getColumnIndex("day")));
						}
						if (cursor.getColumnIndex("is_active") != -1) {
							joke.setIs_active(cursor.getString(cursor
									.getColumnIndex("is_active")));
						}
						if (cursor.getColumnIndex("title") != -1) {
							joke.setTitle(cursor.getString(cursor
									.getColumnIndex("title")));
						}
						if (cursor.getColumnIndex("text") != -1) {
							joke.setText(cursor.getString(cursor
									.getColumnIndex("text")));
						}

						jokeList.add(joke);
						cursor.moveToNext();
					}

				}
				cursor.close();
			}
		}
		// The list is empty, never null, when there is no database or no matching row.
		jokes.setJoke(jokeList);

		return jokes;

	}

}
