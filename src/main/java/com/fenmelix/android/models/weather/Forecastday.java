/*
 * Holds one forecast day: its date, an icon name and the high and low temperatures. It parcels the
 * date and temperatures as nested Parcelables, each recorded with its class and read back with
 * that class's loader.
 */
package com.fenmelix.android.models.weather;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class Forecastday implements Parcelable, Serializable {

	private static final long serialVersionUID = 1106801585831088988L;

	private ForecastDate date;
	private String icon;
	private Temperature high;
	private Temperature low;

	public ForecastDate getDate() {
		return date;
	}

	public String getIcon() {
		return icon;
	}

	public Temperature getHigh() {
		return high;
	}

	public Temperature getLow() {
		return low;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Order here, date, icon, high, low, is the order the Parcel constructor reads.
		dest.writeParcelable(date, flags);
		dest.writeString(icon);
		dest.writeParcelable(high, flags);
		dest.writeParcelable(low, flags);
	}

	/**
	 * A null date, high or low was written as a null marker and comes back null.
	 */
	private Forecastday(Parcel in) {
		date = in.readParcelable(ForecastDate.class.getClassLoader());
		icon = in.readString();
		high = in.readParcelable(Temperature.class.getClassLoader());
		low = in.readParcelable(Temperature.class.getClassLoader());
	}

	public static final Parcelable.Creator<Forecastday> CREATOR = new Parcelable.Creator<Forecastday>() {

		@Override
		public Forecastday createFromParcel(Parcel source) {
			return new Forecastday(source);
		}

		@Override
		public Forecastday[] newArray(int size) {
			return new Forecastday[size];
		}
	};
}
