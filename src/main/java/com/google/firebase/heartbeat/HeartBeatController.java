/*
 * Gives callers the stored heartbeats as one encoded string.
 */
package com.google.firebase.heartbeat;

import com.google.android.gms.tasks.Task;

public interface HeartBeatController {
  /**
   * Returns the encoded heartbeat string asynchronously; it may be empty.
   */
  Task<String> getHeartBeatsHeader();
}
