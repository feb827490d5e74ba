package com.jalsavan.osm2vectortiles;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.util.List;

/**
 * Starts the app as a new process would. The managers keep static state, which outlives the
 * application that Robolectric makes for each test, so the last test's state is dropped first.
 */
final class TestSupport {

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

  /**
   * Whether the tab with this background shows as the selected one.
   */
  static boolean selected(Activity activity, int backgroundId) {
    return ((ColorDrawable) activity.findViewById(backgroundId).getBackground()).getColor()
        == activity.getColor(R.color.green_lighter);
  }

  /**
   * Idles the main looper until the running download has ended, for at most ten seconds.
   */
  static void waitForDownload() throws InterruptedException {
    for (int i = 0; i < 200 && DownloadManager.download != null; i++) {
      Thread.sleep(50);
      idle();
    }
  }

  /**
   * Writes an mbtiles database with the given metadata; a null attribution leaves its row out.
   */
  static File mbtiles(File file, String format, String attribution) {
    file.getParentFile().mkdirs();
    SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
    db.execSQL("CREATE TABLE metadata (name TEXT, value TEXT)");
    db.execSQL("CREATE TABLE tiles (zoom_level INTEGER, tile_column INTEGER, tile_row INTEGER, tile_data BLOB)");
    String[][] rows = {{"name", "test"}, {"bounds", "-10,40,6,50"}, {"format", format}, {"attribution", attribution}};
    for (String[] row : rows) {
      if (row[1] != null) {
        ContentValues values = new ContentValues();
        values.put("name", row[0]);
        values.put("value", row[1]);
        db.insert("metadata", null, values);
      }
    }
    db.close();
    return file;
  }

  private static void clear(Class<?> manager, String name) throws Exception {
    Field field = manager.getDeclaredField(name);
    field.setAccessible(true);
    ((List<?>) field.get(null)).clear();
  }
}
