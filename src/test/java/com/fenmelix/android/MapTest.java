/*
 * Opens MapActivtiy the way the main screen and the detail screen do, then drives its menu list,
 * overlays and bubble through the BLMapView inside map_frame. open builds the map from the intent
 * its caller started and lays out the view. tapRow reads the top overlay after each tap, because
 * the tapped row's layer ends up there. Markers are tapped through the layer's own
 * onSingleTapConfirmed, after a draw, with coordinates worked out from the map's projection. The
 * ZoomButtons shadow is active for every test in the class.
 */
package com.fenmelix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ZoomButtonsController;

import com.fenmelix.android.map.FenmeLixExtendedOverlayItem;
import com.fenmelix.android.map.FenmeLixOverlays;
import com.fenmelix.android.map.MapActivtiy;
import com.fenmelix.android.map.MenuAdapter;
import com.fenmelix.android.views.BLMapView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import microsoft.mappoint.TileSystem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.api.IGeoPoint;
import org.osmdroid.tileprovider.MapTile;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.overlay.Overlay;
import org.osmdroid.views.overlay.ScaleBarOverlay;
import org.osmdroid.views.overlay.mylocation.MyLocationNewOverlay;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowZoomButtonsController;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = MapTest.ZoomButtons.class)
public class MapTest {

  /** Robolectric's shadow builds no zoom buttons, which MapView enables on every zoom change. */
  @Implements(ZoomButtonsController.class)
  public static class ZoomButtons extends ShadowZoomButtonsController {
    /**
     * Both setters do nothing, so MapView's zoom changes go through without any buttons.
     */
    @Implementation
    protected void setZoomInEnabled(boolean enabled) {}

    @Implementation
    protected void setZoomOutEnabled(boolean enabled) {}
  }

  @Before
  public void setUp() throws Exception {
    Browse.englishData();
    // The tile archive provider reads nothing while external storage is not mounted.
    ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
  }

  /** The map as the main screen's map button opens it. */
  private static ActivityController<MapActivtiy> openFromMain() {
    // The main screen is only created, not started, which is enough for its map button to start
    // the map.
    MainActivity main = Robolectric.buildActivity(MainActivity.class).create().get();
    main.findViewById(R.id.main_map_text).performClick();
    // open checks that the map was the last screen started, and builds it from that intent.
    return open(main);
  }

  /** The map the activity started last. */
  private static ActivityController<MapActivtiy> open(Activity from) {
    ActivityController<MapActivtiy> map =
        Robolectric.buildActivity(MapActivtiy.class, Browse.started(from, MapActivtiy.class)).setup();
    // Browse.layOut runs on the map view before any test reads its centre, scroll or projection.
    Browse.layOut(mapView(map.get()));
    return map;
  }

  private static BLMapView mapView(MapActivtiy map) {
    // The map view must stay the first child of map_frame, or this cast fails.
    return (BLMapView) ((LinearLayout) map.findViewById(R.id.map_frame)).getChildAt(0);
  }

  private static ListView menu(MapActivtiy map) {
    return map.findViewById(R.id.list);
  }

  /** Taps a menu row; returns the top overlay afterwards. */
  private static Overlay tapRow(MapActivtiy map, int row) {
    ListView list = menu(map);
    // The row view from getView is passed as the clicked view, at position and id row.
    list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
    List<Overlay> overlays = mapView(map).getOverlays();
    // A row that shows markers puts its layer on top. After a tap that hides a layer, this returns
    // whatever overlay is left on top.
    return overlays.get(overlays.size() - 1);
  }

  @SuppressWarnings("unchecked")
  private static FenmeLixOverlays<FenmeLixExtendedOverlayItem> layer(Overlay overlay) {
    // The cast is unchecked. A non-layer overlay fails only where an item is read from it.
    return (FenmeLixOverlays<FenmeLixExtendedOverlayItem>) overlay;
  }

  private static FenmeLixExtendedOverlayItem item(FenmeLixOverlays<FenmeLixExtendedOverlayItem> layer,
      String placeId) {
    // Linear search by place id. With duplicate ids the first match is returned.
    for (int i = 0; i < layer.size(); i++) {
      if (layer.getItem(i).getPlaceId().equals(placeId)) {
        return layer.getItem(i);
      }
    }
    // A missing marker fails the test here, not later with a null.
    throw new AssertionError("no marker for place " + placeId);
  }

  /** Taps the marker's icon through the layer's own tap handling, after the map has drawn it. */
  private static boolean tapMarker(BLMapView view, FenmeLixOverlays<FenmeLixExtendedOverlayItem> layer,
      FenmeLixExtendedOverlayItem item) {
    // Drawing first lets the layer place its items, which the tap handling needs.
    view.draw(new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888)));
    // The marker's geo point is projected to pixels, then moved into view coordinates below.
    Point p = view.getProjection().toPixels(item.getPoint(), null);
    // The scroll is subtracted, then half of the 480 by 800 surface is added, and y is raised 10
    // pixels to land on the icon. For example, with p = (100, 50) and scroll (0, 0), the tap falls
    // at (340, 440).
    return layer.onSingleTapConfirmed(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP,
        p.x - view.getScrollX() + 240, p.y - view.getScrollY() + 400 - 10, 0), view);
  }

  private static void assertCentre(double lat, double lon, IGeoPoint centre, double delta) {
    // The centre is held as integer microdegrees, so 44773550 becomes 44.77355.
    assertEquals(lat, centre.getLatitudeE6() / 1E6, delta);
    assertEquals(lon, centre.getLongitudeE6() / 1E6, delta);
  }

  @Test
  public void mapButtonOpensArchiveMapInCityAtZoom15WithLocationAndScaleBar() throws Exception {
    BLMapView view = mapView(openFromMain().get());
    // The map opens at this city centre at zoom 15, within 1E-4 degrees.
    assertCentre(44.77355, 17.19669, view.getMapCenter(), 1E-4);
    assertEquals(15, view.getZoomLevel());
    // Both flags must be set by some overlay: an enabled my-location overlay and a scale bar.
    boolean location = false, scale = false;
    for (Overlay o : view.getOverlays()) {
      location |= o instanceof MyLocationNewOverlay && ((MyLocationNewOverlay) o).isMyLocationEnabled();
      scale |= o instanceof ScaleBarOverlay;
    }
    assertTrue(location && scale);
    // the tile under the centre comes from the downloaded MBTiles file (no other tile module)
    Point px = TileSystem.LatLongToPixelXY(44.77355, 17.19669, 15, null);
    // The centre's pixel position at zoom 15 divided by the 256-pixel tile size gives the tile's
    // column and row.
    MapTile tile = new MapTile(15, px.x / 256, px.y / 256);
    // The tile loads in the background, so the test waits until the provider returns it.
    TestSupport.waitUntil(() -> view.getTileProvider().getMapTile(tile) != null);
  }

  @Test
  public void menuRowShowsItsMarkersAndTappedAgainHidesThemAndTheBubble() throws Exception {
    MapActivtiy map = openFromMain().get();
    // The menu has eight rows, and My location is the last.
    List<String> rows = new ArrayList<>();
    for (int i = 0; i < menu(map).getAdapter().getCount(); i++) {
      rows.add((String) menu(map).getAdapter().getItem(i));
    }
    assertEquals("[Accommodation, Food, Drink and Nightlife, Attractions, Taxi, Bus, Parking, "
        + "My location]", rows.toString());
    MenuAdapter adapter = (MenuAdapter) menu(map).getAdapter();
    BLMapView view = mapView(map);

    // Row 1 shows four food markers and marks the row selected.
    FenmeLixOverlays<FenmeLixExtendedOverlayItem> food = layer(tapRow(map, 1));
    assertEquals(4, food.size());
    assertTrue(adapter.isSelectedItem(1));
    assertTrue(tapMarker(view, food, item(food, "109")));
    // The bubble for marker 109 is added as the map view's only child.
    assertEquals(1, view.getChildCount());

    // A second tap removes the layer, clears the selection and closes the bubble.
    tapRow(map, 1);
    assertFalse(view.getOverlays().contains(food));
    assertFalse(adapter.isSelectedItem(1));
    assertEquals(0, view.getChildCount());
  }

  @Test
  public void tappedMarkerShowsBubbleThatOpensThePlace() throws Exception {
    MapActivtiy map = openFromMain().get();
    FenmeLixOverlays<FenmeLixExtendedOverlayItem> attractions = layer(tapRow(map, 3));
    BLMapView view = mapView(map);
    assertTrue(tapMarker(view, attractions, item(attractions, "101")));

    // The bubble is the map view's first child, and its children are text views in order: title,
    // category and rating.
    ViewGroup bubble = (ViewGroup) view.getChildAt(0);
    List<String> texts = new ArrayList<>();
    for (int i = 0; i < bubble.getChildCount(); i++) {
      texts.add(((TextView) bubble.getChildAt(i)).getText().toString());
    }
    assertEquals("[Old fortress, Attractions, 4.00]", texts.toString());
    // Clicking the bubble opens the detail screen for the tapped place.
    bubble.performClick();
    assertEquals("101", Browse.started(map, ViewSingleItemActivity.class).getStringExtra("id"));
  }

  @Test
  public void placeMarkerOnDetailScreenCentresMapOnPlaceWithActiveMarker() throws Exception {
    ViewSingleItemActivity detail = Browse.place("106");
    // The detail screen's marker button starts the map, which open then builds.
    detail.findViewById(R.id.view_single_item_marker).performClick();
    BLMapView view = mapView(open(detail).get());

    // The map opens centred on place 106 and not on the city centre.
    assertCentre(44.774620, 17.193318, view.getMapCenter(), 1E-4);
    // The place's own layer is the top overlay, and it holds only this place.
    FenmeLixOverlays<FenmeLixExtendedOverlayItem> place =
        layer(view.getOverlays().get(view.getOverlays().size() - 1));
    assertEquals(1, place.size());
    assertEquals("Hotel Centre", item(place, "106").getTitle());
    // The marker was created from the active_location drawable.
    assertEquals(R.drawable.active_location,
        shadowOf(item(place, "106").getMarker(0)).getCreatedFromResId());
  }

  @Test
  public void leavingTheMapStoresItsPositionAndZoom() throws Exception {
    ActivityController<MapActivtiy> map = openFromMain();
    BLMapView view = mapView(map.get());
    // Both zoom and centre are changed away from the opening view before pausing, so the stored
    // values are known to come from this change.
    view.getController().setZoom(16);
    view.getController().setCenter(new GeoPoint(44.78, 17.21));
    // Pausing stores the position and zoom. A missing key would read as 0 and fail these checks.
    map.pause();

    SharedPreferences prefs = map.get().getSharedPreferences(MapActivtiy.PREFS_NAME, 0);
    assertEquals(view.getScrollX(), prefs.getInt(MapActivtiy.PREFS_SCROLL_X, 0));
    assertEquals(view.getScrollY(), prefs.getInt(MapActivtiy.PREFS_SCROLL_Y, 0));
    assertEquals(16, prefs.getInt(MapActivtiy.PREFS_ZOOM_LEVEL, 0));
  }

  @Test
  public void eachRowShowsItsGroupsActivePlacesWithTheirRatings() throws Exception {
    MapActivtiy map = openFromMain().get();
    // One string per group row (My location excluded). Only places with a rating get "=rating"
    // added, for example "106=3.00".
    String[] expected = { "106=3.00 107 108", "109=3.00 111 112 113", "114=4.00 115 116 117",
        "101=4.00 102 104 105", "121 122", "127 128 129", "123 124" };
    for (int row = 0; row < expected.length; row++) {
      FenmeLixOverlays<FenmeLixExtendedOverlayItem> layer = layer(tapRow(map, row));
      List<String> places = new ArrayList<>();
      for (int i = 0; i < layer.size(); i++) {
        String rating = layer.getItem(i).getSubDescription();
        places.add(layer.getItem(i).getPlaceId() + (rating == null ? "" : "=" + rating));
      }
      // Sorting the ids makes the comparison independent of marker order, and the three-digit ids
      // sort the same as numbers.
      Collections.sort(places);
      assertEquals(expected[row], String.join(" ", places));
    }
  }

  @Test
  public void myLocationRowHidesAndShowsTheLocationTheMapOpensWith() throws Exception {
    MapActivtiy map = openFromMain().get();
    MenuAdapter adapter = (MenuAdapter) menu(map).getAdapter();
    // My location (row 7) is selected when the map opens.
    assertTrue(adapter.isSelectedItem(7));
    // The first tap removes every my-location overlay and clears the row.
    tapRow(map, 7);
    for (Overlay o : mapView(map).getOverlays()) {
      assertFalse(o instanceof MyLocationNewOverlay);
    }
    assertFalse(adapter.isSelectedItem(7));
    // The second tap puts a my-location overlay back on top and selects the row again.
    assertTrue(tapRow(map, 7) instanceof MyLocationNewOverlay);
    assertTrue(adapter.isSelectedItem(7));
  }

  @Test
  public void scrollingStopsAtTheCityBox() throws Exception {
    BLMapView view = mapView(openFromMain().get());
    // Zoom 16 is set before reading the scroll, so both scrollTo calls start from the same scroll
    // at that zoom.
    view.getController().setZoom(16);
    int x = view.getScrollX(), y = view.getScrollY();
    // Scrolling 50000 pixels down and right stops at the box's south-east corner.
    view.scrollTo(x + 50000, y + 50000);
    assertCentre(44.7278, 17.2391, view.getMapCenter(), 1E-3);
    // The same distance up and left stops at the north-west corner.
    view.scrollTo(x - 50000, y - 50000);
    assertCentre(44.8039, 17.1632, view.getMapCenter(), 1E-3);
    // A centre inside the box is kept as given.
    view.getController().setCenter(new GeoPoint(44.76, 17.21));
    assertCentre(44.76, 17.21, view.getMapCenter(), 1E-4);
  }
}
