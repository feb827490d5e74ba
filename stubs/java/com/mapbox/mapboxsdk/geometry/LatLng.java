package com.mapbox.mapboxsdk.geometry;

import com.mapbox.geojson.Point;
import com.mapbox.turf.TurfConstants;
import com.mapbox.turf.TurfMeasurement;

/**
 * Stand-in for the Mapbox Maps SDK (a native renderer that cannot load on the JVM): a latitude and
 * longitude in degrees; distances come from turf.
 */
public class LatLng {
  private final double latitude;
  private final double longitude;

  public LatLng(double latitude, double longitude) {
    this.latitude = latitude;
    this.longitude = longitude;
  }

  public double getLatitude() {
    return latitude;
  }

  public double getLongitude() {
    return longitude;
  }

  /**
   * @return the great-circle distance in metres
   */
  public double distanceTo(LatLng other) {
    return TurfMeasurement.distance(Point.fromLngLat(longitude, latitude),
        Point.fromLngLat(other.longitude, other.latitude), TurfConstants.UNIT_METRES);
  }
}
