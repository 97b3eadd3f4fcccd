package com.google.firebase.s;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import com.google.firebase.components.ComponentRegistrar;
import com.google.firebase.components.TestContainer;
import com.google.firebase.components.o;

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
    o<String> named = o.a(String.class).a("fire-named").a(container -> {
      seen.add(String.valueOf(ShadowTrace.getCurrentSections()));
      return "made";
    }).a();
    o<Integer> unnamed = o.a(Integer.class).a(container -> 7).a();
    o<Long> failing = o.a(Long.class).a("fire-failing").a(container -> {
      seen.add(String.valueOf(ShadowTrace.getCurrentSections()));
      throw new IllegalStateException("broken");
    }).a();
    ComponentRegistrar registrar = () -> Arrays.asList(named, unnamed, failing);

    List<o<?>> components = new b().a(registrar);

    assertEquals(3, components.size());
    assertSame(unnamed, components.get(1));
    assertEquals("fire-named", components.get(0).c());
    assertEquals("made", components.get(0).b().a(new TestContainer(named)));
    try {
      components.get(2).b().a(new TestContainer(failing));
      fail();
    } catch (IllegalStateException expected) {
      assertEquals("broken", expected.getMessage());
    }
    assertEquals(Arrays.asList("[fire-named]", "[fire-failing]"), seen);
    assertEquals(0, ShadowTrace.getCurrentSections().size());
    assertEquals("[fire-named, fire-failing]", ShadowTrace.getPreviousSections().toString());
  }
}
