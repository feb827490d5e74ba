/*
 * Downloads one FileDownload's URL into its local file on a background thread, resuming at the
 * stored byte count with an HTTP Range request. Writes go through a CountedOutputStream, so the
 * shared FileDownload's bytesDownloaded and progress are updated after every chunk, while the UI
 * hears of progress only once per byte step. doInBackground returns one of the FileDownload state
 * codes. onPostExecute stores that code on the download, closes both streams and then notifies
 * DownloadManager.
 */
package com.jalsavan.osm2vectortiles.download;

import android.os.AsyncTask;
import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.jalsavan.osm2vectortiles.DownloadManager;
import com.jalsavan.osm2vectortiles.utils.CountedOutputStream;

import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.SocketTimeoutException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class FileDownloadTask extends AsyncTask<FileDownload, Float, Integer> {
    FileDownload download = null;
    CountedOutputStream fileStream = null;
    RandomAccessFile file;
    /**
     * The file offset where this run's writes begin; adding fileStream.size() gives the total
     * number of bytes in the file.
     */
    long downloadedBytesBase = 0;

    @Override
    protected Integer doInBackground(FileDownload... downloads) {
        download = downloads[0];
        download.state = FileDownload.STATE_RUNNING;

        try {
            // In "rws" mode each write updates the file's content and metadata on storage
            // synchronously. A new RandomAccessFile is positioned at offset 0.
            file = new RandomAccessFile(download.localFile, "rws");
            fileStream = new CountedOutputStream(file);
            // Captured before the request is sent, so that it can be reset to 0 if the server
            // ignores the Range header.
            downloadedBytesBase = download.bytesDownloaded;
        } catch (IOException e) {
            Log.e("IO", "Could not create local file");
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
            return FileDownload.STATE_BADFILE;
        }

        try {
            OkHttpClient client = new OkHttpClient.Builder().followRedirects(true).build();

            Request request = new Request.Builder()
                    .url(download.url)
                    .get()
                    // identity keeps the body, and so the Range offsets, in the file's own bytes;
                    // OkHttp would not unpack a gzip body that it did not ask for itself.
                    .addHeader("Accept-Encoding", "identity")
                    .addHeader("Range", "bytes=" + download.bytesDownloaded + "-")
                    .tag(this)
                    .build();
            // This blocks the background thread. A timeout surfaces as the SocketTimeoutException
            // caught below.
            Response response = client.newCall(request).execute();

            long totalLength = -1L;
            if (response.isSuccessful()) {
                // Only a 206 answer continues at the stored count; any other success sends the
                // whole file, which is then written again from its start.
                if (response.code() != 206) downloadedBytesBase = 0;
                // Without this seek, writes would start at offset 0 and overwrite the part of the
                // file already stored.
                file.seek(downloadedBytesBase);
                String headerField = response.header("Content-Length");
                if (headerField != null) {
                    // A 206 Content-Length covers only the remaining bytes. With 4,000,000 bytes
                    // stored and 6,000,000 remaining, the total is 10,000,000. With no header, the
                    // total stays -1.
                    totalLength = Long.parseLong(headerField) + downloadedBytesBase;
                }

                InputStream is = response.body().byteStream();
                byte[] buffer = new byte[8192];
                int bytesRead = 0;
                int bytesSinceProgress = 0;
                // A 100,000,000-byte total gives a 5,000,000-byte step. Totals of 4,000,000 or -1
                // fall below the floor, so both use the 524,288-byte step.
                int progressStep = Math.max((int)(totalLength / 20), 512 * 1024);
                while ((bytesRead = is.read(buffer, 0, buffer.length)) != -1) {
                    fileStream.write(buffer, 0, bytesRead);
                    download.bytesDownloaded = downloadedBytesBase + fileStream.size();
                    download.progress = (float) download.bytesDownloaded / totalLength;
                    bytesSinceProgress += bytesRead;
                    //UI progress only after a full step
                    if (bytesSinceProgress > progressStep) {
                        bytesSinceProgress = 0;
                        publishProgress(download.progress);
                    }

                }
                response.body().close();
                response.close();
            } else {
                Log.e("Download", "Failed, code: " + response.code());
                response.close();
                // A non-success HTTP reply, such as 404, is reported as STATE_BADURL.
                return FileDownload.STATE_BADURL;
            }
        } catch (SocketTimeoutException e) {
            // SocketTimeoutException is an IOException, so it must be caught first to map to
            // STATE_INTERRUPT instead of STATE_BADURL.
            return FileDownload.STATE_INTERRUPT;
        } catch (IOException e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
            return FileDownload.STATE_BADURL;
        }

        return FileDownload.STATE_DONE;
    }

    @Override
    protected void onProgressUpdate(Float... values) {
        super.onProgressUpdate(values);
        // Runs on the UI thread. The progress value itself is already stored on the download
        // object.
        DownloadManager.notifyDownloadProgressChanged();
        Log.e("Download", "progress changed " + values[0]);
    }

    @Override
    protected void onPostExecute(Integer state) {
        super.onPostExecute(state);
        // the streams are missing when the local file could not be opened
        if (fileStream != null) {
            // This runs on the UI thread after doInBackground, and picks up the count from the
            // final chunk.
            download.bytesDownloaded = downloadedBytesBase + fileStream.size();
        }
        // The returned code replaces STATE_RUNNING.
        download.state = state;
        try {
            if (fileStream != null) {
                fileStream.flush();
                fileStream.close();
            }
            if (file != null) {
                file.close();
            }
            // If closing throws, both notifications are skipped.
            DownloadManager.notifyDownloadStateChanged();
            DownloadManager.finishDownload();
        } catch (IOException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }
}
