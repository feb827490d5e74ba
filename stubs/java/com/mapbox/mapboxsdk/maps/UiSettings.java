package com.mapbox.mapboxsdk.maps;

import android.view.View;
import android.widget.FrameLayout;

/**
 * Stand-in for the Mapbox Maps SDK (a native renderer that cannot load on the JVM): shows and
 * places MapView's attribution view. There is no logo, compass or tilt gesture to set.
 */
public final class UiSettings {
  private final View attributionView;

  UiSettings(View attributionView) {
    this.attributionView = attributionView;
  }

  private FrameLayout.LayoutParams attributionParams() {
    return (FrameLayout.LayoutParams) attributionView.getLayoutParams();
  }

  public void setAttributionEnabled(boolean enabled) {
    attributionView.setVisibility(enabled ? View.VISIBLE : View.GONE);
  }

  public void setAttributionGravity(int gravity) {
    FrameLayout.LayoutParams params = attributionParams();
    params.gravity = gravity;
    attributionView.setLayoutParams(params);
  }

  public void setAttributionMargins(int left, int top, int right, int bottom) {
    FrameLayout.LayoutParams params = attributionParams();
    params.setMargins(left, top, right, bottom);
    attributionView.setLayoutParams(params);
  }

  public int getAttributionMarginTop() {
    return attributionParams().topMargin;
  }

  public void setLogoEnabled(boolean enabled) {
  }

  public void setCompassMargins(int left, int top, int right, int bottom) {
  }

  public void setTiltGesturesEnabled(boolean enabled) {
  }
}
