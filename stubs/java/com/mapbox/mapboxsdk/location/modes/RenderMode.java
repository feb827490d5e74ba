package com.mapbox.mapboxsdk.location.modes;

/**
 * Stand-in for the Mapbox Maps SDK (a native renderer that cannot load on the JVM): how the
 * location component would draw the device.
 */
public final class RenderMode {
  public static final int NORMAL = 0;
  public static final int COMPASS = 1;
}
