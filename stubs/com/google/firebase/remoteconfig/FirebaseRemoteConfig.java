// Stand-in for Firebase Remote Config. There is no server: values come only from
// publish(key, value), called by tests or the start harness. fetchAndActivate() makes the published values the served ones; before that, or with nothing
// published, numbers are 0 and strings "".
package com.google.firebase.remoteconfig;

import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;

public class FirebaseRemoteConfig {
  private static final String TAG = "FirebaseRemoteConfig";
  private static FirebaseRemoteConfig instance;

  private final Map<String, String> published = new HashMap<>();
  private final Map<String, String> active = new HashMap<>();

  FirebaseRemoteConfig() {
  }

  /** The one Remote Config instance of the process. */
  public static synchronized FirebaseRemoteConfig getInstance() {
    if (instance == null) {
      instance = new FirebaseRemoteConfig();
    }
    return instance;
  }

  /**
   * Test hook: puts a value on the stand-in "server"; it is served after the next fetchAndActivate(). A
   * null value takes the key away again.
   */
  public synchronized void publish(String key, String value) {
    if (value == null) {
      published.remove(key);
    } else {
      published.put(key, value);
    }
  }

  /**
   * Takes the settings; with no server behind it, the minimum fetch interval is only logged. The
   * task completes at once.
   */
  public Task<Void> setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) {
    Log.i(TAG, "minimum fetch interval " + settings.getMinimumFetchIntervalInSeconds() + " s");
    return Tasks.forResult(null);
  }

  /**
   * Fetches the published values and activates them. The task completes successfully at once
   * (its listeners run on the main looper), with true when the served values changed.
   */
  public Task<Boolean> fetchAndActivate() {
    boolean changed;
    synchronized (this) {
      changed = !active.equals(published);
      active.clear();
      active.putAll(published);
      Log.i(TAG, "fetched and activated " + active.size() + " values, changed: " + changed);
    }
    return Tasks.forResult(changed);
  }

  /** The value as a number; 0 when the key has none or it is not a number. */
  public synchronized double getDouble(String key) {
    String value = active.get(key);
    if (value == null) {
      // Only active values are read here; Remote Config would next fall back to in-app defaults
      // from setDefaultsAsync, which this stub lacks.
      return 0;
    }
    try {
      return Double.parseDouble(value.trim());
    } catch (NumberFormatException e) {
      return 0;
    }
  }

  /** The value as a string; "" when the key has none. */
  public synchronized String getString(String key) {
    String value = active.get(key);
    return value == null ? "" : value;
  }
}
