/*
 * Checks weather on the main tile and on the weather screen against the stub server. The tile test
 * saves a weather object and a sync time, so the tile shows cached values without fetching. It
 * then removes refresh_weather to force a fetch and expects the tile and the saved copy to match
 * what WeatherController returns. The screen test refreshes to fill today and six following days,
 * then drops the network and expects the offline dialog.
 */
package com.fenmelix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenmelix.android.controllers.WeatherController;
import com.fenmelix.android.models.weather.Weather;
import com.google.gson.Gson;

import java.util.Calendar;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class WeatherTest {

  private final Application app = RuntimeEnvironment.getApplication();

  @Before
  public void setUp() throws Exception {
    TestSupport.freshDatabase();
    TestSupport.startServer();
    // Language "2" is English, as SplashScreenTest shows, so the dates below are compared in
    // English.
    PreferenceManager.getDefaultSharedPreferences(app).edit().putString("language", "2").commit();
  }

  private static String text(android.app.Activity activity, int id) {
    return ((TextView) activity.findViewById(id)).getText().toString();
  }

  @Test
  public void mainTileShowsCachedWeatherAndFetchesFreshWhenDue() throws Exception {
    // A minimal observation of -4 with the snow icon, saved through Weather.save where the app's
    // cache reads it.
    new Gson().fromJson("{\"current_observation\":{\"temp_c\":\"-4\",\"icon\":\"snow\"}}", Weather.class)
        .save(app);
    // Marks the weather as just synced, so the first main screen uses the cache instead of
    // fetching.
    new FenmeLixConfig(app).setLastWeatherSync();
    MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
    // An already-true condition still runs one 50 ms looper pass, letting queued work fill the
    // tile.
    TestSupport.waitUntil(() -> true);
    assertEquals("-4\u00b0", text(main, R.id.text_weather_temperature));
    // getCreatedFromResId shows which drawable resource the icon was set from.
    assertEquals(R.drawable.snow, shadowOf(((ImageView) main.findViewById(R.id.image_weather_icon))
        .getDrawable()).getCreatedFromResId());

    // Without this preference the weather counts as due, so the next main screen fetches.
    PreferenceManager.getDefaultSharedPreferences(app).edit().remove("refresh_weather").commit();
    // Fetched directly from the stub server to know what the tile should show.
    String fresh = WeatherController.getWeather("2").getCurrent_observation().getTemp_c() + "\u00b0";
    MainActivity later = Robolectric.buildActivity(MainActivity.class).setup().get();
    TestSupport.waitUntil(() -> fresh.equals(text(later, R.id.text_weather_temperature)));
    // The fetch was also saved, replacing the -4 cache.
    assertEquals(fresh.replace("\u00b0", ""),
        Weather.load(app).getCurrent_observation().getTemp_c());
  }

  @Test
  public void weatherScreenRefreshShowsTodayAndSixDaysOrSaysItIsOffline() throws Exception {
    WeatherActivity weather = Robolectric.buildActivity(WeatherActivity.class).setup().get();
    // Empty before the first refresh on a fresh start.
    assertEquals("", text(weather, R.id.text_current_temperature));
    weather.findViewById(R.id.image_weather_refresh).performClick();
    TestSupport.waitUntil(() -> text(weather, R.id.text_current_temperature).endsWith("\u00b0C"));

    Calendar day = Calendar.getInstance();
    // Expected form: day of month, a dot and space, short English month, space, year and a final
    // dot.
    assertEquals(day.get(Calendar.DAY_OF_MONTH) + ". "
        + day.getDisplayName(Calendar.MONTH, Calendar.SHORT, Locale.ENGLISH) + " " + day.get(Calendar.YEAR) + ".",
        text(weather, R.id.text_current_date));
    // The sixth following day shows short weekday, a line break, then day/month with the month
    // counted from 1, since Calendar.MONTH starts at 0.
    day.add(Calendar.DAY_OF_MONTH, 6);
    assertEquals(day.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, Locale.ENGLISH) + "\n"
        + day.get(Calendar.DAY_OF_MONTH) + "/" + (day.get(Calendar.MONTH) + 1),
        text(weather, R.id.text_day_6_date));
    assertTrue(text(weather, R.id.text_day_6_high_temperature).endsWith("\u00b0"));
    assertTrue(weather.findViewById(R.id.image_weather_refresh).isEnabled());

    // A null active network makes the app treat the device as offline.
    shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE))
        .setActiveNetworkInfo(null);
    weather.findViewById(R.id.image_weather_refresh).performClick();
    Dialog dialog = ShadowDialog.getLatestDialog();
    assertEquals("No internet connection.",
        ((TextView) dialog.findViewById(R.id.generic_dialog_title)).getText().toString());
    // The button stays enabled after the offline attempt, so a refresh can be tried again.
    assertTrue(weather.findViewById(R.id.image_weather_refresh).isEnabled());
  }
}
