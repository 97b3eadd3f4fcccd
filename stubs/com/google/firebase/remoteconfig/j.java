// Stand-in for Firebase Remote Config (com.google.firebase.remoteconfig.j). There is no server:
// values come only from publish(key, value), called by tests or the start harness. c()
// (fetch-and-activate) makes the published values the served ones; before that, or with nothing
// published, numbers are 0 and strings "".
package com.google.firebase.remoteconfig;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class j {
  private static final String TAG = "FirebaseRemoteConfig";
  private static j instance;

  private final Map<String, String> published = new HashMap<>();
  private final Map<String, String> active = new HashMap<>();

  j() {
  }

  /** The one Remote Config instance of the process. */
  public static synchronized j e() {
    if (instance == null) {
      instance = new j();
    }
    return instance;
  }

  /**
   * Test hook: puts a value on the stand-in "server"; it is served after the next c(). A null value
   * takes the key away again.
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
  public e.b.a.c.f.i_2<Void> b(o settings) {
    Log.i(TAG, "minimum fetch interval " + settings.a() + " s");
    return e.b.a.c.f.l.a(null);
  }

  /**
   * Fetches the published values and activates them. The task completes successfully at once
   * (its listeners run on the main looper), with true when the served values changed.
   */
  public e.b.a.c.f.i_2<Boolean> c() {
    boolean changed;
    synchronized (this) {
      changed = !active.equals(published);
      active.clear();
      active.putAll(published);
      Log.i(TAG, "fetched and activated " + active.size() + " values, changed: " + changed);
    }
    return e.b.a.c.f.l.a(changed);
  }

  /** The value as a number; 0 when the key has none or it is not a number. */
  public synchronized double a(String key) {
    String value = active.get(key);
    if (value == null) {
      return 0;
    }
    try {
      return Double.parseDouble(value.trim());
    } catch (NumberFormatException e) {
      return 0;
    }
  }

  /** The value as a string; "" when the key has none. */
  public synchronized String b(String key) {
    String value = active.get(key);
    return value == null ? "" : value;
  }
}
