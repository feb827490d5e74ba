package com.mapbox.mapboxsdk.camera;

import com.mapbox.mapboxsdk.geometry.LatLngBounds;

/**
 * Stand-in for the Mapbox Maps SDK (a native renderer that cannot load on the JVM): camera moves
 * to a position, or to the centre of bounds with zoom and bearing kept.
 */
public final class CameraUpdateFactory {

  public static CameraUpdate newCameraPosition(CameraPosition cameraPosition) {
    return mapboxMap -> cameraPosition;
  }

  public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding) {
    return mapboxMap -> new CameraPosition.Builder(mapboxMap.getCameraPosition())
        .target(bounds.getCenter())
        .build();
  }
}
