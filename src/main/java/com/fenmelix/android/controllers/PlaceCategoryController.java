/*
 * Synchronises place categories for a language between a remote JSON endpoint and the SQLite table
 * "place_category". fetchOnlinePlaceCategories downloads the JSON and parses it into a
 * PlaceCategories wrapper. storePlaceCategories writes each category as a row, and the static
 * fetchLocalPlaceCategories reads the rows back sorted by category_order. Each model field is tied
 * to one column name in both the writer and the reader, so adding or renaming a field means
 * editing both.
 */
package com.fenmelix.android.controllers;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.fenmelix.android.models.PlaceCategories;
import com.fenmelix.android.models.PlaceCategory;
import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

public class PlaceCategoryController {

	/**
	 * Both values are read only when the request URL is built.
	 */
	private String languageId;
	private String timestamp;
	
	public PlaceCategoryController(String languageId, String timestamp){
		
		this.languageId = languageId;
		this.timestamp = timestamp;
	}
	
	public PlaceCategories fetchOnlinePlaceCategories() throws Exception{
		
		String url ="http://api.towninfo.example/categories_place.php?&language="+languageId+"&timestamp="+timestamp;
		// Only spaces are escaped: a language value "de at" becomes "de%20at", and other
		// characters pass through unchanged.
		url = url.replaceAll( " ", "%20" );
		URL targetUrl = new URL (url);
		URLConnection connection = targetUrl.openConnection();
		BufferedReader rd = new BufferedReader(new InputStreamReader(connection.getInputStream()));
		String line;
		String aggregate = "";
		// readLine strips line breaks, so lines are appended directly and the whole body is parsed
		// as one string.
		while ((line = rd.readLine()) != null){
			aggregate+=line;
		}		
		rd.close();
		Gson gson = new Gson();
		PlaceCategories placeCategories = gson.fromJson(aggregate, PlaceCategories.class);
		return placeCategories;
		
	}
	
	public void storePlaceCategories(SQLiteDatabase db, PlaceCategories placeCategories) {
		// If the wrapper, its list or the database is null, or the list is empty, the method
		// returns without writing, so an empty download leaves cached rows as they are.
		if(placeCategories != null && placeCategories.getPlaceCategory() != null && placeCategories.getPlaceCategory().size()!= 0 && db != null){
			
			List<PlaceCategory> placeCategoryList = placeCategories.getPlaceCategory();
			for (int i = 0; i < placeCategoryList.size(); i++) {				
				ContentValues content = new ContentValues();
				content.put("_id", placeCategoryList.get(i).getId());
				content.put("name", placeCategoryList.get(i).getName());
				content.put("image", placeCategoryList.get(i).getImage());
				content.put("is_food", placeCategoryList.get(i).getIs_food());
				content.put("is_accommodation", placeCategoryList.get(i).getIs_accommodation());
				content.put("is_nightlife", placeCategoryList.get(i).getIs_nightlife());
				content.put("is_service_info", placeCategoryList.get(i).getIs_service_info());
				content.put("is_gas_station", placeCategoryList.get(i).getIs_gas_station());
				content.put("is_atm", placeCategoryList.get(i).getIs_atm());
				content.put("is_betting", placeCategoryList.get(i).getIs_betting());
				content.put("is_bank", placeCategoryList.get(i).getIs_bank());
				content.put("is_bus_service", placeCategoryList.get(i).getIs_bus_service());
				content.put("is_about_town", placeCategoryList.get(i).getIs_about_town());
				// getIs_shoping supplies the is_shopping column and setIs_shoping reads it back,
				// so the two spellings stay paired.
				content.put("is_shopping", placeCategoryList.get(i).getIs_shoping());
				// The model's order value is stored under category_order, which is the column the
				// reader sorts by.
				content.put("category_order", placeCategoryList.get(i).getOrder());
				// CONFLICT_REPLACE replaces a row that clashes on a unique constraint instead of
				// aborting the insert, so a category downloaded twice overwrites its earlier row.
				db.insertWithOnConflict("place_category", null, content, SQLiteDatabase.CONFLICT_REPLACE);
			}
		}
	}
	
	/**
	 * columns, selection and selectionArgs go directly to SQLiteDatabase.query, and a null columns
	 * array returns every column. Rows always come back in ascending category_order, whatever the
	 * caller selects.
	 */
	public static PlaceCategories fetchLocalPlaceCategories(SQLiteDatabase db, String[] columns, String selection, String[] selectionArgs){
		
		PlaceCategories placeCategories = new PlaceCategories();
		List<PlaceCategory> placeCategoryList = new ArrayList<PlaceCategory>();		
		if(db != null){
			String orderBy = "category_order";
    		Cursor cursor = db.query("place_category", columns, selection, selectionArgs, null, null, orderBy);
    		if (cursor != null)
    		{
    			if (cursor.moveToFirst()) 
    			{ 
    				// The cursor is already on row 0, so each of the getCount iterations reads the
    				// current row and then calls moveToNext.
    				for(int i = 0 ; i < cursor.getCount() ;i++){
    				
    					PlaceCategory placeCategory = new PlaceCategory();
    					// A field is set only when its column is in the projection; getColumnIndex
    					// gives -1 for a missing column, and that field is left unset.
    					if(cursor.getColumnIndex("_id")!= -1){
    						placeCategory.setId(cursor.getString(cursor.getColumnIndex("_id")));
    					}
						if(cursor.getColumnIndex("name")!= -1){
							placeCategory.setName(cursor.getString(cursor.getColumnIndex("name")));
    					}
						if(cursor.getColumnIndex("image")!= -1){
							placeCategory.setImage(cursor.getString(cursor.getColumnIndex("image")));
    					}
						if(cursor.getColumnIndex("is_food")!= -1){
							
							placeCategory.setIs_food(cursor.getString(cursor.getColumnIndex("is_food")));
    					}
						if(cursor.getColumnIndex("is_accommodation")!= -1){
							placeCategory.setIs_accommodation(cursor.getString(cursor.getColumnIndex("is_accommodation")));
    					}
						if(cursor.getColumnIndex("is_nightlife")!= -1){
							placeCategory.setIs_nightlife(cursor.getString(cursor.getColumnIndex("is_nightlife")));
    					}
						if(cursor.getColumnIndex("is_service_info")!= -1){
							placeCategory.setIs_service_info(cursor.getString(cursor.getColumnIndex("is_service_info")));
    					}
						if(cursor.getColumnIndex("is_gas_station")!= -1){
							placeCategory.setIs_gas_station(cursor.getString(cursor.getColumnIndex("is_gas_station")));
    					}
						if(cursor.getColumnIndex("is_atm")!= -1){
							placeCategory.setIs_atm(cursor.getString(cursor.getColumnIndex("is_atm")));
    					}
						if(cursor.getColumnIndex("is_betting")!= -1){
							placeCategory.setIs_betting(cursor.getString(cursor.getColumnIndex("is_betting")));
    					}
						if(cursor.getColumnIndex("is_bank")!= -1){
							placeCategory.setIs_bank(cursor.getString(cursor.getColumnIndex("is_bank")));
    					}
						if(cursor.getColumnIndex("is_bus_service")!= -1){
							placeCategory.setIs_bus_service(cursor.getString(cursor.getColumnIndex("is_bus_service")));
    					}
						if(cursor.getColumnIndex("is_about_town")!= -1){
							placeCategory.setIs_about_town(cursor.getString(cursor.getColumnIndex("is_about_town")));
    					}
						if(cursor.getColumnIndex("is_shopping")!= -1){
							placeCategory.setIs_shoping(cursor.getString(cursor.getColumnIndex("is_shopping")));
    					}
						if(cursor.getColumnIndex("category_order")!= -1){
							placeCategory.setOrder(cursor.getString(cursor.getColumnIndex("category_order")));
    					}					
						
						placeCategoryList.add(placeCategory);
						cursor.moveToNext();        				
    				}
    				
    			}
    			// An empty result skips the loop but still reaches this close.
    			cursor.close(); 			
    		}
       }
		// An empty list, never null, is set when db is null or no row matches.
		placeCategories.setPlaceCategory(placeCategoryList);
		
		return placeCategories;
		
	}

	
}
