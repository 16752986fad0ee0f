/*
 * Holds a list of places and a static sort mode that every instance shares. Place.compareTo reads
 * that mode on each comparison, and constructing any Places resets it to RECOMMANDED.
 */
package com.fenmelix.android.models;

import java.util.ArrayList;
import java.util.List;

public class Places {

	private List<Place> place = new ArrayList<Place>();
	
	private static OrderByEnum orderByEnum;
	
	public Places(){
		orderByEnum = OrderByEnum.RECOMMANDED;
	}
	public enum OrderByEnum{
		RECOMMANDED, RATING, DISTANCE;
	}

	public static OrderByEnum getOrderByEnum(){
		return orderByEnum;
	}
	
	public static void setOrderByEnum(OrderByEnum orderByEnum){
		Places.orderByEnum = orderByEnum;
	}

	public List<Place> getPlace() {
		return place;
	}

	public void setPlace(List<Place> place) {
		this.place = place;
	}
}
