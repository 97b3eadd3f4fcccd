// Stand-in for the Firebase Remote Config settings and their builder.
package com.google.firebase.remoteconfig;

/**
 * The library's settings also carry a fetch timeout; this stub keeps only the minimum fetch
 * interval.
 */
public class FirebaseRemoteConfigSettings {
  private final long minimumFetchIntervalSeconds;

  private FirebaseRemoteConfigSettings(Builder builder) {
    this.minimumFetchIntervalSeconds = builder.minimumFetchIntervalSeconds;
  }

  /** The least time, in seconds, between two fetches from the server. */
  public long getMinimumFetchIntervalInSeconds() {
    return minimumFetchIntervalSeconds;
  }

  /**
   * Builds settings; setMinimumFetchIntervalInSeconds(seconds) sets the minimum fetch interval
   * (12 hours unless set).
   */
  public static class Builder {
    private long minimumFetchIntervalSeconds = 12 * 60 * 60L;

    public Builder() {
    }

    public Builder setMinimumFetchIntervalInSeconds(long seconds) {
      if (seconds < 0) {
        throw new IllegalArgumentException("Minimum fetch interval " + seconds + " is negative");
      }
      this.minimumFetchIntervalSeconds = seconds;
      return this;
    }

    public FirebaseRemoteConfigSettings build() {
      return new FirebaseRemoteConfigSettings(this);
    }
  }
}
