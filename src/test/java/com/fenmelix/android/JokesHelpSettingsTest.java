/*
 * Covers the jokes list, the help screen and the language preference, starting MainActivity and
 * reading what it shows or starts. next stands in for the system: it takes the intent an activity
 * last started and builds the screen it names. Each test starts from a fresh database and a
 * cleared language id, so texts follow only the stored preference. The settings test shuts the
 * main screen down and brings it back around the preference change, because texts and the download
 * offer come out only when the screen resumes.
 */
package com.fenmelix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.preference.ListPreference;
import android.widget.GridView;
import android.widget.ListView;

import com.fenmelix.android.strings.AllStrings;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class JokesHelpSettingsTest {

  @Before
  public void setUp() {
    TestSupport.freshDatabase();
    AllStrings.setLanguageId(null); // as in a new process: the next text follows the preference
  }

  /** Starts what the activity started last, as the system would. */
  private static Activity next(Activity from, Class<? extends Activity> expected) throws Exception {
    // started checks that the last intent from the activity names expected, and start builds that
    // activity from the intent.
    return Browse.start(expected, Browse.started(from, expected));
  }

  @Test
  public void jokeTileListsActiveJokesUpToTodayNewestFirst() throws Exception {
    Browse.englishData();
    MainActivity main = Browse.start(MainActivity.class, Browse.intent(MainActivity.class));
    // Added after the others, dated between them: the list must sort by day, not by row.
    main.getDataBase().execSQL("INSERT INTO joke VALUES (7, 2, ?, 1, 'Two days ago', '')",
        new Object[] {new SimpleDateFormat("yyyy-MM-dd 00:00:00")
            .format(new Date(System.currentTimeMillis() - 2 * 86400000L))});
    // Tile 7 is the joke tile. The joke inserted above has a day of now minus 2 × 86,400,000 ms at
    // midnight, which puts it between yesterday's joke and the older ones.
    Browse.click(main.findViewById(R.id.main_grid_view), 7);
    // The titles show newest first by day, down to the oldest active joke.
    ListView list = next(main, JokesActivity.class).findViewById(R.id.jokes_list);
    assertEquals(Arrays.asList("Joke of the day", "Yesterday's joke", "Two days ago",
        "A coffee joke", "A bus joke"), Browse.rows(list, R.id.jokes_single_item_title));
  }

  @Test
  public void mainMenuHelpOpensFaq() throws Exception {
    // Preference value "2" is the one whose entry reads English, as the settings test shows.
    Browse.prefs("language", "2");
    MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
    shadowOf(main).clickMenuItem(R.id.action_help);
    Activity help = next(main, HelpActivity.class);
    assertEquals("FAQ", Browse.text(help, R.id.text_help_title));
    assertEquals("Why map is so slow?", Browse.text(help, R.id.text_help_faq_1));
    assertEquals("How do I change language?", Browse.text(help, R.id.text_help_faq_2));
    assertTrue(Browse.text(help, R.id.text_help_faq_sub_2).startsWith("You can change language"));
  }

  @Test
  public void settingsLanguageSwitchesTextsAndOffersDownload() {
    ActivityController<MainActivity> controller =
        Robolectric.buildActivity(MainActivity.class).setup();
    MainActivity main = controller.get();
    // No language preference is stored yet, so this is the default language's text.
    assertEquals("OMILJENO", Browse.text(main, R.id.main_favorites_text));
    // This stop and return leaves the language unchanged, which gives the check below a return
    // that must not ask.
    controller.pause().stop().restart().resume();
    assertNull(ShadowDialog.getLatestDialog()); // neither the first start nor an unchanged return asks
    shadowOf(main).clickMenuItem(R.id.action_settings);
    // The settings intent is taken from the main screen and built by hand, the way the system
    // would start it.
    Intent intent = Browse.started(main, MyPreferencesActivity.class);
    // The main screen is paused and stopped first, so the language change happens while it is in
    // the background, as it would on a device.
    controller.pause().stop();
    MyPreferencesActivity settings =
        Robolectric.buildActivity(MyPreferencesActivity.class, intent).setup().get();
    @SuppressWarnings("deprecation")
    ListPreference pref = (ListPreference) settings.findPreference("language");
    assertEquals("English", pref.getEntries()[1].toString());
    // setValue stores "2", which is English, as the language preference.
    pref.setValue("2");
    // Resuming the same MainActivity instance must re-read the preference and redraw its texts,
    // and must offer to download data in the new language.
    controller.restart().resume();

    assertEquals("FAVORITES", Browse.text(main, R.id.main_favorites_text));
    GridView grid = main.findViewById(R.id.main_grid_view);
    // The grid makes no child views until populateItems runs, so without it getChildAt(0) would
    // return null.
    shadowOf(grid).populateItems();
    assertEquals("About Town", Browse.text(grid.getChildAt(0), R.id.grid_category_title));
    assertEquals("You changed language, would you like to download new data for this language?",
        Browse.dialogText(R.id.download_data_title));
  }

  @Test
  public void languageChangedOfflineSaysSoInsteadOfOfferingDownload() {
    ActivityController<MainActivity> controller =
        Robolectric.buildActivity(MainActivity.class).setup();
    MainActivity main = controller.get();
    // With no active network set, the language change below has nothing to download over.
    shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE))
        .setActiveNetworkInfo(null);
    controller.pause().stop();
    // The preference changes while the screen is stopped, so the check happens on restart.
    Browse.prefs("language", "2");
    controller.restart().resume();
    // The generic no-connection dialog is shown in place of the download offer.
    assertEquals("No internet connection.", Browse.dialogText(R.id.generic_dialog_title));
  }
}
