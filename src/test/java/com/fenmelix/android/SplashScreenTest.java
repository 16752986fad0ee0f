/*
 * Starts the app the way the launcher would and checks the splash screen's language switch. Also
 * checks that a database path that cannot be opened makes the splash screen's creation throw. Each
 * test first deletes the database copy.
 */
package com.fenmelix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.RadioButton;
import android.widget.TextView;

import com.fenmelix.android.sync.SplashScreenActivity;

import java.io.File;

import org.robolectric.RuntimeEnvironment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenTest {

  @Before
  public void setUp() {
    TestSupport.freshDatabase();
  }

  @Test
  public void launcherShowsSplashAndSwitchesLanguage() throws Exception {
    Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
        .getLaunchIntentForPackage("com.fenmelix.android");
    // Resolving the class from the launch intent also checks which activity the manifest marks as
    // the launcher.
    Activity splash = Robolectric.buildActivity(
        Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch)
        .setup().get();

    TextView login = splash.findViewById(R.id.splash_screen_login);
    TextView skip = splash.findViewById(R.id.splash_screen_skip);
    RadioButton srpski = splash.findViewById(R.id.splash_screen_language_radio_srpski);
    RadioButton english = splash.findViewById(R.id.splash_screen_language_radio_english);
    // Serbian is selected before any language has been chosen.
    assertTrue(srpski.isChecked());
    assertEquals("Srpski", srpski.getText().toString());
    assertEquals("English", english.getText().toString());
    assertEquals("Prijavi se", login.getText().toString());
    assertEquals("Preskoči", skip.getText().toString());

    english.performClick();
    assertEquals("Log in", login.getText().toString());
    assertEquals("Skip", skip.getText().toString());
    // Choosing English stores language "2".
    assertEquals("2", BaseActivity.fenmelixConfig.getLanguage());
  }

  @Test
  public void aDatabaseThatCannotBeOpenedStopsTheStart() {
    File database = new File("/data/data/com.fenmelix.android/databases/v2/fenmelix.sqlite");
    // A directory at the database file's path means no database can be opened there; finally
    // removes it so later tests can copy the database again.
    database.mkdirs();
    try {
      assertThrows(RuntimeException.class,
          () -> Robolectric.buildActivity(SplashScreenActivity.class).create());
    } finally {
      database.delete();
    }
  }
}
