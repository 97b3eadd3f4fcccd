// Stand-in for the HTTP request (h.y) and its builder y.a: hands on to okhttp3.Request.
package h;

import okhttp3.Request;

public final class y {
  private final Request request;

  private y(Request request) {
    this.request = request;
  }

  Request c() {
    return request;
  }

  @Override
  public String toString() {
    return request.toString();
  }

  /** Builds a request: b(url) sets the address, a(body) makes it a POST, a() builds it. */
  public static final class a {
    private final Request.Builder builder = new Request.Builder();

    public a() {
    }

    public a b(String url) {
      builder.url(url);
      return this;
    }

    public a a(z body) {
      builder.post(body.c());
      return this;
    }

    public y a() {
      return new y(builder.build());
    }
  }
}
