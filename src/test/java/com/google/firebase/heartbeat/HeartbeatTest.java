package com.google.firebase.heartbeat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.UserManager;
import android.util.Base64;

import com.google.firebase.components.TestContainer;
import com.google.firebase.components.o;
import com.google.firebase.r.i_2;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPInputStream;

@RunWith(RobolectricTestRunner.class)
public class HeartbeatTest {
  private final Context context = RuntimeEnvironment.getApplication();

  private g_2 heartbeats(String appName, String agent, boolean withConsumer) {
    o<g_2> component = g_2.e();
    TestContainer container = new TestContainer(component)
        .put(Context.class, context)
        .put(com.google.firebase.h_2.class, new com.google.firebase.h_2(appName, "1:123:android:a"))
        .put(i_2.class, (i_2) () -> agent);
    if (withConsumer) {
      container.add(h_2.class, new h_2() {});
    }
    return component.b().a(container);
  }

  private static <T> T await(e.b.a.c.f.i_2<T> task) throws Exception {
    return e.b.a.c.f.l.await(task, 5, TimeUnit.SECONDS);
  }

  private static String decode(String payload) throws Exception {
    byte[] gzip = Base64.decode(payload, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
    try (GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(gzip))) {
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      in.transferTo(out);
      return json(out.toString(StandardCharsets.UTF_8));
    }
  }

  /** The JSON text as org.json writes it (it escapes '/'). */
  private static String json(String text) throws Exception {
    return new JSONObject(text).toString();
  }

  @Test
  public void storesHeartbeatsPerAppAndHandsThemOnOnce() throws Exception {
    g_2 first = heartbeats("first", "fire-core/20.1.0", true);
    g_2 second = heartbeats("second", "fire-analytics/21.0.0", true);
    g_2 unused = heartbeats("first", "fire-unused/1.0", false);

    assertNull(await(unused.d()));
    assertNull(await(first.d()));
    assertNull(await(second.d()));

    SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
    day.setTimeZone(TimeZone.getTimeZone("UTC"));
    String today = day.format(new Date());
    String payload = await(first.a());
    assertTrue(payload.matches("[A-Za-z0-9_-]+"));
    assertEquals(json("{\"heartbeats\":[{\"agent\":\"fire-core/20.1.0\",\"dates\":[\"" + today
        + "\"]}],\"version\":\"2\"}"), decode(payload));
    assertEquals(json("{\"heartbeats\":[],\"version\":\"2\"}"), decode(await(first.a())));
    assertEquals(json("{\"heartbeats\":[{\"agent\":\"fire-analytics/21.0.0\",\"dates\":[\"" + today
        + "\"]}],\"version\":\"2\"}"), decode(await(second.a())));

    shadowOf(context.getSystemService(UserManager.class)).setUserUnlocked(false);
    assertNull(await(first.d()));
    assertEquals("", await(first.a()));
    shadowOf(context.getSystemService(UserManager.class)).setUserUnlocked(true);
    assertEquals(json("{\"heartbeats\":[],\"version\":\"2\"}"), decode(await(first.a())));
  }
}
