/*
 * Drives the place detail screen to check that rating a place keeps one review per user. A second
 * rating replaces the first and has its text trimmed. After a reload, the count, average, per-star
 * bars, comment grid and reopened dialog all reflect the replaced review. The second test stops
 * the screen, waits until the pending review and was-there rows are marked uploaded, then reads
 * them back from the server through the app's own controllers.
 */
package com.fenmelix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ProgressBar;

import com.fenmelix.android.controllers.ReviewController;
import com.fenmelix.android.controllers.WasThereController;
import com.fenmelix.android.models.Review;
import com.fenmelix.android.models.WasThere;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ReviewTest {

  /**
   * Ordered so that STARS[n - 1] is the view for n stars; rate and fullStars both rely on this
   * order.
   */
  private static final int[] STARS = {R.id.rate_and_comment_dialog_star_1,
      R.id.rate_and_comment_dialog_star_2, R.id.rate_and_comment_dialog_star_3,
      R.id.rate_and_comment_dialog_star_4, R.id.rate_and_comment_dialog_star_5};

  /** Uploads change the stub server's data: the tests after these start a fresh server. */
  @After
  public void freshServer() {
    TestSupport.stopServer();
  }

  /** Keeps only the given reviews (id_user, stars, text) for the place. */
  private static void reviews(SQLiteDatabase db, String place, String[]... rows) {
    // Deleting first makes the given rows the only reviews of the place, so the counts and average
    // checked later do not depend on what the stored data already held.
    db.delete("review", "id_place=?", new String[] {place});
    for (String[] row : rows) {
      ContentValues v = new ContentValues();
      v.put("id_place", place);
      v.put("id_user", row[0]);
      v.put("stars", row[1]);
      v.put("text", row[2]);
      v.put("time", "2013-10-01 12:00:00");
      // Marked uploaded so seeded rows never count as pending; only the test's own rating is left
      // with uploaded = 0.
      v.put("uploaded", "1");
      db.insert("review", null, v);
    }
  }

  private static Dialog openRating(ViewSingleItemActivity place) {
    place.findViewById(R.id.view_single_item_add_review_and_comment).performClick();
    // Relies on the click showing the rating dialog at once, so the latest dialog is the one just
    // opened.
    return ShadowDialog.getLatestDialog();
  }

  /** Taps star n (1..5), writes the text and saves. */
  private static void rate(Dialog dialog, int n, String text) {
    View save = dialog.findViewById(R.id.rate_and_comment_dialog_rate);
    // Save is disabled on opening even when the dialog shows an earlier rating, as the second call
    // in the first test requires; only a star tap enables it.
    assertFalse(save.isEnabled());
    dialog.findViewById(STARS[n - 1]).performClick();
    assertTrue(save.isEnabled());
    ((EditText) dialog.findViewById(R.id.rate_and_comment_dialog_comment)).setText(text);
    save.performClick();
  }

  private static int fullStars(Dialog dialog) {
    int full = 0;
    for (int id : STARS) {
      // A star counts as chosen when Browse.resource reports the full-star drawable on its view.
      if (Browse.resource(dialog.findViewById(id)) == R.drawable.star_small_full_service_info) {
        full++;
      }
    }
    return full;
  }

  @Test
  public void ratingSavesTheUsersOneReviewWhichCountsInRatingsAndComments() throws Exception {
    // A user id unique to this run, so reviews left on the server by earlier runs cannot match it.
    String user = "900" + System.nanoTime();
    Browse.englishData("userId", user, "username", "tester");
    ViewSingleItemActivity place = Browse.place("112");
    SQLiteDatabase db = place.getDataBase();
    // One other user's 3-star review, so after this user's rating there are two reviews to count
    // and average.
    reviews(db, "112", new String[] {"5", "3", "Good grill."});

    rate(openRating(place), 4, "Tasty");
    // uploaded is 0 because the new review has not been sent yet.
    assertEquals("4/Tasty/0", Browse.query(db, "SELECT stars || '/' || text || '/' || uploaded"
        + " FROM review WHERE id_place = '112' AND id_user = ?", user));
    Dialog again = openRating(place);
    // The dialog reopens showing the 4 stars saved a moment ago.
    assertEquals(4, fullStars(again));
    rate(again, 2, "  Tasty enough ");
    // group_concat over the user's rows yields a single entry, so the second rating replaced the
    // first instead of adding a row, and its outer spaces were trimmed.
    assertEquals("2/Tasty enough", Browse.query(db, "SELECT group_concat(stars || '/' || text)"
        + " FROM review WHERE id_place = '112' AND id_user = ?", user));
    // Two rows for the place: the seeded one and this user's.
    assertEquals("2", Browse.query(db, "SELECT COUNT(*) FROM review WHERE id_place = '112'"));

    // Opened again so the summary views are built from the changed table.
    place = Browse.place("112");
    assertEquals("2 Reviews", Browse.text(place, R.id.view_single_item_number_of_ratings));
    // Average of the seeded 3 and the new 2: (3 + 2) / 2 = 2.50, shown with two decimals.
    assertEquals("2.50", Browse.text(place, R.id.view_single_item_average_rating));
    assertEquals("1", Browse.text(place, R.id.star_rating_count_2));
    assertEquals("1", Browse.text(place, R.id.star_rating_count_3));
    // One of the two reviews has two stars, so that bar shows 1 / 2 = 50.
    assertEquals(50, ((ProgressBar) place.findViewById(R.id.star_rating_bar_2)).getProgress());
    GridView comments = place.findViewById(R.id.view_single_item_comment_list);
    assertEquals(2, comments.getAdapter().getCount());
    // Position 1 is this user's comment; getView with no recycled view builds the row so its text
    // can be read.
    View mine = comments.getAdapter().getView(1, null, comments);
    assertEquals("Tasty enough",
        Browse.text(mine, R.id.view_single_item_comment_list_single_item_text));
    Dialog reopened = openRating(place);
    assertEquals(2, fullStars(reopened));
    assertEquals("Tasty enough", Browse.text(reopened, R.id.rate_and_comment_dialog_comment));
  }

  @Test
  public void stoppingTheDetailScreenUploadsReviewsAndWasTheres() throws Exception {
    String user = "900" + System.nanoTime();
    Browse.englishData("userId", user, "username", "tester");
    ActivityController<ViewSingleItemActivity> controller = Browse.setup(
        ViewSingleItemActivity.class, Browse.intent(ViewSingleItemActivity.class, "id", "113"));
    ViewSingleItemActivity place = controller.get();
    rate(openRating(place), 3, "Crispy");
    FavouritesTest.choose(place, 1);
    SQLiteDatabase db = place.getDataBase();
    String pending = "SELECT (SELECT COUNT(*) FROM review WHERE uploaded = 0)"
        + " + (SELECT COUNT(*) FROM was_there WHERE uploaded = 0)";
    // Both the new review and the was-there choice wait with uploaded = 0 until the screen stops.
    assertEquals("2", Browse.query(db, pending));

    // Pausing and stopping the screen is what sends the pending rows; the wait polls until both
    // counts reach 0.
    controller.pause().stop();
    TestSupport.waitUntil(() -> "0".equals(Browse.query(db, pending)));
    String stored = "";
    // Fetches all reviews since a date before any data and keeps this run's user only;
    // concatenating means a duplicate upload would show as a longer string.
    for (Review r : new ReviewController("2010-01-01 00:00:00").fetchOnlineReviews().getReview()) {
      if (user.equals(r.getId_user())) {
        stored += r.getId_place() + "/" + r.getStars() + "/" + r.getText();
      }
    }
    assertEquals("113/3/Crispy", stored);
    WasThere wasThere = new WasThereController(user, "2010-01-01 00:00:00")
        .fetchOnlineWasTheres().getWas_there().get(0);
    // The choice made with index 1 comes back from the server as was_there 1 for place 113.
    assertEquals("113/1", wasThere.getId_place() + "/" + wasThere.getWas_there());
  }
}
