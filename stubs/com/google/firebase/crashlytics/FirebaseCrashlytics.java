// Stand-in for Firebase Crashlytics: custom keys are kept in memory and written to the log; no crash reports are sent.
package com.google.firebase.crashlytics;

import android.util.Log;

import java.util.LinkedHashMap;
import java.util.Map;

public class FirebaseCrashlytics {
  private static final String TAG = "FirebaseCrashlytics";
  private static final FirebaseCrashlytics instance = new FirebaseCrashlytics();

  private final Map<String, String> customKeys = new LinkedHashMap<>();

  private FirebaseCrashlytics() {
  }

  /** The one Crashlytics instance of the process. */
  public static FirebaseCrashlytics getInstance() {
    return instance;
  }

  /** Sets a custom key that later crash reports would carry; a new value replaces the old. */
  public void setCustomKey(String key, String value) {
    synchronized (customKeys) {
      // Kept whole and without limit here; Crashlytics keeps at most 64 keys and cuts keys and
      // values to 1024 characters.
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
