package com.google.firebase.heartbeat;

import android.content.Context;
import android.util.Base64;
import android.util.Base64OutputStream;

import com.google.firebase.components.o;
import com.google.firebase.components.v;
import com.google.firebase.p.b;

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
 * Serves as both j and k: it stores one heartbeat per call to d() and returns all stored
 * heartbeats as one compressed string from a().
 */
public class g_2 implements j, k {
  /**
   * All heartbeat work runs on threads with this name, so they can be told apart in thread dumps.
   */
  private static final ThreadFactory f = runnable -> new Thread(runnable,
      "heartbeat-information-executor");
  private final b<l> a;
  private final Set<h_2> d_4;
  private final Executor e_4;
  private final b<com.google.firebase.r.i_2> c;
  private final Context b;

  private g_2(Context context, String persistenceKey,
      Set<h_2> heartbeats, b<com.google.firebase.r.i_2> heartBeatInfoProvider) {
    // Core size 0 and max 1 with an unbounded queue give a single worker that runs tasks one at a
    // time in submission order, and lets that worker exit after 30 s idle.
    this(() -> new l(context, persistenceKey), heartbeats,
        new ThreadPoolExecutor(0, 1, 30L, TimeUnit.SECONDS, new LinkedBlockingQueue<>(),
            f), heartBeatInfoProvider, context);
  }

  public static o<g_2> e() {
    o.b builder = o.a(g_2.class, j.class,
        k.class);
    builder.a(v.c(Context.class));
    builder.a(v.c(com.google.firebase.h_2.class));
    builder.a(v.e(h_2.class));
    builder.a(v.d(com.google.firebase.r.i_2.class));
    builder.a(container -> new g_2(container.a(Context.class),
        container.a(com.google.firebase.h_2.class).d(), container.b(h_2.class),
        container.c(com.google.firebase.r.i_2.class)));
    return builder.a();
  }

  /**
   * Completes at once with null when no h_2 is registered or the context check fails. Otherwise it
   * stores the current time and the i_2 string on the executor.
   */
  public e.b.a.c.f.i_2<Void> d() {
    if (d_4.size() <= 0) {
      return e.b.a.c.f.l.a(null);
    }
    if (!d.g.h.i_2.a(b)) {
      return e.b.a.c.f.l.a(null);
    }
    return e.b.a.c.f.l.a(e_4, () -> {
      // Both tasks lock the same instance, so storing never interleaves with a read-and-clear.
      synchronized (g_2.this) {
        a.get().a(System.currentTimeMillis(),
            c.get().a());
        return null;
      }
    });
  }

  g_2(
      b<l> heartbeatStorage, Set<h_2> heartbeats, Executor executor,
      b<com.google.firebase.r.i_2> heartBeatInfoProvider, Context context) {
    this.a = heartbeatStorage;
    this.d_4 = heartbeats;
    this.e_4 = executor;
    this.c = heartBeatInfoProvider;
    this.b = context;
  }

  @Override
  public e.b.a.c.f.i_2<String> a() {
    if (!d.g.h.i_2.a(b)) {
      // When the context check fails, the caller gets an empty string, not an error.
      return e.b.a.c.f.l.a("");
    }
    return e.b.a.c.f.l.a(e_4, () -> {
      synchronized (g_2.this) {
        l heartbeatStorage = this.a.get();
        List<m> records = heartbeatStorage.b();
        // Reading and clearing happen under one lock, so each stored record is returned at most
        // once.
        heartbeatStorage.a();
        JSONArray heartbeatsArray = new JSONArray();
        for (int i = 0; i < records.size(); i++) {
          m record = records.get(i);
          JSONObject singleHeartbeatJson = new JSONObject();
          singleHeartbeatJson.put("agent", record.b());
          singleHeartbeatJson.put("dates", new JSONArray(record.a()));
          heartbeatsArray.put(singleHeartbeatJson);
        }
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
          gzipOutputStream.write(heartbeatsJson.toString().getBytes(Charset.forName("UTF-8")));
        }
        // Gzipped then base64 encoded
        return out.toString("UTF-8");
      }
    });
  }
}
