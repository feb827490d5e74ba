/*
 * Keeps at most one file download in static state, runs it as a background task and tells
 * registered listeners about each stage. init must run first, because startDownload builds the
 * local file path from the directory it sets. addNewDownload creates the download record only when
 * none exists, so a second URL is ignored while a record remains. finishDownload and
 * cancelDownload clear the record, so the next addNewDownload starts fresh.
 */
package com.jalsavan.osm2vectortiles;

import android.content.Context;
import android.os.AsyncTask;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.jalsavan.osm2vectortiles.download.FileDownload;
import com.jalsavan.osm2vectortiles.download.FileDownloadTask;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class DownloadManager {

  public static Context context;
  public static FileDownload download;
  public static File downloadDir;

  public interface FileDownloadListener {
    void onDownloadStarted();
    void onDownloadProgressChanged();
    void onDownloadStateChanged();
    void onDownloadFinished();
    void onDownloadCancelled();
  }

  /**
   * Listeners are notified in registration order; one registered twice is called twice.
   */
  private static ArrayList<FileDownloadListener> listeners = new ArrayList<>();

  public static void registerListener(FileDownloadListener listener) {
    listeners.add(listener);
  }

  public static void unregisterListener(FileDownloadListener listener) {
    listeners.remove(listener);
  }

  public static void init(Context context) {
    DownloadManager.context = context;
    downloadDir = new File(context.getFilesDir() + "/downloads/");
    if (!downloadDir.exists()) {
      downloadDir.mkdirs();
      downloadDir.mkdir();
    }
  }

  public static void addNewDownload(String url) {
    if (download == null) {
      download = new FileDownload();
      download.url = url;
    }
    // A task that is pending or finished does not block a new start; only a running one does.
    if (download.task == null || download.task.getStatus() != AsyncTask.Status.RUNNING) {
      startDownload();
    }
  }

  public static void startDownload() {
    if (download != null) {
      String fileName = download.url.substring(download.url.lastIndexOf("/") + 1);
      // A path set earlier is kept, so restarting the same record writes to the same file.
      if (download.localFile == null) {
        download.localFile = new File(downloadDir + "/" + fileName);
      }
      try {
        if (download.localFile.exists()) {
          download.localFile.createNewFile();
        }
      } catch (IOException e) {
        e.printStackTrace();
        FirebaseCrashlytics.getInstance().recordException(e);
      }

      // A fresh task is made on each start, because an AsyncTask instance can be executed only
      // once.
      download.task = new FileDownloadTask();
      // The thread pool executor lets this task run alongside other AsyncTasks instead of waiting
      // in the default serial queue.
      download.task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, download);
      notifyDownloadStarted();
    }
  }

  public static void finishDownload() {
    if (download != null) {
      // Listeners are notified before the record is cleared, so they can still read it during the
      // callback.
      notifyDownloadFinished();
      download = null;
    }
  }

  public static void cancelDownload() {
    if (download != null) {
      download.task.cancel(true);
      download.localFile.delete();
      // Here the record is cleared first, so cancel listeners see no download.
      download = null;
      notifyDownloadCancelled();
    }
  }

  public static void notifyDownloadStarted() {
    for (FileDownloadListener listener : listeners) {
      listener.onDownloadStarted();
    }
  }

  public static void notifyDownloadProgressChanged() {
    for (FileDownloadListener listener : listeners) {
      listener.onDownloadProgressChanged();
    }
  }

  public static void notifyDownloadStateChanged() {
    for (FileDownloadListener listener : listeners) {
      listener.onDownloadStateChanged();
    }
  }

  public static void notifyDownloadFinished() {
    for (FileDownloadListener listener : listeners) {
      listener.onDownloadFinished();
    }
  }

  public static void notifyDownloadCancelled() {
    for (FileDownloadListener listener : listeners) {
      listener.onDownloadCancelled();
    }
  }
}
