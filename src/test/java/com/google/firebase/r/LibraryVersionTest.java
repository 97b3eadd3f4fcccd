package com.google.firebase.r;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.google.firebase.components.TestContainer;
import com.google.firebase.components.o;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class LibraryVersionTest {
  @SuppressWarnings("unchecked")
  private static g_2 build(o<?> component, TestContainer container) {
    assertTrue(component.toString().contains("intoSet=true"));
    return ((o<g_2>) component).b().a(container);
  }

  @Test
  public void givesFixedVersionsAndExtractsOthersFromTheContextWhenBuilt() {
    o<?> fixed = h_2.a("fire-core", "20.1.0");
    assertEquals(g_2.a("fire-core", "20.1.0"), build(fixed, new TestContainer(fixed)));

    AtomicInteger extractions = new AtomicInteger();
    o<?> extracted = h_2.a("fire-android", context -> {
      extractions.incrementAndGet();
      return context.getPackageName();
    });
    assertEquals(0, extractions.get());
    Context context = RuntimeEnvironment.getApplication();
    assertEquals(g_2.a("fire-android", "com.pelsaza.matching"),
        build(extracted, new TestContainer(extracted).put(Context.class, context)));
    assertEquals(1, extractions.get());
  }
}
