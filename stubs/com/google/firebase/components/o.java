// Stand-in for a Firebase component (com.google.firebase.components.o) and its builder o.b: the
// types it provides, its dependencies, an optional name, whether it adds to a set, and its factory.
package com.google.firebase.components;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public final class o<T> {
  private final String name;
  private final Set<Class<? super T>> types;
  private final Set<v> dependencies;
  private final boolean intoSet;
  private final n<T> factory;

  private o(String name, Set<Class<? super T>> types, Set<v> dependencies, boolean intoSet,
      n<T> factory) {
    this.name = name;
    this.types = types;
    this.dependencies = dependencies;
    this.intoSet = intoSet;
    this.factory = factory;
  }

  /** A builder for a component that provides the type and any of its supertypes given. */
  @SafeVarargs
  public static <T> b<T> a(Class<T> type, Class<? super T>... moreTypes) {
    b<T> builder = new b<>(type, false);
    for (Class<? super T> moreType : moreTypes) {
      builder.addType(moreType);
    }
    return builder;
  }

  /** A builder for a component that adds its instance to the set of the type. */
  public static <T> b<T> b(Class<T> type) {
    return new b<>(type, true);
  }

  /** A component without dependencies that adds the given instance to the set of the type. */
  public static <T> o<T> a(T value, Class<T> type) {
    return b(type).a(container -> value).a();
  }

  /** The name, or null for a component that has none. */
  public String c() {
    return name;
  }

  /** The factory that makes the instance. */
  public n<T> b() {
    return factory;
  }

  /** A copy of this component that makes its instance with another factory. */
  public o<T> a(n<T> newFactory) {
    if (newFactory == null) {
      throw new NullPointerException("factory is required");
    }
    return new o<>(name, types, dependencies, intoSet, newFactory);
  }

  @Override
  public String toString() {
    return "Component<" + types + ">{name=" + name + ", intoSet=" + intoSet + ", dependencies="
        + dependencies + "}";
  }

  /**
   * Builds a component: a(dependency) adds a dependency, a(factory) sets the factory, a(name) sets
   * the name, a() builds it.
   */
  public static final class b<T> {
    private final Set<Class<? super T>> types = new LinkedHashSet<>();
    private final Set<v> dependencies = new LinkedHashSet<>();
    private final boolean intoSet;
    private String name;
    private n<T> factory;

    private b(Class<T> type, boolean intoSet) {
      addType(type);
      this.intoSet = intoSet;
    }

    private void addType(Class<? super T> type) {
      if (type == null) {
        throw new NullPointerException("type is required");
      }
      types.add(type);
    }

    public b<T> a(v dependency) {
      if (types.contains(dependency.a())) {
        throw new IllegalArgumentException("A component cannot depend on a type it provides: "
            + dependency.a().getName());
      }
      dependencies.add(dependency);
      return this;
    }

    public b<T> a(n<T> newFactory) {
      if (newFactory == null) {
        throw new NullPointerException("factory is required");
      }
      this.factory = newFactory;
      return this;
    }

    public b<T> a(String newName) {
      this.name = newName;
      return this;
    }

    public o<T> a() {
      if (factory == null) {
        throw new IllegalStateException("A component needs a factory");
      }
      return new o<>(name, Collections.unmodifiableSet(new LinkedHashSet<>(types)),
          Collections.unmodifiableSet(new LinkedHashSet<>(dependencies)), intoSet, factory);
    }
  }
}
