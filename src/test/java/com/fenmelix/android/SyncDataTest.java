package com.fenmelix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.fenmelix.android.sync.SplashScreenActivity;

import java.io.File;
import java.time.Duration;

import org.junit.Before;
import org.junit.Assume;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SyncDataTest {

  @Before
  public void setUp() throws Exception {
    TestSupport.freshDatabase();
    TestSupport.startServer();
  }

  private static File images() {
    return new File(Environment.getExternalStorageDirectory(), "com.fenmelix.android/images");
  }

  private SplashScreenActivity skipAndDownload(boolean withImages) throws Exception {
    SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
    ((RadioButton) splash.findViewById(R.id.splash_screen_language_radio_english)).performClick();
    splash.findViewById(R.id.splash_screen_skip).performClick();
    Dialog dialog = ShadowDialog.getLatestDialog();
    RadioButton noImages = dialog.findViewById(R.id.download_data_no_images);
    RadioButton allImages = dialog.findViewById(R.id.download_data_with_images);
    assertEquals("Only map and data", noImages.getText().toString());
    assertTrue(allImages.getText().toString().startsWith("With all images"));
    (withImages ? allImages : noImages).performClick();
    dialog.findViewById(R.id.download_data_download).performClick();
    return splash;
  }

  @Test
  public void firstRunDownloadsDataWithoutPlaceImages() throws Exception {
    SplashScreenActivity splash = skipAndDownload(false);
    TestSupport.waitUntil(splash::isFinishing);

    Intent next = shadowOf(splash).getNextStartedActivity();
    assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    assertFalse(BaseActivity.fenmelixConfig.getTimestamp().equals("2010-01-01 00:00:00"));
    assertTrue(new File(Environment.getExternalStorageDirectory(),
        "com.fenmelix.android/map/bl.mbtiles").length() > 0);
    android.database.Cursor c = splash.getDataBase().rawQuery(
        "SELECT (SELECT COUNT(*) FROM place), (SELECT COUNT(*) FROM joke), (SELECT COUNT(*) FROM review)", null);
    c.moveToFirst();
    assertTrue(c.getInt(0) > 0 && c.getInt(1) > 0 && c.getInt(2) > 0);
    c.close();
    assertTrue(new File(images(), "1events.png").exists());
    assertFalse(new File(images(), "101fortress.jpg").exists());
    assertEquals("Downloading images", text(splash, R.id.splash_screen_current_downloading_item));
    assertEquals("4 / 4", text(splash, R.id.splash_screen_number_of_item_to_download));
  }

  @Test
  public void downloadWithImagesAlsoFetchesPlaceAndNewsImages() throws Exception {
    SplashScreenActivity splash = skipAndDownload(true);
    TestSupport.waitUntil(splash::isFinishing);
    assertTrue(new File(images(), "1events.png").exists());
    assertTrue(new File(images(), "101fortress.jpg").exists());
    assertTrue(new File(images(), "taxi_stand.png").exists());
    assertTrue(new File(images(), "1festival.jpg").exists());
  }

  @Test
  public void downloadWithServerDownFailsAndShowsTheButtonsAgain() throws Exception {
    TestSupport.stopServer();
    Assume.assumeFalse("another process serves port 80", TestSupport.serverRunning());
    SplashScreenActivity splash = skipAndDownload(false);
    TestSupport.waitUntil(() -> "Synchronisation failed.".equals(ShadowToast.getTextOfLatestToast()));
    assertEquals(View.VISIBLE, splash.findViewById(R.id.splash_screen_skip).getVisibility());
    assertEquals(View.GONE, splash.findViewById(R.id.splash_screen_progress_bar).getVisibility());
    assertEquals("2010-01-01 00:00:00", BaseActivity.fenmelixConfig.getTimestamp());
    assertFalse(splash.isFinishing());
  }

  @Test
  public void returningStartSkipsTheButtonsAndOpensMainAfterASecond() throws Exception {
    PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
        .putString("timestamp", "2026-01-01 10:00:00").commit();
    SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
    assertEquals(View.GONE, splash.findViewById(R.id.splash_screen_login).getVisibility());
    assertEquals(View.GONE, splash.findViewById(R.id.splash_screen_language_container).getVisibility());
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900));
    assertFalse(splash.isFinishing());
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    assertTrue(splash.isFinishing());
    assertEquals(MainActivity.class.getName(),
        shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
  }

  @Test
  public void refreshFromTheMenuReloadsTheData() throws Exception {
    TestSupport.downloadData(false);
    MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
    main.getDataBase().execSQL("INSERT INTO review (_id, id_place, stars, uploaded) VALUES (999, 101, 1, 1)");
    main.getDataBase().delete("review", "_id<>?", new String[] {"999"});
    shadowOf(main).clickMenuItem(R.id.action_refresh_data);
    Dialog dialog = ShadowDialog.getLatestDialog();
    dialog.findViewById(R.id.download_data_download).performClick();
    TestSupport.waitUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
    android.database.Cursor c = main.getDataBase().rawQuery(
        "SELECT COUNT(*), SUM(_id = 999) FROM review", null);
    c.moveToFirst();
    assertTrue(c.getInt(0) > 0);
    assertEquals(0, c.getInt(1));
    c.close();
  }

  private static String text(android.app.Activity activity, int id) {
    return ((TextView) activity.findViewById(id)).getText().toString();
  }
}
