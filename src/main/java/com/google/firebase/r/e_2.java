package com.google.firebase.r;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * The library versions registered for the whole process, outside any component container. d_2
 * adds them to the user agent on every call, so later registrations show.
 */
public class e_2 {
  private static final e_2 instance = new e_2();

  private final Set<g_2> a = new LinkedHashSet<>();

  e_2() {
  }

  /** The one registry of the process. */
  public static e_2 b() {
    return instance;
  }

  /** A copy of the registered versions, in the order registered. */
  public Set<g_2> a() {
    synchronized (a) {
      return Collections.unmodifiableSet(new LinkedHashSet<>(a));
    }
  }

  /** Registers a library version; one registered already is kept once. */
  public void a(g_2 library) {
    if (library == null) {
      throw new NullPointerException("library is required");
    }
    synchronized (a) {
      a.add(library);
    }
  }
}
