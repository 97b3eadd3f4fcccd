/*
 * Checks both LibraryVersionComponent factories. The fixed form returns its pair, and the Context
 * form runs its extractor only when the component is built, exactly once.
 */
package com.google.firebase.platforminfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.google.firebase.components.TestContainer;
import com.google.firebase.components.Component;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class LibraryVersionTest {
  @SuppressWarnings("unchecked")
  private static LibraryVersion build(Component<?> component, TestContainer container) {
    // Confirms the component is a set contribution before calling its factory.
    assertTrue(component.toString().contains("intoSet=true"));
    return ((Component<LibraryVersion>) component).getFactory().create(container);
  }

  @Test
  public void givesFixedVersionsAndExtractsOthersFromTheContextWhenBuilt() {
    Component<?> fixed = LibraryVersionComponent.create("fire-core", "20.1.0");
    // A fixed component declares no dependencies, so an empty container is enough.
    assertEquals(LibraryVersion.create("fire-core", "20.1.0"),
        build(fixed, new TestContainer(fixed)));

    AtomicInteger extractions = new AtomicInteger();
    Component<?> extracted = LibraryVersionComponent.fromContext("fire-android", context -> {
      extractions.incrementAndGet();
      return context.getPackageName();
    });
    // Still zero after fromContext returns, so the extractor is not run when the component is
    // created.
    assertEquals(0, extractions.get());
    Context context = RuntimeEnvironment.getApplication();
    // The extractor returns the application's package name, so that becomes the version. Context
    // must be put because the component declares it.
    assertEquals(LibraryVersion.create("fire-android", "com.pelsaza.matching"),
        build(extracted, new TestContainer(extracted).put(Context.class, context)));
    // Exactly one extraction for one build.
    assertEquals(1, extractions.get());
  }
}
