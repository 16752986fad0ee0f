/*
 * Wraps the news category list and projects it into parallel views: ids, names and image keys, all
 * in list order, so one index names the same category in each.
 */
package com.fenmelix.android.models;

import java.util.ArrayList;
import java.util.List;

public class NewsCategories {

	private List<NewsCategory> news_category;

	public List<NewsCategory> getNewsCategory() {
		return news_category;
	}

	public void setNewsCategory(List<NewsCategory> news_category) {
		this.news_category = news_category;
	}

	/**
	 * The list must be set. Ids come back in list order.
	 */
	public List<String> getIds() {
		List<String> ids = new ArrayList<String>();

		for (NewsCategory nc : news_category) {
			ids.add(nc.getId());
		}
		return ids;
	}

	/**
	 * Same order as getIds; like it, throws NullPointerException when the list was never set.
	 */
	public List<String> getNames() {
		List<String> names = new ArrayList<String>();

		for (NewsCategory nc : news_category) {
			names.add(nc.getName());
		}
		return names;
	}

	/**
	 * Each entry is id followed by image, as in PlaceCategories.getImages; null where there is no
	 * image.
	 */
	public String[] getImages() {
		String[] images = new String[news_category.size()];

		for (int i = 0; i < news_category.size(); i++) {
			if (news_category.get(i).getImage() != null) {
				// Example: id "3" and image "c.jpg" give "3c.jpg".
				images[i] = news_category.get(i).getId() + news_category.get(i).getImage();
			} else {
				images[i] = null;
			}
		}
		return images;
	}
}
