/*
 * Holds one news item as seven strings and lets it travel in a Parcel: writeToParcel writes the
 * fields, the private constructor reads them back in the same order, and CREATOR is how Parcel
 * rebuilds items and arrays of them.
 */
package com.fenmelix.android.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable news item. describeContents() returns 4, which list and detail screens use to tell
 * news (4) from places (6). Both are even: bit 0 is CONTENTS_FILE_DESCRIPTOR, which makes the
 * system refuse an Intent that carries the item.
 */
public class Newsis implements Parcelable {

	private String id;
	private String id_news_category;
	private String title;
	private String description;
	private String text;
	private String image;
	private String is_recommended;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getId_news_category() {
		return id_news_category;
	}

	public void setId_news_category(String id_news_category) {
		this.id_news_category = id_news_category;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getIs_recommended() {
		return is_recommended;
	}

	public void setIs_recommended(String is_recommended) {
		this.is_recommended = is_recommended;
	}
	@Override
	public int describeContents() {
		return 4;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Newsis(Parcel) reads in exactly this order.
		dest.writeString(id);
		dest.writeString(id_news_category);
		dest.writeString(title);
		dest.writeString(description);
		dest.writeString(text);
		dest.writeString(image);
		dest.writeString(is_recommended);
	}

	/**
	 * Reads by position, not name; adding a field means writing and reading it at the same place
	 * in both methods, or every later field shifts.
	 */
	private Newsis(Parcel in) {
		id = in.readString();
		id_news_category = in.readString();
		title = in.readString();
		description = in.readString();
		text = in.readString();
		image = in.readString();
		is_recommended = in.readString();
	}

	/**
	 * Android looks up this public static field by the name CREATOR when it unparcels the class.
	 */
	public static final Parcelable.Creator<Newsis> CREATOR = new Parcelable.Creator<Newsis>() {

		@Override
		public Newsis createFromParcel(Parcel source) {
			return new Newsis(source);
		}

		@Override
		public Newsis[] newArray(int size) {
			return new Newsis[size];
		}
	};

	/**
	 * Declaring the Parcel constructor removes Java's default one, so this restores a public
	 * no-argument constructor.
	 */
	public Newsis() {

	}
}
