package com.google.firebase.r;

import com.google.firebase.components.o;
import com.google.firebase.components.v;

import java.util.Iterator;
import java.util.Set;

public class d_2 implements i_2 {
  private final String a;
  private final e_2 b;

  d_2(Set<g_2> libraries, e_2 sdkInfoProvider) {
    // The library part is built once here. Entries added to the set later are not reflected.
    this.a = a(libraries);
    this.b = sdkInfoProvider;
  }

  public static o<i_2> b() {
    o.b builder = o.a(i_2.class);
    builder.a(v.e(g_2.class));
    builder.a(container
        -> new d_2(container.b(g_2.class),
            e_2.b()));
    return builder.a();
  }

  @Override
  public String a() {
    if (b.a().isEmpty()) {
      return a;
    }
    // Example: libraries "a/1 b/2" plus a b.a() set holding c 3 give "a/1 b/2 c/3". The b.a() part
    // is rebuilt on every call.
    return a + ' ' + a(b.a());
  }

  /**
   * Joins name/version pairs with single spaces in set iteration order. An empty set gives "".
   */
  private static String a(Set<g_2> libraries) {
    StringBuilder userAgent = new StringBuilder();
    for (Iterator<g_2> iterator = libraries.iterator(); iterator.hasNext(); ) {
      g_2 library = iterator.next();
      userAgent.append(library.a()).append('/').append(library.b());
      if (iterator.hasNext()) {
        userAgent.append(' ');
      }
    }
    return userAgent.toString();
  }
}
