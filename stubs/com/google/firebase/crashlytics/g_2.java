// Stand-in for Firebase Crashlytics (com.google.firebase.crashlytics.g_2): custom keys are kept in
// memory and written to the log; no crash reports are sent.
package com.google.firebase.crashlytics;

import android.util.Log;

import java.util.LinkedHashMap;
import java.util.Map;

public class g_2 {
  private static final String TAG = "FirebaseCrashlytics";
  private static final g_2 instance = new g_2();

  private final Map<String, String> customKeys = new LinkedHashMap<>();

  private g_2() {
  }

  /** The one Crashlytics instance of the process. */
  public static g_2 a() {
    return instance;
  }

  /** Sets a custom key that later crash reports would carry; a new value replaces the old. */
  public void a(String key, String value) {
    synchronized (customKeys) {
      customKeys.put(key, value);
    }
    Log.i(TAG, "custom key " + key + " = " + value);
  }

  /** Test hook: a copy of the custom keys set so far, in the order first set. */
  public Map<String, String> getCustomKeys() {
    synchronized (customKeys) {
      return new LinkedHashMap<>(customKeys);
    }
  }
}
