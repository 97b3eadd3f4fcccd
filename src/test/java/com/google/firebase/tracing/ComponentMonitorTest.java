/*
 * Checks ComponentMonitor with three components: a named one, an unnamed one, and a named one
 * whose factory throws. Robolectric's ShadowTrace shows which sections are open while each factory
 * runs.
 */
package com.google.firebase.tracing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import com.google.firebase.components.ComponentRegistrar;
import com.google.firebase.components.TestContainer;
import com.google.firebase.components.Component;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowTrace;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ComponentMonitorTest {
  @Test
  public void tracesEachNamedComponentWhileItIsMade() {
    List<String> seen = new ArrayList<>();
    Component<String> named = Component.builder(String.class).name("fire-named")
        .factory(container -> {
      // Records the sections open while the factory runs. Exactly the component's own name is
      // expected.
      seen.add(String.valueOf(ShadowTrace.getCurrentSections()));
      return "made";
    }).build();
    // Has no name, so the monitor should return it untouched.
    Component<Integer> unnamed = Component.builder(Integer.class).factory(container -> 7).build();
    Component<Long> failing = Component.builder(Long.class).name("fire-failing")
        .factory(container -> {
      seen.add(String.valueOf(ShadowTrace.getCurrentSections()));
      throw new IllegalStateException("broken");
    }).build();
    ComponentRegistrar registrar = () -> Arrays.asList(named, unnamed, failing);

    // Only replaces factories; no factory runs until create is called below.
    List<Component<?>> components = new ComponentMonitor().processRegistrar(registrar);

    assertEquals(3, components.size());
    // assertSame shows the unnamed component is the very same object, not a copy.
    assertSame(unnamed, components.get(1));
    assertEquals("fire-named", components.get(0).getName());
    // The wrapped factory still returns the original result.
    assertEquals("made", components.get(0).getFactory().create(new TestContainer(named)));
    try {
      // The original exception reaches the caller unchanged.
      components.get(2).getFactory().create(new TestContainer(failing));
      fail();
    } catch (IllegalStateException expected) {
      assertEquals("broken", expected.getMessage());
    }
    // Each factory saw only its own section open.
    assertEquals(Arrays.asList("[fire-named]", "[fire-failing]"), seen);
    // No section is left open, not even after the throw, because popTrace runs in the finally
    // clause.
    assertEquals(0, ShadowTrace.getCurrentSections().size());
    // Both sections were closed, in the order they were made.
    assertEquals("[fire-named, fire-failing]", ShadowTrace.getPreviousSections().toString());
  }
}
