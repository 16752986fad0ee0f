/*
 * Wraps a list of visit records. The list stays null until setWas_there is called.
 */
package com.fenmelix.android.models;

import java.util.List;

public class WasTheres {

	private List<WasThere> was_there; 
	

	public List<WasThere> getWas_there() {
		return was_there;
	}

	public void setWas_there(List<WasThere> was_there) {
		this.was_there = was_there;
	}
	
}
