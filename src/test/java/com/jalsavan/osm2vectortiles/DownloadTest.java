/*
 * Runs the activity under Robolectric against a local MockWebServer and starts downloads by
 * handing URLs straight to the web view's client, as a tapped link would. Each test gets a fresh
 * MainActivity from TestSupport.start, which first clears the managers' static state. Downloads
 * run off the main thread, so tests wait with TestSupport.waitForDownload or sleep before they
 * check the stored files, DownloadManager.download and the download row.
 */
package com.jalsavan.osm2vectortiles;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.InetAddress;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import com.jalsavan.osm2vectortiles.download.FileDownload;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;
import okio.BufferedSink;
import okio.GzipSink;
import okio.Okio;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest {
  private final MockWebServer server = new MockWebServer();
  private MainActivity activity;
  private WebView webView;

  @Before
  public void setUp() throws Exception {
    // Port 0 lets the system pick a free port; server.url builds every URL with that port, so none
    // is hard-coded.
    server.start(InetAddress.getByName("127.0.0.1"), 0);
    activity = TestSupport.start();
    webView = activity.findViewById(R.id.download_webview);
  }

  @After
  public void tearDown() throws Exception {
    server.shutdown();
  }

  private void tapLink(String url) {
    // Calls the client's override hook directly, which is the path a tapped link takes; its return
    // value is ignored and the tests check the effects instead.
    shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, url);
  }

  private String text(int id) {
    return ((TextView) activity.findViewById(id)).getText().toString();
  }

  @Test
  public void tabsOpenTheirPagesOtherLinksABrowserAndBackCloses() {
    activity.findViewById(R.id.button_offline).performClick();
    assertEquals(MainActivity.TILES_URL, shadowOf(webView).getLastLoadedUrl());
    assertEquals(View.VISIBLE, webView.getVisibility());
    assertTrue(TestSupport.selected(activity, R.id.button2_bg));

    activity.findViewById(R.id.button_about).performClick();
    assertEquals(MainActivity.PROJECT_URL, shadowOf(webView).getLastLoadedUrl());
    assertTrue(TestSupport.selected(activity, R.id.button3_bg));

    // A link that is neither a tab page nor an mbtiles file must leave the app as an ACTION_VIEW
    // intent, hide the web view and reselect the first tab.
    tapLink("https://example.org/page");
    TestSupport.idle();
    Intent browser = shadowOf(activity).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, browser.getAction());
    assertEquals("https://example.org/page", browser.getDataString());
    assertEquals(View.GONE, webView.getVisibility());
    assertTrue(TestSupport.selected(activity, R.id.button1_bg));

    // With the web view open, the first back press only closes it and reselects the first tab; the
    // second one finishes the activity.
    activity.findViewById(R.id.button_about).performClick();
    activity.onBackPressed();
    TestSupport.idle();
    assertEquals(View.GONE, webView.getVisibility());
    assertTrue(TestSupport.selected(activity, R.id.button1_bg));
    assertFalse(activity.isFinishing());
    activity.onBackPressed();
    assertTrue(activity.isFinishing());
  }

  @Test
  public void mbtilesLinkDownloadsTheMap() throws Exception {
    File served = TestSupport.mbtiles(new File(activity.getCacheDir(), "served.mbtiles"), "png", null);
    byte[] bytes = Files.readAllBytes(served.toPath());
    server.setDispatcher(new Dispatcher() {
      @Override
      public MockResponse dispatch(RecordedRequest request) {
        // Like many servers, this one compresses whenever the request accepts gzip.
        String accepted = request.getHeader("Accept-Encoding");
        Buffer body = new Buffer();
        // A request that does not accept gzip gets the raw bytes, so the test passes whichever
        // encoding the client asks for.
        if (accepted == null || !accepted.contains("gzip")) {
          return new MockResponse().setBody(body.write(bytes));
        }
        // Closing the sink through try-with-resources writes the gzip trailer; without the close
        // the body would be truncated.
        try (BufferedSink gzip = Okio.buffer(new GzipSink(body))) {
          gzip.write(bytes);
        } catch (java.io.IOException e) {
          throw new AssertionError(e);
        }
        // The stored file is later compared with the uncompressed bytes, so this branch checks
        // that the download keeps the decoded content and not the gzip stream.
        return new MockResponse().setHeader("Content-Encoding", "gzip").setBody(body);
      }
    });

    tapLink(server.url("/maps/test.mbtiles").toString());
    assertEquals("test.mbtiles", text(R.id.download_title));
    // The regex accepts any number of digits, since the percentage reached by the time of the
    // check varies.
    assertTrue(text(R.id.download_subtitle).matches("Downloading \\d+ %"));
    // While a download runs, the offline tab answers with a toast instead of opening.
    activity.findViewById(R.id.button_offline).performClick();
    assertEquals("You are already downloading a map", ShadowToast.getTextOfLatestToast());

    TestSupport.waitForDownload();
    // The finished map must end up under files/tiles, and its partial copy under files/downloads
    // must be gone.
    File map = new File(activity.getFilesDir(), "tiles/test.mbtiles");
    assertEquals(map, OfflineFileManager.offlineMap);
    assertArrayEquals(bytes, Files.readAllBytes(map.toPath()));
    assertFalse(new File(activity.getFilesDir(), "downloads/test.mbtiles").exists());

    activity.findViewById(R.id.button_offline).performClick();
    TestSupport.idle();
    assertTrue(TestSupport.selected(activity, R.id.button2_bg));
    assertEquals(View.VISIBLE, activity.findViewById(R.id.download_row).getVisibility());
    assertEquals("test.mbtiles", text(R.id.download_title));
    // The database holds only two small tables, so its size rounds down to 0 MB.
    assertEquals("0 MB", text(R.id.download_subtitle));
    ImageView icon = activity.findViewById(R.id.download_right_icon);
    assertEquals(R.drawable.delete, shadowOf(icon.getDrawable()).getCreatedFromResId());
  }

  @Test
  public void resumedDownloadContinuesAtTheStoredCountUnlessTheWholeFileComes() throws Exception {
    byte[] bytes = "0123456789abcdefghij".getBytes();
    // The first response is a 206 carrying bytes 8 to 19; the second is a plain 200 with all 20
    // bytes.
    server.enqueue(new MockResponse().setResponseCode(206).setBody(new Buffer().write(bytes, 8, 12)));
    server.enqueue(new MockResponse().setBody(new Buffer().write(bytes)));
    // Each pass writes the first 8 bytes as the partial file and sets bytesDownloaded to 8, so
    // both requests carry "bytes=8-". Pass one appends 12 bytes to 8 to make 20. Pass two must
    // replace the file with the whole body, because appending would give 28 bytes.
    for (int i = 0; i < 2; i++) {
      File partial = new File(activity.getFilesDir(), "downloads/area.mbtiles");
      Files.write(partial.toPath(), Arrays.copyOf(bytes, 8));
      // The download is set on DownloadManager's static field directly, bypassing the link, and
      // startDownload reads it from there.
      DownloadManager.download = new FileDownload();
      DownloadManager.download.url = server.url("/maps/area.mbtiles").toString();
      DownloadManager.download.bytesDownloaded = 8;
      DownloadManager.startDownload();
      TestSupport.waitForDownload();

      assertEquals("bytes=8-", server.takeRequest().getHeader("Range"));
      assertArrayEquals(bytes, Files.readAllBytes(OfflineFileManager.offlineMap.toPath()));
    }
  }

  @Test
  public void aDestroyedScreenIsToldOfNoDownload() throws Exception {
    // A second activity is built and destroyed, as an old instance would be after rotation; its
    // title must stay empty while the live screen shows the download.
    ActivityController<MainActivity> rotated = Robolectric.buildActivity(MainActivity.class).setup();
    rotated.pause().stop().destroy();
    // The 404 ends the download quickly, so waitForDownload returns soon.
    server.enqueue(new MockResponse().setResponseCode(404));
    tapLink(server.url("/maps/test.mbtiles").toString());
    TestSupport.waitForDownload();

    assertEquals("test.mbtiles", text(R.id.download_title));
    assertEquals("", ((TextView) rotated.get().findViewById(R.id.download_title)).getText().toString());
  }

  @Test
  public void rowIconCancelsTheDownloadAndDeletesThePartialFile() throws Exception {
    // 64 KB throttled to 1024 bytes per 100 ms takes about 6.4 seconds, so the download is still
    // running when the icon is clicked.
    server.enqueue(new MockResponse().setBody(new Buffer().write(new byte[64 * 1024]))
        .throttleBody(1024, 100, TimeUnit.MILLISECONDS));
    tapLink(server.url("/maps/big.mbtiles").toString());
    File partial = new File(activity.getFilesDir(), "downloads/big.mbtiles");
    // Polls for at most 100 times 50 ms, which is 5 seconds, until the first bytes reach the
    // partial file.
    for (int i = 0; i < 100 && partial.length() == 0; i++) {
      Thread.sleep(50);
    }
    assertTrue(partial.length() > 0);

    activity.findViewById(R.id.download_right_icon).performClick();
    assertFalse(partial.exists());
    assertNull(DownloadManager.download);
    assertEquals(View.GONE, activity.findViewById(R.id.download_row).getVisibility());
  }

  @Test
  public void failedLinkEndsTheDownloadWithAnEmptyMap() throws Exception {
    server.enqueue(new MockResponse().setResponseCode(404));
    tapLink(server.url("/maps/missing.mbtiles").toString());
    TestSupport.waitForDownload();

    // offlineMap must still be set here, or length would throw; File.length gives 0 both for an
    // empty file and for a missing one.
    assertNull(DownloadManager.download);
    assertEquals(0, OfflineFileManager.offlineMap.length());
    assertEquals(View.GONE, activity.findViewById(R.id.download_row).getVisibility());
  }
}
