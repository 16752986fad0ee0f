/*
 * Turns a list of Review objects into list rows, each showing a reformatted timestamp, the review
 * text and five star images drawn from a set picked by the adapter's category string. getView
 * inflates a row or reuses a recycled one, looking its views up once into a ViewHolder kept as the
 * row's tag. It then parses the review's star value into the shared rating field and hands off to
 * setStarRatingBar. That method reads the field instead of taking the value as an argument, so the
 * parse and the star call must happen in that order for every row.
 */
package com.fenmelix.android;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenmelix.android.models.Review;

import java.util.List;

public class ViewSingleCommentAdapter extends BaseAdapter {

	private Context context;
	private List<Review> reviews;
	/**
	 * Fixed for the adapter's lifetime; a null value is replaced by "SERVICE_INFO" the first time
	 * stars are drawn, and a value matching no branch leaves the star views exactly as the layout
	 * or an earlier bind left them.
	 */
	private String category;
	/**
	 * Scratch value passed from getView to setStarRatingBar; it stays null until the first
	 * getView, so calling setStarRatingBar earlier unboxes null in the comparisons and throws
	 * NullPointerException.
	 */
	Float rating = null;

	public ViewSingleCommentAdapter(Context context, List<Review> reviews,
			String category) {
		this.context = context;
		this.reviews = reviews;
		this.category = category;
	}

	@Override
	public int getCount() {
		// The row count is read straight from the list given to the constructor, so that list must
		// be non-null.
		return this.reviews.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself boxed as an Integer, not the Review at that position.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	@SuppressLint("SimpleDateFormat")
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Inflates only when there is no recycled row; the parent is passed for layout params with
		// attach false, because the list adds the row itself.
		if (convertView == null) {
			convertView = ((LayoutInflater) this.context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
					.inflate(
							R.layout.view_single_item_comment_list_single_item,
							parent, false);
			holder = new ViewHolder();
			holder.starsContainer = (LinearLayout) convertView
					.findViewById(R.id.view_single_comment_stars_container);
			holder.star1 = (ImageView) convertView
					.findViewById(R.id.view_single_comment_star_1);
			holder.star2 = (ImageView) convertView
					.findViewById(R.id.view_single_comment_star_2);
			holder.star3 = (ImageView) convertView
					.findViewById(R.id.view_single_comment_star_3);
			holder.star4 = (ImageView) convertView
					.findViewById(R.id.view_single_comment_star_4);
			holder.star5 = (ImageView) convertView
					.findViewById(R.id.view_single_comment_star_5);

			holder.time = (TextView) convertView
					.findViewById(R.id.view_single_item_comment_list_single_item_time);
			holder.text = (TextView) convertView
					.findViewById(R.id.view_single_item_comment_list_single_item_text);
			// Storing the holder as the tag lets a recycled row skip the findViewById lookups in
			// the else branch.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		String dateTimeToShow = "";
		// Float.parseFloat throws on a non-numeric or null star string, and nothing in this method
		// catches it.
		rating = Float.parseFloat(this.reviews.get(position).getStars());

		holder.time.setTypeface(BaseActivity.robotoLight);

		// Reorders the date part of a "y-m-d time" string, so "a-b-c t" becomes "c-b-a t"; any
		// malformed input falls through to the catch.
		try {

			String[] dateAndTime = this.reviews.get(position).getTime()
					.split(" ");
			String[] date = dateAndTime[0].split("-");

			// Walks the date parts from index 2 down to 0, appending a dash after each; fewer than
			// three parts throws ArrayIndexOutOfBoundsException, which the catch turns into the
			// raw string.
			for (int i = 2; i >= 0; i--)
				dateTimeToShow += date[i] + "-";
			// Drops the trailing dash left by the loop and adds the space that separates date from
			// time.
			dateTimeToShow = dateTimeToShow.substring(0,
					dateTimeToShow.length() - 1)
					+ " ";
			// A timestamp with no space has no index 1 and throws here, so the partly built string
			// is discarded.
			dateTimeToShow += dateAndTime[1];
		} catch (Exception e) {
			// Falls back to the unformatted stored time whenever splitting or indexing fails.
			dateTimeToShow = this.reviews.get(position).getTime();
		}
		holder.time.setText(dateTimeToShow);

		holder.text.setText(this.reviews.get(position).getText());
		holder.text.setTypeface(BaseActivity.robotoLight);

		// Must run after rating has been parsed for this same position, or a recycled row would show
		// the previous review's stars.
		setStarRatingBar(position, convertView, holder);

		return convertView;
	}

	// *******************Sets RatingBar for the current Place Display

	public void setStarRatingBar(int position, View convertView, ViewHolder holder) {

		// The default is written back into the field, so it applies to every later row as well.
		if (category == null)
			category = "SERVICE_INFO";

		// All branches share one rule and differ only in drawables: star 1 is always full, and
		// star n is full at rating >= n - 0.25, half at >= n - 0.75, otherwise empty. For rating
		// 3.4, star 2 is full (>= 1.75), star 3 full (>= 2.75), star 4 half (>= 3.25, < 3.75) and
		// star 5 empty (< 4.25).
		if (category.equals("FOOD")) {

			// Every matched branch forces the container visible; no branch ever hides it.
			holder.starsContainer.setVisibility(LinearLayout.VISIBLE);

			holder.star1.setImageResource(R.drawable.star_small_full_food);

			// A rating of 1.5 lands in the half band (>= 1.25, < 1.75), so star 2 shows half.
			if (rating >= 1.75) {
				holder.star2.setImageResource(R.drawable.star_small_full_food);
			} else if (rating >= 1.25) {
				holder.star2.setImageResource(R.drawable.star_small_half_food);
			} else
				holder.star2.setImageResource(R.drawable.star_small_empty_food);

			if (rating >= 2.75) {
				holder.star3.setImageResource(R.drawable.star_small_full_food);
			} else if (rating >= 2.25) {
				holder.star3.setImageResource(R.drawable.star_small_half_food);
			} else
				holder.star3.setImageResource(R.drawable.star_small_empty_food);

			if (rating >= 3.75) {
				holder.star4.setImageResource(R.drawable.star_small_full_food);
			} else if (rating >= 3.25) {
				holder.star4.setImageResource(R.drawable.star_small_half_food);
			} else
				holder.star4.setImageResource(R.drawable.star_small_empty_food);

			if (rating >= 4.75) {
				holder.star5.setImageResource(R.drawable.star_small_full_food);
			} else if (rating >= 4.25) {
				holder.star5.setImageResource(R.drawable.star_small_half_food);
			} else {
				holder.star5.setImageResource(R.drawable.star_small_empty_food);
			}
		} else if (category.equals("ACCOMMODATION")) {
			// Same thresholds as the FOOD branch, using the accommodation drawables.
			holder.starsContainer.setVisibility(LinearLayout.VISIBLE);

			holder.star1
					.setImageResource(R.drawable.star_small_full_accommodation);

			if (rating >= 1.75) {
				holder.star2
						.setImageResource(R.drawable.star_small_full_accommodation);
			} else if (rating >= 1.25) {
				holder.star2
						.setImageResource(R.drawable.star_small_half_accommodation);
			} else
				holder.star2
						.setImageResource(R.drawable.star_small_empty_accommodation);

			if (rating >= 2.75) {
				holder.star3
						.setImageResource(R.drawable.star_small_full_accommodation);
			} else if (rating >= 2.25) {
				holder.star3
						.setImageResource(R.drawable.star_small_half_accommodation);
			} else
				holder.star3
						.setImageResource(R.drawable.star_small_empty_accommodation);

			if (rating >= 3.75) {
				holder.star4
						.setImageResource(R.drawable.star_small_full_accommodation);
			} else if (rating >= 3.25) {
				holder.star4
						.setImageResource(R.drawable.star_small_half_accommodation);
			} else
				holder.star4
						.setImageResource(R.drawable.star_small_empty_accommodation);

			if (rating >= 4.75) {
				holder.star5
						.setImageResource(R.drawable.star_small_full_accommodation);
			} else if (rating >= 4.25) {
				holder.star5
						.setImageResource(R.drawable.star_small_half_accommodation);
			} else {
				holder.star5
						.setImageResource(R.drawable.star_small_empty_accommodation);
			}
		} else if (category.equals("ABOUT_TOWN")) {

			// Same thresholds as the FOOD branch, using the about-town drawables.
			holder.starsContainer.setVisibility(LinearLayout.VISIBLE);

			holder.star1
					.setImageResource(R.drawable.star_small_full_about_town);

			if (rating >= 1.75) {
				holder.star2
						.setImageResource(R.drawable.star_small_full_about_town);
			} else if (rating >= 1.25) {
				holder.star2
						.setImageResource(R.drawable.star_small_half_about_town);
			} else
				holder.star2
						.setImageResource(R.drawable.star_small_empty_about_town);

			if (rating >= 2.75) {
				holder.star3
						.setImageResource(R.drawable.star_small_full_about_town);
			} else if (rating >= 2.25) {
				holder.star3
						.setImageResource(R.drawable.star_small_half_about_town);
			} else
				holder.star3
						.setImageResource(R.drawable.star_small_empty_about_town);

			if (rating >= 3.75) {
				holder.star4
						.setImageResource(R.drawable.star_small_full_about_town);
			} else if (rating >= 3.25) {
				holder.star4
						.setImageResource(R.drawable.star_small_half_about_town);
			} else
				holder.star4
						.setImageResource(R.drawable.star_small_empty_about_town);

			if (rating >= 4.75) {
				holder.star5
						.setImageResource(R.drawable.star_small_full_about_town);
			} else if (rating >= 4.25) {
				holder.star5
						.setImageResource(R.drawable.star_small_half_about_town);
			} else {
				holder.star5
						.setImageResource(R.drawable.star_small_empty_about_town);
			}

		} else if (category.equals("DRINK_NIGHT_LIFE")) {

			// Same thresholds as the FOOD branch, using the nightlife drawables.
			holder.starsContainer.setVisibility(LinearLayout.VISIBLE);

			holder.star1
					.setImageResource(R.drawable.star_small_full_nightlife);

			if (rating >= 1.75) {
				holder.star2
						.setImageResource(R.drawable.star_small_full_nightlife);
			} else if (rating >= 1.25) {
				holder.star2
						.setImageResource(R.drawable.star_small_half_nightlife);
			} else
				holder.star2
						.setImageResource(R.drawable.star_small_empty_nightlife);

			if (rating >= 2.75) {
				holder.star3
						.setImageResource(R.drawable.star_small_full_nightlife);
			} else if (rating >= 2.25) {
				holder.star3
						.setImageResource(R.drawable.star_small_half_nightlife);
			} else
				holder.star3
						.setImageResource(R.drawable.star_small_empty_nightlife);

			if (rating >= 3.75) {
				holder.star4
						.setImageResource(R.drawable.star_small_full_nightlife);
			} else if (rating >= 3.25) {
				holder.star4
						.setImageResource(R.drawable.star_small_half_nightlife);
			} else
				holder.star4
						.setImageResource(R.drawable.star_small_empty_nightlife);

			if (rating >= 4.75) {
				holder.star5
						.setImageResource(R.drawable.star_small_full_nightlife);
			} else if (rating >= 4.25) {
				holder.star5
						.setImageResource(R.drawable.star_small_half_nightlife);
			} else {
				holder.star5
						.setImageResource(R.drawable.star_small_empty_nightlife);
			}
		} else if (category.equals("SERVICE_INFO")) {

			// Reached by an explicit "SERVICE_INFO" category and also by a null one, through the
			// default set above.
			holder.starsContainer.setVisibility(LinearLayout.VISIBLE);

			holder.star1
					.setImageResource(R.drawable.star_small_full_service_info);

			if (rating >= 1.75) {
				holder.star2
						.setImageResource(R.drawable.star_small_full_service_info);
			} else if (rating >= 1.25) {
				holder.star2
						.setImageResource(R.drawable.star_small_half_service_info);
			} else
				holder.star2
						.setImageResource(R.drawable.star_small_empty_service_info);

			if (rating >= 2.75) {
				holder.star3
						.setImageResource(R.drawable.star_small_full_service_info);
			} else if (rating >= 2.25) {
				holder.star3
						.setImageResource(R.drawable.star_small_half_service_info);
			} else
				holder.star3
						.setImageResource(R.drawable.star_small_empty_service_info);

			if (rating >= 3.75) {
				holder.star4
						.setImageResource(R.drawable.star_small_full_service_info);
			} else if (rating >= 3.25) {
				holder.star4
						.setImageResource(R.drawable.star_small_half_service_info);
			} else
				holder.star4
						.setImageResource(R.drawable.star_small_empty_service_info);

			if (rating >= 4.75) {
				holder.star5
						.setImageResource(R.drawable.star_small_full_service_info);
			} else if (rating >= 4.25) {
				holder.star5
						.setImageResource(R.drawable.star_small_half_service_info);
			} else {
				holder.star5
						.setImageResource(R.drawable.star_small_empty_service_info);
			}
		} else if (category.equals("SHOPING")) {

			// The category must equal "SHOPING" exactly, as the comparison is case-sensitive;
			// other spellings match no branch.
			holder.starsContainer.setVisibility(LinearLayout.VISIBLE);

			holder.star1
					.setImageResource(R.drawable.star_small_full_shopping);

			if (rating >= 1.75) {
				holder.star2
						.setImageResource(R.drawable.star_small_full_shopping);
			} else if (rating >= 1.25) {
				holder.star2
						.setImageResource(R.drawable.star_small_half_shopping);
			} else
				holder.star2
						.setImageResource(R.drawable.star_small_empty_shopping);

			if (rating >= 2.75) {
				holder.star3
						.setImageResource(R.drawable.star_small_full_shopping);
			} else if (rating >= 2.25) {
				holder.star3
						.setImageResource(R.drawable.star_small_half_shopping);
			} else
				holder.star3
						.setImageResource(R.drawable.star_small_empty_shopping);

			if (rating >= 3.75) {
				holder.star4
						.setImageResource(R.drawable.star_small_full_shopping);
			} else if (rating >= 3.25) {
				holder.star4
						.setImageResource(R.drawable.star_small_half_shopping);
			} else
				holder.star4
						.setImageResource(R.drawable.star_small_empty_shopping);

			if (rating >= 4.75) {
				holder.star5
						.setImageResource(R.drawable.star_small_full_shopping);
			} else if (rating >= 4.25) {
				holder.star5
						.setImageResource(R.drawable.star_small_half_shopping);
			} else {
				holder.star5
						.setImageResource(R.drawable.star_small_empty_shopping);
			}
		}
	}

	/**
	 * Holds one row's looked-up views; an instance is created per inflated row and reused through
	 * the row's tag.
	 */
	@SuppressWarnings("unused")
	private class ViewHolder {
		public TextView time;
		public TextView text;
		public LinearLayout starsContainer;
		public ImageView star1;
		public ImageView star2;
		public ImageView star3;
		public ImageView star4;
		public ImageView star5;
	}
}
