package com.fenmelix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenmelix.android.strings.AllStrings;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class JokesHelpSettingsTest {

  @BeforeClass
  public static void server() throws Exception {
    TestSupport.startServer();
  }

  @Before
  public void setUp() {
    TestSupport.freshDatabase();
    AllStrings.setLanguageId(null); // as in a new process: the next text follows the preference
  }

  private static void language(String id) {
    PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
        .edit().putString("language", id).commit();
  }

  /** Starts what the activity started last, as the system would. */
  private static Activity next(Activity from, Class<? extends Activity> expected) {
    Intent intent = shadowOf(from).getNextStartedActivity();
    assertEquals(expected.getName(), intent.getComponent().getClassName());
    return Robolectric.buildActivity(expected, intent).setup().get();
  }

  private static String text(Activity a, int id) {
    return ((TextView) a.findViewById(id)).getText().toString();
  }

  @Test
  public void jokeTileListsActiveJokesUpToTodayNewestFirst() throws Exception {
    language("2");
    SearchTest.downloadWithoutImages();
    MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
    // Added after the others, dated between them: the list must sort by day, not by row.
    main.getDataBase().execSQL("INSERT INTO joke VALUES (7, 2, ?, 1, 'Two days ago', '')",
        new Object[] {new SimpleDateFormat("yyyy-MM-dd 00:00:00")
            .format(new Date(System.currentTimeMillis() - 2 * 86400000L))});
    GridView grid = main.findViewById(R.id.main_grid_view);
    shadowOf(grid).populateItems();
    grid.performItemClick(grid.getChildAt(7), 7, 7);
    ListView list = next(main, JokesActivity.class).findViewById(R.id.jokes_list);
    shadowOf(list).populateItems();
    List<String> titles = new ArrayList<>();
    for (int i = 0; i < list.getChildCount(); i++) {
      titles.add(((TextView) list.getChildAt(i).findViewById(R.id.jokes_single_item_title))
          .getText().toString());
    }
    assertEquals(Arrays.asList("Joke of the day", "Yesterday's joke", "Two days ago",
        "A coffee joke", "A bus joke"), titles);
  }

  @Test
  public void mainMenuHelpOpensFaq() {
    language("2");
    MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
    shadowOf(main).clickMenuItem(R.id.action_help);
    Activity help = next(main, HelpActivity.class);
    assertEquals("FAQ", text(help, R.id.text_help_title));
    assertEquals("Why map is so slow?", text(help, R.id.text_help_faq_1));
    assertEquals("How do I change language?", text(help, R.id.text_help_faq_2));
    assertTrue(text(help, R.id.text_help_faq_sub_2).startsWith("You can change language"));
  }

  @Test
  public void settingsLanguageSwitchesTextsAndOffersDownload() {
    ActivityController<MainActivity> controller =
        Robolectric.buildActivity(MainActivity.class).setup();
    MainActivity main = controller.get();
    assertEquals("OMILJENO", text(main, R.id.main_favorites_text));
    controller.pause().stop().restart().resume();
    assertNull(ShadowDialog.getLatestDialog()); // neither the first start nor an unchanged return asks
    shadowOf(main).clickMenuItem(R.id.action_settings);
    Intent intent = shadowOf(main).getNextStartedActivity();
    controller.pause().stop();
    MyPreferencesActivity settings =
        Robolectric.buildActivity(MyPreferencesActivity.class, intent).setup().get();
    @SuppressWarnings("deprecation")
    ListPreference pref = (ListPreference) settings.findPreference("language");
    assertEquals("English", pref.getEntries()[1].toString());
    pref.setValue("2");
    controller.restart().resume();

    assertEquals("FAVORITES", text(main, R.id.main_favorites_text));
    GridView grid = main.findViewById(R.id.main_grid_view);
    shadowOf(grid).populateItems();
    assertEquals("About Town",
        ((TextView) grid.getChildAt(0).findViewById(R.id.grid_category_title)).getText().toString());
    Dialog dialog = ShadowDialog.getLatestDialog();
    assertEquals("You changed language, would you like to download new data for this language?",
        ((TextView) dialog.findViewById(R.id.download_data_title)).getText().toString());
  }

  @Test
  public void languageChangedOfflineSaysSoInsteadOfOfferingDownload() {
    ActivityController<MainActivity> controller =
        Robolectric.buildActivity(MainActivity.class).setup();
    MainActivity main = controller.get();
    shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE))
        .setActiveNetworkInfo(null);
    controller.pause().stop();
    language("2");
    controller.restart().resume();
    Dialog dialog = ShadowDialog.getLatestDialog();
    assertEquals("No internet connection.",
        ((TextView) dialog.findViewById(R.id.generic_dialog_title)).getText().toString());
  }
}
