package com.fenmelix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fenmelix.android.models.Place;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {

  @Before
  public void setUp() throws Exception {
    TestSupport.freshDatabase();
    PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
        .edit().putString("language", "2").commit();
    downloadWithoutImages();
    // The loading dialog's animation restarts itself forever, so the looper never idles while
    // frames run by themselves; here they run only as rows() moves the clock on.
    ShadowChoreographer.setPaused(true);
  }

  /**
   * Downloads the data, then drops the advert images (decoding one on the main screen needs
   * java.io opened to Robolectric, which this JVM does not do) and the start of MainActivity.
   */
  static void downloadWithoutImages() throws Exception {
    TestSupport.downloadData(false);
    for (File image : BaseActivity.imagesFolder.listFiles()) {
      image.delete();
    }
    shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
  }

  /** The titles of the rows the list shows, once a search has replaced the adapter old. */
  static List<String> rows(ListView list, Object old) throws Exception {
    for (int i = 0; i < 300 && list.getAdapter() == old; i++) {
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
      Thread.sleep(20);
    }
    shadowOf(list).populateItems();
    List<String> titles = new ArrayList<>();
    for (int i = 0; i < list.getChildCount(); i++) {
      titles.add(((TextView) list.getChildAt(i).findViewById(R.id.list_view_single_item_title))
          .getText().toString());
    }
    return titles;
  }

  private static SearchActivity searchFor(String query) {
    return Robolectric.buildActivity(SearchActivity.class,
        new Intent().putExtra(MainActivity.QUERY, query)).setup().get();
  }

  @Test
  public void mainDialogRefusesEmptyQueryThenOpensResultsAndDetail() throws Exception {
    MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
    main.findViewById(R.id.main_search_text).performClick();
    Dialog dialog = ShadowDialog.getLatestDialog();
    EditText box = dialog.findViewById(R.id.search_dialog_edit_text);
    TextView search = dialog.findViewById(R.id.search_dialog_search);
    assertEquals("Search", search.getText().toString());
    assertEquals(Color.GRAY, search.getCurrentTextColor());
    assertFalse(search.isClickable());
    search.performClick();
    box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
    assertNull(shadowOf(main).getNextStartedActivity());
    assertTrue(dialog.isShowing());

    box.setText("bridge");
    assertTrue(search.isClickable());
    assertEquals(Color.WHITE, search.getCurrentTextColor());
    box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
    assertFalse(dialog.isShowing());
    Intent started = shadowOf(main).getNextStartedActivity();
    assertEquals(SearchActivity.class.getName(), started.getComponent().getClassName());
    assertEquals("bridge", started.getStringExtra(MainActivity.QUERY));

    main.search(null);
    dialog = ShadowDialog.getLatestDialog();
    ((EditText) dialog.findViewById(R.id.search_dialog_edit_text)).setText("fortress");
    dialog.findViewById(R.id.search_dialog_search).performClick();
    assertEquals("fortress",
        shadowOf(main).getNextStartedActivity().getStringExtra(MainActivity.QUERY));

    // News first, then places; the inactive "Old bridge" place stays out.
    Activity results = Robolectric.buildActivity(SearchActivity.class, started).setup().get();
    ListView list = results.findViewById(R.id.search_activity_list);
    assertEquals(Arrays.asList("Works on the bridge", "Bridge Gallery"), rows(list, null));
    list.performItemClick(list.getChildAt(1), 1, 1);
    Intent detail = shadowOf(results).getNextStartedActivity();
    assertEquals(ViewSingleItemActivity.class.getName(), detail.getComponent().getClassName());
    ArrayList<Parcelable> items = detail.getParcelableArrayListExtra("parcelables");
    assertEquals(2, items.size());
    assertEquals("Bridge Gallery", ((Place) items.get(1)).getName());
    // Started as the system would, through a parcel: the pager opens on the clicked result.
    Parcel parcel = Parcel.obtain();
    detail.writeToParcel(parcel, 0);
    parcel.setDataPosition(0);
    Activity page = Robolectric.buildActivity(ViewSingleItemActivity.class,
        Intent.CREATOR.createFromParcel(parcel)).setup().get();
    assertEquals(1, ((ViewPager) page.findViewById(R.id.view_single_item_pager)).getCurrentItem());
    assertEquals("Search", page.getTitle().toString());
  }

  @Test
  public void ownButtonSearchesTextAndDescriptionAgainAndEmptyFindsNothing() throws Exception {
    SearchActivity activity = searchFor("fortress");
    ListView list = activity.findViewById(R.id.search_activity_list);
    assertEquals(Arrays.asList("Summer festival at the fortress", "Old fortress"), rows(list, null));

    // "free" is only in news 1's text and in a wi-fi spot's description.
    EditText box = activity.findViewById(R.id.search_activity_edit_text);
    box.setText("free");
    ((ViewGroup) box.getParent()).getChildAt(1).performClick();
    assertEquals(Arrays.asList("Summer festival at the fortress", "Wi-Fi Spot"),
        rows(list, list.getAdapter()));
    box.setText("");
    ((ViewGroup) box.getParent()).getChildAt(1).performClick();
    assertEquals(0, rows(list, list.getAdapter()).size());
  }
}
