/*
 * One user's review of one place, with string fields and the column names for the local review
 * table. It saves itself through ReviewController, so that when a user already has exactly one
 * stored review for a place, that review is updated.
 */
package com.fenmelix.android.models;

import android.database.sqlite.SQLiteDatabase;

import com.fenmelix.android.controllers.ReviewController;

public class Review{

	private String id;
	private String id_place;
	private String stars;
	private String text;
	private String time;
	private String id_user;
	private String uploaded;
	
	public static final String tableName = "review";
	public static final String idColumn = "_id";
	public static final String id_placeColumn = "id_place";
	public static final String starsColumn = "stars";
	public static final String textColumn = "text";
	public static final String timeColumn = "time";
	public static final String uploadedColumn = "uploaded";
	public static final String id_userColumn = "id_user";
	
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getId_place() {
		return id_place;
	}

	public void setId_place(String id_place) {
		this.id_place = id_place;
	}

	public String getStars() {
		return stars;
	}

	public void setStars(String stars) {
		this.stars = stars;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getId_user() {
		return id_user;
	}

	public void setId_user(String id_user) {
		this.id_user = id_user;
	}
	
	public String getUploaded() {
		return uploaded;
	}

	public void setUploaded(String uploaded) {
		this.uploaded = uploaded;
	}

	/**
	 * Loads this user's stored reviews for this place. If there is exactly one, it is updated in
	 * place and keeps its id. Otherwise this review is appended. Either way the list is stored
	 * again.
	 */
	public void save(SQLiteDatabase db){
		Reviews reviews = ReviewController.fetchLocalReviews(db, null,Review.id_placeColumn + "=? AND " + Review.id_userColumn + "=?", new String[]{this.id_place, this.id_user});
		// The update path runs only when the query returned exactly one row for this user. Zero or
		// several rows fall through to appending. A stored review with a null user id throws here.
		if(reviews.getReview().size() == 1 && reviews.getReview().get(0).getId_user().equals(this.getId_user())){
			// Only stars, text and time are copied, so the stored id, place, user and uploaded
			// value are kept.
			Review newReview = reviews.getReview().get(0);
			newReview.setStars(this.stars);
			newReview.setText(this.text);
			newReview.setTime(this.time);
			// Removing and re-adding the same object leaves a one-element list that holds the
			// updated review.
			reviews.getReview().remove(0);
			reviews.getReview().add(newReview);
			// Both branches build the controller with this review's time and hand it the whole
			// list.
			ReviewController rc = new ReviewController(this.time);
			rc.storeReviews(db, reviews);
		}else{
			reviews.getReview().add(this);
			ReviewController rc = new ReviewController(this.time);
			rc.storeReviews(db, reviews);
		}
		
	}
}
