/*
 * Immutable value holding one agent and its days. HeartBeatInfoStorage builds it, and the
 * controller reads it when writing JSON.
 */
package com.google.firebase.heartbeat;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The stored heartbeats of one user agent: the agent and the days (yyyy-MM-dd, UTC) it was seen. */
public final class HeartBeatResult {
  private final String agent;
  private final List<String> dates;

  public HeartBeatResult(String agent, List<String> dates) {
    this.agent = agent;
    // Copies and then wraps the list, so later changes to the caller's list never show and
    // getUsedDates can return this list directly.
    this.dates = Collections.unmodifiableList(new ArrayList<>(dates));
  }

  /** The user agent. */
  public String getUserAgent() {
    return agent;
  }

  /** The days, oldest first. */
  public List<String> getUsedDates() {
    return dates;
  }

  @Override
  public boolean equals(Object other) {
    if (!(other instanceof HeartBeatResult)) {
      return false;
    }
    HeartBeatResult record = (HeartBeatResult) other;
    // Equal only when the agents match and the day lists hold the same days in the same order.
    return agent.equals(record.agent) && dates.equals(record.dates);
  }

  @Override
  public int hashCode() {
    return agent.hashCode() * 31 + dates.hashCode();
  }

  @Override
  public String toString() {
    return agent + " " + dates;
  }
}
