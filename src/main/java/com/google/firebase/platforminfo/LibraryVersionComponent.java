/*
 * Builds set components that each contribute one LibraryVersion to the container's LibraryVersion
 * set, which DefaultUserAgentPublisher joins into the user agent. One form fixes the version when
 * called. The other computes the version from the Context when the container builds it.
 */
package com.google.firebase.platforminfo;

import android.content.Context;

import com.google.firebase.components.Component;
import com.google.firebase.components.Dependency;

public class LibraryVersionComponent {

  /** Creates a Component to register this library against the common version container. */
  public static Component<?> create(String name, String version) {
    // The version is fixed when the component is registered, and the component has no
    // dependencies.
    return Component.intoSet(LibraryVersion.create(name, version), LibraryVersion.class);
  }

  /**
   * Creates a Component that registers a library whose version is extracted from the
   * Context.
   */
  public static Component<?> fromContext(String name, VersionExtractor<Context> extractor) {
    // The extractor runs only when the container builds the component, after a Context can be
    // resolved.
    Component.Builder builder = Component.intoSetBuilder(LibraryVersion.class);
    // Declaring Context is what allows the factory's container.get(Context.class) call.
    builder.add(Dependency.required(Context.class));

    // Both name and extracted version pass through LibraryVersion.create, so a null version from
    // the extractor throws NullPointerException at build time.
    builder.factory(container -> LibraryVersion.create(name,
        extractor.extract(container.get(Context.class))));
    return builder.build();
  }

  /**
   * Extracts a version string from the given object.
   */
  public interface VersionExtractor<T> {
    /**
     * Called once per build of the component, as LibraryVersionTest counts.
     */
    String extract(T t);
  }
}
