/*
 * Holds one temperature as a celsius string and parcels that single string.
 */
package com.fenmelix.android.models.weather;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/** A forecast day's high or low. */
public class Temperature implements Parcelable, Serializable {

	private static final long serialVersionUID = 6649554174629393226L;

	/**
	 * Text, not a number; nothing here parses it, so callers convert if needed.
	 */
	private String celsius;

	public String getCelsius() {
		return celsius;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(celsius);
	}

	/**
	 * Private: outside this class, instances come from CREATOR or reflective filling.
	 */
	private Temperature(Parcel in) {
		celsius = in.readString();
	}

	public static final Parcelable.Creator<Temperature> CREATOR = new Parcelable.Creator<Temperature>() {

		@Override
		public Temperature createFromParcel(Parcel source) {
			return new Temperature(source);
		}

		@Override
		public Temperature[] newArray(int size) {
			return new Temperature[size];
		}
	};
}
