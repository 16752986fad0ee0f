/*
 * Checks the category screens over the English stub data. It covers each section's grid of
 * categories, images and adverts, the jump straight to a list when news has one category, and
 * category rows with distance, stars, heart and badge. It also covers sorting, two-line rows and
 * the list menu. Every test rebuilds the data through Browse.englishData. Screens are started by
 * intents carrying the section and the category id as string extras, and each tap is read back as
 * the next started intent.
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

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import com.fenmelix.android.models.Place;
import com.fenmelix.android.views.AdvertPager;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class CategoryTest {

  @Before
  public void setUp() throws Exception {
    // A fresh database for each test, since some tests insert or delete rows.
    Browse.englishData();
  }

  private static CategoryGridViewActivity grid(String section) throws Exception {
    // The section key travels under MainActivity.GRID_CATEGORY_ACTION.
    return start(CategoryGridViewActivity.class,
        intent(CategoryGridViewActivity.class, MainActivity.GRID_CATEGORY_ACTION, section));
  }

  private static List<String> rows(ListView list) {
    // Reads the title text of each visible row.
    return Browse.rows(list, R.id.list_view_single_item_title);
  }

  @Test
  public void sectionGridsShowTheirCategoriesImagesAndAdverts() throws Exception {
    // Each entry: section key, expected screen title, the category ids in grid order, and the
    // advert image names in pager order, both space-separated.
    String[][] sections = {
        { "ABOUT_TOWN", "About Town", "38 39", "4fortress_ad.png" },
        { "ACCOMMODATION", "Accommodation", "12 13", "5hotel_ad.png" },
        { "FOOD", "Food", "4 9", "2mill_ad.png 3pizza_ad.png" },
        { "DRINK_NIGHT_LIFE", "Drink and Nightlife", "15 16", "3pizza_ad.png" },
        { "SHOPING", "Shopping", "20 21", "6mall_ad.png" },
        { "SERVICE_INFO", "Service Info", "28 29 31 32 33 41 44", "5hotel_ad.png" },
        { "NEWS", "Recommended", "2 1", "4fortress_ad.png" } };
    for (String[] section : sections) {
      CategoryGridViewActivity grid = grid(section[0]);
      assertEquals(section[1], grid.getTitle().toString());
      GridView categories = grid.findViewById(R.id.categories_grid_view);
      StringBuilder ids = new StringBuilder();
      for (int i = 0; i < categories.getChildCount(); i++) {
        // Each grid cell carries its category id as a tag under the title view's id, so ids are
        // read from tags, not from texts.
        ids.append(i == 0 ? "" : " ").append(categories.getChildAt(i).getTag(R.id.grid_category_title));
      }
      // The section key is the assertion message, so a failure names the section.
      assertEquals(section[0], section[2], ids.toString());
      AdvertAdapter adverts = (AdvertAdapter) ((AdvertPager) grid.findViewById(R.id.categories_advert_pager)).getAdapter();
      StringBuilder images = new StringBuilder();
      for (int i = 0; i < adverts.getCount(); i++) {
        // Each advert fragment keeps its image name in its arguments under AdvertFragment.IMAGE.
        images.append(i == 0 ? "" : " ").append(adverts.getItem(i).getArguments().getString(AdvertFragment.IMAGE));
      }
      assertEquals(section[0], section[3], images.toString());
    }

    // A new FOOD grid, because the loop ended on the NEWS grid.
    CategoryGridViewActivity food = grid("FOOD");
    GridView categories = food.findViewById(R.id.categories_grid_view);
    assertEquals("Fast food", text(categories.getChildAt(1), R.id.grid_category_title));
    // the category image comes from the images folder (120 x 80 from the stub, not the 64 x 64 stand-in)
    ImageView image = categories.getChildAt(0).findViewById(R.id.grid_image_view);
    // The image loads asynchronously. Waiting for a BitmapDrawable 120 pixels wide proves that the
    // file from the images folder has replaced whatever was drawn first.
    TestSupport.waitUntil(() -> image.getDrawable() instanceof BitmapDrawable
        && ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() == 120);
    // The second cell is category 9, so the list intent carries id "9" with the section FOOD.
    click(categories, 1);
    Intent list = Browse.started(food, CategoryListViewActivity.class);
    assertEquals("9", list.getStringExtra("id"));
    assertEquals("FOOD", list.getStringExtra(CategoryGridViewActivity.LIST_CATEGORY_ACTION));
    // an advert whose site already has its scheme keeps it
    AdvertAdapter adverts = (AdvertAdapter) ((AdvertPager) food.findViewById(R.id.categories_advert_pager)).getAdapter();
    // The second FOOD advert's click opens its site, and the started intent's data must be the
    // address unchanged.
    adverts.getItem(1).getView().findViewById(R.id.advert_image).performClick();
    assertEquals("https://food.example.org", next(food).getDataString());
  }

  @Test
  public void newsWithOneCategoryGoesStraightToItsList() {
    // Removing news category 2 leaves one category, so during setup the grid finishes itself and
    // starts that category's list instead of showing a grid.
    Browse.db().delete("news_category", "_id=?", new String[] { "2" });
    CategoryGridViewActivity grid = Robolectric.buildActivity(CategoryGridViewActivity.class,
        intent(CategoryGridViewActivity.class, MainActivity.GRID_CATEGORY_ACTION, "NEWS")).setup().get();
    assertTrue(grid.isFinishing());
    Intent list = Browse.started(grid, CategoryListViewActivity.class);
    assertEquals("1", list.getStringExtra("id"));
    assertEquals("NEWS", list.getStringExtra(CategoryGridViewActivity.LIST_CATEGORY_ACTION));
  }

  @Test
  public void categoryListShowsActivePlacesWithDistanceStarsHeartAndBadge() throws Exception {
    // Place 109, the Mill, gets was 1, and its row must show the checked heart. The garden's row
    // shows the plain heart.
    Browse.db().execSQL("INSERT INTO was_there (id_place, was) VALUES (109, 1), (111, 0)");
    // A point where the Mill's row reads 0m and the garden's reads 1.43km.
    Browse.locate(44.768245, 17.202140);
    ListView list = Browse.list("FOOD", "4").findViewById(R.id.category_list);
    // Category 4 lists two active places.
    assertEquals(2, list.getChildCount());
    View mill = list.getChildAt(0);
    View garden = list.getChildAt(1);
    assertEquals("The Mill restaurant", text(mill, R.id.list_view_single_item_title));
    assertEquals("The Garden", text(garden, R.id.list_view_single_item_title));
    assertEquals("0m", text(mill, R.id.list_view_single_item_distance));
    assertEquals("1.43km", text(garden, R.id.list_view_single_item_distance));
    // The Mill's two reviews, 5 and 1 stars, average (5 + 1) / 2 = 3.00, which draws three full
    // stars and no half.
    assertEquals("3.00", text(mill, R.id.list_view_single_item_average_rating));
    // The garden has no reviews, so its stars are hidden.
    assertEquals(View.GONE, garden.findViewById(R.id.category_list_view_single_item_stars_container).getVisibility());
    assertEquals("FFFEE", Browse.stars(mill));
    ImageView heart = mill.findViewById(R.id.list_view_single_item_favourite_image);
    assertEquals(R.drawable.heart_full_checked_food, Browse.resource(heart));
    assertEquals(R.drawable.heart_full_food, Browse.resource(garden.findViewById(R.id.list_view_single_item_favourite_image)));
    ImageView badge = mill.findViewById(R.id.list_view_single_item_is_recommanded);
    assertEquals(R.drawable.recommend_en, Browse.resource(badge));
    assertEquals(View.GONE, garden.findViewById(R.id.list_view_single_item_is_recommanded).getVisibility());
  }

  private static String tapped(Intent detail) {
    // The detail intent carries the whole list as parcelables plus the tapped index. A missing
    // index gives -1 and makes get throw.
    List<Place> places = detail.getParcelableArrayListExtra("parcelables");
    return places.get(detail.getIntExtra("position", -1)).getName();
  }

  @Test
  public void sortByReordersTheListAndTapsFollowTheRows() throws Exception {
    Browse.locate(44.775412, 17.191205); // at the cathedral
    ActivityController<CategoryListViewActivity> controller = Browse.setup(
        CategoryListViewActivity.class, intent(CategoryListViewActivity.class,
            "LIST_CATEGORY_ACTION", "ABOUT_TOWN", "id", "38"));
    CategoryListViewActivity screen = controller.get();
    ListView list = screen.findViewById(R.id.category_list);
    // Without a chosen sort, the fortress is listed first even when standing at the cathedral.
    assertEquals(List.of("Old fortress", "Cathedral"), rows(list));
    click(list, 0);
    assertEquals("Old fortress", tapped(next(screen)));
    shadowOf(screen).clickMenuItem(R.id.action_order);
    AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
    // The sort dialog marks item 1 as the current choice; choosing item 2 puts the cathedral,
    // nearest here, first.
    assertEquals(1, dialog.getListView().getCheckedItemPosition());
    shadowOf(dialog).clickOnItem(2);
    assertEquals(List.of("Cathedral", "Old fortress"), rows(list));
    click(list, 0);
    assertEquals("Cathedral", tapped(next(screen)));
    // back on the list after walking to the fortress: reloaded, and a tap follows the new rows
    Browse.locate(44.766911, 17.198733);
    // Leaving and returning reloads the list with the new location. With item 2's order kept, the
    // fortress now comes first, and the tap must follow the reloaded rows, not the old order.
    controller.pause().stop().restart().resume();
    assertEquals(List.of("Old fortress", "Cathedral"), rows(list));
    click(list, 0);
    assertEquals("Old fortress", tapped(next(screen)));
  }

  @Test
  public void twoLineCategoriesShowTheirKindAndName() throws Exception {
    // Each entry: category id, the first row's title (its kind) and its subtitle (its name).
    String[][] cases = {
        { "28", "Taxi station", "Bus station" },
        { "29", "Parking", "Centre garage" },
        { "31", "Ambulance", "124" },
        { "32", "Line", "1 Centre - Campus" },
        { "33", "Wi-Fi Spot", "City park" } };
    for (String[] c : cases) {
      ListView list = Browse.list("SERVICE_INFO", c[0]).findViewById(R.id.category_list);
      View row = list.getChildAt(0);
      assertEquals(c[0], c[1], text(row, R.id.list_view_single_item_title));
      assertEquals(c[0], c[2], text(row, R.id.list_view_single_item_subtitle));
      // These categories hide both the stars and the favourite heart.
      assertEquals(View.GONE, row.findViewById(R.id.category_list_view_single_item_stars_container).getVisibility());
      assertEquals(View.GONE, row.findViewById(R.id.list_view_single_item_favourite_image).getVisibility());
    }
    // bus lines of one name are listed once
    ListView lines = Browse.list("SERVICE_INFO", "32").findViewById(R.id.category_list);
    assertEquals(2, lines.getChildCount());
  }

  @Test
  public void newsListShowsItsNewsAndItsMenuRefreshesAndHelps() throws Exception {
    CategoryListViewActivity screen = Browse.list("NEWS", "1");
    ListView list = screen.findViewById(R.id.category_list);
    // News category 1 is titled Events and holds three news rows.
    assertEquals(3, list.getChildCount());
    assertEquals("Events", screen.getTitle().toString());
    shadowOf(screen).clickMenuItem(R.id.action_refresh_data);
    assertTrue(ShadowDialog.getLatestDialog().isShowing());
    // Refresh opens the data download dialog; help then starts HelpActivity.
    assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.download_data_download) != null);
    shadowOf(screen).clickMenuItem(R.id.action_help);
    Browse.started(screen, HelpActivity.class);
  }
}
