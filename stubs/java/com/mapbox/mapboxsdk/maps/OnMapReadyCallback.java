package com.mapbox.mapboxsdk.maps;

import androidx.annotation.NonNull;

/**
 * Stand-in for the Mapbox Maps SDK (a native renderer that cannot load on the JVM): told when
 * MapView hands on its map.
 */
public interface OnMapReadyCallback {
  void onMapReady(@NonNull MapboxMap mapboxMap);
}
