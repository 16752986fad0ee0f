package com.fenmelix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.fenmelix.android.sync.SplashScreenActivity;

import java.io.File;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SyncDataTest {

  @BeforeClass
  public static void server() throws Exception {
    TestSupport.startServer();
  }

  @Before
  public void setUp() {
    TestSupport.freshDatabase();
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
  }
}
