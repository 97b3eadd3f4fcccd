// Stand-in for a Firebase component and its builder: the
// types it provides, its dependencies, an optional name, whether it adds to a set, and its factory.
package com.google.firebase.components;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Unlike the library's Component, this one has no instantiation mode (lazy, eager, always eager)
 * and exposes neither its provided types nor its dependencies.
 */
public final class Component<T> {
  private final String name;
  private final Set<Class<? super T>> types;
  private final Set<Dependency> dependencies;
  private final boolean intoSet;
  private final ComponentFactory<T> factory;

  private Component(String name, Set<Class<? super T>> types, Set<Dependency> dependencies, boolean intoSet,
      ComponentFactory<T> factory) {
    this.name = name;
    this.types = types;
    this.dependencies = dependencies;
    this.intoSet = intoSet;
    this.factory = factory;
  }

  /** A builder for a component that provides the type and any of its supertypes given. */
  @SafeVarargs
  public static <T> Builder<T> builder(Class<T> type, Class<? super T>... moreTypes) {
    Builder<T> builder = new Builder<>(type, false);
    for (Class<? super T> moreType : moreTypes) {
      builder.addType(moreType);
    }
    return builder;
  }

  /** A builder for a component that adds its instance to the set of the type. */
  public static <T> Builder<T> intoSetBuilder(Class<T> type) {
    return new Builder<>(type, true);
  }

  /** A component without dependencies that adds the given instance to the set of the type. */
  public static <T> Component<T> intoSet(T value, Class<T> type) {
    return intoSetBuilder(type).factory(container -> value).build();
  }

  /** The name, or null for a component that has none. */
  public String getName() {
    return name;
  }

  /** The factory that makes the instance. */
  public ComponentFactory<T> getFactory() {
    return factory;
  }

  /** A copy of this component that makes its instance with another factory. */
  public Component<T> withFactory(ComponentFactory<T> newFactory) {
    if (newFactory == null) {
      throw new NullPointerException("factory is required");
    }
    return new Component<>(name, types, dependencies, intoSet, newFactory);
  }

  @Override
  public String toString() {
    return "Component<" + types + ">{name=" + name + ", intoSet=" + intoSet + ", dependencies="
        + dependencies + "}";
  }

  /**
   * Builds a component: add(dependency) adds a dependency, factory(factory) sets the factory,
   * name(name) sets the name, build() builds it.
   */
  public static final class Builder<T> {
    private final Set<Class<? super T>> types = new LinkedHashSet<>();
    private final Set<Dependency> dependencies = new LinkedHashSet<>();
    private final boolean intoSet;
    private String name;
    private ComponentFactory<T> factory;

    private Builder(Class<T> type, boolean intoSet) {
      addType(type);
      this.intoSet = intoSet;
    }

    private void addType(Class<? super T> type) {
      if (type == null) {
        throw new NullPointerException("type is required");
      }
      types.add(type);
    }

    public Builder<T> add(Dependency dependency) {
      if (types.contains(dependency.getInterface())) {
        throw new IllegalArgumentException("A component cannot depend on a type it provides: "
            + dependency.getInterface().getName());
      }
      dependencies.add(dependency);
      return this;
    }

    public Builder<T> factory(ComponentFactory<T> newFactory) {
      if (newFactory == null) {
        throw new NullPointerException("factory is required");
      }
      this.factory = newFactory;
      return this;
    }

    public Builder<T> name(String newName) {
      this.name = newName;
      return this;
    }

    public Component<T> build() {
      if (factory == null) {
        throw new IllegalStateException("A component needs a factory");
      }
      return new Component<>(name, Collections.unmodifiableSet(new LinkedHashSet<>(types)),
          Collections.unmodifiableSet(new LinkedHashSet<>(dependencies)), intoSet, factory);
    }
  }
}
