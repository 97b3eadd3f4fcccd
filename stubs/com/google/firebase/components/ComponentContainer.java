// Stand-in for the Firebase component container that a component's factory reads its
// dependencies from.
package com.google.firebase.components;

import java.util.Set;

public interface ComponentContainer {
  /** The one instance of a required dependency. */
  <T> T get(Class<T> type);

  /** All instances contributed to a set dependency; empty when none is. */
  <T> Set<T> setOf(Class<T> type);

  /** A provider of a dependency, asked only when the instance is needed. */
  <T> com.google.firebase.inject.Provider<T> getProvider(Class<T> type);
}
