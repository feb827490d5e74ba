package com.jalsavan.osm2vectortiles;

public final class BuildConfig {

  public static final boolean DEBUG = false;

  public static final String APPLICATION_ID = "com.jalsavan.osm2vectortiles";

  public static final String BUILD_TYPE = "release";

  public static final String TILESERVER_URL = "https://api.maptiler.com/tiles/v3/tiles.json?key=YOUR_MAPTILER_KEY";

  public static final int VERSION_CODE = 37;

  public static final String VERSION_NAME = "2.5.10";
}
