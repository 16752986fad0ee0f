/*
 * Wraps a list of Review records; null until set.
 */
package com.fenmelix.android.models;

import java.util.List;

public class Reviews {

	private List<Review> review;

	public List<Review> getReview() {
		return review;
	}

	public void setReview(List<Review> review) {
		this.review = review;
	}
}
