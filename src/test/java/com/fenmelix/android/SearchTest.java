/*
 * Checks the search flow end to end. The main screen's search dialog refuses an empty query and
 * otherwise starts the results screen with the query as an extra. The results list shows news
 * before places and opens the detail pager on the clicked result. The results screen's own box can
 * search again. Lists are read only after the adapter changes, because a search finishes in the
 * background and then replaces the adapter.
 */
package com.fenmelix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Parcelable;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fenmelix.android.models.Place;

import de.passsy.holocircularprogressbar.HoloCircularProgressBar;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {

  @Before
  public void setUp() throws Exception {
    Browse.englishData();
  }

  /** The titles of the rows the list shows, once a search has replaced the adapter old. */
  static List<String> rows(ListView list, Object old) throws Exception {
    // Compares by identity with the old adapter, so this waits for the one the finished search
    // sets; passing null waits for the first adapter.
    TestSupport.waitUntil(() -> list.getAdapter() != old);
    return Browse.rows(list, R.id.list_view_single_item_title);
  }

  private static SearchActivity searchFor(String query) throws Exception {
    return Browse.start(SearchActivity.class,
        Browse.intent(SearchActivity.class, MainActivity.QUERY, query));
  }

  @Test
  public void mainDialogRefusesEmptyQueryThenOpensResultsAndDetail() throws Exception {
    MainActivity main = Browse.start(MainActivity.class, Browse.intent(MainActivity.class));
    main.findViewById(R.id.main_search_text).performClick();
    Dialog dialog = ShadowDialog.getLatestDialog();
    EditText box = dialog.findViewById(R.id.search_dialog_edit_text);
    TextView search = dialog.findViewById(R.id.search_dialog_search);
    assertEquals("Search", search.getText().toString());
    // With the box empty the label is grey and not clickable, so neither the click nor Enter below
    // starts anything.
    assertEquals(Color.GRAY, search.getCurrentTextColor());
    assertFalse(search.isClickable());
    search.performClick();
    // Enter on an empty box is refused the same way as the label click.
    box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
    assertNull(shadowOf(main).getNextStartedActivity());
    assertTrue(dialog.isShowing());

    box.setText("bridge");
    // Any text makes the label clickable and turns it white.
    assertTrue(search.isClickable());
    assertEquals(Color.WHITE, search.getCurrentTextColor());
    // Enter in the box submits like the label and closes the dialog.
    box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
    assertFalse(dialog.isShowing());
    Intent started = Browse.started(main, SearchActivity.class);
    assertEquals("bridge", started.getStringExtra(MainActivity.QUERY));

    // Calling search with a null view opens another dialog, which the label click below then
    // submits.
    main.search(null);
    dialog = ShadowDialog.getLatestDialog();
    ((EditText) dialog.findViewById(R.id.search_dialog_edit_text)).setText("fortress");
    dialog.findViewById(R.id.search_dialog_search).performClick();
    assertEquals("fortress",
        shadowOf(main).getNextStartedActivity().getStringExtra(MainActivity.QUERY));

    // News first, then places; the inactive "Old bridge" place stays out.
    Activity results = Browse.start(SearchActivity.class, started);
    ListView list = results.findViewById(R.id.search_activity_list);
    assertEquals(Arrays.asList("Works on the bridge", "Bridge Gallery"), rows(list, null));
    // Row 1 is the place; the detail intent carries the whole result list as parcelables.
    Browse.click(list, 1);
    Intent detail = Browse.started(results, ViewSingleItemActivity.class);
    // the system refuses an Intent that claims to carry file descriptors
    assertFalse(detail.hasFileDescriptors());
    // Two results in list order, so the clicked index 1 is the place.
    ArrayList<Parcelable> items = detail.getParcelableArrayListExtra("parcelables");
    assertEquals(2, items.size());
    assertEquals("Bridge Gallery", ((Place) items.get(1)).getName());
    // Started as the system would, through a parcel: the pager opens on the clicked result.
    Activity page = Browse.start(ViewSingleItemActivity.class, Browse.delivered(detail));
    assertEquals(1, ((ViewPager) page.findViewById(R.id.view_single_item_pager)).getCurrentItem());
    // The detail title names the screen it was opened from.
    assertEquals("Search", page.getTitle().toString());
  }

  @Test
  public void ownButtonSearchesTextAndDescriptionAgainAndEmptyFindsNothing() throws Exception {
    SearchActivity activity = searchFor("fortress");
    // The loading dialog's spinner is kept so it can be checked again during the second search.
    HoloCircularProgressBar spinner = ShadowDialog.getLatestDialog().findViewById(R.id.loading_bar);
    ListView list = activity.findViewById(R.id.search_activity_list);
    assertEquals(Arrays.asList("Summer festival at the fortress", "Old fortress"), rows(list, null));
    Browse.spinnerStops(spinner);

    // "free" is only in news 1's text and in a wi-fi spot's description.
    EditText box = activity.findViewById(R.id.search_activity_edit_text);
    box.setText("free");
    // Kept so rows waits for the adapter that the next search puts in its place.
    Object old = list.getAdapter();
    ((ViewGroup) box.getParent()).getChildAt(1).performClick();
    // the loading dialog shows again, and its spinner turns again
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
    // A progress below 1 after a second of looper time shows the spinner is moving again.
    assertTrue(spinner.getProgress() < 1);
    assertEquals(Arrays.asList("Summer festival at the fortress", "Wi-Fi Spot"), rows(list, old));
    // Unlike the main dialog, this box still runs a search when empty, and that search finds no
    // rows.
    box.setText("");
    ((ViewGroup) box.getParent()).getChildAt(1).performClick();
    // Read after the click but before the background search ends, so it is still the previous
    // adapter and rows waits for the new, empty one.
    assertEquals(0, rows(list, list.getAdapter()).size());
  }
}
