/*
 * Persists heartbeats as a map from user agent to the set of UTC days on which it was seen, and
 * turns that map back into sorted HeartBeatResult records. The controller calls storeHeartBeat for
 * each heartbeat, and calls getAllHeartBeats and deleteAllHeartBeats back to back under its own
 * lock.
 */
package com.google.firebase.heartbeat;

import android.content.Context;
import android.content.SharedPreferences;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * Stores heartbeats in SharedPreferences of their own, one file per app (named by the app's
 * persistence key). Each key is a user agent; its value is the set of days (yyyy-MM-dd, UTC) it was
 * seen on, so a day is stored at most once per agent.
 */
public class HeartBeatInfoStorage {
  private static final String PREFERENCES_PREFIX = "FirebaseHeartBeat";

  private final SharedPreferences preferences;

  public HeartBeatInfoStorage(Context context, String persistenceKey) {
    // Within a process, getSharedPreferences returns the same object for the same name. Every
    // storage instance built for one key therefore shares the same data.
    this.preferences = context.getSharedPreferences(PREFERENCES_PREFIX + persistenceKey,
        Context.MODE_PRIVATE);
  }

  /** Stores the day of the given time (milliseconds since the epoch) under the user agent. */
  public synchronized void storeHeartBeat(long timeMillis, String agent) {
    // A null agent is stored under the empty key.
    String key = agent == null ? "" : agent;
    String date = formatDate(timeMillis);
    // Works on a copy, so the set held by SharedPreferences is never changed in place.
    Set<String> dates = new HashSet<>(preferences.getStringSet(key, new HashSet<>()));
    // add returns false for a day already present, which skips the write. For example, storing
    // 10:00 and 23:00 UTC of the same day commits only once.
    if (dates.add(date)) {
      // commit writes synchronously, so the day is on disk before the caller's task completes.
      preferences.edit().putStringSet(key, dates).commit();
    }
  }

  /** All stored heartbeats, one record per agent, agents in order and each agent's days oldest first. */
  public synchronized List<HeartBeatResult> getAllHeartBeats() {
    // The TreeMap orders records by agent in natural String order.
    Map<String, List<String>> byAgent = new TreeMap<>();
    for (Map.Entry<String, ?> entry : preferences.getAll().entrySet()) {
      // Values that are not sets are skipped.
      if (entry.getValue() instanceof Set) {
        List<String> dates = new ArrayList<>();
        for (Object date : (Set<?>) entry.getValue()) {
          dates.add(String.valueOf(date));
        }
        // An agent whose set is empty produces no record.
        if (!dates.isEmpty()) {
          // The TreeSet drops duplicates and sorts the days. Zero-padded year-month-day text sorts
          // in calendar order.
          byAgent.put(entry.getKey(), new ArrayList<>(new TreeSet<>(dates)));
        }
      }
    }
    List<HeartBeatResult> records = new ArrayList<>();
    for (Map.Entry<String, List<String>> entry : byAgent.entrySet()) {
      records.add(new HeartBeatResult(entry.getKey(), entry.getValue()));
    }
    return records;
  }

  /** Removes all stored heartbeats. */
  public synchronized void deleteAllHeartBeats() {
    // Clears every key in this file, and commits synchronously.
    preferences.edit().clear().commit();
  }

  /** The UTC day of the time, as yyyy-MM-dd. */
  static String formatDate(long timeMillis) {
    // A new formatter is made per call because SimpleDateFormat is not thread-safe. Locale.US
    // keeps the digits ASCII.
    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
    // Using UTC makes day boundaries independent of the device's time zone.
    format.setTimeZone(TimeZone.getTimeZone("UTC"));
    return format.format(new Date(timeMillis));
  }
}
