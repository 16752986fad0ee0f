/*
 * Shows one section of the guide as a grid of categories above a rotating advert pager. onCreate
 * reads the section from the GRID_CATEGORY_ACTION extra. For that section, onStart picks the flag
 * column that filters both adverts and categories, the grid's default colour and the title, then
 * rebuilds both adapters from the local database. Tapping a category, or finding a lone news
 * category, opens CategoryListViewActivity with the category id and the section.
 */
package com.fenmelix.android;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ScrollView;

import com.fenmelix.android.controllers.AdvertController;
import com.fenmelix.android.controllers.NewsCategoryController;
import com.fenmelix.android.controllers.PlaceCategoryController;
import com.fenmelix.android.models.Advert;
import com.fenmelix.android.models.Adverts;
import com.fenmelix.android.models.NewsCategories;
import com.fenmelix.android.models.PlaceCategories;
import com.fenmelix.android.strings.AllStrings;
import com.fenmelix.android.views.AdvertPager;
import com.fenmelix.android.views.ExpandableHeightGridView;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CategoryGridViewActivity extends BaseActivity {
  public static final String LIST_CATEGORY_ACTION = "LIST_CATEGORY_ACTION";

  private ExpandableHeightGridView gridView;
  private CategoryGridViewAdapter categoryGridViewAdapter;

  private List<Fragment> advertFragments;
  private AdvertAdapter advertAdapter;
  private CirclePageIndicator circlePageIndicator;

  /**
   * Section key from the launching intent, so onCreate needs the extras to be present; the key is
   * passed on unchanged to the list screen.
   */
  private String grid_category_action;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.category_grid_view);
    Intent intent = getIntent();
    grid_category_action = intent.getExtras().getString("GRID_CATEGORY_ACTION");

    gridView = (ExpandableHeightGridView) findViewById(R.id.categories_grid_view);

    // Assigned before onStart so that BaseActivity.onStart finds it non-null and starts the
    // rotation timer.
    advertPager = (AdvertPager) findViewById(R.id.categories_advert_pager);
    circlePageIndicator = (CirclePageIndicator) findViewById(R.id.categories_page_indicator);

    // to level scroll
    ScrollView scrollView = (ScrollView) findViewById(R.id.categories_scroll_view);
    scrollView.smoothScrollBy(0, 0);

  }

  @Override
  protected void onStart() {
    // super.onStart starts the timer before the pager gets its adapter below. The first tick is
    // only queued, so it runs after this method has set the adapter.
    super.onStart();

    // Each branch uses the section's flag column; FOOD, for example, selects adverts and
    // categories whose is_food is 1. The equals calls need grid_category_action to be non-null.
    if (grid_category_action.equals("ABOUT_TOWN")) {
      advertFragments = getAdvertImageFragments("is_about_city");
      PlaceCategories categories = PlaceCategoryController.fetchLocalPlaceCategories(getDataBase(),
          new String[] { "_id", "name", "image" }, "is_about_town=?", new String[] { "1" });
      // Arrays.asList wraps the images array rather than copying it, so the adapter sees the same
      // elements.
      categoryGridViewAdapter = new CategoryGridViewAdapter(this, categories.getIds(), categories.getNames(), Arrays.asList(categories.getImages()));
      categoryGridViewAdapter.setDefaultColor(getResources().getColor(R.color.about_town_color));
      setTitle(AllStrings.getString("about_town"));
    } else if (grid_category_action.equals("FOOD")) {
      advertFragments = getAdvertImageFragments("is_food");
      PlaceCategories categories = PlaceCategoryController.fetchLocalPlaceCategories(getDataBase(),
          new String[] { "_id", "name", "image" }, "is_food=?", new String[] { "1" });
      categoryGridViewAdapter = new CategoryGridViewAdapter(this, categories.getIds(), categories.getNames(), Arrays.asList(categories.getImages()));
      categoryGridViewAdapter.setDefaultColor(getResources().getColor(R.color.food_color));
      setTitle(AllStrings.getString("food"));
    } else if (grid_category_action.equals("DRINK_NIGHT_LIFE")) {
      advertFragments = getAdvertImageFragments("is_nightlife");
      PlaceCategories categories = PlaceCategoryController.fetchLocalPlaceCategories(getDataBase(),
          new String[] { "_id", "name", "image" }, "is_nightlife=?", new String[] { "1" });
      categoryGridViewAdapter = new CategoryGridViewAdapter(this, categories.getIds(), categories.getNames(), Arrays.asList(categories.getImages()));
      categoryGridViewAdapter.setDefaultColor(getResources().getColor(R.color.nightlife_color));
      setTitle(AllStrings.getString("drink_plus_night_life"));
    } else if (grid_category_action.equals("ACCOMMODATION")) {
      advertFragments = getAdvertImageFragments("is_accommodation");
      PlaceCategories categories = PlaceCategoryController.fetchLocalPlaceCategories(getDataBase(),
          new String[] { "_id", "name", "image" }, "is_accommodation=?", new String[] { "1" });
      categoryGridViewAdapter = new CategoryGridViewAdapter(this, categories.getIds(), categories.getNames(), Arrays.asList(categories.getImages()));
      categoryGridViewAdapter.setDefaultColor(getResources().getColor(R.color.accommodation_color));
      setTitle(AllStrings.getString("accommodation"));
    } else if (grid_category_action.equals("NEWS")) {
      advertFragments = getAdvertImageFragments("is_news");
      // News categories are read with null selection and null arguments, so every row is used.
      NewsCategories categories = NewsCategoryController.fetchLocalNewsCategories(getDataBase(), new String[] { "_id", "name", "image" }, null, null);
      // With exactly one news category the grid is skipped: the list for that id opens and this
      // screen finishes, while the code below still runs for the closing activity.
      if (categories != null && categories.getNewsCategory().size() == 1) {
        startNextActivity(categories.getNewsCategory().get(0).getId());
        finish();
      }
      categoryGridViewAdapter = new CategoryGridViewAdapter(this, categories.getIds(), categories.getNames(), Arrays.asList(categories.getImages()));
      categoryGridViewAdapter.setDefaultColor(getResources().getColor(R.color.news_color));
      setTitle(AllStrings.getString("news"));
    } else if (grid_category_action.equals("SERVICE_INFO")) {
      advertFragments = getAdvertImageFragments("is_service_info");
      PlaceCategories categories = PlaceCategoryController.fetchLocalPlaceCategories(getDataBase(),
          new String[] { "_id", "name", "image" }, "is_service_info=?", new String[] { "1" });
      categoryGridViewAdapter = new CategoryGridViewAdapter(this, categories.getIds(), categories.getNames(), Arrays.asList(categories.getImages()));
      categoryGridViewAdapter.setDefaultColor(getResources().getColor(R.color.service_info_color));
      setTitle(AllStrings.getString("service_info"));
    } else if (grid_category_action.equals("SHOPING")) {
      advertFragments = getAdvertImageFragments("is_shopping");
      PlaceCategories categories = PlaceCategoryController.fetchLocalPlaceCategories(getDataBase(),
          new String[] { "_id", "name", "image" }, "is_shopping=?", new String[] { "1" });
      categoryGridViewAdapter = new CategoryGridViewAdapter(this, categories.getIds(), categories.getNames(), Arrays.asList(categories.getImages()));
      categoryGridViewAdapter.setDefaultColor(getResources().getColor(R.color.shoping_color));
      setTitle(AllStrings.getString("shoping"));
    }
    // Both adapters are rebuilt on every start, so titles, categories and adverts pick up a
    // language or data change made while the screen was stopped.
    advertAdapter = new AdvertAdapter(getSupportFragmentManager(), advertFragments);
    advertPager.setAdapter(advertAdapter);

    gridView.setAdapter(categoryGridViewAdapter);
    gridView.setExpanded(true);

    gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

      @Override
      public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        // The category id comes from the tag stored on the clicked cell under the
        // R.id.grid_category_title key, not from position or id.
        startNextActivity(v.getTag(R.id.grid_category_title).toString());
      }
    });

    // Bound after setAdapter, because the indicator reads the pager's adapter when it is attached.
    circlePageIndicator.setViewPager(advertPager);
  }

  /**
   * The list screen receives both the chosen category id and the section this grid was showing.
   */
  private void startNextActivity(String id) {
    Intent intent = new Intent(CategoryGridViewActivity.this, CategoryListViewActivity.class);
    intent.putExtra("id", id);
    intent.putExtra(LIST_CATEGORY_ACTION, grid_category_action);
    startActivity(intent);
  }

  private List<Fragment> getAdvertImageFragments(String category) {
    // All three placeholders are bound to "1", so only adverts with is_active 1 and the given flag
    // column 1 are read. The column name is joined into the SQL text, so it must be one of the
    // fixed names passed from onStart.
    String selection = "is_active=? AND " + category + "=? AND is_active=?";
    Adverts adverts = AdvertController.fetchLocalAdverts(getDataBase(), new String[] { "_id", "image", "web_site", "id_place" }, selection, new String[] { "1", "1", "1" });
    List<Fragment> fragments = new ArrayList<Fragment>();

    for (Advert a : adverts.getAdvert()) {
      // The image file name is the advert id followed by its image value. Id 12 with image b.png
      // gives 12b.png, which AdvertFragment then looks for in the images folder.
      fragments.add(AdvertFragment.newInstance(a.getId() + a.getImage(), a.getWeb_site(), a.getId_place()));
    }

    return fragments;
  }
}
