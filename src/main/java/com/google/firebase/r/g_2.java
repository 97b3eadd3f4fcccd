package com.google.firebase.r;

/** A library and its version, one part of the user agent. */
public final class g_2 {
  private final String name;
  private final String version;

  private g_2(String name, String version) {
    this.name = name;
    this.version = version;
  }

  public static g_2 a(String name, String version) {
    if (name == null || version == null) {
      throw new NullPointerException("library name and version are required");
    }
    return new g_2(name, version);
  }

  /** The library name. */
  public String a() {
    return name;
  }

  /** The library version. */
  public String b() {
    return version;
  }

  @Override
  public boolean equals(Object other) {
    if (!(other instanceof g_2)) {
      return false;
    }
    g_2 library = (g_2) other;
    return name.equals(library.name) && version.equals(library.version);
  }

  @Override
  public int hashCode() {
    return name.hashCode() * 31 + version.hashCode();
  }

  @Override
  public String toString() {
    return name + "/" + version;
  }
}
