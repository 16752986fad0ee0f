/*
 * Drives the favourite heart and the logged-out login offers through real activities under
 * Robolectric, and reads the saved state straight from the database. choose opens the heart's
 * dialog, picks an entry and saves, then waits for the dialog to close, so the was_there queries
 * that follow see the saved row. The place screen is reopened after each choice because heart only
 * reports the icon a newly built screen draws from stored state.
 */
package com.fenmelix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class FavouritesTest {

  /**
   * Returns the drawable resource the heart view was given, so the test can compare it with the
   * three heart icons.
   */
  private static int heart(ViewSingleItemActivity place) {
    return Browse.resource(place.findViewById(R.id.view_single_item_favourite));
  }

  /** Taps the heart, picks the choice at position and saves. */
  static AlertDialog choose(ViewSingleItemActivity place, int position) throws Exception {
    // The click must come first: getLatestAlertDialog only sees the dialog this click created.
    place.findViewById(R.id.view_single_item_favourite).performClick();
    AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
    shadowOf(dialog).clickOnItem(position);
    dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    // Saving and closing may finish after the positive click returns, so this waits for the dialog
    // to go away before anything reads the database.
    TestSupport.waitUntil(() -> !dialog.isShowing());
    return dialog;
  }

  private static String wasThere(ViewSingleItemActivity place, String id) {
    // Each row for the place becomes "was/uploaded", for example "1/0". SQLite's group_concat over
    // no rows gives NULL, which is how a removed favourite shows up as null.
    return Browse.query(place.getDataBase(),
        "SELECT group_concat(was || '/' || uploaded) FROM was_there WHERE id_place = ?", id);
  }

  @Test
  public void heartSetsWillGoThenWasThereThenRemoves() throws Exception {
    // The nanoTime suffix gives a user id that differs on every run.
    Browse.englishData("userId", "900" + System.nanoTime(), "username", "tester");
    ViewSingleItemActivity place = Browse.place("102");
    assertEquals(R.drawable.heart_empty_about_town, heart(place));

    // The first dialog offers two entries, and choosing entry 0 stores one row with was 0 and
    // uploaded 0.
    AlertDialog dialog = choose(place, 0);
    assertEquals(2, dialog.getListView().getCount());
    assertEquals("I will go there...", dialog.getListView().getItemAtPosition(0));
    assertEquals("0/0", wasThere(place, "102"));
    // A new screen is built so the heart is drawn from what was just stored.
    place = Browse.place("102");
    assertEquals(R.drawable.heart_full_about_town, heart(place));

    // Once the place is a favourite, entry 0 becomes "Remove from favourites", and position 2
    // stores was as 1.
    dialog = choose(place, 2);
    assertEquals("Remove from favourites", dialog.getListView().getItemAtPosition(0));
    assertEquals("1/0", wasThere(place, "102"));
    place = Browse.place("102");
    assertEquals(R.drawable.heart_full_checked_about_town, heart(place));

    // Entry 0 now removes the place, so no row is left and the heart is empty again.
    choose(place, 0);
    assertNull(wasThere(place, "102"));
    assertEquals(R.drawable.heart_empty_about_town, heart(Browse.place("102")));
  }

  @Test
  public void loggedOutUserIsOfferedLoginForHeartAndRating() throws Exception {
    // englishData is called without a user id here, so both buttons meet a logged-out user and
    // show the generic dialog in place of their usual action.
    Browse.englishData();
    ViewSingleItemActivity place = Browse.place("109");
    place.findViewById(R.id.view_single_item_favourite).performClick();
    assertEquals("You should be logged in to add favourites.",
        Browse.dialogText(R.id.generic_dialog_title));
    place.findViewById(R.id.view_single_item_add_review_and_comment).performClick();
    assertEquals("You should be logged in to rate and comment.",
        Browse.dialogText(R.id.generic_dialog_title));
    // The rating click left this offer as the latest dialog, and its download button replaces it
    // with an AlertDialog.
    Dialog offer = ShadowDialog.getLatestDialog();
    offer.findViewById(R.id.generic_dialog_download).performClick();
    assertTrue(ShadowDialog.getLatestDialog() instanceof AlertDialog);
    assertFalse(offer.isShowing());
  }

  @Test
  public void favouritesOfferLoginThenListPlacesColouredByCategory() throws Exception {
    // The account exists before the data and the activity, so it can be picked when the login
    // offer is accepted.
    AccountTest.addAccount("ana@example.com", "com.google");
    Browse.englishData();

    FavouritesActivity favourites =
        Robolectric.buildActivity(FavouritesActivity.class).setup().get();
    assertEquals("You should be logged in to see favourites.",
        Browse.dialogText(R.id.generic_dialog_title));
    // Cancelling the offer finishes the favourites screen and does not leave it empty.
    ShadowDialog.getLatestDialog().findViewById(R.id.generic_dialog_cancel).performClick();
    assertTrue(favourites.isFinishing());

    // A second screen accepts the offer and logs in as account 0. The welcome toast shows the
    // login has finished before the list is read.
    favourites = Robolectric.buildActivity(FavouritesActivity.class).setup().get();
    ShadowDialog.getLatestDialog().findViewById(R.id.generic_dialog_download).performClick();
    AccountTest.choose(0);
    AccountTest.waitForToast("Welcome back ana");

    ListView list = favourites.findViewById(R.id.category_list);
    ListAdapter adapter = list.getAdapter();
    // Each row's title is mapped to its divider colour. Because maps are compared, row order does
    // not matter, and a repeated title would keep only its last colour.
    Map<String, Integer> colours = new HashMap<>();
    for (int i = 0; i < adapter.getCount(); i++) {
      View row = adapter.getView(i, null, list);
      colours.put(Browse.text(row, R.id.list_view_single_item_title),
          ((ColorDrawable) row.findViewById(R.id.list_view_single_item_divider).getBackground()).getColor());
    }
    Map<String, Integer> expected = new HashMap<>();
    // Each favourite takes the colour of its category, so four categories give four different
    // colours.
    expected.put("Old fortress", favourites.getResources().getColor(R.color.about_town_color));
    expected.put("The Mill restaurant", favourites.getResources().getColor(R.color.food_color));
    expected.put("Anchor café", favourites.getResources().getColor(R.color.nightlife_color));
    expected.put("Sun shopping centre", favourites.getResources().getColor(R.color.shoping_color));
    assertEquals(expected, colours);
  }
}
