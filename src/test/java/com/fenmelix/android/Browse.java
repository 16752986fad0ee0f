package com.fenmelix.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.location.LocationManager;
import android.preference.PreferenceManager;
import android.widget.AbsListView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Plumbing of the browsing tests: English data, started screens, rows, the database. */
final class Browse {

  private Browse() {}

  /** Fills the database in English from the stub server, without place images. */
  static void englishData() throws Exception {
    TestSupport.freshDatabase();
    PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
        .putString("language", "2").commit();
    TestSupport.downloadData(false);
    while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
      // forgets the splash screen's start of the main one
    }
  }

  static <T extends Activity> T start(Class<T> type, Intent intent) {
    return Robolectric.buildActivity(type, intent).setup().get();
  }

  static Intent intent(Class<?> type, String... extras) {
    Intent intent = new Intent(RuntimeEnvironment.getApplication(), type);
    for (int i = 0; i < extras.length; i += 2) {
      intent.putExtra(extras[i], extras[i + 1]);
    }
    return intent;
  }

  static Intent next(Activity activity) {
    return shadowOf(activity).getNextStartedActivity();
  }

  static void click(AbsListView list, int position) {
    list.performItemClick(list.getChildAt(position), position, position);
  }

  static String text(android.view.View parent, int id) {
    return ((TextView) parent.findViewById(id)).getText().toString();
  }

  static SQLiteDatabase db() {
    return SQLiteDatabase.openDatabase("/data/data/com.fenmelix.android/databases/v2/fenmelix.sqlite",
        null, SQLiteDatabase.OPEN_READWRITE);
  }

  /** Puts the device at the given point. */
  static void locate(double latitude, double longitude) {
    LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication()
        .getSystemService(Context.LOCATION_SERVICE);
    Location here = new Location(LocationManager.GPS_PROVIDER);
    here.setLatitude(latitude);
    here.setLongitude(longitude);
    here.setTime(System.currentTimeMillis());
    shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
  }

  static int resource(android.widget.ImageView image) {
    return shadowOf(image.getDrawable()).getCreatedFromResId();
  }
}
