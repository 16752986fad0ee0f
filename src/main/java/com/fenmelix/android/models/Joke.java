/*
 * Holds one joke record as plain strings; JokesAdapter shows only title and text, and the other
 * fields are stored without being read here.
 */
package com.fenmelix.android.models;

public class Joke {

	private String id;
	private String id_language;
	/**
	 * The day is text; nothing here parses it.
	 */
	private String day;
	/**
	 * is_active is text as well, not a boolean.
	 */
	private String is_active;
	private String title;
	private String text;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getId_language() {
		return id_language;
	}

	public void setId_language(String id_language) {
		this.id_language = id_language;
	}

	public String getDay() {
		return day;
	}

	public void setDay(String day) {
		this.day = day;
	}

	public String getIs_active() {
		return is_active;
	}

	public void setIs_active(String is_active) {
		this.is_active = is_active;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}
}
