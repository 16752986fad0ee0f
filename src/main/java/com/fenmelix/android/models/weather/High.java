package com.fenmelix.android.models.weather;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class High implements Parcelable, Serializable {

	private static final long serialVersionUID = 6649554174629393226L;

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

	private High(Parcel in) {
		celsius = in.readString();
	}

	public static final Parcelable.Creator<High> CREATOR = new Parcelable.Creator<High>() {

		@Override
		public High createFromParcel(Parcel source) {
			return new High(source);
		}

		@Override
		public High[] newArray(int size) {
			return new High[size];
		}
	};
}
