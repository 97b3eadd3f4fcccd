// Stand-in for the HTTP client (h.v) that AnalyticsClient uses: hands on to okhttp3.OkHttpClient.
package h;

import okhttp3.OkHttpClient;

public final class v {
  private final OkHttpClient client;

  public v() {
    this.client = new OkHttpClient();
  }

  /** Prepares a call for the request; nothing is sent until the call is run. */
  public e a(y request) {
    return new e(client.newCall(request.c()));
  }
}
