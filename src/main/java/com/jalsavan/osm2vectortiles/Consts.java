/*
 * String constants shared across the app: URI scheme prefixes, and names for the map overlay
 * source and layer.
 */
package com.jalsavan.osm2vectortiles;

public class Consts {

  public static final String SCHEME_ASSET = "asset://";
  public static final String SCHEME_MBTILES = "mbtiles://";

  public static final String OVERLAY_SOURCE_NAME = "osm2vectortiles-overlay-source";
  public static final String OVERLAY_LAYER_NAME = "osm2vectortiles-overlay";
}
