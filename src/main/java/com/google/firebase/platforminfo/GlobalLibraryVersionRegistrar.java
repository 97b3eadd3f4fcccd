/*
 * Process-wide singleton holding a LinkedHashSet guarded by the set's own monitor. registerVersion
 * adds under that lock, and getRegisteredVersions hands out a locked snapshot.
 */
package com.google.firebase.platforminfo;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * The library versions registered for the whole process, outside any component container.
 * DefaultUserAgentPublisher adds them to the user agent on every call, so later registrations show.
 */
public class GlobalLibraryVersionRegistrar {
  /**
   * Created eagerly when the class is initialised.
   */
  private static final GlobalLibraryVersionRegistrar instance =
      new GlobalLibraryVersionRegistrar();

  /**
   * Keeps first-registration order and, through LibraryVersion.equals, drops equal entries.
   */
  private final Set<LibraryVersion> infos = new LinkedHashSet<>();

  GlobalLibraryVersionRegistrar() {
  }

  /** The one registry of the process. */
  public static GlobalLibraryVersionRegistrar getInstance() {
    return instance;
  }

  /** A copy of the registered versions, in the order registered. */
  public Set<LibraryVersion> getRegisteredVersions() {
    synchronized (infos) {
      // The copy is taken under the lock, so callers iterating over it never race later
      // registrations.
      return Collections.unmodifiableSet(new LinkedHashSet<>(infos));
    }
  }

  /** Registers a library version; one registered already is kept once. */
  public void registerVersion(LibraryVersion library) {
    // Rejects null before taking the lock.
    if (library == null) {
      throw new NullPointerException("library is required");
    }
    synchronized (infos) {
      infos.add(library);
    }
  }
}
