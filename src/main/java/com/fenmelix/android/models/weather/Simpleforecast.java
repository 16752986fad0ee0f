/*
 * Holds the list of forecast days and parcels it as a typed list.
 */
package com.fenmelix.android.models.weather;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.List;

public class Simpleforecast implements Parcelable, Serializable {

	private static final long serialVersionUID = 195050304444004526L;

	private List<Forecastday> forecastday;

	public List<Forecastday> getForecastday() {
		return forecastday;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// writeTypedList writes the count and each item without class names; a null list is
		// written as -1.
		dest.writeTypedList(forecastday);
	}

	private Simpleforecast(Parcel in) {
		// Rebuilds each item with Forecastday.CREATOR; the -1 count yields null, not an empty
		// list.
		forecastday = in.createTypedArrayList(Forecastday.CREATOR);
	}

	public static final Parcelable.Creator<Simpleforecast> CREATOR = new Parcelable.Creator<Simpleforecast>() {

		@Override
		public Simpleforecast createFromParcel(Parcel source) {
			return new Simpleforecast(source);
		}

		@Override
		public Simpleforecast[] newArray(int size) {
			return new Simpleforecast[size];
		}
	};
}
