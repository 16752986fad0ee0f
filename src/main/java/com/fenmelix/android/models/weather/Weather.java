/*
 * Holds a weather snapshot, a current observation plus a forecast, and moves it two ways: as an
 * Android Parcelable between components, and through Java serialization into a private app file.
 * writeToParcel and readFromParcel handle the two fields in the same order, and CREATOR rebuilds
 * instances through the Parcel constructor. load returns null whenever reading fails.
 */
package com.fenmelix.android.models.weather;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class Weather implements Parcelable, Serializable {

	/**
	 * Files written by save carry this id; changing it makes load hit InvalidClassException on
	 * older files, which it catches, returning null.
	 */
	private static final long serialVersionUID = 6177779390705178420L;

	/**
	 * The platform looks up this public static field by name to rebuild Weather objects and arrays
	 * from a Parcel.
	 */
	public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
		public Weather createFromParcel(Parcel in) {
			return new Weather(in);
		}

		public Weather[] newArray(int size) {
			return new Weather[size];
		}
	};

	private Current_observation current_observation;

	private Forecast forecast;

	public Current_observation getCurrent_observation() {
		return current_observation;
	}

	public void setCurrent_observation(Current_observation current_observation) {
		this.current_observation = current_observation;
	}

	public Forecast getForecast() {
		return forecast;
	}

	public void setForecast(Forecast forecast) {
		this.forecast = forecast;
	}

	public Weather(Parcel in) {
		readFromParcel(in);
	}

	/**
	 * Order must match writeToParcel, current_observation first and forecast second, or each field
	 * receives the other's data; each class's own loader lets the nested Parcelable types resolve.
	 */
	private void readFromParcel(Parcel in) {
		current_observation = in.readParcelable(Current_observation.class
				.getClassLoader());

		forecast = in.readParcelable(Forecast.class.getClassLoader());

	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeParcelable(current_observation, PARCELABLE_WRITE_RETURN_VALUE);
		dest.writeParcelable(forecast, PARCELABLE_WRITE_RETURN_VALUE);
	}

	private static final String WEATHER_FILE = "weather.dat";

	/**
	 * Both fields must themselves be Serializable, or writeObject throws NotSerializableException,
	 * an IOException that is only printed; MODE_PRIVATE without append replaces any earlier file
	 * content.
	 */
	public void save(Context context) {
		FileOutputStream fos;
		ObjectOutputStream os = null;
		try {
			fos = context.openFileOutput(WEATHER_FILE, Context.MODE_PRIVATE);
			os = new ObjectOutputStream(fos);
			os.writeObject(this);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (os != null) {
				try {
					os.close();
				} catch (IOException e) {
					os = null;
				}
			}
		}
	}

	/**
	 * Null also results when the file does not exist yet or holds another class, since the
	 * ClassCastException is caught with everything else.
	 */
	public static Weather load(Context context) {
		FileInputStream fis;
		ObjectInputStream is = null;
		Weather weather = null;
		try {
			fis = context.openFileInput(WEATHER_FILE);
			is = new ObjectInputStream(fis);
			weather = (Weather) is.readObject();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					is = null;
				}
			}
		}
		return weather;
	}

}
