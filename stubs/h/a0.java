// Stand-in for the HTTP response (h.a0): hands on to okhttp3.Response. Closing it frees the
// connection.
package h;

import java.io.Closeable;

import okhttp3.Response;
import okhttp3.ResponseBody;

public final class a0 implements Closeable {
  private final Response response;

  a0(Response response) {
    this.response = response;
  }

  /** The response body, or null for a response that has none. */
  public b0 d() {
    ResponseBody body = response.body();
    return body == null ? null : new b0(body);
  }

  /** Whether the status is a success (2xx). */
  public boolean g() {
    return response.isSuccessful();
  }

  @Override
  public void close() {
    if (response.body() != null) {
      response.close();
    }
  }
}
