/*
 * Wraps the advert list and derives one image key per advert, index for index.
 */
package com.fenmelix.android.models;

import java.util.List;

public class Adverts {

	private List<Advert> advert;

	public List<Advert> getAdvert() {
		return advert;
	}

	public void setAdvert(List<Advert> advert) {
		this.advert = advert;
	}

	/**
	 * Each entry is id followed by image, as in PlaceCategories.getImages; null where there is no
	 * image. The list must be set.
	 */
	public String[] getImages() {
		String[] images = new String[advert.size()];

		for (int i = 0; i < advert.size(); i++) {
			if (advert.get(i).getImage() != null) {
				// Example: id "7" and image "a.jpg" give "7a.jpg"; no separator is added.
				images[i] = advert.get(i).getId() + advert.get(i).getImage();
			} else {
				images[i] = null;
			}
		}
		return images;
	}
}
