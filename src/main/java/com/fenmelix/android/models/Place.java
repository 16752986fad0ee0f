/*
 * Holds one place as strings, plus a category, a visit record, a rating summary and a distance,
 * and carries it between Android components as a Parcelable. writeToParcel and the private Parcel
 * constructor must handle the fields in the same order, and the nested PlaceCategory and WasThere
 * go through their own CREATORs. compareTo ranks places by the sort mode held statically in
 * Places, so a sort follows whatever mode was last set there. That mode must be set, by
 * constructing a Places or calling setOrderByEnum, before any comparison.
 */
package com.fenmelix.android.models;

import android.os.Parcel;
import android.os.Parcelable;

public class Place implements Parcelable, Comparable<Place> {

	private String address;
	private String description;
	private String e_mail;
	private String id;
	private String id_place_category;
	private String image;
	private String is_recommended;
	private String is_active;
	/**
	 * Coordinates are kept as strings, and nothing in this class parses them.
	 */
	private String latitude;
	private String longitude;
	private String name;
	private String phone_number;
	private String special_services;
	private String text;
	private String web_site;

	/**
	 * Rating summary as text. In RATING mode compareTo parses averageRating as a float after
	 * turning a decimal comma into a point, so a non-null value must be numeric.
	 */
	private String averageRating;
	private String numberOfRatings;

	/**
	 * The nested category and visit record are written after all the strings, so the reader must
	 * restore them last and in the same order.
	 */
	private PlaceCategory placeCategory;

	private WasThere wasThere;

	/**
	 * Table and column names for the local place store. Some column names differ from the field
	 * names, such as phone_number stored as "phone" and special_services as "special_service".
	 */
	public static final String tableName = "place";
	public static final String idColumn = "_id";
	public static final String nameColumn = "name";
	public static final String descriptionColumn = "description";
	public static final String textColumn = "text";
	public static final String addressColumn = "address";
	public static final String phoneColumn = "phone";
	public static final String e_mailColumn = "email";
	public static final String web_siteColumn = "web_site";
	public static final String special_servicesColumn = "special_service";
	public static final String latitudeColumn = "latitude";
	public static final String longitudeColumn = "longitude";
	public static final String id_place_categoryColumn = "id_place_category";
	public static final String is_activeColumn = "is_active";
	public static final String is_recommendedColumn = "is_recommended";
	public static final String imageColumn = "image";

	/**
	 * Distance used by DISTANCE ordering, where -1 marks an unknown distance that sorts last. It
	 * is not written to the parcel, so a copy read back from one holds 0.
	 */
	private int distance;

	public Place() {

	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getE_mail() {
		return e_mail;
	}

	public void setE_mail(String e_mail) {
		this.e_mail = e_mail;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getId_place_category() {
		return id_place_category;
	}

	public void setId_place_category(String id_place_category) {
		this.id_place_category = id_place_category;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getIs_recommended() {
		return is_recommended;
	}

	public void setIs_recommended(String is_recommended) {
		this.is_recommended = is_recommended;
	}

	public String getIs_active() {
		return is_active;
	}

	public void setIs_active(String is_active) {
		this.is_active = is_active;
	}

	public String getLatitude() {
		return latitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public String getLongitude() {
		return longitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPhone_number() {
		return phone_number;
	}

	public void setPhone_number(String phone_number) {
		this.phone_number = phone_number;
	}

	public String getSpecial_services() {
		return special_services;
	}

	public void setSpecial_services(String special_services) {
		this.special_services = special_services;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getWeb_site() {
		return web_site;
	}

	public void setWeb_site(String web_site) {
		this.web_site = web_site;
	}

	public int getDistance() {
		return distance;
	}

	public void setDistance(int distance) {
		this.distance = distance;
	}

	public PlaceCategory getPlaceCategory() {
		return placeCategory;
	}

	public void setPlaceCategory(PlaceCategory placeCategory) {
		this.placeCategory = placeCategory;
	}

	public String getAverageRating() {
		return averageRating;
	}

	public void setAverageRating(String averageRating) {
		this.averageRating = averageRating;
	}

	public String getNumberOfRatings() {
		return numberOfRatings;
	}

	public void setNumberOfRatings(String numberOfRatings) {
		this.numberOfRatings = numberOfRatings;
	}

	public WasThere getWasThere() {
		return wasThere;
	}

	public void setWasThere(WasThere wasThere) {
		this.wasThere = wasThere;
	}

	//for Parcelable
	@Override
	public int describeContents() {
		return 6;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write order here is the wire format. The private constructor reads the same fields
		// in the same sequence, and changing one without the other shifts every later value.
		dest.writeString(address);
		dest.writeString(description);
		dest.writeString(e_mail);
		dest.writeString(id);
		dest.writeString(id_place_category);
		dest.writeString(image);
		dest.writeString(is_recommended);
		dest.writeString(latitude);
		dest.writeString(longitude);
		dest.writeString(name);
		dest.writeString(phone_number);
		dest.writeString(special_services);
		dest.writeString(text);
		dest.writeString(web_site);
		dest.writeString(averageRating);
		dest.writeString(numberOfRatings);
		// The nested parcelables come after the strings and receive the flags passed in.
		dest.writeParcelable(placeCategory, flags);
		dest.writeParcelable(wasThere, flags);
	}
	
	/**
	 * Rebuilds a Place for CREATOR by reading in writeToParcel's order. Fields that are not
	 * written keep their defaults.
	 */
	private Place(Parcel in) {
		address = in.readString();
		description = in.readString();
		e_mail = in.readString();
		id = in.readString();
		id_place_category = in.readString();
		image = in.readString();
		is_recommended = in.readString();
		latitude = in.readString();
		longitude = in.readString();
		name = in.readString();
		phone_number = in.readString();
		special_services = in.readString();
		text = in.readString();
		web_site = in.readString();
		averageRating = in.readString();
		numberOfRatings = in.readString();
		// Using this class's loader lets readParcelable find the CREATOR of PlaceCategory and of
		// WasThere.
		placeCategory = in.readParcelable(getClass().getClassLoader());
		wasThere = in.readParcelable(getClass().getClassLoader());
	}
	/**
	 * Required by Parcelable: Android calls createFromParcel to unparcel a Place and newArray to
	 * size typed arrays.
	 */
	public static final Parcelable.Creator<Place> CREATOR = new Parcelable.Creator<Place>() {

		@Override
		public Place createFromParcel(Parcel source) {
			return new Place(source);
		}

		@Override
		public Place[] newArray(int size) {
			return new Place[size];
		}
	};

	@Override
	public int compareTo(Place o) {
		// The mode is global and is read on every call. Switching on a null mode throws, so a mode
		// must be set first.
		switch (Places.getOrderByEnum()) {
		case DISTANCE:
			// -1 means no known distance. Such places go after any place that has one, and two
			// unknowns tie. Otherwise the order is ascending, so distances 5, -1, 3 sort to 3, 5,
			// -1.
			if (this.getDistance() == -1 && o.getDistance() != -1){
				return 1;
			}
			else if(this.getDistance() != -1 && o.getDistance() == -1){
				return -1;
			}
			else if(this.getDistance() == -1 && o.getDistance() == -1){
				return 0;
			}
			else if(this.getDistance() != o.getDistance()){
				return (this.getDistance() > o.getDistance()) ? 1 : -1;
			}else{
				return 0;
			}
		case RATING:
			// Null ratings sort after non-null ones, and two nulls tie.
			if (this.getAverageRating() == null && o.getAverageRating() != null) {
				return 1;
			} else if(this.getAverageRating() != null && o.getAverageRating() == null) {
				return -1;
			}else{
				if(this.getAverageRating() == null && o.getAverageRating() == null){
					return 0;
				}else{
					// The comma becomes a point, so "4,5" parses as 4.5. An unparseable value
					// throws NumberFormatException.
					float first = Float
							.parseFloat(this.getAverageRating().replace(",", "."));
					float second = Float.parseFloat(o.getAverageRating()
							.replace(",", "."));
					if (first != second) {
						// The order is descending: with 4.5 and 3.0, the 4.5 place gets -1 and
						// comes first.
						return (first > second) ? -1 : 1;
					} else {
						return 0;
					}
				}
			}
		
		case RECOMMANDED:
			// Both values must be non-null. Equal values tie. A "0" against a "1" returns 1, so
			// the "1" place comes first, and any other mismatch returns -1.
			if (!this.getIs_recommended().equals(
					o.getIs_recommended())) {
				if (this.getIs_recommended().equals("0")
						&& o.getIs_recommended()
								.equals("1")) {
					return 1;
				} else {
					return -1;
				}
			} else {
				return 0;
			}
		
		// Reached by no current enum value, and it reports a tie.
		default:
			return 0;
		
		}

	}

}
