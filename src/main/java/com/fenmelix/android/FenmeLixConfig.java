/*
 * Wraps the app's default SharedPreferences to store the language, the user id and name, the last
 * data and weather sync times, and a one-way flag for deleting images. Most getters read the
 * stored value on each call, so instances created by different screens agree. Every setter writes
 * with commit, which blocks until the value is saved. The should methods compare stored times with
 * now to decide whether a weather sync or a full data refresh is due.
 */
package com.fenmelix.android;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class FenmeLixConfig {

  private Context context;
  private String town;
  private String language;
  private String timestamp;
  private String userId;

  private SharedPreferences prefs;

  public FenmeLixConfig(Context context) {
    this.context = context;
    this.town = "1";
    this.language = "1";
    this.timestamp = "2010-01-01 00:00:00";

    prefs = PreferenceManager.getDefaultSharedPreferences(context);
  }

  public Context getContext() {
    return context;
  }

  public String getTown() {
    return town;
  }

  public String getLanguage() {
    language = prefs.getString("language", "1");
    return language;
  }

  public void setLanguage(String language) {
    SharedPreferences.Editor editor = prefs.edit();
    editor.putString("language", language);
    editor.commit();
    this.language = language;
  }

  public String getTimestamp() {
    return prefs.getString("timestamp", "2010-01-01 00:00:00");
  }

  @SuppressLint("SimpleDateFormat")
  public void setTimestamp() {
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    Calendar cal = Calendar.getInstance();
    cal.setTime(new Date());
    // give it little time step back
    cal.add(Calendar.HOUR, -7);
    timestamp = sdf.format(cal.getTime());
    SharedPreferences.Editor editor = prefs.edit();
    editor.putString("timestamp", timestamp);
    editor.commit();
  }

  /**
   * Writes the same default that getTimestamp returns when nothing is stored, so
   * shouldOfferToRefreshData returns true afterwards.
   */
  public void resetTimestamp() {
    SharedPreferences.Editor editor = prefs.edit();
    editor.putString("timestamp", "2010-01-01 00:00:00");
    editor.commit();
  }

  public String getUserId() {
    this.userId = prefs.getString("userId", "0");
    return userId;
  }

  public void setUserId(String userId) {
    SharedPreferences.Editor editor = prefs.edit();
    editor.putString("userId", userId);
    editor.commit();
    this.userId = userId;
  }

  public void setLastWeatherSync() {
    DateFormat dateFormat = DateFormat.getInstance();
    SharedPreferences.Editor editor = prefs.edit();
    editor.putString("refresh_weather", dateFormat.format(new Date()));
    editor.commit();
  }

  public String getLastWeatherSync() {
    return prefs.getString("refresh_weather", "");
  }

  /**
   * True once 15 minutes have passed since the stored sync: after a sync at 10:00 it is false
   * until just after 10:15. Parsing uses DateFormat.getInstance, the same format
   * setLastWeatherSync writes, and a parse failure leaves the result true.
   */
  public boolean shouldSyncWeather() {
    DateFormat df = DateFormat.getInstance();
    boolean result = true;
    try {
      Date lastWeatherSync = df.parse(getLastWeatherSync());

      Calendar cal = Calendar.getInstance();
      cal.setTime(lastWeatherSync);
      cal.add(Calendar.MINUTE, 15);
      Date timeToRefresh = cal.getTime();

      result = timeToRefresh.before(new Date());

    } catch (ParseException e) {
      // do nothing, return true
    }
    return result;
  }

  public boolean shouldOfferToRefreshData() {
    DateFormat df = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
    // Dashes become slashes before parsing with the format setTimestamp writes. If parsing fails,
    // the result stays false.
    String lastDbSync = getTimestamp().replace("-", "/");
    boolean result = false;

    try {
      Date date = df.parse(lastDbSync);

      Calendar cal = Calendar.getInstance();
      cal.setTime(date);
      // 360 hours is 15 days, so a sync stored at noon on day 1 offers a refresh only after noon
      // on day 16.
      cal.add(Calendar.HOUR, 360);
      Date timeToRefresh = cal.getTime();

      result = timeToRefresh.before(new Date());

    } catch (ParseException e) {
      e.printStackTrace();
    }

    return result;
  }

  public void setUsername(String username) {
    SharedPreferences.Editor editor = prefs.edit();
    editor.putString("username", username);
    editor.commit();
  }

  public String getUsername() {
    return prefs.getString("username", "");
  }

  public boolean shouldDeleteImages() {
    return prefs.getBoolean("delete_images", true);
  }

  /**
   * This only ever writes false, so once it has been called shouldDeleteImages stays false until
   * the preference is cleared.
   */
  public void setDeleteImages() {
    SharedPreferences.Editor editor = prefs.edit();
    editor.putBoolean("delete_images", false);
    editor.commit();

  }

}
