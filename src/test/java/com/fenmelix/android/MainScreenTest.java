/*
 * Opens MainActivity over the English sample data and checks where its tiles, buttons and advert
 * pager lead, through the intents the screen starts. main builds a new screen each time, so a joke
 * inserted into the database shows only on the next build. The advert pager is moved on by idling
 * the main looper, so the test needs no real waiting.
 */
package com.fenmelix.android;

import static com.fenmelix.android.Browse.intent;
import static com.fenmelix.android.Browse.next;
import static com.fenmelix.android.Browse.start;
import static com.fenmelix.android.Browse.started;
import static com.fenmelix.android.Browse.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;

import com.fenmelix.android.map.MapActivtiy;
import com.fenmelix.android.views.AdvertPager;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

  @Before
  public void setUp() throws Exception {
    Browse.englishData();
  }

  private static MainActivity main() throws Exception {
    // start builds MainActivity from this intent, so each call gives a new screen that reads the
    // database again.
    return start(MainActivity.class, intent(MainActivity.class));
  }

  @Test
  public void tilesAreTitledAndOpenTheirSections() throws Exception {
    MainActivity main = main();
    GridView grid = main.findViewById(R.id.main_grid_view);
    // Titles has eight entries and sections has seven, because the eighth tile opens the jokes
    // screen and not a section.
    String[] titles = { "About Town", "Accommodation", "Food", "Drink and Nightlife", "Shopping",
        "Service Info", "Recommended", "Joke of the day" };
    String[] sections = { "ABOUT_TOWN", "ACCOMMODATION", "FOOD", "DRINK_NIGHT_LIFE", "SHOPING",
        "SERVICE_INFO", "NEWS" };
    // The grid has all eight tiles as children once it has started, so no populateItems call is
    // needed.
    assertEquals(8, grid.getChildCount());
    for (int i = 0; i < 8; i++) {
      View tile = grid.getChildAt(i);
      assertEquals(titles[i], text(tile, R.id.grid_category_title));
      // Position and id are both i. The click starts one screen, which started then checks.
      grid.performItemClick(tile, i, i);
      if (i < 7) {
        Intent section = started(main, CategoryGridViewActivity.class);
        assertEquals(sections[i], section.getStringExtra(MainActivity.GRID_CATEGORY_ACTION));
      } else {
        started(main, JokesActivity.class);
      }
    }
  }

  @Test
  public void jokeOfTheDayIsTheNewestActiveOneNotInTheFuture() throws Exception {
    GridView grid = main().findViewById(R.id.main_grid_view);
    // joke 1, dated today at midnight; joke 5 is dated in two days, joke 6 is withdrawn
    assertEquals("The teacher asks: \"Who can tell me something about the river?\" Little Pete: \"It's wet.\"",
        text(grid.getChildAt(7), R.id.grid_category_joke_title));

    // a minute ago and a minute ahead, on the 24-hour clock the day column uses
    SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    // One minute either side of now, the past joke is the newest that has arrived, and the future
    // one must be left out.
    long now = System.currentTimeMillis();
    Browse.db().execSQL("INSERT INTO joke (_id, id_language, day, is_active, title, text) VALUES "
        + "(20, 2, ?, 1, 'past', 'A minute old.'), (21, 2, ?, 1, 'future', 'Not yet.')",
        new Object[] { day.format(new Date(now - 60000)), day.format(new Date(now + 60000)) });
    // The tile shows the joke that was current when it was built, so the screen is built again
    // after the insert.
    grid = main().findViewById(R.id.main_grid_view);
    assertEquals("A minute old.", text(grid.getChildAt(7), R.id.grid_category_joke_title));
  }

  @Test
  public void buttonsOpenTheirScreens() throws Exception {
    MainActivity main = main();
    // Each button starts one screen, and started checks the latest intent before the next click.
    main.findViewById(R.id.main_favorites_text).performClick();
    started(main, FavouritesActivity.class);
    main.findViewById(R.id.main_map_text).performClick();
    started(main, MapActivtiy.class);
    ((View) main.findViewById(R.id.image_weather_icon).getParent()).performClick();
    started(main, WeatherActivity.class);
    // Search opens no screen. It shows a dialog, found by its edit text.
    main.findViewById(R.id.main_search_text).performClick();
    assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.search_dialog_edit_text));
  }

  @Test
  public void homeAdvertsTurnByThemselvesAndOpenTheirSiteOrPlace() throws Exception {
    MainActivity main = main();
    AdvertPager pager = main.findViewById(R.id.main_advert_pager);
    AdvertAdapter adverts = (AdvertAdapter) pager.getAdapter();
    // Three adverts are shown, starting at page 0.
    assertEquals(3, adverts.getCount()); // adverts 1, 2 and 6; 7 is inactive
    assertEquals(0, pager.getCurrentItem());
    adverts.getItem(0).getView().findViewById(R.id.advert_image).performClick();
    // The first advert opens its web address in a VIEW intent.
    Intent web = next(main);
    assertEquals(Intent.ACTION_VIEW, web.getAction());
    assertEquals("http://www.example.com", web.getDataString());

    // Each 11-second idle must move exactly one page, and after the last page it wraps to page 0,
    // giving 1, 2, 0, 1.
    for (int page : new int[] { 1, 2, 0, 1 }) {
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
      assertEquals(page, pager.getCurrentItem());
    }
    // The loop leaves page 1 showing, and that advert opens place 109's detail screen.
    adverts.getItem(1).getView().findViewById(R.id.advert_image).performClick();
    assertEquals("109", started(main, ViewSingleItemActivity.class).getStringExtra("id"));
  }
}
