package com.mapbox.mapboxsdk.maps;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mapbox.android.gestures.AndroidGesturesManager;
import com.mapbox.android.gestures.MoveGestureDetector;
import com.mapbox.mapboxsdk.R;

/**
 * Stand-in for the Mapbox Maps SDK's MapView (a native renderer that cannot load on the JVM): a
 * plain FrameLayout that draws no map. It hands on one MapboxMap, holds the attribution view and
 * passes touch drags through the gestures library's move detector to the map's move listeners.
 */
public class MapView extends FrameLayout {
  private final MapboxMap mapboxMap;
  private final AndroidGesturesManager gesturesManager;

  public MapView(@NonNull Context context) {
    this(context, null);
  }

  public MapView(@NonNull Context context, @Nullable AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public MapView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    TextView attributionView = new TextView(context);
    attributionView.setId(R.id.attributionView);
    attributionView.setText("i");
    attributionView.setVisibility(GONE);
    addView(attributionView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    mapboxMap = new MapboxMap(new UiSettings(attributionView));

    gesturesManager = new AndroidGesturesManager(context);
    gesturesManager.setMoveGestureListener(new MoveGestureDetector.OnMoveGestureListener() {
      @Override
      public boolean onMoveBegin(MoveGestureDetector detector) {
        for (MapboxMap.OnMoveListener listener : mapboxMap.onMoveListeners) {
          listener.onMoveBegin(detector);
        }
        return true;
      }

      @Override
      public boolean onMove(MoveGestureDetector detector, float distanceX, float distanceY) {
        for (MapboxMap.OnMoveListener listener : mapboxMap.onMoveListeners) {
          listener.onMove(detector);
        }
        return true;
      }

      @Override
      public void onMoveEnd(MoveGestureDetector detector, float velocityX, float velocityY) {
        for (MapboxMap.OnMoveListener listener : mapboxMap.onMoveListeners) {
          listener.onMoveEnd(detector);
        }
      }
    });
  }

  /**
   * The map is handed on the main looper's next turn, never inside this call.
   */
  public void getMapAsync(final OnMapReadyCallback callback) {
    new Handler(Looper.getMainLooper()).post(() -> callback.onMapReady(mapboxMap));
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    gesturesManager.onTouchEvent(event);
    return true;
  }

  public void onCreate(@Nullable Bundle savedInstanceState) {
  }

  public void onResume() {
  }

  public void onPause() {
  }

  public void onSaveInstanceState(@NonNull Bundle outState) {
  }

  public void onDestroy() {
  }

  public void onLowMemory() {
  }
}
