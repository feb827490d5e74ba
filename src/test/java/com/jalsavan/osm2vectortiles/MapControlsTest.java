/*
 * Checks the my-location button and the attribution dialog against the MapboxMap held by the map
 * view. Location permission is granted or denied before start(), because the activity reads it
 * while it starts. fix feeds a GPS location through the shadow LocationManager and returns the
 * camera target that results, and drag sends a touch sequence into the map view so that its move
 * listeners fire.
 */
package com.jalsavan.osm2vectortiles;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ImageButton;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.location.LocationComponent;
import com.mapbox.mapboxsdk.location.modes.CameraMode;
import com.mapbox.mapboxsdk.location.modes.RenderMode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class MapControlsTest {
  private final Application app = RuntimeEnvironment.getApplication();
  private MainActivity activity;
  private OMTMapView mapView;

  private void start() throws Exception {
    activity = TestSupport.start();
    mapView = activity.findViewById(R.id.mapbox_mapview);
  }

  /**
   * Checks the icon resource, the tint applied as an SRC_ATOP colour filter, and the location
   * component's camera and render modes together, so one call pins down a whole button state.
   */
  private void assertButton(int drawable, int tint, int cameraMode, int renderMode) {
    ImageButton button = activity.findViewById(R.id.zoom_to_me);
    assertEquals(drawable, shadowOf(button.getDrawable()).getCreatedFromResId());
    assertEquals(new PorterDuffColorFilter(activity.getColor(tint), PorterDuff.Mode.SRC_ATOP), button.getColorFilter());
    LocationComponent component = mapView.mapboxMap.getLocationComponent();
    assertEquals(cameraMode, component.getCameraMode());
    assertEquals(renderMode, component.getRenderMode());
  }

  @Test
  public void myLocationButtonCyclesTheTrackingModes() throws Exception {
    shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    start();
    ImageButton button = activity.findViewById(R.id.zoom_to_me);

    // Three clicks go from tracking with the plain icon, to compass tracking with the navigation
    // icon, and back to no tracking with the unchecked tint.
    button.performClick();
    assertButton(R.drawable.ic_my_location_white_48dp, R.color.button_checked, CameraMode.TRACKING, RenderMode.NORMAL);
    button.performClick();
    assertButton(R.drawable.ic_navigation_white_48dp, R.color.button_checked, CameraMode.TRACKING_COMPASS, RenderMode.COMPASS);
    button.performClick();
    assertButton(R.drawable.ic_my_location_white_48dp, R.color.button_unchecked, CameraMode.NONE, RenderMode.NORMAL);

    // With the permission withdrawn, a click leaves the camera mode at NONE even though the button
    // shows the checked tint.
    shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    button.performClick();
    assertButton(R.drawable.ic_my_location_white_48dp, R.color.button_checked, CameraMode.NONE, RenderMode.NORMAL);
  }

  private LatLng fix(double latitude, double longitude) {
    Location location = new Location(LocationManager.GPS_PROVIDER);
    location.setLatitude(latitude);
    location.setLongitude(longitude);
    location.setTime(System.currentTimeMillis());
    shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
    // Idles the main looper so that work queued by the location update has run before the camera
    // is read.
    TestSupport.idle();
    return mapView.mapboxMap.getCameraPosition().target;
  }

  private void drag() {
    long time = SystemClock.uptimeMillis();
    // Four points 40 px apart along the diagonal, sent 20 ms apart as DOWN, two MOVEs and UP with
    // the same down time; dispatchTouchEvent reaches the view's onTouchEvent and from there the
    // gesture detector.
    float[][] points = {{100, 100}, {140, 140}, {180, 180}, {220, 220}};
    for (int i = 0; i < points.length; i++) {
      int action = i == 0 ? MotionEvent.ACTION_DOWN : i == points.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
      mapView.dispatchTouchEvent(MotionEvent.obtain(time, time + 20 * i, action, points[i][0], points[i][1], 0));
    }
  }

  @Test
  public void fixesMoveTheCameraWhileTrackingUntilTheMapIsDragged() throws Exception {
    shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    start();
    activity.findViewById(R.id.zoom_to_me).performClick();

    // While tracking, the first fix moves the camera onto it exactly.
    LatLng target = fix(48.5, 9.25);
    assertEquals(48.5, target.getLatitude(), 1e-9);
    assertEquals(9.25, target.getLongitude(), 1e-9);

    // The drag must turn tracking off, so the later fix at 10, 20 leaves the camera at 48.5.
    drag();
    assertEquals(CameraMode.NONE, mapView.mapboxMap.getLocationComponent().getCameraMode());
    target = fix(10, 20);
    assertEquals(48.5, target.getLatitude(), 1e-9);
  }

  private AlertDialog openAttribution() {
    mapView.findViewById(com.mapbox.mapboxsdk.R.id.attributionView).performClick();
    TestSupport.idle();
    return (AlertDialog) ShadowDialog.getLatestDialog();
  }

  private Intent pick(AlertDialog dialog, int which) {
    ListView list = dialog.getListView();
    // The view is null; position and id are both the index, which is what the dialog's item
    // listener uses.
    list.performItemClick(null, which, which);
    return shadowOf(activity).getNextStartedActivity();
  }

  @Test
  public void attributionListOpensTheLinksWithoutAnOfflineMap() throws Exception {
    start();
    AlertDialog dialog = openAttribution();
    String[] names = activity.getResources().getStringArray(R.array.attrib_names);
    // Without an offline map the list shows attrib_names in order with the last name left out.
    assertEquals(names.length - 1, dialog.getListView().getAdapter().getCount());
    assertEquals(names[3], dialog.getListView().getAdapter().getItem(3));

    Intent intent = pick(dialog, 3);
    assertEquals(Intent.ACTION_VIEW, intent.getAction());
    assertEquals(activity.getResources().getStringArray(R.array.attrib_links)[3], intent.getDataString());
  }

  @Test
  public void attributionOfTheOfflineMapIsListedLastAndOpensItsFirstLink() throws Exception {
    // A vector map whose attribution is HTML holding two links.
    TestSupport.mbtiles(new File(app.getFilesDir(), "tiles/area.mbtiles"), "pbf",
        "<a href=\"https://tiles.example/about\">© Tiles</a> <a href=\"https://data.example/\">© Data</a>");
    start();
    activity.findViewById(R.id.button_offline).performClick();
    TestSupport.idle();

    AlertDialog dialog = openAttribution();
    // With an offline map there are five entries, and the map's own entry comes last at index 4;
    // its text is the anchors' text with the tags removed, and picking it opens only the first
    // href.
    assertEquals(5, dialog.getListView().getAdapter().getCount());
    assertEquals("© Tiles © Data", dialog.getListView().getAdapter().getItem(4));
    assertEquals("https://tiles.example/about", pick(dialog, 4).getDataString());
  }
}
