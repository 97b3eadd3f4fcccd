package com.google.firebase.heartbeat;

/**
 * Records heartbeats: the other service g_2 gives besides j, for code that reports that the
 * libraries were used.
 */
public interface k {
  /**
   * Stores a heartbeat for today under the current user agent, asynchronously; completes with null.
   */
  e.b.a.c.f.i_2<Void> d();
}
