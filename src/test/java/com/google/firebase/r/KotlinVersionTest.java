package com.google.firebase.r;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class KotlinVersionTest {
  @Test
  public void givesTheRunningKotlinVersion() {
    assertEquals(kotlin.KotlinVersion.CURRENT.toString(), f_2.a());
  }
}
