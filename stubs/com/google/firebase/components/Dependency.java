// Stand-in for a Firebase component dependency: the type a component needs, and how: one
// instance, a provider of one, or the set of all contributions.
package com.google.firebase.components;

/**
 * The library's Dependency also offers optional, deferred and set-provider kinds; here a
 * dependency is only required or a set.
 */
public final class Dependency {
  private static final int REQUIRED = 1;
  private static final int SET = 2;

  private final Class<?> type;
  private final int kind;
  private final boolean provider;

  private Dependency(Class<?> type, int kind, boolean provider) {
    if (type == null) {
      throw new NullPointerException("dependency type is required");
    }
    this.type = type;
    this.kind = kind;
    this.provider = provider;
  }

  /** One instance of the type is required, handed over directly. */
  public static Dependency required(Class<?> type) {
    return new Dependency(type, REQUIRED, false);
  }

  /** One instance of the type is required, handed over through a provider. */
  public static Dependency requiredProvider(Class<?> type) {
    return new Dependency(type, REQUIRED, true);
  }

  /** All contributions of the type, as a set; it may be empty. */
  public static Dependency setOf(Class<?> type) {
    return new Dependency(type, SET, false);
  }

  /** The type depended on. */
  public Class<?> getInterface() {
    return type;
  }

  @Override
  public boolean equals(Object other) {
    if (!(other instanceof Dependency)) {
      return false;
    }
    Dependency dependency = (Dependency) other;
    return type.equals(dependency.type) && kind == dependency.kind
        && provider == dependency.provider;
  }

  @Override
  public int hashCode() {
    return (type.hashCode() * 31 + kind) * 31 + (provider ? 1 : 0);
  }

  @Override
  public String toString() {
    return (kind == SET ? "set" : "required") + (provider ? " provider" : "") + " of "
        + type.getName();
  }
}
