/*
 * Hosts a map screen with three bottom tabs: online map, offline map and about. The offline tab
 * either opens a download page in the embedded web view, where a tapped .mbtiles link starts a
 * download, or loads the stored file as a style overlay and zooms to its bounds. Download and file
 * state live in the static DownloadManager and OfflineFileManager; the listeners registered in
 * onCreate call setDownloadView to redraw the download row, and applyRowHeight then moves the
 * compass and attribution below that row. Map setup waits for getMapAsync, and until then
 * mapboxMap is null, so the methods that check it skip their map work.
 */
package com.jalsavan.osm2vectortiles;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteException;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.google.android.material.tabs.TabLayout;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.jalsavan.osm2vectortiles.dialogs.DeleteFileDialog;
import com.jalsavan.osm2vectortiles.dialogs.FileCorruptedDialog;
import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.camera.CameraUpdate;
import com.mapbox.mapboxsdk.camera.CameraUpdateFactory;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.maps.OnMapReadyCallback;

import java.io.File;

public class MainActivity extends AppCompatActivity {
  /**
   * Loaded for the offline tab when no file is stored and nothing is downloading.
   * shouldOverrideUrlLoading keeps only this URL and PROJECT_URL inside the web view, comparing by
   * exact string equality.
   */
  public static final String TILES_URL = "https://openmaptiles.org/downloads/embed/";
  public static final String PROJECT_URL = "https://openmaptiles.org/mobile/sourcecode/";
  /**
   * Asset name of the style that is loaded again on each switch to the online or offline tab.
   */
  public static final String STYLE_FILENAME = "bright.json";

  //mapbox map
  private MapboxMap mapboxMap;
  private OMTMapView mapView;

  private TabLayout tabLayout;
  private WebView webView;

  //download
  private View downloadRow;
  private TextView downloadName;
  private TextView downloadSubTitle;
  private ProgressBar downloadProgress;
  private ImageView downloadCancel;

  //bottom buttons
  private Button onlineButton;
  private Button offlineButton;
  private Button aboutButton;

  /**
   * Index of the highlighted tab: 0 online, 1 offline, 2 about. setDownloadView shows the stored
   * file's row only while this is 1.
   */
  private int selectedButton = 0;

  private WebViewClient client;
  private WebChromeClient chromeClient;

  private LinearLayout onlineBg, offlineBg, aboutBg;

  private ImageButton zoomToMe;
  /**
   * Resting margin for the attribution and compass, in pixels. applyRowHeight treats this value,
   * or 0, as the closed-row state.
   */
  private int defaultMargin = 0;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_main);

    // If any of the five checked permissions is missing, the whole set is requested at once,
    // request code 0. The request is asynchronous, so onCreate carries on without the answer.
    if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_NETWORK_STATE)
        != PackageManager.PERMISSION_GRANTED
        || ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
        != PackageManager.PERMISSION_GRANTED
        || ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        != PackageManager.PERMISSION_GRANTED
        || ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
        != PackageManager.PERMISSION_GRANTED
        || ActivityCompat.checkSelfPermission(this, Manifest.permission.INTERNET)
        != PackageManager.PERMISSION_GRANTED) {
      // We don't have permission so prompt the user
      ActivityCompat.requestPermissions(this,
          new String[]{Manifest.permission.ACCESS_NETWORK_STATE,
              Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
              Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
              Manifest.permission.INTERNET}, 0);
    }

    // Converts 5 dp to pixels; for example, a display density of 2.0 gives 10 px.
    defaultMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5,
        getResources().getDisplayMetrics());

    // Listeners are registered with static managers and call back into this activity's views
    // until onDestroy.
    DownloadManager.registerListener(downloadListener);
    OfflineFileManager.register(fileListener);


    downloadRow = findViewById(R.id.download_row);
    // The row starts visible; setDownloadView hides it later when there is nothing to show.
    downloadRow.setVisibility(View.VISIBLE);
    // Each size or position change of the row reruns applyRowHeight, so the map controls follow
    // the row's real height.
    downloadRow.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
      @Override
      public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft,
          int oldTop, int oldRight, int oldBottom) {
        applyRowHeight();
      }
    });
    downloadName = findViewById(R.id.download_title);
    downloadSubTitle = findViewById(R.id.download_subtitle);
    downloadProgress = findViewById(R.id.download_progress);
    downloadCancel = findViewById(R.id.download_right_icon);
    downloadCancel.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {

        // The icon's action depends on state. With a running task it cancels; with a queued entry
        // and no task it starts. Separately, if a stored file exists, the delete dialog opens, so
        // both can happen in one click.
        if (DownloadManager.download != null) {
          if (DownloadManager.download.task != null) {
            //currently downloading
            DownloadManager.cancelDownload();
          } else {
            //new offline map?
            DownloadManager.startDownload();
          }
        }
        if (OfflineFileManager.offlineMap != null && OfflineFileManager.offlineMap.exists()) {
          //delete existing
          DeleteFileDialog del = new DeleteFileDialog();
          del.show(getSupportFragmentManager(), "Delete file");
        }
      }
    });

    webView = findViewById(R.id.download_webview);

    client = new WebViewClient() {
      @Override
      public boolean shouldOverrideUrlLoading(WebView view, String url) {
        Log.e("WebView", "OverrideLoad " + url);
        // A .mbtiles link queues a download, returns to the online tab and hides the web view.
        if (url.endsWith(".mbtiles")) {
          DownloadManager.addNewDownload(url);
          selectOnlineMap();
          webView.setVisibility(View.GONE);
        } else if (url.equals(TILES_URL) || url.equals(PROJECT_URL)) {
          // own pages stay in the web view
        } else {
          Log.e("WebView", "Opening in browser");
          // Any other link goes to an external app through ACTION_VIEW, after switching back to
          // the online tab. Every branch returns the base class's answer.
          Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
          selectOnlineMap();
          startActivity(intent);
        }
        return super.shouldOverrideUrlLoading(view, url);
      }
    };

    webView.setWebViewClient(client);

    WebSettings webSettings = webView.getSettings();
    // JavaScript is enabled for every page this web view loads.
    webSettings.setJavaScriptEnabled(true);

    chromeClient = new WebChromeClient() {

    };

    webView.setWebChromeClient(chromeClient);

    mapView = findViewById(R.id.mapbox_mapview);
    // MapView needs the activity lifecycle forwarded to it; the matching calls are in onResume,
    // onPause, onSaveInstanceState, onDestroy and onLowMemory.
    mapView.onCreate(savedInstanceState);

    zoomToMe = findViewById(R.id.zoom_to_me);

    onlineBg = findViewById(R.id.button1_bg);
    onlineButton = findViewById(R.id.button_online);

    offlineBg = findViewById(R.id.button2_bg);
    offlineButton = findViewById(R.id.button_offline);

    aboutBg = findViewById(R.id.button3_bg);
    aboutButton = findViewById(R.id.button_about);

    onlineButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        selectOnlineMap();
      }
    });

    offlineButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // Download map if not downloaded yet

        if (OfflineFileManager.offlineMap == null && DownloadManager.download == null) {
          webView.loadUrl(TILES_URL);
          webView.setVisibility(View.VISIBLE);
          selectButtonBar(1);
        } else if (DownloadManager.download != null) {
          Toast.makeText(MainActivity.this, "You are already downloading a map", Toast.LENGTH_SHORT)
              .show();
        } else {
          // No need to download, just load the file
          mapView.loadStyle(Style.createFromAsset(getApplicationContext(), STYLE_FILENAME),
              style -> {
                // If the file cannot be read, setOverlay throws SQLiteException. The exception is
                // then reported to Crashlytics, the online tab is restored, the file is deleted
                // and a corrupted-file dialog appears.
                try {
                  mapView.getStyle().setOverlay(OfflineFileManager.offlineMap);
                } catch (SQLiteException e) {
                  FirebaseCrashlytics.getInstance().recordException(e);
                  selectOnlineMap();
                  OfflineFileManager.deleteMap();
                  FileCorruptedDialog dialog = new FileCorruptedDialog();
                  dialog.show(getSupportFragmentManager(), "corrupted");
                  return;
                }
                // Runs only after the overlay was set. Zooming waits until the restyle completes.
                mapView.reapplyStyle(style1 -> {
                  selectButtonBar(1);
                  zoomToOverlay();
                });
              });
        }
      }
    });

    aboutButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        webView.loadUrl(PROJECT_URL);
        webView.setVisibility(View.VISIBLE);
        selectButtonBar(2);
      }
    });


    // mapboxMap is assigned only in this callback; before it runs, applyRowHeight, selectOnlineMap
    // and zoomToOverlay do no map work.
    mapView.getMapAsync(new OnMapReadyCallback() {
      @Override
      public void onMapReady(@NonNull MapboxMap map) {
        mapboxMap = map;
        // After the style loads, the UI settings are applied, then the download row and the online
        // tab are set up. selectOnlineMap loads the style a second time.
        mapView.loadStyle(Style.createFromAsset(getApplicationContext(), STYLE_FILENAME), style -> {
          mapboxMap.getUiSettings().setLogoEnabled(false);
          mapboxMap.getUiSettings().setAttributionEnabled(true);
          mapboxMap.getUiSettings().setAttributionGravity(Gravity.TOP | Gravity.LEFT);
          mapboxMap.getUiSettings()
            .setAttributionMargins(defaultMargin, defaultMargin, defaultMargin, defaultMargin);

          // Zooming out stops at level 2.
          mapboxMap.setMinZoomPreference(2.0);

          // Dragging the map turns location tracking off.
          mapboxMap.addOnMoveListener(new MapMoveListener(MainActivity.this));

          mapboxMap.getUiSettings().setTiltGesturesEnabled(false);

          ConnectivityManager connManager = (ConnectivityManager)
              getSystemService(Context.CONNECTIVITY_SERVICE);
          connManager.getActiveNetworkInfo();
          setDownloadView();
          selectOnlineMap();
        });
      }
    });

    zoomToMe.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Cycles the modes 0 → 1 → 2 → 0; for example, from TRACKING_BEARING (2), (2 + 1) % 3
        // gives TRACKING_NONE.
        setTracking((trackingMode + 1) % 3);
      }
    });

    // If the map is not ready yet, this only hides the web view; the tab is highlighted later from
    // the map-ready callback.
    selectOnlineMap();
  }

  public void showDownloadRow() {
    downloadRow.setVisibility(View.VISIBLE);
  }

  public void hideDownloadRow() {
    downloadRow.setVisibility(View.GONE);
  }

  /**
   * The attribution's top margin records which layout is applied. With the row open and, for
   * example, 120 px high, the compass and attribution get a top margin of 120; with the row
   * closed, they go back to defaultMargin.
   */
  void applyRowHeight() {
    if (mapboxMap == null) {
      return;
    }

    if (downloadRow.getVisibility() == View.VISIBLE) {
      //view is open

      if (mapboxMap.getUiSettings().getAttributionMarginTop() != downloadRow.getHeight()) {

        mapboxMap.getUiSettings().setCompassMargins(defaultMargin, downloadRow.getHeight(), defaultMargin, 0);
        mapboxMap.getUiSettings().setAttributionMargins(defaultMargin, downloadRow.getHeight(), defaultMargin, 0);
      }
    } else {
      //view is closed
      if (mapboxMap.getUiSettings().getAttributionMarginTop() != 0 && mapboxMap.getUiSettings().getAttributionMarginTop() != defaultMargin) {
        mapboxMap.getUiSettings().setCompassMargins(defaultMargin, defaultMargin, defaultMargin, defaultMargin);
        mapboxMap.getUiSettings().setAttributionMargins(defaultMargin, defaultMargin, defaultMargin, defaultMargin);
      }
    }
  }

  /**
   * set the progress bar for downloading
   */
  public void setDownloadView() {
    // Three states. With a stored file, the row shows its name, its size and a delete icon, but is
    // visible only on the offline tab. With a download, the row shows its progress and a close
    // icon. With neither, the row is hidden.
    if (OfflineFileManager.offlineMap != null && OfflineFileManager.offlineMap.exists()) {

      if (selectedButton == 1) {
        showDownloadRow();
      } else {
        hideDownloadRow();
      }

      downloadName.setText(OfflineFileManager.offlineMap.getName());
      // Integer division truncates to whole MB: 5,767,168 bytes / 1024 = 5632, then / 1024 = 5.
      downloadSubTitle.setText((OfflineFileManager.offlineMap.length() / 1024 / 1024) + " MB");
      downloadCancel.setImageDrawable(getResources().getDrawable(R.drawable.delete));

      downloadProgress.setVisibility(View.GONE);
    } else if (DownloadManager.download != null) {
      showDownloadRow();
      downloadName.setText(DownloadManager.download.localFile.getName());
      // Progress is scaled by 100 and truncated; for example, 0.456 shows "Downloading 45 %".
      downloadSubTitle.setText("Downloading " + (int)(DownloadManager.download.progress * 100) + " %");

      downloadProgress.setProgress((int)(DownloadManager.download.progress * 100));

      downloadCancel.setImageDrawable(getResources().getDrawable(R.drawable.close));

      downloadProgress.setVisibility(View.VISIBLE);
    } else {
      hideDownloadRow();
    }
    // Runs after every visibility change so the margins match the row's new state.
    applyRowHeight();
  }

  /**
   * button for online map tab
   */
  public void selectOnlineMap() {

    if (webView.getVisibility() == View.VISIBLE) {
      //hide web view if we switched from it
      webView.setVisibility(View.GONE);

    }

    // The online tab is highlighted only once the style has loaded; without a map, no highlight
    // changes.
    if (mapboxMap != null) {
      mapView.loadStyle(Style.createFromAsset(getApplicationContext(), STYLE_FILENAME), style -> {
        selectButtonBar(0);
      });
    }
  }

  /**
   * set the buttonbar
   *
   * @param index button id
   */
  public void selectButtonBar(int index) {

    // An index other than 0 to 2 leaves the colours unchanged but is still stored.
    if (index == 0) {
      onlineBg.setBackgroundColor(getResources().getColor(R.color.green_lighter));
      offlineBg.setBackgroundColor(getResources().getColor(R.color.green_darker));
      aboutBg.setBackgroundColor(getResources().getColor(R.color.green_darker));
    } else if (index == 1) {
      onlineBg.setBackgroundColor(getResources().getColor(R.color.green_darker));
      offlineBg.setBackgroundColor(getResources().getColor(R.color.green_lighter));
      aboutBg.setBackgroundColor(getResources().getColor(R.color.green_darker));
    } else if (index == 2) {
      onlineBg.setBackgroundColor(getResources().getColor(R.color.green_darker));
      offlineBg.setBackgroundColor(getResources().getColor(R.color.green_darker));
      aboutBg.setBackgroundColor(getResources().getColor(R.color.green_lighter));
    }

    selectedButton = index;
    // The row's visibility depends on selectedButton, so it is recomputed after each tab change.
    setDownloadView();
  }

  @Override
  public void onBackPressed() {
    // Back closes an open web page and returns to the online map instead of leaving the activity.
    if (webView.getVisibility() == View.VISIBLE) {
      selectOnlineMap();
    } else {
      super.onBackPressed();
    }
  }

  /**
   * get the animation time, longer is better for zooms far away
   *
   * @param pos current position
   * @param posEnd target position
   * @param zoomEnd target zoom level
   * @param zoom current zoom level
   * @param bearing current map bearing
   * @param bearingEnd target bearing
   * @return animation duration in ms
   */
  private int getAnimationTime(LatLng pos, LatLng posEnd, float zoomEnd, double zoom, double bearing, double bearingEnd) {
    double distance = pos.distanceTo(posEnd);
    double bearingAdd = Math.abs(bearing - bearingEnd);
    double zoomAdd = Math.abs(zoomEnd - zoom);

    //scale for more distance
    distance = distance >= 0 ? distance : 0;

    double distanceMultiplier = 200;
    double zoomMultiplier = 1000;
    double bearingMultiplier = 100;
    // Distance is in metres and the bearing difference in degrees, with no wrap-around. For
    // example, distance = 100 with no zoom or bearing change gives ln(100)·200 ≈ 921, so the
    // result is 1021 ms. distance = 10000 gives ln(10000)·200 ≈ 1842 + 100, which is clamped to
    // 1500.
    double time = Math.log(zoomMultiplier * zoomAdd + distance) * distanceMultiplier + bearingMultiplier * bearingAdd;
    int duration = (int) time + 100;
    Log.e("Anim Duration", duration + " Pos: " + distance + " bearing:" + bearingAdd + " zoom:" + zoomAdd);
    //minimal 300 ms
    //maximum 1500 ms
    return Math.max(300, Math.min(1500, duration));
  }

  public static final int TRACKING_NONE = 0;
  public static final int TRACKING_LOCATION = 1;
  public static final int TRACKING_BEARING = 2;
  /**
   * Set by the zoom button, and reset to TRACKING_NONE by map drags and by zoomToOverlay.
   */
  private int trackingMode = TRACKING_NONE;

  /**
   * change tracking modes
   *
   * @param mode Can be one of {@link #TRACKING_NONE}, {@link #TRACKING_LOCATION} or {@link #TRACKING_BEARING}
   */
  final void setTracking(int mode) {

    trackingMode = mode;

    if (trackingMode == TRACKING_NONE) {
      zoomToMe.setImageDrawable(getResources().getDrawable(R.drawable.ic_my_location_white_48dp));
      zoomToMe.setColorFilter(getResources().getColor(R.color.button_unchecked));

      mapView.setIsLocationTrackingEnabled(false, false);
    } else if (trackingMode == TRACKING_LOCATION) {
      zoomToMe.setImageDrawable(getResources().getDrawable(R.drawable.ic_my_location_white_48dp));
      zoomToMe.setColorFilter(getResources().getColor(R.color.button_checked));

      mapView.setIsLocationTrackingEnabled(true, false);
    } else if (trackingMode == TRACKING_BEARING) {
      zoomToMe.setImageDrawable(getResources().getDrawable(R.drawable.ic_navigation_white_48dp));
      zoomToMe.setColorFilter(getResources().getColor(R.color.button_checked));
      mapView.setIsLocationTrackingEnabled(true, true);
    }
  }

  /**
   * zoom the map to the area of the mbtiles file
   */
  private void zoomToOverlay() {
    if (mapboxMap == null) {
      return;
    }

    // Without overlay bounds nothing happens; the camera fits the bounds with 10 px padding.
    if (mapView.getStyle().getOverlayBounds() != null) {
      LatLng pos = mapboxMap.getCameraPosition().target;

      CameraUpdate up = CameraUpdateFactory.newLatLngBounds(mapView.getStyle().getOverlayBounds(), 10);
      if (mapView.getStyle().getOverlayBounds() != null) {
        // Zoom and bearing are passed as 0, so only the distance to the bounds' centre sets the
        // time; for example, 1,000,000 m gives ln(1e6)·200 ≈ 2763, clamped to 1500. Tracking is
        // turned off so location updates do not move the camera away again.
        mapboxMap.animateCamera(up, getAnimationTime(pos, mapView.getStyle().getOverlayBounds().getCenter(), 0, 0, 0, 0));
        setTracking(TRACKING_NONE);
      }
    }
  }

  /**
   * When the location changes, move the camera if tracking is on. The bearing follows the
   * location only in compass mode
   *
   * @param location new location
   */
  public void onLocationChanged(Location location) {
    // Locations are ignored while tracking is off or when the location is null.
    if (trackingMode != TRACKING_NONE) {
      if (location != null) {
        LatLng pos = new LatLng(location.getLatitude(), location.getLongitude());

        CameraPosition.Builder b = new CameraPosition.Builder();
        b.target(pos);
        if (trackingMode == TRACKING_BEARING) {
          b.bearing(location.getBearing());
        }
        float zoom = (float) mapboxMap.getCameraPosition().zoom;
        // Zoom is raised to at least 14.5: 12 becomes 14.5, while 16 stays 16.
        zoom = zoom > 14.5 ? zoom : 14.5f;
        b.zoom(zoom);
        CameraPosition p = b.build();

        CameraUpdate up = CameraUpdateFactory.newCameraPosition(p);

        // The duration is measured from the current camera position, zoom and bearing to the new
        // ones.
        mapboxMap.animateCamera(up, getAnimationTime(mapboxMap.getCameraPosition().target, p.target, zoom, mapboxMap.getCameraPosition().zoom, mapboxMap.getCameraPosition().bearing, p.bearing));
      }
    }
  }

  @Override
  protected void onStart() {
    super.onStart();
  }

  @Override
  protected void onStop() {
    super.onStop();
  }

  @Override
  public void onResume() {
    super.onResume();
    mapView.onResume();
  }

  @Override
  public void onPause() {
    super.onPause();
    mapView.onPause();
  }

  @Override
  protected void onSaveInstanceState(@NonNull Bundle outState) {
    super.onSaveInstanceState(outState);
    mapView.onSaveInstanceState(outState);
  }

  @Override
  protected void onDestroy() {
    // The managers are static, so the listeners must be removed here; otherwise they would keep
    // calling this destroyed activity's views.
    super.onDestroy();
    mapView.onDestroy();
    // The managers outlive this activity, so the listeners registered in onCreate go with it.
    DownloadManager.unregisterListener(downloadListener);
    OfflineFileManager.unregister(fileListener);
  }

  @Override
  public void onLowMemory() {
    super.onLowMemory();
    mapView.onLowMemory();
  }

  /**
   * Download listener to show changes in download states
   */
  DownloadManager.FileDownloadListener downloadListener = new DownloadManager.FileDownloadListener() {
    @Override
    public void onDownloadStarted() {
      setDownloadView();
    }

    @Override
    public void onDownloadFinished() {
    }

    @Override
    public void onDownloadCancelled() {

      setDownloadView();
    }

    @Override
    public void onDownloadStateChanged() {
      setDownloadView();
    }

    @Override
    public void onDownloadProgressChanged() {
      setDownloadView();
    }
  };

  /**
   * get informed about deleted or added mbtiles file
   */
  OfflineFileManager.OfflineFileListener fileListener = new OfflineFileManager.OfflineFileListener() {
    @Override
    public void onFileAdded(File file) {
      setDownloadView();
    }

    @Override
    public void onFileRemoved(File file) {
      // If the removed file was on screen, the offline tab falls back to the online map before the
      // row is redrawn.
      if (selectedButton == 1) {
        //if our tab is open, close to an online map
        selectOnlineMap();
      }
      setDownloadView();
    }
  };
}
