/*
 * Holds a forecast day's short weekday name and its day and month numbers, parcelled as one string
 * then two ints.
 */
package com.fenmelix.android.models.weather;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * The "date" object of a forecast day.
 */
public class ForecastDate implements Parcelable, Serializable {

	private static final long serialVersionUID = 5474373279586230249L;

	private String weekday_short;
	/**
	 * Both numbers are 0 until filled.
	 */
	private int day;
	private int month;

	public String getWeekday_short() {
		return weekday_short;
	}

	public int getDay() {
		return day;
	}

	public int getMonth() {
		return month;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(weekday_short);
		dest.writeInt(day);
		dest.writeInt(month);
	}

	/**
	 * Order must match writeToParcel exactly: string, then day, then month; swapping day and month
	 * here would swap them silently.
	 */
	private ForecastDate(Parcel in) {
		weekday_short = in.readString();
		day = in.readInt();
		month = in.readInt();
	}

	public static final Parcelable.Creator<ForecastDate> CREATOR = new Parcelable.Creator<ForecastDate>() {

		@Override
		public ForecastDate createFromParcel(Parcel source) {
			return new ForecastDate(source);
		}

		@Override
		public ForecastDate[] newArray(int size) {
			return new ForecastDate[size];
		}
	};
}
