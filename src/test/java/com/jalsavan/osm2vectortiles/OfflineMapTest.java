/*
 * Writes an mbtiles file into the app's tiles folder before the activity starts, opens the offline
 * tab and then reads back the style JSON, the camera, the location component and the dialogs found
 * by fragment tag. The cases are a png map that is drawn as a raster overlay, a pbf map that
 * replaces the main vector source, a file that is not a database, and deletion through
 * DeleteFileDialog.
 */
package com.jalsavan.osm2vectortiles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.jalsavan.osm2vectortiles.dialogs.DeleteFileDialog;
import com.jalsavan.osm2vectortiles.dialogs.FileCorruptedDialog;
import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.location.modes.CameraMode;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class OfflineMapTest {
  /**
   * A map placed in this folder before start is picked up as the offline map.
   */
  private final File map = new File(RuntimeEnvironment.getApplication().getFilesDir(), "tiles/area.mbtiles");
  private MainActivity activity;
  private OMTMapView mapView;

  private void start() throws Exception {
    activity = TestSupport.start();
    mapView = activity.findViewById(R.id.mapbox_mapview);
  }

  private JSONObject openOfflineTab() throws Exception {
    activity.findViewById(R.id.button_offline).performClick();
    TestSupport.idle();
    return new JSONObject(mapView.getStyle().getStyleJson());
  }

  private <T extends DialogFragment> T dialog(Class<T> type, String tag) {
    // Idles first so that pending fragment transactions commit before the dialog is looked up by
    // tag.
    TestSupport.idle();
    return type.cast(activity.getSupportFragmentManager().findFragmentByTag(tag));
  }

  @Test
  public void rasterMapIsAddedOnTopAndTheCameraMovesToIt() throws Exception {
    // The written bounds are -10,40,6,50, so the centre checked below is latitude (40 + 50) / 2 =
    // 45 and longitude (-10 + 6) / 2 = -2.
    TestSupport.mbtiles(map, "png", null);
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    start();
    // Tracking is switched on first so the test can show that opening the map sets the camera mode
    // back to NONE.
    activity.findViewById(R.id.zoom_to_me).performClick();
    assertEquals(CameraMode.TRACKING, mapView.mapboxMap.getLocationComponent().getCameraMode());

    JSONObject style = openOfflineTab();
    JSONObject source = style.getJSONObject("sources").getJSONObject(Consts.OVERLAY_SOURCE_NAME);
    assertEquals("raster", source.getString("type"));
    assertEquals(Consts.SCHEME_MBTILES + map.getAbsolutePath(), source.getString("url"));
    JSONArray layers = style.getJSONArray("layers");
    // The overlay layer must be the last one in the array, which is the one drawn on top.
    JSONObject top = layers.getJSONObject(layers.length() - 1);
    assertEquals(Consts.OVERLAY_LAYER_NAME, top.getString("id"));
    assertEquals("raster", top.getString("type"));
    assertTrue(TestSupport.selected(activity, R.id.button2_bg));
    CameraPosition camera = mapView.mapboxMap.getCameraPosition();
    assertEquals(45, camera.target.getLatitude(), 1e-9);
    assertEquals(-2, camera.target.getLongitude(), 1e-9);
    assertEquals(CameraMode.NONE, mapView.mapboxMap.getLocationComponent().getCameraMode());
  }

  @Test
  public void vectorMapReplacesTheMainSource() throws Exception {
    TestSupport.mbtiles(map, "pbf", null);
    start();
    JSONObject style = openOfflineTab();
    assertEquals(Consts.SCHEME_MBTILES + map.getAbsolutePath(),
        style.getJSONObject("sources").getJSONObject("openmaptiles").getString("url"));
    // A vector map swaps the URL of the "openmaptiles" source and adds no overlay source.
    assertFalse(style.getJSONObject("sources").has(Consts.OVERLAY_SOURCE_NAME));
  }

  @Test
  public void unreadableMapIsReportedDeletedAndTheOnlineMapReturns() throws Exception {
    map.getParentFile().mkdirs();
    // Plain text cannot be opened as an mbtiles database, which sends the activity down the
    // corrupted-file path.
    Files.write(map.toPath(), "not a map, only some text".getBytes());
    start();
    JSONObject style = openOfflineTab();

    assertTrue(dialog(FileCorruptedDialog.class, "corrupted").getDialog().isShowing());
    assertFalse(map.exists());
    assertNull(OfflineFileManager.offlineMap);
    assertTrue(TestSupport.selected(activity, R.id.button1_bg));
    assertEquals(BuildConfig.TILESERVER_URL,
        style.getJSONObject("sources").getJSONObject("openmaptiles").getString("url"));
  }

  @Test
  public void rowIconDeletesTheMapOnlyWhenConfirmed() throws Exception {
    TestSupport.mbtiles(map, "png", null);
    start();
    openOfflineTab();
    View icon = activity.findViewById(R.id.download_right_icon);

    // "No" must keep both the file and the row; "Yes" below deletes the file, clears offlineMap,
    // hides the row and reselects the first tab.
    icon.performClick();
    DeleteFileDialog ask = dialog(DeleteFileDialog.class, "Delete file");
    ((AlertDialog) ask.getDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
    TestSupport.idle();
    assertTrue(map.exists());
    assertEquals(View.VISIBLE, activity.findViewById(R.id.download_row).getVisibility());

    icon.performClick();
    ask = dialog(DeleteFileDialog.class, "Delete file");
    ((AlertDialog) ask.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    TestSupport.idle();
    assertFalse(map.exists());
    assertNull(OfflineFileManager.offlineMap);
    assertEquals(View.GONE, activity.findViewById(R.id.download_row).getVisibility());
    assertTrue(TestSupport.selected(activity, R.id.button1_bg));
  }
}
