package com.mapbox.mapboxsdk.maps;

import androidx.annotation.NonNull;

/**
 * Stand-in for the Mapbox Maps SDK (a native renderer that cannot load on the JVM): a style is the
 * JSON that MapboxMap.setStyle took.
 */
public class Style {
  private final String json;

  Style(String json) {
    this.json = json;
  }

  public interface OnStyleLoaded {
    void onStyleLoaded(@NonNull Style style);
  }

  public static class Builder {
    String json;

    public Builder fromJson(@NonNull String styleJson) {
      json = styleJson;
      return this;
    }
  }
}
