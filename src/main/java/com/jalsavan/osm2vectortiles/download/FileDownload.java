/*
 * Mutable record of one download: its URL, target file, stored byte count, fraction done, state
 * code and the task that runs it.
 */
package com.jalsavan.osm2vectortiles.download;

import java.io.File;

public class FileDownload {
    public static final int STATE_RUNNING = 1;
    public static final int STATE_INTERRUPT = 2;
    public static final int STATE_PAUSED = 3;
    public static final int STATE_FINISHED = 4;
    public static final int STATE_BADFILE = 5;
    public static final int STATE_BADURL = 6;
    public static final int STATE_DONE = 7;

    /**
     * A new download starts as paused, not running.
     */
    public int state = STATE_PAUSED;
    public File localFile;
    public String url;
    /**
     * This is the Range offset that the next task resumes from.
     */
    public long bytesDownloaded;
    public float progress;
    public FileDownloadTask task;

}
