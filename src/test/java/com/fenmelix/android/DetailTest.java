/*
 * Checks the place detail screen over the English stub data. It covers opening from a list tap or
 * from a place id, which texts, ratings and comments are shown or hidden, comments loading in
 * pages, joined bus-line descriptions, the news layout, sharing and help. It also checks that the
 * section colour survives a parcel round trip. The screen holds a pager whose adapter gives one
 * fragment per place: page() reads the current fragment's view, and colour() compares the divider
 * under the top image with a section colour.
 */
package com.fenmelix.android;

import static com.fenmelix.android.Browse.click;
import static com.fenmelix.android.Browse.intent;
import static com.fenmelix.android.Browse.next;
import static com.fenmelix.android.Browse.start;
import static com.fenmelix.android.Browse.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.fenmelix.android.views.ViewSingleItemPager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DetailTest {

  @Before
  public void setUp() throws Exception {
    // A fresh database for each test, since some tests insert reviews or flags.
    Browse.englishData();
  }

  /** The page the detail screen shows. */
  private static View page(ViewSingleItemActivity detail) {
    ViewSingleItemPager pager = detail.findViewById(R.id.view_single_item_pager);
    // Reads the view of the fragment at the pager's current position, the page the user sees.
    return ((ViewSingleItemAdapter) pager.getAdapter()).getItem(pager.getCurrentItem()).getView();
  }

  private static int colour(View page, int color) {
    // Compares the divider's solid colour with the resolved colour resource and returns the
    // resource id unchanged.
    assertEquals(page.getResources().getColor(color),
        ((ColorDrawable) page.findViewById(R.id.view_single_item_top_image_divider).getBackground()).getColor());
    return color;
  }

  /** Taps a row of a category list and returns the detail intent it starts. */
  private static Intent tap(String section, String category, int row) throws Exception {
    // The row index serves as both position and id; the detail intent is whatever the list
    // started.
    CategoryListViewActivity list = Browse.list(section, category);
    click((ListView) list.findViewById(R.id.category_list), row);
    return next(list);
  }

  @Test
  public void listTapOpensTheTappedPlaceAmongItsList() throws Exception {
    // Tapping row 1 of FOOD category 4 opens the detail with both places: a pager of 2, set to
    // index 1, titled with the category's name.
    Intent tapped = tap("FOOD", "4", 1);
    ViewSingleItemActivity detail = start(ViewSingleItemActivity.class, tapped);
    ViewSingleItemPager pager = detail.findViewById(R.id.view_single_item_pager);
    assertEquals(2, pager.getAdapter().getCount());
    assertEquals(1, pager.getCurrentItem());
    assertEquals("The Garden", text(page(detail), R.id.view_single_item_name));
    assertEquals("Restaurants", detail.getTitle().toString());
  }

  @Test
  public void placeByIdShowsItsDetailsRatingsAndComments() throws Exception {
    ViewSingleItemActivity detail = Browse.place("109");
    View page = page(detail);
    assertEquals("The Mill restaurant", text(page, R.id.view_single_item_name));
    assertEquals("Home cooking and river fish.", text(page, R.id.view_single_item_description));
    assertEquals("A terrace on the water, live music on Fridays.", text(page, R.id.view_single_item_text));
    assertEquals("Mill Street 7", text(page, R.id.view_single_item_address));
    assertEquals("+387 51 300 109", text(page, R.id.view_single_item_phone));
    assertEquals("table@mill.example", text(page, R.id.view_single_item_email));
    assertEquals("www.mill.example", text(page, R.id.view_single_item_web));
    assertEquals("Delivery, bookings, children's menu.", text(page, R.id.view_single_item_special_services));
    assertEquals("3.00", text(page, R.id.view_single_item_average_rating));
    // Two reviews, one with 5 stars and one with 1, give an average of 3.00 and a count of 1 in
    // each of those two star rows.
    assertEquals("2 Reviews", text(page, R.id.view_single_item_number_of_ratings));
    assertEquals("1", text(page, R.id.star_rating_count_5));
    assertEquals("1", text(page, R.id.star_rating_count_1));
    GridView comments = page.findViewById(R.id.view_single_item_comment_list);
    assertEquals(1, comments.getAdapter().getCount());
    colour(page, R.color.food_color);
  }

  @Test
  public void placeWithoutTextsContactsOrReviewsHidesThem() throws Exception {
    View page = page(Browse.place("115"));
    assertEquals("Tea house", text(page, R.id.view_single_item_name));
    int[] hidden = { R.id.view_single_item_prename, R.id.view_single_item_description,
        R.id.view_single_item_text, R.id.view_single_item_4_items_container,
        R.id.view_single_item_special_services, R.id.view_single_item_rating_container,
        R.id.view_single_item_stars_container };
    for (int id : hidden) {
      // A place without texts, contacts or reviews hides every one of these views, and its average
      // reads "No reviews" instead of a number.
      assertEquals(View.GONE, page.findViewById(id).getVisibility());
    }
    assertEquals("No reviews", text(page, R.id.view_single_item_average_rating));
  }

  @Test
  public void commentsLoadFiveAtATime() throws Exception {
    for (int i = 1; i <= 7; i++) {
      // Seven reviews of 4 stars with texts "comment 1" to "comment 7", stamped one day apart, so
      // their order is known.
      Browse.db().execSQL("INSERT INTO review (id_place, stars, text, time, id_user) VALUES (102, 4, ?, '2014-01-0"
          + i + " 10:00:00', 3)", new Object[] { "comment " + i });
    }
    // a rating without text counts in the ratings but shows no comment
    Browse.db().execSQL("INSERT INTO review (id_place, stars, id_user) VALUES (102, 2, 4)");
    // Place 102 had no reviews before these, so the average is (7 × 4 + 2) / 8 = 30 / 8 = 3.75
    // over 8 ratings.
    View page = page(Browse.place("102"));
    assertEquals("8 Reviews", text(page, R.id.view_single_item_number_of_ratings));
    assertEquals("3.75", text(page, R.id.view_single_item_average_rating));
    GridView comments = page.findViewById(R.id.view_single_item_comment_list);
    // Only five comments load at first, the oldest on top.
    assertEquals(5, comments.getAdapter().getCount());
    View more = page.findViewById(R.id.view_single_item_load_more_comments);
    assertEquals("Load More Comments", text(page, R.id.view_single_item_load_more_comments));
    assertEquals(View.VISIBLE, more.getVisibility());
    // Times are shown as day-month-year with a 24-hour clock.
    assertEquals("01-01-2014 10:00:00", text(comments.getChildAt(0), R.id.view_single_item_comment_list_single_item_time));
    assertEquals("comment 1", text(comments.getChildAt(0), R.id.view_single_item_comment_list_single_item_text));
    // Loading more adds the remaining two and hides the button, since the text-less rating is not
    // a comment; the wait lets the grid lay out its new rows.
    more.performClick();
    Browse.laidOut(comments);
    assertEquals(7, comments.getChildCount());
    assertEquals("comment 7", text(comments.getChildAt(6), R.id.view_single_item_comment_list_single_item_text));
    assertEquals(View.GONE, more.getVisibility());
  }

  @Test
  public void busLineJoinsTheDescriptionsOfItsName() throws Exception {
    // The first row of bus-line category 32; its description joins the descriptions of every line
    // of that name, one per line.
    View page = page(start(ViewSingleItemActivity.class, tap("SERVICE_INFO", "32", 0)));
    assertEquals("Line", text(page, R.id.view_single_item_prename));
    assertEquals("To Campus: every 15 minutes from 6 am to 10 pm.\n"
        + "To Centre: every 15 minutes from 6:20 am to 10:20 pm.",
        text(page, R.id.view_single_item_description));
  }

  @Test
  public void newsShowsNoRatingArea() throws Exception {
    // The first news of news category 2: no rating area, no review button, and the news colour.
    View page = page(start(ViewSingleItemActivity.class, tap("NEWS", "2", 0)));
    assertEquals("A new bus line", text(page, R.id.view_single_item_name));
    assertEquals(View.GONE, page.findViewById(R.id.view_single_item_rating_container).getVisibility());
    assertEquals(View.GONE, page.findViewById(R.id.view_single_item_add_review_and_comment).getVisibility());
    colour(page, R.color.news_color);
  }

  @Test
  public void shareOffersAChooserWithNameTextAndImage() throws Exception {
    ViewSingleItemActivity detail = Browse.place("109");
    shadowOf(detail).clickMenuItem(R.id.action_share);
    Intent chooser = next(detail);
    assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
    // The chooser wraps the actual send intent under EXTRA_INTENT.
    Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    assertEquals(Intent.ACTION_SEND, send.getAction());
    assertTrue(send.getStringExtra(Intent.EXTRA_SUBJECT).endsWith("The Mill restaurant."));
    assertEquals("A terrace on the water, live music on Fridays.", send.getStringExtra(Intent.EXTRA_TEXT));
    // The shared image's URI ends with the place id followed by its image name.
    assertTrue(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).toString().endsWith("/109mill.jpg"));
    shadowOf(detail).clickMenuItem(R.id.action_help);
    Browse.started(detail, HelpActivity.class);
  }

  @Test
  public void parceledShoppingFavouriteKeepsItsColours() throws Exception {
    // A logged-in user and a was_there row for place 119 make it the first row of the favourites
    // list.
    BaseActivity.fenmelixConfig.setUserId("7");
    Browse.db().execSQL("INSERT INTO was_there (id_place, was) VALUES (119, 0)");
    FavouritesActivity favourites = start(FavouritesActivity.class, intent(FavouritesActivity.class));
    click((ListView) favourites.findViewById(R.id.category_list), 0);
    // The intent goes through a parcel as the system would deliver it, so the shopping colour is
    // checked on a recreated Place.
    View page = page(start(ViewSingleItemActivity.class, Browse.delivered(next(favourites))));
    assertEquals("Sun shopping centre", text(page, R.id.view_single_item_name));
    colour(page, R.color.shoping_color);
  }
}
