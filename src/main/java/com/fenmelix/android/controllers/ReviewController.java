/*
 * Downloads reviews from a remote JSON service, upserts them into the local review table and reads
 * them back as Review objects. fetchOnlineReviews sends only the timestamp given at construction
 * and parses the reply with Gson. storeReviews writes each review keyed by _id, and the static
 * fetchLocalReviews needs no instance. The review table is also what
 * PlaceController.fetchLocalPlaces aggregates into each place's rating count and average.
 */
package com.fenmelix.android.controllers;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.fenmelix.android.models.Review;
import com.fenmelix.android.models.Reviews;
import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

public class ReviewController {
	/**
	 * This is the only query parameter of fetchOnlineReviews; a null value is sent as the text
	 * null.
	 */
	private String timestamp;

	public ReviewController(String timestamp) {
		this.timestamp = timestamp;
	}

	/**
	 * 
	 * This function makes http GET call to api, gets all reviews
	 * and returns them all in Reviews object
	 */
	public Reviews fetchOnlineReviews() throws Exception {
		String url = "http://api.cityguide.example/review.php?&timestamp=" + timestamp;
		String result = "";

		url = url.replaceAll(" ", "%20");

		URL targetUrl = new URL(url);

		URLConnection connection = targetUrl.openConnection();
		BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream()));
		String inputLine;

		// Lines are joined without separators, and connection or read errors propagate because
		// nothing here catches them.
		while ((inputLine = in.readLine()) != null) {
			result += inputLine;
		}
		in.close();

		// parsovanje rezultata:
		Gson gson = new Gson();

		Reviews reviews = gson.fromJson(result, Reviews.class);

		return reviews;
	}
	
	/**
	 * Stores list of reviews to local database
	 * 
	 * @param reviews
	 *            reviews to store
	 */
	public void storeReviews(SQLiteDatabase dataBase, Reviews reviews) {

		// Null, empty or missing input writes nothing, so an empty fetch leaves the stored reviews
		// as they were.
		if (reviews != null && reviews.getReview() != null
				&& reviews.getReview().size() != 0 && dataBase != null) {
			for (Review review : reviews.getReview()) {
				ContentValues reviews_values = new ContentValues();

				reviews_values.put("_id", review.getId());
				reviews_values.put("id_place", review.getId_place());
				reviews_values.put("stars", review.getStars());
				reviews_values.put("text", review.getText());
				reviews_values.put("time", review.getTime());
				reviews_values.put("uploaded", review.getUploaded());
				reviews_values.put("id_user", review.getId_user());
				
				// CONFLICT_REPLACE replaces a row that clashes on a key, so fetching the same
				// review again updates it instead of failing.
				dataBase.insertWithOnConflict("review", null, reviews_values, SQLiteDatabase.CONFLICT_REPLACE);
			}
		}
	}
	
	/**
	 * This function gets list of all reviews from local DataBase
	 * @param columns - columns to be selected
     * @param selection - where part
     * @param selectionArgs - where part
     * 
     * @return list of reviews
	 */
	public static Reviews fetchLocalReviews(SQLiteDatabase dataBase, String columns[], String selection, String [] selectionArgs) {

		Reviews allReviews = new Reviews();
		
		List<Review> reviews = new ArrayList<Review>();
		
		if(dataBase != null)
		{
			// No order is given, so rows come back in whatever order SQLite returns; a null
			// columns array selects every column, and columns left out leave the matching Review
			// fields unset.
			Cursor cursor = dataBase.query("review", columns, selection, selectionArgs, null, null, null);
		
			if(cursor != null)
			{
					if(cursor.moveToFirst())
					{
						for(int i=0;i<cursor.getCount();i++)
						{
							Review review = new Review();
							
							if(cursor.getColumnIndex("_id") !=-1)
								review.setId(cursor.getString(cursor.getColumnIndex("_id")));
							
							if(cursor.getColumnIndex("id_place") !=-1)
								review.setId_place(cursor.getString(cursor.getColumnIndex("id_place")));

							if(cursor.getColumnIndex("stars") != -1)
								review.setStars(cursor.getString(cursor.getColumnIndex("stars")));
								
							if(cursor.getColumnIndex("text") !=-1)
								review.setText(cursor.getString(cursor.getColumnIndex("text")));
								
							if(cursor.getColumnIndex("time") !=-1)
								review.setTime(cursor.getString(cursor.getColumnIndex("time")));
								
							if(cursor.getColumnIndex("uploaded") !=-1)
								review.setUploaded(cursor.getString(cursor.getColumnIndex("uploaded")));
						
							if(cursor.getColumnIndex("id_user") !=-1)
								review.setId_user(cursor.getString(cursor.getColumnIndex("id_user")));
							
							reviews.add(review);
							
							cursor.moveToNext();
						}
					}
				cursor.close();
			}
		}

		// The result and its list are never null; both are empty when there is no database or no
		// matching row.
		allReviews.setReview(reviews);
		return allReviews;
	}
}
