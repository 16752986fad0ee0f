/*
 * Drives the login, registration, offline and logout flows of the splash and main screens under
 * Robolectric, against a local stub server that is started once for the class. Each test plants
 * accounts in the shadow AccountManager, switches the splash screen to English and clicks login.
 * The chooser that opens triggers a look-up on the server, and that look-up finishes
 * asynchronously. Results are read from toasts, dialogs, the shared BaseActivity.fenmelixConfig
 * and the database, so tests wait on a toast's text before they assert anything that depends on
 * the look-up.
 */
package com.fenmelix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.fenmelix.android.sync.SplashScreenActivity;

import de.passsy.holocircularprogressbar.HoloCircularProgressBar;

import java.net.URL;
import java.util.Scanner;

import org.junit.Assume;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {

  /**
   * The server is started once per class. The test that stops it restarts it in its finally block,
   * so the tests that follow still find it running.
   */
  @BeforeClass
  public static void server() throws Exception {
    TestSupport.startServer();
  }

  @Before
  public void setUp() {
    // Every test starts from an empty database, so place flags and user ids from an earlier test
    // cannot leak into the next one.
    TestSupport.freshDatabase();
  }

  static void addAccount(String name, String type) {
    // Accounts added to the shadow account manager are what the login chooser reads. Only some
    // account types reach the chooser: the first test adds two accounts and expects one entry.
    shadowOf(AccountManager.get(RuntimeEnvironment.getApplication()))
        .addAccount(new Account(name, type));
  }

  /** Picks the account at position in the chooser that login() shows. */
  static void choose(int position) {
    // The chooser is the latest alert dialog, and the position counts within its filtered list, so
    // 0 is the first account it offers.
    AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
    shadowOf(chooser).clickOnItem(position);
  }

  static void waitForToast(String text) throws Exception {
    // Polls until the latest toast has exactly this text. The look-up and registration run
    // asynchronously, so asserting right after a click would race them.
    TestSupport.waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
  }

  /** The splash screen, switched to English. */
  static SplashScreenActivity englishSplash() {
    // setup() runs create, start and resume. The English radio button is clicked before any test
    // input, so every expected string is the English one.
    SplashScreenActivity splash =
        Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
    ((RadioButton) splash.findViewById(R.id.splash_screen_language_radio_english)).performClick();
    return splash;
  }

  @Test
  public void loginWelcomesRegisteredUserAndFetchesHerPlaces() throws Exception {
    // Only the com.google account may appear in the chooser; the count of 1 checks that filter.
    addAccount("ana@example.com", "com.google");
    addAccount("Ana's phone", "com.example.sync");
    SplashScreenActivity splash = englishSplash();
    splash.findViewById(R.id.splash_screen_login).performClick();

    ListView emails = ShadowAlertDialog.getLatestAlertDialog().getListView();
    assertEquals(1, emails.getCount());
    assertEquals("ana@example.com", emails.getItemAtPosition(0));
    choose(0);
    // The spinner is taken right after the choice, while the loading dialog is still the latest
    // dialog; once the welcome arrives, the download dialog becomes the latest.
    HoloCircularProgressBar spinner = ShadowDialog.getLatestDialog().findViewById(R.id.loading_bar);
    waitForToast("Welcome back ana");
    Browse.spinnerStops(spinner);

    // The user id and username come from the stub server's record for this email.
    assertEquals("7", BaseActivity.fenmelixConfig.getUserId());
    assertEquals("ana", BaseActivity.fenmelixConfig.getUsername());
    // The ordered inner query makes group_concat deterministic; each pair is a place id and its
    // was flag, so 101:1 means place 101 stored with was 1.
    assertEquals("101:1,109:1,114:0,119:0", Browse.query(splash.getDataBase(),
        "SELECT group_concat(id_place || ':' || was) FROM"
            + " (SELECT id_place, was FROM was_there ORDER BY id_place)"));
    // then the splash screen offers the data download
    assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.download_data_dialog) != null);
  }

  @Test
  public void unknownEmailRegistersAfterTakenNameIsRefused() throws Exception {
    // The nanoTime suffix keeps the email unknown to the server on every run, so the look-up finds
    // no user and leads to registration.
    String email = "new" + System.nanoTime() + "@example.com";
    addAccount(email, "com.google");
    englishSplash().findViewById(R.id.splash_screen_login).performClick();
    choose(0);
    // The register dialog appears only after the asynchronous look-up finds no user, so the test
    // waits for it instead of asserting at once.
    TestSupport.waitUntil(() -> ShadowDialog.getLatestDialog() != null
        && ShadowDialog.getLatestDialog().findViewById(R.id.register_dialog) != null);

    Dialog dialog = ShadowDialog.getLatestDialog();
    EditText name = dialog.findViewById(R.id.register_dialog_edit_text);
    TextView register = dialog.findViewById(R.id.register_dialog_register);
    assertEquals("Register", register.getText().toString());
    // The register button is clickable only while the name field holds text. Setting and clearing
    // the text checks both directions.
    assertFalse(register.isClickable());
    name.setText("marko");
    assertTrue(register.isClickable());
    name.setText("");
    assertFalse(register.isClickable());

    // This name already exists on the stub server, so registration is refused with the toast
    // below.
    name.setText("marko");
    register.performClick();
    waitForToast("The username already exists, please choose another username.");
    // The id stays "0", the value these tests treat as logged out.
    assertEquals("0", BaseActivity.fenmelixConfig.getUserId());
    Dialog again = ShadowDialog.getLatestDialog();
    // A refusal shows a new register dialog rather than reusing the first one.
    assertNotSame(dialog, again);
    assertTrue(again.isShowing());

    // A unique name lets registration succeed on every run.
    String username = "user" + System.nanoTime();
    ((EditText) again.findViewById(R.id.register_dialog_edit_text)).setText(username);
    again.findViewById(R.id.register_dialog_register).performClick();
    waitForToast("You successfully registered.");
    String id = BaseActivity.fenmelixConfig.getUserId();
    assertEquals(username, BaseActivity.fenmelixConfig.getUsername());
    // Reads the server's record for the email back as one JSON line, proving the id and name the
    // app stored match what the server saved.
    try (Scanner lookUp = new Scanner(
        new URL("https://api.service.example/user.php?email=" + email).openStream())) {
      assertEquals("{\"id\":\"" + id + "\",\"username\":\"" + username + "\"}",
          lookUp.nextLine());
    }
  }

  @Test
  public void failedLookUpKeepsTheLoginOpenAndOffersNoRegistration() throws Exception {
    // Stopping the server makes the look-up fail with a connection error while the shadow
    // connectivity still reports a network, which is a different path from the offline test below.
    TestSupport.stopServer();
    try {
      // If something else still answers the server's port, the test is skipped rather than failed.
      Assume.assumeFalse("another process serves port 80", TestSupport.serverRunning());
      addAccount("ana@example.com", "com.google");
      SplashScreenActivity splash = englishSplash();
      splash.findViewById(R.id.splash_screen_login).performClick();
      choose(0);
      waitForToast("No internet connection.");
      // The login button stays visible, so the user can try again.
      assertEquals(View.VISIBLE, splash.findViewById(R.id.splash_screen_login).getVisibility());
      assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.register_dialog) == null);
      assertEquals("0", BaseActivity.fenmelixConfig.getUserId());
    } finally {
      // Restarted in finally, so a failed assertion cannot leave the later tests without a server.
      TestSupport.startServer();
    }
  }

  @Test
  public void loginOfflineShowsNoInternetDialog() {
    addAccount("ana@example.com", "com.google");
    SplashScreenActivity splash = englishSplash();
    // A null active network makes the app's connectivity check fail before any chooser opens. The
    // dialog is then shown synchronously, so no wait is needed.
    shadowOf((ConnectivityManager) splash.getSystemService(Context.CONNECTIVITY_SERVICE))
        .setActiveNetworkInfo(null);
    splash.findViewById(R.id.splash_screen_login).performClick();

    assertEquals("No internet connection.", Browse.dialogText(R.id.generic_dialog_title));
    assertEquals("0", BaseActivity.fenmelixConfig.getUserId());
  }

  @Test
  public void logoutFromMenu() {
    // Preferences as a logged-in user would have them; language "2" is the value englishData also
    // uses for English.
    Browse.prefs("language", "2", "userId", "7", "username", "ana");
    MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
    shadowOf(main).clickMenuItem(R.id.action_loginout);

    assertEquals("0", BaseActivity.fenmelixConfig.getUserId());
    assertEquals("", BaseActivity.fenmelixConfig.getUsername());
    assertEquals("You successfully logged out.", ShadowToast.getTextOfLatestToast());
    // A fresh RoboMenu is built and prepared, because onPrepareOptionsMenu sets the login item's
    // title from the current login state.
    Menu menu = new RoboMenu(main);
    main.onCreateOptionsMenu(menu);
    main.onPrepareOptionsMenu(menu);
    assertEquals("Log in", menu.findItem(R.id.action_loginout).getTitle().toString());
  }
}
