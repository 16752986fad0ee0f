/*
 * No setters or constructor exist, so the fields get values only reflectively.
 */
package com.fenmelix.android.models;

/**
 * The user the e-mail look-up returns; Gson fills the fields.
 */
public class User {

	private String id;
	private String username;

	public String getId() {
		return id;
	}

	public String getUsername() {
		return username;
	}
}
