/*
 * Wraps the list of Newsis items and derives, index for index, one image key per item.
 */
package com.fenmelix.android.models;

import java.util.List;

public class News {

	private List<Newsis> newsis;

	public List<Newsis> getNewsis() {
		return newsis;
	}

	public void setNewsis(List<Newsis> newsis) {
		this.newsis = newsis;
	}

	/**
	 * Each entry is id followed by image, as in PlaceCategories.getImages; null where there is no
	 * image. The list must be set.
	 */
	public String[] getImages() {
		String[] images = new String[newsis.size()];

		for (int i = 0; i < newsis.size(); i++) {
			if (newsis.get(i).getImage() != null) {
				// Example: id "12" and image "b.png" give "12b.png".
				images[i] = newsis.get(i).getId() + newsis.get(i).getImage();
			} else {
				images[i] = null;
			}
		}
		return images;
	}
}
