/*
 * Immutable name/version pair. Equal pairs collapse into one entry in the sets kept by the
 * publisher and the registrar.
 */
package com.google.firebase.platforminfo;

/** A library and its version, one part of the user agent. */
public final class LibraryVersion {
  private final String name;
  private final String version;

  private LibraryVersion(String name, String version) {
    this.name = name;
    this.version = version;
  }

  public static LibraryVersion create(String name, String version) {
    // Nulls are rejected here, so equals, hashCode and toString use the fields without null
    // checks.
    if (name == null || version == null) {
      throw new NullPointerException("library name and version are required");
    }
    return new LibraryVersion(name, version);
  }

  /** The library name. */
  public String getLibraryName() {
    return name;
  }

  /** The library version. */
  public String getVersion() {
    return version;
  }

  @Override
  public boolean equals(Object other) {
    if (!(other instanceof LibraryVersion)) {
      return false;
    }
    LibraryVersion library = (LibraryVersion) other;
    // Pairs are equal only when both the name and the version match, so the same name with two
    // versions gives two entries.
    return name.equals(library.name) && version.equals(library.version);
  }

  @Override
  public int hashCode() {
    return name.hashCode() * 31 + version.hashCode();
  }

  @Override
  public String toString() {
    // Prints the same "name/version" form used in the user agent.
    return name + "/" + version;
  }
}
