package com.mapbox.mapboxsdk.camera;

import com.mapbox.mapboxsdk.geometry.LatLng;

/**
 * Stand-in for the Mapbox Maps SDK (a native renderer that cannot load on the JVM): where the
 * camera looks, at which zoom and bearing.
 */
public final class CameraPosition {
  public final LatLng target;
  public final double zoom;
  public final double bearing;

  CameraPosition(LatLng target, double zoom, double bearing) {
    this.target = target;
    this.zoom = zoom;
    this.bearing = bearing;
  }

  public static final class Builder {
    private LatLng target;
    private double zoom;
    private double bearing;

    public Builder() {
    }

    public Builder(CameraPosition previous) {
      target = previous.target;
      zoom = previous.zoom;
      bearing = previous.bearing;
    }

    public Builder target(LatLng target) {
      this.target = target;
      return this;
    }

    public Builder zoom(double zoom) {
      this.zoom = zoom;
      return this;
    }

    public Builder bearing(double bearing) {
      this.bearing = bearing;
      return this;
    }

    public CameraPosition build() {
      return new CameraPosition(target, zoom, bearing);
    }
  }
}
