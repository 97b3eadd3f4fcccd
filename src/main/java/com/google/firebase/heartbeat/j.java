package com.google.firebase.heartbeat;

public interface j {
  /**
   * Returns the encoded heartbeat string asynchronously; it may be empty.
   */
  e.b.a.c.f.i_2<String> a();
}
