package com.google.firebase.r;

import static org.junit.Assert.assertEquals;

import com.google.firebase.components.TestContainer;
import com.google.firebase.components.o;

import org.junit.Test;

public class UserAgentTest {
  @Test
  public void joinsRegisteredThenGlobalLibraryVersions() {
    o<i_2> component = d_2.b();
    i_2 publisher = component.b().a(new TestContainer(component)
        .add(g_2.class, g_2.a("fire-core", "20.1.0"))
        .add(g_2.class, g_2.a("kotlin", "1.8.21")));
    assertEquals("fire-core/20.1.0 kotlin/1.8.21", publisher.a());

    e_2.b().a(g_2.a("fire-unity", "11.0.0"));
    assertEquals("fire-core/20.1.0 kotlin/1.8.21 fire-unity/11.0.0", publisher.a());
  }
}
