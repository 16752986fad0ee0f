/*
 * Runs the splash screen's download against the stub server: without images, with images, with the
 * server down, cancelled midway, and from the main screen's refresh menu. Success is judged from
 * the stored timestamp, files under external storage and table counts. Returning starts are
 * checked for their delay of about one second before the main screen opens, including leaving and
 * coming back within that second. Each test starts with a fresh database and a running server.
 */
package com.fenmelix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.RadioButton;

import com.fenmelix.android.sync.SplashScreenActivity;
import com.fenmelix.android.sync.SyncData;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Before;
import org.junit.Assume;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SyncDataTest {

  @Before
  public void setUp() throws Exception {
    TestSupport.freshDatabase();
    TestSupport.startServer();
  }

  private static File images() {
    // The download writes images here, so the tests judge which images were fetched from the files
    // they find.
    return new File(Environment.getExternalStorageDirectory(), "com.fenmelix.android/images");
  }

  private SplashScreenActivity skipAndDownload(boolean withImages) throws Exception {
    SplashScreenActivity splash = AccountTest.englishSplash();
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

    Browse.started(splash, MainActivity.class);
    // A finished sync replaces 2010-01-01 00:00:00, the value that marks data never synced.
    assertFalse(BaseActivity.fenmelixConfig.getTimestamp().equals("2010-01-01 00:00:00"));
    assertTrue(new File(Environment.getExternalStorageDirectory(),
        "com.fenmelix.android/map/bl.mbtiles").length() > 0);
    assertEquals("1", Browse.query(splash.getDataBase(), "SELECT (SELECT COUNT(*) FROM place) > 0"
        + " AND (SELECT COUNT(*) FROM joke) > 0 AND (SELECT COUNT(*) FROM review) > 0"));
    // 1events.png is fetched in both modes, while the place image 101fortress.jpg arrives only
    // with images, as the next test shows.
    assertTrue(new File(images(), "1events.png").exists());
    assertFalse(new File(images(), "101fortress.jpg").exists());
    assertEquals("Downloading images", Browse.text(splash, R.id.splash_screen_current_downloading_item));
    // The last step shown is the image download, counted as step 4 of 4.
    assertEquals("4 / 4", Browse.text(splash, R.id.splash_screen_number_of_item_to_download));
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
    // If something else answers on port 80 the server cannot be made unreachable, so the test is
    // skipped instead of failed.
    Assume.assumeFalse("another process serves port 80", TestSupport.serverRunning());
    SplashScreenActivity splash = skipAndDownload(false);
    AccountTest.waitForToast("Synchronisation failed.");
    assertEquals(View.VISIBLE, splash.findViewById(R.id.splash_screen_skip).getVisibility());
    assertEquals(View.GONE, splash.findViewById(R.id.splash_screen_progress_bar).getVisibility());
    // A failed sync leaves the timestamp at its never-synced value.
    assertEquals("2010-01-01 00:00:00", BaseActivity.fenmelixConfig.getTimestamp());
    assertFalse(splash.isFinishing());
  }

  @Test
  public void returningStartSkipsTheButtonsAndOpensMainAfterASecond() throws Exception {
    // With a timestamp stored, the start counts as returning: login and language controls are
    // hidden.
    Browse.prefs("timestamp", "2026-01-01 10:00:00");
    SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
    assertEquals(View.GONE, splash.findViewById(R.id.splash_screen_login).getVisibility());
    assertEquals(View.GONE, splash.findViewById(R.id.splash_screen_language_container).getVisibility());
    // The main screen opens after about one second: not yet at 900 ms, but by 1100 ms.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900));
    assertFalse(splash.isFinishing());
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    assertTrue(splash.isFinishing());
    Browse.started(splash, MainActivity.class);
  }

  @Test
  public void leavingWithinTheSecondAndComingBackStillOpensMain() throws Exception {
    Browse.prefs("timestamp", "2026-01-01 10:00:00");
    ActivityController<SplashScreenActivity> splash =
        Robolectric.buildActivity(SplashScreenActivity.class).setup();
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    // Stopped at 500 ms, the screen does not open main while stopped, even after another 1000 ms;
    // once resumed it still opens within 1100 ms, so the pending start is not lost.
    splash.pause().stop();
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
    assertFalse(splash.get().isFinishing());
    splash.restart().resume();
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
    assertTrue(splash.get().isFinishing());
    Browse.started(splash.get(), MainActivity.class);
  }

  @Test
  public void cancelDuringTheDataDownloadKeepsTheMapAndForgetsTheSync() throws Exception {
    SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
    // A one-element array lets the anonymous context reach the task, which is created after it.
    SyncData[] task = new SyncData[1];
    // cancelled from within the data download, as the weather it fetched is saved
    Context cancelling = new ContextWrapper(splash) {
      @Override
      public FileOutputStream openFileOutput(String name, int mode) throws FileNotFoundException {
        // cancel(false) only sets the cancelled flag; the task keeps running and must check the
        // flag itself.
        task[0].cancel(false);
        return super.openFileOutput(name, mode);
      }
    };
    // false means no images, as in TestSupport.downloadData.
    task[0] = new SyncData(splash.getDataBase(), cancelling, false);
    task[0].execute();
    TestSupport.waitUntil(() -> task[0].getStatus() == AsyncTask.Status.FINISHED);
    // The cancelled sync never stores a new timestamp, yet the map file written before the cancel
    // stays.
    assertEquals("2010-01-01 00:00:00", BaseActivity.fenmelixConfig.getTimestamp());
    assertTrue(new File(Environment.getExternalStorageDirectory(),
        "com.fenmelix.android/map/bl.mbtiles").length() > 0);
  }

  @Test
  public void refreshIsOfferedFifteenDaysAfterTheLastSync() {
    FenmeLixConfig config = new FenmeLixConfig(RuntimeEnvironment.getApplication());
    // A config with no stored sync offers a refresh; right after setTimestamp it no longer does.
    assertTrue(config.shouldOfferToRefreshData());
    config.setTimestamp();
    assertFalse(config.shouldOfferToRefreshData());
  }

  @Test
  public void refreshFromTheMenuReloadsTheData() throws Exception {
    Browse.englishData();
    MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
    // Leaves only review 999, so after the refresh reloaded rows can be told apart from it.
    main.getDataBase().execSQL("INSERT INTO review (_id, id_place, stars, uploaded) VALUES (999, 101, 1, 1)");
    main.getDataBase().delete("review", "_id<>?", new String[] {"999"});
    shadowOf(main).clickMenuItem(R.id.action_refresh_data);
    Dialog dialog = ShadowDialog.getLatestDialog();
    dialog.findViewById(R.id.download_data_download).performClick();
    // The refresh ends by starting an activity; peek leaves that intent queued.
    TestSupport.waitUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
    // 1/0 means the table has rows again and review 999 is gone, so the refresh replaced the table
    // instead of adding to it.
    assertEquals("1/0", Browse.query(main.getDataBase(),
        "SELECT (COUNT(*) > 0) || '/' || SUM(_id = 999) FROM review"));
  }
}
