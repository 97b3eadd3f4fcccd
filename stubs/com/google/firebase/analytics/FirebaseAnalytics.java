// Stand-in for Firebase Analytics: events are written to the log (tag "FirebaseAnalytics") and
// kept in EVENTS, where a test can read them; nothing is sent anywhere.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class FirebaseAnalytics {
  private static final String TAG = "FirebaseAnalytics";

  /** Test hook: every event logged in this process, oldest first. */
  public static final List<Event> EVENTS = Collections.synchronizedList(new ArrayList<>());

  private static FirebaseAnalytics instance;

  private FirebaseAnalytics() {
  }

  /** The one analytics instance of the process. */
  public static synchronized FirebaseAnalytics getInstance(Context context) {
    if (instance == null) {
      instance = new FirebaseAnalytics();
    }
    return instance;
  }

  /** Logs an event with its parameters; the bundle is copied, so later changes don't show. */
  public void logEvent(String name, Bundle params) {
    Event event = new Event(name, params == null ? new Bundle() : new Bundle(params));
    // Every name and bundle is kept as given here; Firebase Analytics checks event names and
    // parameters and drops events it finds invalid.
    EVENTS.add(event);
    Log.i(TAG, event.toString());
  }

  /** One logged event: its name and a copy of its parameters. */
  public static final class Event {
    public final String name;
    public final Bundle params;

    Event(String name, Bundle params) {
      this.name = name;
      this.params = params;
    }

    @Override
    public String toString() {
      return "event " + name + " " + params;
    }
  }
}
