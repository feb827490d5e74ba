package com.mapbox.mapboxsdk.location.modes;

/**
 * Stand-in for the Mapbox Maps SDK (a native renderer that cannot load on the JVM): how the
 * location component's camera follows the device.
 */
public final class CameraMode {
  public static final int NONE = 0;
  public static final int TRACKING = 1;
  public static final int TRACKING_COMPASS = 2;
}
