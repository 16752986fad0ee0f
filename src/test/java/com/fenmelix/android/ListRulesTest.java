/*
 * Builds Place objects and feeds them either to Collections.sort, under each order Places can be
 * set to, or to CategoryListViewAdapter, whose rows the tests read back. The order is a static
 * setting on Places, so sorted sets it before every sort. The adapter tests check which stars each
 * average fills, and that a row reused for a news item clears everything it showed for a place.
 */
package com.fenmelix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.fenmelix.android.models.Newsis;
import com.fenmelix.android.models.Place;
import com.fenmelix.android.models.PlaceCategory;
import com.fenmelix.android.models.Places;
import com.fenmelix.android.models.WasThere;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The rules the category list rests on: the three orders, the star thresholds and rows that are
 * reused for another kind of item.
 */
@RunWith(RobolectricTestRunner.class)
public class ListRulesTest {

  /**
   * All places share category id "4", so only name, recommendation, rating and distance differ
   * between them.
   */
  private static Place place(String name, String recommended, String rating, int distance) {
    Place place = new Place();
    place.setName(name);
    place.setIs_recommended(recommended);
    place.setAverageRating(rating);
    place.setDistance(distance);
    PlaceCategory category = new PlaceCategory();
    category.setId("4");
    place.setPlaceCategory(category);
    return place;
  }

  private static String sorted(Places.OrderByEnum order, List<Place> places) {
    // The order is static and stays set after this call returns, so each call must set it again.
    Places.setOrderByEnum(order);
    // List.of gives an unmodifiable list, which Collections.sort would reject, so a copy is
    // sorted.
    List<Place> list = new ArrayList<>(places);
    Collections.sort(list);
    StringBuilder names = new StringBuilder();
    for (Place p : list) {
      names.append(p.getName());
    }
    return names.toString();
  }

  @Test
  public void placesSortByRecommendationRatingOrDistance() {
    // Recommended b and d come first. b's rating "4,50" is written with a comma, and a has no
    // rating. The distances are 5, unknown (-1), 2 and 900.
    List<Place> places = List.of(place("a", "0", null, 5), place("b", "1", "4,50", -1),
        place("c", "0", "4.75", 2), place("d", "1", "3.00", 900));
    // Recommended b and d come before a and c.
    assertEquals("bdac", sorted(Places.OrderByEnum.RECOMMANDED, places));
    // 4.75, then 4,50 read as 4.5, then 3.00, then no rating last, which gives c b d a.
    assertEquals("cbda", sorted(Places.OrderByEnum.RATING, places));
    // unknown distance (-1) last
    assertEquals("cadb", sorted(Places.OrderByEnum.DISTANCE, places));
  }

  @Test
  public void starsFillAtAQuarterBelowAndHalfAtThreeQuartersBelow() {
    // Star n is full from n minus 0.25 and half from n minus 0.75. So for 2.74, star 3 is half
    // (2.74 is at least 2.25) but not full (it is below 2.75), while 2.75 fills it.
    String[][] cases = { // average, then star 1 to 5: F full, H half, E empty
        { "1.24", "FEEEE" }, { "1.25", "FHEEE" }, { "1.75", "FFEEE" }, { "2.25", "FFHEE" },
        { "2.74", "FFHEE" }, { "2.75", "FFFEE" }, { "3.3", "FFFHE" }, { "3.75", "FFFFE" },
        { "4.25", "FFFFH" }, { "4.75", "FFFFF" } };
    List<Place> places = new ArrayList<>();
    for (String[] c : cases) {
      // The average doubles as the name, and it is passed to assertEquals as the message, so a
      // failure names its case.
      places.add(place(c[0], "0", c[0], -1));
    }
    Context context = RuntimeEnvironment.getApplication();
    // The section "FOOD" is passed with the list.
    CategoryListViewAdapter adapter = new CategoryListViewAdapter(context, places, "FOOD");
    for (int i = 0; i < cases.length; i++) {
      View row = adapter.getView(i, null, new FrameLayout(context));
      assertEquals(cases[i][0], cases[i][1], Browse.stars(row));
    }
  }

  @Test
  public void newsRowDrawnIntoAPlaceRowKeepsNothingOfThePlace() {
    Place place = place("The Mill", "0", "3.00", 850);
    place.getPlaceCategory().setIs_about_town("1");
    // Setting was_there to "1" makes the place row show its favourite image, which the news row
    // must hide again.
    place.setWasThere(new WasThere());
    place.getWasThere().setWas_there("1");
    Newsis news = new Newsis();
    news.setTitle("Works on the bridge");
    news.setIs_recommended("0");
    Context context = RuntimeEnvironment.getApplication();
    // Search results mix news and places, without a section.
    CategoryListViewAdapter adapter = new CategoryListViewAdapter(context, List.of(place, news), null);
    // Position 0 is the place, built with no row to reuse.
    View row = adapter.getView(0, null, new FrameLayout(context));
    assertEquals("850m", Browse.text(row, R.id.list_view_single_item_distance));
    assertEquals(View.VISIBLE, row.findViewById(R.id.list_view_single_item_favourite_image).getVisibility());

    // The place row is passed back in as the row to reuse, and the adapter fills that same view
    // for the news item.
    assertSame(row, adapter.getView(1, row, new FrameLayout(context)));
    // The news item sets the distance text to empty and hides the rating, subtitle, stars and
    // favourite image. Otherwise the old row would still show the place's values.
    assertEquals("", Browse.text(row, R.id.list_view_single_item_distance));
    for (int id : new int[] { R.id.list_view_single_item_average_rating, R.id.list_view_single_item_subtitle,
        R.id.category_list_view_single_item_stars_container, R.id.list_view_single_item_favourite_image }) {
      assertEquals(View.GONE, row.findViewById(id).getVisibility());
    }
  }
}
