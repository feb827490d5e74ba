package com.mapbox.mapboxsdk.camera;

import androidx.annotation.NonNull;

import com.mapbox.mapboxsdk.maps.MapboxMap;

/**
 * Stand-in for the Mapbox Maps SDK (a native renderer that cannot load on the JVM): the position
 * a camera move ends at, from the map's current one.
 */
public interface CameraUpdate {
  CameraPosition getCameraPosition(@NonNull MapboxMap mapboxMap);
}
