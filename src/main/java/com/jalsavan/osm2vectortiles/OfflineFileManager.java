/*
 * Tracks a single offline map, a .mbtiles file kept in the app's files/tiles directory, through
 * static state shared across the app. init must run first. It creates the directory, picks the
 * first .mbtiles file found there as the current map, and subscribes to downloads. When a download
 * finishes, the old map is deleted and the downloaded file is moved into the directory as the new
 * map. deleteMap removes the current map. Registered listeners are told of each addition and
 * removal in registration order.
 */
package com.jalsavan.osm2vectortiles;

import android.content.Context;
import android.util.Log;

import com.jalsavan.osm2vectortiles.download.FileDownload;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Collections;

public class OfflineFileManager {
    private static Context context;
    public static File offlineMap;
    /**
     * Filled only by init. Later downloads and deletions do not update it.
     */
    private static ArrayList<File> offlineFiles = new ArrayList<>();
    private static ArrayList<OfflineFileListener> offlineListeners = new ArrayList<>();
    private static File storageDir;
    public static void deleteMap()
    {
        Log.e("File","Deleting file");
        // Requires a current map, since offlineMap is dereferenced without a check.
        offlineMap.delete();
        // The reference is kept so listeners still receive the removed file after the field is
        // cleared.
        File file = offlineMap;
        offlineMap = null;
        notifyFileRemoved(file);
    }
    public static void init(Context context)
    {
        OfflineFileManager.context = context;
        storageDir = new File(context.getFilesDir()+"/tiles/");
        // Creates the tiles directory if it is missing, so that listing it below finds a
        // directory.
        storageDir.mkdirs();
        storageDir.mkdir();
        Collections.addAll(offlineFiles, storageDir.listFiles(new FileFilter() {
            @Override
            public boolean accept(File pathname) {
                return pathname.getName().endsWith(".mbtiles");
            }
        }));
        // The first listed file becomes current. File listing order is not defined, so with
        // several files the choice is arbitrary.
        if(offlineFiles.size() != 0)
            offlineMap = offlineFiles.get(0);
        DownloadManager.registerListener(new DownloadManager.FileDownloadListener() {
            @Override
            public void onDownloadStateChanged() {

            }

            @Override
            public void onDownloadStarted() {

            }

            @Override
            public void onDownloadProgressChanged() {

            }

            @Override
            public void onDownloadFinished() {
                // Only one offline map is kept. The previous file is deleted before the new
                // download replaces it.
                if(offlineMap != null)
                    if(offlineMap.exists())
                        offlineMap.delete();
                FileDownload download = DownloadManager.download;
                // The download keeps its file name and is moved into the tiles directory by
                // renaming.
                File destFile = new File(storageDir+"/"+download.localFile.getName());
                download.localFile.renameTo(destFile);
                OfflineFileManager.offlineMap = destFile;
                Log.e("Offline","File added");
                notifyFileAdded(offlineMap);
            }

            @Override
            public void onDownloadCancelled() {

            }
        });
    }
    public static void notifyFileAdded(File f)
    {
        // Listeners run synchronously on the caller's thread. Registering or unregistering during
        // this loop would raise a ConcurrentModificationException.
        for(OfflineFileListener listener : offlineListeners)
        {
            listener.onFileAdded(f);
        }
    }
    public static void notifyFileRemoved(File f)
    {
        for(OfflineFileListener listener : offlineListeners)
        {
            listener.onFileRemoved(f);
        }
    }
    public static void register(OfflineFileListener listener)
    {
        offlineListeners.add(listener);
    }
    public static void unregister(OfflineFileListener listener)
    {
        offlineListeners.remove(listener);
    }
    public interface OfflineFileListener
    {
        public void onFileAdded(File f);
        public void onFileRemoved(File f);
    }
}
