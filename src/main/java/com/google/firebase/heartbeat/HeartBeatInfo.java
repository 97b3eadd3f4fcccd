package com.google.firebase.heartbeat;

import com.google.android.gms.tasks.Task;

/**
 * Records heartbeats: the other service DefaultHeartBeatController gives besides
 * HeartBeatController, for code that reports that the
 * libraries were used.
 */
public interface HeartBeatInfo {
  /**
   * Stores a heartbeat for today under the current user agent, asynchronously; completes with null.
   */
  Task<Void> registerHeartBeat();
}
