/*
 * Records whether a place was visited, with an upload status, as strings keyed by place id, and
 * parcels itself so that a Place can carry it. The column constants name the local was_there
 * table, where the visited value lives in column "was".
 */
package com.fenmelix.android.models;

import android.os.Parcel;
import android.os.Parcelable;

public class WasThere  implements Parcelable {

	private String id;
	private String id_place;
	private String was_there;
	private String uploaded;
	
	public static final String tableName = "was_there";
	public static final String idColumn = "_id";
	public static final String id_placeColumn = "id_place";
	public static final String was_thereColumn = "was";
	public static final String uploadedColumn = "uploaded";
	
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
	
	public String getUploaded() {
		return uploaded;
	}

	public void setUploaded(String uploaded) {
		this.uploaded = uploaded;
	}

	public String getWas_there() {
		return was_there;
	}

	public void setWas_there(String was_there) {
		this.was_there = was_there;
	}
	
	//for Parcelable
	@Override
	public int describeContents() {
		return 9;
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The wire order is id, id_place, uploaded, was_there, which is not the declaration order.
		// The private constructor reads in this same sequence.
		dest.writeString(id);
		dest.writeString(id_place);
		dest.writeString(uploaded);
		dest.writeString(was_there);
	}
	

	/**
	 * Reached only through CREATOR, including when Place reads its nested visit record.
	 */
	private WasThere(Parcel in) {
		id = in.readString();
		id_place = in.readString();
		uploaded = in.readString();
		was_there = in.readString();
	}
	public static final Parcelable.Creator<WasThere> CREATOR = new Parcelable.Creator<WasThere>() {

		@Override
		public WasThere createFromParcel(Parcel source) {
			return new WasThere(source);
		}

		@Override
		public WasThere[] newArray(int size) {
			return new WasThere[size];
		}
	};
	
	public WasThere() {

	}
	
}
