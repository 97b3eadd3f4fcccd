// Stand-in for the HTTP call (h.e) that h.v makes: hands on to okhttp3.Call.
package h;

import java.io.IOException;

import okhttp3.Call;

public final class e {
  private final Call call;

  e(Call call) {
    this.call = call;
  }

  /** Sends the request on the calling thread and waits for the response. */
  public a0 d() throws IOException {
    return new a0(call.execute());
  }
}
