// Stand-in for the HTTP request body (h.z): hands on to okhttp3.RequestBody.
package h;

import okhttp3.RequestBody;

public final class z {
  private final RequestBody body;

  private z(RequestBody body) {
    this.body = body;
  }

  /** A body holding the text, encoded with the media type's charset (UTF-8 when it names none). */
  public static z a(u mediaType, String content) {
    return new z(RequestBody.create(content, mediaType.c()));
  }

  RequestBody c() {
    return body;
  }
}
