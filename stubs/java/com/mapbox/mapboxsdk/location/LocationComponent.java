package com.mapbox.mapboxsdk.location;

import android.content.Context;

import androidx.annotation.NonNull;

import com.mapbox.mapboxsdk.location.modes.CameraMode;
import com.mapbox.mapboxsdk.location.modes.RenderMode;
import com.mapbox.mapboxsdk.maps.Style;

/**
 * Stand-in for the Mapbox Maps SDK (a native renderer that cannot load on the JVM): draws nothing,
 * keeps its camera and render modes, and like the SDK must be activated with a loaded style first.
 */
public final class LocationComponent {
  private boolean activated;
  private int cameraMode = CameraMode.NONE;
  private int renderMode = RenderMode.NORMAL;

  public void activateLocationComponent(@NonNull Context context, @NonNull Style style) {
    activated = true;
  }

  private void checkActivated() {
    if (!activated) {
      throw new IllegalStateException("activateLocationComponent must be called first");
    }
  }

  public void setLocationComponentEnabled(boolean enabled) {
    checkActivated();
  }

  public void setCameraMode(int cameraMode) {
    checkActivated();
    this.cameraMode = cameraMode;
  }

  public int getCameraMode() {
    return cameraMode;
  }

  public void setRenderMode(int renderMode) {
    checkActivated();
    this.renderMode = renderMode;
  }

  public int getRenderMode() {
    return renderMode;
  }
}
