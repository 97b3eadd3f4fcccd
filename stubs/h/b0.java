// Stand-in for the HTTP response body (h.b0): hands on to okhttp3.ResponseBody.
package h;

import java.io.IOException;

import okhttp3.ResponseBody;

public final class b0 {
  private final ResponseBody body;

  b0(ResponseBody body) {
    this.body = body;
  }

  /** Reads the whole body as text; it can be read only once. */
  public String o() throws IOException {
    return body.string();
  }
}
