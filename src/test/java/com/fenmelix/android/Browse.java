/*
 * Shared plumbing for the screen tests. It writes default shared preferences, builds the English
 * database from the stub server, starts activities and waits for their layout, and reads back
 * started intents, list rows, view texts, drawable resources and database values. Nearly every
 * helper works through Robolectric shadows and the main looper, so it only makes sense under the
 * Robolectric runner. Tests that browse call englishData first, because the screens load exactly
 * the preferences and rows it writes, and later layout waits depend on the clock it leaves behind.
 */
package com.fenmelix.android;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.Parcel;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import de.passsy.holocircularprogressbar.HoloCircularProgressBar;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Plumbing of the screen tests: preferences, English data, started screens, rows, texts, the database. */
final class Browse {

  /** The stars of a category list row, 1 to 5. */
  private static final int[] STARS = { R.id.category_list_view_single_item_star_1,
      R.id.category_list_view_single_item_star_2, R.id.category_list_view_single_item_star_3,
      R.id.category_list_view_single_item_star_4, R.id.category_list_view_single_item_star_5 };

  /**
   * Only static helpers; no instances.
   */
  private Browse() {}

  /** Stores preferences as the app keeps them, given as key, value, key, value... */
  static void prefs(String... keysAndValues) {
    // Writes to the default preferences, the store the app reads its settings from. Every value is
    // stored as a string, so numeric settings such as language "2" are passed as text.
    SharedPreferences.Editor editor =
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit();
    // Reads the arguments in pairs; an odd count throws ArrayIndexOutOfBoundsException on the last
    // key.
    for (int i = 0; i < keysAndValues.length; i += 2) {
      editor.putString(keysAndValues[i], keysAndValues[i + 1]);
    }
    // commit writes synchronously, so an activity started right after this already sees the
    // values.
    editor.commit();
  }

  /**
   * Fills a fresh database in English from the stub server, without place images, with the further
   * preferences given (such as the logged-in user), and forgets the splash screen's start of the
   * main screen. The download's wait leaves frames paused: from then on they run as the clock moves.
   */
  static void englishData(String... keysAndValues) throws Exception {
    // Order matters: the database is emptied first, then language is set before the caller's
    // pairs, so a pair with the key language replaces it. The false argument asks the download to
    // skip place images.
    TestSupport.freshDatabase();
    prefs("language", "2");
    prefs(keysAndValues);
    TestSupport.downloadData(false);
  }

  /** Starts the activity and waits until its window is laid out. */
  static <T extends Activity> ActivityController<T> setup(Class<T> type, Intent intent)
      throws Exception {
    // setup() runs create, start and resume, but a layout pass may still be pending afterwards,
    // hence the wait.
    ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
    laidOut(controller.get().getWindow().getDecorView());
    return controller;
  }

  static <T extends Activity> T start(Class<T> type, Intent intent) throws Exception {
    return setup(type, intent).get();
  }

  /** Waits until the view is laid out (once frames are paused, a layout waits for the clock). */
  static void laidOut(View view) throws Exception {
    // isLayoutRequested stays true until a layout pass has run over the view.
    TestSupport.waitUntil(() -> !view.isLayoutRequested());
  }

  /** The detail screen of one place, as the map and adverts open it. */
  static ViewSingleItemActivity place(String id) throws Exception {
    // The place id travels as a string extra named "id".
    return start(ViewSingleItemActivity.class, intent(ViewSingleItemActivity.class, "id", id));
  }

  /** The list of one category of a section. */
  static CategoryListViewActivity list(String section, String category) throws Exception {
    // The section goes under LIST_CATEGORY_ACTION and the category id under "id", both as strings.
    return start(CategoryListViewActivity.class, intent(CategoryListViewActivity.class,
        "LIST_CATEGORY_ACTION", section, "id", category));
  }

  static Intent intent(Class<?> type, String... extras) {
    Intent intent = new Intent(RuntimeEnvironment.getApplication(), type);
    // Extras are given as name and value pairs, with the same pairing rule as prefs.
    for (int i = 0; i < extras.length; i += 2) {
      intent.putExtra(extras[i], extras[i + 1]);
    }
    return intent;
  }

  static Intent next(Activity activity) {
    // The shadow hands out started intents one at a time and removes each as it is returned, so
    // repeated calls walk through them in order and give null once none is left.
    return shadowOf(activity).getNextStartedActivity();
  }

  /** The next started activity, which must be of the expected type. */
  static Intent started(Activity from, Class<? extends Activity> expected) {
    Intent intent = next(from);
    // If nothing was started, intent is null and this line throws, which fails the test.
    assertEquals(expected.getName(), intent.getComponent().getClassName());
    return intent;
  }

  /** The intent as the system delivers it: through a parcel, with the app's class loader. */
  static Intent delivered(Intent intent) {
    Parcel parcel = Parcel.obtain();
    intent.writeToParcel(parcel, 0);
    // The parcel is rewound to the start; without this, reading would begin after the written
    // data.
    parcel.setDataPosition(0);
    Intent delivered = Intent.CREATOR.createFromParcel(parcel);
    parcel.recycle();
    // Without the app's class loader, Place parcelables in the extras could not be unmarshalled
    // when read.
    delivered.setExtrasClassLoader(Browse.class.getClassLoader());
    return delivered;
  }

  static void click(AbsListView list, int position) {
    // The child index matches the adapter position only while the list shows its first row at the
    // top; the position doubles as the row id.
    list.performItemClick(list.getChildAt(position), position, position);
  }

  /** Lays the view out anew on a 480 x 800 screen. */
  static void layOut(View view) {
    // EXACTLY specs force a 480 x 800 size whatever the content wants, so the list creates as many
    // rows as fit on that screen.
    view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
        View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
    view.layout(0, 0, 480, 800);
  }

  /** The texts of the given view in each row of the list, laid out anew. */
  static List<String> rows(AbsListView list, int id) {
    // Laying out first makes the children reflect the adapter's current data. Rows below the
    // 800-pixel height are not created and are not returned.
    layOut(list);
    List<String> rows = new ArrayList<>();
    for (int i = 0; i < list.getChildCount(); i++) {
      rows.add(text(list.getChildAt(i), id));
    }
    return rows;
  }

  static String text(View parent, int id) {
    // Throws a ClassCastException if the view is not a TextView, and a NullPointerException if no
    // view has the id.
    return ((TextView) parent.findViewById(id)).getText().toString();
  }

  static String text(Activity activity, int id) {
    return text(activity.getWindow().getDecorView(), id);
  }

  static String text(Dialog dialog, int id) {
    return text(dialog.getWindow().getDecorView(), id);
  }

  /** The text of a view of the dialog shown last. */
  static String dialogText(int id) {
    return text(ShadowDialog.getLatestDialog(), id);
  }

  static SQLiteDatabase db() {
    // Opens the app's database file at its own path, read-write, so tests can insert or delete
    // rows that the screens then load.
    return SQLiteDatabase.openDatabase("/data/data/com.fenmelix.android/databases/v2/fenmelix.sqlite",
        null, SQLiteDatabase.OPEN_READWRITE);
  }

  /** The first column of the query's first row. */
  static String query(SQLiteDatabase db, String sql, String... args) {
    try (Cursor c = db.rawQuery(sql, args)) {
      // The result of moveToFirst is ignored, so an empty result makes getString throw instead of
      // returning null.
      c.moveToFirst();
      return c.getString(0);
    }
  }

  /** Puts the device at the given point. */
  static void locate(double latitude, double longitude) {
    LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication()
        .getSystemService(Context.LOCATION_SERVICE);
    Location here = new Location(LocationManager.GPS_PROVIDER);
    here.setLatitude(latitude);
    here.setLongitude(longitude);
    here.setTime(System.currentTimeMillis());
    // Enables GPS and sets its last known location, which is what the screens read for distances;
    // no location updates are sent.
    shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
  }

  static int resource(ImageView image) {
    // Returns the resource id the drawable was created from, so tests can compare it with
    // R.drawable constants.
    return shadowOf(image.getDrawable()).getCreatedFromResId();
  }

  /** The stars a category list row shows in food colours: F full, H half, E empty. */
  static String stars(View row) {
    StringBuilder shown = new StringBuilder();
    for (int star : STARS) {
      int id = resource(row.findViewById(star));
      // Any unknown drawable shows as "?", marking which star failed. For example, a 3.00 average
      // reads FFFEE: three full stars and two empty.
      shown.append(id == R.drawable.star_small_full_food ? "F"
          : id == R.drawable.star_small_half_food ? "H" : id == R.drawable.star_small_empty_food ? "E" : "?");
    }
    return shown.toString();
  }

  /**
   * Checks that the spinner of a dismissed loading dialog ends its round and then stays still. Frames
   * follow the clock one wait at a time, so the clock moves in several steps.
   */
  static void spinnerStops(HoloCircularProgressBar spinner) {
    // The first 3100 ms let the running round finish. The next four 500 ms steps, two seconds in
    // all, must leave the progress exactly unchanged (delta 0).
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
    float end = spinner.getProgress();
    for (int step = 0; step < 4; step++) {
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }
    assertEquals(end, spinner.getProgress(), 0f);
  }
}
