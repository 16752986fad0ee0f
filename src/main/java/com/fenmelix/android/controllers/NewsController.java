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

		String url = "http://api.towninfo.example/news.php?&language="
				+ languageId + "&town=" + townId + "&timestamp=" + timestamp;
		url = url.replaceAll(" ", "%20");
		URL objecturl = new URL(url);
		URLConnection urlconnection = objecturl.openConnection();
		BufferedReader rd = new BufferedReader(new InputStreamReader(
				urlconnection.getInputStream()));
		String line;
		String aggregate = "";
		while ((line = rd.readLine()) != null) {
			aggregate += line;
		}
		rd.close();
		Gson gson = new Gson();
		News news = gson.fromJson(aggregate, News.class);
		return news;

	}

	public void storeNews(SQLiteDatabase db, News news) {
		if (news != null && news.getNewsis() != null
				&& news.getNewsis().size() != 0 && db != null) {

			List<Newsis> newsiList = news.getNewsis();
			for (int i = 0; i < newsiList.size(); i++) {
				ContentValues content = new ContentValues();
				content.put("_id", newsiList.get(i).getId());
				content.put("id_news_category", newsiList.get(i)
						.getId_news_category());
				content.put("title", newsiList.get(i).getTitle());
				content.put("description", newsiList.get(i).getDescription());
				content.put("text", newsiList.get(i).getText());
				content.put("image", newsiList.get(i).getImage());
				content.put("is_recommended", newsiList.get(i)
						.getIs_recommended());
				db.insertWithOnConflict("news", null, content,
						SQLiteDatabase.CONFLICT_REPLACE);
			}
		}
	}

	public static News fetchLocalNews(SQLiteDatabase db, String[] columns,
			String selection, String[] selectionArgs) {

		News news = new News();
		List<Newsis> newsiList = new ArrayList<Newsis>();
		if (db != null) {
			Cursor dissCursor = db.query("news", columns, selection,
					selectionArgs, null, null, null);
			if ((dissCursor != null)) {
				if (dissCursor.moveToFirst()) {
					for (int i = 0; i < dissCursor.getCount(); i++) {

						Newsis newsi = new Newsis();
						if (dissCursor.getColumnIndex("_id") != -1) {
							newsi.setId(dissCursor.getString(dissCursor
									.getColumnIndex("_id")));
						}
						if (dissCursor.getColumnIndex("id_news_category") != -1) {
							newsi.setId_news_category(dissCursor
									.getString(dissCursor
											.getColumnIndex("id_news_category")));
						}
						if (dissCursor.getColumnIndex("title") != -1) {
							newsi.setTitle(dissCursor.getString(dissCursor
									.getColumnIndex("title")));
						}
						if (dissCursor.getColumnIndex("description") != -1) {

							newsi.setDescription(dissCursor
									.getString(dissCursor
											.getColumnIndex("description")));
						}

						if (dissCursor.getColumnIndex("text") != -1) {

							newsi.setText(dissCursor.getString(dissCursor
									.getColumnIndex("text")));
						}
						if (dissCursor.getColumnIndex("image") != -1) {
							newsi.setImage(dissCursor.getString(dissCursor
									.getColumnIndex("image")));
						}
						if (dissCursor.getColumnIndex("is_recommended") != -1) {
							newsi.setIs_recommended(dissCursor
									.getString(dissCursor
											.getColumnIndex("is_recommended")));
						}

						newsiList.add(newsi);
						dissCursor.moveToNext();
					}

				}
				dissCursor.close();
			}
		}
		news.setNewsis(newsiList);

		return news;

	}

}
