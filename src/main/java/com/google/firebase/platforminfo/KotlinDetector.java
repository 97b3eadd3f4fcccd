/*
 * Reports the Kotlin standard library version, if that library is on the classpath.
 */
package com.google.firebase.platforminfo;

public final class KotlinDetector {
  /**
   * Returns the version string, or null when its class is not available.
   */
  public static String detectVersion() {
    // Only NoClassDefFoundError is caught; other errors still propagate.
    try {
      // Touching KotlinVersion loads its class, which throws NoClassDefFoundError here when the
      // class is absent.
      return kotlin.KotlinVersion.CURRENT.toString();
    } catch (NoClassDefFoundError e) {
      return null;
    }
  }
}
