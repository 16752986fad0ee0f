/*
 * Common base for the app's screens. onCreate sets static shared state (package name, images
 * folder on external storage, config, typefaces) and opens the local SQLite database, throwing if
 * it cannot. onStart reloads the language preference into AllStrings. When a subclass has assigned
 * advertPager in its own onCreate, onStart also starts a one-second timer that rotates the advert
 * pages, and onStop cancels it. The options menu offers refresh, login or logout, settings and
 * help, with titles taken from AllStrings on each prepare, and subclasses reach the database
 * through getDataBase.
 */
package com.fenmelix.android;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.fenmelix.android.mysqlite.DataBaseHelper;
import com.fenmelix.android.strings.AllStrings;
import com.fenmelix.android.sync.SplashScreenActivity;
import com.fenmelix.android.util.UtilityDialogs;
import com.fenmelix.android.views.AdvertPager;
import com.google.analytics.tracking.android.EasyTracker;

import java.io.File;

public class BaseActivity extends FragmentActivity {

  /**
   * Built in onCreate with this activity; used for the language-change prompt, the data refresh
   * prompt and login.
   */
  public UtilityDialogs utilityDialogs;

  protected SQLiteDatabase dataBase;
  protected DataBaseHelper dataBaseHelper;

  // Timer part
  protected Handler handler;
  /**
   * Per-second tick that counts down advertPager's position timer; it is created in onStart only
   * when advertPager is set.
   */
  protected Runnable runnable;

  protected AdvertPager advertPager;
  /**
   * This field and the static fields below are reassigned by each BaseActivity's onCreate and read
   * elsewhere without an instance, as AdvertFragment does with imagesFolder.
   */
  public static FenmeLixConfig fenmelixConfig;

  public static File imagesFolder;

  public static String PACKAGE_NAME;

  public static Typeface robotoBlack;
  public static Typeface robotoBlackItalic;
  public static Typeface robotoLight;
  public static Typeface robotoLightItalic;
  public static Typeface robotoMedium;
  public static Typeface robotoThin;
  public static Typeface robotoItalic;
  public static Typeface robotoRegular;
  public static Typeface robotoThinItalic;

  // THIS IS FOR PREFERENCES
  protected String languageId;

  @SuppressWarnings("deprecation")
  @SuppressLint("NewApi")
  @TargetApi(Build.VERSION_CODES.HONEYCOMB)
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    PACKAGE_NAME = this.getApplicationContext().getPackageName();

    File sdCard = Environment.getExternalStorageDirectory();
    File fenmelixFolder = new File(sdCard, MainActivity.PACKAGE_NAME);
    imagesFolder = new File(fenmelixFolder, "images");

    fenmelixConfig = new FenmeLixConfig(getApplicationContext());
    dataBaseHelper = new DataBaseHelper(getApplicationContext());

    // No screen works without the database, so a failure here stops the start.
    try {
      dataBaseHelper.createDataBase();
      dataBase = dataBaseHelper.openDataBase();
    } catch (Exception e) {
      Log.d("openDataBase()  jordan sd", "the database could not be opened", e);
      throw new RuntimeException(e);
    }
    initTypefaces();
    // The Up arrow is shown on API 11 and above for every screen except the main and splash ones.
    // A press arrives in onMenuItemSelected as android.R.id.home and finishes the activity.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && !(this instanceof MainActivity) && !(this instanceof SplashScreenActivity)) {

      getActionBar().setDisplayHomeAsUpEnabled(true);
    }

    utilityDialogs = new UtilityDialogs(this, null, null);

  }

  @Override
  protected void onStart() {
    super.onStart();
    if (advertPager != null) {
      doAHandlerInit();
    }
    // languageId is null until the first getPrefs call. The prompt can therefore appear only on a
    // later start, once the stored language differs from the one read before, for example "1" then
    // "2".
    String oldLanguageId = languageId;
    getPrefs();
    if (oldLanguageId != null && !languageId.equals(oldLanguageId)) {
      utilityDialogs.skip(AllStrings.getString("language_changed"), AllStrings.getString("yes"), AllStrings.getString("no"));
    }
    EasyTracker.getInstance().activityStart(this);
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {

    // The splash screen still inflates the menu but returns false, so no menu is shown there.
    if (!(this instanceof SplashScreenActivity)) {
      getMenuInflater().inflate(R.menu.main, menu);
      return true;
    } else {
      getMenuInflater().inflate(R.menu.main, menu);
      return false;
    }

  }

  @Override
  public boolean onPrepareOptionsMenu(Menu menu) {

    // Titles are set by index 0 to 3. They land on the right items only while the menu resource
    // lists refresh, login/logout, settings and help in that order.
    menu.getItem(0).setTitle(AllStrings.getString("refresh"));
    // A user id of "0" means nobody is logged in; logInOrOut writes "0" on logout.
    if (fenmelixConfig.getUserId().equals("0")) {
      menu.getItem(1).setTitle(AllStrings.getString("login"));
    } else {
      menu.getItem(1).setTitle(AllStrings.getString("logout"));
    }
    menu.getItem(2).setTitle(AllStrings.getString("action_settings"));
    menu.getItem(3).setTitle(AllStrings.getString("help"));
    return super.onPrepareOptionsMenu(menu);
  }

  @Override
  public boolean onMenuItemSelected(int featureId, MenuItem item) {
    // Unmatched items fall through to the framework's onOptionsItemSelected, and its result is
    // returned instead of true.
    boolean handled = true;
    if (item.getItemId() == R.id.action_settings) {
      Intent intent = new Intent(this, MyPreferencesActivity.class);
      startActivity(intent);
    } else if (item.getItemId() == R.id.action_refresh_data) {
      utilityDialogs.skip(AllStrings.getString("download_data_text"), AllStrings.getString("download_data"), null);
    } else if (item.getItemId() == R.id.action_loginout) {
      logInOrOut();
    } else if (item.getItemId() == R.id.action_help) {
      Intent intent = new Intent(this, HelpActivity.class);
      startActivity(intent);
    } else if (item.getItemId() == android.R.id.home) {
      finish();
    } else
      handled = super.onOptionsItemSelected(item);

    return handled;
  }

  /**
   * When logged out, opens the login dialog. When logged in, clears the stored id and username and
   * confirms with a toast.
   */
  private void logInOrOut() {
    if (fenmelixConfig.getUserId().equals("0")) {
      utilityDialogs.login();
    } else {
      fenmelixConfig.setUserId("0");
      fenmelixConfig.setUsername("");
      makeToast(AllStrings.getString("successful_logout"));
    }
  }

  @Override
  protected void onStop() {
    super.onStop();
    if (advertPager != null) {
      handler.removeCallbacks(runnable);
      // Resetting the countdown to its full value makes a restarted screen wait the whole interval
      // before the next page change.
      advertPager.setPositionChangesIn(advertPager.getChangePositionTimer());
    }

    EasyTracker.getInstance().activityStop(this);
  }

  @Override
  protected void onDestroy() {
    // The helper is closed before the database handle that was obtained from it.
    super.onDestroy();
    if (dataBaseHelper != null) {
      dataBaseHelper.close();
    }
    if (dataBase != null) {
      dataBase.close();
    }
  }

  public void makeToast(String toastMessage) {
    Toast.makeText(getBaseContext(), toastMessage, Toast.LENGTH_SHORT).show();
  }

  public void changePage(int pageNum) {
    advertPager.setCurrentItem(pageNum);

  }

  /**
   * Each tick runs on the main thread one second after the previous one, and handler.post only
   * queues the first tick, so it runs after the calling onStart returns. With a timer of 3, the
   * first three ticks count 3 down to 0, and the fourth resets it to 3 and advances, so a page
   * changes every timer + 1 seconds. From the last of 4 pages (index 3) the pager wraps to index
   * 0.
   */
  private void doAHandlerInit() {
    handler = new Handler();
    runnable = new Runnable() {
      @Override
      public void run() {
        if (advertPager.getPositionChangesIn() != 0) {
          advertPager.setPositionChangesIn(advertPager.getPositionChangesIn() - 1);
        } else {
          advertPager.setPositionChangesIn(advertPager.getChangePositionTimer());
          if ((advertPager.getCurrentItem() + 1) != advertPager.getAdapter().getCount()) {
            changePage(advertPager.getCurrentItem() + 1);
          } else {
            changePage(0);
          }
        }
        handler.postDelayed(this, 1000);
      }
    };
    handler.post(runnable);
  }

  /**
   * Loads the nine Roboto faces from the app's assets into static fields; this runs again in every
   * BaseActivity's onCreate.
   */
  private void initTypefaces() {
    robotoBlack = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Black.ttf");
    robotoBlackItalic = Typeface.createFromAsset(getAssets(), "fonts/Roboto-BlackItalic.ttf");
    robotoLight = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light.ttf");
    robotoLightItalic = Typeface.createFromAsset(getAssets(), "fonts/Roboto-LightItalic.ttf");
    robotoMedium = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Medium.ttf");
    robotoThin = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Thin.ttf");
    robotoItalic = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Italic.ttf");
    robotoRegular = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Regular.ttf");
    robotoThinItalic = Typeface.createFromAsset(getAssets(), "fonts/Roboto-ThinItalic.ttf");
  }

  // ****************************PREFERENCES*****************************************

  private void getPrefs() {
    // Reads the same "language" key FenmeLixConfig writes. It then passes the value to AllStrings
    // so later lookups use that language.
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
    languageId = prefs.getString("language", "1");
    AllStrings.setLanguageId(languageId);
  }

  /**
   * Subclasses pass this to the controllers' fetch methods. A failed open throws in onCreate, so
   * after onCreate it is not null.
   */
  public SQLiteDatabase getDataBase() {
    return dataBase;
  }

}
