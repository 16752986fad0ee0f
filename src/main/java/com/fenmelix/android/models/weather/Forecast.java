/*
 * Wraps the Simpleforecast at the top of the forecast data, sending it as a nested Parcelable.
 */
package com.fenmelix.android.models.weather;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class Forecast implements Parcelable, Serializable {

	private static final long serialVersionUID = 849653704519953395L;

	private Simpleforecast simpleforecast;

	public Simpleforecast getSimpleforecast() {
		return simpleforecast;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// writeParcelable also records the class name and writes a null marker when the field is
		// null.
		dest.writeParcelable(simpleforecast, flags);
	}

	private Forecast(Parcel in) {
		// The class loader lets Parcel find Simpleforecast by that recorded name; null comes back
		// as null.
		simpleforecast = in.readParcelable(Simpleforecast.class.getClassLoader());
	}

	public static final Parcelable.Creator<Forecast> CREATOR = new Parcelable.Creator<Forecast>() {

		@Override
		public Forecast createFromParcel(Parcel source) {
			return new Forecast(source);
		}

		@Override
		public Forecast[] newArray(int size) {
			return new Forecast[size];
		}
	};
}
