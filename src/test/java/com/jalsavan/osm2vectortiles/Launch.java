package com.jalsavan.osm2vectortiles;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.List;

/**
 * Starts the app as a new process would. The managers keep static state, which outlives the
 * application that Robolectric makes for each test, so the last test's state is dropped first.
 */
final class Launch {

  static MainActivity start() throws Exception {
    DownloadManager.download = null;
    OfflineFileManager.offlineMap = null;
    clear(DownloadManager.class, "listeners");
    clear(OfflineFileManager.class, "offlineFiles");
    clear(OfflineFileManager.class, "offlineListeners");
    RuntimeEnvironment.getApplication().onCreate();
    MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    idle();
    return activity;
  }

  static void idle() {
    shadowOf(Looper.getMainLooper()).idle();
  }

  private static void clear(Class<?> manager, String name) throws Exception {
    Field field = manager.getDeclaredField(name);
    field.setAccessible(true);
    ((List<?>) field.get(null)).clear();
  }
}
