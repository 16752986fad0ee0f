/*
 * Holds the current weather reading as four strings and can be sent both as a Parcel and by Java
 * serialization. With no setters or public constructor, the fields are filled reflectively or
 * rebuilt from a Parcel.
 */
package com.fenmelix.android.models.weather;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class Current_observation implements Parcelable, Serializable {

	/**
	 * Changing this makes previously serialized copies fail to load with InvalidClassException.
	 */
	private static final long serialVersionUID = 419122163229385456L;

	private String temp_c;
	private String icon;
	private String weather;
	/**
	 * Kept as text; nothing here parses the time.
	 */
	private String local_time_rfc822;

	public String getTemp_c() {
		return temp_c;
	}

	public String getIcon() {
		return icon;
	}

	public String getWeather() {
		return weather;
	}

	public String getLocal_time_rfc822() {
		return local_time_rfc822;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(temp_c);
		dest.writeString(icon);
		dest.writeString(weather);
		dest.writeString(local_time_rfc822);
	}

	/**
	 * Reads the four strings in the order writeToParcel writes them.
	 */
	private Current_observation(Parcel in) {
		temp_c = in.readString();
		icon = in.readString();
		weather = in.readString();
		local_time_rfc822 = in.readString();
	}

	public static final Parcelable.Creator<Current_observation> CREATOR = new Parcelable.Creator<Current_observation>() {

		@Override
		public Current_observation createFromParcel(Parcel source) {
			return new Current_observation(source);
		}

		@Override
		public Current_observation[] newArray(int size) {
			return new Current_observation[size];
		}
	};
}
