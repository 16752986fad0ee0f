package com.fenmelix.android.models.weather;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class Low implements Parcelable, Serializable {

	private static final long serialVersionUID = 7483857304021922141L;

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

	private Low(Parcel in) {
		celsius = in.readString();
	}

	public static final Parcelable.Creator<Low> CREATOR = new Parcelable.Creator<Low>() {

		@Override
		public Low createFromParcel(Parcel source) {
			return new Low(source);
		}

		@Override
		public Low[] newArray(int size) {
			return new Low[size];
		}
	};
}
