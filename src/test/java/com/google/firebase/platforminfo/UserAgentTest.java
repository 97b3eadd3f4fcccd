/*
 * Checks that the publisher joins container-given versions in set order and appends versions
 * registered globally after it was built.
 */
package com.google.firebase.platforminfo;

import static org.junit.Assert.assertEquals;

import com.google.firebase.components.TestContainer;
import com.google.firebase.components.Component;

import org.junit.Test;

public class UserAgentTest {
  @Test
  public void joinsRegisteredThenGlobalLibraryVersions() {
    Component<UserAgentPublisher> component = DefaultUserAgentPublisher.component();
    UserAgentPublisher publisher = component.getFactory().create(new TestContainer(component)
        .add(LibraryVersion.class, LibraryVersion.create("fire-core", "20.1.0"))
        .add(LibraryVersion.class, LibraryVersion.create("kotlin", "1.8.21")));
    assertEquals("fire-core/20.1.0 kotlin/1.8.21", publisher.getUserAgent());

    GlobalLibraryVersionRegistrar.getInstance().registerVersion(
        LibraryVersion.create("fire-unity", "11.0.0"));
    // The registrar is process-wide, so this registration stays for later tests in the same JVM.
    assertEquals("fire-core/20.1.0 kotlin/1.8.21 fire-unity/11.0.0", publisher.getUserAgent());
  }
}
