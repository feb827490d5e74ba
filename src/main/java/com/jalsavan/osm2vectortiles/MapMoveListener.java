/*
 * Turns off the activity's location tracking whenever the user drags the map; onMove fires
 * repeatedly during a drag, and each call sets TRACKING_NONE again.
 */
package com.jalsavan.osm2vectortiles;

import com.mapbox.android.gestures.MoveGestureDetector;
import com.mapbox.mapboxsdk.maps.MapboxMap;

class MapMoveListener implements MapboxMap.OnMoveListener {
  /**
   * Held so that move events can call setTracking on this activity.
   */
  final MainActivity activity;

  MapMoveListener(MainActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onMoveBegin(MoveGestureDetector detector) {

  }

  @Override
  public void onMove(MoveGestureDetector detector) {
    //stop tracking on moving
    activity.setTracking(MainActivity.TRACKING_NONE);
  }

  @Override
  public void onMoveEnd(MoveGestureDetector detector) {

  }
}
