/*
 * Checks the first screen after a fresh start with no offline map and no permission granted. The
 * online tile server is the URL of the "openmaptiles" source and the first tab is selected. The
 * web view and the download row are hidden, fine location is requested, and no location listener
 * is registered yet.
 */
package com.jalsavan.osm2vectortiles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.LocationManager;
import android.view.View;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

  @Test
  public void startShowsTheOnlineMapWithTheBrightStyle() throws Exception {
    MainActivity activity = TestSupport.start();

    OMTMapView map = activity.findViewById(R.id.mapbox_mapview);
    // The style is parsed back from its JSON so that the source URL can be read.
    JSONObject source = new JSONObject(map.getStyle().getStyleJson())
        .getJSONObject("sources").getJSONObject("openmaptiles");
    assertEquals(BuildConfig.TILESERVER_URL, source.getString("url"));
    assertTrue(TestSupport.selected(activity, R.id.button1_bg));
    assertFalse(TestSupport.selected(activity, R.id.button2_bg));
    assertEquals(View.GONE, activity.findViewById(R.id.download_webview).getVisibility());
    assertEquals(View.GONE, activity.findViewById(R.id.download_row).getVisibility());
    // Only checks that fine location is among the permissions last requested, whatever else was
    // asked for with it.
    assertTrue(Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions)
        .contains(Manifest.permission.ACCESS_FINE_LOCATION));
    LocationManager locations = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
    // No permission has been granted, so nothing may be listening for location updates yet.
    assertTrue(shadowOf(locations).getRequestLocationUpdateListeners().isEmpty());
  }
}
