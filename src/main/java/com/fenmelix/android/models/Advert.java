/*
 * Holds one advert record as plain strings: ids, an image name, a web site and a row of is_
 * fields; the getters and setters store and return values without checking or conversion.
 */
package com.fenmelix.android.models;

public class Advert {

	/**
	 * Adverts.getImages joins this id with image to build each entry.
	 */
	private String id;
	/**
	 * Separate from id; nothing here links the two.
	 */
	private String id_place;
	/**
	 * Null here makes the matching Adverts.getImages entry null.
	 */
	private String image;
	/**
	 * Kept as text; not checked for form.
	 */
	private String web_site;
	/**
	 * Every is_ field is text, not a boolean; nothing here parses it, so each reader decides which
	 * strings count as set.
	 */
	private String is_active;
	private String is_home_page;
	private String is_about_city;
	private String is_news;
	private String is_food;
	private String is_accommodation;
	private String is_nightlife;
	private String is_service_info;
	private String is_shoping;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getId_place() {
		return id_place;
	}

	public void setId_place(String id_place) {
		this.id_place = id_place;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getWeb_site() {
		return web_site;
	}

	public void setWeb_site(String web_site) {
		this.web_site = web_site;
	}

	public String getIs_active() {
		return is_active;
	}

	public void setIs_active(String is_active) {
		this.is_active = is_active;
	}

	public String getIs_home_page() {
		return is_home_page;
	}

	public void setIs_home_page(String is_home_page) {
		this.is_home_page = is_home_page;
	}

	public String getIs_about_city() {
		return is_about_city;
	}

	public void setIs_about_city(String is_about_city) {
		this.is_about_city = is_about_city;
	}

	public String getIs_news() {
		return is_news;
	}

	public void setIs_news(String is_news) {
		this.is_news = is_news;
	}

	public String getIs_food() {
		return is_food;
	}

	public void setIs_food(String is_food) {
		this.is_food = is_food;
	}

	public String getIs_accommodation() {
		return is_accommodation;
	}

	public void setIs_accommodation(String is_accommodation) {
		this.is_accommodation = is_accommodation;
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
}
