/*
 * Holds one place category as strings: its id, name, image, display order and a set of is_ flags,
 * and carries it between Android components as a Parcelable. The column constants name the columns
 * of the local category table. writeToParcel and the private Parcel constructor share one fixed
 * field order. Place embeds a category and parcels it through CREATOR, and PlaceCategories
 * collects many of them and derives id, name and image lists from them.
 */
package com.fenmelix.android.models;

import android.os.Parcel;
import android.os.Parcelable;

public class PlaceCategory implements Parcelable{

	/**
	 * Table and column names. The display order field is stored as "category_order", and the
	 * shopping flag column is "is_shopping" although the field and accessors spell it is_shoping.
	 */
	public static final String tableName = "place_category";
	public static final String idColumn = "_id";
	public static final String nameColumn = "name";
	public static final String imageColumn = "image";
	public static final String orderColumn = "category_order";
	
	/**
	 * Flag columns, one per kind of category. Their values are held as strings rather than
	 * booleans, so callers compare the text.
	 */
	public static final String is_about_townColumn = "is_about_town";
	public static final String is_accommodationColumn = "is_accommodation";
	public static final String is_bankColumn = "is_bank";
	public static final String is_bus_serviceColumn = "is_bus_service";
	public static final String is_nightlifeColumn = "is_nightlife";
	public static final String is_atmColumn = "is_atm";
	public static final String is_bettingColumn = "is_betting";
	public static final String is_foodColumn = "is_food";
	public static final String is_shopingColumn = "is_shopping";
	public static final String is_gas_stationColumn = "is_gas_station";
	public static final String is_service_infoColumn = "is_service_info";
	
	
	
	
	/**
	 * Every value, flags included, stays as the string it was set with, and nothing here converts
	 * or checks it.
	 */
	private String id;
	private String image;
	private String is_about_town;
	private String is_accommodation;
	private String is_atm;
	private String is_bank;
	private String is_betting;
	private String is_bus_service;
	private String is_food;
	private String is_gas_station;
	private String is_nightlife;
	private String is_service_info;
	private String is_shoping;
	private String name;
	private String order;
	
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getImage() {
		return image;
	}
	public void setImage(String image) {
		this.image = image;
	}
	public String getIs_about_town() {
		return is_about_town;
	}
	public void setIs_about_town(String is_about_town) {
		this.is_about_town = is_about_town;
	}
	public String getIs_accommodation() {
		return is_accommodation;
	}
	public void setIs_accommodation(String is_accommodation) {
		this.is_accommodation = is_accommodation;
	}
	public String getIs_atm() {
		return is_atm;
	}
	public void setIs_atm(String is_atm) {
		this.is_atm = is_atm;
	}
	public String getIs_bank() {
		return is_bank;
	}
	public void setIs_bank(String is_bank) {
		this.is_bank = is_bank;
	}
	public String getIs_betting() {
		return is_betting;
	}
	public void setIs_betting(String is_betting) {
		this.is_betting = is_betting;
	}
	public String getIs_bus_service() {
		return is_bus_service;
	}
	public void setIs_bus_service(String is_bus_service) {
		this.is_bus_service = is_bus_service;
	}
	public String getIs_food() {
		return is_food;
	}
	public void setIs_food(String is_food) {
		this.is_food = is_food;
	}
	public String getIs_gas_station() {
		return is_gas_station;
	}
	public void setIs_gas_station(String is_gas_station) {
		this.is_gas_station = is_gas_station;
	}
	public String getIs_nightlife() {
		return is_nightlife;
	}
	public void setIs_nightlife(String is_nightlife) {
		this.is_nightlife = is_nightlife;
	}
	public String getIs_service_info() {
		return is_service_info;
	}
	public void setIs_service_info(String is_service_info) {
		this.is_service_info = is_service_info;
	}
	public String getIs_shoping() {
		return is_shoping;
	}
	public void setIs_shoping(String is_shoping) {
		this.is_shoping = is_shoping;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public void setOrder(String order) {
		this.order = order;
	}
	public String getOrder(){
		return order;
	}
	
	//for Parcelable
	@Override
	public int describeContents() {
		return 8;
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The wire order is id, image, then the eleven flags in alphabetical field order, then
		// name and order. The constructor below must read the same sequence or every later field
		// shifts.
		dest.writeString(id);
		dest.writeString(image);
		dest.writeString(is_about_town);
		dest.writeString(is_accommodation);
		dest.writeString(is_atm);
		dest.writeString(is_bank);
		dest.writeString(is_betting);
		dest.writeString(is_bus_service);
		dest.writeString(is_food);
		dest.writeString(is_gas_station);
		dest.writeString(is_nightlife);
		dest.writeString(is_service_info);
		dest.writeString(is_shoping);
		dest.writeString(name);
		dest.writeString(order);
	}
	
	/**
	 * Reads the fields in writeToParcel's order. Because it is private, it is reached only through
	 * CREATOR.
	 */
	private PlaceCategory(Parcel in) {
		id = in.readString();
		image = in.readString();
		is_about_town = in.readString();
		is_accommodation = in.readString();
		is_atm = in.readString();
		is_bank = in.readString();
		is_betting = in.readString();
		is_bus_service = in.readString();
		is_food = in.readString();
		is_gas_station = in.readString();
		is_nightlife = in.readString();
		is_service_info = in.readString();
		is_shoping = in.readString();
		name = in.readString();
		order = in.readString();
	}
	/**
	 * Lets Android rebuild categories from a parcel, including the copy nested inside a Place.
	 */
	public static final Parcelable.Creator<PlaceCategory> CREATOR = new Parcelable.Creator<PlaceCategory>() {

		@Override
		public PlaceCategory createFromParcel(Parcel source) {
			return new PlaceCategory(source);
		}

		@Override
		public PlaceCategory[] newArray(int size) {
			return new PlaceCategory[size];
		}
	};
	
	/**
	 * The no-arg constructor leaves every field null until it is set.
	 */
	public PlaceCategory() {
		
	}
}
