/*
 * ComponentContainer for tests that checks every lookup against the dependencies listed in the
 * component's toString text. A factory that reads an undeclared dependency fails with
 * IllegalArgumentException. put supplies values for get and getProvider, and add supplies members
 * for setOf.
 */
package com.google.firebase.components;

import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The container a component runtime hands one component's factory: it gives only the
 * dependencies the component declares (read from the component's description), each in the form
 * declared, as the runtime does.
 */
public final class TestContainer implements ComponentContainer {
  /**
   * Entries such as "required of android.content.Context", in the same form that check builds.
   */
  private final List<String> declared;
  private final Map<Class<?>, Object> values = new HashMap<>();
  private final Map<Class<?>, Set<Object>> sets = new HashMap<>();

  public TestContainer(Component<?> component) {
    String text = component.toString();
    // Takes the text after "dependencies=[" (14 characters) up to the last two characters, then
    // splits it on ", ". A component with no dependencies gives a single empty entry, which
    // matches no lookup.
    String dependencies = text.substring(text.indexOf("dependencies=[") + 14, text.length() - 2);
    declared = Arrays.asList(dependencies.split(", "));
  }

  public TestContainer put(Class<?> type, Object value) {
    values.put(type, value);
    return this;
  }

  public TestContainer add(Class<?> type, Object value) {
    // LinkedHashSet keeps set members in the order they were added, which UserAgentTest relies on.
    sets.computeIfAbsent(type, t -> new LinkedHashSet<>()).add(value);
    return this;
  }

  @Override
  @SuppressWarnings("unchecked")
  public <T> T get(Class<T> type) {
    check("required of ", type);
    // get and getProvider read the same values map, so one put serves both.
    return (T) values.get(type);
  }

  @Override
  @SuppressWarnings("unchecked")
  public <T> Set<T> setOf(Class<T> type) {
    check("set of ", type);
    // A declared set with nothing added gives an empty set rather than null.
    return (Set<T>) (Set<?>) sets.getOrDefault(type, new LinkedHashSet<>());
  }

  @Override
  @SuppressWarnings("unchecked")
  public <T> com.google.firebase.inject.Provider<T> getProvider(Class<T> type) {
    check("required provider of ", type);
    // The lookup happens on each get(), so a value put later is still seen.
    return () -> (T) values.get(type);
  }

  private void check(String kind, Class<?> type) {
    // The kind prefix must match exactly, so a dependency declared as a provider fails a plain
    // get.
    if (!declared.contains(kind + type.getName())) {
      throw new IllegalArgumentException("Undeclared dependency: " + kind + type.getName()
          + " (declared: " + declared + ")");
    }
  }
}
