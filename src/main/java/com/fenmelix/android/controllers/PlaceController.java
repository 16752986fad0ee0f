/*
 * Moves place records for one town from a remote JSON service into the local SQLite table place,
 * and reads them back as Place objects. fetchOnlinePlaces downloads the records and parses them
 * with Gson, and storePlaces upserts each one. The static fetchLocalPlaces rebuilds each Place and
 * adds a distance, the first matching was_there row, its category and its review count and
 * average. The column names written by storePlaces must match those read by fetchLocalPlaces, and
 * categories must already be stored before places are read back. getImages lists the distinct
 * stored image values.
 */
package com.fenmelix.android.controllers;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.fenmelix.android.models.Place;
import com.fenmelix.android.models.PlaceCategories;
import com.fenmelix.android.models.Places;
import com.fenmelix.android.models.WasThere;
import com.fenmelix.android.models.WasTheres;
import com.fenmelix.android.util.GetLocation;
import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

public class PlaceController {
	/**
	 * Town, language and timestamp are fixed at construction and used only as query parameters in
	 * fetchOnlinePlaces; storePlaces and the static readers never look at them.
	 */
	private String townId;
	private String languageId;
	private String timestamp;
	
	public PlaceController(String townId, String languageId, String timestamp) { 
		this.townId = townId;
		this.languageId = languageId;
		this.timestamp = timestamp;
	}

	/**
	 * 
	 * This function makes http GET call to api, gets all places from one town
	 * and returns them all in Places object
	 */
	public Places fetchOnlinePlaces() throws Exception {
		// The three values are concatenated as they are, so a null value still produces its
		// parameter, for example language=null.
		String url = "http://api.cityguide.example/place.php?&language=" + languageId + "&town=" + townId + "&timestamp=" + timestamp;
		String result = "";

		// Spaces are the only characters rewritten, so a town value of "a b" is sent as a%20b.
		url = url.replaceAll(" ", "%20");

		URL targetUrl = new URL(url);

		URLConnection connection = targetUrl.openConnection();
		BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream()));
		String inputLine;

		// Lines are joined without separators, so the JSON text loses its line breaks; any
		// connection or read failure is thrown to the caller, since this method catches nothing.
		while ((inputLine = in.readLine()) != null) {
			result += inputLine;
		}
		in.close();

		// parsovanje rezultata:
		Gson gson = new Gson();

		// Gson fills Places by matching JSON keys to the model's field names, so the response keys
		// must use those names.
		Places places = gson.fromJson(result, Places.class);

		return places;
	}
	
	/**
	 * This function stores array of places to local database
	 * @param places - places to store
	 */
	public void storePlaces(SQLiteDatabase dataBase, Places places) {
		
		// Nothing is written when the list is null or empty or no database is given, so an empty
		// fetch leaves existing rows untouched.
		if(places != null && places.getPlace() != null && places.getPlace().size() != 0 && dataBase != null)
			{
				for(int i=0;i<places.getPlace().size();i++)
				{
					ContentValues places_values =new ContentValues();
					
					places_values.put("_id", places.getPlace().get(i).getId());
					places_values.put("id_place_category", places.getPlace().get(i).getId_place_category());
					places_values.put("name", places.getPlace().get(i).getName());
					places_values.put("description", places.getPlace().get(i).getDescription());
					places_values.put("text", places.getPlace().get(i).getText());
					// The image is stored as received when isDoubleImage matches, and otherwise
					// prefixed with the place id: id 12 with image a.jpg is stored as 12a.jpg.
					// getImages later returns these stored values.
					places_values.put("image", (isDoubleImage(places.getPlace().get(i).getId_place_category(),places.getPlace().get(i).getId()) ? places.getPlace().get(i).getImage() : places.getPlace().get(i).getId() + places.getPlace().get(i).getImage()));
					places_values.put("latitude", places.getPlace().get(i).getLatitude());
					places_values.put("longitude", places.getPlace().get(i).getLongitude());
					places_values.put("is_recommended", places.getPlace().get(i).getIs_recommended());
					places_values.put("is_active", places.getPlace().get(i).getIs_active());
					// Model names and column names differ here (special_services to
					// special_service, e_mail to email, phone_number to phone); fetchLocalPlaces
					// reads the same column names, so renaming one side requires renaming the
					// other.
					places_values.put("special_service", places.getPlace().get(i).getSpecial_services());
					places_values.put("address", places.getPlace().get(i).getAddress());
					places_values.put("email", places.getPlace().get(i).getE_mail());
					places_values.put("web_site", places.getPlace().get(i).getWeb_site());
					places_values.put("phone", places.getPlace().get(i).getPhone_number());
					
					// With CONFLICT_REPLACE, a row that clashes on a key is replaced instead of
					// making the insert fail, so storing the same place again overwrites it.
					dataBase.insertWithOnConflict("place", null, places_values, SQLiteDatabase.CONFLICT_REPLACE);
				}
			}
	}
	
	/**
	 * Returns true when the category id is in one fixed set or the place id is in a longer fixed
	 * set; the category is checked first. Matching is exact string equality, so "028" does not
	 * match "28", and a null argument throws NullPointerException because equals is called on it.
	 * storePlaces calls it to decide whether the image name is stored without the id prefix.
	 */
	private boolean isDoubleImage(String id_place_category, String id_place) {
		
		return
							
						(id_place_category.equals("28")) || (id_place_category.equals("29"))   || (id_place_category.equals("31"))   ||
						(id_place_category.equals("32")) || (id_place_category.equals("41"))   || (id_place_category.equals("44"))   || 
						(id_place_category.equals("46")) || (id_place_category.equals("47"))   || (id_place_category.equals("71"))   || 
						
						(id_place.equals("317"))         || (id_place.equals("318"))           || (id_place.equals("319"))         ||
						(id_place.equals("322"))         || (id_place.equals("586"))           || (id_place.equals("588"))         ||
						(id_place.equals("591"))         || (id_place.equals("594"))           || (id_place.equals("600"))         ||
						(id_place.equals("1447"))        || (id_place.equals("1448"))          || (id_place.equals("1449"))        || 
						(id_place.equals("1450"))        || (id_place.equals("1451"))          || (id_place.equals("1452"))        || 
						(id_place.equals("1453"))        || (id_place.equals("117"))           || (id_place.equals("118"))         || 
						(id_place.equals("382"))         || (id_place.equals("615"))           || (id_place.equals("906"))         || 
						(id_place.equals("223"))         || (id_place.equals("224"))           || (id_place.equals("225"))         ||
						(id_place.equals("227"))         || (id_place.equals("579"))           || (id_place.equals("289"))         ||
						(id_place.equals("290"))         || (id_place.equals("291"))           || (id_place.equals("292"))         ||
						(id_place.equals("293"))         || (id_place.equals("294"))           || (id_place.equals("295"))         ||
						(id_place.equals("296"))         || (id_place.equals("297"))           || (id_place.equals("178"))         ||
						(id_place.equals("179"))         || (id_place.equals("180"))           || (id_place.equals("181"))         ||
						(id_place.equals("182"))         || (id_place.equals("183"))           || (id_place.equals("184"))         ||
						(id_place.equals("185"))         || (id_place.equals("345"))           || (id_place.equals("162"))         || 
						(id_place.equals("163"))         || (id_place.equals("164"))           || (id_place.equals("165"))         ||
						(id_place.equals("166"))         || (id_place.equals("167"))           || (id_place.equals("168"))         ||
						(id_place.equals("169"))         || (id_place.equals("170"))           || (id_place.equals("281"))         || 
						(id_place.equals("282"))         || (id_place.equals("283"))           || (id_place.equals("284"))         ||
						(id_place.equals("285"))         || (id_place.equals("286"))           || (id_place.equals("287"))         ||
						(id_place.equals("288"))         || (id_place.equals("171"))           || (id_place.equals("172"))         || 
						(id_place.equals("173"))         || (id_place.equals("174"))           || (id_place.equals("175"))         ||
						(id_place.equals("176"))         || (id_place.equals("177"))           || (id_place.equals("298"))         ||
						(id_place.equals("300"))         || (id_place.equals("301"))           || (id_place.equals("186"))         ||
						(id_place.equals("187"))         || (id_place.equals("69"))            || (id_place.equals("371"))         || 
						(id_place.equals("372"))         || (id_place.equals("373"))           || (id_place.equals("374"))         ||
						(id_place.equals("375"))         || (id_place.equals("376"))           || (id_place.equals("377"))         ||
						(id_place.equals("378"))         || (id_place.equals("379"))           || (id_place.equals("380"))         ||
						(id_place.equals("381"))         || (id_place.equals("87"))            || (id_place.equals("363"))         || 
						(id_place.equals("1436"))        || (id_place.equals("1437"))          || (id_place.equals("1438"))        || 
						(id_place.equals("364"))         || (id_place.equals("365"))           || (id_place.equals("366"))         ||
						(id_place.equals("367"))         || (id_place.equals("368"))           || (id_place.equals("369"))         || 
						(id_place.equals("355"))         || (id_place.equals("356"))           || (id_place.equals("357"))         ||
						(id_place.equals("358"))         || (id_place.equals("359"))           || (id_place.equals("360"))         ||
						(id_place.equals("81"))          || (id_place.equals("581"))           || (id_place.equals("794"))         ||
						(id_place.equals("850"))         || (id_place.equals("851"))           || (id_place.equals("852"))         ||
						(id_place.equals("853"))         || (id_place.equals("854"));
						
	}

	/**
	 * This function gets place list from local DataBase
	 * @param columns - columns to be selected
     * @param selection - where part
     * @param selectionArgs - where part
     * @param groupBy - group part
     * 
     * @return places list
	 */
	public static Places fetchLocalPlaces(SQLiteDatabase dataBase, Context context, String columns[], String selection, String [] selectionArgs, String groupBy) {

		// The returned Places and its list are never null; with no database or no matching rows
		// the list is simply empty.
		Places allPlaces = new Places();
		List<Place> places = new ArrayList<Place>();
		
		if(dataBase != null)
		{
			// Recommended places come first (is_recommended descending), then the rest by name.
			// columns, selection, selectionArgs and groupBy go straight to the query, and a null
			// columns array selects every column.
			Cursor cursor = dataBase.query("place", columns, selection, selectionArgs, groupBy, null, "is_recommended DESC,name");
		
			if(cursor != null)
			{
					if(cursor.moveToFirst())
					{
						for(int i=0;i<cursor.getCount();i++)
						{
							Place place=new Place();
							
							// Each field is copied only if its column is in the projection, so a
							// narrower columns array leaves the other Place fields unset.
							if(cursor.getColumnIndex("_id") !=-1)
								place.setId(cursor.getString(cursor.getColumnIndex("_id")));
							
							if(cursor.getColumnIndex("id_place_category") !=-1)
								place.setId_place_category(cursor.getString(cursor.getColumnIndex("id_place_category")));

							if(cursor.getColumnIndex("name") != -1)
									place.setName(cursor.getString(cursor.getColumnIndex("name")));
								
							if(cursor.getColumnIndex("description") !=-1)
									place.setDescription(cursor.getString(cursor.getColumnIndex("description")));
								
							if(cursor.getColumnIndex("text") !=-1)
									place.setText(cursor.getString(cursor.getColumnIndex("text")));
								
							if(cursor.getColumnIndex("image") !=-1)
								place.setImage(cursor.getString(cursor.getColumnIndex("image")));
							
						
							if(cursor.getColumnIndex("latitude") !=-1)
								place.setLatitude(cursor.getString(cursor.getColumnIndex("latitude")));
							
							if(cursor.getColumnIndex("longitude") !=-1)
								place.setLongitude(cursor.getString(cursor.getColumnIndex("longitude")));
							
							if(cursor.getColumnIndex("is_recommended") !=-1)
								place.setIs_recommended(cursor.getString(cursor.getColumnIndex("is_recommended")));
							
							if(cursor.getColumnIndex("is_active") !=-1)
								place.setIs_active(cursor.getString(cursor.getColumnIndex("is_active")));
							
							if(cursor.getColumnIndex("special_service") !=-1)
								place.setSpecial_services(cursor.getString(cursor.getColumnIndex("special_service")));
							
							if(cursor.getColumnIndex("address") !=-1)
								place.setAddress(cursor.getString(cursor.getColumnIndex("address")));
							
							if(cursor.getColumnIndex("email") !=-1)
								place.setE_mail(cursor.getString(cursor.getColumnIndex("email")));
							
							if(cursor.getColumnIndex("web_site") !=-1)
								place.setWeb_site(cursor.getString(cursor.getColumnIndex("web_site")));
							
							if(cursor.getColumnIndex("phone") !=-1)
								place.setPhone_number(cursor.getString(cursor.getColumnIndex("phone")));
						
							// The context parameter is used only for this distance computation;
							// longitude is passed before latitude.
							place.setDistance(GetLocation.getDistance(context, place.getLongitude(), place.getLatitude()));
							
							// This is one extra query per place: only the first was_there row for
							// this id is attached, and null marks that none exists.
							WasTheres wasTheres = WasThereController.fetchLocalWasTheres(dataBase, null, "id_place=?", new String[]{place.getId()});
							
							if(wasTheres.getWas_there().size() == 0)
								place.setWasThere(null);
							else
							{
								WasThere wasThere = wasTheres.getWas_there().get(0);
								place.setWasThere(wasThere);
							}
							
							// The category is looked up by id and get(0) is taken unconditionally,
							// so the category table must already hold a row for every stored
							// id_place_category before places are read.
							PlaceCategories placeCategories = PlaceCategoryController.fetchLocalPlaceCategories(dataBase, null, "_id=?", new String[]{place.getId_place_category()});
							place.setPlaceCategory(placeCategories.getPlaceCategory().get(0));
							
							// Aggregates this place's reviews, grouped by id_place, into a count
							// passed through ROUND with 2 digits and the AVG of stars. With no
							// reviews the group yields no row, and both rating fields stay unset.
							Cursor average = dataBase.query("review", new String[] {"ROUND(COUNT(*)," + 2 + ")","AVG(stars)"}, "id_place=?", new String[] {place.getId()}, "id_place", null, null);
							
							if(average.moveToFirst())
							{
								place.setNumberOfRatings(average.getString(0));
								// The average gets exactly two fraction digits in the default
								// locale: stars 4, 5 and 4 average 4.333…, shown as 4.33 (or 4,33
								// where the locale uses a comma), and an average of 5 becomes
								// 5.00.
								float val = Float.parseFloat(average.getString(1));
								 NumberFormat nf = NumberFormat.getInstance();
								 nf.setMaximumFractionDigits(2);
								 nf.setMinimumFractionDigits(2);
								 place.setAverageRating(nf.format(val));
							}
							
							average.close();
							
							places.add(place);
							
							// Starting from the row moveToFirst selected, advancing getCount times
							// visits each row once.
							cursor.moveToNext();
						}
					}
				cursor.close();
			}
		}
		
		allPlaces.setPlace(places);
		
		return allPlaces;
	}

	/**
	 * Returns every distinct image value in the place table, which are the names storePlaces
	 * wrote, with or without the id prefix; dataBase must be non-null, because query is called on
	 * it directly.
	 */
	public static List<String> getImages(SQLiteDatabase dataBase) 
	{
		List<String> images = new ArrayList<String>();
		
		// The leading true makes this a DISTINCT query, so places that share an image contribute
		// it only once.
		Cursor cursor = dataBase.query(true, "place", new String[]{"image"}, null, null, null, null, null, null);
		Log.v("cursor", ""+cursor.getCount());
		
		if(cursor != null)
			if(cursor.moveToFirst())
			{
				for(int i=0;i<cursor.getCount();i++)
				{
					images.add(cursor.getString(0));
					cursor.moveToNext();
				}
			}
	cursor.close();
	return images;
	}
}
