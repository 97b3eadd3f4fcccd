/*
 * Builds the user agent from two sources. The LibraryVersion set given by the container is joined
 * once at construction. The process-wide GlobalLibraryVersionRegistrar is read again on every
 * getUserAgent call. The container part always comes first, followed by a space and the registered
 * part.
 */
package com.google.firebase.platforminfo;

import com.google.firebase.components.Component;
import com.google.firebase.components.Dependency;

import java.util.Iterator;
import java.util.Set;

public class DefaultUserAgentPublisher implements UserAgentPublisher {
  /**
   * The container-given libraries joined once, as toUserAgent builds them.
   */
  private final String javaSDKVersionUserAgent;
  private final GlobalLibraryVersionRegistrar globalRegistrar;

  DefaultUserAgentPublisher(Set<LibraryVersion> libraries,
      GlobalLibraryVersionRegistrar sdkInfoProvider) {
    // The library part is built once here. Entries added to the set later are not reflected.
    this.javaSDKVersionUserAgent = toUserAgent(libraries);
    // Kept so that registrations made after construction still appear.
    this.globalRegistrar = sdkInfoProvider;
  }

  public static Component<UserAgentPublisher> component() {
    Component.Builder builder = Component.builder(UserAgentPublisher.class);
    // The set is the component's only declared dependency. The registrar comes from its singleton,
    // not from the container.
    builder.add(Dependency.setOf(LibraryVersion.class));
    builder.factory(container
        -> new DefaultUserAgentPublisher(container.setOf(LibraryVersion.class),
            GlobalLibraryVersionRegistrar.getInstance()));
    return builder.build();
  }

  @Override
  public String getUserAgent() {
    // With nothing registered globally, the cached string is returned alone, with no trailing
    // space.
    if (globalRegistrar.getRegisteredVersions().isEmpty()) {
      return javaSDKVersionUserAgent;
    }
    // Example: libraries "a/1 b/2" plus a registered set holding c 3 give "a/1 b/2 c/3". The
    // registered part is rebuilt on every call.
    return javaSDKVersionUserAgent + ' ' + toUserAgent(globalRegistrar.getRegisteredVersions());
  }

  /**
   * Joins name/version pairs with single spaces in set iteration order. An empty set gives "".
   */
  private static String toUserAgent(Set<LibraryVersion> libraries) {
    StringBuilder userAgent = new StringBuilder();
    // The explicit iterator lets hasNext decide whether a separator follows. The last pair gets no
    // trailing space, and a single pair gives just "name/version".
    for (Iterator<LibraryVersion> iterator = libraries.iterator(); iterator.hasNext(); ) {
      LibraryVersion library = iterator.next();
      userAgent.append(library.getLibraryName()).append('/').append(library.getVersion());
      if (iterator.hasNext()) {
        userAgent.append(' ');
      }
    }
    return userAgent.toString();
  }
}
