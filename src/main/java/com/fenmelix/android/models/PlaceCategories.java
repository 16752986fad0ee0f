/*
 * Wraps a list of place categories and projects it into parallel lists of ids, names and image
 * names in list order. All three methods need the list to be set first.
 */
package com.fenmelix.android.models;

import java.util.ArrayList;
import java.util.List;

public class PlaceCategories {


	private List<PlaceCategory> place_category;
	
	public List<PlaceCategory> getPlaceCategory() {
		return place_category;
	}

	public void setPlaceCategory(List<PlaceCategory> place_category) {
		this.place_category = place_category;
	}

	public List<String> getIds(){
		List<String> ids = new ArrayList<String>();
		
		for(PlaceCategory pc :place_category){
			ids.add(pc.getId()); 
		}
		
		return ids;
	}
	public List<String> getNames(){
		List<String> names = new ArrayList<String>();
		
		for(PlaceCategory pc :place_category){
			names.add(pc.getName()); 
		}
		
		return names;
	}
	
	
	/**
	 * Slot i matches category i and holds the id and image joined, so id "3" and image "a.png"
	 * give "3a.png". The slot is null when the category has no image.
	 */
	public String[] getImages(){
		String[] images = new String[place_category.size()];
		
		
		for(int i=0; i<place_category.size();i++){
			if(place_category.get(i).getImage() != null){
				images[i]= place_category.get(i).getId() + place_category.get(i).getImage();
			}else{
				images[i] = null;
			}
		}
		return images;
	}
}
