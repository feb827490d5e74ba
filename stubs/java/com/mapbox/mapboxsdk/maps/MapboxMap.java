package com.mapbox.mapboxsdk.maps;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.mapbox.android.gestures.MoveGestureDetector;
import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.camera.CameraUpdate;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.location.LocationComponent;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Mapbox Maps SDK (a native renderer that cannot load on the JVM): keeps the
 * camera, the UI settings, the location component and the move listeners, and loads style JSON
 * without drawing it.
 */
public final class MapboxMap {
  private final Handler mainHandler = new Handler(Looper.getMainLooper());
  private final UiSettings uiSettings;
  private final LocationComponent locationComponent = new LocationComponent();
  final List<OnMoveListener> onMoveListeners = new ArrayList<>();
  private CameraPosition cameraPosition = new CameraPosition.Builder().target(new LatLng(0, 0)).build();
  private double minZoom;

  MapboxMap(UiSettings uiSettings) {
    this.uiSettings = uiSettings;
  }

  public interface OnMoveListener {
    void onMoveBegin(@NonNull MoveGestureDetector detector);

    void onMove(@NonNull MoveGestureDetector detector);

    void onMoveEnd(@NonNull MoveGestureDetector detector);
  }

  /**
   * The JSON must parse; the callback runs on the main looper's next turn.
   */
  public void setStyle(Style.Builder builder, Style.OnStyleLoaded callback) {
    try {
      new JSONObject(builder.json);
    } catch (JSONException e) {
      throw new IllegalArgumentException("Style JSON does not parse", e);
    }
    Style style = new Style(builder.json);
    mainHandler.post(() -> callback.onStyleLoaded(style));
  }

  public UiSettings getUiSettings() {
    return uiSettings;
  }

  public LocationComponent getLocationComponent() {
    return locationComponent;
  }

  public void setMinZoomPreference(double minZoom) {
    this.minZoom = minZoom;
    setCameraPosition(cameraPosition);
  }

  public void addOnMoveListener(@NonNull OnMoveListener listener) {
    onMoveListeners.add(listener);
  }

  public CameraPosition getCameraPosition() {
    return cameraPosition;
  }

  public void setCameraPosition(@NonNull CameraPosition position) {
    cameraPosition = new CameraPosition.Builder(position).zoom(Math.max(minZoom, position.zoom)).build();
  }

  /**
   * Nothing is drawn, so the animation ends at once at the update's position.
   */
  public void animateCamera(CameraUpdate update, int durationMs) {
    setCameraPosition(update.getCameraPosition(this));
  }
}
