package com.google.firebase.r;

public final class f_2 {
  /**
   * Returns the version string, or null when its class is not available.
   */
  public static String a() {
    // Only NoClassDefFoundError is caught; other errors still propagate.
    try {
      return kotlin.KotlinVersion.CURRENT.toString();
    } catch (NoClassDefFoundError e) {
      return null;
    }
  }
}
