/*
 * Checks that detectVersion returns the running Kotlin version while the library is present.
 */
package com.google.firebase.platforminfo;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class KotlinVersionTest {
  @Test
  public void givesTheRunningKotlinVersion() {
    assertEquals(kotlin.KotlinVersion.CURRENT.toString(), KotlinDetector.detectVersion());
  }
}
