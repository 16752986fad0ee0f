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

	private String languageId;
	private String timestamp;
	
	public PlaceCategoryController(String languageId, String timestamp){
		
		this.languageId = languageId;
		this.timestamp = timestamp;
	}
	
	public PlaceCategories fetchOnlinePlaceCategories() throws Exception{
		
		String url ="http://api.towninfo.example/categories_place.php?&language="+languageId+"&timestamp="+timestamp;
		url = url.replaceAll( " ", "%20" );
		URL objecturl = new URL (url);
		URLConnection urlconnection = objecturl.openConnection();
		BufferedReader rd = new BufferedReader(new InputStreamReader(urlconnection.getInputStream()));
		String line;
		String aggregate = "";
		while ((line = rd.readLine()) != null){
			aggregate+=line;
		}		
		rd.close();
		Gson gson = new Gson();
		PlaceCategories placeCategories = gson.fromJson(aggregate, PlaceCategories.class);
		return placeCategories;
		
	}
	
	public void storePlaceCategories(SQLiteDatabase db, PlaceCategories placeCategories) {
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
				content.put("is_shopping", placeCategoryList.get(i).getIs_shoping());
				content.put("category_order", placeCategoryList.get(i).getOrder());
				db.insertWithOnConflict("place_category", null, content, SQLiteDatabase.CONFLICT_REPLACE);
			}
		}
	}
	
	public static PlaceCategories fetchLocalPlaceCategories(SQLiteDatabase db, String[] columns, String selection, String[] selectionArgs){
		
		PlaceCategories placeCategories = new PlaceCategories();
		List<PlaceCategory> placeCategoryList = new ArrayList<PlaceCategory>();		
		if(db != null){
			String orderBy = "category_order";
    		Cursor dissCursor = db.query("place_category", columns, selection, selectionArgs, null, null, orderBy);
    		if ((dissCursor != null) )
    		{
    			if (dissCursor.moveToFirst()) 
    			{ 
    				for(int i = 0 ; i < dissCursor.getCount() ;i++){
    				
    					PlaceCategory placeCategory = new PlaceCategory();
    					if(dissCursor.getColumnIndex("_id")!= -1){
    						placeCategory.setId(dissCursor.getString(dissCursor.getColumnIndex("_id")));
    					}
						if(dissCursor.getColumnIndex("name")!= -1){
							placeCategory.setName(dissCursor.getString(dissCursor.getColumnIndex("name")));
    					}
						if(dissCursor.getColumnIndex("image")!= -1){
							placeCategory.setImage(dissCursor.getString(dissCursor.getColumnIndex("image")));
    					}
						if(dissCursor.getColumnIndex("is_food")!= -1){
							
							placeCategory.setIs_food(dissCursor.getString(dissCursor.getColumnIndex("is_food")));
    					}
						if(dissCursor.getColumnIndex("is_accommodation")!= -1){
							placeCategory.setIs_accommodation(dissCursor.getString(dissCursor.getColumnIndex("is_accommodation")));
    					}
						if(dissCursor.getColumnIndex("is_nightlife")!= -1){
							placeCategory.setIs_nightlife(dissCursor.getString(dissCursor.getColumnIndex("is_nightlife")));
    					}
						if(dissCursor.getColumnIndex("is_service_info")!= -1){
							placeCategory.setIs_service_info(dissCursor.getString(dissCursor.getColumnIndex("is_service_info")));
    					}
						if(dissCursor.getColumnIndex("is_gas_station")!= -1){
							placeCategory.setIs_gas_station(dissCursor.getString(dissCursor.getColumnIndex("is_gas_station")));
    					}
						if(dissCursor.getColumnIndex("is_atm")!= -1){
							placeCategory.setIs_atm(dissCursor.getString(dissCursor.getColumnIndex("is_atm")));
    					}
						if(dissCursor.getColumnIndex("is_betting")!= -1){
							placeCategory.setIs_betting(dissCursor.getString(dissCursor.getColumnIndex("is_betting")));
    					}
						if(dissCursor.getColumnIndex("is_bank")!= -1){
							placeCategory.setIs_bank(dissCursor.getString(dissCursor.getColumnIndex("is_bank")));
    					}
						if(dissCursor.getColumnIndex("is_bus_service")!= -1){
							placeCategory.setIs_bus_service(dissCursor.getString(dissCursor.getColumnIndex("is_bus_service")));
    					}
						if(dissCursor.getColumnIndex("is_about_town")!= -1){
							placeCategory.setIs_about_town(dissCursor.getString(dissCursor.getColumnIndex("is_about_town")));
    					}
						if(dissCursor.getColumnIndex("is_shopping")!= -1){
							placeCategory.setIs_shoping(dissCursor.getString(dissCursor.getColumnIndex("is_shopping")));
    					}
						if(dissCursor.getColumnIndex("category_order")!= -1){
							placeCategory.setOrder(dissCursor.getString(dissCursor.getColumnIndex("category_order")));
    					}					
						
						placeCategoryList.add(placeCategory);
						dissCursor.moveToNext();        				
    				}
    				
    			}
    			dissCursor.close(); 			
    		}
       }
		placeCategories.setPlaceCategory(placeCategoryList);
		
		return placeCategories;
		
	}

	
}
