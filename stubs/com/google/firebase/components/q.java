// Stand-in for the Firebase component container (com.google.firebase.components.q) that a
// component's factory reads its dependencies from.
package com.google.firebase.components;

import java.util.Set;

public interface q {
  /** The one instance of a required dependency. */
  <T> T a(Class<T> type);

  /** All instances contributed to a set dependency; empty when none is. */
  <T> Set<T> b(Class<T> type);

  /** A provider of a dependency, asked only when the instance is needed. */
  <T> com.google.firebase.p.b<T> c(Class<T> type);
}
