package com.google.firebase.r;

import android.content.Context;

import com.google.firebase.components.o;
import com.google.firebase.components.v;

public class h_2 {

  /** Creates a Component to register this library against the common version container. */
  public static o<?> a(String name, String version) {
    // The version is fixed when the component is registered, and the component has no
    // dependencies.
    return o.a(g_2.a(name, version), g_2.class);
  }

  /**
   * Creates a Component that registers a library whose version is extracted from the
   * Context.
   */
  public static o<?> a(String name, a<Context> extractor) {
    // The extractor runs only when the container builds the component, after a Context can be
    // resolved.
    o.b builder = o.b(g_2.class);
    builder.a(v.c(Context.class));

    builder.a(container -> g_2.a(name, extractor.a(container.a(Context.class))));
    return builder.a();
  }

  /**
   * Extracts a version string from the given object.
   */
  public interface a<T> {
    String a(T t);
  }
}
