/*
 * Robolectric test that builds DefaultHeartBeatController through its component factory and checks
 * the whole path. It covers separate stores for separate apps, the encoded header decoded back to
 * JSON, the store being emptied after each read, and the short cuts taken when the user is locked.
 */
package com.google.firebase.heartbeat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.UserManager;
import android.util.Base64;

import com.google.firebase.components.TestContainer;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;
import com.google.firebase.components.Component;
import com.google.firebase.platforminfo.UserAgentPublisher;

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

  /**
   * Builds a controller as the component runtime would. Different app names give separate stores,
   * which the asserts below depend on. withConsumer=false leaves the consumer set empty.
   */
  private DefaultHeartBeatController heartbeats(String appName, String agent,
      boolean withConsumer) {
    Component<DefaultHeartBeatController> component = DefaultHeartBeatController.component();
    TestContainer container = new TestContainer(component)
        .put(Context.class, context)
        .put(FirebaseApp.class, new FirebaseApp(appName, "1:123:android:a"))
        .put(UserAgentPublisher.class, (UserAgentPublisher) () -> agent);
    if (withConsumer) {
      container.add(HeartBeatConsumer.class, new HeartBeatConsumer() {});
    }
    return component.getFactory().create(container);
  }

  private static <T> T await(Task<T> task) throws Exception {
    // The five-second bound makes a stuck executor fail the test instead of hanging it.
    return Tasks.await(task, 5, TimeUnit.SECONDS);
  }

  private static String decode(String payload) throws Exception {
    // Uses the same base64 flags as the encoder.
    byte[] gzip = Base64.decode(payload, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
    try (GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(gzip))) {
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      in.transferTo(out);
      return json(out.toString(StandardCharsets.UTF_8));
    }
  }

  /** The JSON text as org.json writes it (it escapes '/'). */
  private static String json(String text) throws Exception {
    // Both the expected and the actual JSON go through this, so they compare as org.json prints
    // them.
    return new JSONObject(text).toString();
  }

  @Test
  public void storesHeartbeatsPerAppAndHandsThemOnOnce() throws Exception {
    DefaultHeartBeatController first = heartbeats("first", "fire-core/20.1.0", true);
    DefaultHeartBeatController second = heartbeats("second", "fire-analytics/21.0.0", true);
    // Shares the "first" store but has no consumer. Its registration stores nothing, so the first
    // header holds only fire-core.
    DefaultHeartBeatController unused = heartbeats("first", "fire-unused/1.0", false);

    assertNull(await(unused.registerHeartBeat()));
    assertNull(await(first.registerHeartBeat()));
    assertNull(await(second.registerHeartBeat()));

    SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
    day.setTimeZone(TimeZone.getTimeZone("UTC"));
    // Today's UTC day, computed the same way formatDate computes it.
    String today = day.format(new Date());
    String payload = await(first.getHeartBeatsHeader());
    // The header contains only URL-safe base64 characters, with no padding or line breaks.
    assertTrue(payload.matches("[A-Za-z0-9_-]+"));
    assertEquals(json("{\"heartbeats\":[{\"agent\":\"fire-core/20.1.0\",\"dates\":[\"" + today
        + "\"]}],\"version\":\"2\"}"), decode(payload));
    // A second read of the same store gives an empty list, because the first read cleared it.
    assertEquals(json("{\"heartbeats\":[],\"version\":\"2\"}"),
        decode(await(first.getHeartBeatsHeader())));
    // The second app's store is untouched by the first app's clear.
    assertEquals(json("{\"heartbeats\":[{\"agent\":\"fire-analytics/21.0.0\",\"dates\":[\"" + today
        + "\"]}],\"version\":\"2\"}"), decode(await(second.getHeartBeatsHeader())));

    shadowOf(context.getSystemService(UserManager.class)).setUserUnlocked(false);
    assertNull(await(first.registerHeartBeat()));
    // While locked, registration completes with null and the header is an empty string, without
    // reading storage.
    assertEquals("", await(first.getHeartBeatsHeader()));
    shadowOf(context.getSystemService(UserManager.class)).setUserUnlocked(true);
    // After unlocking, the store is still empty, which shows that the locked registration stored
    // nothing.
    assertEquals(json("{\"heartbeats\":[],\"version\":\"2\"}"),
        decode(await(first.getHeartBeatsHeader())));
  }
}
