package com.google.firebase.crashlytics;

import android.util.Log;

import androidx.annotation.NonNull;

/**
 * Stand-in for Firebase Crashlytics, a crash-report service that is not served here: it only logs
 * what it is given.
 */
public class FirebaseCrashlytics {
  private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();

  public static FirebaseCrashlytics getInstance() {
    return INSTANCE;
  }

  public void recordException(@NonNull Throwable throwable) {
    Log.w("FirebaseCrashlytics", "recorded exception", throwable);
  }
}
