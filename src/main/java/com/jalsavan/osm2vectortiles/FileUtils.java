/*
 * Reads and copies files bundled in the app's assets. readAssetFile returns a text asset's whole
 * contents, or null after logging and reporting the exception to Crashlytics. copyFile copies an
 * asset once into the app's files directory and returns the copy's path. An existing file there is
 * reused as is.
 */
package com.jalsavan.osm2vectortiles;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;

public class FileUtils {

  public static String readAssetFile(Context context, String fileName) {
    // The buffer starts at 1000 characters and grows as chunks are appended.
    StringBuffer fileData = new StringBuffer(1000);
    try (BufferedReader reader = new BufferedReader(
              new InputStreamReader(context.getAssets().open(fileName)))) {
      char[] buf = new char[1024];
      int numRead;
      while ((numRead=reader.read(buf)) != -1) {
        // Only the numRead characters filled by this read are kept, since a short final read
        // leaves the rest of the buffer unused.
        String readData = String.valueOf(buf, 0, numRead);
        fileData.append(readData);
        buf = new char[1024];
      }
    } catch (FileNotFoundException e) {
      e.printStackTrace();
      FirebaseCrashlytics.getInstance().recordException(e);
      return null;
    } catch (IOException e) {
      e.printStackTrace();
      FirebaseCrashlytics.getInstance().recordException(e);
      return null;
    }
    return fileData.toString();
  }

  public static String copyFile(Context context, String filename) {
    AssetManager assetManager = context.getAssets();
    String outFileName = context.getFilesDir() + "/" + filename;
    try {
      File outFile = new File(outFileName);
      // Only a missing file is copied; one already present is returned unchanged, even if the
      // asset differs.
      if (!outFile.exists()) {
        Log.e("Copy", "Copying file from assets:" + filename + " => " + outFileName);
        try (InputStream in = assetManager.open(filename);
             OutputStream out = new FileOutputStream(outFile)) {
          byte[] buffer = new byte[4 * 1024];
          int read;
          // Writes only the bytes actually read, as the last chunk is usually shorter than 4 KiB.
          while((read = in.read(buffer)) != -1){
            out.write(buffer, 0, read);
          }
          out.flush();
        }
      }
      // For "x.mbtiles" this is the files directory path plus "/x.mbtiles".
      return outFileName;
    }catch (Exception e) {
      Log.e("EXCEPT: ", e.getMessage());
      // On any failure the asset name is returned instead of a path, and a partial copy is
      // removed so that the next call copies again.
      new File(outFileName).delete();
      return filename;
    }
  }
}
