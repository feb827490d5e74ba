package com.mapbox.mapboxsdk.geometry;

/**
 * Stand-in for the Mapbox Maps SDK (a native renderer that cannot load on the JVM): the smallest
 * latitude and longitude box around the points included.
 */
public class LatLngBounds {
  private final double north;
  private final double south;
  private final double east;
  private final double west;

  LatLngBounds(double north, double south, double east, double west) {
    this.north = north;
    this.south = south;
    this.east = east;
    this.west = west;
  }

  public LatLng getCenter() {
    return new LatLng((north + south) / 2, (east + west) / 2);
  }

  public static final class Builder {
    private double north = -90;
    private double south = 90;
    private double east = -180;
    private double west = 180;

    public Builder include(LatLng latLng) {
      north = Math.max(north, latLng.getLatitude());
      south = Math.min(south, latLng.getLatitude());
      east = Math.max(east, latLng.getLongitude());
      west = Math.min(west, latLng.getLongitude());
      return this;
    }

    public LatLngBounds build() {
      return new LatLngBounds(north, south, east, west);
    }
  }
}
