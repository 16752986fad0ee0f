/*
 * Wraps the list of Joke records; it is null until set.
 */
package com.fenmelix.android.models;

import java.util.List;

public class Jokes {

	private List<Joke> joke;

	public List<Joke> getJoke() {
		return joke;
	}

	public void setJoke(List<Joke> joke) {
		this.joke = joke;
	}
}
