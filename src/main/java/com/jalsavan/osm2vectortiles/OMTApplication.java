package com.jalsavan.osm2vectortiles;

import android.app.Application;

/**
 * Gives the download and offline map managers their folders, once per process.
 */
public class OMTApplication extends Application {

  @Override
  public void onCreate() {
    super.onCreate();
    DownloadManager.init(this);
    OfflineFileManager.init(this);
  }
}
