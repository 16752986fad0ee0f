/*
 * Moves was_there records between a remote JSON service and the local was_there table.
 * fetchOnlineWasTheres queries by the user and timestamp given at construction and parses the
 * reply with Gson, and storeWasTheres upserts each record. The static fetchLocalWasTheres reads
 * rows back; PlaceController.fetchLocalPlaces calls it with id_place=? and attaches only the first
 * row.
 */
package com.fenmelix.android.controllers;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.fenmelix.android.models.WasThere;
import com.fenmelix.android.models.WasTheres;
import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

public class WasThereController {

	/**
	 * Both fields are used only to build the query string of fetchOnlineWasTheres.
	 */
	private String user;
	private String timestamp;

	public WasThereController(String user, String timestamp) {
		this.user = user;
		this.timestamp = timestamp;
	}
	
	/**
	 * 
	 * This function makes https GET call to api, gets all was_there and
	 * returns them all in WasThere object
	 */
	public WasTheres fetchOnlineWasTheres() throws Exception {
		String url = "https://api.cityguide.example/user_places.php?&user=" + user + "&timestamp=" + timestamp;
		String result = "";

		// Only spaces are rewritten, so a user value "a b" is sent as a%20b; errors while
		// connecting or reading are thrown to the caller.
		url = url.replaceAll(" ", "%20");

		URL targetUrl = new URL(url);

		URLConnection connection = targetUrl.openConnection();
		BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream()));
		String inputLine;

		while ((inputLine = in.readLine()) != null) {
			result += inputLine;
		}
		in.close();

		// parsovanje rezultata:
		Gson gson = new Gson();

		WasTheres wasTheres = gson.fromJson(result, WasTheres.class);

		return wasTheres;
	}

	/**
	 * Stores list of was_there to local database
	 * 
	 * @param wasTheres
	 *            was_there entries to store
	 */
	public void storeWasTheres(SQLiteDatabase dataBase, WasTheres wasTheres) {

		// Null or empty input, or a null database, writes nothing.
		if (wasTheres != null && wasTheres.getWas_there() != null
				&& wasTheres.getWas_there().size() != 0 && dataBase != null) {
				for (int i = 0; i < wasTheres.getWas_there().size(); i++) {
				ContentValues was_theres_values = new ContentValues();

				was_theres_values.put("_id", wasTheres.getWas_there().get(i).getId());
				was_theres_values.put("id_place", wasTheres.getWas_there().get(i).getId_place());
				// The model's was_there value goes into the column named was, which
				// fetchLocalWasTheres reads back through setWas_there, so both sides must change
				// together.
				was_theres_values.put("was", wasTheres.getWas_there().get(i).getWas_there());
				was_theres_values.put("uploaded", wasTheres.getWas_there().get(i).getUploaded());

				// Rows that clash on a key are replaced, so repeated syncs overwrite records
				// instead of duplicating them.
				dataBase.insertWithOnConflict("was_there", null, was_theres_values, SQLiteDatabase.CONFLICT_REPLACE);
			}
		}
	}
	
	/**
	 * This function gets was_theres list from local DataBase
	 * @param columns - columns to be selected
     * @param selection - where part
     * @param selectionArgs - where part
     * 
     * @return was_theres list
	 */
	public static WasTheres fetchLocalWasTheres(SQLiteDatabase dataBase, String columns[], String selection, String [] selectionArgs) {

		WasTheres allWasTheres = new WasTheres();
		
		List<WasThere> wasTheres = new ArrayList<WasThere>();
		
		if(dataBase != null)
		{
			// No ordering is requested, so which row comes first, and therefore which one
			// fetchLocalPlaces attaches, depends on the order SQLite returns.
			Cursor cursor = dataBase.query("was_there", columns, selection, selectionArgs, null, null, null);
		
			if(cursor != null)
			{
					if(cursor.moveToFirst())
					{
						for(int i=0;i<cursor.getCount();i++)
						{
							WasThere wasThere = new WasThere();
							
							if(cursor.getColumnIndex("_id") !=-1)
								wasThere.setId(cursor.getString(cursor.getColumnIndex("_id")));
							
							if(cursor.getColumnIndex("id_place") !=-1)
								wasThere.setId_place(cursor.getString(cursor.getColumnIndex("id_place")));

							if(cursor.getColumnIndex("was") != -1)
								wasThere.setWas_there(cursor.getString(cursor.getColumnIndex("was")));
								
							if(cursor.getColumnIndex("uploaded") !=-1)
								wasThere.setUploaded(cursor.getString(cursor.getColumnIndex("uploaded")));
								
							wasTheres.add(wasThere);
							
							cursor.moveToNext();
						}
					}
				cursor.close();
			}
		}
		
		// The result is never null and holds an empty list when there is no database or no row.
		allWasTheres.setWas_there(wasTheres);
		return allWasTheres;
	}
}
