/*
 * Records that the libraries were used and returns those records as one compact string.
 * registerHeartBeat writes the current day and user agent into HeartBeatInfoStorage.
 * getHeartBeatsHeader reads every stored record, clears the storage and encodes the records as
 * gzipped, base64 JSON. Both methods hand their work to one single-thread executor and lock the
 * controller instance, so a write never lands between a read and its clear. component() declares
 * the dependencies its factory reads, and the storage is keyed by the app's persistence key, so
 * each app keeps separate records.
 */
package com.google.firebase.heartbeat;

import android.content.Context;
import android.util.Base64;
import android.util.Base64OutputStream;

import androidx.core.os.UserManagerCompat;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;
import com.google.firebase.components.Component;
import com.google.firebase.components.Dependency;
import com.google.firebase.inject.Provider;
import com.google.firebase.platforminfo.UserAgentPublisher;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPOutputStream;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Serves as both HeartBeatController and HeartBeatInfo: it stores one heartbeat per call to
 * registerHeartBeat() and returns all stored heartbeats as one compressed string from
 * getHeartBeatsHeader().
 */
public class DefaultHeartBeatController implements HeartBeatController, HeartBeatInfo {
  /**
   * All heartbeat work runs on threads with this name, so they can be told apart in thread dumps.
   */
  private static final ThreadFactory THREAD_FACTORY = runnable -> new Thread(runnable,
      "heartbeat-information-executor");
  /**
   * Each task calls get() inside its lambda. The preferences file is therefore first opened on the
   * background thread, not at construction.
   */
  private final Provider<HeartBeatInfoStorage> storageProvider;
  /**
   * Only the size of this set is read. An empty set turns registerHeartBeat into a no-op.
   */
  private final Set<HeartBeatConsumer> consumers;
  private final Executor backgroundExecutor;
  /**
   * Queried on every store, so versions registered globally after construction still reach the
   * stored agent.
   */
  private final Provider<UserAgentPublisher> userAgentProvider;
  /**
   * Used only for the unlocked-user checks; the storage lambda captures its own context.
   */
  private final Context applicationContext;

  /**
   * The storage lambda makes a new HeartBeatInfoStorage on every get(), so its synchronized
   * methods lock a different object each time. The lock on the controller is what keeps tasks from
   * overlapping.
   */
  private DefaultHeartBeatController(Context context, String persistenceKey,
      Set<HeartBeatConsumer> heartbeats, Provider<UserAgentPublisher> heartBeatInfoProvider) {
    // Core size 0 and max 1 with an unbounded queue give a single worker that runs tasks one at a
    // time in submission order, and lets that worker exit after 30 s idle.
    this(() -> new HeartBeatInfoStorage(context, persistenceKey), heartbeats,
        new ThreadPoolExecutor(0, 1, 30L, TimeUnit.SECONDS, new LinkedBlockingQueue<>(),
            THREAD_FACTORY), heartBeatInfoProvider, context);
  }

  public static Component<DefaultHeartBeatController> component() {
    // Registering under all three types lets callers of HeartBeatController and HeartBeatInfo
    // receive this same instance.
    Component.Builder builder = Component.builder(DefaultHeartBeatController.class,
        HeartBeatController.class, HeartBeatInfo.class);
    // Each declaration must match a lookup in the factory below: get(Context), get(FirebaseApp),
    // setOf(HeartBeatConsumer) and getProvider(UserAgentPublisher). A container that checks
    // declarations, like TestContainer, rejects any lookup that was not declared.
    builder.add(Dependency.required(Context.class));
    builder.add(Dependency.required(FirebaseApp.class));
    builder.add(Dependency.setOf(HeartBeatConsumer.class));
    builder.add(Dependency.requiredProvider(UserAgentPublisher.class));
    // The persistence key is read once, when the factory runs, and fixes which preferences file
    // this controller uses.
    builder.factory(container -> new DefaultHeartBeatController(container.get(Context.class),
        container.get(FirebaseApp.class).getPersistenceKey(),
        container.setOf(HeartBeatConsumer.class),
        container.getProvider(UserAgentPublisher.class)));
    return builder.build();
  }

  /**
   * Completes at once with null when no HeartBeatConsumer is registered or the context check
   * fails. Otherwise it stores the current time and the user agent on the executor.
   */
  public Task<Void> registerHeartBeat() {
    // Returns an already completed task without touching the executor or storage.
    if (consumers.size() <= 0) {
      return Tasks.forResult(null);
    }
    // Checked on the calling thread before scheduling, so nothing reaches storage while the user
    // is locked.
    if (!UserManagerCompat.isUserUnlocked(applicationContext)) {
      return Tasks.forResult(null);
    }
    return Tasks.call(backgroundExecutor, () -> {
      // Both tasks lock the same instance, so storing never interleaves with a read-and-clear.
      synchronized (DefaultHeartBeatController.this) {
        // The time is taken when the task runs, not when registerHeartBeat was called. Storage
        // keeps only the UTC day, so two calls on the same day leave a single entry.
        storageProvider.get().storeHeartBeat(System.currentTimeMillis(),
            userAgentProvider.get().getUserAgent());
        return null;
      }
    });
  }

  /**
   * Takes every collaborator directly, so storage and executor can be injected. The private
   * constructor delegates here.
   */
  DefaultHeartBeatController(
      Provider<HeartBeatInfoStorage> heartbeatStorage, Set<HeartBeatConsumer> heartbeats,
      Executor executor, Provider<UserAgentPublisher> heartBeatInfoProvider, Context context) {
    this.storageProvider = heartbeatStorage;
    this.consumers = heartbeats;
    this.backgroundExecutor = executor;
    this.userAgentProvider = heartBeatInfoProvider;
    this.applicationContext = context;
  }

  @Override
  public Task<String> getHeartBeatsHeader() {
    // There is no consumer check here, so a controller without consumers still reads and clears
    // the store shared under its persistence key.
    if (!UserManagerCompat.isUserUnlocked(applicationContext)) {
      // When the context check fails, the caller gets an empty string, not an error.
      return Tasks.forResult("");
    }
    // Any JSONException or IOException thrown inside the callable fails the returned Task rather
    // than reaching the caller directly.
    return Tasks.call(backgroundExecutor, () -> {
      synchronized (DefaultHeartBeatController.this) {
        HeartBeatInfoStorage heartbeatStorage = this.storageProvider.get();
        // Records come back sorted by agent, each agent's days oldest first, as getAllHeartBeats
        // builds them.
        List<HeartBeatResult> records = heartbeatStorage.getAllHeartBeats();
        // Reading and clearing happen under one lock, so each stored record is returned at most
        // once.
        heartbeatStorage.deleteAllHeartBeats();
        JSONArray heartbeatsArray = new JSONArray();
        // Each record becomes an object holding "agent" and a "dates" array. For example, one
        // agent seen on one day gives
        // {"heartbeats":[{"agent":"fire-core/20.1.0","dates":["<day>"]}],"version":"2"}.
        for (int i = 0; i < records.size(); i++) {
          HeartBeatResult record = records.get(i);
          JSONObject singleHeartbeatJson = new JSONObject();
          singleHeartbeatJson.put("agent", record.getUserAgent());
          singleHeartbeatJson.put("dates", new JSONArray(record.getUsedDates()));
          heartbeatsArray.put(singleHeartbeatJson);
        }
        // Empty storage still gives {"heartbeats":[],"version":"2"}, which is then encoded. So
        // when the user is unlocked, the result is never an empty string.
        JSONObject heartbeatsJson = new JSONObject();
        heartbeatsJson.put("heartbeats", heartbeatsArray);
        heartbeatsJson.put("version", "2");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Data flows JSON bytes to gzip to base64 (URL-safe, no line breaks, no '=') to out.
        // Closing gzip first writes its trailer through base64 before out is read, so out holds
        // only ASCII.
        try (Base64OutputStream base64OutputStream = new Base64OutputStream(out,
                Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
            GZIPOutputStream gzipOutputStream = new GZIPOutputStream(base64OutputStream)) {
          // The JSON text is written as UTF-8 bytes into the gzip stream.
          gzipOutputStream.write(heartbeatsJson.toString().getBytes(Charset.forName("UTF-8")));
        }
        // Gzipped then base64 encoded
        return out.toString("UTF-8");
      }
    });
  }
}
