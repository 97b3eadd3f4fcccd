// Stand-in for the Firebase Remote Config settings (com.google.firebase.remoteconfig.o) and their
// builder o.b.
package com.google.firebase.remoteconfig;

public class o {
  private final long minimumFetchIntervalSeconds;

  private o(b builder) {
    this.minimumFetchIntervalSeconds = builder.minimumFetchIntervalSeconds;
  }

  /** The least time, in seconds, between two fetches from the server. */
  public long a() {
    return minimumFetchIntervalSeconds;
  }

  /** Builds settings; a(seconds) sets the minimum fetch interval (12 hours unless set). */
  public static class b {
    private long minimumFetchIntervalSeconds = 12 * 60 * 60L;

    public b() {
    }

    public b a(long seconds) {
      if (seconds < 0) {
        throw new IllegalArgumentException("Minimum fetch interval " + seconds + " is negative");
      }
      this.minimumFetchIntervalSeconds = seconds;
      return this;
    }

    public o a() {
      return new o(this);
    }
  }
}
